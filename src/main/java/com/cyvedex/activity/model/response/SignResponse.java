/*
 * Pairs a sign id with a givePoint count. Both are boxed, so either may be null until it is set.
 */
package com.cyvedex.activity.model.response;

public class SignResponse {
    private String signId;

    private Integer givePoint;

    public String getSignId() {
        return signId;
    }

    public Integer getGivePoint() {
        return givePoint;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public void setGivePoint(Integer givePoint) {
        this.givePoint = givePoint;
    }
}

/*
 * Serializable holder that links an id and a memberId to an Activity and a signPoint value.
 * Because of the NON_NULL rule, Jackson leaves out any field that is still null.
 */
package com.cyvedex.activity.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.cyvedex.activity.domain.Activity;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActivityResponseParam implements Serializable {

    /**
     * Serialized bytes stay readable only while this value is unchanged. If it changes, older
     * serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -4000990354541300124L;

    private String id;

    private String memberId;

    /**
     * Java serialization of this object also serializes the Activity, so it fails if Activity is
     * not Serializable.
     */
    private Activity activity;

    private Integer signPoint;

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public Activity getActivity() {
        return activity;
    }

    public Integer getSignPoint() {
        return signPoint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSignPoint(Integer signPoint) {
        this.signPoint = signPoint;
    }

    @Override
    public String toString() {
        // The output includes the Activity's own toString, so its length depends on that class.
        return "ActivityResponseParam(id=" + this.getId() + ", memberId=" + this.getMemberId() + ", activity=" + this.getActivity() + ", signPoint=" + this.getSignPoint() + ")";
    }
}

/*
 * Holds the point rewards for one activity, mapped to activity_point_setting with id as the key
 * column. It is a plain serializable bean with hand-written getters and setters and no validation,
 * so any reward value may be null.
 */
package com.cyvedex.activity.domain;

import com.simple.mybatis.annotation.Id;
import com.simple.mybatis.annotation.Table;

import java.io.Serializable;

@Table(name = "activity_point_setting")
public class ActivityPointSetting implements Serializable {

    private static final long serialVersionUID = 5860129712486292865L;
    /**
     * The key column, which callers must set because nothing in this class generates one.
     */
    @Id
    private String id;
    /**
     * Links this row to its activity; nothing here enforces a single settings row per activity.
     */
    private String activityId;
    //报名得积分
    private Integer signPoint;
    //签到得积分
    private Integer checkinPoint;
    //分享一次得积分
    private Integer sharePoint;
    //分享最高得积分
    private Integer maxSharePoint;
    //每日最高分享得积分
    private Integer maxSharePointPerDay;
    //被报名分享得积分
    private Integer inviteSignPoint;

    public String getId() {
        return id;
    }

    public String getActivityId() {
        return activityId;
    }

    /**
     * Getters return the boxed value, so unboxing to int throws a NullPointerException when the
     * column is unset.
     */
    public Integer getSignPoint() {
        return signPoint;
    }

    public Integer getCheckinPoint() {
        return checkinPoint;
    }

    public Integer getSharePoint() {
        return sharePoint;
    }

    /**
     * The overall cap on share points, separate from the per-day cap below; this class applies
     * neither, so callers must compare earned points against them.
     */
    public Integer getMaxSharePoint() {
        return maxSharePoint;
    }

    public Integer getMaxSharePointPerDay() {
        return maxSharePointPerDay;
    }

    public Integer getInviteSignPoint() {
        return inviteSignPoint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setSignPoint(Integer signPoint) {
        this.signPoint = signPoint;
    }

    public void setCheckinPoint(Integer checkinPoint) {
        this.checkinPoint = checkinPoint;
    }

    public void setSharePoint(Integer sharePoint) {
        this.sharePoint = sharePoint;
    }

    public void setMaxSharePoint(Integer maxSharePoint) {
        this.maxSharePoint = maxSharePoint;
    }

    public void setMaxSharePointPerDay(Integer maxSharePointPerDay) {
        this.maxSharePointPerDay = maxSharePointPerDay;
    }

    public void setInviteSignPoint(Integer inviteSignPoint) {
        this.inviteSignPoint = inviteSignPoint;
    }
    
}

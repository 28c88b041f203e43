/*
 * Carries one row of the distribution and sharing activity list: the activity's display fields
 * plus its sign-up price, distributor and sharer commissions and sharer points. It is a plain bean
 * with one getter and one setter for each of its thirteen fields and no other logic, so every
 * value is exactly what the caller set.
 */
package com.cyvedex.activity.model.response;

import java.util.Date;

/**
 * 分销/分享活动列表的一行：活动及其费用
 */
public class DistributerActivityWebPageResponse {

    /**
     * Activity id; it is the only identifier in the row.
     */
    private String id;

    /**
     * 标题
     */
    private String title;

    /**
     * 封面
     */
    private String iconUrl;

    /**
     * 活动地点
     */
    private String place;

    /**
     * 地址
     */
    private String address;

    /**
     * 活动开始时间
     */
    private Date startTime;

    /**
     * 活动结束时间
     */
    private Date endTime;

    /**
     * 活动状态
     */
    private Integer status;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 报名价格
     */
    private Integer price;

    /**
     * 分销佣金
     */
    private Integer distributerCommission;

    /**
     * 分享佣金
     */
    private Integer sharerCommission;

    /**
     * 分享积分
     */
    private Integer sharerPoint;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPlace() {
        return place;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Getters and setters neither copy nor check; the Date fields hand back the same mutable
     * objects that were set, so changing a returned date changes this row.
     */
    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Integer getStatus() {
        return status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Price, commissions and points are boxed Integers, so a value that was never set reads as
     * null rather than 0.
     */
    public Integer getPrice() {
        return price;
    }

    public Integer getDistributerCommission() {
        return distributerCommission;
    }

    public Integer getSharerCommission() {
        return sharerCommission;
    }

    public Integer getSharerPoint() {
        return sharerPoint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setDistributerCommission(Integer distributerCommission) {
        this.distributerCommission = distributerCommission;
    }

    public void setSharerCommission(Integer sharerCommission) {
        this.sharerCommission = sharerCommission;
    }

    public void setSharerPoint(Integer sharerPoint) {
        this.sharerPoint = sharerPoint;
    }
}

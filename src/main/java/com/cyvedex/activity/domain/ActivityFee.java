/*
 * Holds the fee record for the "activity_fee" table, tied to an activity and its item through the
 * two id fields. Jackson leaves out null fields, and Lombok generates the accessors and toString.
 */
package com.cyvedex.activity.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.simple.mybatis.annotation.Table;
import com.simple.mybatis.annotation.Transient;
import com.cyvedex.domain.BaseDomain;

import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Table(name = "activity_fee")
@Getter
@Setter
@ToString
public class ActivityFee extends BaseDomain {
    private static final long serialVersionUID = 748266361963952836L;

    private String appId;
    private String activityId;
    private String activityItemId;
    /**
     * Validation requires a price. The price is an Integer, so a missing value is null and fails
     * validation, while zero passes.
     */
    @NotNull(message = "金额不能为空")
    private Integer price;
    private Integer point;
    private Integer vipPrice;
    private Integer promotionPrice;
    private Boolean isPromotion;
    private Date promotionStartTime;
    private Date promotionEndTime;
    private String comboPayPolicy;
    private Integer distributerCommission;
    private Boolean distributerCommissionNeedAudit;
    private Integer sharerCommission;
    private Boolean sharerCommissionNeedAudit;
    private Integer sharerPoint;
    @Transient
    private Date createTime;
    @Transient
    private Date updateTime;
    @Transient
    private Boolean isDeleted;
}

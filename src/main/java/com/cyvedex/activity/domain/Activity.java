/*
 * Holds one activity row for the "activity" table, plus extra non-column fields that callers fill
 * for display, such as joined settings, items, tags, the caller's sign record and preformatted
 * time strings. Lombok generates the getters, setters and toString. Jackson leaves out any null
 * field when serializing, so unset display fields never appear in the JSON. The bean-validation
 * constraints on the title and the two times only take effect when a caller runs a validator on
 * the object.
 */
package com.cyvedex.activity.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.simple.mybatis.annotation.Table;
import com.simple.mybatis.annotation.Transient;
import com.cyvedex.base.domain.CheckinSetting;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.domain.SignDataSetting;
import com.cyvedex.base.domain.Visitable;
import com.cyvedex.domain.BaseDomain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Table(name = "activity")
@Getter
@Setter
@ToString
public class Activity extends BaseDomain implements Visitable {

    private static final long serialVersionUID = 464892841175948647L;

    private String createBy;
    private String categoryId;
    private Integer type;
    private Integer status;
    private Integer seqNum;
    private Boolean isRelease;

    /**
     * A null, empty or whitespace-only title fails validation. A title of 65 characters fails the
     * length rule, and one of 64 passes.
     */
    @NotBlank(message = "标题不能为空")
    @Length(max = 64, message = "标题最长为64")
    private String title;
    private String iconUrl;
    private String info;
    private String contentId;
    private String sponsor;
    private String organizer;
    private String city;
    private String place;
    private String address;

    /**
     * Only presence is checked for the start and end times, and only when the object is validated.
     */
    @NotNull(message = "活动开始时间不能为空")
    private Date startTime;
    @NotNull(message = "活动结束时间不能为空")
    private Date endTime;
    private Boolean isEnableComment;
    private Boolean isEnableCommentAudit;
    private Boolean isEnableFee;
    private String payWay;
    private Boolean isEnableCheckin;
    private Boolean isEnableCheckinRefund;
    private Boolean isEnableAloneItem;
    private String couponRuleId;
    private Boolean isShowBase;
    private Integer visitQuantity;
    private Integer showStyle;
    private Boolean isOneSignMany;
    private Integer oneSignManyMaxNum;
    private Boolean isSpecialQuestion;
    private Boolean showMemberVip;
    /**
     * Because this defaults to false rather than null, the NON_NULL rule still writes it to the
     * JSON unless a caller sets it to null.
     */
    private Boolean enableSharePosterBackground = false;
    private String sharePosterBackground;

    // 以下是需要临时展示字段
    @Transient
    private String content;
    @Transient
    private String activitStatus;
    @Transient
    private Integer signStatus;
    @Transient
    private List<ActivityItem> activityItemList = new ArrayList<>();
    @Transient
    private ActivitySignSetting activitySignSetting;
    @Transient
    private CheckinSetting activityCheckinSetting;
    @Transient
    private ActivityFee activityFee;
    @Transient
    private ActivityPointSetting activityPointSetting;
    @Transient
    private List<SignDataSetting> signDataSettingList;
    @Transient
    private List<ActivityTag> activityTagList;
    // 临时字段
    @Transient
    private Sign sign;
    @Transient
    private String createTimeStr;
    @Transient
    private String startTimeStr;
    @Transient
    private String endTimeStr;
    @Transient
    private String username;
    @Transient
    private String headImage;
    @Transient
    private Integer signNum;
    @Transient
    private String categoryStr;
    @Transient
    private String memberId;
    @Transient
    private Integer realSignNum;

}

/*
 * Holds the sign-up rules for an activity, or for one session via activityItemId, mapped to
 * activity_sign_setting. These cover who may sign up and when, head-count limits, audit and
 * payment order, refunds, and reminder messages over SMS or WeChat. Lombok generates accessors and
 * toString, Jackson omits null fields, and bean validation requires the level, the sign-up window
 * and both head-count limits.
 */
package com.cyvedex.activity.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.simple.mybatis.annotation.Table;
import com.simple.mybatis.annotation.Transient;
import com.cyvedex.domain.BaseDomain;

import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 活动报名设置
 */
@Getter
@Setter
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
@Table(name = "activity_sign_setting")
public class ActivitySignSetting extends BaseDomain {

	private static final long serialVersionUID = -3443166820214426615L;

	private String activityId; // 报名的活动ID
	private String activityItemId; // 某一场活动
	@NotNull(message = "报名等级不能为空")
	private Integer vipLevel; // 参加活动等级
	private Boolean isNeedSubscribe; // 是否必须关注公众号才能报名
	private Boolean isEnableAudit; // 是否有审核流程
	/**
	 * Validation checks only that both times exist, not that the start precedes the end.
	 */
	@NotNull(message = "报名开始时间不能为空")
	private Date signStartTime; // 报名开始时间
	@NotNull(message = "报名结束时间不能为空")
	private Date signEndTime; // 报名结束时间
	/**
	 * Only presence is checked; zero, negative values or a singleNum above maxNum pass validation.
	 */
	@NotNull(message = "最大人数不能为空")
	private Integer maxNum; // 活动最大人数
	@NotNull(message = "单人可报名人数不能为空")
	private Integer singleNum; // 单人可报名人数
	private Integer preSignNum; // 报名前置号码
	private Integer signNum;
	private Integer signVitalityScore; // 报名活力值
	private Boolean isEnableUnsign; // 是否允许报名退款
	private Date unsignEndTime; // 退款截止时间
	private Integer aheadTime; // 提前提醒时间
	private Date remaindTime; // 提醒时间
	private String signMsg; // 报名提醒
	private String auditPassMsg; // 审核通过提醒
	private String auditNotPassMsg; // 审核不通过提醒

	private Boolean isEnableRemindMsg; // 是否开启提醒
	private Boolean isEnableRemindStart;
	private Boolean isEnableSmsRemind;
	private Boolean isEnableWxRemind;
	private Boolean isEnableWxTemplateRemind;
	private Boolean isEnableSMSVerify; // 是否短信验证
	private Boolean isShowSignMembers; // 是否显示所有报名人

	private String remaindTitle; // 提醒通知标题
	private String remaindInfo; // 提醒通知内容

	private Boolean isEnableSignShow; // 是否显示报名信息
	private Boolean isEnableToAuditShow; // 是否显示待审核
	private Boolean isEnableUnpaidShow; // 是否显示待付款
	
	private String signScope;  //报名范围
	private String signTips;  //报名提示
	/**
	 * These two flags are independent Booleans, and nothing in this class keeps them from both
	 * being true.
	 */
	private Boolean auditAfterPay; //是否付款后审核
	private Boolean payAfterAudit; //是否审核后付款
	
	/**
	 * Unlike in ActivityItem, the create and update times here are transient and not stored in
	 * this table.
	 */
	@Transient
	private Date createTime;
	@Transient
	private Date updateTime;
	@Transient
	private Boolean isDeleted;
	/**
	 * Not a column, so the mapper never fills it and callers must set it.
	 */
	@Transient
	private List<String> imageList;
	
}

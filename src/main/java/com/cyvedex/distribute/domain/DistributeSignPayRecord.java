/*
 * Entity in distribute_sign_pay_record holding one sign-up payment as
 * DistributeActivitySignPaySubscriber received it: the amounts, commissions, score and activity
 * title and image copied at payment time, plus the refund state.
 */
package com.cyvedex.distribute.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 活动报名支付记录（ActivitySignPaySubscriber 收到的每次报名支付）
 */
@Getter
@Setter
@Table(name = "distribute_sign_pay_record")
public class DistributeSignPayRecord extends BaseDomain {
	private static final long serialVersionUID = 8829913040761637614L;

	private String signId; // 报名id
	private String memberId; // 报名会员id
	private Integer payAmount; // 支付金额
	private Integer activityAmount; // 活动金额
	private Integer distributerCommission; // 分销佣金
	private Integer sharerCommission; // 推广佣金
	private Integer sharerScore; // 推广积分
	private Boolean commissionNeedAudit; // 佣金是否需审核
	private String activityTitle; // 活动标题
	private String activityImage; // 活动图片
	/**
	 * Set false on insert; a refund for the same signId and memberId sets it true along with
	 * refundTime.
	 */
	private Boolean isRefunded; // 是否已退款
	private Date refundTime; // 退款时间
}

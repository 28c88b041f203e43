/*
 * Entity for one pay or refund row. PayService fills the trade rows, and orderType, currency,
 * channel, way, scene and status hold enum codes rather than enum objects.
 */
package com.cyvedex.wxpay.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 支付 / 退款记录
 */
@Table(name = "pay")
@Getter
@Setter
@ToString(callSuper = true)
public class Pay extends BaseDomain {
	private static final long serialVersionUID = -5287114953300271645L;

	/** 订单id（活动报名为报名id） */
	private String orderId;
	/** OrderTypeEnum */
	private Integer orderType;
	private String orderTitle;
	/**
	 * Set from the caller in both PayService create methods.
	 */
	private String memberId;
	/** 金额（分）或积分数 */
	private Integer amount;
	/** PayCurrencyEnum */
	private Integer currency;
	/** 优惠券支付为优惠券id，退款为退款单号 */
	private String currencyMessage;
	/** 是否现金支付 */
	private Boolean cash;
	/** PayChannelEnum */
	private String channel;
	/** PayWayEnum，积分支付为 point */
	private String way;
	/** PaySceneEnum */
	private String scene;
	/** PayStatusEnum */
	private String status;
	/**
	 * createByCashTrade reads it from the environment setting, while createByCoupon takes it as an
	 * argument.
	 */
	private String merchantId;
	/** 商户类型：ServiceTypeEnum */
	private Integer merchantType;
	/** 支付渠道的交易号 */
	private String outTradeNo;
	/** 支付渠道通知时间 */
	private Date outNotifyTime;
	/** 退款记录对应的支付记录id */
	private String refundReferencePayId;
}

package com.cyvedex.wxpay.model.response;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 退款结果
 */
@Getter
@Setter
@ToString
public class RefundResponse {
	/** PayStatusEnum 的值 */
	private String refundStatus;
	/** 成功时为渠道退款单号，失败时为原因 */
	private String message;
}

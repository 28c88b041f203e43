/*
 * Entity for an app's WeChat Pay merchant settings; WxpayConfigService finds a row by app,
 * merchant id and merchant type.
 */
package com.cyvedex.wxpay.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 应用的微信支付商户配置
 */
@Table(name = "wxpay_config")
@Getter
@Setter
public class WxpayConfig extends BaseDomain {
	private static final long serialVersionUID = 3906412893140281167L;

	/** 商户号 */
	private String merchantId;
	/** 商户类型：ServiceTypeEnum */
	private Integer merchantType;
	/** 商户绑定的微信 appid */
	private String mchAppId;
	/** 商户 API 密钥 */
	private String mchKey;
	/** 商户证书文件，相对于设置 wechat.pay.p12file */
	private String certPath;
}

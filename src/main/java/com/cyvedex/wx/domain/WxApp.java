package com.cyvedex.wx.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 应用绑定的微信公众号 / 小程序
 */
@Table(name = "wx_app")
@Getter
@Setter
public class WxApp extends BaseDomain {
	/**
	 * Kept fixed so serialized instances stay readable after fields are added.
	 */
	private static final long serialVersionUID = 6021938516820135734L;

	/** ServiceTypeEnum: 1 公众号, 2 小程序 */
	private Integer serviceType;
	/** 微信 appid */
	private String wxAppId;
	/** 微信 appsecret */
	private String secret;
}

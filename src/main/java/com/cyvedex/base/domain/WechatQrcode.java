/*
 * Maps a WeChat parameterised QR code row: the object and purpose it serves, its scene id and its
 * image URL.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 微信带参二维码
 */
@Getter
@Setter
@Table(name = "wechat_qrcode")
public class WechatQrcode extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String objId;
	private Integer objType; // QrCodeTypeEnum
	private Integer sceneId;
	private String imgUrl;
}

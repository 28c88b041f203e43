package com.cyvedex.wechat.api;

import java.io.File;

/**
 * Parametric QR codes for the official account.
 */
public interface IWechatQrcode {

	/**
	 * 创建带参数二维码，返回微信的应答 JSON（含 ticket）
	 *
	 * @param temporary true 临时二维码（expireSeconds 有效），false 永久二维码
	 */
	String createQrcodeTicket(int expireSeconds, boolean temporary, int sceneId, String accessToken);

	/**
	 * 用 ticket 下载二维码图片到临时文件
	 */
	File getQrcodeByTicket(String ticket);
}

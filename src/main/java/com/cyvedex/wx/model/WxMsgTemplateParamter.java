/*
 * Carries the inputs for sending one mini-program subscription message. The app, template code,
 * recipients and page are fixed by builder, while the token, service type and field data are added
 * afterwards, the data through put in insertion order.
 */
package com.cyvedex.wx.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 小程序订阅消息的发送参数
 */
@Getter
@ToString
public class WxMsgTemplateParamter {
	private final String appId;
	/** 模板用途编码（wx_msg_template.type） */
	private final String templateCode;
	private final List<String> openIds;
	/** 点击消息进入的小程序页面 */
	private final String page;
	/** 为空时发送方取应用小程序的 access_token */
	@Setter
	@ToString.Exclude
	private String accessToken;
	/** 为空时按小程序查模板 */
	@Setter
	private Integer serviceType;
	/**
	 * The LinkedHashMap keeps fields in the order put adds them; putting an existing key replaces
	 * its value but keeps its first position.
	 */
	private final Map<String, String> data = new LinkedHashMap<>();

	private WxMsgTemplateParamter(String appId, String templateCode, List<String> openIds, String page) {
		this.appId = appId;
		this.templateCode = templateCode;
		this.openIds = openIds;
		this.page = page;
	}

	/**
	 * A static factory despite its name: each call returns a new instance, and openIds is stored
	 * without copying.
	 */
	public static WxMsgTemplateParamter builder(String appId, String templateCode, List<String> openIds, String page) {
		return new WxMsgTemplateParamter(appId, templateCode, openIds, page);
	}

	public void put(String key, String value) {
		data.put(key, value);
	}
}

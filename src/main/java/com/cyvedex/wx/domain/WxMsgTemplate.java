package com.cyvedex.wx.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 应用配置的微信消息模板
 */
@Table(name = "wx_msg_template")
@Getter
@Setter
public class WxMsgTemplate extends BaseDomain {
	/**
	 * Kept fixed for serialization; the data field is parsed by WxMsgTemplateService.selectByType2
	 * as an ordered JSON object.
	 */
	private static final long serialVersionUID = -3170592246281517764L;

	/** 模板用途编码，如 USER_SIGN_MANAGER_NOTIFICATION */
	private String type;
	/** ServiceTypeEnum: 1 公众号模板消息, 2 小程序订阅消息 */
	private Integer serviceType;
	/** 微信模板id */
	private String templateId;
	/** 模板数据 JSON 对象：字段名 -> 内容，内容可含 {占位符} */
	private String data;
}

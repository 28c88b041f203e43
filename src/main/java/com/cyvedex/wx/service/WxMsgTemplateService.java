/*
 * Loads an app's message template for one purpose and service type. It turns the template's stored
 * JSON data into an ordered field map wrapped in MessgaeTemplateResponse, ready for replace to
 * fill placeholders.
 */
package com.cyvedex.wx.service;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.simple.mybatis.JpaCriteria;
import com.cyvedex.exception.WegoException;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.wx.domain.WxMsgTemplate;
import com.cyvedex.wx.model.MessgaeTemplateResponse;
import com.cyvedex.wx.persistence.WxMsgTemplateMapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WxMsgTemplateService extends BaseService<WxMsgTemplate> {
	@Autowired
	private WxMsgTemplateMapper wxMsgTemplateMapper;

	@Override
	public CrudMapper<WxMsgTemplate> getMapper() {
		return wxMsgTemplateMapper;
	}

	/**
	 * 应用按用途配置的模板，内容未替换占位符；未配置时抛出异常
	 */
	public MessgaeTemplateResponse selectByType2(String type, int serviceType, String appId) {
		// Type, serviceType and appId must all match; a missing row stops the call with a
		// WegoException naming the type.
		WxMsgTemplate template = wxMsgTemplateMapper.select(JpaCriteria.builder()
				.eq("type", type).eq("serviceType", serviceType).eq("appId", appId));
		if (template == null) {
			throw new WegoException("消息模板未配置：" + type);
		}
		Map<String, String> data = new LinkedHashMap<>();
		// Blank or null data yields a response with no fields instead of a parse error.
		if (StringUtils.isNotBlank(template.getData())) {
			// Feature.OrderedField keeps the JSON key order, so fields come out in the order they
			// were configured; getString turns non-string values into text.
			JSONObject json = JSONObject.parseObject(template.getData(), Feature.OrderedField);
			for (String key : json.keySet()) {
				data.put(key, json.getString(key));
			}
		}
		return new MessgaeTemplateResponse(template.getTemplateId(), data);
	}
}

/*
 * Holds a configured template's WeChat id and its ordered field texts, and fills {key}
 * placeholders in those texts in place. The constructor keeps the given map itself, so replace
 * also rewrites the caller's map.
 */
package com.cyvedex.wx.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;

/**
 * 已配置的模板消息：微信模板id + 各字段内容（占位符 {key} 由 replace 填充）
 */
@Getter
@ToString
public class MessgaeTemplateResponse {
	/** 微信模板id */
	private final String templateId;
	/** 字段名 -> 内容，按配置顺序 */
	private final Map<String, String> data;

	public MessgaeTemplateResponse(String templateId, Map<String, String> data) {
		this.templateId = templateId;
		// A null map becomes an empty one, so replace never meets null data.
		this.data = data == null ? new LinkedHashMap<>() : data;
	}

	/**
	 * 把各字段内容中的 {key} 替换为 replacement 中对应的值
	 */
	public void replace(Map<String, String> replacement) {
		if (replacement == null) {
			return;
		}
		for (Map.Entry<String, String> field : data.entrySet()) {
			String text = field.getValue();
			if (text == null) {
				continue;
			}
			for (Map.Entry<String, String> r : replacement.entrySet()) {
				// Replacements run in map order on the text already changed, so with count→3 the
				// text "共{count}人" becomes "共3人"; a null value erases its placeholder.
				text = text.replace("{" + r.getKey() + "}", r.getValue() == null ? "" : r.getValue());
			}
			field.setValue(text);
		}
	}
}

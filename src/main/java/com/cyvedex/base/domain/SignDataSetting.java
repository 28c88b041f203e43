/*
 * Maps one sign-up form field definition of a source: its label, an optional system field name,
 * its type, whether it is required, whether it shows in the public list and in the form, and its
 * sort position.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 报名表单字段设置
 */
@Getter
@Setter
@ToString
@Table(name = "sign_data_setting")
public class SignDataSetting extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String sourceId;
	private Integer sourceType;
	private String name;
	private String fieldName; // 系统字段：name、mobile、company、position
	private Integer type; // SignDataSettingTypeEnum，7 为附件
	private Boolean isRequired;
	private Boolean isShow; // 报名名单中对外显示
	private Boolean isSignShow; // 报名表单中显示
	private Integer sort;
}

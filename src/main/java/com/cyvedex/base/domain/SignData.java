/*
 * Maps one filled-in field of a sign-up form; all fields of a single sign-up share one dataId, and
 * settingId points to the field definition it answers.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 报名表单填写的数据，一次报名的各项以 dataId 关联
 */
@Getter
@Setter
@ToString
@Table(name = "sign_data")
public class SignData extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String dataId;
	private String memberId;
	private String sourceId;
	private Integer sourceType;
	private String settingId; // sign_data_setting.id
	private String name;
	private String value; // 附件类型时为 COS 路径
	private Integer type;
	private Boolean isShow;
}

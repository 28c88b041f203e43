/*
 * Holds one answered sign-up field: its setting id, name, value and type.
 */
package com.cyvedex.base.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * 一次报名填写的一项数据
 */
@Getter
@Setter
public class SignDataResponse {
	private String settingId;
	private String name;
	private String value;
	private Integer type;
}

/*
 * Holds one answered sign-up field, tagged with the id of the sign-up record it belongs to.
 */
package com.cyvedex.base.model.response;

import lombok.Getter;
import lombok.Setter;

/**
 * 报名数据，id 为报名记录id
 */
@Getter
@Setter
public class ActivitySignDataResponse {
	private String id;
	private String settingId;
	private String name;
	private String value;
	private Integer type;
}

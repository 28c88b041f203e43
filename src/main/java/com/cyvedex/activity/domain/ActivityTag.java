/*
 * Persistent link between an activity and a tag within an app, mapped to the activity_tag table;
 * the three transient fields ride along on the object without being part of that mapping, and null
 * fields are left out of JSON.
 */
package com.cyvedex.activity.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.simple.mybatis.annotation.Id;
import com.simple.mybatis.annotation.Table;
import com.simple.mybatis.annotation.Transient;
import com.cyvedex.domain.BaseDomain;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;

@Getter
@Setter
@ToString
@Table(name = "activity_tag")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActivityTag extends BaseDomain {
	private static final long serialVersionUID = 4131795488003523990L;

	@Id
	private String id;
	private String appId;
	private Date createTime;
	/**
	 * activityId and tagId together name one link; nothing in this class stops two rows for the
	 * same pair.
	 */
	private String activityId;
	private String tagId;

	@Transient
	private String name;

	@Transient
	private Date updateTime;

	@Transient
	private Boolean isDeleted;

}

/*
 * Holds one activity record mapped to the activity_item table, with Lombok generating accessors
 * and toString and Jackson leaving null fields out of JSON. Bean validation requires a title,
 * place, start time and end time. The transient fields carry related check-in, fee and sign-up
 * settings alongside the row and are not columns of it.
 */
package com.cyvedex.activity.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.simple.mybatis.annotation.Table;
import com.simple.mybatis.annotation.Transient;
import com.cyvedex.base.domain.CheckinSetting;
import com.cyvedex.domain.BaseDomain;

import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 活动总表
 *
 */
@Getter
@Setter
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
@Table(name = "activity_item")
public class ActivityItem extends BaseDomain {

	private static final long serialVersionUID = 3708250369824606600L;

	private String appId;
	private String activityId; // 活动ID
	private Date createTime;
	private Date updateTime;
	@NotBlank(message = "标题不能为空")
	private String title; // 标题
	private String info; // 详情描述
	@NotBlank(message = "地点不能为空")
	private String place; // 活动地点
	private String address; // 地址
	/**
	 * Only presence is checked, so an endTime earlier than startTime passes validation here.
	 */
	@NotNull(message = "活动开始时间不能为空")
	private Date startTime; // 活动时间开始时间
	@NotNull(message = "活动结束时间不能为空")
	private Date endTime; // 活动时间结束时间

	/**
	 * Transient fields are skipped by the mapper, so callers must set them themselves.
	 */
	@Transient
	private Boolean isDeleted; // 是否删除
	@Transient
	private CheckinSetting activityCheckinSetting; // 签到信息
	@Transient
	private ActivityFee activityFee; // 活动费用
	@Transient
	private ActivitySignSetting activitySignSetting; // 报名设置

}

/*
 * Maps a calendar_event row: a scheduled item tied to a source object by sourceId and sourceType,
 * with its place, time span and reminder title and text.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 日程
 */
@Getter
@Setter
@Table(name = "calendar_event")
public class CalendarEvent extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String sourceId;
	private Integer sourceType;
	private String title;
	private String info;
	private String place;
	private String address;
	private Date startTime;
	private Date endTime;
	private String remaindTitle;
	private String remaindInfo;
}

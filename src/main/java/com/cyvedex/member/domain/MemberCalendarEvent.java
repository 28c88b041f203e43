/*
 * Entity in member_calendar_event linking a member to a CalendarEvent, with a reminder time and
 * three independent switches for SMS, WeChat message and WeChat template reminders.
 */
package com.cyvedex.member.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 会员日程提醒
 */
@Getter
@Setter
@Table(name = "member_calendar_event")
public class MemberCalendarEvent extends BaseDomain {
	private static final long serialVersionUID = -6630279013419840557L;

	private String memberId; // 会员id
	private String calendarEventId; // 日程id
	private Date remaindTime; // 提醒时间
	private Boolean isEnableSmsRemind; // 短信提醒
	private Boolean isEnableWxRemind; // 微信提醒
	private Boolean isEnableWxTemplateRemind; // 微信模板消息提醒
}

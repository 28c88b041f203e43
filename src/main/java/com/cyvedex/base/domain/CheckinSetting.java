/*
 * Maps a checkin_setting row, one for each check-in period of a source, with its start, late and
 * end times, its QR code, and switches for code, walk-in guest, SMS-verified, no-sign-up and
 * self-only check-in. checkinTimeList is @Transient, so it is not stored with the row.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;
import com.simple.mybatis.annotation.Transient;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 签到设置，每个签到时间段一条
 */
@Getter
@Setter
@ToString
@Table(name = "checkin_setting")
public class CheckinSetting extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String sourceId;
	private Integer sourceType;
	private Date checkinStartTime;
	private Date checkinLateTime;
	private Date checkinEndTime;
	private String checkinQrcodeUrl;
	private Boolean isCheckinCode; // 暗号签到
	private String checkinCode;
	private Boolean isEnableAirborne; // 空降嘉宾签到
	private Boolean isEnableSMSVerify;
	private Boolean isEnableSudden; // 突击签到，没有报名也能签到
	private Boolean isRequireSelfCheckin; // 需要报名本人签到

	@Transient
	private List<CheckinTime> checkinTimeList;
}

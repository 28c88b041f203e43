/*
 * Holds the start, late and end times and the QR code of one check-in period, keyed to its
 * check-in setting.
 */
package com.cyvedex.base.domain;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 签到时间段
 */
@Getter
@Setter
public class CheckinTime {
	private String checkinSettingId;
	private Date checkinStartTime;
	private Date checkinLateTime;
	private Date checkinEndTime;
	private String checkinQrcodeUrl;
}

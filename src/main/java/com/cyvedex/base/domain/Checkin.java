/*
 * Maps one check-in record: who checked in (possibly through a proxy member), for which source,
 * check-in setting and sign-up, in which way, when, and whether late.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 签到记录
 */
@Getter
@Setter
@ToString
@Table(name = "checkin")
public class Checkin extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String memberId;
	private String proxyMemberId; // 代签人
	private String sourceId;
	private Integer sourceType;
	private Integer checkWay; // CheckWayEnum
	private String checkinSettingId;
	private Date checkinTime;
	private Boolean isLate;
	private String signId;
}

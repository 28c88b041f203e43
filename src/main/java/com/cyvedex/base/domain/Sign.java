/*
 * Maps one sign-up of a member for a source object, tracking its status, payment and audit, its
 * check-in and cancellation times, quantities, and the sharer, distributor and channel it came
 * through. Fields marked @Transient are not columns of the sign table; they exist only on the
 * object, such as the formatted sign time, the form data and the member and sharer names.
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
 * 报名记录
 */
@Getter
@Setter
@ToString
@Table(name = "sign")
public class Sign extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String memberId;
	private String sourceId; // 报名对象id（活动id）
	private Integer sourceType; // SourceTypeEnum
	private Integer status; // SignStatusEnum
	private String dataId; // 关联 sign_data.data_id
	private String checkinSettingId; // 空降签到的签到设置
	private Date signTime;
	private Date firstCheckinTime;
	private Date unsignTime;
	private Boolean isPay;
	private Boolean isAudit;
	private String auditBy;
	private Date auditTime;
	private Integer price;
	private Integer payAmount;
	private Integer amount; // 还需支付的金额
	private Integer payPoint;
	private Date payTime;
	private Integer num;
	private Integer oneSignManyNum;
	private String shareMemberId;
	private String shareCode;
	private String channelCodeId;
	private String channelId;
	private String channel;
	private String subChannel;
	private String sharerName;
	private String sharerId;
	private String distributerId;

	@Transient
	private String signTimeStr;
	@Transient
	private List<SignData> signDataList;
	@Transient
	private String nickName;
	@Transient
	private String headImage;
	@Transient
	private String shareMemberName;
	@Transient
	private String channelCodeName;
}

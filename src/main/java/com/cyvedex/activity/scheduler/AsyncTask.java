/*
 * Sends mini-program subscribe messages to members about their activity sign-ups and check-ins;
 * both public methods are marked @Async. sendMsg chooses a text for each sign-up from the
 * activity's sign-up settings according to the sign-up's status, loads a missing status or member
 * id from the database, and then looks up the member's mini-program account. sendCheckinMsg
 * chooses a fixed text by check-in result and loads the activity. Both end in send, which fills
 * the activity reminder template and passes it to WxMsgTemplateSender.
 */
package com.cyvedex.activity.scheduler;

import com.cyvedex.activity.constant.MiniProgramMessageFormat;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivitySignSetting;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.base.domain.CheckinSetting;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.enums.CheckinStatusEnum;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.base.service.SignService;
import com.cyvedex.member.domain.MemberAccount;
import com.cyvedex.member.service.impl.MemberAccountService;
import com.cyvedex.util.IntegerUtil;
import com.cyvedex.util.StringUtil;
import com.cyvedex.wx.component.WxMsgTemplateSender;
import com.cyvedex.wx.enums.WxAppServiceTypeEnum;
import com.cyvedex.wx.model.WxMsgTemplateParamter;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 给会员发送活动报名、签到消息
 */
@Component
public class AsyncTask {

	/** 活动提醒订阅消息：thing1 活动名称，thing2 提醒内容，time3 活动时间 */
	private static final String TEMPLATE_CODE = "huodongtixing";

	@Autowired
	private SignService signService;
	@Autowired
	private ActivityService activityService;
	@Autowired
	private MemberAccountService memberAccountService;
	@Autowired
	private WxMsgTemplateSender wxMsgTemplateSender;

	private final Logger logger = LoggerFactory.getLogger(AsyncTask.class);

	/**
	 * 报名、支付、审核后，按报名的新状态发送报名设置中的提醒内容
	 */
	@Async
	public void sendMsg(Activity activity, ActivitySignSetting signSetting, List<Sign> signList) {
		// Each sign-up is handled on its own; a record that cannot be resolved or has no account
		// is skipped with continue, so one bad entry does not stop the rest.
		for (Sign sign : signList) {
			Integer status = sign.getStatus();
			String memberId = sign.getMemberId();
			if (status == null || StringUtil.isBlank(memberId)) { // 审核时只带id和status
				Sign signDb = signService.selectById(sign.getId());
				if (signDb == null) {
					continue;
				}
				// A value present on the passed sign-up wins and only missing values come from the
				// stored record; for example, status 2 with a blank memberId keeps 2 and takes
				// memberId from the database.
				status = status == null ? signDb.getStatus() : status;
				memberId = StringUtil.isBlank(memberId) ? signDb.getMemberId() : memberId;
			}
			if (StringUtil.isBlank(memberId)) {
				continue;
			}
			String msg;
			// Status 2 (AUDIT_PASS) and status 3 (AUDIT_NOT_PASS) get the audit texts; every other
			// status falls back to the general sign-up message.
			if (IntegerUtil.equals(status, SignStatusEnum.AUDIT_PASS.getIndex())) {
				msg = signSetting.getAuditPassMsg();
			} else if (IntegerUtil.equals(status, SignStatusEnum.AUDIT_NOT_PASS.getIndex())) {
				msg = signSetting.getAuditNotPassMsg();
			} else {
				msg = signSetting.getSignMsg();
			}
			// The account username is passed to send as the recipient openId.
			MemberAccount account = memberAccountService.selectMiniProgramAccount(memberId);
			if (account == null) {
				logger.error("no miniprogram account, member->{}", memberId);
				continue;
			}
			send(activity, account.getUsername(), msg);
		}
	}

	/**
	 * 签到后按签到结果发送消息
	 */
	@Async
	public void sendCheckinMsg(Integer checkinStatus, CheckinSetting checkinSetting, String openId, Sign sign) {
		String msg;
		// Any result other than SUCCESS, REPEAT or NOT_SIGN, for example FAIL (2), gets the
		// failure text.
		if (IntegerUtil.equals(checkinStatus, CheckinStatusEnum.SUCCESS.getIndex())) {
			msg = "签到成功";
		} else if (IntegerUtil.equals(checkinStatus, CheckinStatusEnum.REPEAT.getIndex())) {
			msg = "您已签到，请勿重复签到";
		} else if (IntegerUtil.equals(checkinStatus, CheckinStatusEnum.NOT_SIGN.getIndex())) {
			msg = "签到成功，您未报名该活动";
		} else {
			msg = "签到失败，您未报名该活动";
		}
		// The activity is found through the check-in setting's sourceId; if none is found, no
		// message is sent.
		Activity activity = activityService.selectById(checkinSetting.getSourceId());
		if (activity != null) {
			send(activity, openId, msg);
		}
	}

	private void send(Activity activity, String openId, String msg) {
		// A blank recipient or blank text, such as an empty message in the sign-up settings, means
		// nothing is sent.
		if (StringUtil.isBlank(openId) || StringUtil.isBlank(msg)) {
			return;
		}
		// The message links to the activity detail page, with the activity id as the query
		// parameter.
		String page = "pagesCoWebs/activity/detail/index?id=" + activity.getId();
		WxMsgTemplateParamter paramter = WxMsgTemplateParamter.builder(activity.getAppId(), TEMPLATE_CODE, Collections.singletonList(openId), page);
		paramter.setServiceType(WxAppServiceTypeEnum.MINI_PROGRAM.value());
		// Each value passes through MiniProgramMessageFormat before it is stored under the
		// template keys thing1, thing2 and time3.
		paramter.put("thing1", MiniProgramMessageFormat.messageThingDetect(activity.getTitle()));
		paramter.put("thing2", MiniProgramMessageFormat.messageThingDetect(msg));
		paramter.put("time3", MiniProgramMessageFormat.messageTimeDetect(activity.getStartTime()));
		wxMsgTemplateSender.sendSubscribeMsg(paramter);
	}
}

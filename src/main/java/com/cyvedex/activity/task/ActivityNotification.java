/*
 * Sends WeChat notifications about activity registrations and check-ins. The two manager methods
 * share one path: load the app's managers and stop if there are none, find the service-account
 * WxApp stored under appId "0", load a template of a fixed type for that account, fill its
 * placeholders from the member and the current time, get an access token and hand all of it to
 * SendTemplateMessageToAppManagerTask. The check-in path can start from a Sign, which it resolves
 * to an activity title before delegating. The third method instead sends a subscription message to
 * the registering member through the app's own mini program.
 */
package com.cyvedex.activity.task;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.constant.MiniProgramMessageFormat;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.member.domain.AppManager;
import com.cyvedex.member.domain.Member;
import com.cyvedex.member.domain.MemberAccount;
import com.cyvedex.member.service.impl.AppManagerService;
import com.cyvedex.member.service.impl.MemberAccountService;
import com.cyvedex.member.service.impl.MemberService;
import com.cyvedex.member.task.SendTemplateMessageToAppManagerTask;
import com.cyvedex.util.Checker;
import com.cyvedex.util.IntegerUtil;
import com.cyvedex.util.StringUtil;
import com.cyvedex.wechat.impl.WechatAccessTokenHelper;
import com.cyvedex.wx.component.WxMsgTemplateSender;
import com.cyvedex.wx.domain.WxApp;
import com.cyvedex.wx.enums.ServiceTypeEnum;
import com.cyvedex.wx.enums.WxAppServiceTypeEnum;
import com.cyvedex.wx.model.MessgaeTemplateResponse;
import com.cyvedex.wx.model.WxMsgTemplateParamter;
import com.cyvedex.wx.persistence.WxAppMapper;
import com.cyvedex.wx.service.WxAppService;
import com.cyvedex.wx.service.WxMsgTemplateService;
import com.cyvedex.wx.token.WechatAccessTokenHelper2;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class ActivityNotification {
	@Autowired
	private ActivityService activityService;
	@Autowired
	private WxMsgTemplateService templateService;
	@Autowired
	private AppManagerService appManagerService;
	@Autowired
	private WxAppMapper appMapper;
	@Autowired
	private WechatAccessTokenHelper wechatAccessTokenHelper;
	@Autowired
	private SendTemplateMessageToAppManagerTask sendTemplateMessageToAppManagerTask;
	@Autowired
	private MemberService memberService;
	@Autowired
	private MemberAccountService memberAccountService;
	@Autowired
	private WxMsgTemplateSender wxMsgTemplateSender;
	@Autowired
	private WxAppService wxAppService;
	@Autowired
	private WechatAccessTokenHelper2 wechatAccessTokenHelper2;

	private Logger logger = LoggerFactory.getLogger(ActivityNotification.class);

	/**
	 * 活动报名模板消息通知管理员
	 */
	public void sendActivitySignNotificationToAppManager(String activityTitle, String appId, String memberId, Date activityStartTime) {
		logger.error("send activity sign notification, activity->{}", activityTitle);

		// Only managers of the given app are notified, and an empty list ends the method before
		// any lookup or token request.
		List<AppManager> appManagerList = appManagerService.selectListByAppId(appId);
		if (Checker.listIsEmpty(appManagerList)) {
			logger.error("no app manager");
			return;
		}

		int serviceType = ServiceTypeEnum.SERVICE.id();
		// The sending account is looked up with the fixed appId "0" and the SERVICE type, and the
		// template below is read for "0" too, so manager messages go out from that shared account
		// and not from the app itself.
		WxApp wego168 = appMapper.select(JpaCriteria.builder().eq("appId", "0").eq("serviceType", serviceType));
		if (wego168 == null) {
			logger.error("wego168 app is not configured");
			return;
		}

		String type = "USER_SIGN_MANAGER_NOTIFICATION";
		MessgaeTemplateResponse response = templateService.selectByType2(type, serviceType, "0");
		// （活动名称）、（用户昵称）、（用户手机号）、（参与时间）、（签到时间）。
		Map<String, String> replacement = new LinkedHashMap<>();
		Member member = memberService.selectById(memberId);
		replacement.put("activity", activityTitle);
		// A blank name or phone number is shown as "暂无" so the placeholder is never left empty.
		replacement.put("name", StringUtil.isBlank(member.getName()) ? "暂无" : member.getName());
		replacement.put("mobile", StringUtil.isBlank(member.getMobilePhoneNumber()) ? "暂无" : member.getMobilePhoneNumber());
		// Arrival time comes from the activity start and sign time from the clock at sending, both
		// cut to minutes by the "yyyy-MM-dd HH:mm" pattern.
		replacement.put("arriveTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(activityStartTime));
		replacement.put("signTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		// The map keys must match the placeholder names of this template type, and the
		// LinkedHashMap keeps them in insertion order.
		response.replace(replacement);
		// The token is fetched for the shared account's WeChat app id, with the flag passed as
		// false.
		String accessToken = wechatAccessTokenHelper.getToken(wego168.getWxAppId(), false);
		sendTemplateMessageToAppManagerTask.sendTemplateMessage(appManagerList, response, accessToken);
	}

	@Async
	public void sendActivityCheckinNotificationToAppManagerAsync(Sign sign) {
		// The sign's sourceId is used as the activity id.
		String activityId = sign.getSourceId();
		Activity activity = activityService.selectById(activityId);
		String activityTitle = activity.getTitle();
		String appId = sign.getAppId();
		String memberId = sign.getMemberId();

		// This is a direct call on this object, so under Spring's proxy-based @Async it runs on
		// the thread this method already got.
		sendActivityCheckinNotificationToAppManagerAsync(activityTitle, appId, memberId);
	}

	/**
	 * 签到模板消息: 活动标题 签到手机号(用户姓名) 签到时间
	 */
	@Async
	public void sendActivityCheckinNotificationToAppManagerAsync(String activityTitle, String appId, String memberId) {
		logger.error("send activity checkin notification, activity->{}", activityTitle);

		List<AppManager> appManagerList = appManagerService.selectListByAppId(appId);
		if (Checker.listIsEmpty(appManagerList)) {
			logger.error("no app manager");
			return;
		}

		int serviceType = ServiceTypeEnum.SERVICE.id();
		WxApp wego168 = appMapper.select(JpaCriteria.builder().eq("appId", "0").eq("serviceType", serviceType));
		if (wego168 == null) {
			logger.error("wego168 app is not configured");
			return;
		}

		String type = "USER_CHECKIN_MANAGER_NOTIFICATION";
		MessgaeTemplateResponse messgaeTemplateResponse = templateService.selectByType2(type, serviceType, "0");
		Map<String, String> replacement = new LinkedHashMap<>();
		Member member = memberService.selectById(memberId);
		replacement.put("activityTitle", activityTitle);
		// defaultString turns a null number into "" so the length check below works.
		String mobile = StringUtils.defaultString(member.getMobilePhoneNumber());
		// Numbers shorter than 7 characters pass unmasked; otherwise characters 3 to 6 become
		// stars, so "13812345678" becomes "138****5678" and a 7-character "1234567" becomes
		// "123****".
		String phone = mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
		String content = phone + "(" + member.getName() + ")";
		replacement.put("content", content);
		replacement.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		messgaeTemplateResponse.replace(replacement);
		logger.error("sendActivityCheckinNotificationToAppManager的发送参数, replacement->{}", replacement);
		// Unlike the sign path, this token comes from WechatAccessTokenHelper2 and is fetched with
		// the whole WxApp.
		String accessToken = wechatAccessTokenHelper2.getAccessToken(wego168);
		sendTemplateMessageToAppManagerTask.sendTemplateMessage(appManagerList, messgaeTemplateResponse, accessToken);
	}

	/**
	 * 活动报名结果订阅消息
	 */
	public void sendActivitySignSuccessNotification(Activity activity, String memberId, Integer status) {
		// The mini program is looked up by the activity's own appId with the PROGRAM type, so this
		// message comes from the app and not from the shared account.
		int serviceType = ServiceTypeEnum.PROGRAM.id();
		WxApp miniProgram = wxAppService.selectByAppId(activity.getAppId(), serviceType);
		if (miniProgram == null) {
			logger.error("mini program is not configured");
			return;
		}

		MemberAccount memberAccount = memberAccountService.selectMiniProgramAccount(memberId);
		if (memberAccount == null) {
			logger.error("no miniprogram account");
			return;
		}
		// The username of the member's mini-program account is used as the recipient openId;
		// without such an account nothing is sent.
		String openId = memberAccount.getUsername();

		Member member = memberService.selectById(memberId);

		String accessToken = wechatAccessTokenHelper.getToken(miniProgram.getWxAppId(), false);

		// The page opens the activity detail for this activity id when the member taps the
		// message.
		String page = "pagesCoWebs/activity/detail/index?id=" + activity.getId();
		// The template key is "baomingjieguotongzhi" and the member is the only recipient.
		WxMsgTemplateParamter paramter = WxMsgTemplateParamter.builder(activity.getAppId(), "baomingjieguotongzhi", Collections.singletonList(openId), page);
		logger.error("开始发送小程序模板通知，信息参数是=>{}", paramter);
		paramter.setAccessToken(accessToken);
		paramter.setServiceType(WxAppServiceTypeEnum.MINI_PROGRAM.value());
		// Field keys such as name2, phrase3, thing1, thing6 and time4 must match the subscription
		// template, and each value goes through a MiniProgramMessageFormat helper first.
		paramter.put("name2", MiniProgramMessageFormat.messageNameDetect(member.getName()));
		// Only the AUDIT_NOT_PASS status yields the rejection text; every other status value is
		// reported as a successful registration.
		if (IntegerUtil.equals(status, SignStatusEnum.AUDIT_NOT_PASS.getIndex())) {
			paramter.put("phrase3", "审核不通过");
		} else {
			paramter.put("phrase3", "报名成功");
		}
		paramter.put("thing1", MiniProgramMessageFormat.messageThingDetect(activity.getTitle()));
		paramter.put("thing6", MiniProgramMessageFormat.messageThingDetect(activity.getAddress()));
		paramter.put("time4", MiniProgramMessageFormat.messageTimeDetect(activity.getStartTime()));
		wxMsgTemplateSender.sendSubscribeMsg(paramter);
	}
}

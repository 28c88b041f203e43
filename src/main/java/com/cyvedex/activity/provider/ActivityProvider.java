/*
 * Manages activities and member sign-ups. It creates and updates activities along with their
 * check-in time slots; each new slot gets a WeChat QR code that is uploaded to COS storage. It
 * also handles optional SMS verification before sign-up, registering a member for an activity, and
 * cancelling a sign-up. insert and update build the check-in setting and QR code records in memory
 * and pass them, with the activity, to ActivityService in one call. sign runs its checks in order
 * (timing, capacity, subscription, fee, sharer, channel, promoter, distributer, status) and then
 * persists inside a Redis lock keyed by activity and member.
 */
package com.cyvedex.activity.provider;

import com.alibaba.fastjson.JSONObject;
import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivityFee;
import com.cyvedex.activity.domain.ActivityPointSetting;
import com.cyvedex.activity.domain.ActivitySignSetting;
import com.cyvedex.activity.enums.ActivitySignSettingScopeEnum;
import com.cyvedex.activity.model.response.SignResponse;
import com.cyvedex.activity.response.ActivityResponseParam;
import com.cyvedex.activity.service.ActivityFeeService;
import com.cyvedex.activity.service.ActivityPointSettingService;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.activity.service.ActivitySignService;
import com.cyvedex.activity.service.ActivitySignSettingService;
import com.cyvedex.base.advice.FileUploadUtil;
import com.cyvedex.base.domain.CheckinSetting;
import com.cyvedex.base.domain.CheckinTime;
import com.cyvedex.base.domain.LevelExperience;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.domain.SignParam;
import com.cyvedex.base.domain.WechatQrcode;
import com.cyvedex.base.enums.LevelTypeEnum;
import com.cyvedex.base.enums.OrderTypeEnum;
import com.cyvedex.base.enums.QrCodeTypeEnum;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.base.enums.SourceTypeEnum;
import com.cyvedex.base.scheduler.ExperienceAsync;
import com.cyvedex.base.service.CheckinSettingService;
import com.cyvedex.base.service.LevelExperienceService;
import com.cyvedex.base.service.SignService;
import com.cyvedex.base.service.WechatQrcodeService;
import com.cyvedex.channel.domain.Channel;
import com.cyvedex.channel.domain.ChannelCode;
import com.cyvedex.channel.service.ChannelCodeService;
import com.cyvedex.channel.service.ChannelService;
import com.cyvedex.distribute.domain.Distributer;
import com.cyvedex.distribute.enums.DistributerStatusEnum;
import com.cyvedex.distribute.service.impl.DistributerService;
import com.cyvedex.domain.CosAccess;
import com.cyvedex.member.domain.Coupon;
import com.cyvedex.member.domain.Member;
import com.cyvedex.member.domain.MemberAccount;
import com.cyvedex.member.service.impl.CouponService;
import com.cyvedex.member.service.impl.MemberAccountService;
import com.cyvedex.member.service.impl.MemberService;
import com.cyvedex.member.util.SessionUtil;
import com.cyvedex.redis.LockCallBack;
import com.cyvedex.redis.SimpleRedisTemplate;
import com.cyvedex.share.domain.Sharer;
import com.cyvedex.share.service.ShareOpenIdChainService;
import com.cyvedex.share.service.SharerService;
import com.cyvedex.util.Checker;
import com.cyvedex.util.EnvironmentUtil;
import com.cyvedex.util.Shift;
import com.cyvedex.util.StringUtil;
import com.cyvedex.web.util.GuidGenerator;
import com.cyvedex.web.util.HibernateValidators;
import com.cyvedex.wechat.api.IWechatAccessToken;
import com.cyvedex.wechat.api.IWechatFans;
import com.cyvedex.wechat.api.IWechatQrcode;
import com.cyvedex.wxpay.domain.Pay;
import com.cyvedex.wxpay.enums.PayWayEnum;
import com.cyvedex.wxpay.service.PayService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ActivityProvider {
	@Autowired
	private ActivityService activityService;
	@Autowired
	private SignService signService;
	@Autowired
	private IWechatAccessToken wechatAccessTokenHelper;
	@Autowired
	private WechatQrcodeService wechatQrcodeService;
	@Autowired
	private IWechatQrcode wechatQrcodeHelper;
	@Autowired
	private MemberService memberService;
	@Autowired
	private ActivitySignSettingService activitySignSettingService;
	@Autowired
	private ActivityFeeService activityFeeService;
	@Autowired
	private ActivityPointSettingService activityPointSettingService;
	@Autowired
	private ActivitySignService activitySignService;
	@Autowired
	private IWechatFans wechatFansHelper;
	@Autowired
	private ChannelService channelService;
	@Autowired
	private ChannelCodeService channelCodeService;
	@Autowired
	private DistributerService distributerService;
	@Autowired
	private ExperienceAsync experienceAsync;
	/**
	 * Used for two things: reading SMS verification codes in isMobileVerify and taking the
	 * per-member sign-up lock in sign.
	 */
	@Autowired
	private SimpleRedisTemplate simpleRedisTemplate;
	@Autowired
	private CheckinSettingService checkinSettingService;
	@Autowired
	private CouponService couponService;
	@Autowired 
	private PayService payService;
	/**
	 * Supplies the COS upload configuration, the pay merchant id for coupon payments and the
	 * fallback system.channelCode property.
	 */
	@Autowired
	private Environment env;
	@Autowired
	private LevelExperienceService levelExperienceService;
	@Autowired
	private ShareOpenIdChainService shareOpenIdChainService;
	@Autowired
	private SharerService sharerService;
	@Autowired
	private MemberAccountService memberAccountService;

	private static final Logger logger = LoggerFactory.getLogger(ActivityProvider.class);

	/**
	 * 创建活动
	 * 
	 * @param activity
	 * @return
	 */
	@Transactional
	public String insert(Activity activity) {
		// COS configuration is required even when no QR code will be generated, so a missing
		// configuration rejects the whole insert before anything is built.
		CosAccess cosAccess = EnvironmentUtil.createCosAccess(env);
		Shift.throwsIfNull(cosAccess, "cos未正确配置，无法上传图片，请联系维护人员或客服");
		// Fee settings are validated only when fees are enabled, while the sign setting is always
		// validated.
		if (activity.getIsEnableFee()) {
			HibernateValidators.throwsIfInvalid(activity.getActivityFee());
		}
		HibernateValidators.throwsIfInvalid(activity.getActivitySignSetting());

		// The id is assigned here, before the check-in settings are handled, because each setting
		// copies it as its sourceId.
		activity.setId(GuidGenerator.generate());
		CheckinSetting activityCheckinSetting = activity.getActivityCheckinSetting();
		if (activityCheckinSetting != null) {
			activityCheckinSetting.setSourceId(activity.getId());
			activityCheckinSetting.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
			// A null check-in-code flag is defaulted to false on the template, so every per-slot
			// copy made below carries a non-null value.
			if (activityCheckinSetting.getIsCheckinCode()==null) {
				activityCheckinSetting.setIsCheckinCode(false);
			}
		}
		List<CheckinSetting> checkinSettingList = new ArrayList<>();
		List<WechatQrcode> wechatQrcodeList = new ArrayList<>();
		// Each CheckinTime becomes its own CheckinSetting and QR code. If check-in is off, there
		// is no template or the time list is empty, both lists stay empty and no WeChat calls are
		// made.
		if (activity.getIsEnableCheckin() && activityCheckinSetting != null) {
			List<CheckinTime> checkinTimeList = activityCheckinSetting.getCheckinTimeList();
			if (checkinTimeList != null && checkinTimeList.size() > 0) {
				String appId = wechatAccessTokenHelper.getAppId();
				logger.error("appid"+appId);
				String accessToken = wechatAccessTokenHelper.getToken(appId, false);
				// The highest existing scene id is read once and then incremented for each slot.
				// For example, a maximum of 40 with two slots gives scene ids 41 and 42.
				int maxId = wechatQrcodeService.maxScenceId();
				for (CheckinTime checkinTime : checkinTimeList) {
					activityService.validCheckinTime(checkinTime);
					CheckinSetting checkinSetting = new CheckinSetting();
					// The shared template is copied into a fresh object. The per-slot id and times
					// are then overwritten, so the slots differ only in those fields.
					BeanUtils.copyProperties(activityCheckinSetting, checkinSetting);
					checkinSetting.setId(GuidGenerator.generate());
					checkinSetting.setCheckinEndTime(checkinTime.getCheckinEndTime());
					checkinSetting.setCheckinStartTime(checkinTime.getCheckinStartTime());
					checkinSetting.setCheckinLateTime(checkinTime.getCheckinLateTime());

					maxId += 1;
					String ticket = wechatQrcodeHelper.createQrcodeTicket(2592000, true, maxId,
							accessToken);
					JSONObject ticketJson = JSONObject.parseObject(ticket);
					String formattedPath = null;
					// If the WeChat response has no ticket, formattedPath stays null. The QR
					// record and the setting are still added, just without an image URL.
					if (ticketJson.containsKey("ticket")) {
						File file = wechatQrcodeHelper.getQrcodeByTicket(ticketJson.getString("ticket"));
						formattedPath = FileUploadUtil.upload(file, GuidGenerator.generate() + ".png", "QRCode",
								cosAccess);
					}

					WechatQrcode wechatQrcode = new WechatQrcode();
					wechatQrcode.setObjId(checkinSetting.getId());
					wechatQrcode.setObjType(QrCodeTypeEnum.ACTIVITY_CHECKIN.getIndex());
					wechatQrcode.setSceneId(maxId);
					wechatQrcode.setImgUrl(formattedPath);
					wechatQrcodeList.add(wechatQrcode);
					checkinSetting.setCheckinQrcodeUrl(formattedPath);
					checkinSettingList.add(checkinSetting);
				}
			}

		}

		// The activity, its QR records and its per-slot settings are handed over together, so that
		// ActivityService can persist them as one unit.
		return activityService.insertActivity(activity, wechatQrcodeList, checkinSettingList);
	}

	/**
	 * 修改活动
	 * 
	 * @param activity
	 * @return
	 */
	@Transactional
	public String update(Activity activity) {
		CosAccess cosAccess = EnvironmentUtil.createCosAccess(env);
		Shift.throwsIfNull(cosAccess, "cos未正确配置，无法上传图片，请联系维护人员或客服");
		CheckinSetting activityCheckinSetting = activity.getActivityCheckinSetting();
		// Unlike insert, sourceId and sourceType are not set on the template here; they are set on
		// each copy inside the loop.
		if (activityCheckinSetting != null && activityCheckinSetting.getIsCheckinCode()==null ){
			activityCheckinSetting.setIsCheckinCode(false);
		}

		// 只为新增的签到设置生成二维码，已有的签到设置沿用原二维码
		Map<String, WechatQrcode> qrcodeMap = new HashMap<>();
		List<CheckinSetting> checkinSettingList = new LinkedList<>();
		// A null time list skips the block, but an empty list still fetches the token and scene id
		// and then loops zero times.
		if (activity.getIsEnableCheckin() && activityCheckinSetting != null && activityCheckinSetting.getCheckinTimeList() != null) {
			String appId = wechatAccessTokenHelper.getAppId();
			String accessToken = wechatAccessTokenHelper.getToken(appId, false);
			int maxId = wechatQrcodeService.maxScenceId();
			List<CheckinTime> checkinTimeList = activityCheckinSetting.getCheckinTimeList();
			for (CheckinTime checkinTime : checkinTimeList) {
				activityService.validCheckinTime(checkinTime);
				// A blank checkinSettingId marks a new slot, which gets a new id and a QR code. A
				// non-blank id keeps that existing setting and adds no entry to qrcodeMap.
				String id = checkinTime.getCheckinSettingId();
				// The slot's id is written onto the shared template before copying, so each copy
				// starts with its own slot's id. A blank id is then replaced by a generated one.
				activityCheckinSetting.setId(id);
				// 用新的考勤设置覆盖历史考勤设置，根据checkinSettingId存在与否走更新和插入的逻辑
				CheckinSetting checkinSetting = new CheckinSetting();
				BeanUtils.copyProperties(activityCheckinSetting, checkinSetting);
				checkinSetting.setSourceId(activity.getId());
				checkinSetting.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
				checkinSetting.setCheckinEndTime(checkinTime.getCheckinEndTime());
				checkinSetting.setCheckinStartTime(checkinTime.getCheckinStartTime());
				checkinSetting.setCheckinLateTime(checkinTime.getCheckinLateTime());
				if (StringUtils.isBlank(id)) {
					checkinSetting.setId(GuidGenerator.generate());
					// Scene ids advance only for new slots. For example, a maximum of 40 with one
					// existing slot and two new slots gives scene ids 41 and 42.
					maxId += 1;
					String ticket = wechatQrcodeHelper.createQrcodeTicket(2592000, true, maxId,
							accessToken);
					WechatQrcode wechatQrcode = new WechatQrcode();
					wechatQrcode.setSceneId(maxId);
					wechatQrcode.setObjId(checkinSetting.getId());
					wechatQrcode.setObjType(QrCodeTypeEnum.ACTIVITY_CHECKIN.getIndex());

					JSONObject ticketJson = JSONObject.parseObject(ticket);
					if (ticketJson.containsKey("ticket")) {
						File file = wechatQrcodeHelper.getQrcodeByTicket(ticketJson.getString("ticket"));
						String formattedPath = FileUploadUtil.upload(file, GuidGenerator.generate() + ".png", "QRCode",
								cosAccess);
						wechatQrcode.setImgUrl(formattedPath);
						checkinSetting.setCheckinQrcodeUrl(formattedPath);
					}
					// The map is keyed by the new setting's id, which lets updateActivity match
					// each QR record to its setting in checkinSettingList.
					qrcodeMap.put(checkinSetting.getId(), wechatQrcode);

				}
				checkinSettingList.add(checkinSetting);
			}
		}

		return activityService.updateActivity(activity, qrcodeMap, checkinSettingList);
	}

	/**
	 * 是否手机验证
	 * 
	 * @param code
	 * @param request
	 */
	public String isMobileVerify(SignParam activitySign, String code, HttpServletRequest request) {
		// Returns null when SMS verification is off, or when a code is supplied and matches the
		// stored one. Returns the member's mobile number when verification is on but no code is
		// supplied, and throws on a missing, expired or wrong code.
		Sign sign = activitySign.getSign();
		Shift.throwsIfBlank(sign.getSourceId(), "缺少参数");
		ActivitySignSetting activitySignSetting = activitySignSettingService
				.select(JpaCriteria.builder().eq("activityId", sign.getSourceId()));
		Shift.throwsIfNull(activitySignSetting, "获取活动信息失败");
		String memberId = SessionUtil.getMemberId(request);
		Shift.throwsIfBlank(memberId, "获取用户信息失败");
		Member member = memberService.selectById(memberId);
		if (activitySignSetting.getIsEnableSMSVerify() && StringUtil.isNotBlank(code)) {
			Checker.checkBlank(code, "验证码");
			// The stored code is looked up under "activity_sign_" followed by the member's mobile
			// number. The lookup therefore depends on that number, not on the activity.
			String key = String.format("activity_sign_%s", member.getMobilePhoneNumber());
			String validateCode = simpleRedisTemplate.getString(key);
			// Shift.throwsIfInvalid throws when its condition is true, as in every call in this
			// class.
			Shift.throwsIfInvalid(StringUtils.isBlank(validateCode), "验证码不存在或已过期");
			Shift.throwsIfInvalid(!StringUtils.equals(validateCode, code), "验证码错误");
			return null;
		} else if (activitySignSetting.getIsEnableSMSVerify()) {
			Shift.throwsIfNull(member.getMobilePhoneNumber(), "获取用户手机号失败");
			return member.getMobilePhoneNumber();
		}
		return null;
	}

	/**
	 * 报名
	 * 
	 * @param activitySign
	 * @return
	 */
	public ActivityResponseParam sign(SignParam activitySign) {
		Sign sign = activitySign.getSign();
		String activityId = sign.getSourceId();
		// The sign id is generated up front because the coupon payment record created below uses
		// it as its order id.
		sign.setId(GuidGenerator.generate());
		Shift.throwsIfBlank(activityId, "缺少活动id");
		ActivitySignSetting signSetting = activitySignSettingService.selectByActivityId(activityId);
		Shift.throwsIfNull(signSetting, "获取活动报名设置失败");
		Activity activity = activityService.get(activityId);
		Shift.throwsIfNull(activity, "获取活动信息失败");
		String appId = activity.getAppId();

		String memberId = "";
		if (StringUtil.equals(ActivitySignSettingScopeEnum.AUTH.value(), signSetting.getSignScope())) {// 授权报名，取授权用户，但不检查授权用户
			memberId = SessionUtil.getMemberIdIfNotAuthToThrow();
		} else {// 其他方式报名需检查授权
			memberId = SessionUtil.getMemberIdIfAbsentToThrow();
		}
		String openId = SessionUtil.getOpenIdIfAbsentToThrow();
		Shift.throwsIfBlank(memberId, "获取用户信息失败");
		Member member = memberService.selectById(memberId);
		Shift.throwsIfNull(member, "获取用户信息失败");

		logger.error("活动报名标题：{}，id：{}", activity.getTitle(), activity.getId());

		Date now = new Date();
		// 空降
		String checkinSettingId = sign.getCheckinSettingId();
		// A non-blank checkinSettingId marks an airborne (on-the-spot) check-in. That path skips
		// the sign-up window and capacity checks and instead requires the check-in setting's
		// airborne flag and check-in window.
		boolean airborneCheckin = StringUtil.isNotBlank(checkinSettingId);

		if (airborneCheckin) {
			CheckinSetting checkinSetting = checkinSettingService.selectById(checkinSettingId);
			Shift.throwsIfNull(checkinSetting, "签到不存在");
			Shift.throwsIfInvalid(!checkinSetting.getIsEnableAirborne(), "未开启空降嘉宾签到");
			Shift.throwsIfInvalid(now.after(checkinSetting.getCheckinEndTime()), "签到已结束");
			Shift.throwsIfInvalid(now.before(checkinSetting.getCheckinStartTime()), "签到未开始");
			// A missing or zero head count defaults to 1 on this path only. The normal path uses
			// getNum directly in the capacity check.
			if (sign.getNum() == null || sign.getNum() == 0) {
				sign.setNum(1);
			}
		} else {
			// 检查活动报名时间
			Shift.throwsIfInvalid(now.after(signSetting.getSignEndTime()), "报名已结束");
			Shift.throwsIfInvalid(now.before(signSetting.getSignStartTime()), "报名未开始");
			// A maxNum of 0 means no limit. Otherwise, with signNum 98, num 3 and maxNum 100, the
			// total of 101 exceeds the limit and the sign-up is rejected.
			Shift.throwsIfInvalid(
					signSetting.getMaxNum() != 0
							&& signSetting.getSignNum() + sign.getNum() > signSetting.getMaxNum(),
					"超过最大报名人数");
		}
		if (signSetting.getIsNeedSubscribe()) {
			checkSubscribe(openId);
		}

		// 报名付费
		boolean paid = false;
		List<Pay> tokenPayList = null;
		ActivityFee activityFee = null;
		if (activity.getIsEnableFee()) {
			activityFee = activityFeeService.selectByActivityId(activityId);
			sign.setPrice(activityFee.getPrice());

			// A blank payWay is treated as online payment. Any other pay way sets payAmount to 0
			// and isPay to false, leaves amount unset and leaves paid false.
			if (StringUtil.isBlank(activity.getPayWay())
					|| StringUtil.equals(activity.getPayWay(), PayWayEnum.ONLINE.value())) {
				tokenPayList = new ArrayList<>();
				String couponId = activitySign.getCouponId();
				// 查询优惠券状态，如果可用，创建抵扣记录pay
				if (StringUtil.isNotBlank(couponId)) {
					Coupon coupon = couponService.selectAvailableCouponForActivity(couponId, memberId,
							activityFee.getPrice(), sign.getSourceId(), activity.getCategoryId());
					Shift.throwsIfNull(coupon, "选择的优惠券无效，请重新选择");
					String payMerchantId = EnvironmentUtil.getPayMerchantId(env);
					Pay couponPay = payService.createByCoupon(coupon.getAmount(), couponId, sign.getId(),
							OrderTypeEnum.ACTIVITY.value(), activity.getTitle(), activity.getAppId(), memberId,
							payMerchantId);
					tokenPayList.add(couponPay);
				}
				// Sums all token payments, which here is at most the one coupon payment.
				int tokenPaidAmount = 0;
				if (tokenPayList != null && tokenPayList.size() > 0) {
					for (Pay pay : tokenPayList) {
						tokenPaidAmount += pay.getAmount();
					}
				}
				int price = activityFee.getPrice();
				int point = activityFee.getPoint() == null ? 0 : activityFee.getPoint();
				// Paid is true only when no points are required and the tokens cover the price.
				// For example, price 5000 with a 5000 coupon and 0 points is paid; price 5000 with
				// 100 points is not paid; price 0 with 0 points falls to the else branch and
				// counts as paid because 0 >= 0.
				if (price > 0 && point <= 0) {// 当仅设置金额时，抵扣金额足够才视为已付款
					if (tokenPaidAmount >= activityFee.getPrice() && point <= 0) {
						paid = true;
					}
				} else if (price <= 0 && point > 0) {// 当仅设置积分时
					paid = false;
				} else {
					if (tokenPaidAmount >= activityFee.getPrice() && point <= 0) {
						paid = true;
					}
				}
				sign.setPayAmount(tokenPaidAmount);
				
						//一人多报
				if (activity.getIsOneSignMany()) {
					Shift.throwsIfInvalid(
							sign.getOneSignManyNum() == null || sign.getOneSignManyNum() <= 0,
							"请合理填写报名人数");
					Shift.throwsIfInvalid(
							sign.getOneSignManyNum() > activity.getOneSignManyMaxNum(),
							"一人最多报名" + activity.getOneSignManyMaxNum() + "人");
					// For a multi-person sign-up, the amount is price times head count minus the
					// token amount. For example, 3000 × 3 − 2000 gives 7000. Paid then also
					// requires this amount to be at most 0.
					sign.setAmount(sign.getPrice() * sign.getOneSignManyNum() - sign.getPayAmount());
					paid = paid && sign.getAmount() <= 0;
				}else {
					sign.setAmount(sign.getPrice() - sign.getPayAmount());
				}
			} else {
				sign.setPayAmount(0);
				sign.setIsPay(false);
			}
		}

		// 处理推广者
		String shareMemberId = activitySign.getDstr();
		// dstr is the sharer's member id. When both it and shareMemberId are present they must be
		// equal, otherwise the sign-up fails.
		if (StringUtils.isNotBlank(shareMemberId) && StringUtils.isNotBlank(activitySign.getShareMemberId())) {
			Shift.throwsIfInvalid(!shareMemberId.equals(activitySign.getShareMemberId()), "分享者不一致");

		}
		// The sharer is recorded only if the member exists. When dstr is blank, the Sign's
		// shareMemberId is left as supplied, but no sharer experience is added later.
		if (StringUtil.isNotBlank(shareMemberId)) {
			Member shareMember = memberService.selectById(shareMemberId);
			if (shareMember == null) {
				sign.setShareMemberId(null);
			} else {
				sign.setShareMemberId(shareMemberId);
			}
		}

		String channelCodeId = activitySign.getChannelCodeId();
		String channelCode = activitySign.getChc();
		ChannelCode code = null;
		// The channel code is resolved by id first, then by code scoped to the activity's appId.
		// If neither resolves, the system.channelCode property is used as the share code and no
		// channel fields are set.
		if (StringUtil.isNotBlank(channelCodeId)) {
			code = channelCodeService.selectById(channelCodeId);
		} else if (StringUtil.isNotBlank(channelCode)) {
				code = channelCodeService.selectByCode(channelCode, appId);
		}
		if (code == null) {
			String platformChannelCode = env.getProperty("system.channelCode");
			sign.setShareCode(platformChannelCode);
		} else {
			sign.setShareCode(code.getCode());
			sign.setChannelCodeId(code.getId());
			sign.setChannelId(code.getChannelId());
			Channel channel = channelService.selectById(code.getChannelId());
			sign.setChannel(channel.getChannelName());
			sign.setSubChannel(code.getName());
			logger.error("报名已设置渠道：{}，子渠道：{}", channel.getChannelName(), code.getName());
		}
		// 采集报名者的推广者
		try {
			logger.error("报名者openid->{}", openId);
			String upperOpenId = shareOpenIdChainService.getRealUpperOpenId(openId);
			logger.error("报名者的推广者openid->{}", upperOpenId);
			if (StringUtil.isNotBlank(upperOpenId)) {//推广者不为空
				MemberAccount miniProgramAccount = memberAccountService.selectByUsername(upperOpenId);
				if (miniProgramAccount != null) {
					String sharerId = miniProgramAccount.getMemberId();
					logger.error("报名者的推广者id->{}", sharerId);
					if (StringUtil.isNotBlank(sharerId)) {
						Sharer sharer = sharerService.selectById(sharerId);
						sign.setSharerName(sharer.getName());
						sign.setSharerId(sharer.getId());
						logger.error("报名者的推广者name->{}", sharer.getName());
					}

				}
			}
		} catch (Exception e) {

		}

		// The distributer id is looked up by the signing member's own id. It is set only when that
		// record's status is AUDITED and is cleared otherwise.
		Distributer upperDistributer = distributerService.selectByMemberId(memberId);
		if (upperDistributer != null && StringUtil.equals(upperDistributer.getStatus(), DistributerStatusEnum.AUDITED.value())) {
			activitySign.getSign().setDistributerId(upperDistributer.getId());
		} else {
			activitySign.getSign().setDistributerId(null);
		}

		// Only the in-memory setting is incremented here. It is passed into
		// activitySignService.sign, which receives the updated preSignNum.
		signSetting.setPreSignNum(signSetting.getPreSignNum() + sign.getNum());

		// An airborne sign-up is SIGN when the activity is free and NOT_PAY when fees are enabled,
		// regardless of the audit settings.
		if (airborneCheckin) {
			sign.setStatus(SignStatusEnum.SIGN.getIndex());
			if (activity.getIsEnableFee()) {
				sign.setStatus(SignStatusEnum.NOT_PAY.getIndex());
			}
		} else {// 正常报名
			boolean auditAfterPay = signSetting.getAuditAfterPay();
			boolean payAfterAudit = signSetting.getPayAfterAudit();
			// With no audit and no fee the status is SIGN; with a fee but no audit it is NOT_PAY.
			// With audit on, auditAfterPay gives NOT_AUDIT, and payAfterAudit, checked last,
			// overrides with NOT_PAY when both flags are true. With audit on and neither flag set,
			// the status stays as it came in.
			if (!(signSetting.getIsEnableAudit() || activity.getIsEnableFee())) {
				sign.setStatus(SignStatusEnum.SIGN.getIndex());
			} else if ((activity.getIsEnableFee()) && !(signSetting.getIsEnableAudit())) {
				sign.setStatus(SignStatusEnum.NOT_PAY.getIndex());
			} else if (signSetting.getIsEnableAudit()) {
				if (auditAfterPay) {
					sign.setStatus(SignStatusEnum.NOT_AUDIT.getIndex());
				}
				if (payAfterAudit) {
					sign.setStatus(SignStatusEnum.NOT_PAY.getIndex());
				}
			}
		}
		ActivityPointSetting activityPointSetting = activityPointSettingService.selectByActivityId(sign.getSourceId());

		// These final copies exist because the anonymous callback below can capture only
		// effectively final locals.
		boolean _paid = paid;
		List<Pay> _tokenPayList = tokenPayList;
		// The lock key concatenates the activity id and member id, so concurrent sign-ups by the
		// same member for the same activity run one at a time. This keeps the duplicate check and
		// the insert together.
		String lockKey = activity.getId()+member.getId();
		SignResponse signResponse = simpleRedisTemplate.doInLock(lockKey, new LockCallBack<SignResponse>() {
			@Override
			public SignResponse exec(String key) {
				logger.info("进入锁-------->{}",key);
				// Throws when the member already has a sign-up for this activity.
				Boolean exist = activitySignService.selectExsist(member.getId(), sign.getSourceId());
				Shift.throwsIfInvalid(exist, "您已经报过名了");

				return activitySignService.sign(activity, activitySign, signSetting, member, _paid, _tokenPayList,
						activityPointSetting);
			}
		});
		String signId = signResponse.getSignId();

		// 增加经验值 研习值，source = activity_sign
		experienceAsync.addExperience(LevelTypeEnum.STUDY.getIndex(), "activity_sign", memberId, signId,
				member.getAppId());

		// 添加分享者推广值
		if (StringUtil.isNotBlank(shareMemberId) && StringUtil.isNotBlank(sign.getShareMemberId())) {
			// Influence experience is added for the sharer only when this query finds no existing
			// record for the sharer and this sign id.
			LevelExperience levelExperience = levelExperienceService.select(JpaCriteria.builder().eq("source", "activity_share_sign").eq("type", LevelTypeEnum.STUDY.getIndex()).eq("memberId", sign.getShareMemberId()).eq("appId", member.getAppId()).eq("fromId", signId));
			if (levelExperience==null) {
				experienceAsync.addExperience(LevelTypeEnum.INFLUENCE.getIndex(), "activity_share_sign",
						sign.getShareMemberId(), signId, member.getAppId());
			}else {
				logger.info("查询经验流水，分享者不加经验");
			}
		}

		ActivityResponseParam responseParam = new ActivityResponseParam();
		responseParam.setId(signId);
		responseParam.setMemberId(memberId);
		responseParam.setActivity(activity);
		responseParam.setSignPoint(signResponse.getGivePoint());

		return responseParam;
	}

	/**
	 * 取消报名
	 * 
	 * @param id
	 * @param isMobile
	 */
	public void cancel(String id, Boolean isMobile) {
		// The sign-up cannot be cancelled after its first check-in or if it is already cancelled.
		Sign activitySign = signService.selectById(id);
		Shift.throwsIfNull(activitySign, "报名不存在");
		Shift.throwsIfInvalid(activitySign.getFirstCheckinTime() != null, "您已签到，无法取消");
		Shift.throwsIfInvalid(activitySign.getStatus() == SignStatusEnum.CANCEL.getIndex(), "不能重复取消");
		ActivitySignSetting activitySignSetting = activitySignSettingService
				.select(JpaCriteria.builder().eq("activityId", activitySign.getSourceId()));
		// isMobile must be non-null because it is unboxed here. When it is true, cancelling also
		// requires the activity to allow it and the cancel deadline not to have passed; the other
		// path skips both checks.
		if (isMobile) { // 小程序端调用
			Shift.throwsIfInvalid(!activitySignSetting.getIsEnableUnsign(), "该报名不能取消");
			Shift.throwsIfInvalid(new Date().after(activitySignSetting.getUnsignEndTime()), "已过取消时间");
		}
		activitySignService.cancel(activitySign, activitySignSetting);
	}

	/**
	 * Uses the app id from the access-token helper rather than the activity's appId, and throws
	 * when the openId is not subscribed to that account.
	 */
	private void checkSubscribe(String openId) {
		// 检查订阅
		String wechatAppId = wechatAccessTokenHelper.getAppId();
		String accessToken = wechatAccessTokenHelper.getToken(wechatAppId, false);
		Shift.throwsIfInvalid(!wechatFansHelper.isSubscribe(accessToken, openId), "请先关注公众号后再报名");
	}

}

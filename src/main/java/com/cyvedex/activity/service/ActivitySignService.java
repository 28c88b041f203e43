/*
 * Runs the activity sign-up lifecycle on Sign records: creating a sign-up with its form data,
 * settling it by cash, token or points, auditing it, cancelling it with refunds, and write-off
 * checkin. A sign-up enters through sign or saveImportData, then moves through updateSignPay,
 * updateSignPointPay and audit. Each of these sets Sign.status, and when the status reaches SIGN
 * it triggers point grants, the free-sign publisher and the success notification. The
 * auditAfterPay and payAfterAudit flags on ActivitySignSetting choose the next status in the pay
 * and audit paths. Most status changes are followed by a call to updateActivitySignNum on the sign
 * setting. createAirboneCheckin is shared by sign and both pay methods; it records an immediate
 * checkin when the sign carries a checkin setting id.
 */
package com.cyvedex.activity.service;

import com.simple.mybatis.Bootmap;
import com.simple.mybatis.JpaCriteria;
import com.simple.mybatis.Page;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivityPointSetting;
import com.cyvedex.activity.domain.ActivitySignSetting;
import com.cyvedex.activity.handler.ActivitySignHandler;
import com.cyvedex.activity.model.response.SignResponse;
import com.cyvedex.activity.persistence.ActivitySignMapper;
import com.cyvedex.activity.scheduler.AsyncTask;
import com.cyvedex.activity.scheduler.RefundTask;
import com.cyvedex.activity.task.ActivityNotification;
import com.cyvedex.activity.task.ActivitySignPayPublisher;
import com.cyvedex.base.component.ActivitySignPaySubscriber;
import com.cyvedex.base.domain.CalendarEvent;
import com.cyvedex.base.domain.Checkin;
import com.cyvedex.base.domain.CheckinSetting;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.domain.SignData;
import com.cyvedex.base.domain.SignDataSetting;
import com.cyvedex.base.domain.SignParam;
import com.cyvedex.base.enums.CheckWayEnum;
import com.cyvedex.base.enums.LevelTypeEnum;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.base.enums.SourceTypeEnum;
import com.cyvedex.base.persistence.SignMapper;
import com.cyvedex.base.scheduler.ExperienceAsync;
import com.cyvedex.base.service.CalendarEventService;
import com.cyvedex.base.service.CheckinSettingService;
import com.cyvedex.base.service.SignDataService;
import com.cyvedex.base.service.SignDataSettingService;
import com.cyvedex.base.service.SignService;
import com.cyvedex.exception.NullObjectException;
import com.cyvedex.member.domain.Member;
import com.cyvedex.member.domain.MemberCalendarEvent;
import com.cyvedex.member.domain.MemberData;
import com.cyvedex.member.persistence.MemberMapper;
import com.cyvedex.member.service.impl.CouponService;
import com.cyvedex.member.service.impl.MemberCalendarEventService;
import com.cyvedex.member.service.impl.MemberDataService;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.IntegerUtil;
import com.cyvedex.util.InterfaceDispatcher;
import com.cyvedex.util.Shift;
import com.cyvedex.util.StringUtil;
import com.cyvedex.web.AuthenticationUser;
import com.cyvedex.web.util.GuidGenerator;
import com.cyvedex.wxpay.domain.Pay;
import com.cyvedex.wxpay.enums.PayCurrencyEnum;
import com.cyvedex.wxpay.enums.PaySceneEnum;
import com.cyvedex.wxpay.enums.PayStatusEnum;
import com.cyvedex.wxpay.persistence.PayMapper;
import com.cyvedex.wxpay.service.PayService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose inherited BaseService operations (selectById, select, selectList, delete)
 * go through the mapper returned by getMapper.
 */
@Service
public class ActivitySignService extends BaseService<Sign> {
  @Autowired
  private MemberCalendarEventService memberCalendarEventService;
  @Autowired
  private CalendarEventService calendarEventService;
  @Autowired
  private SignService signService;
  @Autowired
  private SignMapper signMapper;
  @Autowired
  private ActivityService activityService;
  @Autowired
  private ActivitySignMapper activitySignMapper;
  @Autowired
  private ActivitySignSettingService activitySignSettingService;
  @Autowired
  private SignDataService signDataService;
  /**
   * Used only by audit, to stamp the id of the current user as auditor.
   */
  @Autowired
  protected AuthenticationUser authenticationUser;
  @Autowired
  private MemberMapper memberMapper;
  @Autowired
  private MemberDataService memberDataService;
  @Autowired
  private PayService payService;
  @Autowired
  private AsyncTask asyncTask;
  @Autowired
  private RefundTask refundTask;
  @Autowired
  private CouponService couponService;
  @Autowired
  private CheckinSettingService checkinSettingService;
  /**
   * Used by createAirboneCheckin; the same service type is injected again below as
   * activityCheckinService for writeOffSign.
   */
  @Autowired
  private ActivityCheckinService checkinService;
  @Autowired
  private ExperienceAsync experienceAsync;
  @Autowired
  private PayMapper payMapper;
  @Autowired
  private ActivityCheckinService activityCheckinService;
  @Autowired
  private SignDataSettingService signDataSettingService;
  @Autowired
  private ActivityPointService activityPointService;
  @Autowired
  private ActivitySignPayPublisher activitySignPayPublisher;
  @Autowired
  private ActivityNotification activityNotification;

  private final Logger logger = LoggerFactory.getLogger(ActivitySignService.class);

  /**
   * Binds the generic BaseService methods used in this class to signMapper.
   */
  @Override
  public CrudMapper<Sign> getMapper() {
    return signMapper;
  }

  /**
   * Passes a null point setting, so both point amounts read as 0, and returns only the new sign id
   * from the response.
   */
  @Transactional
  public String sign(Activity activity, SignParam activitySign,
                     ActivitySignSetting activitySignSetting, Member member, boolean paid, List<Pay> tokenPayList) {
    return sign(activity, activitySign, activitySignSetting, member, paid, tokenPayList, null).getSignId();
  }

  /**
   * 活动报名
   *
   * @param activity activity
   * @return 报名结果
   */
  @Transactional
  public SignResponse sign(Activity activity, SignParam activitySign, ActivitySignSetting signSetting,
                           Member member, boolean paid, List<Pay> tokenPayList, ActivityPointSetting activityPoint) {
    // A null point setting yields 0 for both amounts, so callers can omit points entirely.
    int signGivePoint = activityPoint == null ? 0 : activityPoint.getSignPoint();
    int inviteSignPoint = activityPoint == null ? 0 : activityPoint.getInviteSignPoint();
    // Stays 0 unless the sign ends in SIGN status; it is the only point figure returned to the
    // caller.
    int receivedSignPoint = 0;

    // The Sign comes from the request parameter and is changed in place; these fields overwrite
    // whatever the caller put in them.
    Sign sign = activitySign.getSign();
    sign.setAppId(signSetting.getAppId());
    sign.setMemberId(member.getId());
    sign.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
    sign.setSignTime(new Date());
    sign.setIsPay(false);
    sign.setIsAudit(false);

    // Without paid, the status stays whatever the caller's Sign carried, and only a SIGN status
    // runs the follow-up block below.
    if (paid) {
      sign.setStatus(SignStatusEnum.SIGN.getIndex());
      sign.setIsPay(true);
    }
    // dataId links this Sign to its SignData rows and must be set before creataSignData copies it
    // into each row.
    String dataId = GuidGenerator.generate();
    sign.setDataId(dataId);
    // 创建报名信息
    creataSignData(sign, activitySign, member);
    signService.insert(sign);
    // Called after the insert, so the new sign already exists when the count is updated.
    activitySignSettingService.updateActivitySignNum(signSetting);

    // Only a sign that is SIGN right away gets the calendar link, points, checkin, publisher event
    // and notification; pending sign-ups get these later in audit or the pay methods.
    if (IntegerUtil.equals(sign.getStatus(), SignStatusEnum.SIGN.getIndex())) {
      saveCalendarEventIfAvailable(signSetting, member.getId());

      // With no point setting the value is 0 and this branch still runs. The async grant receives
      // the sign and title, not this amount, so the figure is used only for the response and the
      // log.
      if (signGivePoint >= 0) {
        receivedSignPoint = signGivePoint;
        String activityTitle = activity.getTitle();
        activityPointService.giveActivitySignPointAsync(sign, activityTitle);
        logger.error("活动报名成功，已发放积分：" + receivedSignPoint);
      }

      if (inviteSignPoint >= 0) {
        String activityTitle = activity.getTitle();
        activityPointService.giveActivityInviteSignPointAsync(sign, activityTitle);
        logger.error("活动报名成功，已发放邀请积分：" + inviteSignPoint);
      }

      // Does nothing and returns null when the sign has no checkin setting id.
      createAirboneCheckin(sign);

      activitySignPayPublisher.publishActivitySignFreeAsync(sign);

      // A failed notification is caught and logged so it cannot roll back the sign-up.
      try {
        if (IntegerUtil.equals(sign.getStatus(), SignStatusEnum.SIGN.getIndex()) && sign.getMemberId() != null) {
          activityNotification.sendActivitySignSuccessNotification(
              activity,
              sign.getMemberId(),
              SignStatusEnum.SIGN.getIndex());
        }
      } catch (Exception e) {
        logger.error("发送报名成功通知失败", e);
      }
    }

    // Each TKT-currency token payment consumes the coupon named in currencyMessage, then every
    // entry in the list, of any currency, is batch-inserted as a Pay row.
    if (tokenPayList != null && tokenPayList.size() > 0) {
      for (Pay tokenPay : tokenPayList) {
        if (IntegerUtil.equals(tokenPay.getCurrency(), PayCurrencyEnum.TKT.value())) {
          couponService.useCoupon(tokenPay.getCurrencyMessage());
        }
      }
      payMapper.insertBatch(tokenPayList);
    }

    // Sends the reminder for just this sign, whatever its status.
    if (signSetting.getIsEnableRemindMsg()) {
      List<Sign> list = new ArrayList<>();
      list.add(sign);
      asyncTask.sendMsg(activity, signSetting, list);
    }

    // Every ActivitySignHandler the dispatcher collects is called with the sign and an empty
    // Bootmap, for every sign-up regardless of status.
    InterfaceDispatcher.builder()
        .collect(ActivitySignHandler.class)
        .forEach(e -> e.sign(sign, new Bootmap()));

    // For example, a signPoint of 5 with paid=true returns givePoint 5; with paid=false and a
    // non-SIGN status it returns 0.
    SignResponse response = new SignResponse();
    response.setSignId(sign.getId());
    response.setGivePoint(receivedSignPoint);

    return response;
  }

  /**
   * Copies ownership fields from the sign into each submitted SignData, validates the name and
   * mobile fields, fills empty member profile fields, and saves everything. A null or empty list
   * does nothing, including no member updates.
   */
  public void creataSignData(Sign sign, SignParam activitySign, Member member) {
    List<SignData> signDataList = activitySign.getSignDataList();
    if (signDataList != null && signDataList.size() > 0) {
      // MemberData is created on demand with the member's id so the company and position fill
      // below has a row to update.
      MemberData memberData = memberDataService.selectById(member.getId());
      if (memberData == null) {
        memberData = new MemberData();
        memberData.setId(member.getId());
        memberDataService.insert(memberData);
      }
      for (SignData signData : signDataList) {
        // Each row gets a fresh id, and the app, dataId, member and source fields come from the
        // sign, so the rows are found through the sign's dataId.
        signData.setId(GuidGenerator.generate());
        signData.setAppId(sign.getAppId());
        signData.setDataId(sign.getDataId());
        signData.setMemberId(member.getId());
        signData.setSourceId(sign.getSourceId());
        signData.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
        String signDataSettingId = signData.getSettingId();
        // A row whose settingId matches no SignDataSetting skips the field checks but stays in the
        // list, so insertBatch at the end still saves it.
        SignDataSetting signDataSetting = signDataSettingService.selectById(signDataSettingId);
        if (null == signDataSetting) {
          logger.error("不是系统报名字段，跳过更新->{}", signData.getId());
          continue;
        }

        String value = signData.getValue();
        // A name field must be non-blank and at least two characters, or the call throws.
        if (StringUtils.equals("name", signDataSetting.getFieldName())) {
          Shift.throwsIfInvalid(StringUtils.isBlank(value) || value.length() < 2, "姓名不能少于两个字");
          // The member's name is replaced only when it is blank or exactly 11 characters long.
          if (StringUtils.isBlank(member.getName()) || member.getName().length() == 11) {
            member.setName(value);
          }
        }

        if (StringUtils.equals("mobile", signDataSetting.getFieldName())) {
          // Rejects a mobile number that already has a sign for the same source.
          int count = activitySignMapper.selectSignMobile(value, sign.getSourceId());
          Shift.throwsIfInvalid(count > 0, "该手机已经报过名了，如有疑问，请联系管理员");
          // The number is copied to the member only when no member in the app already has it and
          // the member has no number yet.
          int existMemberCount = memberMapper.selectCount(JpaCriteria.builder()
              .eq("appId", sign.getAppId()).eq("mobilePhoneNumber", value));
          if (existMemberCount == 0) {
            if (StringUtils.isBlank(member.getMobilePhoneNumber())) {
              member.setMobilePhoneNumber(value);
            }
          }
        }

        // Company and position fill only empty member values and never overwrite existing ones;
        // blank input is ignored.
        if (StringUtils.equals("company", signDataSetting.getFieldName())) {
          if (StringUtils.isBlank(memberData.getCompany()) && StringUtils.isNotBlank(value)) {
            memberData.setCompany(value);
          }
        }

        if (StringUtils.equals("position", signDataSetting.getFieldName())) {
          if (StringUtils.isBlank(memberData.getPosition()) && StringUtils.isNotBlank(value)) {
            memberData.setPosition(value);
          }
        }
      }

      // Member and MemberData are each updated once after the loop, with the values gathered from
      // all rows.
      memberMapper.updateSelective(member);
      memberDataService.updateSelective(memberData);
      signDataService.insertBatch(signDataList);
    }
  }

  /**
   * Builds an AIRBORNE-way checkin for the sign's checkin setting, hands it to the checkin service
   * with the sign, then grants experience, notifies managers and grants checkin points.
   */
  public Checkin createAirboneCheckin(Sign sign) {
    String checkinSettingId = sign.getCheckinSettingId();
    if (StringUtil.isBlank(checkinSettingId)) {
      return null;
    }
    CheckinSetting checkinSetting = checkinSettingService.selectById(checkinSettingId);
    Checkin checkin = new Checkin();
    checkin.setId(GuidGenerator.generate());
    checkin.setCheckWay(CheckWayEnum.AIRBORNE.getIndex());
    checkin.setMemberId(sign.getMemberId());
    checkin.setSourceId(sign.getSourceId());
    checkin.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
    checkin.setCheckinSettingId(checkinSettingId);
    checkin.setCheckinTime(new Date());
    checkin.setIsLate(false);
    // isLate is true when the current time is after the setting's late time; for example, a late
    // time of 09:30 and a checkin at 09:31 marks it late.
    if (new Date().after(checkinSetting.getCheckinLateTime())) {
      checkin.setIsLate(true);
    }
    checkin.setSignId(sign.getId());
    // 设置第一次签到时间
    if (sign.getFirstCheckinTime() == null) {
      sign.setFirstCheckinTime(checkin.getCheckinTime());
    }
    checkinService.checkin(checkin, sign);
    // 签到成功后，给一个活动签到经验
    experienceAsync.addExperience(LevelTypeEnum.STUDY.getIndex(), "activity_checkin", checkin.getMemberId(), checkin.getId(), sign.getAppId());
    // 发送通知给管理员
    activityNotification.sendActivityCheckinNotificationToAppManagerAsync(sign);
    // 发放积分
    activityPointService.giveActivityCheckinPointAsync(checkin);

    // Returns the built checkin so callers can use its id.
    return checkin;
  }

  /**
   * 取消报名
   */
  @Transactional(rollbackFor = Exception.class)
  public void cancel(Sign activitySign, ActivitySignSetting activitySignSetting) {
    // Stamps the cancel time and CANCEL status and saves only the non-null fields before the
    // related cleanup.
    activitySign.setUnsignTime(new Date());
    activitySign.setStatus(SignStatusEnum.CANCEL.getIndex());
    signService.updateSelective(activitySign);
    // The calendar event is found by the sign's sourceId, and only this member's link to it is
    // removed.
    CalendarEvent calendarEvent = calendarEventService.selectBySourceId(activitySign.getSourceId());
    if (calendarEvent != null) {
      memberCalendarEventService.delete(JpaCriteria.builder()
          .eq("calendarEventId", calendarEvent.getId()).eq("memberId", activitySign.getMemberId()));
    }

    activitySignSettingService.updateActivitySignNum(activitySignSetting);

    // Only successful TRADE payments whose orderId is this sign's id are considered for refund.
    List<Pay> payList = payService.selectList(JpaCriteria.builder()
        .eq("orderId", activitySign.getId())
        .eq("scene", PaySceneEnum.TRADE.value())
        .eq("status", PayStatusEnum.SUCCESS.value()));

    logger.error("活动取消报名\t->\t{},\t需要进行退款操作\t->\t{}", activitySign, payList);

    if (payList != null && payList.size() > 0) {
      for (Pay pay : payList) {
        // CNY cash payments are refunded asynchronously and every ActivitySignPaySubscriber is
        // told, with an empty second argument. TKT payments are deleted and their coupon returned.
        // Any other payment is left untouched.
        if (IntegerUtil.equals(PayCurrencyEnum.CNY.value(), pay.getCurrency()) && pay.getCash()) {
          refundTask.refundAsync(pay);
          InterfaceDispatcher.builder()
              .collect(ActivitySignPaySubscriber.class)
              .forEach(e -> e.subscribeActivitySignRefund(
                  activitySign.getId(),
                  "",
                  activitySign.getMemberId(),
                  activitySign.getAppId()));
        } else if (IntegerUtil.equals(PayCurrencyEnum.TKT.value(), pay.getCurrency())) {
          payService.deleteById(pay.getId());
          couponService.refundCoupon(pay.getCurrencyMessage());
        }
      }
    }

    // 撤回积分
    activityPointService.deductActivitySignPointAsync(activitySign);

    // returnActivitySignPointIfPaid is a separate step from the deduction above and runs with the
    // sign and member ids.
    String signId = activitySign.getId();
    String memberId = activitySign.getMemberId();
    activityPointService.returnActivitySignPointIfPaid(signId, memberId);
  }

  /**
   * 报名审核
   */
  @Transactional(rollbackFor = Exception.class)
  public void audit(List<Sign> signRequestList, ActivitySignSetting activitySignSetting, Activity activity) {
    // Each request supplies only an id and a target status; the stored sign is reloaded and
    // stamped with the auditor and time.
    String activityTitle = activity.getTitle();
    for (Sign signRequest : signRequestList) {
      Sign signDb = signService.selectById(signRequest.getId());
      signDb.setIsAudit(true);
      signDb.setAuditBy(authenticationUser.getUserId());
      signDb.setAuditTime(new Date());
      Boolean auditAfterPay = activitySignSetting.getAuditAfterPay(); //先审后付
      Boolean payAfterAudit = activitySignSetting.getPayAfterAudit(); //先付后审
      // On AUDIT_PASS in auditAfterPay mode, a fee activity moves to NOT_PAY to await payment and
      // a free one moves straight to SIGN. In payAfterAudit mode a successful TRADE payment must
      // exist, and then the sign moves to SIGN. With neither flag set the status is unchanged;
      // with both set, payAfterAudit runs last and decides.
      if (SignStatusEnum.AUDIT_PASS.getIndex().equals(signRequest.getStatus())) {
        if (auditAfterPay) {
          if (activity.getIsEnableFee()) {
            signDb.setStatus(SignStatusEnum.NOT_PAY.getIndex());
          } else {
            signDb.setStatus(SignStatusEnum.SIGN.getIndex());
          }
        }
        if (payAfterAudit) {
          Pay pay = payService.select(JpaCriteria.builder()
              .eq("orderId", signDb.getId())
              .eq("status", PayStatusEnum.SUCCESS.value())
              .eq("scene", PaySceneEnum.TRADE.value()));
          Optional<Pay> op = Optional.ofNullable(pay);
          // Throws NullObjectException when no payment is found, so the whole audit batch rolls
          // back.
          op.orElseThrow(() -> new NullObjectException("未找到支付记录"));
          op.ifPresent(s -> signDb.setStatus(SignStatusEnum.SIGN.getIndex()));
        }
      }

      // On AUDIT_NOT_PASS in payAfterAudit mode, a successful trade payment is required, and it is
      // refunded synchronously only if no successful refund exists yet. The sign then becomes
      // AUDIT_NOT_PASS and its sign points are deducted.
      if (SignStatusEnum.AUDIT_NOT_PASS.getIndex().equals(signRequest.getStatus())) {
        if (payAfterAudit) {
          Pay refund = payService.select(JpaCriteria.builder()
              .eq("scene", PaySceneEnum.REFUND.value())
              .eq("orderId", signDb.getId())
              .eq("status", PayStatusEnum.SUCCESS.value()));
          Pay pay = payService.select(JpaCriteria.builder()
              .eq("scene", PaySceneEnum.TRADE.value())
              .eq("orderId", signDb.getId())
              .eq("status", PayStatusEnum.SUCCESS.value()));
          Shift.throwsIfNull(pay, "该报名尚未支付");
          if (refund == null && pay != null) {
            // The refund result is only logged; the status change below happens either way.
            String msg = refundTask.refund(pay);
            logger.error("审核不通过需退款返回结果- -> {}", msg);
          }
        }
        signDb.setStatus(SignStatusEnum.AUDIT_NOT_PASS.getIndex());
        signService.updateSelective(signDb);

        // 扣除积分
        activityPointService.deductActivitySignPointAsync(signDb);
      } else {
        // Any status other than AUDIT_NOT_PASS, including requests matching neither branch, saves
        // the stamped sign here.
        signService.updateSelective(signDb);
        // The calendar event is looked up by the activity id, and a link is inserted only when the
        // member has none, so auditing the same sign twice adds no duplicate.
        CalendarEvent calendarEvent = calendarEventService.selectBySourceId(activity.getId());
        if (calendarEvent != null) {
          // 有需要提醒的活动，需要把记录也关联到memberCalendarEvent上面
          MemberCalendarEvent existMemberCalendarEvent = memberCalendarEventService.select(JpaCriteria.builder()
              .eq("calendarEventId", calendarEvent.getId()).eq("memberId", signDb.getMemberId()));
          if (existMemberCalendarEvent == null) {
            MemberCalendarEvent memberCalendarEvent = new MemberCalendarEvent();
            memberCalendarEvent.setId(GuidGenerator.generate());
            memberCalendarEvent.setAppId(activity.getAppId());
            memberCalendarEvent.setCreateTime(new Date());
            memberCalendarEvent.setMemberId(signDb.getMemberId());
            memberCalendarEvent.setCalendarEventId(calendarEvent.getId());
            memberCalendarEvent.setRemaindTime(activitySignSetting.getRemaindTime());
            memberCalendarEvent.setIsEnableSmsRemind(activitySignSetting.getIsEnableSmsRemind());
            memberCalendarEvent.setIsEnableWxRemind(activitySignSetting.getIsEnableWxRemind());
            memberCalendarEvent.setIsEnableWxTemplateRemind(activitySignSetting.getIsEnableWxTemplateRemind());
            memberCalendarEventService.insert(memberCalendarEvent);
          }
        }

        // Only signs now at SIGN get points and the free-sign event; NOT_PAY ones get them in
        // updateSignPay once fully paid.
        if (IntegerUtil.equals(signDb.getStatus(), SignStatusEnum.SIGN.getIndex())) {
          activityPointService.giveActivitySignPointAsync(signDb, activityTitle);
          activityPointService.giveActivityInviteSignPointAsync(signDb, activityTitle);
          activitySignPayPublisher.publishActivitySignFreeAsync(signDb);
        }
      }
    }

    // 更新报名表数量
    activitySignSettingService.updateActivitySignNum(activitySignSetting);
  }

  /**
   * True when the member has any non-cancelled sign for the source; a null or empty result gives
   * false.
   */
  public Boolean selectExsist(String memberId, String sourceId) {
    List<Sign> signList = super.selectList(JpaCriteria.builder()
        .eq("memberId", memberId)
        .eq("sourceId", sourceId)
        .ne("status", SignStatusEnum.CANCEL.getIndex()));
    if (signList != null && signList.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Inserts the signs and their data in one transaction, with no validation, counts, points or
   * notifications.
   */
  @Transactional
  public void saveImportData(List<Sign> signList, List<SignData> signDataList) {
    signService.insertBatch(signList);
    signDataService.insertBatch(signDataList);
  }

  public List<Sign> adminSignMember(Page page) {
    return activitySignMapper.adminSignMember(page);
  }

  public List<Sign> mobileSignMember(Page page) {
    return activitySignMapper.mobileSignMember(page);
  }

  /**
   * Looks up the sign for a source by the mobile number given on the form.
   */
  public Sign getBySignMobile(String sourceId, String mobile) {
    return activitySignMapper.getBySignMobile(sourceId, mobile);
  }

  /**
   * 活动报名付款成功后
   */
  @Transactional
  public void updateSignPay(Sign sign, Pay payDb, String outTradeNumber, int payAmount) {
    // payAmount adds up across payments and amount becomes what is still owed. For example, price
    // 100 with oneSignManyNum 3, 120 already paid and 180 paid now gives payAmount 300 and amount
    // 0.
    sign.setPayAmount(sign.getPayAmount() + payAmount);
    Activity signActivity = activityService.selectById(sign.getSourceId());
    if (signActivity.getIsOneSignMany()) {
      sign.setAmount(sign.getPrice() * sign.getOneSignManyNum() - sign.getPayAmount()); //需要付的 = 人员数量*报名价格-已经支付的
    } else {
      sign.setAmount(sign.getPrice() - sign.getPayAmount());
    }
    sign.setPayTime(new Date());
    // Only a fully paid sign is marked paid and moved on: SIGN in auditAfterPay mode, NOT_AUDIT in
    // payAfterAudit mode.
    if (sign.getAmount() <= 0) {
      ActivitySignSetting activitySignSetting = activitySignSettingService.selectByActivityId(sign.getSourceId());
      boolean auditAfterPay = activitySignSetting.getAuditAfterPay();//先审后付
      boolean payAfterAudit = activitySignSetting.getPayAfterAudit(); //先付后审
      if (auditAfterPay) {
        sign.setStatus(SignStatusEnum.SIGN.getIndex());
      }
      if (payAfterAudit) {
        sign.setStatus(SignStatusEnum.NOT_AUDIT.getIndex());
      }
      sign.setIsPay(true);
    }
    signService.updateSelective(sign);
    // payDb is optional; when given, its WeChat pay record is updated with the out trade number.
    if (payDb != null) {
      payService.updateWechatPay(outTradeNumber, payDb.getId());
    }
    // A checkin is created only once nothing is owed, so a partial payment creates none.
    if (sign.getAmount() <= 0) {
      createAirboneCheckin(sign);
    }
    // The activity follow-ups run for ACTIVITY-source signs, and the reminder is sent even after a
    // partial payment.
    if (SourceTypeEnum.ACTIVITY.getIndex().equals(sign.getSourceType())) {
      Activity activity = activityService.selectById(sign.getSourceId());
      ActivitySignSetting activitySignSetting = activitySignSettingService.select(JpaCriteria.builder().eq("activityId", sign.getSourceId()));
      if (activitySignSetting.getIsEnableRemindMsg()) {
        List<Sign> list = new ArrayList<>();
        list.add(sign);
        asyncTask.sendMsg(activity, activitySignSetting, list);
      }
      activitySignSettingService.updateActivitySignNum(activitySignSetting);

      String activityTitle = activity.getTitle();
      // Points and the success notification follow only a SIGN status, so NOT_AUDIT signs wait for
      // audit.
      if (IntegerUtil.equals(sign.getStatus(), SignStatusEnum.SIGN.getIndex())) {
        activityPointService.giveActivitySignPointAsync(sign, activityTitle);
      }

      if (IntegerUtil.equals(sign.getStatus(), SignStatusEnum.SIGN.getIndex())) {
        activityPointService.giveActivityInviteSignPointAsync(sign, activityTitle);
      }

      // 发送活动报名通知
      if (IntegerUtil.equals(sign.getStatus(), SignStatusEnum.SIGN.getIndex()) && sign.getMemberId() != null) {
        activityNotification.sendActivitySignSuccessNotification(
            activity,
            sign.getMemberId(),
            SignStatusEnum.SIGN.getIndex());
      }
    }
  }

  /**
   * 使用积分支付后发送消息。
   */
  @Transactional
  public void updateSignPointPay(Sign sign, int payPoint) {
    // A point payment settles the whole sign: cash paid and amount owed become 0, and the points
    // used are recorded.
    sign.setPayAmount(0);
    sign.setPayPoint(payPoint);
    sign.setAmount(0);
    sign.setPayTime(new Date());

    // The status follows the same audit-mode rule as updateSignPay, but the sign is always marked
    // paid.
    ActivitySignSetting activitySignSetting = activitySignSettingService.selectByActivityId(sign.getSourceId());
    boolean auditAfterPay = activitySignSetting.getAuditAfterPay();//先审后付
    boolean payAfterAudit = activitySignSetting.getPayAfterAudit(); //先付后审
    if (auditAfterPay) {
      sign.setStatus(SignStatusEnum.SIGN.getIndex());
    }
    if (payAfterAudit) {
      sign.setStatus(SignStatusEnum.NOT_AUDIT.getIndex());
    }
    sign.setIsPay(true);
    signService.updateSelective(sign);

    // Runs unconditionally because the amount owed is already 0.
    createAirboneCheckin(sign);
    if (SourceTypeEnum.ACTIVITY.getIndex() == sign.getSourceType()) {
      Activity activity = activityService.selectById(sign.getSourceId());
      // Reuses the setting loaded above, not a fresh lookup by activity id.
      if (activitySignSetting.getIsEnableRemindMsg()) {
        List<Sign> list = new ArrayList<>();
        list.add(sign);
        asyncTask.sendMsg(activity, activitySignSetting, list);
      }
      activitySignSettingService.updateActivitySignNum(activitySignSetting);

      String activityTitle = activity.getTitle();
      if (IntegerUtil.equals(sign.getStatus(), SignStatusEnum.SIGN.getIndex())) {
        activityPointService.giveActivitySignPointAsync(sign, activityTitle);
      }

      if (IntegerUtil.equals(sign.getStatus(), SignStatusEnum.SIGN.getIndex())) {
        activityPointService.giveActivityInviteSignPointAsync(sign, activityTitle);
      }

      // 发送活动报名通知
      if (IntegerUtil.equals(sign.getStatus(), SignStatusEnum.SIGN.getIndex()) && sign.getMemberId() != null) {
        activityNotification.sendActivitySignSuccessNotification(
            activity,
            sign.getMemberId(),
            SignStatusEnum.SIGN.getIndex());
      }
    }
  }

  /**
   * Deletes every Sign sharing the dataId and returns the result of BaseService.delete.
   */
  public int deleteByDataId(String dataId) {
    JpaCriteria jpaCriteria = JpaCriteria.builder().eq("dataId", dataId);
    return delete(jpaCriteria);
  }

  @Transactional
  public void writeOffSign(String signId, String checkinSettingId) {
    // The write-off checkin is recorded first, so any refund below happens only after it succeeds.
    Sign activitySign = selectById(signId);
    activityCheckinService.activityCheckinByWriteOff(activitySign, checkinSettingId);

    Activity activity = activityService.selectById(signService.selectById(signId).getSourceId());
    Shift.throwsIfNull(activity, "找不到相关活动");

    //判断是否退款
    if (null != activity.getIsEnableCheckinRefund() && activity.getIsEnableCheckinRefund()) {
      Pay pay = validateRefund(signId);
      refundTask.refund(pay);
    }
  }

  /**
   * Checks in order that the sign exists, is paid, has no successful REFUND yet and has a
   * successful TRADE payment; each failure throws with its message, otherwise that trade payment
   * is returned.
   */
  private Pay validateRefund(String signId) {
    Sign sign = signService.selectById(signId);

    Shift.throwsIfNull(sign, "找不到报名");
    Shift.throwsIfInvalid(!sign.getIsPay(), "该报名尚未支付");

    Pay refund = payService.select(JpaCriteria.builder()
        .eq("scene", PaySceneEnum.REFUND.value())
        .eq("orderId", signId)
        .eq("status", PayStatusEnum.SUCCESS.value()));

    Shift.throwsIfInvalid(refund != null, "该报名已经退过款了");

    Pay pay = payService.select(JpaCriteria.builder()
        .eq("scene", PaySceneEnum.TRADE.value())
        .eq("orderId", signId)
        .eq("status", PayStatusEnum.SUCCESS.value()));

    Shift.throwsIfNull(pay, "该报名尚未支付");

    return pay;
  }

  /**
   * 通过报名记录查询报名情况
   */
  public Sign selectSignByMemberId(String activityId, String memberId, Integer status) {
    // Scoped to the current app through getAppId(); the status is matched exactly as passed.
    return super.select(JpaCriteria.builder()
        .eq("appId", getAppId())
        .eq("sourceId", activityId)
        .eq("status", status)
        .eq("memberId", memberId)
        .eq("sourceType", SourceTypeEnum.ACTIVITY.getIndex()));
  }

  /**
   * 根据活动id查询已报名成功的报名记录的dataId
   */
  public List<String> selectDataIdBySourceId(String appId, String sourceId) {
    // Returns only the dataId column of SIGN-status signs; creataSignData stores the same id on
    // each SignData row.
    int status = SignStatusEnum.SIGN.getIndex();
    JpaCriteria criteria = JpaCriteria.builder().select("dataId")
        .eq("appId", appId)
        .eq("sourceId", sourceId)
        .eq("status", status);
    return super.selectList(criteria, String.class);
  }

  /**
   * Links the member to the activity's calendar event when one exists, copying the reminder time
   * and channel flags from the sign setting.
   */
  private void saveCalendarEventIfAvailable(ActivitySignSetting signSetting, String memberId) {
    String activityId = signSetting.getActivityId();
    CalendarEvent calendarEvent = calendarEventService.selectBySourceId(activityId);
    if (calendarEvent != null) {
      MemberCalendarEvent memberCalendarEvent = new MemberCalendarEvent();
      memberCalendarEvent.setId(GuidGenerator.generate());
      memberCalendarEvent.setAppId(signSetting.getAppId());
      memberCalendarEvent.setCreateTime(new Date());
      memberCalendarEvent.setMemberId(memberId);
      memberCalendarEvent.setCalendarEventId(calendarEvent.getId());
      memberCalendarEvent.setRemaindTime(signSetting.getRemaindTime());
      memberCalendarEvent.setIsEnableSmsRemind(signSetting.getIsEnableSmsRemind());
      memberCalendarEvent.setIsEnableWxRemind(signSetting.getIsEnableWxRemind());
      memberCalendarEvent.setIsEnableWxTemplateRemind(signSetting.getIsEnableWxTemplateRemind());
      memberCalendarEventService.insert(memberCalendarEvent);
    }
  }
}

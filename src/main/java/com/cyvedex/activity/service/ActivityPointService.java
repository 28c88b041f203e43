/*
 * Grants, deducts and charges member points for activity sign-ups, invitations, check-ins and
 * shares by building PointsFlow records through PointsFlowService. A grant first needs a positive
 * per-activity amount from ActivityPointSetting and an open app ability switch, and is then handed
 * to PointsProduceSender. Deductions and point payments call PointsFlowService.consume directly.
 * Reversals find earlier flows by businessId and businessType and compare INCOME with DEDUCT
 * counts, so an already reversed grant is not reversed again. A point payment for a sign-up writes
 * a CONSUME flow, a Pay record and the sign's paid amount; the refund later finds that CONSUME
 * flow again by sign id and member.
 */
package com.cyvedex.activity.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivityPointSetting;
import com.cyvedex.base.domain.Checkin;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.enums.OrderTypeEnum;
import com.cyvedex.base.service.AppAbilityService;
import com.cyvedex.member.domain.points.PointsFlow;
import com.cyvedex.member.enums.PointsBusinessTypeEnum;
import com.cyvedex.member.enums.PointsTypeEnum;
import com.cyvedex.member.persistence.points.PointsFlowMapper;
import com.cyvedex.member.service.impl.points.PointsFlowService;
import com.cyvedex.member.service.mq.PointsProduceSender;
import com.cyvedex.util.Checker;
import com.cyvedex.util.DateUtil;
import com.cyvedex.util.StringUtil;
import com.cyvedex.wx.enums.ServiceTypeEnum;
import com.cyvedex.wxpay.domain.Pay;
import com.cyvedex.wxpay.enums.PayChannelEnum;
import com.cyvedex.wxpay.enums.PayCurrencyEnum;
import com.cyvedex.wxpay.enums.PayStatusEnum;
import com.cyvedex.wxpay.service.PayService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ActivityPointService {
    @Autowired
    private PointsFlowMapper pointsFlowMapper;
    @Autowired
    private PointsFlowService pointsFlowService;
    @Autowired
    private AppAbilityService appAbilityService;
    @Autowired
    private ActivityService activityService;
    @Autowired
    private ActivityPointSettingService activityPointSettingService;
    @Autowired
    private PayService payService;
    @Autowired
    private PointsProduceSender pointsProduceSender;
    @Autowired
    private ActivitySignService activitySignService;

    private Logger logger = LoggerFactory.getLogger(ActivityPointService.class);

    // 活动报名赠送积分
    public void giveActivitySignPoint(Sign sign, String activityTitle) {
        logger.error("give activity sign point->{}", activityTitle);
        // A missing setting counts as 0 and, like any negative amount, ends the method before the
        // app switch is looked up.
        ActivityPointSetting activityPoint = activityPointSettingService.selectByActivityId(sign.getSourceId());
        int signPoint = (activityPoint == null) ? 0 : activityPoint.getSignPoint();
        if (signPoint <= 0) {
            logger.error("give activity sign point: zero, activity->{}", activityTitle);
            return;
        }

        String appId = sign.getAppId();
        if (!activitySignPointIsOpen(appId)) {
            logger.error("give activity sign point: closed, appId->{}", appId);
            return;
        }
        String userId = sign.getMemberId();
        String businessId = sign.getId();
        String businessType = PointsBusinessTypeEnum.ACTIVITY_SIGN.value();

        String type = PointsTypeEnum.INCOME.value();
        // The flow is keyed by the sign id with type ACTIVITY_SIGN, which are the keys
        // deductActivitySignPoint later searches on, together with member and app.
        PointsFlow pointsFlow = pointsFlowService.build(userId, signPoint, activityTitle, type, businessId, businessType,
                appId);
        // Grants are handed to the producer instead of being written here, while deductions in
        // this class call consume directly.
        pointsProduceSender.doSend(pointsFlow);
        logger.error("give activity sign point {}", signPoint);
    }

    @Async
    public void giveActivitySignPointAsync(Sign sign, String activityTitle) {
        giveActivitySignPoint(sign, activityTitle);
    }

    @Async
    public void giveActivityInviteSignPointAsync(Sign sign, String activityTitle) {
        giveActivityInviteSignPoint(sign, activityTitle);
    }

    @Async
    public void giveActivityCheckinPointAsync(Checkin checkin) {
        giveActivityCheckinPoint(checkin);
    }

    /**
     * Cancelling a sign-up reverses the member's own sign points and then any invite points paid
     * to the sharer for the same sign id.
     */
    @Async
    public void deductActivitySignPointAsync(Sign sign) {
        deductActivitySignPoint(sign);
        deductActivityInviteSignPoint(sign.getId());
    }

    // 活动取消报名后，扣除邀请好友报名赠送的积分
    private void deductActivityInviteSignPoint(String signId) {
        // 查询该条报名记录对应赠送的积分
        JpaCriteria criteria = JpaCriteria.builder();
        // No userId filter is applied, so this matches the invite flow of whichever sharer was
        // credited for this sign.
        String businessType = PointsBusinessTypeEnum.INVITE_ACTIVITY_SIGN.value();
        criteria.eq("businessType", businessType);
        criteria.eq("businessId", signId);
        String type = PointsTypeEnum.INCOME.value();
        criteria.eq("type", type);
        List<PointsFlow> inviteSignPointList = pointsFlowMapper.selectList(criteria);
        // 已扣除过的次数，与报名积分一样，赠送一次只扣一次
        int deductTimes = pointsFlowMapper.selectList(JpaCriteria.builder().eq("businessType", businessType)
                .eq("businessId", signId).eq("type", PointsTypeEnum.DEDUCT.value())).size();
        // Example: 2 INCOME and 1 DEDUCT flow give subList(1, 2), so only the second grant is
        // reversed; equal counts skip the loop entirely.
        if (inviteSignPointList.size() > deductTimes){
            // 已赠送的邀请报名积分的处理
            for (PointsFlow inviteSignPoint : inviteSignPointList.subList(deductTimes, inviteSignPointList.size())) {
                String appId = inviteSignPoint.getAppId();
                String activityTitle = inviteSignPoint.getDetail()+"-邀请奖励取消";
                // 取消积分的积分数是赠送积分的相反数
                int points = -inviteSignPoint.getAmount();
                String deductType = PointsTypeEnum.DEDUCT.value();
                String userId = inviteSignPoint.getUserId();
                // 创建新的扣除流水
                PointsFlow signPointsDeductFlow = pointsFlowService.build(userId, points, activityTitle, deductType, signId, businessType, appId);
                // 消耗对应数量的积分
                pointsFlowService.consume(signPointsDeductFlow);
            }
        }
    }

    // 活动分享赠送积分
    public int giveShareActivityPoint(int point, String memberId, Activity activity) {
        // Returns the points granted, or 0 when the app's share switch is off; point is used
        // exactly as passed, and no daily or total cap is checked here.
        String appId = activity.getAppId();
        if (activitySharePointIsOpen(appId)) {
            // 赠送积分
            String businessId = activity.getId();
            String businessType = PointsBusinessTypeEnum.SHARE_ACTIVITY.value();
            String activityTitle = activity.getTitle();
            String type = PointsTypeEnum.INCOME.value();
            PointsFlow pointsFlow = pointsFlowService.build(memberId, point, activityTitle, type, businessId, businessType,
                    appId);
            pointsProduceSender.doSend(pointsFlow);

            return point;
        } else {
            return 0;
        }
    }

    /**
     * Sums today's SHARE_ACTIVITY INCOME amounts for one member and one activity, for example 5 +
     * 5 = 10 for two shares today.
     */
    public int sumTodayActivitySharePoint(String activityId, String memberId) {
        JpaCriteria criteria = JpaCriteria.builder();
        criteria.eq("userId", memberId);
        criteria.eq("businessId", activityId);
        criteria.eq("businessType", PointsBusinessTypeEnum.SHARE_ACTIVITY.value());
        criteria.eq("type", PointsTypeEnum.INCOME.value());
        // 限定为今天
        Date today0Clock = DateUtil.getToday0oClock();
        Date tomorrow0Clock = DateUtil.addDaysToDate(today0Clock, 1);
        // The half-open range from today 00:00 up to, but not including, tomorrow 00:00 keeps a
        // flow at exactly midnight in one day only.
        criteria.ge("createTime", today0Clock);
        criteria.lt("createTime", tomorrow0Clock);
        criteria.select("SUM(amount)");

        // SQL SUM yields null when no row matches, which is mapped to 0.
        Integer totalAmount = pointsFlowService.select(criteria, Integer.class);
        return totalAmount == null ? 0 : totalAmount;
    }

    /**
     * Reverses at most one sign grant per call, and only while grants outnumber deductions for
     * this sign, member and app.
     */
    private void deductActivitySignPoint(Sign sign) {
        // 扣除积分
        String userId = sign.getMemberId();
        String businessId = sign.getId();

        JpaCriteria criteria = JpaCriteria.builder();
        criteria.eq("userId", userId);
        criteria.eq("businessId", businessId);
        criteria.eq("businessType", PointsBusinessTypeEnum.ACTIVITY_SIGN.value());
        criteria.eq("appId", sign.getAppId());
        // Newest first, so the first INCOME row met in the loop is the most recent grant.
        criteria.orderBy("createTime DESC");
        List<PointsFlow> list = pointsFlowMapper.selectList(criteria);
        if (Checker.listIsEmpty(list)) {
            return;
        }

        boolean deducted = false;
        int giveTimes = 0;
        int deductTimes = 0;
        PointsFlow recentSignPointsFlow = null;
        for (PointsFlow pointsFlow : list) {
            String type = pointsFlow.getType();
            if (StringUtil.equals(type, PointsTypeEnum.INCOME.value())) {
                giveTimes = giveTimes + 1;
                if (recentSignPointsFlow == null) {
                    recentSignPointsFlow = pointsFlow;
                }
            }

            if (StringUtil.equals(type, PointsTypeEnum.DEDUCT.value())) {
                deductTimes = deductTimes + 1;
            }
        }
        // Example: 2 INCOME and 1 DEDUCT rows give 1 < 2, so the newest grant is reversed; 1
        // INCOME and 1 DEDUCT returns without change.
        if (deductTimes >= giveTimes) {
            deducted = true;
        }

        // 赠送一次，扣除一次，直接返回
        if (deducted) {
            return;
        }

        if (recentSignPointsFlow != null) {
            String appId = sign.getAppId();
            String activityTitle = recentSignPointsFlow.getDetail();
            // The amount is negated, so a grant of 20 is stored as a deduction of -20 under the
            // grant's own detail text.
            int points = -recentSignPointsFlow.getAmount();
            String type = PointsTypeEnum.DEDUCT.value();
            String businessType = PointsBusinessTypeEnum.ACTIVITY_SIGN.value();
            PointsFlow signPointsDeductFlow = pointsFlowService.build(userId, points, activityTitle, type, businessId, businessType, appId);
            pointsFlowService.consume(signPointsDeductFlow);
        }
    }

    /**
     * 使用积分支付活动报名费用
     */
    @Transactional
    public void pointPayActivitySign(Sign signDb, String title, String memberId, int payPoint,
                                     String appId) {
        // The flow type is CONSUME under ACTIVITY_SIGN_PAY; returnActivitySignPointIfPaid later
        // looks up the same four keys.
        String type = PointsTypeEnum.CONSUME.value();
        String businessId = signDb.getId();
        String businessType = PointsBusinessTypeEnum.ACTIVITY_SIGN_PAY.value();

        // 防止重复支付
        JpaCriteria criteria = JpaCriteria.builder();
        criteria.eq("businessId", businessId);
        criteria.eq("businessType", businessType);
        criteria.eq("type", type);
        criteria.eq("userId", memberId);

        List<PointsFlow> list = pointsFlowMapper.selectList(criteria);
        // An existing CONSUME flow for this sign and member means the sign-up is already paid, so
        // nothing is charged or recorded a second time.
        if (Checker.listNotEmpty(list)) {
            logger.error("{} point is paid", title);
            return;
        }

        // 消耗积分
        PointsFlow pointsFlow = pointsFlowService.build(memberId, payPoint, title, type, businessId, businessType,
                appId);
        int orderType = OrderTypeEnum.ACTIVITY.value();

        // Consuming the points comes before the Pay record and the sign update, and all three run
        // in this method's transaction.
        deductPointAndSavePay(pointsFlow, orderType);

        // 保存积分支付状态
        activitySignService.updateSignPointPay(signDb, payPoint);
    }

    // 退回报名已支付的积分
    @Async
    public void returnActivitySignPointIfPaid(String signId, String memberId) {
        try {
            // Waits 3 seconds before the lookup; an interruption is only printed, and the refund
            // check still runs.
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String type = PointsTypeEnum.CONSUME.value();
        String businessId = signId;
        String businessType = PointsBusinessTypeEnum.ACTIVITY_SIGN_PAY.value();
        // 查询已支付的积分流水
        JpaCriteria criteria = JpaCriteria.builder();
        criteria.eq("businessId", businessId);
        criteria.eq("businessType", businessType);
        criteria.eq("type", type);
        criteria.eq("userId", memberId);
        List<PointsFlow> list = pointsFlowMapper.selectList(criteria);
        if (Checker.listIsEmpty(list)) {
            return;
        }
        // Only the first matching CONSUME flow is refunded.
        PointsFlow pointsFlow = list.get(0);
        // abs makes the refund positive whatever sign the consumed amount was stored with.
        int returnPoint = Math.abs(pointsFlow.getAmount());
        pointsFlowService.refund(pointsFlow.getId(), returnPoint);
    }

    /**
     * Writes the point deduction, then a Pay record for the same amount with the sign id as the
     * order id.
     */
    @Transactional
    private void deductPointAndSavePay(PointsFlow pointsFlow, int orderType) {
        // 扣取并保存积分流水
        pointsFlowService.consume(pointsFlow);
        // 保存支付记录，设置status = SUCCESS
        String orderId = pointsFlow.getBusinessId();
        String title = pointsFlow.getDetail();
        String memberId = pointsFlow.getUserId();
        String appId = pointsFlow.getAppId();
        int mchType = ServiceTypeEnum.PROGRAM.id();
        // abs keeps the Pay amount positive, for example 30 for a flow amount of -30.
        int amount = Math.abs(pointsFlow.getAmount());
        Pay pointPay = payService.createByCashTrade(amount, orderId, orderType, title, appId, memberId, "point", mchType);
        // The payment is marked as non-cash, in the SCR currency, on the OTHER channel, and
        // already SUCCESS, because the points were taken just above.
        pointPay.setCash(false);
        pointPay.setCurrency(PayCurrencyEnum.SCR.value());
        pointPay.setChannel(PayChannelEnum.OTHER.value());
        pointPay.setStatus(PayStatusEnum.SUCCESS.value());
        payService.insert(pointPay);
    }

    // 活动邀请报名赠送积分
    private void giveActivityInviteSignPoint(Sign sign, String activityTitle) {
        logger.error("give activity invite sign point->{}", activityTitle);
        // Uses the same setting as the sign grant but its inviteSignPoint field, with the same
        // zero and switch checks.
        ActivityPointSetting activityPoint = activityPointSettingService.selectByActivityId(sign.getSourceId());
        int invitePoint = (activityPoint == null) ? 0 : activityPoint.getInviteSignPoint();
        if (invitePoint <= 0) {
            logger.error("give activity invite sign point: zero, activity->{}", activityTitle);
            return;
        }
        String appId = sign.getAppId();
        if (!activitySignPointIsOpen(appId)) {
            logger.error("give activity invite sign point: closed, appId->{}", appId);
            return;
        }
        // The invite reward goes to the sharer, not the signing member; a blank sharer id means no
        // invite and no grant.
        String sharerId = sign.getShareMemberId();
        if (StringUtil.isBlank(sharerId)) {
            logger.error("give activity invite sign point: no sharer");
            return;
        }
        String businessId = sign.getId();
        String businessType = PointsBusinessTypeEnum.INVITE_ACTIVITY_SIGN.value();
        String type = PointsTypeEnum.INCOME.value();
        PointsFlow pointsFlow = pointsFlowService.build(sharerId, invitePoint, activityTitle, type, businessId,
                businessType, appId);
        pointsProduceSender.doSend(pointsFlow);
    }

    // 活动签到赠送积分
    private void giveActivityCheckinPoint(Checkin checkin) {
        String appId = checkin.getAppId();
        String activityId = checkin.getSourceId();
        // The activity itself is loaded only after the amount and the check-in switch have passed,
        // because it is needed only for the flow's title.
        ActivityPointSetting activityPointSetting = activityPointSettingService.selectByActivityId(activityId);
        int checkinPoint = (activityPointSetting == null) ? 0 : activityPointSetting.getCheckinPoint();
        if (activityPointSetting == null || checkinPoint <= 0) {
            logger.error("give activity checkin point: zero, activity->{}", activityId);
            return;
        }
        if (!activityCheckinPointIsOpen(appId)) {
            logger.error("give activity checkin point: closed, appId->{}", appId);
            return;
        }
        Activity activity = activityService.selectById(activityId);
        String userId = checkin.getMemberId();
        String businessId = checkin.getId();
        String businessType = PointsBusinessTypeEnum.ACTIVITY_CHECKIN.value();
        String type = PointsTypeEnum.INCOME.value();
        PointsFlow pointsFlow = pointsFlowService.build(userId, checkinPoint, activity.getTitle(), type, businessId,
                businessType, appId);
        pointsProduceSender.doSend(pointsFlow);
    }

    /**
     * Each switch check looks up one ability code for the app; a code missing from the returned
     * map counts as closed.
     */
    private boolean activitySignPointIsOpen(String appId) {
        String code = "score-activity-sign";
        Map<String, Boolean> abilityStatusMap = appAbilityService.selectAbilityStatus(appId, code);
        Boolean isOpen = abilityStatusMap.get(code);
        return isOpen == null ? false : isOpen;
    }

    private boolean activityCheckinPointIsOpen(String appId) {
        String code = "score-activity-checkin";
        Map<String, Boolean> abilityStatusMap = appAbilityService.selectAbilityStatus(appId, code);
        Boolean isOpen = abilityStatusMap.get(code);
        return isOpen == null ? false : isOpen;
    }

    private boolean activitySharePointIsOpen(String appId) {
        String code = "score-activity-share";
        Map<String, Boolean> abilityStatusMap = appAbilityService.selectAbilityStatus(appId, code);
        Boolean isOpen = abilityStatusMap.get(code);
        return isOpen == null ? false : isOpen;
    }

}

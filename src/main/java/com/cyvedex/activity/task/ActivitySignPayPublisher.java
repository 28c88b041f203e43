/*
 * Passes activity registration events to every ActivitySignPaySubscriber found by
 * InterfaceDispatcher, one method for paid sign-ups and one for free ones, each on a Spring async
 * thread. The paid path takes the amount actually paid from the Pay and multiplies the activity's
 * fee settings by the number of people covered by the sign. The free path runs only when the app
 * has the free-activity commission ability and reports zero for every amount except the sharer
 * commission. Both stop without notifying anyone when the activity cannot be found.
 */
package com.cyvedex.activity.task;

import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivityFee;
import com.cyvedex.activity.service.ActivityFeeService;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.base.component.ActivitySignPaySubscriber;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.service.AppAbilityService;
import com.cyvedex.util.InterfaceDispatcher;
import com.cyvedex.wxpay.domain.Pay;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class ActivitySignPayPublisher {
    @Autowired
    private ActivityService activityService;
    @Autowired
    private ActivityFeeService activityFeeService;
    @Autowired
    private AppAbilityService appAbilityService;

    /**
     * The caller does not wait; the activity and fee lookups and all subscriber calls run on the
     * async thread.
     */
    @Async
    public void publishActivitySignPaymentAsync(Sign sign, Pay pay) {
        String memberId = sign.getMemberId();
        String activityId = sign.getSourceId();

        Activity activity = activityService.selectById(activityId);
        if (activity == null) {
            return;
        }
        String activityTitle = activity.getTitle();
        // payAmount is what was really paid, while activityAmount below is the list price for the
        // whole sign-up.
        int payAmount = pay.getAmount();
        ActivityFee activityFee = activityFeeService.selectByActivityId(activityId);
        // A missing people count means one person, so price 50 with 3 people gives activityAmount
        // 150 and a sharer commission of 5 becomes 15.
        int signNum = sign.getOneSignManyNum() == null ? 1 : sign.getOneSignManyNum();
        int activityAmount = activityFee.getPrice() * signNum;
        // Any null commission or point setting counts as 0 before it is multiplied.
        Integer sharerCommission = (activityFee.getSharerCommission() == null ? 0 : activityFee.getSharerCommission()) * signNum;
        Integer sharerScore = (activityFee.getSharerPoint() == null ? 0 : activityFee.getSharerPoint()) * signNum;
        Integer distributerCommission = (activityFee.getDistributerCommission() == null ? 0 : activityFee.getDistributerCommission()) * signNum;
        // The audit flag is passed on as stored and may be null.
        Boolean commissionNeedAudit = activityFee.getDistributerCommissionNeedAudit();
        String appId = activity.getAppId();
        String signId = sign.getId();
        String activityImage = activity.getIconUrl();

        // Every collected subscriber gets the same eleven arguments, in this order: the amounts,
        // then the audit flag, title and image, then the member, sign and app ids.
        InterfaceDispatcher.builder().collect(ActivitySignPaySubscriber.class)
                .forEach(e -> e.subscribeActivitySignPay(payAmount, activityAmount, distributerCommission,
                        sharerCommission, sharerScore, commissionNeedAudit, activityTitle, activityImage, memberId, signId, appId));
    }

    @Async
    public void publishActivitySignFreeAsync(Sign sign) {
        String appId = sign.getAppId();
        // The ability check comes first, so apps without it skip the database lookups altogether.
        if (!freeActivityCommissionEnabled(appId)) {
            return;
        }

        String memberId = sign.getMemberId();
        String activityId = sign.getSourceId();

        Activity activity = activityService.selectById(activityId);
        if (activity == null) {
            return;
        }
        String activityTitle = activity.getTitle();

        // Payment, price, points and distributor commission are fixed at zero; only the sharer
        // commission is taken from the fee settings and scaled by the people count.
        int payAmount = 0;
        ActivityFee activityFee = activityFeeService.selectByActivityId(activityId);
        int activityAmount = 0;
        int signNum = sign.getOneSignManyNum() == null ? 1 : sign.getOneSignManyNum();
        Integer sharerCommission = (activityFee.getSharerCommission() == null ? 0 : activityFee.getSharerCommission()) * signNum;
        int sharerScore = 0;
        Integer distributerCommission = 0;

        Boolean commissionNeedAudit = activityFee.getDistributerCommissionNeedAudit();
        String signId = sign.getId();

        String activityImage = activity.getIconUrl();

        InterfaceDispatcher.builder().collect(ActivitySignPaySubscriber.class)
                .forEach(e -> e.subscribeActivitySignPay(payAmount, activityAmount, distributerCommission,
                        sharerCommission, sharerScore, commissionNeedAudit, activityTitle, activityImage, memberId, signId, appId));
    }

    /**
     * 判断应用是否开启了免费活动报名分佣的能力：开启则对免费活动报名进行分佣统计
     */
    private boolean freeActivityCommissionEnabled(String appId) {
        // Reports whether the app has the "share-activity-free-commission" ability turned on.
        return appAbilityService.isOpen(appId, "share-activity-free-commission");
    }
}

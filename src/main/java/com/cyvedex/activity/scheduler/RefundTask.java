/*
 * Issues a full refund for an activity sign-up payment and stores it as a new Pay record. It looks
 * up the merchant configuration for the payment's app, merchant and merchant type, and falls back
 * to a fixed app id when none matches. It then picks a refund helper by channel and calls it. The
 * order title comes from the activity, reached through the sign record. It returns the gateway's
 * response message. refundAsync carries Spring's @Async mark and delegates to refund, discarding
 * the returned message.
 */
package com.cyvedex.activity.scheduler;

import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.service.SignService;
import com.cyvedex.util.BaseDomainUtil;
import com.cyvedex.util.StringUtil;
import com.cyvedex.web.util.GuidGenerator;
import com.cyvedex.wxpay.domain.Pay;
import com.cyvedex.wxpay.domain.WxpayConfig;
import com.cyvedex.wxpay.enums.PayGateWayCodeEnum;
import com.cyvedex.wxpay.enums.PaySceneEnum;
import com.cyvedex.wxpay.interfaces.IPayAndRefund;
import com.cyvedex.wxpay.model.response.RefundResponse;
import com.cyvedex.wxpay.service.PayService;
import com.cyvedex.wxpay.service.WxpayConfigService;
import com.cyvedex.wxpay.util.PayUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class RefundTask {

    private static final Logger log = LoggerFactory.getLogger(RefundTask.class);

    @Autowired
    @Qualifier("wechatPayHelper")
    private IPayAndRefund wechatPayHelper;

    @Autowired
    private Environment env;

    @Autowired
    private PayUtil payUtil;

    @Autowired
    private PayService payService;

    @Autowired
    private WxpayConfigService wxpayConfigService;

    @Autowired
    private SignService signService;

    @Autowired
    private ActivityService activityService;

    @Async
    public void refundAsync(Pay pay) {
        refund(pay);
    }

    /**
     * A null from both config lookups, or a missing sign or activity, ends in a
     * NullPointerException before any record is inserted.
     */
    public String refund(Pay pay) {
        log.error("活动退款	-> {}", pay);
        String wechatAppId = "";
        String merchantId = pay.getMerchantId();
        String merchantKey = "";
        String p12file = "";
        String appId = pay.getAppId();
        int merchantType = pay.getMerchantType();
        // When this lookup finds nothing, the fixed app id below is tried with the same merchant
        // id and merchant type.
        WxpayConfig wxPayConfig = wxpayConfigService.selectByAppIdAndMerchant(appId, merchantId, merchantType);
        if (wxPayConfig == null) {
            wxPayConfig = wxpayConfigService.selectByAppIdAndMerchant("c068da87d57b409b87b2b885d6841bd9", merchantId, merchantType);
        }
        wechatAppId = wxPayConfig.getMchAppId();
        merchantKey = wxPayConfig.getMchKey();
        // The certificate path is the wechat.pay.p12file prefix joined to the config's cert path
        // by plain concatenation, so the prefix must carry its own trailing separator.
        p12file = env.getProperty("wechat.pay.p12file") + wxPayConfig.getCertPath();
        // JOIN 渠道：退款号去掉前两位，并改用其退款接口地址
        String refundId = GuidGenerator.generate();
        String channel = pay.getChannel();
        if (StringUtil.equals(channel, PayGateWayCodeEnum.JOIN.description())) {
            refundId = refundId.substring(2);
            p12file = "http://refund.example/api/v1/refund/join";
        }
        log.error("活动退款请求商家参数	->	wechatAppId：{}, p12file： {}", wechatAppId, p12file);
        // The pay amount is passed as both refund amount and total amount, so every refund here
        // returns the whole payment.
        IPayAndRefund refundHelper = payUtil.determineRefundHelperByCode(channel);
        RefundResponse refundResponse = refundHelper.refund(wechatAppId, merchantId, merchantKey, p12file,
                pay.getId(), refundId, pay.getAmount(), pay.getAmount());
        log.error("活动退款响应内容	->	{}", refundResponse);
        // The payment's orderId is the sign record's id, and the sign's sourceId is the activity
        // id.
        String signId = pay.getOrderId();
        Sign sign = signService.selectById(signId);
        Activity activity = activityService.selectById(sign.getSourceId());
        String title = "";
        if (StringUtil.isBlank(activity.getTitle())) {
            title = "活动报名退款";
        }else {
            title = activity.getTitle();
        }
        // Titles keep at most 32 characters, so a 40-character title keeps its first 32; a blank
        // title falls back to the default text above.
        if (title.length() > 32){
            title = title.substring(0, 32);
        }
        // refund is the same object as pay, so the caller's Pay is rewritten in place, and the
        // original id must be copied to refundReferencePayId before setId replaces it.
        Pay refund = pay;
        refund.setRefundReferencePayId(pay.getId());
        refund.setOrderTitle(title);
        refund.setId(refundId);
        refund.setScene(PaySceneEnum.REFUND.value());
        // The status is taken from the gateway response, and its message is stored as outTradeNo
        // and also returned.
        refund.setStatus(refundResponse.getRefundStatus());
        refund.setAmount(pay.getAmount());
        refund.setCurrencyMessage(refundId);
        refund.setOutTradeNo(refundResponse.getMessage());
        BaseDomainUtil.initBaseDomain(refund, pay.getAppId());
        refund.setMerchantId(merchantId);
        payService.insert(refund);
        return refundResponse.getMessage();
    }
}

/*
 * Exposes the mobile sign-up endpoints for activities: signing up, listing who has signed up,
 * cancelling, reading the caller's own sign-up and paying the fee with points. Sign-up and cancel
 * hand the work to ActivityProvider, while the member list and point payment are built here from
 * the sign, sign data, setting, fee and points services. The member list loads the form answers
 * for a whole page in one batch call, masks phone numbers and names, then groups the answers by
 * dataId so each sign gets its own list. Point payment runs a chain of checks, and any failed
 * check stops the request before the points service is called.
 */
package com.cyvedex.activity.mobile;

import com.simple.mybatis.Page;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivityFee;
import com.cyvedex.activity.domain.ActivitySignSetting;
import com.cyvedex.activity.provider.ActivityProvider;
import com.cyvedex.activity.response.ActivityResponseParam;
import com.cyvedex.activity.service.ActivityFeeService;
import com.cyvedex.activity.service.ActivityPointService;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.activity.service.ActivitySignService;
import com.cyvedex.activity.service.ActivitySignSettingService;
import com.cyvedex.activity.task.ActivityNotification;
import com.cyvedex.base.advice.DateTimeUtil;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.domain.SignData;
import com.cyvedex.base.domain.SignDataSetting;
import com.cyvedex.base.domain.SignParam;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.base.service.SignDataService;
import com.cyvedex.base.service.SignDataSettingService;
import com.cyvedex.base.service.SignService;
import com.cyvedex.member.service.impl.points.PointsService;
import com.cyvedex.member.util.SessionUtil;
import com.cyvedex.service.CrudService;
import com.cyvedex.util.Checker;
import com.cyvedex.util.StringUtil;
import com.cyvedex.validation.constraints.NotBlankAndLength;
import com.cyvedex.web.controller.CrudController;
import com.cyvedex.web.response.RestResponse;

import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
public class ActivitySignController extends CrudController<Sign> {

    @Autowired
    private ActivitySignService activitySignService;
    @Autowired
    private ActivityProvider activityProvider;
    @Autowired
    private SignService signService;
    @Autowired
    private SignDataService signDataService;
    @Autowired
    private ActivitySignSettingService activitySignSettingService;
    @Autowired
    private ActivityService activityService;
    @Autowired
    private ActivityFeeService activityFeeService;
    @Autowired
    private SignDataSettingService signDataSettingService;
    @Autowired
    private PointsService pointsService;
    @Autowired
    private ActivityPointService activityPointService;
    @Autowired
    private ActivityNotification activityNotification;

    private final Logger logger = LoggerFactory.getLogger(ActivitySignController.class);

    /**
     * Gives the inherited CRUD endpoints their backing service, so generic operations on Sign go
     * through activitySignService.
     */
    @Override
    public CrudService<Sign> getService() {
        return activitySignService;
    }

    @ApiOperation("活动报名")
    @PostMapping("/api/v1/activitySign/sign")
    public RestResponse sign(@RequestBody SignParam activitySign, String code, HttpServletRequest request){
        String mobile = activityProvider.isMobileVerify(activitySign, code, request);
        if(StringUtil.isNotBlank(mobile)) {
            return RestResponse.error(2011, "此活动需要手机验证", null);
        }
        // The provider returns the saved sign id together with the activity and member id; those
        // feed the manager notification below, and only the id is sent back to the client.
        ActivityResponseParam responseParam = activityProvider.sign(activitySign);
        Activity activity = responseParam.getActivity();
        String memberId = responseParam.getMemberId();

        // 发送通知给活动管理后台负责人
        activityNotification.sendActivitySignNotificationToAppManager(
                activity.getTitle(),
                activity.getAppId(),
                memberId,
                activity.getStartTime());
        return RestResponse.success(responseParam.getId());
    }

    @ApiOperation("获取已报名的人")
    @GetMapping("/api/v1/activitySign/signMembers")
    public RestResponse signMembers(HttpServletRequest request){
        // The page size is forced to 100 whatever the request asked for.
        Page page = buildPage(request);
        page.setPageSize(100);
        // 获取活动报名配置（用于判断哪些报名记录需要对外显示）
        ActivitySignSetting activitySignSetting = activitySignSettingService.select(page.eq("activityId",page.getString("sourceId")));
        if(activitySignSetting!=null){
            List<String> showSignStatus = new ArrayList<>();
            if(activitySignSetting.getIsEnableToAuditShow()){   // 如果配置了待审核显示
                showSignStatus.add(SignStatusEnum.NOT_AUDIT.getIndex().toString());
            }
            if(activitySignSetting.getIsEnableUnpaidShow()){    // 如果配置了待支付显示
                showSignStatus.add(SignStatusEnum.NOT_PAY.getIndex().toString());
            }
            if(activitySignSetting.getIsEnableSignShow()){  // 如果配置正常显示
                showSignStatus.add(SignStatusEnum.SIGN.getIndex().toString());
            }
            // When none of the three display flags is on, the single entry "0" is used, so the
            // status filter list is never left empty.
            if(showSignStatus.size()==0){   // 没有数据
                showSignStatus.add("0");
            }
            page.put("list",showSignStatus);
        }
        List<Sign> list = activitySignService.mobileSignMember(page);
        List<SignDataSetting> signDataSettings =  signDataSettingService.selectByActivityId(page.getString("sourceId"));
        if(list!=null && list.size()>0){
            List<String> dataIdList = new LinkedList<>();
            for (Sign sign : list) {
                sign.setSignTimeStr(DateTimeUtil.convertFormat(sign.getSignTime()));
                dataIdList.add(sign.getDataId());
            }
            // All form answers for the page are fetched in one call by dataId rather than once per
            // sign.
            List<SignData> datas = signDataService.selectByDataIds(dataIdList,true);
            Map<String ,List<SignData>> signMap = new HashMap<>();
            for (SignData signData : datas) {
                // Both variables hold the same raw answer; which masking rule applies depends on
                // the field name of the setting whose id matches the answer's settingId.
                String phone = signData.getValue();
                String name = signData.getValue();
                for (SignDataSetting signDataSetting : signDataSettings) {
                    // 对手机号和姓名进行脱敏处理
                    if(StringUtil.equals(signDataSetting.getId(),signData.getSettingId()) && StringUtil.equals(signDataSetting.getFieldName(),"mobile") && phone.length() == 11){
                        signData.setValue(phone.substring(0, 3) +"****"+ phone.substring(7, phone.length()));
                    }
                    // A name longer than one character keeps only its first character followed by
                    // two asterisks, e.g. "Abcd" becomes "A**"; a one-character name is shown
                    // unchanged.
                    if(StringUtil.equals(signDataSetting.getId(),signData.getSettingId()) && StringUtil.equals(signDataSetting.getFieldName(),"name") && name.length()>1){
                        signData.setValue(name.substring(0, 1)+"**");
                    }
                }
                String dataId = signData.getDataId();
                // Answers are grouped by dataId; a sign whose dataId has no answers ends up with a
                // null list below.
                if(!signMap.containsKey(dataId)){
                    signMap.put(dataId,new LinkedList<>());
                }
                List<SignData> tempList =  signMap.get(dataId);
                tempList.add(signData);
            }
            for (Sign sign : list) {    // 对每个报名信息，设置他的报名数据
                sign.setSignDataList(signMap.get(sign.getDataId()));
            }
        }
        page.setList(list);
        return RestResponse.success(page);
    }

    @ApiOperation("取消报名")
    @PostMapping("/api/v1/activitySign/cancel")
    public RestResponse cancel(String id){
        // Any exception from the provider is logged and turned into a failure response instead of
        // reaching the caller.
        try {
            activityProvider.cancel(id,true);
        } catch (Exception e) {
            logger.error("手机端取消报名失败  -> {}", e);
            return RestResponse.error("取消失败");
        }

        return RestResponse.success("取消成功");
    }
    
    @GetMapping("/api/v1/activitySign/getByMemberId")
    public RestResponse getActivitySignByMemberId(String activityId){
    	// Looks up the session member's sign for the activity, limited to SIGN status; the session
    	// lookup throws when no member is logged in.
    	Sign sign = activitySignService.selectSignByMemberId(activityId,SessionUtil.getMemberIdIfAbsentToThrow(),SignStatusEnum.SIGN.getIndex());
    	return RestResponse.success(sign);
    }

    @PostMapping("/api/v1/activity-sign/point-pay")
    public RestResponse pointPay(@NotBlankAndLength(message = "签到id非法") String signId){
        // Checks run in order: ownership, not yet paid, fee configured, point fee above zero and
        // enough balance; only after all of them pass is the payment handed to
        // ActivityPointService.
        String memberId = SessionUtil.getMemberIdIfAbsentToThrow();
        Sign sign = signService.selectById(signId);
        // A missing sign and a sign owned by another member get the same "not found" message.
        Checker.checkCondition(sign == null || !StringUtil.equals(memberId,sign.getMemberId()),"该报名记录不存在");
        // An already paid sign returns success with a notice instead of an error, and nothing
        // further is charged.
        if(sign.getIsPay()){
            return RestResponse.success(null,"该报名已支付");
        }
        String activityId = sign.getSourceId();
        // 检查是否设置了支付金额及是否开启了积分支付
        ActivityFee activityFee = activityFeeService.selectByActivityId(activityId);
        Checker.checkCondition(activityFee == null, "该活动未配置支付");
        // A null point price counts as 0, which the next check rejects.
        int pointFee = activityFee.getPoint() == null ? 0 : activityFee.getPoint();
        Checker.checkCondition(pointFee <= 0, "该活动未开启积分支付");
        // 按报名人数计算需支付的积分
        Activity activity = activityService.selectById(sign.getSourceId());
        // For activities where one sign-up covers several people, the fee is multiplied by the
        // sign's headcount, with null counting as 1; e.g. 50 points for 3 people costs 150, and a
        // balance of 120 is rejected.
        int oneSignManyNum = 1;
        if (activity.getIsOneSignMany()){
            oneSignManyNum = sign.getOneSignManyNum() == null ? 1 : sign.getOneSignManyNum();
        }
        pointFee = pointFee * oneSignManyNum;
        // 判断积分数量是否满足
        int point = pointsService.getAmount(sign.getMemberId());
        Checker.checkCondition(pointFee > point,"您的积分不足，无法支付活动报名费用。");
        String appId = sign.getAppId();
        activityPointService.pointPayActivitySign(sign, activity.getTitle(), sign.getMemberId(), pointFee, appId);
        return RestResponse.success(null,"ok");
    }


}

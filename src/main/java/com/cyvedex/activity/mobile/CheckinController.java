/*
 * Handles mobile check-in for activities and reading back check-in state. checkin runs in one
 * transaction. It validates the setting and its time window, resolves the caller's account, and
 * checks an SMS code kept in Redis when one is required. It then finds the matching sign, either
 * by phone number or, for code check-in, by the caller's own sign. Repeats, missing sign-ups and
 * wrong codes end the request early. A valid check-in is saved together with the updated sign,
 * followed by experience, a status message and, for activity sources, points and a manager
 * notification. getCheckData finds the caller's own or proxied check-in and returns it with the
 * setting, sign form data and a title.
 */
package com.cyvedex.activity.mobile;

import com.simple.mybatis.JpaCriteria;
import com.simple.mybatis.Page;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.scheduler.AsyncTask;
import com.cyvedex.activity.service.ActivityCheckinService;
import com.cyvedex.activity.service.ActivityPointService;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.activity.service.ActivitySignService;
import com.cyvedex.activity.task.ActivityNotification;
import com.cyvedex.base.domain.Checkin;
import com.cyvedex.base.domain.CheckinSetting;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.domain.SignData;
import com.cyvedex.base.domain.SignDataResponse;
import com.cyvedex.base.enums.CheckWayEnum;
import com.cyvedex.base.enums.CheckinStatusEnum;
import com.cyvedex.base.enums.LevelTypeEnum;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.base.enums.SourceTypeEnum;
import com.cyvedex.base.scheduler.ExperienceAsync;
import com.cyvedex.base.service.CheckinSettingService;
import com.cyvedex.base.service.SignDataService;
import com.cyvedex.member.domain.Member;
import com.cyvedex.member.domain.MemberAccount;
import com.cyvedex.member.persistence.MemberMapper;
import com.cyvedex.member.service.impl.MemberAccountService;
import com.cyvedex.member.util.SessionUtil;
import com.cyvedex.redis.SimpleRedisTemplate;
import com.cyvedex.service.CrudService;
import com.cyvedex.util.Checker;
import com.cyvedex.util.IntegerUtil;
import com.cyvedex.util.Shift;
import com.cyvedex.util.StringUtil;
import com.cyvedex.validation.constraints.NotBlankAndLength;
import com.cyvedex.web.controller.CrudController;
import com.cyvedex.web.response.RestResponse;
import com.cyvedex.web.util.GuidGenerator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController("activityMobileCheckinController")
public class CheckinController extends CrudController<Checkin>{

    @Autowired
    private ActivityCheckinService checkinService;
    @Autowired
    private CheckinSettingService checkinSettingService;
    @Autowired
    private ActivitySignService activitySignService;
    @Autowired
    private SignDataService signDataService;
    @Autowired
    private ActivityService activityService;
    @Autowired
    private ActivityPointService activityPointsService;
    @Autowired
    private MemberMapper memberMapper;
    @Autowired
    private SimpleRedisTemplate simpleRedisTemplate;
    @Autowired
    private AsyncTask asyncTask;
    @Autowired
    private ExperienceAsync experienceAsync;
    @Autowired
    private MemberAccountService memberAccountService;
    @Autowired
    private ActivityNotification activityNotification;

    /**
     * Backs the inherited CRUD endpoints with the activity check-in service.
     */
    @Override
    public CrudService<Checkin> getService() {
        return checkinService;
    }

    @PostMapping("/api/v1/activityCheckin/checkin")
    @Transactional(rollbackFor = Exception.class)
    public RestResponse checkin(String code,String checkinSettingId,Integer checkinWay,String msg){
        CheckinSetting checkinSetting = checkinSettingService.selectById(checkinSettingId);
        Shift.throwsIfNull(checkinSetting,"签到不存在");
        // The window is checked against the current time: being after the end time is reported
        // first, then being before the start time.
        Shift.throwsIfInvalid(new Date().after(checkinSetting.getCheckinEndTime()),"签到已结束");
        Shift.throwsIfInvalid(new Date().before(checkinSetting.getCheckinStartTime()),"签到未开始");
        Shift.throwsIfNull(checkinSetting,"活动信息获取失败");

        String memberId = SessionUtil.getMemberIdIfAbsentToThrow();
        Member member = memberMapper.selectById(memberId);
        // A WeChat account is tried first and a mini-program account is the fallback; its username
        // serves as the openId for the status messages sent later.
        MemberAccount memberAccount = memberAccountService.selectWechatAccount(memberId);
        if(null == memberAccount){
            memberAccount = memberAccountService.selectMiniProgramAccount(memberId);
        }
        Shift.throwsIfNull(memberAccount,"找不到用户信息");
        String openId = memberAccount.getUsername();
        Shift.throwsIfBlank(memberId, "会员信息获取失败");

        if(checkinSetting.getIsEnableSMSVerify()){
            // When SMS verification is on, a blank code returns code 2011 so the client can ask
            // for one; otherwise the code must match the value stored in Redis under
            // "activity_sign_" plus the member's phone number.
            if (StringUtils.isBlank(code) &&
                    checkinSetting.getIsEnableSMSVerify()) {
                return RestResponse.error(2011, "此活动需要手机验证", null);
            }
            Checker.checkBlank(code, "验证码");
            String key = String.format("activity_sign_%s", member.getMobilePhoneNumber());
            String validateCode = simpleRedisTemplate.getString(key);
            Shift.throwsIfInvalid(StringUtils.isBlank(validateCode), "验证码不存在或已过期");
            Shift.throwsIfInvalid(!StringUtils.equals(validateCode, code), "验证码错误");
        }

        Checkin checkin = new Checkin();
        Sign sign = null;
        // Counts this member's existing check-ins for the setting; the proxy branch below replaces
        // it with a count by sign, and a non-zero count later rejects the request as a repeat.
        int count = checkinService.selectCount(JpaCriteria.builder().eq("memberId", memberId).eq("checkinSettingId",checkinSettingId));
        checkin.setMemberId(memberId);
        if(IntegerUtil.equals(checkinWay,CheckWayEnum.MOBILE.getIndex())){   // 手机号签到
            // For phone check-in, msg carries the phone number, which must be valid and is used to
            // find the sign made with it.
            Checker.checkMobilePhoneNumber(msg);
            sign = activitySignService.getBySignMobile(checkinSetting.getSourceId(),msg);
            if(sign != null){
                if(checkinSetting.getIsRequireSelfCheckin()){   // 需要报名本人签到
                    String signMemberId = sign.getMemberId();
                    // The request is rejected only when the sign has a member and that member is
                    // someone else; a sign with no member can still be checked in by the caller.
                    Shift.throwsIfInvalid(StringUtils.isNotBlank(signMemberId) && !(StringUtil.equals(signMemberId,memberId)),"需要报名本人签到");
                }else{  //代签
                    count = checkinService.selectCount(JpaCriteria.builder().eq("signId", sign.getId()).eq("checkinSettingId",checkinSettingId));
                    // 代签身份
                    if(!StringUtil.equals(memberId, sign.getMemberId())) {
                        checkin.setProxyMemberId(memberId);
                        // 需要判定该条手机号报名记录是否存在memberId
                        if(StringUtil.isNotBlank(sign.getMemberId())) {
                            checkin.setMemberId(sign.getMemberId());
                        }
                    }
                }

            }
        }else{
            // For code check-in, the sign is the caller's own sign for the activity with SIGN
            // status; any other check-in way leaves sign null.
            if(checkinWay == CheckWayEnum.CODE.getIndex()){ // 暗号签到，按会员查找报名记录
                sign = activitySignService.select(JpaCriteria.builder().eq("memberId",memberId).eq("sourceId",checkinSetting.getSourceId()).eq("status", SignStatusEnum.SIGN.getIndex()));
            }
        }
        // 启用突击签到，没有报名也能签到
        if(!checkinSetting.getIsEnableSudden() && sign == null){
            //发送消息
            asyncTask.sendCheckinMsg(CheckinStatusEnum.FAIL.getIndex(),checkinSetting,openId,sign);
            return RestResponse.error("您未报名，不能签到");
        }

        checkin.setId(GuidGenerator.generate());
        checkin.setCheckWay(checkinWay);

        if(checkinWay == CheckWayEnum.CODE.getIndex()){ // 暗号
            // For code check-in, msg must equal the configured code, and a blank configured code
            // rejects every attempt.
            boolean enableCheckinCode = checkinSetting.getIsCheckinCode();
            Shift.throwsIfInvalid(!enableCheckinCode,"未开启暗号签到");
            String checkinCode = checkinSetting.getCheckinCode();
            Shift.throwsIfInvalid(StringUtils.isBlank(checkinCode) || !msg.equals(checkinCode),"暗号不正确");
        }

        // The repeat check comes after the code check, so a wrong code is reported before a
        // repeat.
        if(count > 0){
            //发送消息
            asyncTask.sendCheckinMsg(CheckinStatusEnum.REPEAT.getIndex(),checkinSetting,openId,sign);
            return RestResponse.error("该手机号已签到，请勿重复签到");
        }

        checkin.setSourceId(checkinSetting.getSourceId());
        checkin.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
        checkin.setCheckinSettingId(checkinSettingId);
        checkin.setCheckinTime(new Date());
        checkin.setIsLate(false);   // 默认不迟到
        // A check-in after the late time is flagged late; before that time the flag stays false.
        if(new Date().after(checkinSetting.getCheckinLateTime())){  // 当前时间已经迟到时间了，变成迟到
            checkin.setIsLate(true);
        }

        if(sign != null){
            checkin.setSignId(sign.getId());
            // The first check-in time is set only once, and a sign without a member is bound to
            // the caller; both changes are saved along with the check-in.
            if (sign.getFirstCheckinTime()==null){
                sign.setFirstCheckinTime(checkin.getCheckinTime());
            }
            if (StringUtils.isBlank(sign.getMemberId())){
                sign.setMemberId(memberId);
            }

        }
        checkinService.checkin(checkin,sign);
        // Experience goes to the member the check-in is credited to, who under proxy check-in may
        // differ from the caller, while the app id comes from the caller.
        experienceAsync.addExperience(LevelTypeEnum.STUDY.getIndex(),"activity_checkin",checkin.getMemberId(),checkin.getId(),member.getAppId());

        //发送消息
        if(checkinSetting.getIsEnableSudden() && sign == null){ // 启用突击签到，且没有报名，则为未报名
            asyncTask.sendCheckinMsg(CheckinStatusEnum.NOT_SIGN.getIndex(),checkinSetting,openId,sign);
        }else{
            asyncTask.sendCheckinMsg(CheckinStatusEnum.SUCCESS.getIndex(),checkinSetting,openId,sign);
        }
        // 活动签到赠送积分
        Integer sourceType = checkinSetting.getSourceType();
        // Points and the manager notification follow only when the setting's source type is
        // ACTIVITY; the notification names the caller, not the credited member.
        if(IntegerUtil.equals(sourceType, SourceTypeEnum.ACTIVITY.getIndex())){
            activityPointsService.giveActivityCheckinPointAsync(checkin);

            Activity activity = activityService.selectById(checkinSetting.getSourceId());
            // 发送会员签到通知给活动管理后台负责人
            activityNotification.sendActivityCheckinNotificationToAppManagerAsync(
                    activity.getTitle(),
                    activity.getAppId(),
                    memberId);
        }
        return RestResponse.success("签到成功");
    }

    @GetMapping("/api/v1/activityCheckin/getCheckData")
    public RestResponse getCheckData(@NotBlankAndLength(message = "参数非法") String checkinSettingId){
        String memberId = SessionUtil.getMemberIdIfAbsentToThrow();
        CheckinSetting checkinSetting = checkinSettingService.selectById(checkinSettingId);
        Shift.throwsIfNull(checkinSetting, "签到不存在");
        Checkin checkin = null;
        // The caller's own check-ins are read first, newest first; check-ins they made as proxy
        // are looked at only when there are none.
        List<Checkin> list = checkinService.selectList(JpaCriteria.builder().eq("memberId", memberId).eq("checkinSettingId", checkinSettingId).orderBy("checkinTime DESC"));
        if(Checker.listIsEmpty(list)){
            // 查询代签信息
            list = checkinService.selectList(JpaCriteria.builder().eq("proxyMemberId", memberId).eq("checkinSettingId", checkinSettingId).orderBy("checkinTime DESC"));
            if(Checker.listNotEmpty(list)){
                // Exactly one proxy record is used; several make the request fail, since there is
                // no way to tell which one is meant.
                if(IntegerUtil.equals(list.size(), 1)){
                    checkin = list.get(0);
                }else{
                    // 多条代签记录，系统不知道选择哪条记录
                    Checker.checkCondition(true, "存在多条代签记录，系统无法获取签到数据");
                }
            }
        }else{
            checkin = list.get(0);
        }
        // 获取报名表信息（收集需要）
        Map<String, Object> map = new HashMap<>();
        // Sign form answers are added only when the check-in is linked to a sign that still
        // exists.
        if(checkin != null && StringUtils.isNotBlank(checkin.getSignId())) {
            Sign sign = activitySignService.selectById(checkin.getSignId());
            if(sign != null) {
                List<SignDataResponse> signDataList = signDataService.selectSignData(sign.getDataId(), sign.getSourceId());
                map.put("signDataList", signDataList);
            }
        }
        map.put("checkinSetting", checkinSetting);
        // The response carries 1 if a check-in was found and 0 otherwise, not the record itself.
        map.put("checkin", checkin==null?0:1);
        // The title defaults to the literal "签到" and is replaced by the activity title when the
        // source is an activity.
        String title = "签到";
        if(checkinSetting.getSourceType().equals(SourceTypeEnum.ACTIVITY.getIndex())){
            title = activityService.select(JpaCriteria.builder().select("title").eq("id", checkinSetting.getSourceId()), String.class);
        }
        map.put("title", title);
        map.put("sourceId", checkinSetting.getSourceId());
        map.put("sourceType", checkinSetting.getSourceType());
        return RestResponse.success(map);
    }

    /**
     * Looks up one form answer of a sign by field name, using the sign's dataId and sourceId.
     */
    BiFunction<String, Sign, SignData> signDataByFieldName = (fieldName, sign) -> signDataService.selectSignDataByFieldName(sign.getDataId(), fieldName, sign.getSourceId());

    @GetMapping("/api/v1/activityCheckin/getCheckBySourceId")
    public RestResponse getCheckBySourceId(HttpServletRequest request) {
        Page page = buildPage(request);
        // The query is limited to the session member on top of the sourceId condition, so only the
        // caller's own check-ins are returned.
        page.eq("sourceId").eq("memberId", SessionUtil.getMemberIdIfAbsentToThrow());
        return RestResponse.success(checkinService.select(page));
    }

    @GetMapping("/api/v1/activityCheckin/getActivityId")
    public RestResponse getActivityId(String checkinSettingId) {
        // Returns only the source id of the setting, and fails when the setting does not exist.
        CheckinSetting checkinSetting = checkinSettingService.selectById(checkinSettingId);
        Shift.throwsIfNull(checkinSetting, "找不到签到设置");
        return RestResponse.success(checkinSetting.getSourceId());
    }

}

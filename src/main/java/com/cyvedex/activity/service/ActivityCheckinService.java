/*
 * Records check-ins for activity sign-ups made by write-off. activityCheckinByWriteOff checks the
 * setting's time window and the sign-up member, and refuses a repeat check-in for the same sign
 * and setting. It then builds a write-off Checkin and passes it with the sign to checkin. checkin
 * inserts the record and, when a sign is given, updates it. The success message is sent through
 * AsyncTask last.
 */
package com.cyvedex.activity.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.scheduler.AsyncTask;
import com.cyvedex.base.domain.Checkin;
import com.cyvedex.base.domain.CheckinSetting;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.enums.CheckWayEnum;
import com.cyvedex.base.enums.CheckinStatusEnum;
import com.cyvedex.base.enums.SourceTypeEnum;
import com.cyvedex.base.persistence.CheckinMapper;
import com.cyvedex.base.persistence.SignMapper;
import com.cyvedex.base.service.CheckinSettingService;
import com.cyvedex.member.domain.Member;
import com.cyvedex.member.domain.MemberAccount;
import com.cyvedex.member.service.impl.MemberAccountService;
import com.cyvedex.member.service.impl.MemberService;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.BaseDomainUtil;
import com.cyvedex.util.Shift;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ActivityCheckinService extends BaseService<Checkin> {
    private Logger logger = LoggerFactory.getLogger(ActivityCheckinService.class);

    @Autowired
    private CheckinSettingService checkinSettingService;
    @Autowired
    private CheckinMapper checkinMapper;
    @Autowired
    private SignMapper signMapper;
    @Autowired
    private MemberService memberService;
    @Autowired
    private MemberAccountService memberAccountService;
    @Autowired
    private AsyncTask asyncTask;

    @Override
    public CrudMapper<Checkin> getMapper() {
        return checkinMapper;
    }

    @Transactional
    public void checkin(Checkin checkin, Sign sign){
        logger.info("插入签到记录 -> {}", checkin);
        super.insert(checkin);
        if(sign != null) {
            sign.setUpdateTime(new Date());
            logger.info("更新记录 -> {}", sign);
            signMapper.updateSelective(sign);
        }
    }

    /**
     * Each failed check throws through Shift with the given message before anything is written.
     */
    public void activityCheckinByWriteOff(Sign sign, String checkinSettingId){
        String proxyMemberId = "50918bf713854523909788b897621ea3";
        String signId = sign.getId();
        CheckinSetting checkinSetting = checkinSettingService.selectById(checkinSettingId);
        Shift.throwsIfNull(checkinSetting, "签到不存在");
        // 校验开始结束时间
        Shift.throwsIfInvalid(new Date().after(checkinSetting.getCheckinEndTime()), "签到已结束");
        Shift.throwsIfInvalid(new Date().before(checkinSetting.getCheckinStartTime()), "签到未开始");
        Shift.throwsIfNull(checkinSetting, "活动信息获取失败");
        Checkin checkin = new Checkin();
        // Base fields use this service's getAppId(), not the sign's.
        BaseDomainUtil.initBaseDomain(checkin, this.getAppId());
        Member member = memberService.selectById(sign.getMemberId());
        Shift.throwsIfNull(member, "找不到报名用户");
        // The account's username is used only as the recipient of the success message at the end.
        MemberAccount memberAccount = memberAccountService.selectMiniProgramAccount(sign.getMemberId());
        // Check-ins are counted per sign and setting, so a sign may check in once under each
        // setting, and any count above zero throws.
        int count = this.selectCount(JpaCriteria.builder().eq("signId", signId).eq("checkinSettingId",checkinSetting.getId()));
        if(count > 0) {
            Shift.throwsIfInvalid(count > 0,"报名已签到");
        }
        checkin.setMemberId(sign.getMemberId());
        // Every write-off check-in records the fixed id above as its proxy member.
        checkin.setProxyMemberId(proxyMemberId);
        checkin.setSourceId(sign.getSourceId());
        checkin.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
        checkin.setCheckWay(CheckWayEnum.WRITE_OFF.getIndex());
        checkin.setCheckinSettingId(checkinSetting.getId());
        checkin.setCheckinTime(new Date());
        checkin.setSignId(signId);
        // Write-off check-ins are never flagged late, whatever the time within the window.
        checkin.setIsLate(false);
        // firstCheckinTime is kept from the earliest check-in; later check-ins leave it unchanged,
        // though the sign is still updated in checkin.
        if(sign.getFirstCheckinTime() == null){
            sign.setFirstCheckinTime(checkin.getCheckinTime());
        }
        this.checkin(checkin, sign);
        // The message goes out only after checkin returns, so a failed insert or update sends
        // nothing.
        asyncTask.sendCheckinMsg(CheckinStatusEnum.SUCCESS.getIndex(), checkinSetting, memberAccount.getUsername(),sign);
    }

}

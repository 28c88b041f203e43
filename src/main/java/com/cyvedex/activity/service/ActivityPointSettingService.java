/*
 * Reads and saves one points setting row per activity, holding the sign, invite, check-in and
 * share amounts and the share limits. Inserts and updates first replace each null amount with 0,
 * so ActivityPointService reads numbers and not nulls.
 */
package com.cyvedex.activity.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.domain.ActivityPointSetting;
import com.cyvedex.activity.persistence.ActivityPointSettingMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.Checker;
import com.cyvedex.util.SequenceUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityPointSettingService extends BaseService<ActivityPointSetting> {
    @Autowired
    private ActivityPointSettingMapper mapper;

    @Override
    public CrudMapper<ActivityPointSetting> getMapper() {
        return mapper;
    }

    /**
     * Returns the first setting row for the activity, or null when there is none;
     * ActivityPointService treats that null as 0 points.
     */
    public ActivityPointSetting selectByActivityId(String activityId) {
        JpaCriteria criteria = JpaCriteria.builder();
        criteria.eq("activityId", activityId);
        List<ActivityPointSetting> list = mapper.selectList(criteria);
        if (Checker.listNotEmpty(list)) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Sets the activity link and a new UUID id, then fills defaults, so a caller only has to
     * provide the point values.
     */
    public void insertByActivity(ActivityPointSetting activityPoint, String activityId) {
        activityPoint.setActivityId(activityId);
        activityPoint.setId(SequenceUtil.createUuid());
        this.defaultZero(activityPoint);
        this.insert(activityPoint);
    }

    public void updateByActivity(ActivityPointSetting activityPoint) {
        // Defaults are filled before the selective update, so an amount left null by the caller is
        // written as 0.
        this.defaultZero(activityPoint);
        this.updateSelective(activityPoint);
    }

    /**
     * 对数值为null的积分设置默认值为0
     *
     * @param activityPoint 指定的后台活动积分设置
     */
    private void defaultZero(ActivityPointSetting activityPoint) {
        // Each of the six amount fields is checked on its own, so values that are already set,
        // including 0, stay unchanged.
        Integer checkinPoint = activityPoint.getCheckinPoint();
        if (checkinPoint == null) {
            activityPoint.setCheckinPoint(0);
        }

        Integer signPoint = activityPoint.getSignPoint();
        if (signPoint == null) {
            activityPoint.setSignPoint(0);
        }

        Integer inviteSignPoint = activityPoint.getInviteSignPoint();
        if (inviteSignPoint == null) {
            activityPoint.setInviteSignPoint(0);
        }

        Integer maxSharePoint = activityPoint.getMaxSharePoint();
        if (maxSharePoint == null) {
            activityPoint.setMaxSharePoint(0);
        }

        Integer maxSharePointPerDay = activityPoint.getMaxSharePointPerDay();
        if (maxSharePointPerDay == null) {
            activityPoint.setMaxSharePointPerDay(0);
        }

        Integer sharePoint = activityPoint.getSharePoint();
        if (sharePoint == null) {
            activityPoint.setSharePoint(0);
        }
    }
}

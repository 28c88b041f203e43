/*
 * Loads and updates an activity's sign-up settings, including refreshing the stored sign-up count
 * from the sign records.
 */
package com.cyvedex.activity.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.domain.ActivitySignSetting;
import com.cyvedex.activity.persistence.ActivitySignSettingMapper;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.base.service.SignService;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivitySignSettingService extends BaseService<ActivitySignSetting> {
	
	@Autowired
	private ActivitySignSettingMapper activitySignSettingMapper;
	@Autowired
	private SignService signService;
	@Override
	public CrudMapper<ActivitySignSetting> getMapper() {
		
		return this.activitySignSettingMapper;
	}

    /**
     * 修改活动报名人数
     * @param activitySignSetting 活动报名
     */
	public void updateActivitySignNum(ActivitySignSetting activitySignSetting) {
		// Counts sign records whose sourceId is this activity's id and whose status is the signed
		// value, then stores that count. The settings object must carry the activity id.
		String sourceId = activitySignSetting.getActivityId();
		int signNum = signService.selectCount(JpaCriteria.builder().eq("sourceId", sourceId).eq("status",
				SignStatusEnum.SIGN.getIndex()));
		activitySignSetting.setSignNum(signNum);
		super.updateSelective(activitySignSetting);
	}

	/**
	 * 按日期查询需要提醒的活动报名设置
	 */
	public List<ActivitySignSetting> selectNowRemaind(String nowDate) {
		// Passes the date string unchanged to the mapper query.
		return activitySignSettingMapper.selectNowRemaind(nowDate);
	}

	/**
	 * 根据活动id查询报名设置
	 */
	public ActivitySignSetting selectByActivityId(String activityId) {
		// Looks up the settings by activity id through the base single-record select.
		return this.select(JpaCriteria
				.builder()
				.eq("activityId", activityId));
	}
}

/*
 * Reads and updates an activity's sign file records. It finds the newest record or today's zip
 * record for an activity, lists records from three days back, and flags a record's local and
 * storage copies as removed.
 */
package com.cyvedex.activity.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.domain.ActivitySignFile;
import com.cyvedex.activity.persistence.ActivitySignFileMapper;
import com.cyvedex.base.advice.DateTimeUtil;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivitySignFileService extends BaseService<ActivitySignFile> {
	
	@Autowired
	private ActivitySignFileMapper activitySignFileMapper;
	
	@Override
	public CrudMapper<ActivitySignFile> getMapper() {
		
		return this.activitySignFileMapper;
	}

	/**
	 * Sorted newest first by createTime, so the first element is the latest record; returns null
	 * when the activity has none.
	 */
	public ActivitySignFile findLastZip(String activityId) {
		List<ActivitySignFile> activitySignFiles = this.selectList(JpaCriteria
				.builder()
				.eq("activityId", activityId)
				.orderBy("createTime desc")
				);
		if (activitySignFiles.size() == 0) {
			return null;
		}else {
			return activitySignFiles.get(0);
		}
	}

	public static void main(String[] args) {
		System.out.println(new Date().getTime() > new Date().getTime());
	}
	
	public List<ActivitySignFile> getThreeDaysAge(){
		Calendar c = Calendar.getInstance();	//获取一个实例
		// Goes back three calendar days and keeps minutes but not seconds: a call at 14:30:45
		// passes 14:30 of three days earlier to the mapper.
		c.add(Calendar.DAY_OF_MONTH, -3);			//日期减3
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date time = c.getTime();
		return activitySignFileMapper.getThreeDaysAge(sdf.format(time));
	}

	/**
	 * 删除文件更新相关字段
	 * @param activitySignFile
	 */
	public void deleteFile(ActivitySignFile activitySignFile) {
		// Only sets both removal flags and one shared timestamp on the record; no file is deleted
		// here.
		Date now = new Date();
		activitySignFile.setRemoveLocalPath(true);
		activitySignFile.setRemoveLocalPathTime(now);
		activitySignFile.setRemoveCosPath(true);
		activitySignFile.setRemoveCosPathTime(now);
		super.updateSelective(activitySignFile);
	}

	public ActivitySignFile findZipByNow(String activityId) {
		// Today's date without time, in the yyyy-MM-dd form passed to the day lookup.
		String now = DateTimeUtil.format(new Date(), "yyyy-MM-dd");
		return activitySignFileMapper.findZipByDay(now, activityId);
	}
}

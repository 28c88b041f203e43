/*
 * Calls ActivityService.updateActivityStatus on a fixed schedule and writes a log line before each
 * call.
 */
package com.cyvedex.activity.scheduler;

import com.cyvedex.activity.service.ActivityService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ActivityScheduler {
	@Autowired
	private ActivityService activityService;
	private Logger logger = LoggerFactory.getLogger(ActivityScheduler.class);
	// 每隔3分钟检查一次活动
	@Scheduled(cron = "0 0/3 * * * ?")
	public void updateActivityStatus() {
		// The cron fires at second 0 of minutes 0, 3, 6 and so on up to 57 of every hour.
		logger.error("update released activity status...");
		activityService.updateActivityStatus();
	}
}

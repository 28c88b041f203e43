/*
 * Two Spring jobs run once a minute to clean up packaged sign attachments. One goes through the
 * records from the service and deletes each record's local file, the record itself and its copy on
 * cloud storage. The other removes entries under the configured base directory once three calendar
 * days have passed since they were last modified. Neither job acts unless the path contains
 * ACTIVITY.
 */
package com.cyvedex.activity.scheduler;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.domain.ActivitySignFile;
import com.cyvedex.activity.service.ActivitySignFileService;
import com.cyvedex.base.advice.FileUploadUtil;
import com.cyvedex.base.domain.FileServer;
import com.cyvedex.base.service.FileServerService;
import com.cyvedex.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ActivitySignFileTask {

	private static final Logger log = LoggerFactory.getLogger(ActivitySignFileTask.class);

	@Autowired
	private ActivitySignFileService activitySignFileService;
	
	@Autowired
	private FileServerService fileServerService;

	@Value("${activity.sign.file}")
	private String basePath;

	/**
	 * Every path must contain this marker before either job deletes anything.
	 */
	private final String ACTIVITY = "activity";

	@Scheduled(cron = "0 0/1 * * * ?")
	public void deleteActivitySignFile() {
		List<ActivitySignFile> activitySignFiles = activitySignFileService.getThreeDaysAge();
		if (activitySignFiles.size() == 0) {
			return;
		}
		for(ActivitySignFile activitySignFile : activitySignFiles){
			String path = activitySignFile.getLocalPath();
			if(!StringUtil.contains(path, ACTIVITY)) {
			    continue;
			}
			log.error("删除三天之前活动报名打包附件->{}", path);
			// The order is local file, then record, then cloud copy. If an earlier step throws,
			// the later steps are skipped for this entry only, and the loop moves on to the next.
			try {
				File file = new File(path);
				if (file.exists()) {
					FileUtils.forceDelete(file);
				}
				activitySignFileService.deleteFile(activitySignFile);
				
				// The file server is the one whose appId is "0", and it is looked up again for
				// each entry.
				FileServer fileServer = fileServerService.select(JpaCriteria.builder().eq("appId", "0"));
				FileUploadUtil.deleteOnCos(activitySignFile.getCosPath(), fileServer);
			} catch (Exception e) {
				log.error("删除失败->{}", e);
			}
		}
	}

	@Scheduled(cron = "0 0/1 * * * ?")
	public void deleteFileFolder() {
		if(!StringUtil.contains(basePath, ACTIVITY)) {
			return;
		}
		File file = new File(basePath);
		File[] files = file.listFiles();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// The try wraps the whole loop, so one failure stops the pass. A null from listFiles, when
		// basePath is not a readable directory, also ends up in the catch.
		try {
			for (File f : files) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(f.lastModified());
				cal.add(Calendar.DAY_OF_MONTH, 3);
				// Zero-padded yyyy-MM-dd strings sort in date order. An entry modified late on day
				// D therefore gets a cutoff of D+3 and is removed by the first run on D+3, even
				// though fewer than three full days have passed.
				if (formatter.format(cal.getTime()).compareTo(formatter.format(new Date())) <= 0){
					log.error("删除3天之前activity目录下的文件夹->{}", f.getAbsolutePath());
					FileUtils.deleteDirectory(f);
				}
			}
		} catch (Exception e) {
			log.error("删除发生错误->{}", e);
			e.printStackTrace();
		}
	}
}

/*
 * Records one download job for an activity's sign files, mapped to
 * activity_sign_file_download_task: its status, the handling server, the zip URL and size, and how
 * long files are kept.
 */
package com.cyvedex.activity.domain;

import com.simple.mybatis.annotation.Id;
import com.simple.mybatis.annotation.Table;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Table(name = "activity_sign_file_download_task")
public class ActivitySignFileDownloadTask {
	@Id
	private String id;
	private Date createTime; //创建时间
	private String activityId; //活动ID
	private Date finishTime; //完成时间
	/**
	 * Free text, with no set of allowed values defined in this class.
	 */
	private String status; // 任务状态
	private String serverId;  //服务器标志
	private String zipUrl;// 文件下载路径
	private Long size; // 文件大小
	private String dirPath;// 文件临时存放路径
	private Integer storationDurationMinutes;  // 文件保存时间，单位分钟
}

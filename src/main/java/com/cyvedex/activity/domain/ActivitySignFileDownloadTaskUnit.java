/*
 * Maps one row of activity_sign_file_download_task_unit: a single file belonging to a download
 * task, with the COS path it comes from, the local directory and file name it is written to, and
 * its status and times.
 */
package com.cyvedex.activity.domain;

import com.simple.mybatis.annotation.Id;
import com.simple.mybatis.annotation.Table;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Table(name = "activity_sign_file_download_task_unit")
public class ActivitySignFileDownloadTaskUnit {
	@Id
	private String id;
	private String taskId; //所属下载任务ID
	private String name; //报名字段名
	private String url; //文件在COS上的路径
	private String dir; //文件下载后存放的目录
	private String fileName; //文件下载后的文件名
	private String status; // 单元状态
	private Date createTime; //创建时间
	private Date finishTime; //完成时间
}

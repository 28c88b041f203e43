/*
 * Per-server settings for activity sign files, mapped to activity_sign_file_config: where
 * temporary files go and how many minutes files stay in COS.
 */
package com.cyvedex.activity.domain;

import com.simple.mybatis.annotation.Id;
import com.simple.mybatis.annotation.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Table(name = "activity_sign_file_config")
public class ActivitySignFileConfig {
	@Id
	private String id;
	private String serverId;  //服务器标志
	private String tempFilePath;  // 文件临时存放路径
	private Integer cosStorationDurationMinutes;  //文件保存到COS的时间，单位分钟
}

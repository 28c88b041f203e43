/*
 * Maps a file_server row: the COS credentials, region and bucket used for uploads, plus the host
 * that is put before stored paths to build download addresses.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 文件存储服务器（COS 存储桶）
 */
@Getter
@Setter
@Table(name = "file_server")
public class FileServer extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String secretId;
	private String secretKey;
	private String region;
	private String bucket;
	private String host; // 下载地址，host + 路径
}

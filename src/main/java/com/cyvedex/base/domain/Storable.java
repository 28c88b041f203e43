package com.cyvedex.base.domain;

/**
 * 存放在某个文件服务器上的对象，StorableService 按 serverId 填下载地址
 */
public interface Storable {

	/**
	 * serverId selects the FileServer whose host is put in front of the stored path.
	 */
	String getServerId();

	void setHost(String host);
}

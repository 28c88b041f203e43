/*
 * Plain bean that describes one file download task in a response: its id, when it was created and
 * finished, its status, the page host and zip link used for download, and the zip size. The
 * serverId and storationDurationMinutes fields carry @JsonIgnore. Jackson therefore neither writes
 * nor reads them, while Java code can still set and get them.
 */
package com.cyvedex.activity.model.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.cyvedex.base.domain.Storable;

import java.util.Date;

public class ActivitySignFileDownloadTaskResponse implements Storable {

    private String id;

    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 完成时间
     */
    private Date finishTime;
    /**
     * 状态
     */
    private String status;
    /**
     * 执行任务的服务器id
     */
    @JsonIgnore
    private String serverId;
    /**
     * 用于下载的网页地址
     */
    private String host;
    /**
     * 下载zip包的链接
     */
    private String zipUrl;
    /**
     * zip包大小
     */
    private Long size;
    /**
     * 文件在储存机器上存储的时长
     */
    @JsonIgnore
    private Integer storationDurationMinutes;

    public String getId() {
        return id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public String getStatus() {
        return status;
    }

    public String getServerId() {
        return serverId;
    }

    public String getHost() {
        return host;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    /**
     * The value is boxed, so it stays null until set, and callers that unbox it must check for
     * null first.
     */
    public Long getSize() {
        return size;
    }

    /**
     * This value is hidden from JSON like serverId and holds a count of minutes.
     */
    public Integer getStorationDurationMinutes() {
        return storationDurationMinutes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setStorationDurationMinutes(Integer storationDurationMinutes) {
        this.storationDurationMinutes = storationDurationMinutes;
    }
}

/*
 * Spring service for FileServer rows that supplies its mapper to BaseService and adds ensure,
 * which returns the platform's file server and fails with a message when none is configured.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.FileServer;
import com.cyvedex.base.persistence.FileServerMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.Checker;
import com.simple.mybatis.JpaCriteria;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileServerService extends BaseService<FileServer> {
    @Autowired
    private FileServerMapper fileServerMapper;

    @Override
    public CrudMapper<FileServer> getMapper() {
        return fileServerMapper;
    }

    /**
     * 平台（appId 0）的文件服务器，未配置则提示
     */
    public FileServer ensure() {
        // The platform server is the row stored under appId "0"; servers of other apps are not
        // considered here.
        FileServer server = select(JpaCriteria.builder().eq("appId", "0"));
        // The condition passed is the failure case, so a missing row leads to the "storage server
        // not configured" message rather than a null return.
        Checker.checkCondition(server == null, "存储服务器未配置");
        return server;
    }
}

/*
 * Loads the activity sign-up file settings row that belongs to the current server node, identified
 * by the server.id property.
 */
package com.cyvedex.activity.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.domain.ActivitySignFileConfig;
import com.cyvedex.activity.persistence.ActivitySignFileConfigMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.CrudService;
import com.cyvedex.util.Checker;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 文件设置
 */
@Service
public class ActivitySignFileConfigService extends CrudService<ActivitySignFileConfig> {
    @Autowired
    private Environment env;
    @Autowired
    private ActivitySignFileConfigMapper mapper;

    @Override
    public CrudMapper<ActivitySignFileConfig> getMapper() {
        return mapper;
    }

    /**
     * 确认配置是否存在，如不存在则提示
     */
    public ActivitySignFileConfig ensure() {
        // When no settings row matches this node's server.id, Checker.checkCondition receives a
        // message naming that id; otherwise the row is returned.
        String serverId = env.getProperty("server.id");
        JpaCriteria criteria = JpaCriteria.builder().eq("serverId", serverId);
        ActivitySignFileConfig config = mapper.select(criteria);
        Checker.checkCondition(config == null, "节点" + serverId + "未进行活动文件配置");
        return config;
    }

}

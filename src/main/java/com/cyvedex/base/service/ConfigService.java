/*
 * Spring service for Config rows that supplies ConfigMapper to BaseService and adds a lookup of
 * one setting by key within an app.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.Config;
import com.cyvedex.base.persistence.ConfigMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.simple.mybatis.JpaCriteria;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigService extends BaseService<Config> {
    @Autowired
    private ConfigMapper configMapper;

    @Override
    public CrudMapper<Config> getMapper() {
        return configMapper;
    }

    /**
     * Both key and appId must match, so reading the platform-wide value takes a second call with
     * appId "0", which is how SignService.getSignTips falls back.
     */
    public Config selectByKey(String key, String appId) {
        return select(JpaCriteria.builder().eq("key", key).eq("appId", appId));
    }
}

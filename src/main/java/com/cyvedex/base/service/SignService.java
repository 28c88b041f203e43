/*
 * Spring service for Sign rows that supplies SignMapper to BaseService and uses ConfigService to
 * find the default sign-up notice, falling back from the app's own setting to the platform's.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.Config;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.persistence.SignMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SignService extends BaseService<Sign> {
    @Autowired
    private SignMapper signMapper;

    @Autowired
    private ConfigService configService;

    @Override
    public CrudMapper<Sign> getMapper() {
        return signMapper;
    }

    /**
     * 默认报名须知：本应用的配置 activity_sign_tips，没有则取平台（appId 0）的，都没有则值为空
     */
    public Config getSignTips() {
        // With no app id the app-level lookup is skipped and only the platform copy under appId
        // "0" is tried.
        String appId = getAppId();
        Config config = appId == null ? null : configService.selectByKey("activity_sign_tips", appId);
        if (config == null) {
            config = configService.selectByKey("activity_sign_tips", "0");
        }
        // An empty Config is returned instead of null, so callers always get an object whose
        // fields they can read.
        return config == null ? new Config() : config;
    }
}

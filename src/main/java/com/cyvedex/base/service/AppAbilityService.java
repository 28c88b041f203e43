/*
 * Spring service for AppAbility rows that gives BaseService its mapper for the inherited CRUD
 * calls and answers whether an ability code is open for an app, building a code-to-flag map first
 * and reading one entry from it.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.AppAbility;
import com.cyvedex.base.persistence.AppAbilityMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.simple.mybatis.JpaCriteria;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppAbilityService extends BaseService<AppAbility> {
    @Autowired
    private AppAbilityMapper appAbilityMapper;

    @Override
    public CrudMapper<AppAbility> getMapper() {
        return appAbilityMapper;
    }

    /**
     * 能力编码 -> 是否开通；未配置的编码不在结果中
     */
    public Map<String, Boolean> selectAbilityStatus(String appId, String code) {
        Map<String, Boolean> map = new HashMap<>();
        // Both appId and code are filtered on, so the map holds at most the requested code; if
        // several rows share it, the last one read overwrites the earlier ones.
        for (AppAbility ability : selectList(JpaCriteria.builder().eq("appId", appId).eq("code", code))) {
            // A null isOpen is stored as false, not null.
            map.put(ability.getCode(), Boolean.TRUE.equals(ability.getIsOpen()));
        }
        return map;
    }

    public boolean isOpen(String appId, String code) {
        // An unconfigured code is absent from the map, so get returns null, which
        // Boolean.TRUE.equals turns into false.
        return Boolean.TRUE.equals(selectAbilityStatus(appId, code).get(code));
    }
}

/*
 * Spring service that exposes AppManager CRUD through BaseService by supplying its mapper, and
 * adds a lookup of all managers of one application.
 */
package com.cyvedex.member.service.impl;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.member.domain.AppManager;
import com.cyvedex.member.persistence.AppManagerMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppManagerService extends BaseService<AppManager> {
	@Autowired
	private AppManagerMapper appManagerMapper;

	@Override
	public CrudMapper<AppManager> getMapper() {
		return appManagerMapper;
	}

	/**
	 * Returns every matching row, not just the first; an is_deleted filter is appended only when
	 * the entity maps that column.
	 */
	public List<AppManager> selectListByAppId(String appId) {
		return appManagerMapper.selectList(JpaCriteria.builder().eq("appId", appId));
	}
}

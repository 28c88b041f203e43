/*
 * Reads activity tags; besides the base CRUD it looks up the tags of several activities at once by
 * handing the id list to the mapper.
 */
package com.cyvedex.activity.service;

import com.cyvedex.activity.domain.ActivityTag;
import com.cyvedex.activity.persistence.ActivityTagMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityTagService extends BaseService<ActivityTag> {
	
	@Autowired
	private ActivityTagMapper activityTagMapper;
	@Override
	public CrudMapper<ActivityTag> getMapper() {
		
		return this.activityTagMapper;
	}

	/**
	 * The list is passed on as given, with no empty or null check here.
	 */
	public List<ActivityTag> selectByActivityIds(List<String> list) {
		return activityTagMapper.selectByActivityIds(list);
	}
}

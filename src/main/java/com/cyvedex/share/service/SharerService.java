/*
 * Spring service for sharer rows; it only hands SharerMapper to BaseService, so all of its
 * behaviour comes from that base class.
 */
package com.cyvedex.share.service;

import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.share.domain.Sharer;
import com.cyvedex.share.persistence.SharerMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SharerService extends BaseService<Sharer> {
	@Autowired
	private SharerMapper sharerMapper;

	@Override
	public CrudMapper<Sharer> getMapper() {
		return sharerMapper;
	}
}

/*
 * Service over share chain rows that finds who first referred an openId; the mapper reaches
 * BaseService through getMapper.
 */
package com.cyvedex.share.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.share.domain.ShareOpenIdChain;
import com.cyvedex.share.persistence.ShareOpenIdChainMapper;
import com.cyvedex.util.StringUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShareOpenIdChainService extends BaseService<ShareOpenIdChain> {
	@Autowired
	private ShareOpenIdChainMapper shareOpenIdChainMapper;

	@Override
	public CrudMapper<ShareOpenIdChain> getMapper() {
		return shareOpenIdChainMapper;
	}

	/**
	 * 该 openId 的推广者 openId：最早分享给它的他人 openId，无则返回 null
	 */
	public String getRealUpperOpenId(String openId) {
		if (StringUtil.isBlank(openId)) {
			return null;
		}
		// Rows are read oldest first, so the first match in the loop is the earliest sharer.
		List<ShareOpenIdChain> chains = shareOpenIdChainMapper
				.selectList(JpaCriteria.builder().eq("openId", openId).orderBy("createTime asc"));
		if (chains == null) {
			return null;
		}
		for (ShareOpenIdChain chain : chains) {
			// Blank sharers and self-shares are skipped. For example, for openId X with rows
			// ordered upper=X, upper="", upper=Y, the result is Y.
			if (StringUtil.isNotBlank(chain.getUpperOpenId()) && !StringUtil.equals(chain.getUpperOpenId(), openId)) {
				return chain.getUpperOpenId();
			}
		}
		return null;
	}
}

/*
 * Entity mapped to the share_open_id_chain table. Each row records one share link: an openId that
 * was shared to, and the openId that shared it.
 */
package com.cyvedex.share.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 分享链：openId 由 upperOpenId 分享而来
 */
@Getter
@Setter
@Table(name = "share_open_id_chain")
public class ShareOpenIdChain extends BaseDomain {
	private static final long serialVersionUID = 6172460539528217760L;

	private String openId; // 被分享者 openId
	private String upperOpenId; // 分享者（推广者）openId
}

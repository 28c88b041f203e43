/*
 * CRUD mapper for share_open_id_chain rows, registered through the MyBatis JPA mapper annotation
 * and declaring no extra queries.
 */
package com.cyvedex.share.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.share.domain.ShareOpenIdChain;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface ShareOpenIdChainMapper extends CrudMapper<ShareOpenIdChain> {

}

/*
 * CRUD mapper for sharer rows; it declares no queries beyond those of CrudMapper.
 */
package com.cyvedex.share.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.share.domain.Sharer;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface SharerMapper extends CrudMapper<Sharer> {

}

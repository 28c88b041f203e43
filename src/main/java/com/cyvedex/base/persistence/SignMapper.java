/*
 * Gives Sign rows the generic operations inherited from CrudMapper.
 */
package com.cyvedex.base.persistence;

import com.cyvedex.base.domain.Sign;
import com.cyvedex.persistence.CrudMapper;
import com.simple.mybatis.MyBatisJpaMapper;

@MyBatisJpaMapper
public interface SignMapper extends CrudMapper<Sign> {

}

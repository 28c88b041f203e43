/*
 * Mapper for Distributer that declares nothing itself, inheriting all its methods from CrudMapper.
 */
package com.cyvedex.distribute.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.distribute.domain.Distributer;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface DistributerMapper extends CrudMapper<Distributer> {

}

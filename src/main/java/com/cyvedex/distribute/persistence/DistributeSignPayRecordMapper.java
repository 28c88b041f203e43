/*
 * Mapper for DistributeSignPayRecord that declares nothing itself, relying on the methods
 * inherited from CrudMapper.
 */
package com.cyvedex.distribute.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.distribute.domain.DistributeSignPayRecord;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface DistributeSignPayRecordMapper extends CrudMapper<DistributeSignPayRecord> {

}

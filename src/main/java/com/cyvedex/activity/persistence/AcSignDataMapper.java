/*
 * Offers only the inherited CrudMapper operations for SignData and declares no queries of its own.
 */
package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.base.domain.SignData;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface AcSignDataMapper extends CrudMapper<SignData> {

}

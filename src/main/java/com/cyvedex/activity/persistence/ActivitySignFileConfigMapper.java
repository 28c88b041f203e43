/*
 * Offers only the inherited CrudMapper operations for ActivitySignFileConfig and adds no queries.
 */
package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.activity.domain.ActivitySignFileConfig;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface ActivitySignFileConfigMapper extends CrudMapper<ActivitySignFileConfig> {

}

/*
 * Gives LevelExperience rows the generic operations inherited from CrudMapper.
 */
package com.cyvedex.base.persistence;

import com.cyvedex.base.domain.LevelExperience;
import com.cyvedex.persistence.CrudMapper;
import com.simple.mybatis.MyBatisJpaMapper;

@MyBatisJpaMapper
public interface LevelExperienceMapper extends CrudMapper<LevelExperience> {

}

/*
 * Gives CheckinSetting rows the generic operations inherited from CrudMapper.
 */
package com.cyvedex.base.persistence;

import com.cyvedex.base.domain.CheckinSetting;
import com.cyvedex.persistence.CrudMapper;
import com.simple.mybatis.MyBatisJpaMapper;

@MyBatisJpaMapper
public interface CheckinSettingMapper extends CrudMapper<CheckinSetting> {

}

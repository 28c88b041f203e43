/*
 * Gives SignDataSetting rows the generic operations inherited from CrudMapper.
 */
package com.cyvedex.base.persistence;

import com.cyvedex.base.domain.SignDataSetting;
import com.cyvedex.persistence.CrudMapper;
import com.simple.mybatis.MyBatisJpaMapper;

@MyBatisJpaMapper
public interface SignDataSettingMapper extends CrudMapper<SignDataSetting> {

}

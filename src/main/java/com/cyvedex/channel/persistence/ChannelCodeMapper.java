/*
 * Mapper for ChannelCode that declares nothing itself, inheriting all its methods from CrudMapper.
 */
package com.cyvedex.channel.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.channel.domain.ChannelCode;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface ChannelCodeMapper extends CrudMapper<ChannelCode> {

}

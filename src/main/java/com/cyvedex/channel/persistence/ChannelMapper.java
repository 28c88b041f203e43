/*
 * Mapper for Channel that declares nothing itself, inheriting all its methods from CrudMapper.
 */
package com.cyvedex.channel.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.channel.domain.Channel;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface ChannelMapper extends CrudMapper<Channel> {

}

/*
 * CRUD mapper for WxMsgTemplate rows, registered through the MyBatisJpaMapper marker annotation.
 */
package com.cyvedex.wx.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.wx.domain.WxMsgTemplate;

@MyBatisJpaMapper
public interface WxMsgTemplateMapper extends CrudMapper<WxMsgTemplate> {

}

/*
 * CRUD mapper for WxpayConfig rows, registered through the MyBatisJpaMapper marker annotation.
 */
package com.cyvedex.wxpay.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.wxpay.domain.WxpayConfig;

@MyBatisJpaMapper
public interface WxpayConfigMapper extends CrudMapper<WxpayConfig> {

}

/*
 * CRUD mapper for Pay rows, registered through the MyBatisJpaMapper marker.
 */
package com.cyvedex.wxpay.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.wxpay.domain.Pay;

@MyBatisJpaMapper
public interface PayMapper extends CrudMapper<Pay> {

}

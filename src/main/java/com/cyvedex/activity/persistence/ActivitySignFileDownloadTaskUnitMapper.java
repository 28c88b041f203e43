package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.activity.domain.ActivitySignFileDownloadTaskUnit;
import com.cyvedex.persistence.CrudMapper;

/**
 * 执行文件下载任务的单元
 */
@MyBatisJpaMapper
public interface ActivitySignFileDownloadTaskUnitMapper extends CrudMapper<ActivitySignFileDownloadTaskUnit> {

}

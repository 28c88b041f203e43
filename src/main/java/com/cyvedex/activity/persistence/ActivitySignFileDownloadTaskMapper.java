package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.activity.domain.ActivitySignFileDownloadTask;
import com.cyvedex.persistence.CrudMapper;

/**
 * 文件下载任务Mapper
 */
@MyBatisJpaMapper
public interface ActivitySignFileDownloadTaskMapper extends CrudMapper<ActivitySignFileDownloadTask> {

}

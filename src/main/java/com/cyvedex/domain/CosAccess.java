/*
 * Plain bean without a table mapping that holds a credential pair, region and bucket.
 */
package com.cyvedex.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * COS 对象存储的访问配置
 */
@Getter
@Setter
public class CosAccess {
    private String secretId;
    private String secretKey;
    private String region;
    private String bucket;
}

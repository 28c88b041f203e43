/*
 * Reads object-storage and payment settings from the Spring Environment.
 */
package com.cyvedex.util;

import com.cyvedex.domain.CosAccess;

import org.springframework.core.env.Environment;

public class EnvironmentUtil {

    /** 读取 cos.* 配置，未配置 cos.secretId 时为 null */
    public static CosAccess createCosAccess(Environment env) {
        String secretId = env.getProperty("cos.secretId");
        // Only secretId decides whether access is built at all. secretKey, region and bucket may
        // still be null when secretId is set.
        if (StringUtil.isBlank(secretId)) {
            return null;
        }
        CosAccess cosAccess = new CosAccess();
        cosAccess.setSecretId(secretId);
        cosAccess.setSecretKey(env.getProperty("cos.secretKey"));
        cosAccess.setRegion(env.getProperty("cos.region"));
        cosAccess.setBucket(env.getProperty("cos.bucket"));
        return cosAccess;
    }

    public static String getPayMerchantId(Environment env) {
        // Returns null when wechat.pay.merchantId is not configured.
        return env.getProperty("wechat.pay.merchantId");
    }
}

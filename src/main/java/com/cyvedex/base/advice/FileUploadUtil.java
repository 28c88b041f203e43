/*
 * Uploads files to Tencent COS and deletes objects from it, taking credentials, region and bucket
 * from either a CosAccess or a FileServer. Every operation builds a fresh COSClient through client
 * and shuts it down in a finally block; uploads also go through put. The optional endpoint is kept
 * in a static field set by Spring's setter injection, so static calls made before this bean is
 * initialised see it unset.
 */
package com.cyvedex.base.advice;

import com.cyvedex.base.domain.FileServer;
import com.cyvedex.domain.CosAccess;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.endpoint.EndpointBuilder;
import com.qcloud.cos.http.HttpProtocol;
import com.qcloud.cos.region.Region;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 上传文件到腾讯云 COS，返回以 / 开头的对象路径（下载地址 = 下载域名 + 路径）。
 * 设置 cos.endpoint（host:port）时经 http 访问该地址，否则访问 COS 的默认域名。
 */
@Component
public class FileUploadUtil {

    private static String endpoint;

    @Value("${cos.endpoint:}")
    public void setEndpoint(String value) {
        endpoint = value;
    }

    /**
     * Parameter order differs here: fileName comes before dir, while the other upload methods take
     * dir first.
     */
    public static String upload(File file, String fileName, String dir, CosAccess cosAccess) {
        return put(file, dir, fileName, cosAccess.getSecretId(), cosAccess.getSecretKey(), cosAccess.getRegion(), cosAccess.getBucket());
    }

    public static String uploadPart(File file, String dir, String fileName, FileServer server) {
        return upload2Cos(file, dir, fileName, server);
    }

    public static String upload2Cos(File file, String dir, String fileName, FileServer server) {
        return put(file, dir, fileName, server.getSecretId(), server.getSecretKey(), server.getRegion(), server.getBucket());
    }

    public static void deleteOnCos(String cosPath, FileServer server) {
        COSClient client = client(server.getSecretId(), server.getSecretKey(), server.getRegion());
        try {
            // Stored paths start with a slash but object keys do not, so the slash is removed
            // first; for example, /a/b.png deletes the key a/b.png.
            client.deleteObject(server.getBucket(), StringUtils.removeStart(cosPath, "/"));
        } finally {
            client.shutdown();
        }
    }

    private static String put(File file, String dir, String fileName, String secretId, String secretKey, String region, String bucket) {
        // With dir img and fileName x.png, the key is img/x.png and the returned path is
        // /img/x.png.
        String key = dir + "/" + fileName;
        COSClient client = client(secretId, secretKey, region);
        try {
            client.putObject(bucket, key, file);
        } finally {
            client.shutdown();
        }
        return "/" + key;
    }

    private static COSClient client(String secretId, String secretKey, String region) {
        ClientConfig config = new ClientConfig(new Region(region));
        // When an endpoint is set, both general and service requests go to that host:port over
        // plain http, and the bucket name is ignored.
        if (StringUtils.isNotBlank(endpoint)) {
            config.setHttpProtocol(HttpProtocol.http);
            config.setEndpointBuilder(new EndpointBuilder() {
                @Override
                public String buildGeneralApiEndpoint(String bucketName) {
                    return endpoint;
                }

                @Override
                public String buildGetServiceApiEndpoint() {
                    return endpoint;
                }
            });
        }
        return new COSClient(new BasicCOSCredentials(secretId, secretKey), config);
    }
}

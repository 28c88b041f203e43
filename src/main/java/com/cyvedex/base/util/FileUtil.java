/*
 * Static helper that downloads a URL to a named file inside a directory through commons-io,
 * rethrowing failures unchecked.
 */
package com.cyvedex.base.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class FileUtil {

    /**
     * 下载 url 到 dir/fileName
     */
    public static void downloadFile(String url, String fileName, String dir) {
        try {
            // Timeouts are 10 seconds to connect and 60 seconds to read; a failure is rethrown as
            // UncheckedIOException with the URL in its message.
            FileUtils.copyURLToFile(new URL(url), new File(dir, fileName), 10000, 60000);
        } catch (IOException e) {
            throw new UncheckedIOException("下载文件失败：" + url, e);
        }
    }
}

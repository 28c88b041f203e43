/*
 * Zips a directory tree into one archive file and wraps I/O failures in UncheckedIOException.
 */
package com.cyvedex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /** 把目录 source 下的文件压缩为 zipFile，条目为相对路径 */
    public static void doCompress(File source, File zipFile) {
        Path base = source.toPath();
        // getAbsoluteFile gives even a bare file name a parent, and mkdirs creates any missing
        // output directories.
        zipFile.getAbsoluteFile().getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
                Stream<Path> walk = Files.walk(base)) {
            // Only regular files are kept, so empty directories leave no entry in the archive.
            List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            for (Path file : files) {
                // Entry names are relative to source and use forward slashes. For example,
                // sub\a.txt on Windows becomes sub/a.txt.
                out.putNextEntry(new ZipEntry(base.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, out);
                out.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Converts between strings and gzip-compressed byte arrays in memory. compress encodes the text
 * with the platform default charset and gzips it, and decompress reverses both steps. Text
 * therefore round-trips only when both sides use the same default charset.
 */
package com.velsanor.cloud.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

    /**
     * 解压
     *
     * @param content 需要解压的字节
     *
     * @return 解压后的字符串
     * @throws IOException
     */
    public static String decompress(byte[] content) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(content);
        // Reads through a 32-byte internal buffer. The constructor checks the gzip header, so
        // empty or non-gzip input fails here with an IOException.
        GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream, 32);
        // 先收集全部字节再解码，避免多字节字符被分块截断
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buf = new byte[32];
        int num;
        while ((num = gzipInputStream.read(buf)) != -1) {
            result.write(buf, 0, num);
        }
        gzipInputStream.close();
        inputStream.close();
        // Decodes with the platform default charset, matching the getBytes() call in compress.
        return new String(result.toByteArray());
    }


    /**
     * 压缩 - String
     *
     * @param content 需要压缩的内容
     *
     * @return 压缩的字节数据
     * @throws IOException
     */
    public static byte[] compress(String content) throws IOException {
        ByteArrayOutputStream byteOS = new ByteArrayOutputStream(content.length());
        GZIPOutputStream gzipOS = new GZIPOutputStream(byteOS);
        gzipOS.write(content.getBytes());
        // Closing finishes deflation and writes the gzip trailer, so byteOS must be read only
        // after this call.
        gzipOS.close();
        byte[] compressed = byteOS.toByteArray();
        byteOS.close();
        return compressed;
    }

}

/*
 * Round-trips strings through gzip and Base64. compress encodes the string with the platform
 * default charset, gzips it in memory and Base64-encodes the bytes. decompress Base64-decodes the
 * input, gunzips it in 1024-byte reads and rebuilds a string with the default charset. Both return
 * null after printing an IOException, and their finally blocks close the streams again.
 */
package com.fenvetix.platform.utils;

import com.fenvetix.library.util.LogUtil;
import com.unionpay.tsmservice.rsa.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {
    public static String compress(String stringSource) {

        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        String encryptString = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(stringSource.getBytes());
            // The gzip stream must be closed before toByteArray, because closing writes the
            // remaining compressed data and the gzip trailer; reading the bytes earlier would give
            // a truncated stream.
            gzipOutputStream.close();
            byte[] compressedData = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            encryptString = Base64Utils.encode(compressedData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        finally {

            try {
                if (byteArrayOutputStream != null) {
                    // The streams may already be closed in the try block; a second close has no
                    // effect on either stream.
                    byteArrayOutputStream.close();

                }
                if (gzipOutputStream != null)
                    gzipOutputStream.close();
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }

        }
        return encryptString;
    }

    /**
     * 解压Base64编码的gzip数据
     */
    public static String decompress(String stringsource) {

        // Decoding runs before the try, so the IOException handler does not cover it.
        byte[] compressedData = Base64Utils.decode(stringsource);
        GZIPInputStream gzipInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String decompressedStr = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayInputStream = new ByteArrayInputStream(compressedData);
            gzipInputStream = new GZIPInputStream(byteArrayInputStream);
            byte[] buffer = new byte[1024];
            int offset = -1;

            // Copies decompressed bytes, up to 1024 at a time, until read returns -1 at end of
            // stream.
            while ((offset = gzipInputStream.read(buffer, 0, buffer.length)) > 0) {
                byteArrayOutputStream.write(buffer, 0, offset);
            }
            gzipInputStream.close();
            byteArrayInputStream.close();
            byteArrayOutputStream.close();
            // toString still works after close, because ByteArrayOutputStream keeps its buffer. It
            // decodes with the default charset, so it matches compress's getBytes only when both
            // run under the same default.
            decompressedStr = byteArrayOutputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (gzipInputStream != null) {
                    gzipInputStream.close();
                }

                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }

        }
        return decompressedStr;
    }

}

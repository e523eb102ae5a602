package com.landicorp.android.landibandb3sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for the firmware, logo and card-script files sent to the band.
 */
public class LDFileUtils {

    public static String getFileNameWithNOExt(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Returns null when the file cannot be read. */
    public static byte[] readFile2Bytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readInputStream2Bytes(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Returns null when the stream cannot be read. */
    public static byte[] readInputStream2Bytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }
}

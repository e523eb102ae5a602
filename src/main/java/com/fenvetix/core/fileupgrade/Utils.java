package com.fenvetix.core.fileupgrade;

import android.content.Context;

import com.fenvetix.library.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件升级用到的文件操作
 */
final class Utils {

    private Utils() {
    }

    static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Copies an asset to a local path; false when the asset is missing or can't be written.
     */
    static boolean copyAsset(Context context, String assetPath, String localPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetPath);
            File dest = new File(localPath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (IOException e) {
            LOG.print(e.getMessage(), e);
            return false;
        } finally {
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(out);
        }
    }

    /**
     * Unzips the zip at zipPath; an empty destDir unzips beside the zip.
     */
    static void extract(String zipPath, String destDir) throws IOException {
        unzip(new File(zipPath), destDir);
    }

    static boolean unzip(File zipFile, String destDir) throws IOException {
        return FileUtil.unzip(zipFile, destDir);
    }

    static boolean deletePath(String path) {
        return deleteFile(new File(path));
    }

    static boolean deleteFile(File file) {
        return FileUtil.deleteRecursively(file);
    }

    static String readFile(File file) throws IOException {
        return new String(readBytes(file), "UTF-8");
    }

    static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    static void writeFile(File file, byte[] data) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            FileUtil.closeQuietly(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}

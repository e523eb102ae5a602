package com.fenvetix.core.fileupgrade;

import android.util.Base64;

import com.fenvetix.core.R;

import java.io.File;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

/**
 * 升级文件的签名校验。
 * A package is signed directory by directory: each directory holds ".sign", whose first line is
 * the publisher's Base64 SHA256withRSA signature over the lines after it, "<SHA-256 hex> <name>"
 * for each file of that directory. A directory passes when the signature checks with the public
 * key of the setting the app ships (res/raw/file_upgrade.properties) and every listed file still
 * has its digest; a file is checked with the directory it lies in.
 */
final class CheckSign {

    private CheckSign() {
    }

    static boolean check(File file) {
        if (file == null || !file.exists()) {
            LOG.print("check sign: %s missing", file);
            return false;
        }
        File dir = file.isDirectory() ? file : file.getParentFile();
        try {
            String sign = Utils.readFile(new File(dir, ".sign"));
            int end = sign.indexOf('\n');
            String lines = sign.substring(end + 1);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey());
            signature.update(lines.getBytes("UTF-8"));
            if (!signature.verify(Base64.decode(sign.substring(0, end), Base64.DEFAULT))) {
                LOG.print("check sign: signature of %s refused", dir.getPath());
                return false;
            }
            boolean listed = file.isDirectory();
            for (String line : lines.split("\n")) {
                int space = line.indexOf(' ');
                if (!line.substring(0, space).equals(sha256(new File(dir, line.substring(space + 1))))) {
                    LOG.print("check sign: %s changed", line.substring(space + 1));
                    return false;
                }
                listed |= line.substring(space + 1).equals(file.getName());
            }
            if (!listed) {
                LOG.print("check sign: %s not listed", file.getPath());
            }
            return listed;
        } catch (Exception e) {
            LOG.print("check sign: " + dir.getPath(), e);
            return false;
        }
    }

    private static PublicKey publicKey() throws Exception {
        Properties setting = new Properties();
        InputStream in = Config.getInstance().getContext().getResources().openRawResource(R.raw.file_upgrade);
        try {
            setting.load(in);
        } finally {
            in.close();
        }
        return KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(setting.getProperty("public_key"), Base64.DEFAULT)));
    }

    private static String sha256(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(Utils.readBytes(file))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}

// Part of the server stand-in (see StubServer): makes a bundle package (the app's main.upgrade.zip)
// from a folder, signed as core/fileupgrade/CheckSign checks it. Each directory of the package gets
// a ".sign" file: the Base64 SHA256withRSA signature on its first line, then the lines it covers,
// "<SHA-256 hex> <name>" for each file of that directory. The key is the private half (PKCS#8 PEM,
// build/upgrade-sign-key.pem) of the pair whose public half res/raw/file_upgrade.properties ships.
// The build runs this file to make the packaged package:
//     java stubs/com/fenvetix/stubserver/UpgradePackage.java src/main/upgrade src/main/assets/main.upgrade.zip
package com.fenvetix.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpgradePackage {

    static final String KEY_FILE = "build/upgrade-sign-key.pem";

    private UpgradePackage() {
    }

    /** args: the package's folder, the zip to write. */
    public static void main(String[] args) throws Exception {
        Files.write(Paths.get(args[1]), pack(new File(args[0])));
    }

    /** The folder's files as a signed zip. */
    static byte[] pack(File folder) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get(KEY_FILE)), StandardCharsets.US_ASCII);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]*-----", ""))));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        add(zip, folder, "", key);
        zip.close();
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix, PrivateKey key) throws Exception {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        StringBuilder lines = new StringBuilder();
        for (File file : files) {
            if (file.isDirectory()) {
                add(zip, file, prefix + file.getName() + "/", key);
            } else {
                byte[] content = Files.readAllBytes(file.toPath());
                lines.append(sha256(content)).append(' ').append(file.getName()).append('\n');
                put(zip, prefix + file.getName(), content);
            }
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(lines.toString().getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(signature.sign()) + "\n" + lines;
        put(zip, prefix + ".sign", sign.getBytes(StandardCharsets.UTF_8));
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    static String sha256(byte[] content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}

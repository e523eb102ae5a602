/*
 * Handles the main upgrade package: a zip copied from the asset directory into the local directory
 * and extracted there, whose entry named entryName holds the config content. ensureFile restores
 * the local directory from assets when it is missing or fails CheckSign, and getContent reads the
 * entry through it. Separate helpers unzip the local zip into a temp directory to check its
 * signature, unzip it in place, or delete it. A key per entry name is kept in FileEntity's shared
 * preferences.
 */
package com.fenvetix.core.fileupgrade;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.util.LogUtil;

import java.io.File;
import java.io.IOException;

class FileMainEntity implements EntityInterface {
    private String entryName;
    private String dirName;
    private String zipName;
    private boolean prepared;
    private boolean verified;

    public FileMainEntity(String entryName, String dirName, String zipName) {
        this.entryName = entryName;
        this.dirName = dirName;
        this.zipName = zipName;
    }

    public final String getMKey() {
        return FileEntity.getPreferences().getString(this.entryName, "");
    }

    /**
     * commit stores the key synchronously; unpackAssets calls this after each unpack.
     */
    final void setMKey(String mKey) {
        FileEntity.getPreferences().edit().putString(this.entryName, mKey).commit();
    }

    public final String getDirectory() {
        return this.dirName;
    }

    public final String getFileName() {
        return this.zipName;
    }

    public final void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public final boolean getVerified() {
        return this.verified;
    }

    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * The signature is checked even after a fresh unpack; if it still fails, the assets are
     * unpacked again and the directory is returned without another check.
     */
    public final File ensureFile() throws IOException {
        File baseFile = getBaseFile();
        if (!baseFile.exists()) {
            unpackAssets();
        }
        if (!verifySignature()) {
            unpackAssets();
        }
        return baseFile;
    }

    @Override
    public final String getName() {
        return this.entryName;
    }

    @Override
    public final String getDirName() {
        return this.dirName;
    }

    @Override
    public final String getDigest() {
        return Digest.digest(getBaseFile());
    }

    /**
     * This copies the zip from the asset directory into the local directory, extracts it and
     * deletes the copy. A failed copy throws. A failed extract is retried once, the zip is kept,
     * and an error from the retry propagates. When it returns, the stored key is the packaged
     * one's (none), and the result is always true.
     */
    public final boolean unpackAssets() throws IOException {
        String assetPath = getAssetPath();
        String localPath = getLocalPath();
        LogUtil.log();
        LogUtil.log();
        if (!Utils.copyAsset(Config.getInstance().getContext(), assetPath, localPath)) {
            throw new IllegalArgumentException("assets 中不存在 main.upgrade.zip 文件!");
        }
        try {
            Utils.extract(localPath, "");
            Utils.deletePath(localPath);
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
            Utils.extract(localPath, "");
        }
        setMKey("");
        return true;
    }

    public final boolean verifyTempCopy() {
        // A new subdirectory named by the current milliseconds under tempDir/dirName keeps
        // repeated checks apart; the finally block deletes it whether the unzip and check succeed,
        // fail or throw.
        String tempDir = Config.getInstance().getConfigEntity().getTempDir()
                .concat(File.separator)
                .concat(this.dirName)
                .concat(File.separator)
                .concat("" + System.currentTimeMillis());
        try {
            Utils.unzip(getFile(), tempDir);
            // CheckSign is given the extracted entry file, not the zip itself.
            return CheckSign.check(new File(tempDir.concat(File.separator).concat(this.entryName)));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            Utils.deletePath(tempDir);
        }
    }

    /**
     * Static because it reads only the shared local directory;
     * FileUpgradeExternalInvoke.checkLocalFiles calls it before walking the entries.
     */
    public static boolean verifySignature() {
        return CheckSign.check(getBaseFile());
    }

    /**
     * Returns false when the local zip is absent or unzip throws; otherwise it returns the result
     * of unzip.
     */
    public final boolean validateLocal() {
        boolean result = false;
        try {
            if (getFile().exists()) {
                result = Utils.unzip(getFile(), "");
            }
        } catch (IOException e) {
            LOG.print(e.getMessage(), e);
        }
        return result;
    }

    public final boolean removeLocal() {
        return Utils.deleteFile(getFile());
    }

    @Override
    public final String getContent() throws IOException {
        // ensureFile runs first, so reading the content can unpack the assets again and throw from
        // the copy or the extract.
        return Utils.readFile(new File(ensureFile(), this.entryName));
    }

    private static File getBaseFile() {
        return new File(getBaseDir());
    }

    @Override
    public final File getFile() {
        return new File(getLocalPath());
    }

    private static String getBaseDir() {
        return Config.getInstance().getConfigEntity().getLocalDir();
    }

    private String getAssetPath() {
        return Config.getInstance().getConfigEntity().getAssetDir().concat(this.zipName);
    }

    /**
     * Paths are joined by plain concatenation, so the configured directories must end with a
     * separator: a local dir "/data/up/" and zip "main.zip" give "/data/up/main.zip".
     */
    private String getLocalPath() {
        return getBaseDir().concat(this.zipName);
    }
}

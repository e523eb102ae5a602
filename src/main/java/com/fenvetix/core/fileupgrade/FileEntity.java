package com.fenvetix.core.fileupgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvetix.library.encryption.Digest;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 主包配置 "config" 中的一项：{"dir": 目录, "file": 文件名, "type": "config" 表示又列出下级条目}
 */
public class FileEntity implements EntityInterface {
    static final int STATE_NONE = 0;
    static final int STATE_DOWNLOADING = 1;
    static final int STATE_DONE = 2;
    static final int STATE_ERROR = 3;

    private final String name;
    private final String directory;
    private final String fileName;
    private final String type;
    private int state = STATE_NONE;

    public FileEntity(String name, JSONObject json) {
        this.name = name;
        this.directory = json == null ? "" : json.optString("dir");
        this.fileName = json == null ? name : json.optString("file", name);
        this.type = json == null ? "" : json.optString("type");
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getDirName() {
        return directory;
    }

    public final String getDirectory() {
        return directory;
    }

    public final String getFileName() {
        return fileName;
    }

    public final boolean isConfigFile() {
        return "config".equals(type);
    }

    final int getState() {
        return state;
    }

    final void setState(int state) {
        this.state = state;
    }

    public final void clearState() {
        state = STATE_NONE;
    }

    /**
     * The key of the version last installed for this entry (empty before any download).
     */
    public final String getMKey() {
        return getPreferences().getString(name, "");
    }

    final void setMKey(String mKey) {
        getPreferences().edit().putString(name, mKey).commit();
    }

    static SharedPreferences getPreferences() {
        return Config.getInstance().getContext().getSharedPreferences("file_upgrade_mkey", Context.MODE_PRIVATE);
    }

    /**
     * Copies the packaged copy from the assets when no local copy is there yet.
     */
    public final boolean prepare() {
        if (getFile().exists()) {
            return true;
        }
        String assetPath = Config.getInstance().getConfigEntity().getAssetDir()
                .concat(directory).concat(File.separator).concat(fileName);
        return Utils.copyAsset(Config.getInstance().getContext(), assetPath, getFile().getPath());
    }

    public final boolean checkSign() {
        return CheckSign.check(new File(Config.getInstance().getConfigEntity().getLocalDir().concat(directory)));
    }

    @Override
    public final String getDigest() {
        return getFile().exists() ? Digest.digest(getFile()) : "";
    }

    @Override
    public final String getContent() throws IOException {
        return Utils.readFile(getFile());
    }

    @Override
    public final File getFile() {
        return new File(Config.getInstance().getConfigEntity().getLocalDir()
                .concat(directory).concat(File.separator).concat(fileName));
    }
}

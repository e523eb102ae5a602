package com.fenvetix.core.fileupgrade;

/**
 * Keeps the content FileUpgrade read for FileUpgradeExternalInvoke.readConfig.
 */
class FileUpgradeExternalInvoke$ReadConfigHandler implements FileUpgrade.ConfigReader {
    final FileUpgradeExternalInvoke invoke;
    private String result;

    FileUpgradeExternalInvoke$ReadConfigHandler(FileUpgradeExternalInvoke invoke, byte unused) {
        this.invoke = invoke;
    }

    @Override
    public final void onConfigRead(String tag, String content) {
        result = content;
    }

    final String getResult() {
        return result;
    }
}

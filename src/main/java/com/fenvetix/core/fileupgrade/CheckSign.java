package com.fenvetix.core.fileupgrade;

import java.io.File;

/**
 * 升级文件的签名校验。
 * The bundles are signed by the publisher; checking a signature needs the publisher's verifying
 * key, which this tree does not hold (none is made here). So every file or directory is refused:
 * a missing one because there is nothing to check, a present one because its signature can't be
 * verified. Callers then restore from the packaged assets or report the files invalid.
 */
final class CheckSign {

    private CheckSign() {
    }

    static boolean check(File file) {
        if (file == null || !file.exists()) {
            LOG.print("check sign: %s missing", file);
            return false;
        }
        LOG.print("check sign: no verifying key for %s", file.getPath());
        return false;
    }
}

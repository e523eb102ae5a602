package com.fenvetix.core.fileupgrade;

import java.io.File;
import java.io.IOException;

/**
 * 一个升级条目（主包或配置中的文件）
 */
interface EntityInterface {
    String getName();

    String getDirName();

    String getDigest();

    String getContent() throws IOException;

    File getFile();
}

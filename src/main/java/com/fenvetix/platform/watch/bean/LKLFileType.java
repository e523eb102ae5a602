package com.fenvetix.platform.watch.bean;

/**
 * 文件类型
 */
public enum LKLFileType {
    /**
     * 开机画面
     */
    TURNON,
    /**
     * 脚本
     */
    SCRIPT,
    /**
     * 文件版本
     */
    FILEVERSION
}

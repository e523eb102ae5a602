/*
 * The two file operations, delete and read, recorded inside LKLFileResult.
 */
package com.fenvetix.platform.watch.bean;

/**
 * 文件操作类型
 */
public enum LKLFileOperateType {
    /**
     * 删除
     */
    DELETE,
    READ
}

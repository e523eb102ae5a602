/*
 * Records which operation on which file type produced some raw bytes, plus a list of entries that
 * is set separately after construction.
 */
package com.fenvetix.platform.watch.bean;

import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.manage.ProFileResult;

import java.util.List;

public class LKLFileResult {

    /**
     * The logger is created per instance and keyed to the ProFileResult class rather than to this
     * one.
     */
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(ProFileResult.class);
    private LKLFileOperateType operateType;
    private LKLFileType fileType;//文件类型
    private byte[] fileData;
    /**
     * The constructor does not set this field, so getEntries returns null until setEntries is
     * called.
     */
    private List entries;

    public LKLFileResult(LKLFileOperateType operateType, LKLFileType fileType, byte[] data) {
        this.operateType = operateType;
        this.fileType = fileType;
        this.fileData = data;
    }

    public final List getEntries() {
        return this.entries;
    }

    public final void setEntries(List entries) {
        this.entries = entries;
    }
}

package com.fenvetix.platform.fileupgrade;

import com.fenvetix.core.fileupgrade.FileEntity;

import java.util.Vector;

class HandleResultActivity$2$1 implements Runnable {
    final HandleResultActivity$2 listener;

    HandleResultActivity$2$1(HandleResultActivity$2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        for (FileEntity entity : (Vector<FileEntity>) FileUpgradeManager.getInstance().getFileEntities()) {
            entity.clearState();
        }
        this.listener.activity.postMessage(1);
    }
}

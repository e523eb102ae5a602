package com.fenvetix.core.fileupgrade;

import com.fenvetix.core.http.HttpRequest;

import java.io.File;
import java.io.IOException;

/**
 * 下载一个升级条目，成功后写入本地文件并记下其 MKey
 */
class DownloadFile {
    final DownloadManager downloadManager;
    final EntityInterface entity;
    private final String url;
    private final String mKey;

    DownloadFile(DownloadManager downloadManager, EntityInterface entity, String url, String mKey) {
        this.downloadManager = downloadManager;
        this.entity = entity;
        this.url = url;
        this.mKey = mKey;
    }

    final void start() {
        HttpRequest request = new HttpRequest(Config.getInstance().getContext());
        request.setUrl(url);
        request.setResponseType(2);
        request.setRequestEvents(new DownloadFile$1(this, entity instanceof FileEntity, entity instanceof FileMainEntity));
        request.execute();
    }

    static void markStarted(FileEntity fileEntity) {
        fileEntity.setState(FileEntity.STATE_DOWNLOADING);
    }

    /**
     * The bytes replace the local file; a main package is unpacked in place only when its
     * signature checks, and its zip is then removed.
     */
    final void handleResult(Object result, boolean isFileEntity, boolean isMainEntity) {
        try {
            Utils.writeFile(entity.getFile(), (byte[]) result);
        } catch (IOException e) {
            LOG.print(e.getMessage(), e);
            if (isFileEntity) {
                handleFailure(entity.getFile(), (FileEntity) entity);
            }
            return;
        }
        if (isFileEntity) {
            FileEntity fileEntity = (FileEntity) entity;
            fileEntity.setMKey(mKey);
            fileEntity.setState(FileEntity.STATE_DONE);
            downloadManager.getDoneFiles().add(fileEntity);
        }
        if (isMainEntity) {
            FileMainEntity mainEntity = (FileMainEntity) entity;
            boolean verified = mainEntity.verifyTempCopy();
            mainEntity.setVerified(verified);
            mainEntity.setPrepared(verified && mainEntity.validateLocal());
            if (verified) {
                mainEntity.setMKey(mKey);
            }
            mainEntity.removeLocal();
        }
    }

    final void handleFailure(File file, FileEntity fileEntity) {
        LOG.print("failed to update %s", file);
        fileEntity.setState(FileEntity.STATE_ERROR);
        downloadManager.getErrorFiles().add(fileEntity);
    }

    final void finishFile(FileEntity fileEntity) {
        downloadManager.getPendingFiles().remove(fileEntity);
        if (downloadManager.getPendingFiles().isEmpty()) {
            downloadManager.onDownloadFinished(fileEntity);
        }
    }
}

package com.fenvetix.core.fileupgrade;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;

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
        request.setRequestEvents(new DownloadEvents(this, entity instanceof FileEntity, entity instanceof FileMainEntity));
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

    private static final class DownloadEvents extends IHttpRequestEvents {
        final DownloadFile downloadFile;

        final boolean isFileEntity;

        final boolean isMainEntity;

        /**
         * The two flags decide which bookkeeping runs. When isFileEntity is set, entity must be a
         * FileEntity. When isMainEntity is set, it must be a FileMainEntity. Otherwise the casts below
         * throw.
         */
        DownloadEvents(DownloadFile downloadFile, boolean isFileEntity, boolean isMainEntity) {
            this.downloadFile = downloadFile;
            this.isFileEntity = isFileEntity;
            this.isMainEntity = isMainEntity;
        }

        @Override
        public final void onStart(HttpRequest httpRequest) {
            super.onStart(httpRequest);
            LOG.print("start download < %s >", this.downloadFile.entity.getName());
            if (this.isFileEntity) {
                DownloadFile.markStarted((FileEntity) this.downloadFile.entity);
            }
        }

        @Override
        public final void onSuccess(HttpRequest httpRequest) {
            super.onSuccess(httpRequest);
            Object result = httpRequest.getResponse().getData();
            this.downloadFile.handleResult(result, this.isFileEntity, this.isMainEntity);
        }

        @Override
        public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
            super.onFailure(httpRequest, baseException);
            LogUtil.logFormatted("dowload %s file failed", baseException.getMessage());
            LOG.print("failure download < %s >", this.downloadFile.entity.getName());
            // A failed file entity is passed to handleFailure with its file. A failed main entity is only
            // marked not prepared.
            if (this.isFileEntity) {
                this.downloadFile.handleFailure(this.downloadFile.entity.getFile(), ((FileEntity) this.downloadFile.entity));
            }
            if (this.isMainEntity) {
                ((FileMainEntity) this.downloadFile.entity).setPrepared(false);
            }
        }

        @Override
        public final void onFinish(HttpRequest httpRequest) {
            super.onFinish(httpRequest);
            if (this.isFileEntity) {
                this.downloadFile.finishFile((FileEntity) this.downloadFile.entity);
            }
            // Only the main entity reports completion to the download manager. Plain file entities are
            // finished one by one above.
            if (this.isMainEntity) {
                this.downloadFile.downloadManager.onDownloadFinished(this.downloadFile.entity);
            }
        }
    }
}

package com.fenvetix.core.fileupgrade;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;

class DownloadFile$1 extends IHttpRequestEvents {
    final /* synthetic */ DownloadFile downloadFile;

final /* synthetic */ boolean isFileEntity;

final /* synthetic */ boolean isMainEntity;

/**
 * The two flags decide which bookkeeping runs. When isFileEntity is set, entity must be a
 * FileEntity. When isMainEntity is set, it must be a FileMainEntity. Otherwise the casts below
 * throw.
 */
DownloadFile$1(DownloadFile downloadFile, boolean isFileEntity, boolean isMainEntity) {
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
	DownloadFile downloadFile = this.downloadFile;
	boolean isFileEntity = this.isFileEntity;
	downloadFile.handleResult(result, isFileEntity, this.isMainEntity);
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
		DownloadManager manager = this.downloadFile.downloadManager;
		manager.onDownloadFinished(this.downloadFile.entity);
	}
}
}

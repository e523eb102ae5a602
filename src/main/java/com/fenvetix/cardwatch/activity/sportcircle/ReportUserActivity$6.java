package com.fenvetix.cardwatch.activity.sportcircle;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;

/**
 * Listener for the user report. On success it disables the button and sets submitted. On failure
 * the button is left as is, so the user can submit again.
 */
class ReportUserActivity$6 extends IHttpRequestEvents {
    final ReportUserActivity activity;

    ReportUserActivity$6(ReportUserActivity reportUserActivity) {
        this.activity = reportUserActivity;
    }

    @Override
    public final void onSuccess(HttpRequest request) {
        this.activity.buttonReport.setText("已提交，受理中");
        this.activity.buttonReport.setEnabled(false);
        this.activity.submitted = true;
    }

    @Override
    public final void onFailure(HttpRequest request, BaseException e) {
    }
}

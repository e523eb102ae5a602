package com.fenvetix.cardwatch.activity.sportcircle;

import android.app.Activity;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;

/**
 * Handles the read-state update; only success changes the activity result.
 */
class CircleMessageActivity$2 extends IHttpRequestEvents {
    final CircleMessageActivity outer;

    CircleMessageActivity$2(final CircleMessageActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void onSuccess(HttpRequest httpRequest) {
        super.onSuccess(httpRequest);
        // Lets the opener know the messages were marked read.
        outer.setResult(Activity.RESULT_OK);
    }

    @Override
    public final void onFailure(HttpRequest httpRequest, BaseException error) {
        super.onFailure(httpRequest, error);
    }
}

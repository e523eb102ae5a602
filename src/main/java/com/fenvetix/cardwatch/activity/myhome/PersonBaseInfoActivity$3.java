package com.fenvetix.cardwatch.activity.myhome;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;

/**
 * Upload callback. Only on success is the edited user saved locally. Failure just runs the default
 * handling.
 */
class PersonBaseInfoActivity$3 extends IHttpRequestEvents
{
    final PersonBaseInfoActivity activity;

    @Override
    public final void onSuccess(HttpRequest httprequest)
    {
        super.onSuccess(httprequest);
        activity.user.save();
    }

    @Override
    public final void onFailure(HttpRequest httprequest, BaseException baseexception)
    {
        super.onFailure(httprequest, baseexception);
    }

    PersonBaseInfoActivity$3(PersonBaseInfoActivity activity)
    {
        super();
        this.activity = activity;
    }
}

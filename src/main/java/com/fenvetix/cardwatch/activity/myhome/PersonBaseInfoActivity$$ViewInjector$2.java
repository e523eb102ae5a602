package com.fenvetix.cardwatch.activity.myhome;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener bound to the height row. It forwards to the activity's onClick.
 */
class PersonBaseInfoActivity$$ViewInjector$2 extends DebouncingOnClickListener
{
    final PersonBaseInfoActivity$$ViewInjector injector;
    final PersonBaseInfoActivity activity;

    @Override
    public final void doClick(View view)
    {
        activity.onClick(view);
    }

    PersonBaseInfoActivity$$ViewInjector$2(PersonBaseInfoActivity$$ViewInjector personbaseinfoactivity$$viewinjector, PersonBaseInfoActivity personbaseinfoactivity)
    {
        super();
        injector = personbaseinfoactivity$$viewinjector;
        activity = personbaseinfoactivity;
    }
}

package com.fenvetix.ui.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes and fills the view of one ConvenientBanner page.
 */
public interface Holder<T>
{
    View createView(Context context);

    void bindView(Context context, int position, T data);
}

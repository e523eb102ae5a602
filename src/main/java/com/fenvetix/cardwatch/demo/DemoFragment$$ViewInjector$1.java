package com.fenvetix.cardwatch.demo;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a list tap to showOperationDialog with the tapped position.
 */
class DemoFragment$$ViewInjector$1 implements AdapterView.OnItemClickListener {
    final DemoFragment$$ViewInjector injector;
    final DemoFragment fragment;

    DemoFragment$$ViewInjector$1(DemoFragment$$ViewInjector injector, DemoFragment fragment) {
        super();
        this.injector = injector;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long id) {
        this.fragment.showOperationDialog(i);
    }
}

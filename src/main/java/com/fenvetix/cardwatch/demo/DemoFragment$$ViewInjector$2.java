package com.fenvetix.cardwatch.demo;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The debouncing base class drops rapid repeat clicks, so one tap starts at most one scan.
 */
class DemoFragment$$ViewInjector$2 extends DebouncingOnClickListener {
    final DemoFragment$$ViewInjector injector;
    final DemoFragment fragment;

    DemoFragment$$ViewInjector$2(DemoFragment$$ViewInjector injector, DemoFragment fragment) {
        super();
        this.injector = injector;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View view) {
        this.fragment.startBluetoothScan();
    }
}

/*
 * Binds the fragment's list, empty-state text and console views by ID, and wires two click
 * handlers: tapping a row opens the operation dialog for that position, and the search control
 * starts a Bluetooth scan. inject must run before the fragment touches those fields, and reset
 * nulls them again when the view is torn down.
 */
package com.fenvetix.cardwatch.demo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvetix.cardwatch.R;

public class DemoFragment$$ViewInjector implements ButterKnife.Injector {
    @Override
    public void inject(ButterKnife.Finder finder, Object target, Object source) {
        // Casts to the fragment type, so any other target type throws ClassCastException here.
        inject(finder, (DemoFragment)target, source);
    }

    @Override
    public void reset(Object target) {
        reset((DemoFragment)target);
    }

    /**
     * The description strings appear only in error messages.
     */
    public void inject(ButterKnife.Finder finder, final DemoFragment target, Object source) {
        // findRequiredView fails when the ID is missing from the layout, so the casts that follow
        // can count on a view being present.
        View view = (View) finder.findRequiredView(source, R.id.listView, "field \'mListView\' and method \'onDeviceListItemClick\'");
        target.listView = (ListView) view;
        ((AdapterView)view).setOnItemClickListener(new DeviceItemClickListener(this, target));
        target.emptyView = (TextView) ((View)finder.findRequiredView(source, R.id.demo_fragment_id_1, "field \'mEmptyView\'"));
        target.consoleView = (TextView) ((View)finder.findRequiredView(source, R.id.demo_fragment_id_2, "field \'mTvConsole\'"));
        ((View) finder.findRequiredView(source, R.id.demo_fragment_id_3, "method \'search\'")).setOnClickListener(new SearchClickListener(this, target));
    }

    /**
     * Clears only the three view fields, so the fragment holds no views after onDestroyView.
     */
    public void reset(DemoFragment target) {
        target.listView = null;
        target.emptyView = null;
        target.consoleView = null;
    }

    /**
     * Passes the clicked position straight to showOperationDialog, which uses it as an index into
     * the fragment's devices list, so the adapter rows must stay in step with that list.
     */
    static class DeviceItemClickListener implements AdapterView.OnItemClickListener {
        final DemoFragment$$ViewInjector injector;
        final DemoFragment fragment;

        DeviceItemClickListener(DemoFragment$$ViewInjector injector, DemoFragment fragment) {
            super();
            this.injector = injector;
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            this.fragment.showOperationDialog(position);
        }
    }

    /**
     * Extends ButterKnife's debouncing listener, so the click body goes in doClick rather than in
     * onClick.
     */
    static class SearchClickListener extends DebouncingOnClickListener {
        final DemoFragment$$ViewInjector injector;
        final DemoFragment fragment;

        SearchClickListener(DemoFragment$$ViewInjector injector, DemoFragment fragment) {
            super();
            this.injector = injector;
            this.fragment = fragment;
        }

        @Override
        public final void doClick(View view) {
            this.fragment.startBluetoothScan();
        }
    }
}

/*
 * Wires four buttons of SampleMainActivity to its methods. inject looks up each button by id in
 * source through the finder and gives it a ButterKnife debouncing listener. Each listener's
 * doClick calls openWebPage, showBaseDialog, showAlertDialog or showProgressDialog, and reset has
 * nothing to undo.
 */
package com.fenvetix.cardwatch.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;

/**
 * Binds the buttons of {@code SampleMainActivity} to its handler methods.
 */
public class SampleMainActivity$$ViewInjector implements ButterKnife.Injector<SampleMainActivity> {

    /**
     * Sets the click listeners of the buttons in the given Activity instance.
     */
    @Override
    public void inject(final ButterKnife.Finder finder, final SampleMainActivity activity, final Object source) {
        ((View) finder.findRequiredView(source, R.id.btnOpenWebPage, "method 'onClick'")).setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            // findRequiredView fails with the quoted description if the id is missing from source.
            // doClick is reached only through ButterKnife's debouncing, which drops a click that
            // arrives right after another.
            @Override
            public final void doClick(android.view.View view) {
                // Opens the sample web page.
                activity.openWebPage();
            }
        });

        ((View) finder.findRequiredView(source, R.id.btnShowBaseDialog, "method 'showBaseDialog'")).setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(android.view.View view) {
                // Shows the plain dialog demo.
                activity.showBaseDialog();
            }
        });

        ((View) finder.findRequiredView(source, R.id.btnShowAlertDialog, "method 'showAlertDialog'")).setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(android.view.View view) {
                // Shows the three-button alert demo.
                activity.showAlertDialog();
            }
        });

        ((View) finder.findRequiredView(source, R.id.btnShowProgressDialog, "method 'showProgressDialog'")).setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(android.view.View view) {
                // Shows the progress dialog demo.
                activity.showProgressDialog();
            }
        });
    }

    /**
     * Nothing to reset; only click listeners are set by {@code inject}.
     */
    @Override
    public void reset(final SampleMainActivity target) {

    }
}

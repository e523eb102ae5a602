/*
 * Butter Knife view binding for HeartRateSeriesActivity. inject finds the two heart images, the
 * stopwatch, the stop button and the result text by id and assigns them to the activity's public
 * fields. reset sets the same fields back to null.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Injector;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.main.view.StopWatchView;

//Generated code from Butter Knife. Do not modify!
public class HeartRateSeriesActivity$$ViewInjector implements ButterKnife.Injector<HeartRateSeriesActivity> {
    @Override public void inject(ButterKnife.Finder finder, final HeartRateSeriesActivity target, Object source) {
        // Each lookup throws if its id is missing from the inflated layout, so the layout must
        // contain all five views.
        target.heartImageLeft = (ImageView) finder.findRequiredView(source, R.id.iv_heart1, "field 'ivHeart1'");
        target.heartImageRight = (ImageView) finder.findRequiredView(source, R.id.iv_heart2, "field 'ivHeart2'");
        target.stopWatchView = (StopWatchView) finder.findRequiredView(source, R.id.tv_stop_watch, "field 'tvStopWatch'");
        target.stopMeasureButton = (ImageView) finder.findRequiredView(source, R.id.iv_stop_measure, "field 'ivStopMeasure'");
        target.measureResultView = (TextView) finder.findRequiredView(source, R.id.tv_measure_result, "field 'tvMeasureResult'");
    }

    @Override public void reset(HeartRateSeriesActivity target) {
        // Clearing mirrors inject field for field.
        target.heartImageLeft = null;
        target.heartImageRight = null;
        target.stopWatchView = null;
        target.stopMeasureButton = null;
        target.measureResultView = null;
    }
}

package com.fenvetix.cardwatch.activity.home.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Injector;

import com.fenvetix.cardwatch.activity.home.main.view.CubicLineChart;

//Generated code from Butter Knife. Do not modify!
public class HeartRateDetailActivity$$ViewInjector implements ButterKnife.Injector<HeartRateDetailActivity> {
    /**
     * Binds each field to its view by resource id. findRequiredView fails if the layout lacks the
     * view, so the ids must match activity_heart_rate_detail.
     */
    @Override public void inject(ButterKnife.Finder finder, final HeartRateDetailActivity target, Object source) {
        // The quoted names only label the error message when a view is missing. They do not select
        // the view.
        target.titleTimeView = (TextView) finder.findRequiredView(source, 2131624331, "field 'tvTitleTime'");
        target.chart = (CubicLineChart) finder.findRequiredView(source, 2131624332, "field 'chart'");
        target.maxRateView = (TextView) finder.findRequiredView(source, 2131624334, "field 'tvMaxRate'");
        target.avgRateView = (TextView) finder.findRequiredView(source, 2131624337, "field 'tvAvgRate'");
        target.minRateView = (TextView) finder.findRequiredView(source, 2131624335, "field 'tvMinRate'");
        target.hourView = (TextView) finder.findRequiredView(source, 2131624338, "field 'tvHour'");
        target.minuteView = (TextView) finder.findRequiredView(source, 2131624339, "field 'tvMinute'");
        target.secondView = (TextView) finder.findRequiredView(source, 2131624340, "field 'tvSecond'");
    }

    /**
     * Clears every bound view so the activity holds no views after reset. Keep this list in step
     * with inject.
     */
    @Override public void reset(HeartRateDetailActivity target) {
        target.titleTimeView = null;
        target.chart = null;
        target.maxRateView = null;
        target.avgRateView = null;
        target.minRateView = null;
        target.hourView = null;
        target.minuteView = null;
        target.secondView = null;
    }
}

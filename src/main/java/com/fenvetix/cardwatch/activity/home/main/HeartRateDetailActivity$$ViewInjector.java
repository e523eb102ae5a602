/*
 * Butter Knife view binding for HeartRateDetailActivity. inject looks up each required view by id
 * in the source and casts it into the activity's public field. reset clears those same fields. The
 * fields must stay non-private and in this package because this class assigns them directly.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Injector;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.main.view.CubicLineChart;

//Generated code from Butter Knife. Do not modify!
public class HeartRateDetailActivity$$ViewInjector implements ButterKnife.Injector<HeartRateDetailActivity> {
    @Override public void inject(ButterKnife.Finder finder, final HeartRateDetailActivity target, Object source) {
        // findRequiredView throws when the id is absent from the layout; the quoted text only
        // labels that error.
        target.titleTimeView = (TextView) finder.findRequiredView(source, R.id.tv_title_time, "field 'tvTitleTime'");
        target.chart = (CubicLineChart) finder.findRequiredView(source, R.id.chart, "field 'chart'");
        target.maxRateView = (TextView) finder.findRequiredView(source, R.id.tv_max_rate, "field 'tvMaxRate'");
        target.avgRateView = (TextView) finder.findRequiredView(source, R.id.tv_avg_rate, "field 'tvAvgRate'");
        target.minRateView = (TextView) finder.findRequiredView(source, R.id.tv_min_rate, "field 'tvMinRate'");
        target.hourView = (TextView) finder.findRequiredView(source, R.id.tv_hour, "field 'tvHour'");
        target.minuteView = (TextView) finder.findRequiredView(source, R.id.tv_minute, "field 'tvMinute'");
        target.secondView = (TextView) finder.findRequiredView(source, R.id.tv_second, "field 'tvSecond'");
    }

    @Override public void reset(HeartRateDetailActivity target) {
        // Drops every view reference, so the activity holds no views after unbinding.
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

/*
 * Binds the ten view fields of HeartRateActivity from a view source through ButterKnife's Finder,
 * and clears them again. inject looks up each id with findRequiredView, and the quoted description
 * names the field in the error ButterKnife raises when that view is absent. reset nulls exactly
 * the same fields so the target stops holding the views. The ids and fields match those that
 * HeartRateActivity.bindViews assigns with findViewById.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.main.view.ScrollLayout;
import com.fenvetix.cardwatch.activity.home.main.view.SineView;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

public class HeartRateActivity$$ViewInjector implements ButterKnife.Injector<HeartRateActivity> {
    public void inject(ButterKnife.Finder finder, HeartRateActivity target, Object source) {
        target.tvHeartRate = (TextView) finder.findRequiredView(source, R.id.tv_heart_rate, "field 'tvHeartRate'");
        target.imgControl = (ImageView) finder.findRequiredView(source, R.id.img_control, "field 'imgControl'");
        target.tvControl = (TextView) finder.findRequiredView(source, R.id.tv_control, "field 'tvControl'");
        target.mListView = (RefreshListView) finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
        target.sine = (SineView) finder.findRequiredView(source, R.id.sine, "field 'sine'");
        target.lastMeasureHint = (TextView) finder.findRequiredView(source, R.id.tv_last_measure_hint, "field 'lastMeasureHint'");
        target.rlShow = (RelativeLayout) finder.findRequiredView(source, R.id.rl_show, "field 'rlShow'");
        target.llFail = (LinearLayout) finder.findRequiredView(source, R.id.ll_measure_fail, "field 'llFail'");
        target.slHeartRate = (ScrollLayout) finder.findRequiredView(source, R.id.sl_heart_rate, "field 'slHeartRate'");
        target.imgSeriesMeasure = (ImageView) finder.findRequiredView(source, R.id.img_series_measure, "field 'imgSeriesMeasure'");
    }

    /**
     * Must clear every field inject sets; a field added to one of these methods needs adding to
     * the other.
     */
    public void reset(HeartRateActivity target) {
        target.tvHeartRate = null;
        target.imgControl = null;
        target.tvControl = null;
        target.mListView = null;
        target.sine = null;
        target.lastMeasureHint = null;
        target.rlShow = null;
        target.llFail = null;
        target.slHeartRate = null;
        target.imgSeriesMeasure = null;
    }
}

/*
 * Shows one day's sport and sleep summary passed in the launching intent. The date extra sets the
 * title, the content extra is a JSON object with optional sport and sleep objects, and a read
 * extra controls the stamp animation. initContent finds the views and runs showDetails, which
 * fills the text and records whether each goal was reached. onWindowFocusChanged uses those two
 * flags to show and animate the goal stamps, while a missed goal turns no text green and hides its
 * stamp.
 */
package com.fenvetix.cardwatch.activity.home;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.ui.component.TwoLineTextView;

import org.json.JSONObject;

/**
 * 类的用途 : 运动、睡眠心情的详情页
 */
public class HealthDetailActivity extends AppBaseActivity {

    private TextView sportTitleView;
    private TextView sleepTitleView;
    private TextView sportContentView;
    private TextView sleepContentView;
    private TextView stepCountView;
    private TextView distanceView;
    private TextView calorieView;
    private TextView stepUnitView;
    private TextView distanceUnitView;
    private TextView calorieUnitView;
    private ImageView sportStampView;
    private ImageView sleepStampView;
    /**
     * 标记运动量是否达到目标
     */
    private boolean sportGoalReached = false;
    /**
     * 标记睡眠是否达到目标
     */
    private boolean sleepGoalReached = false;
    private TwoLineTextView totalSleepView;
    private TwoLineTextView deepSleepView;
    private TwoLineTextView shallowSleepView;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail_health);
        initViews();
        showDetails();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every window focus change, gaining and losing alike, so the stamps are set again
        // and the animation can replay each time.
        AnimationSet animationSet = new AnimationSet(true);
        // Fades from transparent to opaque while shrinking from three times size to normal around
        // the view's centre, both over 500 ms; setFillAfter keeps the final frame, and the true
        // argument makes both parts share one interpolator.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);
        ScaleAnimation scale = new ScaleAnimation(3.0f, 1.0f, 3.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(500);
        animationSet.addAnimation(scale);
        animationSet.setFillAfter(true);
        // Both flags come from showDetails, and this one animation set serves both stamps.
        if (sportGoalReached) {
            sportStampView.setImageResource(R.drawable.stamp);
            // A missing read extra counts as false, so the stamp animates unless the caller passes
            // read as true.
            if (!getIntent().getBooleanExtra("read", false))
                sportStampView.startAnimation(animationSet);
        }
        if (sleepGoalReached) {
            sleepStampView.setImageResource(R.drawable.stamp);
            if (!getIntent().getBooleanExtra("read", false))
                sleepStampView.startAnimation(animationSet);
        }
    }

    /**
     * 初始化界面引用
     */
    private void initViews() {
        sportTitleView = (TextView) findViewById(R.id.sport_title);
        sleepTitleView = (TextView) findViewById(R.id.sleep_title);
        sportContentView = (TextView) findViewById(R.id.sport_content);
        sleepContentView = (TextView) findViewById(R.id.sleep_content);
        sportStampView = (ImageView) findViewById(R.id.sport_stamp_view);
        sleepStampView = (ImageView) findViewById(R.id.sleep_stamp_view);
        stepCountView = (TextView) findViewById(R.id.step_count_view);
        distanceView = (TextView) findViewById(R.id.distance_view);
        calorieView = (TextView) findViewById(R.id.calorie_view);
        stepUnitView = (TextView) findViewById(R.id.step_unit_view);
        distanceUnitView = (TextView) findViewById(R.id.distance_unit_view);
        calorieUnitView = (TextView) findViewById(R.id.calorie_unit_view);
        totalSleepView = (TwoLineTextView) findViewById(R.id.total_sleep_view);
        deepSleepView = (TwoLineTextView) findViewById(R.id.deep_sleep_view);
        shallowSleepView = (TwoLineTextView) findViewById(R.id.shallow_sleep_view);
    }

    /**
     * 加载界面数据展示
     */
    private void showDetails() {
        if (getIntent() != null) {
            // Arrives as yyyy-MM-dd and is rewritten to MM/dd, then trimmed: a leading 0 is
            // dropped and a 0 in the next-to-last place is removed, so 0M/0d becomes M/d, while a
            // day ending in 0 keeps it because lastIndexOf finds that final 0 instead.
            String dateText = getIntent().getStringExtra("date");

            if (StringUtil.isNotEmpty(dateText)) {
                try {
                    String date = DateUtil.convertDateFormat(dateText, "yyyy-MM-dd", "MM/dd");
                    if (date.startsWith("0")) {
                        date = date.substring(1, date.length());
                    }
                    int temp = date.lastIndexOf("0");
                    if (temp == date.length() - 2) {
                        date = date.substring(0, temp) + date.substring(temp + 1, date.length());
                    }
                    navigationBar.setTitle(String.format(context.getResources().getString(R.string.health_details_date), date));
                } catch (Exception e) {
                    e.getMessage();
                    LogUtil.log();
                }
            }

            String jsonArrays = getIntent().getStringExtra("content");
            if (StringUtil.isNotEmpty(jsonArrays)) {
                try {
                    // sport and sleep are read with optJSONObject, so either may be missing or
                    // empty and its section then stays as laid out; invalid JSON jumps to the
                    // catch and nothing is filled.
                    JSONObject jsonObject = new JSONObject(jsonArrays);
                    JSONObject sport = jsonObject.optJSONObject("sport");
                    if (sport != null && sport.length() > 0) {
                        sportTitleView.setText(sport.optString("title"));
                        sportContentView.setText(sport.optString("content"));

                        String step = sport.optString("step");
                        String disatance = sport.optString("distance");
                        String calorie = sport.optString("calorie");
                        // Values are cut by length: three characters off the step count, two off
                        // distance and calorie, so a 7-character step value shows its first 4. A
                        // value shorter than its cut, including a missing key read as empty,
                        // throws, and the catch then skips the rest, sleep section included.
                        stepCountView.setText(step.substring(0, step.length() - 3));
                        distanceView.setText(disatance.substring(0, disatance.length() - 2));
                        calorieView.setText(calorie.substring(0, calorie.length() - 2));

                        // Only the exact string 1 counts as reached; any other value or a missing
                        // key leaves the goal unmet and hides the stamp.
                        sportGoalReached = sport.optString("getGoal").equals("1") ? true : false;

                        if (sportGoalReached) {
                            sportTitleView.setTextColor(getResources().getColor(R.color.text_green));
                            stepCountView.setTextColor(getResources().getColor(R.color.text_green));
                            distanceView.setTextColor(getResources().getColor(R.color.text_green));
                            calorieView.setTextColor(getResources().getColor(R.color.text_green));
                            stepUnitView.setTextColor(getResources().getColor(R.color.text_green));
                            distanceUnitView.setTextColor(getResources().getColor(R.color.text_green));
                            calorieUnitView.setTextColor(getResources().getColor(R.color.text_green));
                        } else sportStampView.setVisibility(View.GONE);

                    }
                    JSONObject sleep = jsonObject.optJSONObject("sleep");
                    if (sleep != null && sleep.length() > 0) {
                        sleepTitleView.setText(sleep.optString("title"));
                        sleepContentView.setText(sleep.optString("content"));

                        // The three sleep values are shown as given, without trimming.
                        totalSleepView.setSecondLineText(sleep.optString("totalSleep"));
                        deepSleepView.setSecondLineText(sleep.optString("deepSleep"));
                        shallowSleepView.setSecondLineText(sleep.optString("shallowSleep"));
                        sleepGoalReached = sleep.optString("getGoal").equals("1") ? true : false;
                        if (sleepGoalReached) {
                            sleepGoalReached = true;
                            sleepTitleView.setTextColor(getResources().getColor(R.color.text_green));
                            // The values turn green together with the title.
                            totalSleepView.setSecondLineTextColor(getResources().getColor(R.color.text_green));
                            deepSleepView.setSecondLineTextColor(getResources().getColor(R.color.text_green));
                            shallowSleepView.setSecondLineTextColor(getResources().getColor(R.color.text_green));
                        } else sleepStampView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.getMessage();
                    LogUtil.log();
                }
            }
        }
    }

}

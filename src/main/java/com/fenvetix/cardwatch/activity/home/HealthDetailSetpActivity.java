/*
 * Shows one day's sport result from the same date and content extras as HealthDetailActivity, with
 * a walking figure that alternates between two images while the goal is met. showDetails fills the
 * date and the three values and, unless getGoal is 0, starts animTimer. The timer's task posts a
 * rising frame number to handler every 500 ms, and handler swaps the image by frame parity. The
 * timer is cancelled on the back button and in onDestroy, where queued frame messages are also
 * removed.
 */
package com.fenvetix.cardwatch.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 类的用途 : 运动达标详情页
 */
public class HealthDetailSetpActivity extends AppBaseActivity implements View.OnClickListener {

    private TextView dateText;
    private TextView messageText;
    private TextView stepText;
    private TextView distanceText;
    private TextView calorieText;
    private ImageView badgeIcon;
    ImageView walkIcon;
    private ImageButton backButton;
    private Timer animTimer;
    private TimerTask animTask;
    /**
     * Counts timer ticks from 1; the task increments it on the timer thread, and each message
     * carries the value from its own tick.
     */
    int frameIndex = 1;
    private final int MSG_ANIMATE = 555555;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.health_detailpager_run);
        initViews();
        showDetails();
    }

    private void initViews() {
        navigationBar.setVisibility(View.GONE);
        walkIcon = (ImageView) findViewById(R.id.walker);
        badgeIcon = (ImageView) findViewById(R.id.badge);
        stepText = (TextView) findViewById(R.id.run_step_text);
        distanceText = (TextView) findViewById(R.id.run_kilometer_text);
        calorieText = (TextView) findViewById(R.id.run_largecalorie_text);
        messageText = (TextView) findViewById(R.id.message);
        dateText = (TextView) findViewById(R.id.data_notice_txt);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        // A java.util.TimerTask can be scheduled only once, so this single task depends on
        // showDetails starting the timer at most once.
        animTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MSG_ANIMATE;
                msg.obj = frameIndex;
                // The timer thread never touches views; the frame number goes through handler
                // instead.
                handler.sendMessage(msg);
                frameIndex++;
            }
        };
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ANIMATE:
                    int index = (Integer) msg.obj;
                    // Even frames show one image and odd frames the other, so the figure flips
                    // every 500 ms.
                    if (index % 2 == 0) {
                        walkIcon.setImageResource(R.drawable.happierson);
                    } else
                        walkIcon.setImageResource(R.drawable.happyperson);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 加载界面数据展示
     */
    private void showDetails() {
        if (getIntent() != null) {
            // This local string shadows the dateText field, which is why the view is reached as
            // this.dateText below; the date is shortened as in HealthDetailActivity, so 0M/0d
            // becomes M/d.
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
                    this.dateText.setText(String.format(context.getResources().getString(R.string.health_details_date), date));
                } catch (Exception e) {
                    e.getMessage();
                    LogUtil.log();
                }
            }
            String jsonArrays = getIntent().getStringExtra("content");
            if (StringUtil.isNotEmpty(jsonArrays)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonArrays);
                    JSONObject sport = jsonObject.optJSONObject("sport");
                    if (sport != null && sport.length() > 0) {
                        String step = sport.optString("step");
                        String disatance = sport.optString("distance");
                        String calorie = sport.optString("calorie");
                        // Cut by length as in HealthDetailActivity; a value too short throws, and
                        // the catch skips the rest, so the timer never starts.
                        stepText.setText(step.substring(0, step.length() - 3));
                        distanceText.setText(disatance.substring(0, disatance.length() - 2));
                        calorieText.setText(calorie.substring(0, calorie.length() - 2));
                        // Only the exact string 0 counts as missed; any other value, including a
                        // missing key read as empty, counts as reached and starts the animation.
                        boolean sportGoalMissed = sport.optString("getGoal").equals("0") ? true : false;
                        if (sportGoalMissed) {
                            walkIcon.setImageResource(R.drawable.run_walker0);
                            badgeIcon.setImageResource(R.drawable.run_add0);
                            messageText.setTextColor(Color.BLACK);
                            messageText.setText("好可惜，要继续努力哦！");
                        } else {
                            animTimer = new Timer();
                            // First frame after 500 ms, then one every 500 ms until cancelled.
                            animTimer.schedule(animTask, 500, 500);
                            messageText.setTextColor(getResources().getColor(R.color.bg_green));
                            messageText.setText("恭喜你，运动达标啦！");
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                    LogUtil.log();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                // The timer is cancelled here and again in onDestroy for other ways of leaving
                // the screen.
                if (animTimer != null) {
                    animTimer.cancel();
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (animTimer != null) {
            animTimer.cancel();
        }
        // Drops frame messages already queued so handler does not change the image after
        // destruction.
        handler.removeMessages(MSG_ANIMATE);
        super.onDestroy();
    }
}

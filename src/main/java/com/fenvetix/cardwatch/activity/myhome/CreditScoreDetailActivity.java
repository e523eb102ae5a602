/*
 * Shows the credit score detail screen. It hides the shared navigation bar in favor of the
 * layout's own title bar, which fades in as the page scrolls past the info section. loadScores
 * reads five component scores and a total for the session user's mobile from CreditUser. It hands
 * them to CreditScoreView and highlights one of five level labels by the total. Tapping a score
 * item, the help icon or the popup button opens a single reused CreditScoreDetailPopWindow at a
 * page while dimming the window, and dismissing it restores full opacity.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.platform.bean.CreditUser;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.component.CreditScoreView;
import com.fenvetix.ui.listscrollview.MyScrollView;

import java.util.Map;

public class CreditScoreDetailActivity extends AppBaseActivity implements View.OnClickListener {
    private Context context;
    private User user;
    private CreditScoreView scoreView;
    private ImageView helpButton;
    View titleBar;
    /**
     * loadScores overwrites these values during initViews.
     */
    int[] scores = {170, 120, 160, 170, 160};
    int totalScore = 0;

    /**
     * Created on first use and then reused. Each show just switches its page.
     */
    CreditScoreDetailPopWindow popWindow;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.activity_credit_detail);

        user = ApplicationEx.getInstance().getSession().getUser();

        initViews();
    }

    private void initViews() {
        navigationBar.setTitle("青鸟信用分");
        navigationBar.setActionIcon(R.drawable.icon_help);
        // The navigation bar is configured and then hidden. The title and buttons in the layout
        // take its place.
        navigationBar.setVisibility(View.GONE);

        findViewById(R.id.view_top).setBackgroundColor(0);
        ((TextView) findViewById(R.id.tv_pagetitle)).setText("青鸟信用分");
        titleBar = findViewById(R.id.title_bar_header);

        helpButton = (ImageView) findViewById(R.id.btn_right);
        helpButton.setBackgroundResource(R.drawable.icon_help);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(this);

        ImageView backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setImageResource(R.drawable.icon_back2);
        backButton.setOnClickListener(this);

        findViewById(R.id.btn_popup).setOnClickListener(this);

        scoreView = (CreditScoreView) findViewById(R.id.view_score);
        scoreView.setItemClickListener(new CreditScoreView.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showPopWindow(position);
            }
        });

        // Runs after the item listener is set. The order of the scores here fixes which position
        // each item click reports.
        loadScores();

        //titleBar 渐变
        MyScrollView scrollView = (MyScrollView) findViewById(R.id.scrollview);
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {

            @Override
            public void onScrolled(int scrollY) {
                // Example: if the info layout is 400 px tall, scrollY 100 gives alpha 0.25. At 400
                // or more the bar is fully opaque. If the height is 0, the range test fails and
                // alpha is 1, so there is no division by zero.
                int imageHeight = findViewById(R.id.infoLayout).getHeight();
                if( scrollY < imageHeight && scrollY >= 0 ) {
                    titleBar.setAlpha(scrollY*1.0f/imageHeight);
                } else {
                    titleBar.setAlpha(1.0f);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch(view.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.btn_right:
                showPopWindow(0);
                break;
            case R.id.btn_popup:
                showPopWindow(0);
                break;
            default:
                break;
        }
    }

    /**
     * Example: a total of 450 highlights level 2, and 700 or more highlights level 5. Only one
     * label is styled, since this runs once per load.
     */
    private void highlightLevel(int rank) {
        if ( rank < 400 ) {
            setLevelStyle((TextView) findViewById(R.id.tv_level1));
        } else if (rank < 500 ){
            setLevelStyle((TextView) findViewById(R.id.tv_level2));
        } else if ( rank < 600 ) {
            setLevelStyle((TextView) findViewById(R.id.tv_level3));
        } else if ( rank < 700 ) {
            setLevelStyle((TextView) findViewById(R.id.tv_level4));
        } else {
            setLevelStyle((TextView) findViewById(R.id.tv_level5));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setLevelStyle(TextView levelTv) {
        levelTv.setBackground(getResources().getDrawable(R.drawable.history_label_color));
        levelTv.setPadding(0, 0, 0, 6);
        levelTv.setTextColor(Color.WHITE);
    }

    private void loadScores() {
        // These casts are unchecked. A missing key gives null, and unboxing it throws
        // NullPointerException.
        Map map = CreditUser.getInstance(user.getMobile()).toMap();
        int iPerformance = (Integer) map.get("iPerformance");
        int iCreditRecord = (Integer) map.get("iCreditRecord");
        int iSociety = (Integer) map.get("iSociety");
        int iTrans = (Integer) map.get("iTrans");
        int iDegree = (Integer) map.get("iDegree");

        scores = new int[]{iPerformance, iCreditRecord, iSociety, iTrans, iDegree};
        totalScore = (Integer) map.get("totalScore");
        scoreView.setScores(scores, totalScore);
        highlightLevel(totalScore);
    }


    /**
     * Changing the alpha of the whole activity window is what dims the screen behind the popup.
     */
    final void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.alpha = alpha;
        getWindow().setAttributes(param);
    }

    final void showPopWindow(int page) {
        setWindowAlpha(0.5F);
        if (popWindow == null) {
            // initPage matters only on creation. setPage below handles every later show.
            popWindow = new CreditScoreDetailPopWindow(context, page);
        }

        popWindow.setPage(page);

        popWindow.showAtLocation((View) this.findViewById(R.id.scrollview), Gravity.CENTER, 0, 0);
        popWindow.setOutsideTouchable(false);
        // A new listener replaces the previous one on each show. It restores the dimming set
        // above.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0F);
            }
        });
    }
}

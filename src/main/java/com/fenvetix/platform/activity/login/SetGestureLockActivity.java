/*
 * Lets the logged-in user set a gesture by drawing it twice. A first drawing of four or more cells
 * is held in firstPattern. The second is compared with it, and on a match its row-column string is
 * digested with the same encoding the login gesture screen uses, stored on the session user and
 * saved, and the screen finishes with RESULT_OK. A mismatch drops the first drawing so the user
 * starts over. Opened with the action "com.set.gesture.guide", back is blocked and the nav bar
 * shows an action button that records skipping for this mobile.
 */
package com.fenvetix.platform.activity.login;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.ScreenAdapter;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.module.lockpattern.LockPatternView;
import com.fenvetix.ui.module.lockpattern.LockPatternView.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * <P>设置手势
 */
public class SetGestureLockActivity extends BaseActionBarActivity
        implements LockPatternView.OnPatternListener {


    private NavigationBar navigationBar2;
    private TextView promptText;
    private LockPatternView patternView;

    /**
     * Empty means the first drawing is awaited; otherwise it holds the cells the second drawing
     * must repeat.
     */
    private List firstPattern = new ArrayList();
    //是否是新用户引导跳转到此页面
    String intentAction = "";


    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.plat_activity_register_lockpattern);
        // A missing action becomes "", so the later equals calls always have a string to compare.
        intentAction = getIntent().getAction();
        if (intentAction == null) {
            intentAction = "";
        }
        initViews();
        ScreenAdapter.adapt(this, patternView);
    }

    private void initViews() {
        navigationBar.setVisibility(View.GONE);
        navigationBar2 = (NavigationBar) findViewById(R.id.id_gesture_navigation_bar);
        navigationBar2.setTitle(R.string.plat_set_gesture_password);
        if (intentAction.equals("com.set.gesture.guide")) {
            navigationBar2.setBackBtnVisibility(View.GONE);
            navigationBar2.setActionBtnVisibility(View.VISIBLE);
        } else {
            navigationBar2.setBackBtnVisibility(View.VISIBLE);
            navigationBar2.setActionBtnVisibility(View.GONE);
        }
        navigationBar2.setOnNavBarClickListener(new NavigationBar.OnNavBarClickListener() {
            @Override
            public void onNavItemClick(NavigationBar.NavigationBarItem type) {
                if (intentAction.equals("com.set.gesture.guide")) {
                    if (type == NavigationBar.NavigationBarItem.action) {
                        // The skip flag is stored per user under "igonre_set_gesture" plus the
                        // mobile, which needs a session user to be present.
                        LklPreferences.getInstance().setBoolean("igonre_set_gesture" + ApplicationEx.getInstance().getSession().getUser().getMobile(), true);
                        setResult(RESULT_OK);
                        finish();
                    } else if (type == NavigationBar.NavigationBarItem.back) {
                        finish();
                    }
                } else {
                    if (type == NavigationBar.NavigationBarItem.back) {
                        finish();
                    }
                }
            }
        });
        promptText = (TextView) findViewById(R.id.lock_pattern_top_prompt_text);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        patternView.setOnPatternListener(this);
    }

    @Override
    public void onBackPressed() { //新用户引导时屏蔽返回事件
        if (!intentAction.equals("com.set.gesture.guide")) {
            finish();
        }
    }

    @Override
    public final void onPatternDetected(List pattern) {
        if (pattern != null) {
            if (firstPattern.size() <= 0) {
                // One to three cells is refused; an empty pattern goes to the else branch, but
                // adding nothing leaves firstPattern empty, so the screen stays on the first
                // drawing.
                if (pattern.size() > 0 && pattern.size() < 4) {
                    promptText.setText(R.string.plat_set_gesture_password_error);
                    promptText.setTextColor(Color.parseColor("#ff3e3e"));
                    patternView.clearPattern();
                } else {
                    promptText.setText(R.string.plat_reset_gesture_password_prompt);
                    promptText.setTextColor(Color.WHITE);
                    firstPattern.clear();
                    firstPattern.addAll(pattern);
                    patternView.clearPattern();
                }
            } else {
                // List equality compares the cells in order, so the same cells drawn in another
                // order do not match.
                if (firstPattern.equals(pattern)) {
                    promptText.setText(R.string.plat_set_success);
                    promptText.setTextColor(Color.WHITE);
                    ToastUtil.show(this, getString(R.string.plat_set_success), 0);
                    StringBuilder buffer = new StringBuilder();
                    for (int i = 0; i < firstPattern.size(); i++) {
                        Cell cell = (Cell) firstPattern.get(i);
                        buffer.append(cell.getRow()).append(cell.getColumn());
                    }
                    // Setting a gesture turns this mobile's skip flag back off.
                    LklPreferences.getInstance().setBoolean("igonre_set_gesture" + ApplicationEx.getInstance().getSession().getUser().getMobile(),false);

                    User user = ApplicationEx.getInstance().getSession().getUser();
                    // Uses the same row-column encoding and digest as the login gesture check, so
                    // the same drawing matches there later.
                    user.setGesturePwd(Digest.digest(buffer.toString()));
                    user.save();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    promptText.setText(R.string.plat_reset_gesture_password_error);
                    promptText.setTextColor(Color.parseColor("#ff3e3e"));
                    // After a mismatch the next drawing counts as a new first drawing.
                    firstPattern.clear();
                }
                // The drawing is cleared after both outcomes of the second stage.
                patternView.clearPattern();
            }
        }
    }
}

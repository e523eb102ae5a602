/*
 * Base screen that wraps each subclass layout under a shared navigation bar and gates content
 * behind login. onCreate either calls initContent directly or starts a login flow whose request
 * codes return through onActivityResult to decide whether to initialise or finish. onStop records
 * when the app left the foreground. onStart uses that time to run a bundle-file check after ten
 * minutes and to re-lock after five minutes. The loginInProgress flag, shared by these paths,
 * keeps the background re-lock from firing while a login screen is already open.
 */
package com.fenvetix.platform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.avos.avoscloud.AVAnalytics;
import com.fenvetix.core.base.LKLActionBarActivity;
import com.fenvetix.core.base.LKLActivityDelegate;
import com.fenvetix.library.DebugConfig;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.activity.login.LoginActivity;
import com.fenvetix.platform.activity.login.LoginGestureLockActivity;
import com.fenvetix.platform.activity.protocal.StatusBarCompat;
import com.fenvetix.platform.bean.CreditUser;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.fileupgrade.CheckBundleTask;
import com.fenvetix.platform.fileupgrade.ValidateFileHandler;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.NavigationBar;

/**
 * Base activity with a navigation bar, login check on creation and
 * re-validation after the app has been in the background.
 */
public abstract class BaseActionBarActivity extends LKLActionBarActivity implements View.OnClickListener, NavigationBar.OnNavBarClickListener {

    /**
     * Assigned only by setContentView(int), so subclasses that use the View overloads have no bar
     * reference.
     */
    public NavigationBar navigationBar;
    private FrameLayout contentContainer;

    protected abstract void initContent(Bundle savedInstanceState);

    private Bundle savedBundle;
    public Context context;

    /**
     * Window in milliseconds within which a second tap on the same view is ignored.
     */
    private static long DOUBLE_CLICK_INTERVAL = 800;

    private long lastClickTime = 0L;
    private long lastClickViewId = 0L;

    /**
     * True from startLoginFlow until a login result arrives; while set, onStart skips the
     * background re-lock.
     */
    private boolean loginInProgress = false;

    private ValidateFileHandler fileHandler;

	/**
	 * Cleared by onStop when the whole app, not just this screen, goes to the background; read by
	 * onStart on return.
	 */
	private boolean inForeground = true;

	/**
	 * Timestamp of going to the background; zero means none is recorded, which onStart turns into
	 * a duration of -1000 ms, that is zero minutes.
	 */
	private long backgroundTime = 0L;

    @Override
    protected LKLActivityDelegate delegate() {
        // Supplies the BusinessLauncher singleton as the delegate the base activity class uses.
        return BusinessLauncher.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is swallowed and printed only in debug builds, leaving the
        // activity open but possibly without content.
        try {
	        StatusBarCompat.apply(this);
            context = this;
            savedBundle = savedInstanceState;
            // Subclasses that override needLogin to return false always get their content
            // immediately.
            if (needLogin()) {
                if (ApplicationEx.getInstance().getSession().isLoggedIn()) {
                    loginInProgress = false;
                    init(savedInstanceState);
                } else {
                    startLoginFlow();
                }
            } else {
                loginInProgress = false;
                init(savedInstanceState);
            }
        } catch (Exception ex) {
            if (DebugConfig.DEBUG) {
                ex.printStackTrace();
            }
        }
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	registerFileReceiver();
    	boolean wasInBackground = !inForeground;
    	// Captured before the block below zeroes backgroundTime, so the re-lock check still sees
    	// the real absence.
    	long bgDuration = backgroundTime > 0 ? System.currentTimeMillis() - backgroundTime : -1000L;
    	// more than 10 minutes in background: check the local bundle files
    	if (!inForeground) {
    		long duration = backgroundTime > 0 ? System.currentTimeMillis() - backgroundTime : -1000L;
	    	backgroundTime  = 0l;
	    	// Integer division: a 7-minute absence, 420000 ms, gives 420000/1000/60 = 7, which
	    	// skips the file check here but passes the 5-minute re-lock test below.
	    	long minutes = duration/1000/60;
	    	if (minutes > 10) {
	    		// The move callback is empty, so nothing in this screen waits on the check.
	    		new CheckBundleTask(new CheckBundleTask.MoveCallBack() {
					@Override
					public void onMoveFinished() {}
				}).execute(false);
	    	} else {
	    		inForeground = true;
	    	}
    	}
    	// more than 5 minutes in background: ask for the gesture lock or login again
    	long duration = bgDuration;
    	if (!loginInProgress && wasInBackground) {
    		backgroundTime  = 0l;
	    	long minutes = duration/1000/60;
	    	if (minutes > 5) {
	    		LklPreferences.getInstance().setBoolean(CreditUser.scoreUpdateKey, true);
                // With a gesture password the session is marked logged out and the lock screen is
                // shown. SINGLE_TOP reuses it if it is already on top, and it is not started for a
                // result, so onActivityResult never sees it.
                if (ApplicationEx.getInstance().getSession().getUser().isGesturePwdSet()) {
                	ApplicationEx.getInstance().getSession().setLoggedIn(false);
                    Intent intent = new Intent(context, LoginGestureLockActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                	// Without a gesture password the user is fully logged out, unless a subclass
                	// opts out via shouldCheckGesture.
                	if (shouldCheckGesture()) {
                		LoginUtil.logout(this);
                	}
                }
	    	} else {
	    		inForeground = true;
	    	}
    	}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	unregisterFileReceiver();
		try {
			// Switching between screens of this app also stops the activity, so only a real trip
			// to the background starts the timer; a failing check is ignored.
			if (!AppUtil.isAppOnForeground(this)) {
				inForeground = false;
				backgroundTime = System.currentTimeMillis();
			}
		} catch (Exception e) {}
    }

    private void init(Bundle savedInstanceState) {
        initContent(savedInstanceState);
    }

    protected boolean shouldCheckGesture() {
    	return true;
    }
    
    /**
     * Chooses a request code by situation: 35 when a pending URI waits, 32 after an explicit
     * logout or with no stored user, 33 for a stored user with a gesture password. A stored user
     * without one is silently logged in and sent to the main action instead.
     */
    private void startLoginFlow() {
        loginInProgress = true;
        if (ApplicationEx.getInstance().getPendingUri() != null) {
            startActivityForResult(new Intent(context, LoginActivity.class), 35);
        } else {
	        if (BaseActionBarActivity.isLoginOut()) {
	            startActivityForResult(new Intent(context, LoginActivity.class), 32);
	        } else {
	            if (UserDao.getInstance().hasLoginUser()) {
	                User user = UserDao.getInstance().getUser();
	                ApplicationEx.getInstance().getSession().setUser(user);
	                LklPreferences.getInstance().setBoolean(CreditUser.scoreUpdateKey, true);
	                if (user.isGesturePwdSet()) {
	                	ApplicationEx.getInstance().getSession().setLoggedIn(false);
	                    startActivityForResult(new Intent(context, LoginGestureLockActivity.class), 33);
	                } else {
	                	ApplicationEx.getInstance().getSession().setLoggedIn(true);
	                	Intent intent = new Intent("com.fenvetix.cardwatch.action.main");
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
	                }
	            } else {
	                startActivityForResult(new Intent(context, LoginActivity.class), 32);
	            }
	        }
        }
    }

    /**
     * Successful results call init with the bundle saved in onCreate. A cancelled plain login (32)
     * closes the screen, while a failure for codes 33, 34 and 35 reopens the login screen with the
     * same code, so the user cannot back out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32) {
            loginInProgress = false;
            if (resultCode == Activity.RESULT_OK) {
                init(savedBundle);
            } else {
                finish();
            }
        } else if (requestCode == 33) {
            loginInProgress = false;
            if (resultCode == Activity.RESULT_OK) {
                init(savedBundle);
            } else {
            	startActivityForResult(new Intent(context, LoginActivity.class), 33);
            }
        } else if (requestCode == 34) {
            loginInProgress = false;
            if (resultCode != Activity.RESULT_OK) {
            	startActivityForResult(new Intent(context, LoginActivity.class), 34);
            }
        } else if (requestCode == 35) {
            loginInProgress = false;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                	getIntent();
                }
                init(savedBundle);
            } else {
                startActivityForResult(new Intent(context, LoginActivity.class), 35);
            }
        }
    }

    private static boolean isLoginOut() {
        // Reads the "login_out" preference, defaulting to false when it has never been written.
        return LklPreferences.getInstance().getBoolean("login_out", false);
    }

    protected boolean needLogin() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
        reportPageStatistic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected boolean shouldReportStatistic() {
        return true;
    }

    @Override public void setContentView(int layoutResID) {
        // The requested layout is inflated into base_container inside the shared frame rather than
        // set directly. A layoutResID of 0 yields the frame with an empty container.
        super.setContentView(R.layout.plat_activity_base);
        navigationBar = (NavigationBar)findViewById(R.id.navigation_bar);
        navigationBar.setOnNavBarClickListener(this);
        if (getIntent() != null) {
            String title = getIntent().getStringExtra("acTitle");
            if (title != null) {
                navigationBar.setTitle(title);
            }
            // INVISIBLE rather than GONE keeps the back button's space, so the title does not
            // shift.
            Boolean hideBack = Boolean.valueOf(getIntent().getBooleanExtra("acHideBack", false));
            if (hideBack) {
                navigationBar.setBackBtnVisibility(View.INVISIBLE);
            }
        }
        contentContainer = (FrameLayout) findViewById(R.id.base_container);
        if (layoutResID != 0) {
            ViewGroup.inflate(this, layoutResID, contentContainer);
        }
        // Injection must follow inflation so that views from the subclass layout can be found.
        ButterKnife.inject(this);
    }

    @Override public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.inject(this);
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.inject(this);
    }

    protected final void hideNavigationBar() {
        navigationBar.setVisibility(View.GONE);
        navigationBar.setOnClickListener(this);
    }

    @Override public void onNavItemClick(NavigationBar.NavigationBarItem navigationBarItem) {
        if (navigationBarItem == NavigationBar.NavigationBarItem.back) {
            finish();
        }
    }

    @Override public void onClick(View view) {
        // Taps filtered by isDoubleClick never reach onViewClick, which subclasses override to
        // handle clicks.
        if (!isDoubleClick(view)) {
            onViewClick(view);
        }
    }

    protected void onViewClick(View view) {

    }

    private boolean isDoubleClick(View v) {
        // The timestamp is refreshed even on a rejected tap. Taps at 0, 500 and 1000 ms on one
        // view therefore pass only the first, since each gap of 500 ms is under 800. A tap on a
        // different view passes at once.
        if ((System.currentTimeMillis() - lastClickTime < DOUBLE_CLICK_INTERVAL) && lastClickViewId == v.getId()) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        lastClickViewId = v.getId();
        return false;
    }

    private void registerFileReceiver() {
        // onStop nulls the handler after unregistering, so each onStart registers a fresh instance
        // and the register/unregister calls stay paired.
        if (fileHandler == null) {
            fileHandler = new ValidateFileHandler();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvetix.fileupgrade.local_file_invalided");
        registerReceiver(fileHandler, filter);
    }

    private void unregisterFileReceiver() {
        if (fileHandler != null) {
            unregisterReceiver(fileHandler);
            fileHandler = null;
        }
    }

  private void reportPageStatistic() {
        if (shouldReportStatistic()) {
            try {
                // The page is named by the concrete subclass. The mobile number falls back to ""
                // when no user is in the session, and any failure is dropped so statistics never
                // break onResume.
                String name = getClass().getSimpleName();
                LogUtil.log();
                User user = ApplicationEx.getInstance().getSession().getUser();
                String mobile = "";
                if (user != null) {
                    mobile = user.getMobile();
                }
                StatisticManager.getInstance();
                StatisticManager.trackPage(name, mobile);
            } catch (Exception ignore) {
            }
        }
    }

}

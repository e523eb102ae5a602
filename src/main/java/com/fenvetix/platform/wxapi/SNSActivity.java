/*
 * Shows a bottom panel with two WeChat share targets over a dimmed full-screen layer, and shares
 * content passed in the starting Intent. onCreate builds the views, fills the entity list that the
 * grid adapter reads, starts the slide-in animation and creates an SNS. Picking a grid item copies
 * that platform's JSON from the "snsPlatform" extra into the SNS, shares, and closes the activity.
 * Tapping the dimmed area only closes it. Share results come back through CallBack, which shows
 * toasts through handler and posts sticky EventBus events for SNSPlugin.
 */
package com.fenvetix.platform.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.platform.cordovaplugin.SNSPlugin;
import com.fenvetix.platform.R;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.LineShape;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class SNSActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private FrameLayout rootLayout;
	private LinearLayout contentLayout;
	/**
	 * Grid items in display order; position 0 must be Moments and position 1 WeChat to match
	 * momentsIndex and wechatIndex in onItemClick.
	 */
	List shareEntities = new Vector();

	private Animation showAnimation, hideAnimation;

	/**
	 * One-based positions that onItemClick compares after subtracting one, so Moments is grid
	 * position 0 and WeChat is position 1.
	 */
	private final int momentsIndex = 1;
	private final int wechatIndex = 2;

	private SNS sns;
	private Intent intent;
	/**
	 * The same object as this activity; item views, resource lookups and handler toasts go through
	 * it.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Must be set before buildLayout and createItemView, which read context rather than this.
		this.context = this;

		// Creates rootLayout and contentLayout, which setContentView and the animation start below
		// depend on.
		buildLayout();
		applyWindowFlags();

		setContentView(rootLayout);
		initShareEntities();
		initAnimations();

		// Clears any running animation so the slide-in starts from its first frame.
		contentLayout.clearAnimation();
		contentLayout.startAnimation(showAnimation);

		// The Intent is only stored here; its extras are read when a share item is clicked.
		sns = new SNS(this);
		intent = getIntent();

        StatisticManager.getInstance();
        // Passes the event name "Share" to StatisticManager each time the activity is created.
        StatisticManager.onEvent("Share");
	}

	/**
	 * Apply style for Android 4.4
	 */
	private void applyWindowFlags() {
		// On API 19 and above, the status and navigation bars become translucent so the dimmed
		// root can draw behind them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		}
	}

	@SuppressLint({ "ResourceAsColor", "ResourceAsColor" })
	@SuppressWarnings("deprecation")
	private void buildLayout() {
		// 最底层
		rootLayout = new FrameLayout(this);
		// Clicks that reach the full-screen root close the activity through onClick.
		rootLayout.setOnClickListener(this);
		rootLayout.setBackgroundResource(R.color.transparent_background_black);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(frameLayoutParams);

		// 一级线性布局
		contentLayout = new LinearLayout(this) {
			// Consume touches on the panel so they do not reach the root layout
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundResource(R.color.color_white_fcfdff);
		frameLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Anchors the panel to the bottom of the screen, over the dimmed root.
		frameLayoutParams.gravity = Gravity.BOTTOM;
		contentLayout.setLayoutParams(frameLayoutParams);
		rootLayout.addView(contentLayout);
		
		LineShape lineView = new LineShape(context);
		// A one-pixel-high divider at the top of the panel, given the same colour as the panel
		// background.
		LinearLayout.LayoutParams  lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lineParams.setMargins(0, 0, 0, 0);
		lineParams.gravity = Gravity.CENTER_VERTICAL;
		lineView.setLayoutParams(lineParams);
		lineView.setLineColor(context.getResources().getColor(R.color.color_white_fcfdff));
		contentLayout.addView(lineView);

		GridView shareGrid = new GridView(this);
		shareGrid.setBackgroundResource(R.color.color_white_fcfdff);
		// The grid is a fixed 300 dp converted to pixels and centred; with the two columns set
		// below, each item gets about 150 dp.
		int gridWidth = DimenUtil.dip2px(context, 300);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				gridWidth, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.weight = 1;
		shareGrid.setLayoutParams(layoutParams);
		contentLayout.addView(shareGrid);

		shareGrid.setAdapter(new ShareAdapter());
		shareGrid.setOnItemClickListener(this);
		shareGrid.setNumColumns(2);
		// The transparent selector hides the pressed highlight on items.
		shareGrid.setSelector(R.color.transparent);
	}

	private void initAnimations() {
		// Slide-in: the Y values run from 1.0 to 0 over 100 ms, and X stays at 0.
		showAnimation = new TranslateAnimation(-1, 0,
				-1, 0, -1, 1.0f,
				-1, 0);
		showAnimation.setDuration(100);

		// The reverse of showAnimation: Y runs from 0 to 1.0, also over 100 ms, and finish() plays
		// it.
		hideAnimation = new TranslateAnimation(-1, 0,
				-1, 0, -1, 0,
				-1, 1.0f);
		hideAnimation.setDuration(100);

	}

	private void initShareEntities() {
		ShareEntity moments = new ShareEntity();
		ShareEntity wechat = new ShareEntity();

		wechat.title = "微信好友";
		wechat.iconResId = R.drawable.share_weixin;
		moments.title = "微信朋友圈";
		moments.iconResId = R.drawable.share_pengyouquan;

		// Insertion order sets the grid positions: Moments first (0), WeChat second (1).
		shareEntities.add(moments);
		shareEntities.add(wechat);
	}

	private void shareToWechat() {
		// Content is loaded from the Intent before the platform is set, because share() reads the
		// map immediately.
		shareWithExtras("Wechat");
		sns.setPlatform("Wechat");
		sns.setCallback(new CallBack());
		sns.share();
	}

	private void shareToMoments() {
		shareWithExtras("WechatMoments");
		sns.setPlatform("WechatMoments");
		sns.setCallback(new CallBack());
		sns.share();
	}

	private void shareWithExtras(String platform) {
		if ((intent != null) && (sns != null)) {
			// The extra is a JSON object keyed by platform name ("Wechat", "WechatMoments"), and
			// each entry holds that platform's content.
			String snsPlatform = intent.getStringExtra("snsPlatform");

			JSONObject snsPlatforms = null;
			// A missing or malformed extra becomes an empty object, so no content is set here.
			try {
				snsPlatforms = new JSONObject(snsPlatform);
			} catch (Exception e) {
				snsPlatforms = new JSONObject();
			}
			if (snsPlatforms.has(platform)) {
				JSONObject wechatObject = snsPlatforms.optJSONObject(platform);

				boolean printScreen = false;
				// Only one image source is applied: a screenshot when printScreen is true,
				// otherwise snsImagePath, otherwise snsImageUrl.
				if (wechatObject.has("printScreen")) {
					printScreen = wechatObject.optBoolean("printScreen");
				}
				if (printScreen) {
					// The screenshot arrives as bytes in the "view" extra. A missing extra throws
					// and is swallowed; undecodable bytes give null, which is skipped; in both
					// cases no bitmap is set.
					try {
						byte[] array = intent.getByteArrayExtra("view");
						Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0,
								array.length);

						if (bitmap != null) {
							sns.setViewToShare(bitmap);
						}
					} catch (Exception e) {
					}
				} else if (wechatObject.has("snsImagePath")) {
					sns.setImagePath(wechatObject.optString("snsImagePath"));
				} else if (wechatObject.has("snsImageUrl")) {
					sns.setImageUrl(wechatObject.optString("snsImageUrl"));
				}
				if (wechatObject.has("snsText")) {
					sns.setText(wechatObject.optString("snsText"));
				}

				// Title and URL are applied only for the two WeChat platform names, compared
				// without regard to case.
				if ((platform.equalsIgnoreCase("WechatMoments")) || (platform.equalsIgnoreCase("Wechat"))) {
					if (wechatObject.has("snsTitle")) {
						sns.setTitle(wechatObject.optString("snsTitle"));
					}
					if (wechatObject.has("snsURL")) {
						sns.setUrl(wechatObject.optString("snsURL"));
					}
				}

				sns.setCallback(new CallBack());
			}
		}
	}

	@Override
	public void finish() {
		// The hide animation starts and super.finish() follows at once; the activity does not wait
		// for the 100 ms animation to end.
		contentLayout.clearAnimation();
		contentLayout.startAnimation(hideAnimation);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		// Only the root itself closes the activity; the panel consumes its own touches in
		// onTouchEvent, so they never reach here.
		if (v.equals(rootLayout)) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 shares to Moments and position 1 to WeChat; any other position only closes.
		// The activity finishes right after share() returns, and results arrive later through
		// CallBack.
		if (position == momentsIndex - 1) {
			shareToMoments();
		}
		else if (position == wechatIndex - 1) {
			shareToWechat();
		}

		finish();
	}

	private class ShareEntity {
		String title;
		int iconResId;
	}

	private final class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the live list, so the count follows shareEntities.
			return shareEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return shareEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is built only when none is passed in; a passed-in view is returned unchanged.
			if (convertView == null) {
				ShareEntity entity = (ShareEntity) shareEntities.get(position);
				convertView = createItemView(entity.iconResId, entity.title);
			}
			return convertView;
		}

		private View createItemView(int iconResId, String title) {
			LinearLayout view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			ImageView iconImageView = new ImageView(context);

			final int p5 = DimenUtil.dip2px(context, 5);
			final int p10 = DimenUtil.dip2px(context, 10);
			final int p3 = DimenUtil.dip2px(context, 3);
			final int p82 = DimenUtil.dip2px(context, 82);
			// The icon box is 82 by 82 dp, and the drawable is set as the background, so it fills
			// that box rather than being scaled by CENTER_INSIDE.
			final int iconWidth = DimenUtil.dip2px(context, 82);

			iconImageView.setPadding(p5, p5, p3, p5);
			iconImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconWidth,
					p82);
			lp.setMargins(p5, p5, p5, p3);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			iconImageView.setLayoutParams(lp);
			iconImageView.setBackgroundResource(iconResId);
			view.addView(iconImageView);

			TextView textView = new TextView(context);
			// The label is GONE, so each item shows only its icon; the text settings below still
			// apply if the visibility changes.
			textView.setVisibility(View.GONE);
			textView.setTextColor(getResources().getColor(R.color.black));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			textView.setSingleLine();
			textView.setIncludeFontPadding(false);
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(p5, 0, p5, p10);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			textView.setLayoutParams(lp);
			textView.setTextColor(context.getResources().getColor(
					R.color.color_gray_828282));
			// setTextSize(11) uses scaled pixels and replaces the 14 dp set above.
			textView.setTextSize(11);
			textView.setText(title);
			view.addView(textView);
			return view;
		}
	}

	private final class CallBack extends SNS.ShareCallback {
		@Override
		public void onCancel(Platform platform, int action) {
			super.onCancel(platform, action);

			// The handler's switch consumes only code 1, so a cancel shows no toast; the failure
			// event carries status 2.
			handler.sendEmptyMessage(2);
			post(platform, false, 2);
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap res) {
			super.onComplete(platform, action, res);

			String name = platform.getName();
			StatisticManager.getInstance();
			StatisticManager.onEvent("Sharesuccess");
			// Code 1 makes handler show msg.obj as a short toast.
			Message msg = handler.obtainMessage(1, "分享成功!");
			handler.sendMessage(msg);
			post(platform, true, 1);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			super.onError(platform, action, t);

			StatisticManager.getInstance();
			StatisticManager.onEvent("Sharefail");

			String name = platform.getName();

			// Only SinaWeibo gets the network message.
			if (name.equalsIgnoreCase("SinaWeibo")) {
				Message msg = handler.obtainMessage(1, "分享失败!请查看您的网络~");
				handler.sendMessage(msg);
			}

			// Matched by simple class name rather than instanceof; all three names give the same
			// install-WeChat toast.
			String className = t.getClass().getSimpleName();
			if (("WechatClientNotExistException".equals(className))
					|| ("WechatTimelineNotSupportedException".equals(className))
					|| ("WechatFavoriteNotSupportedException".equals(className))) {
				Message msg = handler.obtainMessage(1, "您的手机没有安装微信，请安装微信再分享!");
				handler.sendMessage(msg);
			}
			// The failure event is posted with status 1 whether or not a toast was shown.
			post(platform, false, 1);
		}

		/**
		 * Tells SNSPlugin's page how the share ended (sticky: the page's plugin registers again when
		 * its screen resumes): the platform as share2SNS's snsType (0 Moments, 1 WeChat, 2 Sina
		 * Weibo), the status as the message above (1 done or failed, 2 cancelled).
		 */
		private void post(Platform platform, boolean success, int status) {
			String name = platform.getName();
			// Example: "WechatMoments" gives 0 and "wechat" gives 1 (case-insensitive); any other
			// name, not only SinaWeibo, gives 2.
			int type = name.equalsIgnoreCase("WechatMoments") ? 0 : name.equalsIgnoreCase("Wechat") ? 1 : 2;
			if (success) {
				SNSPlugin.SNSSuccessEvent event = new SNSPlugin.SNSSuccessEvent();
				event.platform = type;
				event.status = status;
				// postSticky keeps the last event of each class for subscribers that register
				// later.
				EventBus.getDefault().postSticky(event);
			} else {
				SNSPlugin.SNSFailureEvent event = new SNSPlugin.SNSFailureEvent();
				event.platform = type;
				event.status = status;
				EventBus.getDefault().postSticky(event);
			}
		}
	}

	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the activity, so the
	 * toasts run on that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only code 1 is consumed; other codes return false and go on to Handler's own
			// handleMessage.
			switch (msg.what) {
			case 1:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				return true;
			}
			return false;
		}
	});

}

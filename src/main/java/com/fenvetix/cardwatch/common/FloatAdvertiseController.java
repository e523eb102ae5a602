/*
 * Shows a full-screen popup carousel of cached advertisements for one ad slot, and refreshes that
 * cache from the server through the static fetchAds. fetchAds stores the ads that are currently in
 * date, the server's update time and an "_isShow" flag in LklPreferences, under keys built from
 * the user's mobile number, listKey or timestampKey, and the slot. The constructor reads the list
 * back and again keeps only in-date ads. It then builds one Picasso-loaded ImageView per ad. The
 * popup opens only when a caller has forced it, every image has loaded, the flag is true and
 * HomeActivity is on top. show() starts auto-rotation through ImageHandler and clears the flag;
 * the handler closes the popup after 30 seconds and sets the flag again.
 */
package com.fenvetix.cardwatch.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.bean.AdType;
import com.fenvetix.cardwatch.bean.Advertisement;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatAdvertiseController implements ViewPager.OnPageChangeListener {
	/**
	 * Key fragment: the full keys are mobile + timestampKey + slot for the stored update time, and
	 * mobile + listKey + slot for the ad list.
	 */
	public static String timestampKey = "float_ad_timestamp";
	/**
	 * The display flag lives under mobile + listKey + "_isShow" + slot. fetchAds sets it true when
	 * new ads arrive, and show() sets it false.
	 */
	public static String listKey = "float_ad_list";
	private static int maxPages = 5;
	// 广告位
	int adSlot = 2;

	PopupWindow popup;

	private ImageButton closeButton;
	/**
	 * Becomes true once showIfReady(true) has been called and never resets. The image-load
	 * callback passes false, so the popup can open only after an explicit forced request.
	 */
	private boolean forced = false;

	List pageViews;
	List activeAds;
	private List allAds;
	private AdsPagerAdapter pagerAdapter;
	ImageHandler handler;
	private Activity activity;
	ViewPager viewPager;
	// 当前显示页面
	int currentPage = 0;
	private DisplayMetrics metrics;
	private float density;
	/**
	 * Counts successful image loads; ready turns true when it equals activeAds.size(). A failed
	 * load never counts, so one bad image keeps ready false for good.
	 */
	int loadedCount = 0;
	boolean ready = false;
	private ViewGroup container;
	private View contentView;
	private ViewGroup indicatorLayout;
	View anchorView;
	/**
	 * The user's mobile number, which prefixes every preference key. The constructor dereferences
	 * the session user, so it needs a logged-in user.
	 */
	String userPrefix;

	public FloatAdvertiseController(Activity activity, View anchorView) {
		this.activity = activity;

		adSlot = 2;
		userPrefix = ApplicationEx.getInstance().getSession().getUser()
				.getMobile();
		contentView = activity.getLayoutInflater().inflate(
				R.layout.layout_main_popup, null, false);
		viewPager = (ViewPager) contentView.findViewById(R.id.pager);
		indicatorLayout = (LinearLayout) contentView
				.findViewById(R.id.indicator);
		closeButton = (ImageButton) contentView.findViewById(R.id.close_btn);
		container = (ViewGroup) contentView
				.findViewById(R.id.advertise_container);

		this.anchorView = anchorView;
		// The handler reaches the activity only through a weak reference, and it drops every
		// message once that activity is gone.
		handler = new ImageHandler(this, new WeakReference<Activity>(activity));
		// Loading starts at construction, so images may already be in place when showIfReady is
		// later called.
		loadAds();
	}

	/**
	 * Rebuilds activeAds from the cached JSON, then builds the pages and the indicator dots. With
	 * no cached list it returns early, pageViews stays null, and show() and updateIndicator do
	 * nothing.
	 */
	private void loadAds() {
		activeAds = new ArrayList();
		allAds = new ArrayList();
		metrics = activity.getResources().getDisplayMetrics();
		density = metrics.density;
		try {
			String key = LklPreferences.getInstance().getString(
					userPrefix + listKey + adSlot, "");

			if (StringUtil.isEmpty(key)) {
				return;
			}

			JSONArray array = new JSONArray(key);
			allAds.addAll(Advertisement
					.parseList(array));
			// 在有效期内
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date();
			// Formatting and re-parsing drops the milliseconds, so "now" has the same whole-second
			// precision as the stored begin and end times.
			Date d1 = sdf.parse(sdf.format(curDate));
			for (int i = 0; i < allAds.size(); i++) {
				Advertisement ad = (Advertisement) allAds.get(i);
				Date d_begin = sdf.parse(ad.beginTime);
				Date d_end = sdf.parse(ad.endTime);
				// Both bounds are strict: an ad whose beginTime or endTime equals the current
				// second is left out.
				if ((d1.getTime() > d_begin.getTime())
						&& (d1.getTime() < d_end.getTime())) {
					activeAds.add(ad);
				}
			}
			allAds.clear();

		} catch (Exception e) {
			// A parse failure stops the filter but keeps the ads accepted before it, and pages are
			// still built below.
			e.printStackTrace();
		}

		buildPages();
		updateIndicator(0);
	}

	final void show() {
		if ((this.pageViews == null) || (this.pageViews.size() == 0)) {
			return;
		}
		this.pagerAdapter = new AdsPagerAdapter(this, this.pageViews);
		this.viewPager.setAdapter(this.pagerAdapter);

		this.viewPager.setCurrentItem(0);
		this.handler.sendEmptyMessageDelayed(1, 3000L);
		this.viewPager.setOnPageChangeListener(this);
		this.handler.sendEmptyMessageDelayed(6, 30000L);
		LklPreferences.getInstance().setBoolean(
				this.userPrefix + listKey + "_isShow" + this.adSlot, false);
	}

	private void buildPages() {
		pageViews = new ArrayList();
		// Leaves a 40dp margin, rounded to pixels. Example: density 3 on a 1080px-wide screen
		// gives a margin of 120, width 960 and height (int)(1.31 × 960) = 1257.
		int defaultWidth = (int) (40.0F * density + 0.5F);
		int width = metrics.widthPixels - defaultWidth;
		int height = (int) (1.31 * width);
		for (int i = 0; i < activeAds.size(); i++) {
			ImageView image = (ImageView) LayoutInflater.from(activity).inflate(
					R.layout.vw_pager_image, null);
			// The tag is the ad's index in activeAds. The click listener and getItemPosition read
			// it back.
			image.setTag(Integer.valueOf(i));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			Picasso.with(activity).load(((Advertisement) activeAds.get(i)).imgUrl)
					.resize(width, height).into(image, new Callback() {
						@Override
						public final void onSuccess() {
							loadedCount++;
							if (loadedCount == activeAds.size()) {
								ready = true;
								// Passes false, so this call can show the popup only if
								// showIfReady(true) already ran while images were still loading.
								showIfReady(false);
							}
						}

						@Override
						public final void onError() {
						}
					});
			pageViews.add(image);
		}

		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Queries the server for the slot's ads changed since the stored update time, using "0" when
	 * none is stored. It then caches the in-date ads for a later FloatAdvertiseController. It does
	 * nothing without a user who has a mobile number.
	 */
	public static void fetchAds(final Context context, final int adSlot2) {
		final List temp = new ArrayList();
		User user = ApplicationEx.getInstance().getSession().getUser();
		if (user != null && !StringUtil.isEmpty(user.getMobile())) {

			final String mobile = user.getMobile();
			String upDateTime = LklPreferences.getInstance().getString(
					mobile + timestampKey + adSlot2);
			if (StringUtil.isEmpty(upDateTime)) {
				upDateTime = "0";
			}

			BusinessRequest manual = CommonRequestFactory.queryContent(context,
					String.valueOf(adSlot2), upDateTime);
			manual.setShowToast(false);
			manual.setShowProgress(false);
			manual.setRequestEvents(new IHttpRequestEvents() {
				@Override
				public final void onSuccess(final HttpRequest request) {
					super.onSuccess(request);
					JSONObject recv = (JSONObject) request.getResponse().getData();
					String curUpdateTime = recv.optString("updateTime");
					if (StringUtil.isNotEmpty(curUpdateTime)) {
						List ads = Advertisement
								.parseList(recv.optJSONArray("list"));
						// 新广告
						// 在有效期内
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date();
						String str = sdf.format(curDate);
						try {
							Date d1 = sdf.parse(str);
							for (int i = 0; i < ads.size(); i++) {
								Advertisement ad = (Advertisement) ads.get(i);
								Date d_begin = sdf.parse(ad.beginTime);
								Date d_end = sdf.parse(ad.endTime);
								if ((d1.getTime() > d_begin.getTime())
										&& (d1.getTime() < d_end.getTime())) {
									temp.add(ad);
								}
							}

							ads.clear();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// The list, the show flag and the new update time are written only when at
						// least one ad is in date. An empty result keeps the old timestamp.
						if (temp.size() > 0) {
							LklPreferences.getInstance().setString(
									mobile + listKey
											+ adSlot2,
									Advertisement.toJsonArray(temp).toString());

							LklPreferences
									.getInstance()
									.setBoolean(
											mobile
													+ listKey + "_isShow"
													+ adSlot2, true);
							LklPreferences.getInstance().setString(
									mobile
											+ timestampKey + adSlot2,
									curUpdateTime);
						}

					}
					// If nothing new was cached and the stored flag is false (the ads were already
					// shown), the cached list is emptied. A missing flag defaults to true, which
					// keeps the list.
					if ((temp.size() == 0)
							&& (!LklPreferences.getInstance().getBoolean(
									mobile + listKey
											+ "_isShow" + adSlot2, true))) {
						LklPreferences.getInstance().setString(
								mobile + listKey
										+ adSlot2, "");
					}
				}

				@Override
				public final void onFailure(final HttpRequest request,
						final BaseException exception) {
					super.onFailure(request, exception);
				}
			});
			manual.execute();
		}
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
		// State 0 (idle) schedules rotation in 3 seconds. State 1 (dragging) sends message 2,
		// which does nothing in its own case. handleMessage removes pending rotation messages
		// before it switches, so this pauses rotation.
		switch (state) {
		case 0:
			handler.sendEmptyMessageDelayed(1, 3000L);
			break;
		case 1:
			handler.sendEmptyMessage(2);
			break;
		}
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public final void onPageSelected(final int i) {
		// Message 4 copies the page into the handler's currentIndex, so auto-rotation carries on
		// from a page the user swiped to.
		this.currentPage = i;
		updateIndicator(i);
		this.handler.sendMessage(Message.obtain(this.handler, 4, i, 0));
	}

	/**
	 * Creates the dots once, on the first call with two or more pages, then gives every dot one
	 * drawable and the current dot the other. A single page gets no dots.
	 */
	private void updateIndicator(int curPage) {
		if ((this.pageViews == null) || (this.pageViews.size() <= 1)) {
			return;
		}

		// Wraps any position into range. For example, -1 with 3 pages gives index 2.
		int index = curPage % this.pageViews.size();
		if (index < 0) {
			index += this.pageViews.size();
		}
		if (this.pageViews.size() < 2) {
			return;
		}
		if (indicatorLayout.getChildCount() == 0) {
			for (int i = 0; i < this.pageViews.size(); ++i) {
				ImageView img = new ImageView(this.activity);
				img.setPadding(5, 0, 5, 0);
				this.indicatorLayout.addView(img);
			}
		}
		for (int i = 0; i < this.pageViews.size(); ++i) {
			((ImageView) this.indicatorLayout.getChildAt(i))
					.setImageResource(R.drawable.shape_circle_gray_solid_selected);
		}
		((ImageView) this.indicatorLayout.getChildAt(index))
				.setImageResource(R.drawable.shape_circle_gray_solid_unselected);

	}

	public final void handleAdClick(Advertisement ad) {
		if (ad.type == AdType.BUSINESS) {
			// BUSINESS ads whose content contains "cardlife" launch nothing, but the popup is
			// still dismissed below.
			if (!ad.content.contains("cardlife")) {
				BusinessLauncher.getInstance().launch(ad.content);
			}

		} else if (ad.type == AdType.URL_PAGE) {

			// URL_PAGE ads open the "webView" route, with the ad title and its content as the URL.
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("type", "url");
			intent.putExtra("title", ad.title);
			intent.putExtra("url", ad.content);
			intent.putExtra("text", "");
			BusinessLauncher.getInstance().launch("webView", intent);
		}

		dismiss();
	}

	/**
	 * Called with true by outside code and with false when the images finish loading. Both paths
	 * need HomeActivity on top, a tab and slot that match, forced, ready and the stored show flag.
	 */
	public final void showIfReady(boolean showForce) {
		if (showForce) {
			this.forced = true;
		}
		Activity top = BusinessLauncher.getInstance().getCurrentActivity();
		// Returns when another activity is on top; when no top activity is known, the check
		// passes.
		if ((top != null)
				&& (!top.getClass().getName()
						.equals(HomeActivity.class.getName()))) {
			return;
		} else {
			if (this.activity instanceof HomeActivity) {
				HomeActivity host = (HomeActivity) this.activity;
				// canShowDialog false means another dialog holds the screen. Tab 0 accepts only
				// slot 2, and tab 2 accepts only slot 3.
				if ((!host.canShowDialog)
						|| ((host.getCurrentTab() == 0) && (this.adSlot != 2))) {
					return;
				}
				if ((host.getCurrentTab() == 2) && (this.adSlot != 3)) {
					return;
				}
			}
			// 首页，加载完成，显示
			if (this.forced
					&& this.ready
					&& LklPreferences.getInstance().getBoolean(
							this.userPrefix + listKey + "_isShow" + this.adSlot,
							false)) {

				// -1 by -1 is MATCH_PARENT in both directions, so the popup covers the screen and
				// takes focus.
				this.popup = new PopupWindow(contentView, -1, -1, true);
				// Any touch on the backdrop closes the popup. Returning false lets the event pass
				// on.
				contentView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, final MotionEvent event) {
						dismiss();
						return false;
					}
				});
				if (popup != null) {
					// Gravity 17 is Gravity.CENTER.
					popup.showAtLocation(anchorView, 17, 0, 0);
					show();
					if (this.activity instanceof HomeActivity) {
						((HomeActivity) this.activity).canShowDialog = false;
					}
				}
			}
		}
	}

	/**
	 * Acts only on a showing popup. Nulling popup makes handler messages 5 and 6 do nothing
	 * afterwards, and HomeActivity may show dialogs again.
	 */
	final void dismiss() {
		if ((popup != null) && popup.isShowing()) {
			popup.dismiss();
			popup = null;
			if (this.activity instanceof HomeActivity) {
				((HomeActivity) this.activity).canShowDialog = true;
			}
		}
	}

	/**
	 * Serves the prebuilt page views instead of inflating new ones. The view itself is the page
	 * key.
	 */
	static class AdsPagerAdapter extends PagerAdapter {

		/** 页面集合 */
		private List pages = new ArrayList();
		final FloatAdvertiseController controller;

		AdsPagerAdapter(
				FloatAdvertiseController controller, final List pages) {
			this.controller = controller;
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return this.pages.size();
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return object == view;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int pos) {
			return this.bindView(container, pos);
		}

		/**
		 * Nothing is removed here, so views can stay attached; bindView detaches a view from any
		 * old parent before adding it again.
		 */
		@Override
		public void destroyItem(final View container, final int pos,
				final Object object) {
		}

		private View bindView(final ViewGroup container, int pos) {
			int index = pos % this.pages.size();
			if (index < 0) {
				index += this.pages.size();
			}
			ImageView child = (ImageView) this.pages.get(index);
			// A view can have only one parent, so a reused page must be removed from its old
			// container first.
			ViewParent parent = child.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(child);
			}
			container.addView(child);
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					int index = (Integer) v.getTag();
					controller.handleAdClick((Advertisement) controller.activeAds
							.get(index));
				}
			});
			child.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					// ACTION_DOWN (0) pauses rotation and ACTION_UP (1) resumes it after 3
					// seconds. Returning false still lets the click fire.
					if (event.getAction() == 0) {
						controller.handler.sendEmptyMessage(2);
					} else if (event.getAction() == 1) {
						controller.handler.sendEmptyMessageDelayed(1, 3000L);
					}
					return false;
				}
			});
			return child;
		}

		@Override
		public int getItemPosition(final Object object) {
			View view = (View) object;
			// -2 is POSITION_NONE and -1 is POSITION_UNCHANGED. Only the current page's view is
			// reported as changed, so a data refresh rebuilds just that page.
			if (controller.currentPage == (Integer) view.getTag()) {
				return -2;
			}
			return -1;
		}
	}

	/**
	 * Runs the carousel on the main thread. What 1 advances a page, 2 pauses, 3 resumes, 4 records
	 * the page, 5 reopens the popup and 6 closes it.
	 */
	static class ImageHandler extends Handler {

		/** 当前页面 */
		private int currentIndex = 0;
		/** 主Activity引用 */
		private WeakReference activityRef;

		final FloatAdvertiseController controller;

		public ImageHandler(
				FloatAdvertiseController controller,
				WeakReference weakReference) {
			this.controller = controller;
			this.activityRef = weakReference;
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			Activity activity = (Activity) activityRef.get();
			if (activity == null)
				return;

			// Clearing pending rotation on every message keeps at most one rotation chain alive,
			// and it makes message 2 a pause.
			if (hasMessages(1)) {
				removeMessages(1);
			}

			switch (msg.what) {
			// 更新显示的页面
			case 1:
				// Rotates only with more than two pages. currentIndex keeps growing and the modulo
				// wraps it: with 3 pages, index 3 shows page 0.
				if (controller.pageViews.size() > 2) {
					currentIndex++;
					controller.viewPager.setCurrentItem(currentIndex
							% controller.pageViews.size());
					sendEmptyMessageDelayed(1, 3000);
				}
				break;
			// 暂停轮播
			case 2:
				break;
			// 记录最新的页号
			case 4:
				currentIndex = msg.arg1;
				break;
			// 打开广告框
			case 5:
				// Reopens an existing popup object and restarts the carousel.
				if (controller.popup != null) {
					controller.popup.showAtLocation(controller.anchorView, 17, 0,
							0);
					controller.show();
				}
				break;
			// 关闭广告框
			case 6:
				if ((controller.popup != null) && controller.popup.isShowing()) {
					controller.dismiss();
					// Setting the flag true again lets the same cached ads show on a later forced
					// request.
					LklPreferences.getInstance().setBoolean(
							controller.userPrefix
									+ FloatAdvertiseController.listKey + "_isShow"
									+ controller.adSlot, true);
				}
				break;
			// 恢复轮播
			case 3:
				// Restarts rotation after the usual 3-second delay.
				sendEmptyMessageDelayed(1, 3000);
			}
		}
	}
}

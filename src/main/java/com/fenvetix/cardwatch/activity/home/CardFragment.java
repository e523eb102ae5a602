/*
 * Home card page with three parts: a card pager driven by CardViewController, an advertisement
 * banner, and a grid of businesses read from a config file. onCreateView builds the views and
 * starts reading card info; when that finishes, InitListener attaches the card controller. About
 * 300 ms later RefreshTask fills the business list and the tag map. The grid adapter and the
 * item-click handler read the same businesses list, so a list index equals a grid position.
 * Clicking a business either launches it natively by its id, or, for the taxi id, checks GPS,
 * finds the location and opens its URL in a web view with the coordinates added.
 */
package com.fenvetix.cardwatch.activity.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.common.AdvertisementController;
import com.fenvetix.cardwatch.common.CardInitInfoManager;
import com.fenvetix.cardwatch.common.CardViewController;
import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.location.LklLocation;
import com.fenvetix.platform.location.MapUtil;
import com.fenvetix.platform.location.baidulocation.BaiduLocationManager;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.banner.ConvenientBanner;
import com.fenvetix.ui.common.ViewHolder;
import com.fenvetix.ui.component.LineGridView;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View rootView;
	private RelativeLayout linkLayout, pagerLayout, overlayLayout;
	private TextView linkPrompt, linkClick;
	/**
	 * These views are package-private so the helper classes in this package, such as
	 * TouchForwarder, can reach the pager directly.
	 */
	ViewPager cardGallery;
	ConvenientBanner adPager;
	LinearLayout dotContainer;
	LineGridView businessGrid;

	private HomeActivity homeActivity;

	CardViewController cardViewController;

	private CardInitInfoManager initInfoManager;
	/**
	 * Business id that is routed through the GPS and location flow instead of a native launch.
	 */
	private final String taxiTag = "diditaxi";
	public boolean refreshEnabled = true;
	public boolean loaded;
	BusinessGridAdapter adapter;
	/**
	 * Holds Business objects in grid order; loadBusinesses rebuilds it and both the adapter and
	 * onItemClick index into it.
	 */
	ArrayList businesses;
	BusinessLauncher launcher;
	/**
	 * Maps each key of the tag config to its "tag" string, keeping the config's iteration order.
	 */
	private LinkedHashMap tagMap;
	private TextView cardIndex;

	public CardFragment() {
		this.loaded = false;
		this.businesses = new ArrayList();
		this.launcher = BusinessLauncher.getInstance();
		this.tagMap = new LinkedHashMap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset on every view creation; the relink click in onClick sets it to false.
		refreshEnabled = true;
		rootView = inflater.inflate(R.layout.fragment_card, container, false);
		homeActivity = (HomeActivity) getActivity();

		initViews();
		// Business and tag loading is deferred 300 ms and runs on the UI thread after the view has
		// been returned, so it does not delay the first layout.
		rootView.postDelayed(new RefreshTask(this), 300);
		return rootView;
	}

	private void initViews() {
		// The activity's shared navigation bar is hidden because this layout carries its own back,
		// center and right nav items.
		homeActivity.getNavigationBar().setVisibility(View.GONE);

		TextView leftNavItem = (TextView) rootView
				.findViewById(R.id.nav_item_back);
		TextView rightNavItem = (TextView) rootView
				.findViewById(R.id.nav_item_right);
		TextView centerNavItem = (TextView) rootView
				.findViewById(R.id.nav_item_center);

		linkLayout = (RelativeLayout) rootView
				.findViewById(R.id.card_link_layout);
		pagerLayout = (RelativeLayout) rootView
				.findViewById(R.id.card_pager_layout);
		overlayLayout = (RelativeLayout) rootView
				.findViewById(R.id.overlay_layout);

		linkPrompt = (TextView) rootView.findViewById(R.id.link_prompt);
		linkClick = (TextView) rootView.findViewById(R.id.link_click);

		cardGallery = (ViewPager) rootView.findViewById(R.id.card_galley);

		adPager = (ConvenientBanner) rootView.findViewById(R.id.vpAds);
		dotContainer = (LinearLayout) rootView.findViewById(R.id.dotContainer);

		businessGrid = (LineGridView) rootView.findViewById(R.id.gvBusiness);

		cardIndex = (TextView) rootView.findViewById(R.id.card_index);

		linkClick.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Keeps three pages on each side of the current card alive, so nearby cards are not
		// recreated while swiping.
		cardGallery.setOffscreenPageLimit(3);

		// Converts 20 dp to pixels for the gap between card pages.
		int padding = DimenUtil.dip2px(getActivity(), 20.0F);
		cardGallery.setPageMargin(padding);

		leftNavItem.setBackgroundResource(R.drawable.nav_menu);
		centerNavItem.setText(R.string.menu_item_card);
		rightNavItem.setBackgroundResource(R.drawable.nav_add);
		rightNavItem.setVisibility(View.GONE);

		leftNavItem.setOnClickListener(this);
		rightNavItem.setOnClickListener(this);

		// 将卡片区域的触摸事件转交给卡片ViewPager
		pagerLayout.setOnTouchListener(new TouchForwarder(this));
		linkClick.setOnClickListener(this);

		cardViewController = new CardViewController(this, cardGallery,
				cardIndex, pagerLayout);

		AdvertisementController controller = new AdvertisementController(
				getActivity(), adPager, dotContainer);
		controller.loadAds();

		businessGrid.setOnItemClickListener(this);

		// The shared manager is reset and given this fragment's callback before reading starts, so
		// the completion reaches InitListener and not a listener left by an earlier page.
		initInfoManager = CardInitInfoManager.getInstance();
		initInfoManager.reset();
		initInfoManager.setInitCallBack(new InitListener(this));
		initInfoManager.readCardInfo(this, getActivity());
	}

	/**
	 * prompt is a string resource id; clickPrompt 0 means no retry link text. Any exception, for
	 * example a null getActivity after detachment, is caught and only LogUtil.log() is called.
	 */
	public final void showLinkError(int prompt, int clickPrompt) {
		try {
			linkLayout.setVisibility(View.VISIBLE);
			pagerLayout.setVisibility(View.GONE);
			linkPrompt.setText(getActivity().getResources().getString(prompt));
			if (clickPrompt == 0)
				linkClick.setText("");
			else {
				linkClick.setText(getActivity().getResources().getString(
						clickPrompt));
			}
		} catch (Exception exception) {
			exception.getMessage();
			LogUtil.log();
		}
	}

	public final void showCards() {
		linkLayout.setVisibility(View.GONE);
		pagerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts only while the link-error layout is gone, i.e. cards are showing; it then swaps the
	 * overlay and the card pager so exactly one of them is visible.
	 */
	public final void setOverlayVisible(boolean isVisible) {
		if (this.linkLayout.getVisibility() == View.GONE)
			if (isVisible) {
				overlayLayout.setVisibility(View.VISIBLE);
				pagerLayout.setVisibility(View.GONE);
			} else {
				overlayLayout.setVisibility(View.GONE);
				pagerLayout.setVisibility(View.VISIBLE);
			}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticManager.getInstance();
		StatisticManager.onPageResume("CardFragment");
	}

	/**
	 * Reloads the config and rebuilds the grid from its "config" array. The old list is cleared
	 * only when the array has entries, so an empty array keeps the previous businesses. A business
	 * is kept only if its icon file exists. A new adapter is set each time.
	 */
	final void loadBusinesses() {
		BusinessLauncher.getInstance().refresh();

		ConfigFileManager fileManager = ConfigFileManager.getInstance();
		fileManager.load();
		JSONArray configArray = fileManager.getBusinessConfig().optJSONArray("config");
		int limit = configArray.length();

		if (limit > 0)
			this.businesses.clear();
		for (int i = 0; i < limit; i++) {
			Business businessObject = new Business(
					configArray.optJSONObject(i));
			// 只保留图标文件存在的业务
			if (new File(businessObject.getIconPath()).exists()) {
				this.businesses.add(businessObject);
			}
		}

		this.adapter = new BusinessGridAdapter();
		this.businessGrid.setAdapter(adapter);
	}

	/**
	 * Rebuilds tagMap from the tag config's "config" object. The map is cleared and refilled only
	 * when the object's string form passes StringUtil.isNotEmpty. For {"a":{"tag":"new"}}, the map
	 * gets a mapped to "new".
	 */
	public final void loadTags() {
		JSONObject config = ConfigFileManager.getInstance().getTagConfig()
				.optJSONObject("config");
		if (StringUtil.isNotEmpty(config.toString())) {
			this.tagMap.clear();
			Iterator iterator = config.keys();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				JSONObject entry = config
						.optJSONObject(key);
				// optString gives an empty string when an entry has no "tag", so every key still
				// gets a value.
				String tag = entry.optString("tag");
				this.tagMap.put(key, tag);
			}
		}
	}

	public final LinkedHashMap getTagMap() {
		return this.tagMap;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Valid because the grid's adapter reports businesses.size() and reads the same list, so
		// the positions match.
		onBusinessClicked((Business) businesses.get(position));
	}

	private void onBusinessClicked(Business business) {
		// businessId comes from optString, which yields an empty string rather than null, so
		// equals is never called on null here.
		if (business.businessId.equals(taxiTag)) {
			requireLocation(business);
		} else {
			launchNative(business);
		}
	}

	/**
	 * With GPS on, locating starts at once. Otherwise a two-button prompt is shown and
	 * GpsPromptDelegate decides what to do after the user answers.
	 */
	private void requireLocation(Business business) {
		if (MapUtil.isGpsOpen(getActivity())) {
			locateThenOpen(business);
		} else {
			AlertDialog dialog = new AlertDialog();
			dialog.setMiddleMessage(getString(R.string.open_gps_prompt));
			dialog.setButtonTexts(new String[] { getString(R.string.button_cancel),
					getString(R.string.button_ok) });
			dialog.setDelegate(new GpsPromptDelegate(this, business));
			dialog.showDialog(getActivity().getSupportFragmentManager());
		}
	}

	/**
	 * Shows a progress dialog, then starts Baidu location. The callback gets the manager and the
	 * dialog so it can stop locating and dismiss the dialog when a result arrives.
	 */
	final void locateThenOpen(Business business) {
		ProgressDialog prompt = new ProgressDialog();
		prompt.setMessage(getString(R.string.locating));
		prompt.showDialog(this.getActivity().getSupportFragmentManager());
		BaiduLocationManager locationManager = BaiduLocationManager.getInstance();
		locationManager.setCallBack(new LocationResultCallback(this, locationManager,
				prompt, business));
		locationManager.start(getActivity());
	}

	/**
	 * Does nothing when the business's "url" parameter is empty. The coordinates are appended with
	 * "&", so the URL is expected to already contain a query. For example "page?a=1" at 31.2 and
	 * 121.5 becomes "page?a=1&fromlat=31.2&fromlng=121.5". It is then launched as "webView" with
	 * single-top flags.
	 */
	static void openWebBusiness(Business business, LklLocation location) {
		String url = business.parameters.optString("url");
		if (StringUtil.isNotEmpty(url)) {
			if (location != null) {
				url = url + "&fromlat=" + location.getLatitude() + "&fromlng="
						+ location.getLongitude();
			}

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("type", "url");
			intent.putExtra("title", business.title);
			intent.putExtra("url", url);
			BusinessLauncher.getInstance().launch("webView", intent);
		}
	}

	/**
	 * Copies each parameter into the intent as a string extra under the same key, then launches by
	 * businessId. With no parameters the intent carries no extras.
	 */
	private void launchNative(Business business) {
		Intent intent = new Intent();
		if ((business != null) && (business.parameters != null)
				&& (business.parameters.length() > 0)) {
			Iterator iterator = business.parameters.keys();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				intent.putExtra(key, business.parameters.optString(key));
			}
		}
		this.launcher.launch(business.businessId, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.link_click:
			// 重新加载
			refreshEnabled = false;
			if (initInfoManager != null)
				initInfoManager.readCardInfo(this, getActivity());
			break;
		case R.id.nav_item_back:
			// 点击进入左侧菜单栏
			if (homeActivity.slidingMenu != null)
				homeActivity.slidingMenu.toggle();
			break;
		case R.id.nav_item_right:
			// 点击进入卡片商店
			Device device = DeviceManger.getInstance().getDevice();
			if (device != null) {
				// A device without a SEID cannot open the card shop; the user gets a toast and the
				// method returns. With no device at all, nothing happens.
				if (StringUtil.isEmpty(device.getSeid())) {
					ToastUtil.show(getActivity(), R.string.ring_card_valid);
					return;
				}
				BusinessLauncher.getInstance().launch("cardShop");
			}
			break;
		}

	}

	/**
	 * One grid entry built from a config object: "name" gives the title, "icon" the file name,
	 * "id" the launch id and "parameter" the extras. parameters is null when "parameter" is
	 * absent.
	 */
	class Business {
		final String basePath;
		String businessId;
		String iconName;
		JSONObject parameters;
		String title;

		private Business(JSONObject config) {
			// The base path is read once, when the entry is built, and reused for every icon
			// lookup.
			this.basePath = getBasePath();
			this.title = config.optString("name");
			this.iconName = config.optString("icon");
			this.businessId = config.optString("id");
			this.parameters = config.optJSONObject("parameter");
		}

		final String getIconPath() {
			return this.basePath + this.iconName + ".png";
		}
	}

	/**
	 * Directory for business icons under the package root; getIconPath appends the icon name and
	 * ".png".
	 */
	private static String getBasePath() {
		return PackageFileManager.getInstance().getRootPath()+"/business/drawable-xxhdpi/";
	}

	/**
	 * Reads the outer businesses list live, so its count and items always reflect the latest
	 * loadBusinesses.
	 */
	class BusinessGridAdapter extends BaseAdapter {
		private BusinessGridAdapter() {
		}

		@Override
		public Object getItem(int position) {
			return getBusiness(position);
		}

		@Override
		public int getCount() {
			return CardFragment.this.businesses.size();
		}

		private Business getBusiness(int position) {
			return (Business) CardFragment.this.businesses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, matching how onItemClick indexes the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Business business = getBusiness(position);
			// Reuses a recycled row when one is given and only inflates for new rows; the icon is
			// decoded from its file on every bind.
			if (convertView == null)
				convertView = CardFragment.this.getActivity().getLayoutInflater()
						.inflate(R.layout.item_card_business, parent, false);
			((TextView) ViewHolder.get(convertView, R.id.item_name))
					.setText(business.title);
			((ImageView) ViewHolder.get(convertView, R.id.item_icon))
					.setImageBitmap(BitmapFactory
							.decodeFile(business.getIconPath()));
			return convertView;
		}
	}

}

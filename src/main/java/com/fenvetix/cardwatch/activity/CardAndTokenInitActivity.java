/*
 * Runs the card-package setup screen. It either connects the watch and loads its bank cards, or
 * installs the token (TSM service), and then returns a result to its caller. The "from" and
 * "connectAndInit" extras pick which flow starts. The connect-side callbacks fill static lists in
 * CardConfig, and when fromType is 2 they can switch the same screen over to the token layout.
 * Token-side callbacks drive the download and fail views. Two broadcast receivers, registered in
 * onResume and removed in onDestroy, react to watch link changes and to the TSM service package
 * being installed.
 */
package com.fenvetix.cardwatch.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.cardpackage.CardConfig;
import com.fenvetix.cardwatch.activity.cardpackage.common.NewCardViewController;
import com.fenvetix.cardwatch.activity.cardpackage.utils.TokenMobilePhoneCheck;
import com.fenvetix.cardwatch.activity.cardpackage.utils.TokenMobilePhoneCheckCallback;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.activity.home.main.NewCardFragment;
import com.fenvetix.cardwatch.activity.myhome.InstallTokenInstructionsActivity;
import com.fenvetix.cardwatch.common.CardConnectInfoManager;
import com.fenvetix.cardwatch.common.CardTokenInfoManager;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.CardPackageDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.DeviceStateChangedReceiver;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.unionpay.UPHelper;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.download.DownLoadView;

import java.util.List;

public class CardAndTokenInitActivity extends AppBaseActivity implements View.OnClickListener,
																	   NewCardViewController.CardListCallBack,
																	   TokenMobilePhoneCheckCallback,
																	   CardConnectInfoManager.ConnectStatListener,
																	   CardTokenInfoManager.TokenStatListener
{
	private ImageView cardImage;
	private RelativeLayout connectLayout;
	private TextView hintText;
	private TextView retryButton;
	private TextView messageText;
	
	private LinearLayout tokenLayout;
	private ImageView successIcon;
	private ImageView failIcon;
	private DownLoadView downloadView;
	private TextView statusText;
	private TextView helpText;
	private TextView actionText;
	
	private CardConnectInfoManager connectInfoManager;
	private TokenMobilePhoneCheck phoneChecker;

	//连接状态
	public static int connectState = 0;
	public boolean pending = false;
	//安装包广播的动作
	private final String packageAddedAction = "android.intent.action.PACKAGE_ADDED";
	private final String packageRemovedAction = "android.intent.action.PACKAGE_REMOVED";
	//是否允许返回键
	private boolean blockBack = false;
	//回退标记
	public String backType = "0";
	//是否点击了界面
	public static boolean itemClicked = false;
	/**
	 * Read from the "from" extra. 0, 1 and 2 select the flows in setupViews and in the callbacks.
	 */
	private int fromType;
	/**
	 * Read from the "connectAndInit" extra. 100 pairs with fromType 0 for the connect flow, 200
	 * pairs with fromType 1 for the token flow, and only 100 makes finishWithResult set a result.
	 */
	private int connectMode;
	//安装状态接收器
	private AppInstallStateReceiver appInstallReceiver;
	//连接状态接收器
	private WatchStateReceiver watchReceiver;
	//两个管理器
	CardTokenInfoManager tokenInfoManager;
	private NewCardViewController cardViewController;
	/**
	 * Static; true between onResume and onPause.
	 */
	public static boolean resumed = false;
	/**
	 * The value LklPreferences stores under the device seid. onConnected compares it with
	 * currentDeviceKey (the device's value1).
	 */
	private String savedDeviceKey;
	private String currentDeviceKey;
	//current activity state
	public static int activeState = 0;
	/**
	 * The result code used when onConnected finds a cached, matching device and finishes without
	 * reloading cards.
	 */
	public static int initResultCode = 123456;
	/**
	 * Taken from the "refresh" extra. When true, onConnected always reloads cards instead of
	 * taking the cached shortcut.
	 */
	public boolean refreshRequested = false;
	
	public Context context;
	public CardAndTokenInitActivity() {}
	
	@Override
	protected void initContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.card_and_token_init_activity);
		
		this.context = this;
		//get action params
		connectMode = getIntent().getIntExtra("connectAndInit", 0);
		fromType = getIntent().getIntExtra("from", 0);
		//get extra params
		refreshRequested = getIntent().getBooleanExtra("refresh", false);
		this.setupViews();
	}
	
	protected void onResume()
	{
		super.onResume();
		activeState = 1;
		resumed = true;
		//注册监听
		registerReceivers();
	}
	
	protected void onPause()
	{
		super.onPause();
		resumed = false;
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		activeState = 0;
		//移除监听
		unregisterReceivers();
	}
	
	//初始化UI界面
	private void setupViews()
	{
		navigationBar.setVisibility(View.VISIBLE);
		navigationBar.setTitle("卡.包");
		navigationBar.setBackBtnVisibility(View.GONE);
		navigationBar.setOnNavBarClickListener(new NavigationBar.OnNavBarClickListener() {
			
			@Override
			public void onNavItemClick(NavigationBar.NavigationBarItem item) {
				if (NavigationBar.NavigationBarItem.back == item) {
					finishWithResult();
				} else if (NavigationBar.NavigationBarItem.action == item) {
					BusinessLauncher.getInstance().launch("tokenhelp");
				}
			}
		});
		
		this.cardImage = (ImageView)this.findViewById(R.id.card_image);
		this.connectLayout = (RelativeLayout)this.findViewById(R.id.connect_layout);
		this.hintText = (TextView)this.findViewById(R.id.hint_text);
		this.retryButton = (TextView)this.findViewById(R.id.retry_button);
		this.messageText = (TextView)this.findViewById(R.id.message_text);
		
		this.tokenLayout = (LinearLayout)this.findViewById(R.id.token_layout);
		this.successIcon = (ImageView)this.findViewById(R.id.success_icon);
		this.failIcon = (ImageView)this.findViewById(R.id.fail_icon);
		this.downloadView = (DownLoadView)this.findViewById(R.id.download_view);
		this.statusText = (TextView)this.findViewById(R.id.status_text);
		this.helpText = (TextView)this.findViewById(R.id.help_text);
		this.actionText = (TextView)this.findViewById(R.id.action_text);
		//点击事件
		this.retryButton.setOnClickListener(this);
		this.helpText.setOnClickListener(this);
		this.actionText.setOnClickListener(this);
		//根据不同的类型区分显示界面
		if (fromType == 0 && 100 == connectMode) {
			connectLayout.setVisibility(View.VISIBLE);
			tokenLayout.setVisibility(View.GONE);
			
			connectInfoManager = CardConnectInfoManager.getInstance();
			//注册监听
			connectInfoManager.setListener(this);
			connectInfoManager.reset();
			connectInfoManager.connectDevice(this.context);
		} else if (fromType == 1 && 200 == connectMode) {
			navigationBar.setActionBtnText("安装阅读");
			//是否安装了阅读接口包
			if (!UPHelper.getInstance().isAppInstalled(context, "com.unionpay.tsmbleuniteservice")) {
				navigationBar.setActionBtnVisibility(View.VISIBLE);
			} else {
				navigationBar.setActionBtnVisibility(View.GONE);
			}
			
			connectLayout.setVisibility(View.GONE);
			tokenLayout.setVisibility(View.VISIBLE);
			//手机号检查
			phoneChecker = TokenMobilePhoneCheck.getInstance();
			//token安装回调
			phoneChecker.setCallback(this);
			
			tokenInfoManager = CardTokenInfoManager.getInstance();
			tokenInfoManager.setListener(this);
			// Token progress comes back through showDialog, onTick and the timeout callbacks.
			// TokenMobilePhoneCheck reports through the same listener methods of this activity.
			tokenInfoManager.start(this);
		} else if (fromType == 2) {
			connectLayout.setVisibility(View.VISIBLE);
			tokenLayout.setVisibility(View.GONE);
			
			connectInfoManager = CardConnectInfoManager.getInstance();
			connectInfoManager.setListener(this);
			connectInfoManager.reset();
			connectInfoManager.connectDevice(this.context);
		}
	}
	
	//处理返回退出结果
	public final void finishWithResult() {
		// With connectMode 100 the result code is 100000 for fromType 0 and 100001 otherwise. The
		// intent carries the visible hint and retry texts and the static itemClicked. Any other
		// mode just finishes with the default result.
		if (connectMode == 100) {
			Intent res = new Intent();
			res.putExtra("isBackType", backType);
			res.putExtra("hite", this.hintText.getText().toString());
			res.putExtra("retry", this.retryButton.getText().toString());
			res.putExtra("isClick", itemClicked);
			if (fromType == 0)
				setResult(100000, res);
			else
				setResult(100001, res);
		}
		finish();
	}
	
	//处理点击事件
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		switch (view.getId()) {
		case R.id.retry_button:{
			// Hides the back button (8 is GONE) and locks the hardware back key. A reconnect
			// happens only if the retry label is non-empty and a connect manager exists, and in
			// the fromType 1 token flow that manager stays null.
			this.blockBack = false;
			navigationBar.setBackBtnVisibility(8);
			if (!StringUtil.isEmpty(this.retryButton.getText().toString()) && this.connectInfoManager != null)
				this.connectInfoManager.connectDevice(this);
			break;
		}
		case R.id.help_text:{
			BusinessLauncher.getInstance().launch("tokenhelp");
			break;
		}
		case R.id.action_text:{
			this.blockBack = false;
			navigationBar.setBackBtnVisibility(8);
			navigationBar.setActionBtnVisibility(8);
			// The action label decides the step. If it equals text_1, the install-instructions
			// screen opens under request code 171. Any other label hides the help link and
			// restarts the token install, creating and wiring the manager if needed.
			if (this.actionText.getText().toString().equals(this.getResources().getString(R.string.card_and_token_init_activity_text_1))) {
				Intent attr = new Intent(this, InstallTokenInstructionsActivity.class);
				startActivityForResult(attr, 171);
			} else {
				this.helpText.setVisibility(View.GONE);
				if (tokenInfoManager == null) {
					tokenInfoManager = CardTokenInfoManager.getInstance();
					tokenInfoManager.setListener(this);
				}
				tokenInfoManager.start(this);
			}
			break;
		}
		}
	}
	
	//初始化回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// For request 171, RESULT_OK starts the TSM service install. Any other result shows the
		// back and action buttons again (0 is VISIBLE) and lets the hardware back key through.
		if (requestCode == 171) {
			if (resultCode == RESULT_OK) {
				CardTokenInfoManager.installTsmService(this);
			} else {
				this.blockBack = true;
				navigationBar.setBackBtnVisibility(Integer.valueOf(0));
				navigationBar.setActionBtnVisibility(Integer.valueOf(0));
			}
		}
	}
	
	@Override
	public final void onStatusChanged(int title, int content, boolean block, int image, boolean clicked) {
		CardAndTokenInitActivity.itemClicked = clicked;
		this.backType = "1";
		this.showTokenStatus(title, content, block, image);
	}
	
	@Override
	public final void onConnected() {
		// Example: with the saved key "K", the current key "K", a card cache for the user's mobile
		// and seid, and refresh false, the screen finishes with initResultCode and skips the
		// reload. An empty key, a mismatch, no cache or refresh=true loads the cards instead, and
		// that ends in onCardsLoaded or onCardsLoaded2.
		savedDeviceKey = LklPreferences.getInstance().getString(DeviceManger.getInstance().getDevice().getSeid());
		currentDeviceKey = DeviceManger.getInstance().getDevice().getValue1();
		//是否设备一致判断逻辑
		if (!refreshRequested && StringUtil.isNotEmpty(savedDeviceKey) &&
			StringUtil.isNotEmpty(currentDeviceKey) &&
			CardPackageDao.getInstance().hasCache(ApplicationEx.getInstance().getSession().getUser().getMobile(), DeviceManger.getInstance().getDevice().getSeid()) &&
			savedDeviceKey.equals(currentDeviceKey))
		{
			Intent res = new Intent();
			setResult(initResultCode, res);
			finish();
		} else {
			//加载卡包里的银行卡
			cardViewController = NewCardViewController.getInstance(this.context);
			cardViewController.setCardListCallBack(this);
			cardViewController.reload(this);
		}
	}
	
	@Override
	public final void showMessage(int title, int content, boolean clicked) {
		this.backType = "2";
		this.showMessage2(title, content, clicked);
	}
	
	@Override
	public final void onCardsLoaded2(List list, List orders) {
		// Replaces the static CardConfig.cardItems and cardIds with this load. It then flags
		// HomeActivity.cardInitPending so the home screen knows cards changed.
		if (CardConfig.cardItems.size() > 0)
			CardConfig.cardItems.clear();
		
		if (CardConfig.cardIds.size() > 0)
			CardConfig.cardIds.clear();
		
		CardConfig.cardItems.addAll(list);
		CardConfig.cardIds.addAll(orders);
		
		HomeActivity.cardInitPending = true;
		
		if (fromType == 0) {
			// Example: with fromType 0, cardSource "1" and 3 items, the screen shows text_2 and
			// syncs the default card, and the later callbacks finish it. With cardSource "0" or no
			// items, it finishes with RESULT_OK at once.
			if (!("0".equals(CardConfig.cardSource)) && CardConfig.cardItems.size() > 0) {
				showMessage2(R.string.card_and_token_init_activity_text_2, 0, false);
				NewCardViewController controller = NewCardViewController.getInstance(this.context);
				controller.setCardListCallBack(this);
				controller.syncDefaultCard(false);
			} else {
				setResult(RESULT_OK, new Intent());
				finish();
			}
		} else if (fromType == 2) {
			// With fromType 2, a cardIndex of 0 finishes immediately. With fromType 1, the lists
			// are updated but the screen stays open.
			if (CardConfig.cardIndex == 0) {
				setResult(RESULT_OK, new Intent());
				finish();
			} else if (!("0".equals(CardConfig.cardSource)) && CardConfig.cardItems.size() > 0) {
				showMessage2(R.string.card_and_token_init_activity_text_2, 0, false);
				NewCardViewController controller = NewCardViewController.getInstance(this.context);
				controller.setCardListCallBack(this);
				controller.syncDefaultCard(false);
			} else {
				// Switches this same screen from the connect flow to the token flow. The action
				// button is hidden only when the package is installed; otherwise its visibility is
				// left as it was.
				navigationBar.setActionBtnText("安装阅读");
				if (UPHelper.getInstance().isAppInstalled(context, "com.unionpay.tsmbleuniteservice")) {
					navigationBar.setActionBtnVisibility(8);
				}
				connectLayout.setVisibility(View.GONE);
				tokenLayout.setVisibility(View.VISIBLE);
				
				phoneChecker = TokenMobilePhoneCheck.getInstance();
				phoneChecker.setCallback(this);
				
				tokenInfoManager = CardTokenInfoManager.getInstance();
				tokenInfoManager.setListener(this);
				tokenInfoManager.start(this);
			}
		}
	}
	
	
	@Override
	public final void onRequestStarted() {
		// Connect-flow fromType 0 and 1 end here with RESULT_OK. fromType 2 continues into the
		// token install instead.
		if (fromType == 0) {
			setResult(RESULT_OK, new Intent());
			finish();
		} else if (fromType == 1) {
			setResult(RESULT_OK, new Intent());
			finish();
		} else if (fromType == 2) {
			navigationBar.setActionBtnText("安装阅读");
			if (UPHelper.getInstance().isAppInstalled(context, "com.unionpay.tsmbleuniteservice"))
				navigationBar.setActionBtnVisibility(8);
			connectLayout.setVisibility(View.GONE);
			tokenLayout.setVisibility(View.VISIBLE);
			
			phoneChecker = TokenMobilePhoneCheck.getInstance();
			phoneChecker.setCallback(this);
			
			tokenInfoManager = CardTokenInfoManager.getInstance();
			tokenInfoManager.setListener(this);
			tokenInfoManager.start(this);
		}
	}
	
	@Override
	public final void showStatus(int entry) {
		if (fromType == 0) {
			// Only fromType 0 records entry as CardConfig.cardCount before finishing.
			CardConfig.cardCount = entry;
			setResult(RESULT_OK, new Intent());
			finish();
		} else if (fromType == 1) {
			setResult(RESULT_OK, new Intent());
			finish();
		} else if (fromType == 2) {
			navigationBar.setActionBtnText("安装阅读");
			if (UPHelper.getInstance().isAppInstalled(context, "com.unionpay.tsmbleuniteservice"))
				navigationBar.setActionBtnVisibility(8);
			connectLayout.setVisibility(View.GONE);
			tokenLayout.setVisibility(View.VISIBLE);
			
			phoneChecker = TokenMobilePhoneCheck.getInstance();
			phoneChecker.setCallback(this);
			
			tokenInfoManager = CardTokenInfoManager.getInstance();
			tokenInfoManager.setListener(this);
			tokenInfoManager.start(this);
		}
	}
	
	@Override
	public final void onCardListRefresh() {}
	
	@Override
	public final void onCardSelected() {
		// fromType 0 ignores this callback and waits for other callbacks to finish the screen.
		if (fromType == 1) {
			setResult(RESULT_OK, new Intent());
			finish();
		} else if (fromType == 2) {			
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
	
	@Override
	public final void onRequestFailed() {}
	
	//根据当前状态更新UI界面
	private void showTokenStatus(int title, int content, boolean block, int image) {
		try {
			// Image codes 2 and 3 share one drawable. Codes outside 0, 1, 2, 3 and 10 leave the
			// current image in place.
			if (image == 0) {
				this.cardImage.setImageResource(R.drawable.card_and_token_init_activity_image_1);
			} else if (image == 1) {
				this.cardImage.setImageResource(R.drawable.card_and_token_init_activity_image_2);
			} else if (image == 2) {
				this.cardImage.setImageResource(R.drawable.card_and_token_init_activity_image_3);
			} else if (image == 3) {
				this.cardImage.setImageResource(R.drawable.card_and_token_init_activity_image_3);
			} else if (image == 10) {
				this.cardImage.setImageResource(R.drawable.card_and_token_init_activity_image_4);
			}
			
			// A content of 0 means there is no button label, so only the message line is shown.
			// Otherwise content is the retry button's string resource.
			if (content == 0) {
				this.showStateText(this.getResources().getString(title), block);
			} else {
				this.showDetailText(this.getResources().getString(title), content, block);
			}
		} catch (Exception e) {
			// A bad resource id makes getString throw. The exception is logged, and the views
			// changed so far stay as they are.
			e.getMessage();
			LogUtil.log();
		}
	}
	
	//显示一个状态信息到UI
	private void showMessage2(int title, int content, boolean block) {
		try {
			if (content == 0) {
				this.showStateText(this.getResources().getString(title), block);
			} else {
				this.showDetailText(this.getResources().getString(title), content, block);
			}
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
		}
	}
	
	//显示状态文字到UI
	private void showStateText(String text, boolean block) {
		// Both branches show only messageText with the text. The block flag alone decides whether
		// the back button is shown (0) or hidden (8), with blockBack matching it.
		if (block) {
			this.blockBack = true;
			this.navigationBar.setBackBtnVisibility(0);
			this.hintText.setVisibility(View.GONE);
			this.retryButton.setVisibility(View.GONE);
			this.messageText.setVisibility(View.VISIBLE);
			this.messageText.setText(text);
		} else {
			this.blockBack = false;
			this.navigationBar.setBackBtnVisibility(8);
			this.hintText.setVisibility(View.GONE);
			this.retryButton.setVisibility(View.GONE);
			this.messageText.setVisibility(View.VISIBLE);
			this.messageText.setText(text);
		}
	}
	
	//显示详细文字到UI
	private void showDetailText(String text, int btnStr, boolean block) {
		if (block) {
			this.blockBack = true;
			this.navigationBar.setBackBtnVisibility(0);
			this.messageText.setVisibility(View.GONE);
		} else {
			// With block false the back button's visibility is left unchanged; only blockBack is
			// cleared.
			this.blockBack = false;
			this.messageText.setVisibility(View.GONE);
		}
		
		this.hintText.setVisibility(View.VISIBLE);
		this.retryButton.setVisibility(View.VISIBLE);
		this.hintText.setText(text);
		// The retry label set here is what onClick checks before reconnecting, so a detail view
		// always shows a usable retry button.
		this.retryButton.setText(getResources().getString(btnStr));
	}
	
	
	
	//注册两个接收器
	private void registerReceivers() {
		// Both receivers are registered together, so a non-null watchReceiver means both are
		// already active.
		if (this.watchReceiver != null) {
			return;
		}
		//连接接收器
		if (this.watchReceiver == null) {
			this.watchReceiver = new WatchStateReceiver();
		}
		// Registered on the first onResume only and removed in onDestroy, so the install that ends
		// while the installer is in front is still heard.
		this.registerReceiver(this.watchReceiver, DeviceStateChangedReceiver.createFullFilter());
		//安装接收器
		if (this.appInstallReceiver == null) {
			this.appInstallReceiver = new AppInstallStateReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(this.packageAddedAction);
		// Package broadcasts carry a "package:" URI. Without this scheme the filter would not
		// match them.
		filter.addDataScheme("package");
		this.registerReceiver(this.appInstallReceiver, filter);
	}
	
	private void unregisterReceivers() {
		//注销连接器
		if (this.watchReceiver != null) {
			this.unregisterReceiver(this.watchReceiver);
			this.watchReceiver = null;
		}
		//注销安装接收器
		if (this.appInstallReceiver != null) {
			this.unregisterReceiver(this.appInstallReceiver);
			this.appInstallReceiver = null;
		}
	}
	
	

	
	@Override
	public final void showDialog(int title, int content, boolean block) {
		try {
			// A content of 0 shows the idle (success) view. Any other value is the action label
			// for the progress or fail view.
			if (content == 0) {
				// 显示空闲状态
				this.showDownloadIdle(title);
			} else {
				// 显示下载进度
				this.showDownloadProgress(title, content, block);
			}
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
		}
	}
	
	// 加载安全界面数据
	@Override
	public final void onCardsLoaded(List list, List orders) {
		// Marks the home and fragment state so they treat the cards as newly set up.
		NewCardFragment.addBankMode = true;
		HomeActivity.cardInitPending = true;
		if (CardConfig.cardTypes.size() > 0)
			CardConfig.cardTypes.clear();
		
		if (CardConfig.cardOrders.size() > 0)
			CardConfig.cardOrders.clear();
		
		CardConfig.cardTypes.addAll(list);
		CardConfig.cardOrders.addAll(orders);
		
		if (CardConfig.cardNames.size() > 0)
			CardConfig.cardNames.clear();
		// Example: with cardIds [A] and the loaded types [B, C], cardNames becomes [A, B, C] and
		// cardTypes becomes [B, C, A]. With no cardIds, cardNames is just a copy of the types.
		if (CardConfig.cardIds.size() != 0) {
			CardConfig.cardNames.addAll(0, CardConfig.cardIds);
			CardConfig.cardNames.addAll(CardConfig.cardTypes);
			CardConfig.cardTypes.addAll(CardConfig.cardIds);
		} else {
			CardConfig.cardNames.addAll(CardConfig.cardTypes);
		}
		
		// A non-zero cardIndex with names present syncs the default card, and onCardSelected later
		// finishes the screen. With fromType 0 and cardIndex 0, nothing finishes here.
		if (CardConfig.cardIndex != 0 && CardConfig.cardNames.size() > 0) {
			NewCardViewController controller = NewCardViewController.getInstance(this.context);
			controller.setCardListCallBack(this);
			controller.syncDefaultCard(true);
		} else if (fromType == 1) {
			setResult(RESULT_OK, new Intent());
			finish();
		} else if (fromType == 2) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
	
	@Override
	public final void showPrompt(int entry) {
	}
	
	@Override
	public final void onDeviceMissing() {
	}
	
	@Override
	public final void onCardSwitchRequired() {
	}
	
	// 改变UI界面
	private void showDownloadProgress(int content, int btnStr, boolean blockBack) {
		// content is the status text resource and btnStr is the action button label. With
		// blockBack true, the fail icon, help link and action button are shown and back is
		// allowed.
		if (blockBack) {
			this.blockBack = true;
			this.navigationBar.setBackBtnVisibility(Integer.valueOf(0));
			this.successIcon.setVisibility(View.GONE);
			this.failIcon.setVisibility(View.VISIBLE);
			this.downloadView.setVisibility(View.GONE);
			this.statusText.setVisibility(View.VISIBLE);
			this.statusText.setText(this.getResources().getString(content));
			this.helpText.setVisibility(View.VISIBLE);
			this.actionText.setVisibility(View.VISIBLE);
			this.actionText.setText(this.getResources().getString(btnStr));
		} else {
			this.successIcon.setVisibility(View.GONE);
			this.failIcon.setVisibility(View.GONE);
			this.downloadView.setVisibility(View.VISIBLE);
			this.statusText.setVisibility(View.VISIBLE);
			this.statusText.setText(this.getResources().getString(content));
			this.helpText.setVisibility(View.GONE);
			this.actionText.setVisibility(View.VISIBLE);
			this.actionText.setText(this.getResources().getString(btnStr));
			// downloadView was made VISIBLE just above, so this check holds. The progress state
			// therefore also sets blockBack and shows the back button.
			if (this.downloadView.getVisibility() == 0) {
				this.blockBack = true;
				this.navigationBar.setBackBtnVisibility(Integer.valueOf(0));
			}
		}
	}
	
	//显示空闲信息
	private void showDownloadIdle(int content) {
		// Shows the success icon with the status text and hides the progress, help and action
		// views.
		this.successIcon.setVisibility(View.VISIBLE);
		this.failIcon.setVisibility(View.GONE);
		this.downloadView.setVisibility(View.GONE);
		this.statusText.setVisibility(View.VISIBLE);
		this.statusText.setText(this.getResources().getString(content));
		this.helpText.setVisibility(View.GONE);
		this.actionText.setVisibility(View.GONE);
	}
	
	//连接安装状态
	@Override
	public final void onTick(int connect) {
		connectState = connect;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the
	 * main thread. Posting here therefore updates the views on that thread whichever thread
	 * reports a timeout.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1)
				showDialog(((Integer)msg.obj).intValue(), R.string.card_and_token_init_activity_text_3, true);
		}
	};
	
	@Override
	public final void onHuaweiTimeout() {
		// Each timeout posts what=1 with a different message resource in obj; otherwise all three
		// are the same.
		Message message = new Message();
		message.what = 1;
		message.obj = R.string.card_and_token_init_activity_text_4;
		messageHandler.sendMessage(message);
	}
	
	@Override
	public final void onXiaomiTimeout() {
		Message message = new Message();
		message.what = 1;
		message.obj = R.string.card_and_token_init_activity_text_5;
		messageHandler.sendMessage(message);
	}
	
	@Override
	public final void onOtherTimeout() {
		Message message = new Message();
		message.what = 1;
		message.obj = R.string.card_and_token_init_activity_text_6;
		messageHandler.sendMessage(message);
	}
	
	// 安装接收器
	private class AppInstallStateReceiver extends BroadcastReceiver {
		private AppInstallStateReceiver() {}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent != null)
					&& (intent.getAction().equals(packageAddedAction))) {
				// getDataString has the form "package:<name>", and the 8 characters of "package:"
				// are cut off to get the package name.
				String data = intent.getDataString().substring(8);
				
				if (StringUtil.isNotEmpty(data)
						&& "com.unionpay.tsmbleuniteservice".equals(data)) {
					// When the TSM service package appears, the idle text_7 is shown and the token
					// install is restarted 5000 ms later. That restart happens only if a token
					// manager already exists.
					showDialog(R.string.card_and_token_init_activity_text_7, 0, false);
					
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (tokenInfoManager != null)
								tokenInfoManager
										.start((Activity) CardAndTokenInitActivity.this);
						}
					}, 5000L);
				} else {
					if ((intent != null && intent.getAction().equals(
							packageRemovedAction))) {
					}
				}
			}
		}
	}
	
	// 腕表连接状态接收器
	private class WatchStateReceiver extends BroadcastReceiver {
		private WatchStateReceiver() {}
		
		// 根据收到的连接状态处理
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Disconnect, search, search-done and connecting broadcasts all re-check
			// connectability, a connected broadcast reconnects, and a busy-state change is only
			// logged.
			if ("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected"
					.equals(intent.getAction())) {
				LogUtil.logMessage("Link Trace >>> + xju");
				onDeviceDisconnected();
			} else if ("com.fenvetix.cardwath.apduexecutor.action.auto_search"
					.equals(intent.getAction())) {
				LogUtil.logMessage("Link Trace >>> + xju");
				onDeviceDisconnected();
			} else if ("com.fenvetix.cardwatch.device.action.ACTION_STATE_SEARCH_DONE"
					.equals(intent.getAction())) {
				LogUtil.logMessage("Link Trace >>> + xju");
				onDeviceDisconnected();
			} else if ("com.fenvetix.cardwath.apduexecutor.action.auto_connecting"
					.equals(intent.getAction())) {
				LogUtil.logMessage("Link Trace >>> + xju");
				onDeviceDisconnected();
			} else if ("com.fenvetix.cardwath.apduexecutor.action.auto_connected"
					.equals(intent.getAction())) {
				LogUtil.logMessage("Link Trace >>> + xju");
				onDeviceConnected();
			} else if ("com.fenvetix.cardwath.apduexecutor.action.device_busy_state_changed"
					.equals(intent.getAction())) {
				LogUtil.logMessage("Link Trace >>> + xju");
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With blockBack false the back key is consumed and ignored. With it true the key reaches
		// super, which leads to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && !this.blockBack) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public final void onDeviceConnected() {
		// Creates and wires the shared manager on first use, so a connected broadcast works even
		// in the token flow, where setupViews left the manager null.
		if (this.connectInfoManager == null) {
			this.connectInfoManager = CardConnectInfoManager.getInstance();
			this.connectInfoManager.setListener(this);
		}
		this.connectInfoManager.connectDevice(this.context);
	}
	
	public final void onDeviceDisconnected() {
		// A manager created here is reset before checkConnectable. An existing one is checked
		// without a reset.
		if (this.connectInfoManager == null) {
			this.connectInfoManager = CardConnectInfoManager.getInstance();
			this.connectInfoManager.reset();
			this.connectInfoManager.setListener(this);
			this.connectInfoManager.checkConnectable(this.context);
		} else {
			this.connectInfoManager.checkConnectable(this.context);
		}
	}
	
	@Override
	public void onBackPressed() {
		NewCardFragment.toastShown = false;
		// The result is set by finishWithResult before super.onBackPressed runs, so the caller
		// receives it.
		finishWithResult();
		super.onBackPressed();
	}
}

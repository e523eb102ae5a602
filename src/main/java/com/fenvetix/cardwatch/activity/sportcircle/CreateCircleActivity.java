/*
 * Collects a cover image, name, introduction, join mode, verify setting and step target for a new
 * circle, checks them, and sends them in one save request after the user taps the notice dialog's
 * button. Tapping the cover area starts a photo picker, and its result fills coverPath in
 * onActivityResult. Tapping the step row opens a step page under request code 100, and its reply
 * updates stepNum and stepState. submitCircle reads the fields that the switch listeners and
 * onActivityResult last wrote, and the save response decides whether to report success or ask for
 * a region.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.GetPhotoNative;
import com.fenvetix.platform.cordovaplugin.LocationPlugin;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.view.swichview.SwitchView;
import com.fenvetix.ui.dialog.AlertDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 创建圈子页面
 */
public class CreateCircleActivity extends AppBaseActivity {
	private RelativeLayout photoLayout; // 封面选择区域
	private ImageView circleImage; // 封面图
	private EditText circleNameInput; // 圈子名称
	private EditText circleIntroInput; // 圈子简介

	SwitchView flagSwitch; // 圈子设置开关
	SwitchView modeSwitch; // 加入模式开关
	private LinearLayout photoHintLayout; // 点击上传封面区域
	private Button submitButton;
	private LinearLayout stepLayout;
	private TextView stepText;

	/**
	 * Each pick increments this counter, so every GetPhotoNative instance gets a different request
	 * tag: the first pick uses "0", the next "1".
	 */
	private int photoRequestCounter = 0;
	/**
	 * Only the most recent picker is kept, and onActivityResult consults it only after a pick has
	 * started.
	 */
	private GetPhotoNative photoHelper;

	/**
	 * Stays null until a picked image returns, so submitCircle stops at its first check until a
	 * cover exists.
	 */
	String coverPath; // 本地图片路径，用于上传
	String circleName = ""; // 圈子名称
	String circleIntro = ""; // 圈子简介
	/**
	 * Starts at 1 to match the mode switch, which initViews sets closed.
	 */
	int joinMode = 1; // 加入模式，开关打开时为0
	/**
	 * Starts at 0 to match the flag switch, which initViews sets open.
	 */
	int verifyFlag = 0; // 圈子设置，开关打开时为0
	/**
	 * Both step defaults are sent unchanged unless the step page returns other values.
	 */
	int stepNum = 5000;// 步数
	int stepState = 1;// 步数开关状态
	@Override
	protected final void initContent(Bundle savedInstanceState) {
		// The layout must be set before initViews, because findViewById searches it.
		setContentView(R.layout.activity_create_circle);
		initViews();
		LocationPlugin.report(this,
				"appcreatcircle");
	}

	private void initViews() {
		photoHintLayout = (LinearLayout) findViewById(R.id.photoHint);
		circleImage = (ImageView) findViewById(R.id.circleImage);
		circleNameInput = (EditText) findViewById(R.id.circleName);
		circleIntroInput = (EditText) findViewById(R.id.circleIntro);
		flagSwitch = (SwitchView) findViewById(R.id.flagSwitch);
		modeSwitch = (SwitchView) findViewById(R.id.modeSwitch);
		submitButton = (Button) findViewById(R.id.submitCircle);
		photoLayout = (RelativeLayout) findViewById(R.id.photoLayout);
		stepLayout = (LinearLayout) findViewById(R.id.steplayout);
		stepText = (TextView) findViewById(R.id.stepText);
		// This activity handles all three clicks, and onClick dispatches them by view id.
		stepLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// 圈子设置开关 默认开启
		flagSwitch.setOpened(true);
		// 加入模式开关 默认关闭
		modeSwitch.setOpened(false);
		// 圈子设置
		flagSwitch
				.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
					// Each callback sets both the switch's look and the number sent: on gives 0,
					// off gives 1.
					@Override
					public void toggleToOn(SwitchView v) {
						flagSwitch.setOpened(true);
						verifyFlag = 0;
					}

					@Override
					public void toggleToOff(SwitchView v) {
						verifyFlag = 1;
						flagSwitch.setOpened(false);
					}
				});
		// 圈子加入模式
		modeSwitch
				.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
					// The join mode follows the same rule: on gives 0, off gives 1.
					@Override
					public void toggleToOn(SwitchView v) {
						joinMode = 0;
						modeSwitch.setOpened(true);
					}

					@Override
					public void toggleToOff(SwitchView v) {
						joinMode = 1;
						modeSwitch.setOpened(false);
					}
				});
	}

	// 提交圈子
	private void submitCircle() {
		// 检查封面图是否上传
		if (StringUtil.isEmpty(coverPath)) {
			ToastUtil.show(this, "请设置圈子封面");
			return;
		}
		// 检查圈子名称是否空
		circleName = circleNameInput.getText().toString();
		if (StringUtil.isEmpty(circleName)) {
			ToastUtil.show(this, "请给圈子起一个名字");
			return;
		}

		// 检查圈子简介是否空
		circleIntro = circleIntroInput.getText().toString();
		if (StringUtil.isEmpty(circleIntro)) {
			ToastUtil.show(this, "请输入圈子简介");
			return;
		}
		// 检查圈子名称是否有表情
		if (containsEmoji(circleName)) {
			ToastUtil.show(this, "圈子名称不能包含表情符");
			return;
		}
		// 检查圈子简介是否有表情
		if (containsEmoji(circleIntro)) {
			ToastUtil.show(this, "圈子介绍不能包含表情符");
			return;
		}
		// Lengths count Java chars, so a 37-character name is rejected here even after passing the
		// emoji checks.
		if (circleName.length() > 36) {
			ToastUtil.show(this, "圈子名称最多36个汉字");
			return;
		}
		if (circleIntro.length() > 256) {
			ToastUtil.show(this, "圈子简介最多256个字符");
			return;
		}
		// 弹出提示框
		AlertDialog alertDialog = new AlertDialog();
		alertDialog.setTopMessage("提示");
		alertDialog
				.setMiddleMessage("创建3日后圈内人数不足3人会被系统自动解散呦~马上开始召集小伙伴吧！！！");
		alertDialog.setButtonTexts(new String[] { "知道了" });
		alertDialog.setButtonColors(0,
				R.color.color_white_8c8fa3);
		alertDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {

			@Override
			public void onButtonClick(AlertDialog alertDialog, View view,
					int clickIndex) {
				if (clickIndex == 0) {
					// 向服务器提交参数
					BusinessRequest bRequest = CircleRequestFactory
							.saveSportCircleInfo(CreateCircleActivity.this,
									coverPath, circleName, circleIntro, joinMode
											+ "", verifyFlag + "", stepNum
											+ "", stepState + "");
					bRequest.setShowToast(true);
					bRequest.setShowProgress(true);
					bRequest.setRequestEvents(createListener);
					bRequest.execute();

				}

			}
		});
		alertDialog.showDialog(getSupportFragmentManager());
	}

	// 提交数据监听器
	IHttpRequestEvents createListener = new IHttpRequestEvents() {
		@Override
		public void onSuccess(HttpRequest request) {
			JSONObject object = (JSONObject) request.getResponse().getData();
			// A missing SetDistrictFlag defaults to 1, so a response without it counts as success;
			// any other value shows the region dialog instead.
			int SetDistrictFlag = object.optInt("SetDistrictFlag", 1);
			if (SetDistrictFlag == 1) {
				setResult(RESULT_OK);
				ToastUtil.show(CreateCircleActivity.this, "创建成功");
				BusinessLauncher.getInstance().openTab(1);
			}else{
				//显示消息对话框
				AlertDialog alertDialog = new AlertDialog();
				alertDialog.setTopMessage("提示");
				alertDialog.setMiddleMessage("未设置所在地区，不能创建圈子！请到我->设置->个人信息中填写地区信息。");
				alertDialog.setButtonTexts(new String[] { "现在去", "稍等" });
				alertDialog.setButtonColors(0,
						R.color.color_white_8c8fa3);
				alertDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
					@Override
					public void onButtonClick(AlertDialog alertDialog, View view,
							int clickIndex) {
						// Only the first button opens the user info page; the second just closes
						// the dialog.
						if (clickIndex == 0) { 
							BusinessLauncher.getInstance().launch("userinfo");
						} 
					}
				});
				alertDialog.showDialog(getSupportFragmentManager());
			}
		}

		@Override
		public void onFailure(HttpRequest request, BaseException exception) {
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.steplayout: // 点击进入步数页面
			// Rapid double taps are dropped, so the step page and the save flow are not started
			// twice.
			if (ButtonUtil.isRapidDoubleClick()){
				return;
			}
			 intent = new Intent();
			// Sends the literal "create" as circleId, plus the current step values. The reply is
			// read under request code 100.
			intent.putExtra("circleId", "create");
			intent.putExtra("targetStepState", stepState);
			intent.putExtra("targetStepNum", stepNum);
			BusinessLauncher.getInstance().launchForResult("sportStep", intent, 100);
			break;
		case R.id.photoLayout:
			pickPhoto();
			break;
		case R.id.submitCircle:
			if (ButtonUtil.isRapidDoubleClick()){
				return;
			}
			submitCircle();
			break;
		}
	}

	// 图片上传
	private void pickPhoto() {
		// The tag is taken before the increment, so it matches the counter's old value.
		String requestCode = photoRequestCounter + "";
		photoRequestCounter++;
		// A new helper replaces the old one on each pick.
		photoHelper = new GetPhotoNative(760, 750, 1.0F, requestCode);
		photoHelper.start(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including the step page's code 100, is first passed to an existing photo
		// helper. Only request code 3 is treated as the image result, and a null or empty map
		// shows a failure toast.
		if (photoHelper != null) {
			HashMap<String, String> uploadParams = photoHelper
					.handleResult(this, requestCode, resultCode, data);
			if (requestCode == 3) {
				if (uploadParams != null && uploadParams.size() > 0) {
					// The "path" entry is both shown as a URI preview and kept for upload. Hiding
					// the hint marks the cover as set.
					coverPath = uploadParams.get("path");
					circleImage.setImageURI(Uri.parse(coverPath));
					LogUtil.log();
					photoHintLayout.setVisibility(View.GONE);
				} else {
					ToastUtil.show(this, "获取图片失败");
				}
			}
		}
		
		// A null Intent leaves the step values unchanged. Missing extras fall back to 5000 and 1.
		// State 1 shows the number, and any other state shows the disabled label.
		if(requestCode == 100 && data != null){
			stepNum = data.getIntExtra("step", 5000);
			stepState = data.getIntExtra("state", 1);
			if(stepState ==1){
				stepText.setText(stepNum+"");
			}else{
				stepText.setText("未开启");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 判断是否包含表情符
	public static boolean containsEmoji(String source) {
		// The pattern is compiled on every call. The loop returns on the first match anywhere in
		// the string, so it acts as a single find(). A null source would throw, but submitCircle
		// only passes non-empty text.
		String pattern = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
		Pattern pat = Pattern.compile(pattern, Pattern.UNICODE_CASE
				| Pattern.CASE_INSENSITIVE);
		Matcher matcher = pat.matcher(source);
		while (matcher.find()) {
			return true;
		}
		return false;
	}
}

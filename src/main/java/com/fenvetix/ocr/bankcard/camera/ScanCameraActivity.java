/*
 * Scans bank cards in a full-screen landscape camera view. When the preview surface appears, the
 * activity opens the camera, picks a preview size, sets a card-shaped recognition region on the
 * card API and feeds every second preview frame to the recognizer. When all four card edges are
 * found and the recognizer returns a number with code 0, it vibrates, stops the preview and starts
 * an activity whose action is resultAction, carrying the number. The capture button's handler
 * instead saves the last preview frame as a JPEG and sends its path with the crop rectangle. The
 * camera and the autofocus timer are released on surfaceDestroyed, onStop and the back key, and a
 * "showresylt" broadcast finishes the activity.
 */
package com.fenvetix.ocr.bankcard.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvetix.ocr.OcrUtils;
import com.dalbelia.bankcard.BankCardAPI;
import com.dalbelia.bankcard.BankCardRecogUtils;
import com.dalbelia.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * PreviewCallback delivers frames to onPreviewFrame once configurePreview registers this instance,
 * and SurfaceHolder.Callback ties the camera's lifetime to the preview surface.
 */
public class ScanCameraActivity extends Activity implements PreviewCallback, SurfaceHolder.Callback {
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ViewfinderView vf;
	private BankCardRecogUtils recogUtils;
	private OcrUtils ocrUtils;
	/**
	 * Recreated and initialized on each onResume; configurePreview's WTSetROI call and the uninit
	 * calls before a result or capture depend on it.
	 */
	BankCardAPI cardApi;
	@SuppressWarnings("deprecation")
	Camera camera;
	private int appId;
	private ImageButton backButton, btnTakePic;
	private ImageButton btnStartOrStopflash;
	private ImageView helpWord;
	private String action, dev_no;
	/**
	 * resultAction is the Intent action of both outgoing result intents: the recognized number and
	 * the captured photo.
	 */
	String returnAction, resultAction;
	private RelativeLayout re_c;
	/**
	 * Broadcast action registered in onCreate; a matching broadcast finishes this activity.
	 */
	String resultActionName = "showresylt";
	/**
	 * Collects cardNumber and is sent as a JSON string in the success intent.
	 */
	private JSONObject data=new JSONObject();
	private String cln = getClass().getName();
	/**
	 * Counts recognized frames where not all four edges were found; it and countScan reset after
	 * 5.
	 */
	private int ifpreview = 0;
	private int countScan = 0;
	// 是否初始化ROI
	private boolean roiFlag = false;
	/**
	 * Holds the captured frame; recycled in onRestart and onStop to free its pixel memory.
	 */
	Bitmap bitmap;
	private Vibrator vibratorService;
	private String serialNumber = "";
	/**
	 * Computed once at class load: DCIM/Camera under external storage, with a trailing slash so
	 * file names can be appended.
	 */
	private static final String photoDirectory = Environment
			.getExternalStorageDirectory().toString() + "/DCIM/Camera/";
	private ImageView viewCopyright;
	private String CopyrightInfo;
	private static String queryTxtBySql = "select * from wt_lsc where _id=1";

	private static String initsn = "insert into wt_lsc(_id,wt_content) values(?,?)";

	/**
	 * True only when the screen is exactly 4:3, for example 1024x768 gives 3072 == 3072; it
	 * changes the scan-frame margins and the preview size choice.
	 */
	private boolean isFourThreeRatio;
	/**
	 * A TimerTask can be scheduled only once, so every release path sets this to null and
	 * surfaceCreated then builds a new one.
	 */
	TimerTask autoFocusTask;

	/**
	 * The window feature and flags are set before setContentView, as requestWindowFeature
	 * requires. The layout and views are looked up by name through getIdentifier, and the receiver
	 * registered here is unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		int base_layout_id = getResources().getIdentifier(
				"activity_scan_camera", "layout", getPackageName());
		setContentView(base_layout_id);
		recogUtils = new BankCardRecogUtils(getApplicationContext());
		ocrUtils = new OcrUtils();
		Intent intent = getIntent();
		appId = intent.getIntExtra("WTAPP", -1);
		action = intent.getStringExtra("Action");
		dev_no = intent.getStringExtra("devCode");
		returnAction = intent.getStringExtra("ReturnAciton");
		// If the ResultAciton extra is null or empty, the field's current value is used instead.
		resultAction = isStringIllegal(intent.getStringExtra("ResultAciton"));
		CopyrightInfo = intent.getStringExtra("CopyrightInfo");
		serialNumber = intent.getStringExtra("sn");
		initViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction(resultActionName);
		registerReceiver(receiver, filter);
	}

	/**
	 * When the activity comes back from being stopped, this hides the capture button, drops the
	 * previous bitmap and resets the scan counter.
	 */
	@Override
	protected void onRestart() {
		if (btnTakePic != null && btnTakePic.getVisibility() != View.GONE) {
			btnTakePic.setVisibility(View.GONE);
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		countScan = 0;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh card API is created and initialized on every resume, because a success or a
		// capture uninitializes the previous one.
		cardApi = new BankCardAPI();

		cardApi.WTInitCardKernal("",0);

	}

	/**
	 * Returns result unchanged unless it is null or empty, in which case the resultAction field is
	 * returned.
	 */
	private String isStringIllegal(String result) {
		if (result != null && result.equals("")) {
			result = resultAction;
		} else if (result == null) {
			result = resultAction;
		}
		return result;
	}

	/**
	 * Sizes and places the controls as fractions of the screen size around a centered card-shaped
	 * scan frame, then hooks up the surface and click handlers.
	 */
	private void initViews() {
		// 初始化摄像头
		int surface = getResources().getIdentifier("surfaceViwe", "id",
				getPackageName());
		surfaceView = (SurfaceView) findViewById(surface);

		// 扫描框布局
		int rec = getResources()
				.getIdentifier("re_c", "id", getPackageName());
		re_c = (RelativeLayout) findViewById(rec);

		// 扫描框左右边框及扫描文字
		int helpId = getResources().getIdentifier("help_word", "id",
				getPackageName());
		helpWord = (ImageView) findViewById(helpId);

		// 返回按钮
		int back = getResources().getIdentifier("back_camera", "id",
				getPackageName());
		backButton = (ImageButton) findViewById(back);

		int startOrStopflash = getResources().getIdentifier("flash_camera",
				"id", getPackageName());
		btnStartOrStopflash = (ImageButton) findViewById(startOrStopflash);

		// 照相按钮
		int resetId = getResources().getIdentifier("tackPic_btn", "id",
				getPackageName());
		btnTakePic = (ImageButton) findViewById(resetId);
		viewCopyright = recogUtils.createCopyrightView(dev_no, CopyrightInfo);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenheight = dm.heightPixels;
		// Exact integer check for 4:3; 1280x720 gives 3840 vs 2880, so it stays false.
		if (screenWidth * 3 == screenheight * 4) {
			isFourThreeRatio = true;
		}
		// 布局初始化
		// 返回按钮初始化
		int len = (int) (screenWidth * 0.066796875);
		// Square back button with a side of 0.066796875 of the screen width, for example 85 px on
		// a 1280-wide screen.
		RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(
				len, len * 1);
		paramsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		paramsBack.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		// On 4:3 screens the scan frame is sized from 75% of the screen height.
		int screenHeightSample = screenheight;
		if (isFourThreeRatio) {
			screenHeightSample = (int) (screenheight * 0.75);
		}
		// Centers the button in the strip left of the scan frame, whose width is 0.8 × height ×
		// 1.585. For 1280x720: (1280 − 912.96) / 2 = 183.52, minus 85 gives 98.52, halved gives a
		// margin of 49.
		paramsBack.leftMargin = (int) ((screenWidth - 0.8 * screenHeightSample
				* 1.585) / 2 - len)
				/ 2;
		// About 10.5% of the height, for example 75 px on a 720-high screen.
		paramsBack.bottomMargin = (int) (screenheight * 0.10486111111111111);
		backButton.setLayoutParams(paramsBack);

		int len1 = (int) (screenWidth * 0.066796875);
		RelativeLayout.LayoutParams paramsFlash = new RelativeLayout.LayoutParams(
				len1, len1 * 1);
		paramsFlash.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		paramsFlash.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		if (isFourThreeRatio) {
			screenHeightSample = (int) (screenheight * 0.75);
		}
		// Reuses len from the back button, which equals len1 because both come from the same
		// factor, so both buttons line up in the same column.
		paramsFlash.leftMargin = (int) ((screenWidth - 0.8 * screenHeightSample
				* 1.585) / 2 - len)
				/ 2;
		paramsFlash.topMargin = (int) (screenheight * 0.10486111111111111);
		btnStartOrStopflash.setLayoutParams(paramsFlash);

		// 扫描文字初始化
		int helpWordWidth = (int) (screenWidth * 0.474609375);
		int helpWordHeight = (int) (helpWordWidth * 0.05185185185185185);
		// The help image is 0.474609375 of the screen width and about 0.0519 of that as its height
		// (1280 wide gives 607x31), centered on screen.
		RelativeLayout.LayoutParams paramsHelpWord = new RelativeLayout.LayoutParams(
				helpWordWidth, helpWordHeight);
		paramsHelpWord.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		paramsHelpWord.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		helpWord.setLayoutParams(paramsHelpWord);

		int copyrightViewWidth = (int) (screenWidth * 0.33046875);
		int copyrightViewHeight = (int) (copyrightViewWidth * 0.0673758865248227);
		RelativeLayout.LayoutParams paramsCopyright = new RelativeLayout.LayoutParams(
				copyrightViewWidth, copyrightViewHeight);
		paramsCopyright.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		paramsCopyright.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		if (isFourThreeRatio) {
			paramsCopyright.bottomMargin = screenheight / 10 - helpWordHeight
					/ 2;
		} else {
			paramsCopyright.bottomMargin = screenheight / 20 - helpWordHeight
					/ 2;
		}
		viewCopyright.setLayoutParams(paramsCopyright);

		// btnTakePic初始化
		int btnWidth = (int) (screenWidth * 0.105859375);
		RelativeLayout.LayoutParams paramsReset = new RelativeLayout.LayoutParams(
				btnWidth, btnWidth * 1);
		paramsReset.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		paramsReset.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		// Centers the capture button in the strip right of the frame. For 1280x720 the button is
		// 135 px, the frame 913.40 px, so ((1280 − 913.40) / 2 − 135) / 2 gives 24.
		paramsReset.rightMargin = (int) ((screenWidth - 1.58577
				* screenHeightSample * 0.8) / 2 - btnWidth)
				/ 2;
		btnTakePic.setLayoutParams(paramsReset);
		// Starts hidden; onRestart hides it again.
		btnTakePic.setVisibility(View.GONE);
		// The surface callbacks drive the camera lifecycle; the push-buffers type is the legacy
		// setting that older Android versions need for camera previews.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty ReturnAciton extra blocks leaving with a toast; a null or
				// non-empty one returns result code 102 with noResult and finishes.
				if (returnAction != null && returnAction.equals("")) {
					Toast.makeText(
									ScanCameraActivity.this,
									getResources().getString(
											getResources().getIdentifier(
													"return_activity_toast",
													"string", getPackageName())),
									Toast.LENGTH_LONG).show();
				} else {
					Intent data = new Intent();
					data.putExtra("noResult", "noResult");
					setResult(102, data);
					finish();
				}

			}
		});

		btnStartOrStopflash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between torch and off, lowering the exposure compensation to −1 while
				// the torch is lit. A failed setParameters shows the same no_flash toast, and the
				// preview is restarted either way.
				if (!getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH)) {
					Toast.makeText(
							ScanCameraActivity.this,
							getResources().getString(
									getResources().getIdentifier("no_flash",
											"string", getPackageName())),
							Toast.LENGTH_LONG).show();

				} else {
					if (camera != null) {
						Parameters mParameters1 = camera.getParameters();
						if (mParameters1.getFlashMode().equals("torch")) {
							mParameters1.setFlashMode("off");
							mParameters1.setExposureCompensation(0);
						} else {
							mParameters1.setFlashMode("torch");
							mParameters1.setExposureCompensation(-1);
						}
						try {
							camera.setParameters(mParameters1);
						} catch (Exception e) {
							Toast.makeText(ScanCameraActivity.this,
									getResources().getString(getResources().getIdentifier("no_flash", "string", getPackageName())), Toast.LENGTH_LONG)
									.show();
						}
						camera.startPreview();
					}
				}
			}
		});

		btnTakePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uninitializes the card API and stops the periodic autofocus so it cannot fire
				// during the capture's own autofocus.
				cardApi.WTUnInitCardKernal();
				if (autoFocusTask != null) {
					autoFocusTask.cancel();
					autoFocusTask = null;
				}
				if (camera != null) {
					try {

						capturePhoto(camera);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder sholder) {
		try {
			if (camera == null) {
				camera = Camera.open();
			}
			camera.setPreviewDisplay(sholder);
			configurePreview();
			Timer timer = new Timer();
			if (autoFocusTask == null) {
				autoFocusTask = new TimerTask() {
					@Override
					public void run() {
						if (camera != null) {
							try {
								camera.autoFocus(new AutoFocusCallback() {

									@Override
									public void onAutoFocus(boolean arg0,
											Camera arg1) {
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
			}
			timer.schedule(autoFocusTask, 500, 2500);// 开启对焦定时器

		} catch (Exception e) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请在设置中，允许星河支付访问您的相机权限").setCancelable(false)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					}).create().show();

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// After the surface changes, a successful autofocus calls configurePreview again on a new
		// thread. Since roiFlag is already set by then, only the camera parameters are reapplied.
		if (camera != null) {
			camera.autoFocus(new AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						synchronized (camera) {
							new Thread() {
								@Override
								public void run() {
									configurePreview();
									super.run();
								}
							}.start();
						}
					}
				}
			});
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			if (camera != null) {
				if (autoFocusTask != null) {
					autoFocusTask.cancel();
					autoFocusTask = null;
				}
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				if (camera != null) {
					camera.setPreviewCallback(null);
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The preview size chosen by configurePreview; w1 also scales the crop rectangle in
	 * jpegPictureCallback.
	 */
	int w1 = 0;
	private int h1 = 0;

	@SuppressWarnings("deprecation")
	final void configurePreview() {
		int width = 640;
		int height = 480;
		Parameters parameters = camera.getParameters();
		List<Size> sizes = parameters.getSupportedPreviewSizes();
		int len = sizes.size();
		if (len == 1) {
			Size size = sizes.get(0);
			width = size.width;
			height = size.height;
		} else {
			for (int i = 0; i < len; i++) {
				Size size = sizes.get(i);
				if (isFourThreeRatio) {
					// 跳过过大的预览分辨率，取其余中最大的4：3分辨率
					if (size.height > 960 && size.width > 1280) {
						continue;
					}
					if (width < size.width && size.width * 3 == size.height * 4) {
						width = size.width;
						height = size.height;
					}
				} else {
					if (size.height > 960 && size.width > 1280) {
						continue;
					}
					if (width <= size.width) {
						width = size.width;
						height = size.height;
					}
				}
			}
		}
		w1 = width;
		h1 = height;
		if (!roiFlag) {
			// 按屏幕坐标计算扫描框，再换算到预览图尺寸
			int top = screenheight / 10;
			int bottom = screenheight - top;
			int left = (screenWidth
					- (int) ((bottom - top) * 1.58577)) / 2;
			int right = screenWidth - left;
			if (isFourThreeRatio) {
				top = screenheight / 5;
				bottom = screenheight - top;
				left = (screenWidth
						- (int) ((bottom - top) * 1.58577)) / 2;
				right = screenWidth - left;
			}
			double ss = screenWidth;
			ss = ss / width;
			int newright = (int) (right / ss);
			int newleft = (int) (left / ss);
			int newbottom = (int) (bottom / ss);
			int newtop = (int) (top / ss);
			int[] roi = new int[] { newleft, newtop, newright, newbottom };
			// The region is passed with the preview size, and the viewfinder overlay is added only
			// once, guarded by roiFlag.
			cardApi.WTSetROI(roi, w1, h1);
			roiFlag = true;
			if (isFourThreeRatio) {
				vf = new ViewfinderView(ScanCameraActivity.this, screenWidth,
						screenheight, isFourThreeRatio);
			} else {
				vf = new ViewfinderView(ScanCameraActivity.this, screenWidth,
						screenheight);
			}
			re_c.addView(vf);
		}
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.setPreviewSize(width, height);
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
			parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		}
		// The frame callback is registered before the parameters are applied and the preview
		// starts.
		camera.setPreviewCallback(this);
		camera.setParameters(parameters);
		camera.startPreview();
	}

	/**
	 * Writes a quality-100 JPEG to DCIM/Camera/bankcard_<timestamp>.jpg after creating the folder
	 * and deleting a file of the same name taken within the same second. Errors are only printed,
	 * and the path is returned either way.
	 */
	public static String saveBitmap(Bitmap bitmap) {
		String path = photoDirectory + "bankcard_" + getTimestamp() + ".jpg";
		File kaerror = new File(photoDirectory);
		if (!kaerror.exists()) {
			kaerror.mkdirs();
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			FileOutputStream fileOutStr = new FileOutputStream(file);
			BufferedOutputStream bufOutStr = new BufferedOutputStream(
					fileOutStr);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufOutStr);
			bufOutStr.flush();
			bufOutStr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Builds yyyyMMdd_HHmmss with zero padding; Time.month is 0-based, hence the +1, and the
	 * underscore is appended to the day.
	 */
	private static String getTimestamp() {
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		int month = t.month + 1;
		int date = t.monthDay;
		int hour = t.hour; // 0-23
		int minute = t.minute;
		int second = t.second;
		String dateString = "";
		if (month < 10) {
			dateString = dateString + String.valueOf(year) + "0"
					+ String.valueOf(month);
		} else {
			dateString = dateString + String.valueOf(year)
					+ String.valueOf(month);
		}
		if (date < 10) {
			// String.valueOf(date + "_") converts the day and the underscore together.
			dateString = dateString + "0" + String.valueOf(date + "_");
		} else {
			dateString = dateString + String.valueOf(date + "_");
		}
		if (hour < 10) {
			dateString = dateString + "0" + String.valueOf(hour);
		} else {
			dateString = dateString + String.valueOf(hour);
		}
		if (minute < 10) {
			dateString = dateString + "0" + String.valueOf(minute);
		} else {
			dateString = dateString + String.valueOf(minute);
		}
		if (second < 10) {
			dateString = dateString + "0" + String.valueOf(second);
		} else {
			dateString = dateString + String.valueOf(second);
		}
		return dateString;
	}

	/**
	 * Toggles between 1 and 2 so that recognition runs only on every second frame.
	 */
	private int ifpreview1 = 0;
	/**
	 * The latest raw preview frame, kept for the capture path to turn into a bitmap.
	 */
	byte[] bytes;

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		bytes = data;
		Parameters parameters = camera.getParameters();
		int[] pistion = { 0, 0, 0, 0 };
		ifpreview1++;
		if (ifpreview1 == 2) {
			ifpreview1 = 0;
			int[] outnum = { 0 };
			int[] wtstate = new int[32000];
			String[] strresult = this.recogUtils.recognizeNV21(data,
					parameters.getPreviewSize().width,
					parameters.getPreviewSize().height, pistion, outnum,
					wtstate,
					this.recogUtils.resolveDecoded(this.dev_no));

			int hcode = Integer.valueOf(strresult[0]).intValue();

			if (pistion[0] == 1) {
				if (vf != null) {
					vf.setLeftEdge(1);
				}
			} else {
				if (vf != null) {
					vf.setLeftEdge(0);
				}
			}
			if (pistion[1] == 1) {
				if (vf != null) {
					vf.setTopEdge(1);
				}
			} else {
				if (vf != null) {
					vf.setTopEdge(0);
				}
			}
			if (pistion[2] == 1) {
				if (vf != null) {
					vf.setRightEdge(1);
				}
			} else {
				if (vf != null) {
					vf.setRightEdge(0);
				}
			}
			if (pistion[3] == 1) {
				if (vf != null) {
					vf.setBottomEdge(1);
				}
			} else {
				if (vf != null) {
					vf.setBottomEdge(0);
				}
			}
			// Success requires all four edges, an empty message, non-empty number text and code 0.
			// A non-empty message is instead shown in a toast after the toast_code text.
			if (pistion[0] == 1 && pistion[1] == 1 && pistion[2] == 1
					&& pistion[3] == 1) {
				if (strresult[2] == null || strresult[2].equals("")
						|| strresult[2] == null || strresult[2].equals("")) {
					if (strresult[1] != null && !strresult[1].equals("")) {
						if (hcode == 0) {
							// The preview is stopped and the callback cleared so no further frame
							// is recognized. The activity is not finished here; a "showresylt"
							// broadcast does that.
							cardApi.WTUnInitCardKernal();
							vibratorService = (Vibrator) getApplication()
									.getSystemService(VIBRATOR_SERVICE);
							vibratorService.vibrate(100);
							camera.stopPreview();
							camera.setPreviewCallback(null);
							Intent intent = new Intent(this.resultAction);
							intent.setPackage(getPackageName());
							intent.putExtra("PicR", wtstate);
							char[] market_code = strresult[1].toCharArray();
							intent.putExtra("StringR", market_code);
							String resultString = strresult[1];
							intent.putExtra("StringS", resultString);
							intent.putExtra("devCode", this.dev_no);
							intent.putExtra("ReturnAciton", this.returnAction);
							intent.putExtra("resultAction", this.resultAction);
							intent.putExtra("Success", 2);

							// cardNumber is the text after OcrUtils.joinWords, while StringS and
							// StringR carry the raw recognizer text.
							String str = OcrUtils.joinWords(resultString);

							try {
								this.data.put("cardNumber", str);

								System.out.println("-dev-----"+str.length());
							} catch (Exception e) {
								e.printStackTrace();
							}

							intent.putExtra("cardNumber", str);
							intent.putExtra("data",this.data.toString());

							// The result code is set, but the intent is also started as an
							// activity limited to this app's package.
							setResult(101, intent);

							startActivity(intent);

						}

					}
				} else {
					Toast.makeText(
									getBaseContext(),
									getResources().getString(
											getResources()
													.getIdentifier(
															"toast_code",
															"string",
															getPackageName()))
											+ strresult[2], 200).show();
				}
			} else {
				// After 5 frames without all four edges, both counters restart.
				ifpreview++;
				if (ifpreview == 5) {
					ifpreview = 0;
					countScan = 0;
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (autoFocusTask != null) {
			autoFocusTask.cancel();
			autoFocusTask = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		try {
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Sets FLASH_MODE_ON on a local copy of the parameters when the device has a flash. Without
	 * autofocus it restarts the preview and takes the picture at once. With autofocus it shoots
	 * only if focusing succeeds, then applies the copied parameters after takePicture.
	 */
	private void capturePhoto(Camera camera) {
		final Parameters mParameters = camera.getParameters();

		final boolean hasSystemFeature = getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (hasSystemFeature) {
			mParameters.setFlashMode(Parameters.FLASH_MODE_ON);
		}
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
			camera.stopPreview();
			camera.startPreview();
			camera.takePicture(shutterCallback, null, jpegPictureCallback);
		} else {
			camera.autoFocus(new AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						camera.stopPreview();
						camera.startPreview();
						camera.takePicture(shutterCallback, null,
								jpegPictureCallback);
						if (hasSystemFeature) {
							try {
								camera.setParameters(mParameters);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Plays a short beep on the system stream at minimum volume, creating the tone generator on
	 * first use.
	 */
	ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
			try {
				if (toneGenerator == null) {
					toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
							ToneGenerator.MIN_VOLUME);
				}
				toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Filled in initViews from the display metrics; all layout and region math uses them.
	 */
	int screenWidth, screenheight;
	ToneGenerator toneGenerator;
	/**
	 * Ignores the JPEG data and builds the bitmap from the last preview frame via Utils.yuvToArgb
	 * at preview size. It computes the crop with the non-4:3 margins, saves it, turns the flash
	 * off and sends Success 3 with the path and rectangle. For a 1280x720 screen with w1 = 1280,
	 * it sends l = 183, t = 72, w = 914 and h = 576.
	 */
	PictureCallback jpegPictureCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (camera != null) {
				camera.setPreviewCallback(null);
			}
			Camera.Parameters parameters = camera.getParameters();
			int iwidth = parameters.getPreviewSize().width;
			int iheight = parameters.getPreviewSize().height;
			if (bytes != null) {
				int[] tp = Utils.yuvToArgb(bytes, iwidth, iheight);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inInputShareable = true;
				options.inPurgeable = true;
				bitmap = Bitmap.createBitmap(tp, iwidth, iheight,
						Bitmap.Config.ARGB_8888);
			}

			if (bitmap != null) {
				int top = screenheight / 10;
				int bottom = screenheight - top;
				int left = (screenWidth
						- (int) ((bottom - top) * 1.585770)) / 2;
				int right = screenWidth - left;
				double ss = screenWidth;
				ss = ss / w1;
				int newright = (int) (right / ss);
				int newleft = (int) (left / ss);
				int newbottom = (int) (bottom / ss);
				int newtop = (int) (top / ss);
				String attach_key = saveBitmap(bitmap);
				// Cleared so a later capture cannot reuse this frame.
				bytes = null;
				camera.startPreview();
				parameters.setFlashMode("off");
				camera.setParameters(parameters);
				camera.stopPreview();
				Intent shareIntent = new Intent(resultAction);
				shareIntent.setPackage(getPackageName());
				shareIntent.putExtra("Success", 3);
				shareIntent.putExtra("Path", attach_key);
				shareIntent.putExtra("l",newleft);
				shareIntent.putExtra("t",newtop);
				shareIntent.putExtra("w",newright-newleft);
				shareIntent.putExtra("h",newbottom - newtop);
				startActivity(shareIntent);
				finish();
			}
		}
	};

	/**
	 * Finishes this scan screen when the "showresylt" broadcast arrives.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			String action = paramIntent.getAction();
			if (action.equals(resultActionName)) {
				finish();
			}
		}
	};


}

/*
 * Shows the protected keyboard as two GLSurfaceViews at the bottom of a transparent window and
 * feeds their touches to kbdJni. SAEditText starts it with extras, and readExtras must run before
 * createTouchView and createKeyLayout, which use the sizes and keyboard settings it sets. Results
 * go back by broadcast: broadcastState uses editActionPrefix + "_" + kbdJni.a for the edit field,
 * and broadcastTouchEvent uses a fixed action with name and position. SAKbdReceiver listens for
 * "close" between onStart and onDestroy. The active flag makes the first close path, whether an
 * outside tap, Back, key result 1 or a close command, the only one that finishes and sends the
 * close touch event.
 */
package com.sa.isecurity.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Debug;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SAKbdActivity extends Activity {
	SAKbdJniLib kbdJni;                 //键盘jni接口
	Vibrator vibrator;                  //震动效果
	boolean vibrateEnabled;             //是否启用震动
	
	private String maskStr;             //掩码字符(“*”，“-”等)
	private short keyboardType;         //键盘类型
	short keyboardView;                 //键盘样式
	
	private int screenWidth;            //屏幕宽
	int screenHeight;                   //屏幕高
	int keyboardHeight;                 //键盘高度
	
	/**
	 * Written by readExtras and onConfigurationChanged; createTouchView reads it to decide the
	 * landscape call on kbdJni.
	 */
	int portrait;                       //朝向(0表示横屏，1表示竖屏)
	
	Context appContext;                 //应用程序Context
	/**
	 * Package-private so SAKbdReceiver can build its action name; must match
	 * SAEditText.kbdActionPrefix.
	 */
	String kbdActionPrefix = "SAKBD.ACTION_EDIT.HANDLE";    //键盘广播接收过滤器
	private String editActionPrefix = "SAET.ACTION_EDIT.HANDLE"; //输入框广播接收过滤器
	
	private RelativeLayout rootLayout;  //根View(用于接收手势以及添加中间控件)
	private RelativeLayout keyLayout;   //键盘显示容器
	private RelativeLayout touchLayout; //触屏响应容器
	
	private SAKbdReceiver receiver;     //广播接收器
	private final short styleA = 1;
	private final short styleB = 2;
	
	/**
	 * The ids let param2's ABOVE rule refer to touchLayout by touchLayoutId.
	 */
	private final int rootViewId = 0x00010001;  //控件ID
	private final int keyLayoutId = 0x00010002;
	private final int touchLayoutId = 0x00010003;
	
	private GLSurfaceView keyView;      //用于放置键盘
	private GLSurfaceView touchView;    //用于响应按键触屏事件
	
	/**
	 * Cleared by whichever close path runs first, so later ones skip finish and the close touch
	 * event.
	 */
	boolean active = true;

		
	private View.OnTouchListener rootTouchListener = new View.OnTouchListener() { 
									               //原窗体根的触屏事件，点击其它区域退出键盘，发送外部点击事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){                  //抬起时退出
					// Integer division first. Example: screenHeight 1920, keyboardHeight 768 gives
					// offset 153, so a lift at y ≤ 999 counts as outside and closes, and a lift
					// lower on the screen is ignored.
					float offset = keyboardHeight / 5; 
					if(!(event.getY() > screenHeight - keyboardHeight - offset)){//根据键盘高度计算要传递的触控事件（过滤Y值）
						if(active){finish();
						broadcastTouchEvent(1, event.getX(), event.getY());      //向外部发送点击事件
						// State 1 sends "CloseInfo", which makes SAEditText unregister its
						// receiver and redraw the mask.
						broadcastState(1);                                       //向外部程序发送键盘改变状态事件
						active = false;}
					}
				}
				return true;
			}
		};
	
	private View.OnTouchListener keyTouchListener = new View.OnTouchListener() {//键盘触屏事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();                                  //按键事件，接收键盘返回值
				if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_MOVE){
					// kbdJni sees every down, up and move before the near-zero coordinate filter
					// below, so filtered events still reach it but cause no vibration or
					// broadcasts.
					int result = kbdJni.a(event.getAction(), event.getX(), event.getY());
					if(event.getY() < 0.1){return true;}                        //过滤
					if(event.getX() < 0.1){return true;}
					// An 80 ms vibration on ACTION_DOWN happens when vibrateEnabled is set or the
					// result is anything but -1.
					if(vibrateEnabled || result != -1){
						if(event.getAction() == MotionEvent.ACTION_DOWN){           
							vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.vibrate(80);}                              //震动(仅在手指第一次按下时)
						}  
					if(result == -1){return true;}                              //不做反馈处理
					// Result 1 does not return, so it also reaches broadcastState(1) below and
					// sends "CloseInfo", even when active is already false.
					if(result == 1 && active){
						broadcastTouchEvent(0, 0.0f, 0.0f);
						finish();
						active = false;}
					// After the toast, this result still falls through and is broadcast as
					// "UpdateInfo", since only 1 and 2 map to other states.
					if(result == (0x00080001)){                                 //弹出监控警告信息
						Toast.makeText(appContext, 
			  ("提醒：安全输入键盘正被监控！"), Toast.LENGTH_SHORT).show();}
					broadcastState(result);                                     //向外部程序发送键盘改变状态事件
				}
				pollInput();
				// Not consuming the event lets GLSurfaceView's own handling run as well.
				return false;
			}
		};
		
	/**
	 * Runs on the GL thread; only this renderer makes the k, j, BACK and REFRESH calls when its
	 * surface is created. Both renderers pass screenWidth and keyboardHeight rather than the
	 * surface's width and height.
	 */
	private GLSurfaceView.Renderer touchRenderer = new GLSurfaceView.Renderer() {
			@Override
			public void onDrawFrame(GL10 gl) {
				kbdJni.n(kbdJni.JNI_DISP_CMD_FORE);
			}
			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				kbdJni.a(screenWidth, keyboardHeight);
			}
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				kbdJni.k();
				kbdJni.j();
				kbdJni.n(kbdJni.JNI_DISP_CMD_BACK);
				kbdJni.n(kbdJni.JNI_DISP_CMD_REFRESH);
			}
		};
		
	private GLSurfaceView.Renderer keyRenderer = new GLSurfaceView.Renderer() {
			@Override
			public void onDrawFrame(GL10 gl) {
				kbdJni.n(kbdJni.JNI_DISP_CMD_FORE);
			}
			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				kbdJni.a(screenWidth, keyboardHeight);
			}
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}
	};	

	/**
	 * Content is set to rootLayout before readExtras so the window manager metrics are read on an
	 * attached activity; readExtras then fills the sizes that createTouchView and createKeyLayout
	 * use.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);             //无标题栏
		
		this.appContext = this.getApplicationContext();	                //获取应用程序context
		createRootLayout();
		this.setContentView(rootLayout);                                //设置根布局
		
		readExtras();                                                   //读取上层传入的设置
		createTouchView();                                              //创建触屏响应容器
		createKeyLayout();                                              //创建键盘显示容器
		
		// touchLayout is pinned to the bottom and keyLayout is placed directly above it through
		// the ABOVE rule on touchLayoutId.
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param2.addRule(RelativeLayout.ABOVE, touchLayoutId);
		
		rootLayout.addView(touchLayout, param1);                        //放置触屏响应容器
		rootLayout.addView(keyLayout, param2);			                //键盘显示容器放置在上一级
		
		rootLayout.setOnTouchListener(rootTouchListener);          //为根布局安装触屏监听器
		touchView.setOnTouchListener(keyTouchListener);
		
		pollInput();
	}

	private void createRootLayout(){                                   
		rootLayout = new RelativeLayout(this);                          //根布局
		rootLayout.setId(rootViewId);                                   //设置控件Id
		rootLayout.setGravity(Gravity.BOTTOM);                          //键盘显示于屏幕底部
		rootLayout.setBackgroundColor(Color.TRANSPARENT);               //设置初始背景色
	}
	
	/**
	 * Example keyboardHeight: a 1080×1920 portrait screen gives 1920/10 = 192, times 4 = 768; a
	 * 1920×1080 landscape screen gives 1080/8 = 135, times 4 = 540.
	 */
	private void readExtras(){
		Bundle infoExtras = this.getIntent().getExtras();      //配置信息
		maskStr = infoExtras.getString("maskStr");
		vibrateEnabled = infoExtras.getBoolean("kbdVibrator");
		keyboardView = infoExtras.getShort("softkbdView");
		keyboardType = infoExtras.getShort("softkbdType");
		
		DisplayMetrics dm = new DisplayMetrics();              //显示信息
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if(screenWidth < screenHeight){                                     //竖屏
			portrait = 1;
			keyboardHeight = (screenHeight / 10) * 4;
		}else{                                                              //横屏
			portrait = 0;
			keyboardHeight = (screenHeight / 8) * 4;
		}
	}
	
	/**
	 * The spacer interLayout is keyboardHeight/4 tall, e.g. 768 gives 192; with keyboardView and
	 * keyboardType both 0, a 10-pixel gray strip is added at its bottom.
	 */
	private void createKeyLayout(){                                         //创建键盘Layout
		keyLayout = new RelativeLayout(this);                          //键盘显示容器
		keyLayout.setId(keyLayoutId);                                    //设置控件Id
		if(keyboardView == 0){keyLayout.setBackgroundColor(Color.TRANSPARENT);}   //PC键盘过渡为透明
		
		RelativeLayout interLayout = new RelativeLayout(this);              //增加一层容器
		RelativeLayout.LayoutParams param0;                                 //增加层布局参数
		int intervalHeight = (keyboardHeight) / 4;                          //键盘与外部间隔
		param0 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, intervalHeight);
		keyLayout.addView(interLayout, param0);		
		
		LinearLayout grayLayout;
		if(keyboardView == 0 && keyboardType == 0){                         //PC键盘增加button边缘线
			grayLayout = new LinearLayout(this);                                       //增加灰色间隔区域
			grayLayout.setBackgroundColor(Color.rgb(212, 215, 218));
			RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 10);
			param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			interLayout.addView(grayLayout, param1);
		}
		
		if(keyboardView == 0){                                           //PC键盘为透明色
			// Alpha 10 leaves the app behind almost unshaded; other views get alpha 120.
			rootLayout.setBackgroundColor(Color.argb(10, 0, 0, 0));   
		}else{rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));}  //手机平板键盘为黑底
		
		keyView = new GLSurfaceView(this);
		if(keyboardView == 0){                                           //create translucent surface for qwerty keyboard
			// For view 0, the surface is drawn above the window with an 8-bit RGBA, 16-bit depth
			// config and a translucent format, so untouched pixels stay see-through.
			keyView.setZOrderOnTop(true);
   			keyView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    		keyView.getHolder().setFormat(PixelFormat.TRANSLUCENT);}         //绘制为透明
		keyView.setRenderer(keyRenderer);
		RelativeLayout.LayoutParams param2;
		param2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		interLayout.addView(keyView, param2);
	}
	
	private void createTouchView(){
		touchLayout = new RelativeLayout(this);                         //触屏响应容器
		touchLayout.setId(touchLayoutId);                                //设置控件Id
        touchLayout.setBackgroundColor(Color.TRANSPARENT);              //透明区域
        
		Bundle infoExtras = this.getIntent().getExtras();      //配置信息
		String editName = infoExtras.getString("saEditTextName");//读取输入框名字
		// Built from the same "saEditTextName" that SAEditText sent; the receiver made below is
		// only registered later, in onStart.
		kbdJni = new SAKbdJniLib(editName);
		if(portrait == 0 && keyboardType != 0){
			kbdJni.c((short)0);
		}
			
		touchView = new GLSurfaceView(this);
		touchView.setBackgroundDrawable(null);
		touchView.setRenderer(touchRenderer);
		// Sized screenWidth by keyboardHeight, the same size both renderers pass to kbdJni.a.
		touchLayout.addView(touchView, screenWidth, keyboardHeight);     //设置窗口大小
		
		receiver = new SAKbdReceiver(this);                             //广播接收器
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {          //横竖屏动态切换
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		int blockHeight;
		if(screenWidth < screenHeight){
			portrait = 1;                                                    //竖屏
			blockHeight = (screenHeight / 10) * 4;
			if(keyboardView == 0){                                           //键盘为透明色
				rootLayout.setBackgroundColor(Color.argb(10, 0, 0, 0));    
			}else{rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));}   //键盘为黑底
		}else{
			portrait = 0;                                                    //横屏
			keyLayout.setVisibility(View.VISIBLE);
			rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));           //变为黑底切换态
			blockHeight = (screenHeight / 8) * 4; 
		}
		
		RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(screenWidth, blockHeight);
		touchView.setLayoutParams(param3);
	}
	
	@Override
    public void onStart(){
    	super.onStart();                                                //注册接收广播,Runtime动态注册(生命周期和Activity绑定)
    	IntentFilter actionFilter = new IntentFilter();
		// Paired with the unregisterReceiver in onDestroy, so the receiver lives as long as the
		// activity.
		actionFilter.addAction(this.kbdActionPrefix + "_" + kbdJni.a);
		registerReceiver(receiver, actionFilter);
		if(Debug.isDebuggerConnected()){                                //检测到调试器时弹出提醒
			Toast toast = Toast.makeText(getApplicationContext(), "提醒：检测到测试器！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Only touchView's GL rendering is paused and resumed by these two hooks.
		touchView.onPause();                                            //暂停渲染
	}

	@Override
	protected void onResume() {
		super.onResume();
		touchView.onResume();                                           //恢复渲染
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {              //处理按下硬件按键消息
		// Every key is consumed because true is always returned; Back alone closes, and only while
		// active.
		if (keyCode == KeyEvent.KEYCODE_BACK){                     
			if(active){broadcastTouchEvent(0, 0.0f, 0.0f);
			broadcastState(1);                                              //向外部程序发送键盘改变状态事件
			active = false;
			finish();}
		}
		return true;
	}

	final void pollInput(){
		for(int i = 0; i < kbdJni.e(); i++){
		}
	}
	
	/**
	 * Mapping: 1 gives "CloseInfo", 2 gives "OpenInfo", and any other value, including key
	 * results, gives "UpdateInfo". setPackage keeps it inside this app.
	 */
	final void broadcastState(int state){                               //向外部程序发送键盘改变状态事件
		Intent intent = new Intent();
		intent.setAction(editActionPrefix + "_" + kbdJni.a);
		intent.setPackage(getPackageName());
		intent.putExtra("SAKbdHandle",  kbdJni.a);
		if(state == 1){
			intent.putExtra("SAKbdInfo",    "CloseInfo");
		}else if(state == 2){
			intent.putExtra("SAKbdInfo",    "OpenInfo");
		}else{
			intent.putExtra("SAKbdInfo",    "UpdateInfo");
		}
		this.sendBroadcast(intent);
	}
	
	/**
	 * "SAKbdInfo" is always "CloseInfo" here. The flag is sent as a decimal string, e.g. 1 gives
	 * "1"; 1 comes with an outside tap's coordinates, and 0 with 0,0 from Back, key result 1 or a
	 * close command.
	 */
	final void broadcastTouchEvent(int flag, float x, float y){
		Intent intent = new Intent();
		intent.setAction("com.sa.isecurity.plugin.sakbd");
		intent.setPackage(getPackageName());
		intent.putExtra("SAKbdName",  kbdJni.b);
		intent.putExtra("SAKbdInfo",    "CloseInfo");
		intent.putExtra("SAKbdFlag",    String.format("%d", flag));
		intent.putExtra("SAKbdEventX",  x);
		intent.putExtra("SAKbdEventY",  y);
		this.sendBroadcast(intent); 
	}

	@Override
	public void onDestroy(){
		unregisterReceiver(this.receiver);
		super.onDestroy();
	}

	public static class SAKbdReceiver extends BroadcastReceiver {       //受保护的键盘状态变化接口
		final SAKbdActivity activity;
		int    handle;
		String command, closeCommand;
		public SAKbdReceiver(SAKbdActivity self) {
			super();
			activity = self;
			closeCommand = "close";
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilt from the current kbdJni.a on every delivery, the same expression onStart
			// registered.
			String actionName = activity.kbdActionPrefix + "_" + activity.kbdJni.a; //get action name
			if(intent.getAction().equals(actionName)){                   //only responsible for this action(filter all)
				handle = intent.getIntExtra("SAKbdHandle", -1);          //get handle 
				if(handle != activity.kbdJni.h() ){return;}              //only responsible for this (created) handle
				command = intent.getStringExtra("SAKbdCommand");
				if(command.compareTo(closeCommand) == 0){                //已经收到关闭键盘命令,消息队列中可能有多个关闭键盘命令
					// The active check makes only the first of several queued close commands
					// finish the activity.
					if(activity.active){activity.broadcastTouchEvent(0, 0.0f, 0.0f);
					activity.finish();
					activity.active = false;}
				}
			}
		}
	}

}

/*
 * An EditText that never holds the real input: after setup, a touch-up or openKbd starts
 * SAKbdActivity with a Bundle of settings, and the field only shows mask characters, one per unit
 * of the count from kbdJni.e(). Each open registers one receiver on editActionPrefix + "_" +
 * kbdJni.a, and the keyboard's replies on that action redraw the mask, drop the receiver, or
 * refocus the field. closeKbd sends a "close" command on the keyboard-side action instead. setup
 * must run first, because until then the public accessors return null, false or 0, or do nothing.
 * release must be called when the field is discarded.
 */
package com.sa.isecurity.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SAEditText extends EditText{       //安全输入框
	/**
	 * Must equal the prefix SAKbdActivity registers its receiver under, since closeKbd appends "_"
	 * and kbdJni.a to it; any mismatch means the close command reaches no receiver.
	 */
	private String kbdActionPrefix = "SAKBD.ACTION_EDIT.HANDLE";	//键盘广播接收过滤器（固定）
	/**
	 * Package-private so SAEditTextReceiver can rebuild the same action name; must match
	 * SAKbdActivity.editActionPrefix, which broadcastState sends on.
	 */
	String editActionPrefix = "SAET.ACTION_EDIT.HANDLE";            //输入框广播接收过滤器（固定）
	//SAEditText类内成员
	private Context context;                    //输入框所在的Context(创建时由用户指定)
    private SAEditTextReceiver receiver = null; //广播接收者
    SAKbdJniLib kbdJni = null;                  //jni连接层
    private String editName = null;             //键盘的名称
    /**
     * Shown instead of the input, repeated once per counted unit by refreshMask; setup replaces it
     * with the single character attrSet.g.
     */
    private String maskStr = "*";               //输入信息掩码字符(仅显示一个字符)
    private int textColor = 0xff000000;         //输入信息颜色(黑色)
    private boolean vibrateEnabled = false;     //按键震动效果
    private boolean initialized = false;        //当前输入框是否已初始化
    private short keyboardView = 0;             //键盘外观
    private short keyboardType = 0;             //键盘类型
    /**
     * When true, a touch-up calls kbdJni.g(), the same call clearKbdValue makes, before the mask
     * is redrawn; openKbd never does this.
     */
    private boolean clearOnOpen = true;         //开启虚拟键盘时是否清空已输入信息
	
    public SAEditText(Context context) {
        super(context);
        this.context = context;
    }

    public SAEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SAEditText(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    } 
    
    /**
     * Returning false lets every touch fall through to onTouchEvent, which is where the keyboard
     * is opened.
     */
    private void attachTouchListener(){         //安装事件响应器
    	this.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;                   //触屏事件交由onTouchEvent处理
            }
        });
    }
    
    /**
     * Runs only once; a repeat call while initialized changes nothing but still returns true.
     * kbdJni must exist before refreshMask, which reads its count. attrSet.a also becomes
     * editName, which SAKbdActivity uses to build its own SAKbdJniLib.
     */
    public final boolean setup(SAEditTextAttrSet attrSet){   //初始化运行时属性
    	if(!initialized){
    		kbdJni = new SAKbdJniLib(attrSet.a);
    		this.setSingleLine();
    		this.setTextColor(attrSet.b);
    		kbdJni.c(attrSet.c);
    		kbdJni.d(attrSet.d);
    		kbdJni.c(attrSet.h);
    		kbdJni.b(attrSet.i);
    		kbdJni.a(attrSet.j);
    		kbdJni.b(attrSet.k);
    		kbdJni.a((int)attrSet.o);
    		kbdJni.e(attrSet.f);
    		this.editName = attrSet.a;
    		this.textColor = attrSet.b;
    		this.vibrateEnabled = attrSet.l;                 //按键震动效果
    		this.keyboardView = attrSet.e;                   //键盘外观
    		this.keyboardType = attrSet.c;
    		this.clearOnOpen = attrSet.n;
    		// "%c" turns the char into a one-character string, e.g. '*' gives "*".
    		this.maskStr = String.format("%c", attrSet.g);   //安全输入框掩码字符
    		refreshMask();
    		this.attachTouchListener();
    		initialized = true;
    	}
    	return true;
    }
    
    /**
     * Clearing initialized makes the accessors fall back to their defaults and lets a later setup
     * build a fresh kbdJni.
     */
    public void release(){                               //释放输入框，释放输入框时必须调用此方法
    	if(receiver != null){context.unregisterReceiver(receiver);}
    	receiver = null;
    	kbdJni.a();
    	initialized = false;
    }
        
    /**
     * The null guard keeps repeated opens from registering a second receiver for the same action.
     */
    private void registerHandle(){
    	if(receiver == null){
    		String actionString = this.editActionPrefix + "_" + kbdJni.a;
    		receiver = new SAEditTextReceiver(this);
    		IntentFilter actionFilter = new IntentFilter();
    		actionFilter.addAction(actionString);
    		context.registerReceiver(receiver, actionFilter);
    	}
    }
    
    /**
     * Nulling the field lets the next open register again through registerHandle.
     */
    private void unregisterHandle(){
		if(receiver != null){
			context.unregisterReceiver(receiver);
			receiver = null;}
    }
    
    @Override
    public void setHighlightColor (int color){ 
    	super.setHighlightColor(color);                     //光标高亮颜色
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {} //屏蔽长按弹起的自带菜单

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){                         //屏蔽特定按键
		 // Back, Home, Menu and Search return false, so they are not consumed here; every other
		 // key returns true without reaching super, so hardware keys cannot edit the text.
		 return (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME &&
				 keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_SEARCH); //屏蔽指定按键
	}
	
	@Override 
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // On gain the system input method is hidden and the cursor shown; on loss the cursor is
        // hidden and showSoftInput is requested for this view.
        if (gainFocus) {//有焦点
        	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(getWindowToken(), 0);          //强制隐藏系统键盘
        	super.setCursorVisible(true);     //光标闪烁
        } else {		
        	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(getWindowToken(), 2);
        	super.setCursorVisible(false);    //光标关闭
        	InputMethodManager imm2 = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.showSoftInput(this, 0);      //触发系统键盘
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Before setup nothing happens, but the event is still reported as consumed. After super
    	// handles any event, the cursor is moved to the end and the system input method is hidden
    	// again.
    	if(initialized){
    		if(event.getAction() == MotionEvent.ACTION_UP){             //手指抬起时打开受保护的键盘
    			Intent kbdIntent = new Intent(context, SAKbdActivity.class);
    			kbdIntent.putExtras(buildExtras());
    			context.startActivity(kbdIntent);
    			if(clearOnOpen){kbdJni.g();}
    			refreshMask();
    			// Registered after the activity starts; its replies arrive on the same
    			// editActionPrefix-based action.
    			registerHandle();
    		}
    		super.onTouchEvent(event);
    		setSelection(length());                                     //设置指定光标
    		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(getWindowToken(), 2);           //消除父类响应
    	}
    	return true;
    }

	/**
	 * "saEditTextName" is read by SAKbdActivity.createTouchView; the view, type, mask and
	 * vibration keys are read by readExtras.
	 */
	private Bundle buildExtras(){
		Bundle extrasBuilder = new Bundle();
		extrasBuilder.putString("saEditTextName", editName);                        //必须字段
		extrasBuilder.putBoolean("kbdVibrator", vibrateEnabled);                    //可选字段
		extrasBuilder.putString("maskStr", maskStr);                                //可选字段
		extrasBuilder.putInt("textColor", textColor);                               //可选字段
		extrasBuilder.putShort("softkbdView", keyboardView);
		extrasBuilder.putShort("softkbdType", keyboardType);
		return extrasBuilder;
	}
	
	/**
	 * Example: with kbdJni.e() returning 3 and maskStr "*", the text becomes "***" and the cursor
	 * sits at 3; a count of 0 gives an empty field.
	 */
	private void refreshMask(){
		String passShow = "";
		for(int i = 0; i < kbdJni.e(); i++){
			passShow += maskStr;
		}
		this.setText(passShow);
		this.setSelection(this.length());             //调整光标
	}
	
	/**
	 * Called by the receiver when the keyboard reports "OpenInfo".
	 */
	private void requestKeyboard(){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.requestFocus();
        imm.showSoftInput(this, 2);
	}
	
    public final String getKbdValue(){   //获取键盘输入
    	if(!initialized){return null;}
    	return kbdJni.f();
    } 
    public final boolean setInputValue(String rootkeys){ //设置输入内容
    	if(!initialized){return false;}
    	return kbdJni.b(rootkeys);
    }
    public final boolean checkInputValue(String rootKeys){//校验输入内容
    	if(!initialized){return false;}
    	return kbdJni.a(rootKeys);
    }
    public final void clearKbdValue(){                   //清空已输入内容
    	// Empties the text directly instead of calling refreshMask.
    	if(initialized){kbdJni.g();this.setText("");}
    }
    public final short getKbdLength(){                    //获取已输入内容长度
    	if(!initialized){return 0;}
    	return kbdJni.e();
    }
    public final void openKbd(){                         //显示受保护的键盘
    	if(initialized){
        Intent kbdIntent = new Intent(context, SAKbdActivity.class);
    	kbdIntent.putExtras(buildExtras());
    	context.startActivity(kbdIntent);
    	refreshMask();
    	registerHandle();}
    }
    public final void closeKbd(){                        //关闭受保护的键盘
    	if(initialized){
			Intent intent = new Intent();
			// The handle travels both in the action suffix and in "SAKbdHandle"; SAKbdReceiver
			// checks the extra against its own kbdJni.h(). setPackage keeps the broadcast inside
			// this app.
			intent.setAction(kbdActionPrefix + "_" + kbdJni.a);
			intent.setPackage(context.getPackageName());
			intent.putExtra("SAKbdHandle",  kbdJni.a);
			intent.putExtra("SAKbdCommand", "close");
			context.sendBroadcast(intent);
			// Dropping the receiver at once means later replies from the keyboard are not handled
			// here.
			unregisterHandle();}
    }
    public final void refreshKbd(){                      //随机数字特效	
    	if(initialized){kbdJni.i();}
    }

    static class SAEditTextReceiver extends BroadcastReceiver {  //键盘状态改变接口
		final SAEditText owner;
		String actionName;
		int    handle;
		String info, updateInfo, closeInfo, openInfo;
		
		private SAEditTextReceiver(SAEditText self) {
			super();
			owner = self;
			// Fixed when the receiver is built; because release nulls the receiver, the next open
			// rebuilds it with the current kbdJni.a.
			actionName = owner.editActionPrefix + "_" + owner.kbdJni.a;             //listening to a given keyboard replying
			updateInfo = "UpdateInfo";
			closeInfo  = "CloseInfo";
			openInfo   = "OpenInfo";
			}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(actionName)){             //过滤器
				// A missing extra yields -1, which only passes if kbdJni.h() also returns -1.
				handle = intent.getIntExtra("SAKbdHandle", -1);
				if(handle == owner.kbdJni.h() ){
					info = intent.getStringExtra("SAKbdInfo");
					if(info != null){
						// The comparisons ignore case, so "closeinfo" also matches; the three
						// strings differ, so at most one branch runs.
						if(info.toLowerCase().compareTo(updateInfo.toLowerCase()) == 0){
							owner.refreshMask();
						}
						if(info.toLowerCase().compareTo(closeInfo.toLowerCase()) == 0){
							owner.unregisterHandle();
							owner.refreshMask();
						}
						if(info.toLowerCase().compareTo(openInfo.toLowerCase()) == 0){
							owner.requestKeyboard();
						}
					}
				}
			}
		}
    	
    }
}

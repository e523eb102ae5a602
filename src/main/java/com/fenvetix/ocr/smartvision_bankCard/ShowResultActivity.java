/*
 * Shows the outcome of a bank-card scan from data in the launching Intent: a status code, the card
 * number, and either a pixel array or an image path with a crop box. onCreate calls layoutViews
 * first, because it binds every view field and sets screenWidth, screenHeight and textSizeUnit,
 * which the later layout calls read. Status 2 shows a 400x80 pixel strip and looks up bank details
 * for the number through queryBankInfo. Status 3 decodes and crops an image file instead. The OK
 * button recycles the cropped bitmap, sends a "showresylt" broadcast and finishes; the back button
 * only finishes.
 */
package com.fenvetix.ocr.smartvision_bankCard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetix.ocr.OcrBankCardReg;
import com.fenvetix.ocr.OcrUtils;
import com.fenvetix.ocr.R;
import com.dalbelia.bankcard.BankCardRecogUtils;

import java.util.Arrays;

/*显示结果界面 包括展示识别的卡号信息和银行卡的信息*/
public class ShowResultActivity extends Activity{

	private String pendingText="";
	private Button okButton;//确认按钮
	private ImageButton backCameraButton;//返回上一页按钮
	private TextView surplusTimesView;//显示剩余调用次数
	private TextView cardNumView;//显示识别出来的卡号的TextView
	private ImageView resultImageView;//识别结果图片显示的ImageView
	private TextView tipTextView;// 展示提示内容的textview
	private TextView bankNameView;// 展示银行名称的TextView
	private TextView bankCodeView;// 展示银行代码的textview
	private TextView cardNameView;// 展示卡名称的textview
	private TextView cardTypeView;// 展示银行卡类型的textview
	private int screenWidth;// 屏幕分辨率宽
	private int screenHeight;// 屏幕分辨率高
	/**
	 * Half of 12% of the screen width, e.g. 1080 px wide gives 129 / 2 = 64 px; it is the base for
	 * text sizes and a margin below.
	 */
	private int textSizeUnit;// 字体的单位大小
	private  String deviceCode ;
	
	/**
	 * Holds l, t, w, h from the Intent in status 3; each entry is -1 when its extra is missing.
	 */
	private int[] cropRect=new int[4];//用来裁图的传参
	/**
	 * Read as ARGB colors for a 400x80 bitmap, so it needs at least 32000 entries.
	 */
	private int [] picPixels;
	private String cardNumber;
	private String imagePath;//保存路径
	/**
	 * Set only in status 3; the OK button recycles it.
	 */
	Bitmap resultBitmap=null;
	/** 用于发送的广播名称 */
	String broadcastAction="showresylt";// 广播action
	private  OcrBankCardReg bankCardReg;
	private String returnAction; // 返回的action
	private OcrUtils ocrUtils;
	private String resultAction;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws, so this
		// order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//防止屏幕旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		
		setContentView(R.layout.activity_show_result);
		bankCardReg=new OcrBankCardReg();
		// ocrUtils collects the number, pixels and bank strings that are handed to
		// OcrBankCardReg.buildResultIntent.
		ocrUtils = new OcrUtils();
		Intent intent=getIntent();
		
		picPixels = intent.getIntArrayExtra("PicR");
		char[] bankInfo = intent.getCharArrayExtra("StringR");
		// Success defaults to 0; then neither branch below runs and only the common layout from
		// layoutViews applies.
		int isSucess=intent.getIntExtra("Success", 0);
		cardNumber= intent.getStringExtra("cardNumber");
		ocrUtils.cardNumber = cardNumber;

		deviceCode = intent.getStringExtra("devCode");
		returnAction=intent.getStringExtra("ReturnAciton"); // 获取ReturnAciton
		resultAction=intent.getStringExtra("ResultAciton");// 获取Result Action
		
		// Must run before the branches: it binds the views and fills screenWidth and screenHeight,
		// which layoutOkButtonBelow and layoutOkButton use.
		layoutViews(isSucess);// 设置布局
		
		if (isSucess == 2) {
			
			// The char array only gates this block; the text shown and looked up is the separate
			// cardNumber extra.
			if (bankInfo != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(bankInfo);
				String[] pIDs = sb.toString().split(" ");
				
				cardNumView.setText(cardNumber);
				queryBankInfo(cardNumber);
				// Anchors the OK button under the card type line, the last of the four stacked
				// bank-info lines.
				layoutOkButtonBelow(screenWidth, cardTypeView);

			}
			
			if(picPixels!=null)
			{
				
				// Assigned only after queryBankInfo has returned, so buildResultIntent inside it
				// runs before ocrUtils.picPixels is set.
				ocrUtils.picPixels = picPixels;
				// Android rejects an array shorter than 400 * 80 pixels here, and nothing catches
				// that.
				Bitmap bmp = Bitmap.createBitmap(picPixels, 400, 80,Bitmap.Config.ARGB_8888);
				resultImageView.setImageBitmap(bmp);
			}
		}
		
		else if(isSucess==3){
			imagePath=intent.getStringExtra("Path");
			// With a missing extra the crop call gets -1 and throws. The catch then keeps the
			// uncropped decoded image. If the decode itself returns null, the crop throws and no
			// image is shown.
			int l=intent.getIntExtra("l", -1);
			int t=intent.getIntExtra("t",-1);
			int w=intent.getIntExtra("w",-1);
			int h=intent.getIntExtra("h",-1);
			cropRect[0]=l;
			cropRect[1]=t;
			cropRect[2]=w;
			cropRect[3]=h;
			
			try{
				resultBitmap=BitmapFactory.decodeFile(imagePath);
				resultBitmap=Bitmap.createBitmap(resultBitmap, l, t,w,h);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(resultBitmap!=null)
			
				resultImageView.setImageBitmap(resultBitmap);
			
			// In status 3 the OK button sits below the card number, with a bottom margin of 10% of
			// the screen height.
			layoutOkButton(screenWidth, screenHeight);
		}

	}

	



	// 根据读入的卡号获取银行名称，代码等信息
	private void queryBankInfo(String number) {
		// number must be non-null, because the StringBuffer constructor throws on null. Single
		// spaces between digit groups are removed, e.g. "6222 0200" becomes "62220200". s stays
		// null when number is empty, because the loop body never runs.
		StringBuffer cardNumber = new StringBuffer(number);
		String s = null;
		for (int i = 0; i < cardNumber.length(); i++) {
			if (cardNumber.charAt(i) == ' ') {
				cardNumber.deleteCharAt(i);
			}
			s = cardNumber.toString();
		}
		if (number == "") {
			bankNameView.setText("");
			bankCodeView.setText("");
			cardNameView.setText("");
			cardTypeView.setText("");

		} else {
			
			
			// Input that is empty or left empty after the spaces are removed skips the lookup, so
			// the views keep their current text.
			if (s != null && !s.equals("")) {
				BankCardRecogUtils bcr = new BankCardRecogUtils(this);
				// Going by the branches below, [0] is the bank name, [1] the card name, [2] the
				// bank code and [3] the card type; " " in [0] marks an unknown card and "-1" an
				// error whose message is in [1].
				String[] bankInfo = bcr.recognizeBankCard(deviceCode, s);//获取银行卡的信息
				
				// On an unknown card, only the bank-name view is re-centered under the card number
				// with the usual text size; the four text views keep their content.
				if (bankInfo[0].equals(" ")) {
					String str=getResources().getString(R.string.unknow_card_type);
					RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramsTextView.addRule(RelativeLayout.BELOW,
							R.id.cardNumTextView);
					paramsTextView.addRule(RelativeLayout.CENTER_HORIZONTAL,
							RelativeLayout.TRUE);
					bankNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							(int) (textSizeUnit * 0.65));
					bankNameView.setLayoutParams(paramsTextView);

				} else if (bankInfo[0].equals("-1")) {
					// Shows the lookup's error message as a long toast and leaves every view
					// unchanged.
					Toast.makeText(ShowResultActivity.this, bankInfo[1],
							Toast.LENGTH_LONG).show();
				} else {

					// Each line is its label resource, a space, then the value. The same labelled
					// strings go into ocrUtils, so the labels become part of the stored result.
					String bankName = getResources().getString(
							R.string.bank_name)
							+ " " + bankInfo[0];
					String bankCode = getResources().getString(
							R.string.bank_code)
							+ " " + bankInfo[2];
					String cardName = getResources().getString(
							R.string.card_name)
							+ " " + bankInfo[1];
					String cardType = getResources().getString(
							R.string.card_type)
							+ " " + bankInfo[3];
					bankNameView.setText(bankName);
					bankCodeView.setText(bankCode);
					cardNameView.setText(cardName);
					cardTypeView.setText(cardType);

					ocrUtils.bankName = bankName;
					ocrUtils.bankCode = bankCode;
					ocrUtils.cardName = cardName;
					ocrUtils.cardType = cardType;
					
					// Reached only on a successful lookup, after all four ocrUtils bank fields and
					// cardNumber are filled.
					OcrBankCardReg.buildResultIntent(ocrUtils);
					
					}
				Arrays.toString(bankInfo);
			}
		}
	}


	/**
	 * 设置各个控件的显示效果
	 */
	private void layoutViews(int isSucess) {
		backCameraButton = (ImageButton) findViewById(R.id.back_camera);// 跳回拍照界面按钮
		tipTextView = (TextView) findViewById(R.id.word_show);
		tipTextView.setText("请确认卡号是否正确，如有错误，请返回重拍");
		tipTextView.setTextColor(Color.WHITE);
		tipTextView.setTextSize(15);
		resultImageView = (ImageView) findViewById(R.id.showbitmap);
		cardNumView = (TextView) findViewById(R.id.cardNumTextView);
		surplusTimesView = (TextView) findViewById(R.id.surplusTimes);
		bankNameView = (TextView) findViewById(R.id.bank_name_view);
		bankCodeView = (TextView) findViewById(R.id.bank_code_view);
		cardNameView = (TextView) findViewById(R.id.card_name_view);
		cardTypeView = (TextView) findViewById(R.id.card_type_view);
		okButton = (Button) findViewById(R.id.OK_show);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// True only for an exact 4:3 height-to-width ratio, e.g. 960x720 passes and 1920x1080
		// fails; it picks the card number's top margin below.
		boolean isFourThree = (screenHeight * 3 == screenWidth * 4);

		// 将返回的控件放置在相对布局中
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.12), 1*(int)(screenWidth*0.12));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.leftMargin = 40;
		// The button is square, 12% of the width per side. Its bottom margin of 90% of the height
		// lifts it from the bottom edge to near the top, e.g. 1728 px on a 1920 px screen.
		params.bottomMargin = (int) (screenHeight * 0.9);
		backCameraButton.setLayoutParams(params);

		backCameraButton.requestLayout();
		textSizeUnit = 1 * (int) (screenWidth * 0.12) / 2;// 获取字体大小
		if (isSucess == 2) {
			RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(
					(int) (screenHeight * 0.6), (int) ((int) (screenHeight * 0.6) * 0.09));
			paramsTextView.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			paramsTextView.addRule(RelativeLayout.ALIGN_PARENT_TOP,
					RelativeLayout.TRUE);
			paramsTextView.topMargin = (int) (screenHeight * 0.2);
			paramsTextView.leftMargin = (int) (screenHeight * 0.045);
			tipTextView.setLayoutParams(paramsTextView);

		} else if (isSucess == 3) {
			// Status 3 shows a drawable behind the tip, in a small box sized and placed from the
			// screen height.
			tipTextView.setBackgroundResource(R.drawable.ocr_please_word);
			RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(
					(int) (screenHeight * 0.17421875), (int) ((int) (screenHeight * 0.17421875) * 0.1412556053811659));
			paramsTextView.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			paramsTextView.addRule(RelativeLayout.ALIGN_PARENT_TOP,
					RelativeLayout.TRUE);
			paramsTextView.topMargin = (int) (screenHeight * 0.1921875);
			paramsTextView.leftMargin = (int) (screenHeight * 0.047265625);
			tipTextView.setLayoutParams(paramsTextView);

		}
		// 将图片控件放置在相对布局中
		if (isSucess == 2) {
			// In status 2 the image spans the full width at one fifth of the width in height,
			// starting 30% down the screen.
			RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(
					 1*screenWidth,
					(int)(1*screenWidth*0.2));
			paramsTextView.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			paramsTextView.addRule(RelativeLayout.ALIGN_PARENT_TOP,
					RelativeLayout.TRUE);
			paramsTextView.topMargin = (int)(screenHeight* 0.3);
			resultImageView.setLayoutParams(paramsTextView);
		} else if (isSucess == 3) {
			RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(
					(int) (0.8388888888888889 * screenWidth),
					(int) ((int) (0.8388888888888889*screenWidth)/1.58577));

			paramsTextView.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			paramsTextView.addRule(RelativeLayout.ALIGN_PARENT_TOP,
					RelativeLayout.TRUE);
			paramsTextView.topMargin = (int) (screenHeight * 0.23984375);
			resultImageView.setLayoutParams(paramsTextView);
		}

		if (isSucess == 2) {
			RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(
					1*screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// The card number goes lower on 4:3 screens, at 60% of the height instead of 50%.
			if (isFourThree) {
				paramsTextView.topMargin = (int) (screenHeight * 0.6);
			} else {
				paramsTextView.topMargin = (int) (screenHeight * 0.5);
			}

			cardNumView.setLayoutParams(paramsTextView);
		} else if (isSucess == 3) {
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					(int)(0.8388888888888889*screenWidth),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			// In status 3 the number follows the image instead of using a fixed top margin.
			params1.addRule(RelativeLayout.BELOW, R.id.showbitmap);
			params1.topMargin = (int)(0.03*screenHeight);			
			cardNumView.setLayoutParams(params1);
			
		}

		// 放置剩余的调用次数
		RelativeLayout.LayoutParams paramsSurplusTimes = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsSurplusTimes.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		// The counter hangs below the OK button, so it moves with whichever OK layout runs later
		// in onCreate.
		paramsSurplusTimes.addRule(RelativeLayout.BELOW, R.id.OK_show);
		paramsSurplusTimes.topMargin = textSizeUnit / 3;
		surplusTimesView.setLayoutParams(paramsSurplusTimes);
		surplusTimesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeUnit
				* 2 / 3);

		// 将textview放置在相对布局中
		RelativeLayout.LayoutParams paramsBankNameTextView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsBankNameTextView.addRule(RelativeLayout.BELOW,
				R.id.cardNumTextView);
		// Only the bank-name line has a fixed left margin of 30% of the width. Code, card name and
		// type align left to it and each stacks below the previous one, so changing one id breaks
		// the chain.
		paramsBankNameTextView.leftMargin = (int) (0.3 * screenWidth);

		bankNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (textSizeUnit * 0.65));
		bankNameView.setLayoutParams(paramsBankNameTextView);

		RelativeLayout.LayoutParams paramsBankCodeTextView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsBankCodeTextView.addRule(RelativeLayout.ALIGN_LEFT,
				R.id.bank_name_view);
		paramsBankCodeTextView.addRule(RelativeLayout.BELOW,
				R.id.bank_name_view);

		bankCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (textSizeUnit * 0.65));
		bankCodeView.setLayoutParams(paramsBankCodeTextView);

		RelativeLayout.LayoutParams paramsCardNameTextView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsCardNameTextView.addRule(RelativeLayout.ALIGN_LEFT,
				R.id.bank_name_view);
		paramsCardNameTextView.addRule(RelativeLayout.BELOW,
				R.id.bank_code_view);

		cardNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (textSizeUnit * 0.65));
		cardNameView.setLayoutParams(paramsCardNameTextView);

		RelativeLayout.LayoutParams paramsCardTypeTextView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsCardTypeTextView.addRule(RelativeLayout.ALIGN_LEFT,
				R.id.bank_name_view);
		paramsCardTypeTextView.addRule(RelativeLayout.BELOW,
				R.id.card_name_view);

		cardTypeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (textSizeUnit * 0.65));

		cardTypeView.setLayoutParams(paramsCardTypeTextView);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bitmap exists only in status 3; nulling it after recycle keeps a repeated
				// tap from touching a recycled bitmap.
				if (resultBitmap != null && resultBitmap.isRecycled() == false) {
					resultBitmap.recycle();
					resultBitmap = null;
				}

				// Broadcasts before finish so any receiver for this action hears of the
				// confirmation.
				Intent intent1 = new Intent(broadcastAction);
				sendBroadcast(intent1);				
				finish();
			}

		});
		backCameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	// 将控件放置在textview的下面
	private void layoutOkButtonBelow(int screenWidth, View v) {
		// Width is 81% of the screen width, and height is 15.3% of that width, e.g. 875 by 134 px
		// at 1080 px wide. v needs a view id, which cardTypeView, the view onCreate passes,
		// supplies from findViewById.
		RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(
				(int) (0.8104166666666667 * screenWidth),
				(int) ((int) (0.8104166666666667 * screenWidth) * 0.1533847472150814));
		paramsButton.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);// 配置居中
		paramsButton.addRule(RelativeLayout.BELOW, v.getId());// 配置在指定控件下方

		okButton.setLayoutParams(paramsButton);
	}

	// 底部确定按钮布局
	private void layoutOkButton(int screenWidth, int screenHeight) {
		// 布局确定按钮
		RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(
				(int) (0.8104166666666667 * screenWidth),
				(int) ((int) (0.8104166666666667 * screenWidth) * 0.1533847472150814));
		paramsButton.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);// 配置居中
		// Unlike layoutOkButtonBelow, this anchors to the card number itself, because status 3
		// fills no bank-info lines.
		paramsButton.addRule(RelativeLayout.BELOW, R.id.cardNumTextView);// 配置在卡号控件下方

		paramsButton.bottomMargin = (int) (0.1 * screenHeight);
		okButton.setLayoutParams(paramsButton);
	}
	
	

}

/*
 * Compound LinearLayout that inflates a three-step progress layout into itself and fills it from a
 * JiaoYiDetailBean. Both constructors run initViews, so the child views exist before bind is
 * called. bind always sets the first two step dots and the title, then uses the transaction state
 * to choose the status text and whether the third step and second line are drawn.
 */
package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;

public class JiaoYiProgresssView extends LinearLayout{
	
	
	private Context context;
	private ImageView stepIcon1, stepIcon2, stepIcon3;
	private TextView statusText;
	private TextView titleText;
	private TextView timeText;
	private View line1;
	private View line2;
	
	
	public JiaoYiProgresssView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initViews();
	}
	public JiaoYiProgresssView(Context context) {
		super(context);
		this.context=context;
		initViews();
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews(){
		// Passing this as the root attaches the inflated children to this view, which lets the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.layout_detail_progresss, this);
		stepIcon1 = (ImageView)findViewById(R.id.jiaoyijilu_detail_step_icon1);
		stepIcon2 = (ImageView)findViewById(R.id.jiaoyijilu_detail_step_icon2);
		stepIcon3 = (ImageView)findViewById(R.id.jiaoyijilu_detail_step_icon3);
		titleText = (TextView)findViewById(R.id.jiaoyijilu_detail_step_text1);
		timeText = (TextView)findViewById(R.id.jiaoyijilu_detail_step_text2);
		statusText = (TextView)findViewById(R.id.jiaoyijilu_detail_step_text3);
		line1 = findViewById(R.id.jiaoyijilu_detail_step_line1);
		line2 = findViewById(R.id.jiaoyijilu_detail_step_line2);
		//连接线使用软件层绘制
		if(Build.VERSION.SDK_INT > 10){
			line1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			line2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	
	/**
	 * A null item leaves every view unchanged. getTransState must not be null because equals is
	 * called on it. For states other than "00" and "03", only the fixed status text is set and
	 * stepIcon3 and line2 are left as they were.
	 */
	public final void bind(final JiaoYiDetailBean item){
		if (item != null) {
			
			stepIcon1.setImageResource(R.drawable.img_jiaoyijilu_dot);
			stepIcon2.setImageResource(R.drawable.img_jiaoyijilu_dot);
			String status = item.getTransState();
			titleText.setText(item.getTransType());
			
			//根据是否是到账状态切换 进度条
			boolean daozhangStep = (status.equals("00") || status.equals("03"));
			if (!daozhangStep) {
				statusText.setText("到账");
			} else {
				if(status.equals("00")){
					statusText.setText(item.getStatusText());
				}else{
					// State "03" puts the state description on a second line under the status
					// text.
					statusText.setText(item.getStatusText()+"\n"+item.getTransStateDesc());
				}
				stepIcon3.setImageResource(R.drawable.img_jiaoyijilu_dot);
				line2.setBackgroundResource(R.color.jiaoyijilu_color_line);
			}
		}
	}
}

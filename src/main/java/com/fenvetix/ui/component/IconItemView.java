/*
 * A row-style item view that inflates a layout with a left icon, a left content container, a
 * vertical divider, right text, a right icon and a right arrow into the container its base class
 * supplies. inflateViews binds these children and makes this view their click listener.
 * initAttributes waits until those children exist, then applies defaults and the styled XML
 * attribute values before passing on to the base class. Clicks on the five wired children are
 * mapped to an ItemType and forwarded to the registered OnClickItemListener, when there is one.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;
import com.fenvetix.ui.common.Dimension;

public class IconItemView extends BaseItemView implements View.OnClickListener {

	private ImageView leftIcon; 
	private ViewGroup leftTextContainer; //可自定义内容，默认为leftTitle容器
	private LineShape verticalLine;
	private TextView rightText; 
	private ImageView rightIcon;
	private ImageView rightArrow;
	
	private boolean verticalLineVisible;
	private boolean itemsClickable;
	private OnClickItemListener onClickItemListener;
	
	public IconItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconItemView(Context context) {
		super(context);
	}

	@Override
	protected void initAttributes(AttributeSet attrs){
		// Does nothing until inflateViews has bound the child views, so a call made before
		// the layout is inflated is skipped. The rightArrow check stands for all the children.
		if(attrs == null || rightArrow == null) return;
		
		//布局加载后再执行如下初始化配置
		
		setRightArrowVisibility(View.INVISIBLE);			//默认不显示右侧箭头
		// These two defaults are overwritten below by the rightArrowVisibility and isVerticalLine
		// reads, whose fallbacks are GONE and false. So with neither attribute given, the arrow
		// ends up GONE, not INVISIBLE.
		setVerticalLineVisible(false);						//默认不显示右侧竖直分割线
		
		TypedArray typedArray = getContext().obtainStyledAttributes(
				attrs,R.styleable.IconItemView);
		
		//-----------------------公共属性区域----------------------
		int componentPadding = Dimension.dipToPx(10f,getContext());
		
		setLeftIconResource(
				typedArray.getResourceId(								//leftIconSrc
						R.styleable.IconItemView_leftIconSrc, 
						0));
		
		// getDimension returns pixels as a float and the cast truncates it. The fallback is 10dip
		// converted by Dimension, which is shared by the left icon, right icon, vertical line and
		// right text margins.
		setLeftIconMarginRight(
				(int) typedArray.getDimension(							//leftIconMarginRight
						R.styleable.IconItemView_leftIconMarginRight, 
						componentPadding));
		
		// The integer is passed straight to setVisibility, so the attribute's values must match
		// the View visibility constants. The GONE fallback hides the icon unless the attribute is
		// set.
		setLeftIconVisibility(
				typedArray.getInt(										//leftIconVisibility
						R.styleable.IconItemView_leftIconVisibility, 
						View.GONE));
		
		setRightIconResource(
				typedArray.getResourceId(								//rightIconSrc
						R.styleable.IconItemView_rightIconSrc, 
						0));
		
		setRightIconVisibility(
				typedArray.getInt(										//rightIconVisibility
						R.styleable.IconItemView_rightIconVisibility, 
						View.GONE));
		
		setRightIconMarginRight(
				(int) typedArray.getDimension(							//rightIconMarginRight
						R.styleable.IconItemView_rightIconMarginRight, 
						componentPadding));
		
		setRightArrowVisibility(
				typedArray.getInt(										//rightArrowVisibility
						R.styleable.IconItemView_rightArrowVisibility, 
						View.GONE));
		
		setVerticalLineVisible(
				typedArray.getBoolean(								//isVerticalLine
						R.styleable.IconItemView_isVerticalLine, 
						false));
		
		setVerticalLineMarginRight(
				(int) typedArray.getDimension(						//verticalLineMarginRight
						R.styleable.IconItemView_verticalLineMarginRight, 
						componentPadding));
		
		
		//---------------------------RightText属性区域---------------------------
		
		String rightTextStr = 
				typedArray.getString(R.styleable.IconItemView_rightText);//rightText
		// A missing attribute leaves the current text untouched. A string longer than 10
		// characters also fixes the view width inside setRightText.
		if(rightTextStr !=null){
			setRightText(rightTextStr);
		}
		
		String rightHintStr = 
				typedArray.getString(R.styleable.IconItemView_rightHint);//rightHint
		
		if(rightHintStr != null){
			setRightHint(rightHintStr);
		}
		
		float rightTextSize = 
				typedArray.getDimension(R.styleable.IconItemView_rightTextSize, 0);//rightTextSize
		
		// 0 serves as the "not set" marker for both size and colors. An XML color of exactly 0
		// (fully transparent black) is therefore ignored, as is a size of 0.
		if(rightTextSize != 0){
			setRightTextSize(rightTextSize);
		}
		
		int rightTextColor = 
				typedArray.getColor(R.styleable.IconItemView_rightTextColor, 0);//rightTextColor
		
		if(rightTextColor != 0){
			setRightTextColor(rightTextColor);
		}
		
		int rightHintTextColor = typedArray.getColor(
				R.styleable.IconItemView_rightHintTextColor, 0);//rightHintTextColor
		
		if(rightHintTextColor != 0){
			setRightHintTextColor(rightHintTextColor);
		}
		
		// The fallback 0 is Typeface.NORMAL, so an item without rightTextStyle gets the default
		// typeface in normal style.
		setRightTextStyle(
			typedArray.getInt(							    	//rightTextStyle
					R.styleable.IconItemView_rightTextStyle, 0));
			
		setRightTextMarginRight(								//rightTextMarginRight
				(int) typedArray.getDimension(
						R.styleable.IconItemView_rightTextMarginRight, 
						componentPadding));
		
		// A fallback of resource id 0 makes setBackgroundResource clear any background on the
		// right text.
		setRightTextBackground(									//rightTextBackground
				typedArray.getResourceId(
						R.styleable.IconItemView_rightTextBackground,
						0));
		
		// The right text stays GONE unless rightTextVisibility is set, even when rightText itself
		// is given.
		setRightTextVisibility(									 //rightTextVisibility
				typedArray.getInt(
						R.styleable.IconItemView_rightTextVisibility, 
						View.GONE));


		//---------------------------事件属性区域---------------------------
		
		setItemsClickable(										//enableOnClickItemEvents
				typedArray.getBoolean(
						R.styleable.IconItemView_enableOnClickItemEvents,
						false));
		
		typedArray.recycle();	//释放TypedArray资源
		// The base class processes its own attributes only after this class has applied its
		// attributes and recycled its TypedArray.
		super.initAttributes(attrs);
	
	}
	
	/**
	 * Returning null leaves every child field null, so a later initAttributes returns early. The
	 * casts below assume l_rowitemview uses these ids for these view types.
	 */
	@Override
	protected ViewGroup inflateViews(ViewGroup parentViewGroup){
		
		ViewGroup viewGroup = super.inflateViews(parentViewGroup);
		if(viewGroup==null) return null;
		
		LayoutInflater.from(this.getContext()).inflate(
				R.layout.l_rowitemview, viewGroup);
		
		this.leftIcon = (ImageView)this.findViewById(R.id.left_icon);	
		this.leftTextContainer = (ViewGroup)this.findViewById(R.id.left_text_container);  
		this.leftTextContainer.setClickable(true);
		this.verticalLine = (LineShape)this.findViewById(R.id.right_line);
		this.rightText = (TextView)this.findViewById(R.id.right_text);
		this.rightIcon = (ImageView)this.findViewById(R.id.right_icon);
		this.rightArrow = (ImageView)this.findViewById(R.id.right_arrow); 

		// setOnClickListener also marks each child clickable. They stay clickable until
		// setItemsClickable(false) runs, which initAttributes does whenever
		// enableOnClickItemEvents is absent or false.
		this.leftIcon.setOnClickListener(this);
		this.leftTextContainer.setOnClickListener(this);
		this.rightText.setOnClickListener(this);
		this.rightIcon.setOnClickListener(this);
		this.rightArrow.setOnClickListener(this);
		
		return this.leftTextContainer;
	}
	

	@Override
	public void onClick(View view) {
		if(this.onClickItemListener!=null){
			ItemType type = ItemType.Unknown;
			if(view.equals(this.leftIcon)){
				type = ItemType.LeftIcon;
			}else if(view.equals(this.leftTextContainer)){
				type = ItemType.LeftContent;
			}else if(view.equals(this.rightText)){
				type = ItemType.RightText;
			}else if(view.equals(this.rightIcon)){
				type = ItemType.RightIcon;
			}else if(view.equals(this.rightArrow)){
				type = ItemType.RightArrow;
			}
			this.onClickItemListener.onItemClick(this, type);
		}
	}
	
	public final void setLeftIcon(Drawable drawable) {
		this.leftIcon.setImageDrawable(drawable);
	}
		
    /**
     * Only the left icon follows the enabled state; the other children keep their own.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.leftIcon.setEnabled(enabled);
    }

	private void setLeftIconResource(int resId){
		this.leftIcon.setImageResource(resId);
	}

	private void setLeftIconMarginRight(int margin) {
		// The cast requires MarginLayoutParams. Reassigning the same params object through
		// setLayoutParams triggers a new layout so the changed margin is applied.
		ViewGroup.MarginLayoutParams parmas = (ViewGroup.MarginLayoutParams) leftIcon.getLayoutParams();
		parmas.rightMargin = margin;
		this.leftIcon.setLayoutParams(parmas);
	}

	private void setLeftIconVisibility(int visible){
		this.leftIcon.setVisibility(visible);
	}
	
	public final void setRightIcon(Drawable drawable) {
		this.rightIcon.setImageDrawable(drawable);
	}
	
	public final void setRightIconResource(int resId){
		this.rightIcon.setImageResource(resId);
	}

	public final ImageView getRightIcon() {
		return rightIcon;
	}

	public final TextView getRightText() {
		return rightText;
	}

	private void setRightIconMarginRight(int margin) {
		ViewGroup.MarginLayoutParams parmas = (ViewGroup.MarginLayoutParams) this.rightIcon.getLayoutParams();
		parmas.rightMargin = margin;
		this.rightIcon.setLayoutParams(parmas);
	}
	
	public final void setRightIconVisibility(int visible){
		this.rightIcon.setVisibility(visible);
	}
	
	public final void setRightArrowVisibility(int visible){
		this.rightArrow.setVisibility(visible);
	}
	
	private void setVerticalLineVisible(boolean isVisible) {
		this.verticalLineVisible = isVisible;
		if(isVisible){
			this.verticalLine.setVisibility(View.VISIBLE);
		}else{
			this.verticalLine.setVisibility(View.GONE);
		}
	}

	private void setVerticalLineMarginRight(int margin) {
		ViewGroup.MarginLayoutParams parmas = (ViewGroup.MarginLayoutParams) this.verticalLine.getLayoutParams();
		parmas.rightMargin = margin;
		this.verticalLine.setLayoutParams(parmas);
	}

	public final void setRightTextVisibility(int visible){
		this.rightText.setVisibility(visible);
	}
	
	/**
	 * 如果设置rightText，可以在xml中设置rightText属性，也可以在代码中调用此方法。
	 * @param text
	 */	  
	public final void setRightText(CharSequence text){
		// Text longer than 10 characters fixes the width at 480 pixels. For example, "Hello world"
		// has 11 characters and sets it. Shorter text later does not restore the earlier width.
		// This cast needs LinearLayout params, and text must not be null.
		if(text.toString().length()>10) {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rightText.getLayoutParams();
			p.width = 480;
			p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			rightText.setLayoutParams(p);
		}
		this.rightText.setText(text);
	}
	public final void resetRightText(){
		// The text is replaced with the blank string resource; any 480 width set by setRightText
		// stays.
		this.rightText.setText(R.string.blank);
	}
	/**
	 * 如果设置rightText，可以在xml中设置rightHint属性，也可以在代码中调用此方法。
	 * @param text
	 */
	public final void setRightHint(CharSequence text){
		this.rightText.setHint(text);
	}
	
	private void setRightTextSize(float size){
		// The size is taken as raw pixels, which matches the pixel value that getDimension
		// produced in initAttributes.
		this.rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public final void setRightTextColor(int color){
		this.rightText.setTextColor(color);
	}
	
	private void setRightHintTextColor(int color){
		this.rightText.setHintTextColor(color);
	}
	
	private void setRightTextStyle(int textStyle){
		// The typeface is set on the TextView's Paint, built from Typeface.DEFAULT and the given
		// style.
		this.rightText.getPaint().setTypeface(
				Typeface.create(Typeface.DEFAULT,textStyle));
	}
	
	private void setRightTextMarginRight(int marginRight){
		ViewGroup.MarginLayoutParams parmas = (ViewGroup.MarginLayoutParams) this.rightText.getLayoutParams();
		parmas.rightMargin = marginRight;
		this.rightText.setLayoutParams(parmas);
	}

	private void setRightTextBackground(int resourceId){
		this.rightText.setBackgroundResource(resourceId);
	}
	public final void setOnClickItemListener(OnClickItemListener listener){
		// Only one listener is kept; a new one replaces the old, and null stops dispatch in
		// onClick.
		this.onClickItemListener = listener;
	}

	/**
	 * Turning this off also makes leftTextContainer non-clickable, overriding the default set in
	 * inflateViews.
	 */
	public final void setItemsClickable(boolean enable) {
		// The stored flag does not affect dispatch in onClick. Enabling only restores
		// clickability, since the listeners were already attached in inflateViews.
		this.itemsClickable = enable;
		if(enable){
			this.leftIcon.setClickable(true);
			this.leftTextContainer.setClickable(true);
			this.rightText.setClickable(true);
			this.rightIcon.setClickable(true);
			this.rightArrow.setClickable(true);
		}else{
			this.leftIcon.setClickable(false);
			this.leftTextContainer.setClickable(false);
			this.rightText.setClickable(false);
			this.rightIcon.setClickable(false);
			this.rightArrow.setClickable(false);
		}
	}

	/**
	 * Unknown is reported for a clicked view that onClick cannot match to one of the five
	 * children.
	 */
	public enum ItemType {
		Unknown, LeftIcon, LeftContent, RightText, RightIcon, RightArrow
	}

	public interface OnClickItemListener {
		/**
		 * v is the IconItemView that owns the clicked child.
		 */
		void onItemClick(View v, ItemType type);
	}
}

/*
 * Builds an item with three lines of text on each side and an image between them, by inflating its
 * own layout into the container that the parent class's inflateViews returns and keeping
 * references to those views.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.ui.R;

public class FromToInfoItemView extends IconItemView {
	private TextView leftFirstLine;
	private TextView leftSecondLine;
	private TextView leftThirdLine;

	private ImageView centerImage;

	private TextView rightFirstLine;
	private TextView rightSecondLine;
	private TextView rightThirdLine;



	public FromToInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final ViewGroup inflateViews(ViewGroup parent) {
		ViewGroup itemLayout = super.inflateViews(parent);
		// When the parent class gives no container, nothing is inflated and null is passed on, so
		// every view field below stays null.
		if (itemLayout == null)
			return null;
		LayoutInflater.from(getContext()).inflate(
				R.layout.l_tick_info_item, itemLayout);

		// These lookups only find the views after the inflation above has attached them.
		leftFirstLine = ((TextView) findViewById(R.id.left_first_line_text));
		leftSecondLine = ((TextView) findViewById(R.id.left_second_line_text));
		leftThirdLine = ((TextView) findViewById(R.id.left_third_line_text));

		centerImage = ((ImageView) findViewById(R.id.center_imageview));

		rightFirstLine = ((TextView) findViewById(R.id.right_first_line_text));
		rightSecondLine = ((TextView) findViewById(R.id.right_second_line_text));
		rightThirdLine = ((TextView) findViewById(R.id.right_third_line_text));

		return itemLayout;
	}
}

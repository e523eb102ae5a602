/*
 * Builds a selection dialog anchored to the bottom of the screen, with one row per item label, an
 * optional icon on each row, and a cancel button. The view is built once in the constructor, and
 * each call to show creates a new Dialog and attaches that view at full screen width. onClick
 * reports the chosen row index to the OnSelectClickListener, and the cancel button reports an
 * index one past the last item.
 */
package com.fenvetix.cardwatch.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.DimenUtil;

public class BottomSelectWindow implements View.OnClickListener {
	
	private Activity activity;
	private String[] items;
	private int[] icons;
	private View contentView;
	private Dialog dialog;
	private int windowWidth;
	private OnSelectClickListener listener;

	public BottomSelectWindow( Activity activity, String[] items , int[] icons ){
		this.activity = activity;
		this.items = items;
		this.icons = icons;
		buildView();
	}

	private void buildView() {
		contentView = RelativeLayout.inflate(activity, R.layout.bottom_select_layout, null );	    
		LinearLayout linearLayout = (LinearLayout) contentView.findViewById( R.id.linearLayout );
	    contentView.findViewById( R.id.bottomSelect ).setOnClickListener( this );
	    
		if ( items != null && items.length > 0 ) {
	    	for ( int i=0; i < items.length; i++ ) {
		    	View group = activity.getLayoutInflater().inflate( R.layout.select_item_layout, null );
		        TextView item = (TextView) group.findViewById( R.id.item );
		    	if ( items[i] != null ) {
		    		item.setText( items[i] );
		    	}
		    	if ( icons != null && icons.length > i ) {
		    		setItemIcon( item , icons[i] );
		    	}
		    	// The view id is set to the item index so that onClick can report it directly.
		    	group.setId( i );
		    	group.setOnClickListener( this );
		    	
		    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.dip2px( activity, 47 ) );
		    	// Rows beyond the end of a non-null icons array get an 11 dp top gap instead of 1
		    	// dp; with three items and two icons, the third row is set apart, and when icons
		    	// is null every row gets 1 dp.
		    	if ( icons != null && icons.length <= i ) {
		    		params.topMargin = DimenUtil.dip2px( activity, 11 );
		    	} else {
			    	params.topMargin = DimenUtil.dip2px( activity, 1 );		    		
		    	}
		    	group.setLayoutParams( params );
		    	linearLayout.addView( group );
		    }			
		}
		
	    windowWidth = getScreenWidth( activity );
	}
	
	private void setItemIcon( TextView textView,  int iconId ) {
		Drawable drawable = activity.getResources().getDrawable( iconId );
		// The icon is drawn 23 dp square to the left of the text, with 5 px of padding.
		drawable.setBounds( 0, 0, DimenUtil.dip2px( activity , 23 ), DimenUtil.dip2px( activity , 23 ));
		textView.setCompoundDrawablePadding( 5 );		
		textView.setCompoundDrawables( drawable, null, null, null );
	}
	
	/**
	 * The context must be an Activity, because it is cast to one.
	 */
	private static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public void setOnSelectClickListener( OnSelectClickListener listener ) {
		this.listener = listener;
	}
	
	public void show() {
		dialog = new Dialog( activity, R.style.bottom_select_window_style );
		dialog.setCancelable( true );
		dialog.setCanceledOnTouchOutside( true );
		// Every show call reuses the same contentView, so it is detached from the previous
		// dialog's view tree before being added to the new dialog.
		if( contentView.getParent() != null )
			((ViewGroup)contentView.getParent()).removeView( contentView );
		dialog.setContentView( contentView );
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
        lp.width = windowWidth;
        dialogWindow.setGravity( Gravity.BOTTOM );  
        dialogWindow.setWindowAnimations( R.style.bottom_select_window_style_ani );
        dialogWindow.setAttributes( lp );
        dialog.show();
	}
	
    /**
     * Clearing the reference lets the next show start with a fresh dialog; calling dismiss when
     * nothing is showing does nothing.
     */
    public void dismiss() {
        if ( dialog != null && dialog.isShowing() ) {
            dialog.dismiss();
            dialog = null;
        }
    }


	@Override
	public void onClick(View view) {	
		if ( view.getId() == R.id.bottomSelect ) {
			if ( listener != null ) {
				// the cancel button reports the index after the last item
				int cancelIndex = 0;
				if ( items != null && items.length > 0  ) {
					cancelIndex = items.length;
				}				
				listener.onItemClick( cancelIndex  );
			}
		} else {
			if ( listener != null ) {
				listener.onItemClick( view.getId() );
			}
		}

	}
	
	public interface OnSelectClickListener {
		void onItemClick( int index );
	}

}

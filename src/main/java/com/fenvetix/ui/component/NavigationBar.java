package com.fenvetix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.ui.R;

/**
 * The title bar of the screens: a back button on the left, the title in the middle and an action
 * button (text or icon) on the right; clicks on back and action go to the listener.
 */
public class NavigationBar extends FrameLayout implements View.OnClickListener {

    public enum NavigationBarItem {
        back, action
    }

    public interface OnNavBarClickListener {
        void onNavItemClick(NavigationBarItem navigationBarItem);
    }

    private View backBtn;
    private TextView titleText;
    private TextView actionBtn;
    private ImageView actionImage;
    private OnNavBarClickListener listener;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.l_navigation_bar, this, true);
        backBtn = findViewById(R.id.nav_back);
        titleText = (TextView) findViewById(R.id.nav_center_text);
        actionBtn = (TextView) findViewById(R.id.nav_right_btn);
        actionImage = (ImageView) findViewById(R.id.nav_right_image);
        backBtn.setOnClickListener(this);
        actionBtn.setOnClickListener(this);
        actionImage.setOnClickListener(this);
    }

    public final void setOnNavBarClickListener(OnNavBarClickListener listener) {
        this.listener = listener;
    }

    public final void setTitle(String title) {
        titleText.setText(title);
    }

    public final void setTitle(int resId) {
        titleText.setText(resId);
    }

    public final void setBackBtnVisibility(int visibility) {
        backBtn.setVisibility(visibility);
    }

    /**
     * Shows or hides the action, whichever form (text or icon) it was given last.
     */
    public final void setActionBtnVisibility(int visibility) {
        if (visibility == View.VISIBLE && actionImage.getDrawable() != null && actionBtn.length() == 0) {
            actionImage.setVisibility(View.VISIBLE);
        } else {
            actionImage.setVisibility(visibility == View.VISIBLE ? View.GONE : visibility);
            actionBtn.setVisibility(visibility);
        }
    }

    public final void setActionBtnText(String text) {
        actionBtn.setText(text);
        actionImage.setVisibility(View.GONE);
        actionBtn.setVisibility(View.VISIBLE);
    }

    public final void setActionBtnText(int resId) {
        setActionBtnText(getContext().getString(resId));
    }

    public final void setActionBtnTextColor(int color) {
        actionBtn.setTextColor(color);
    }

    public final void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public final void setNavBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public final void setActionIcon(int resId) {
        actionBtn.setText("");
        actionBtn.setVisibility(View.GONE);
        actionImage.setImageResource(resId);
        actionImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == backBtn) {
            listener.onNavItemClick(NavigationBarItem.back);
        } else {
            listener.onNavItemClick(NavigationBarItem.action);
        }
    }
}

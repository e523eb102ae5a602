package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenvetix.ui.R;

/**
 * Login field with a clear icon at its right end: a tap on the icon empties the field. The icon
 * shows while the field has focus and text (setFocusState, setClearIconVisible).
 */
public class ClearEditTextLogin extends EditText
{
    private Drawable clearIcon;
    private boolean focused;

    public ClearEditTextLogin(Context context)
    {
        this(context, null);
    }

    public ClearEditTextLogin(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditTextLogin(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null)
        {
            clearIcon = getResources().getDrawable(R.drawable.ui_choose_cancel);
        }
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                setClearIconVisible(focused && s.length() > 0);
            }

            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    public final void setFocusState(boolean hasFocus)
    {
        focused = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    public final void setClearIconVisible(boolean visible)
    {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight())
        {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Builds a confirm-style dialog from three rows by overriding the ThreeRowDialog hooks
 * createTopView, createMiddleView and createBottomView: an optional header with a title and
 * images, a message area that can hold an extra view below the text, and a row of equal-width
 * buttons. Setters called before a row is built store values in fields that the builder reads
 * later. Most setters called afterwards change the live widgets instead, so each of them has two
 * paths. Each builder caches its view and returns it on later calls. Clicks on a button or on the
 * right image are reported to an AlertDialogDelegate with the button's index, or -1 for the image.
 */
package com.fenvetix.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;
import com.fenvetix.ui.maxheightscrollview.MaxHScrollView;

public class AlertDialog extends ThreeRowDialog
{
    private View topView;
    private ViewGroup middleContainer;
    private View underMessageView;
    private View middleView;
    private MaxHScrollView scrollView;
    private View bottomView;
    private ImageView topImage;
    private TextView topText;
    /**
     * A color resource id, not a color value; 0 leaves the layout's own color.
     */
    private int topTextColor = R.color.black_3b4255;
    private RelativeLayout topLayout;
    private int topImageResId;
    private ImageView rightImage;
    private int rightImageResId;
    /**
     * Pixels per dp, set in onCreate and used for the 10, 20 and 30 dp paddings.
     */
    private float density;
    /**
     * Share of the screen width the window takes in onStart, e.g. 1080 px * .85 gives 918 px.
     */
    private float widthRatio = .85f;
    private int gravity = Gravity.CENTER;
    private TextView middleText;
    private String topMessage;
    private String middleMessage;
    private String[] buttonTexts;
    /**
     * Only one of buttonTexts and buttonTextIds is non-null at a time; each setter clears the
     * other and sizes buttons and buttonDisabled to match.
     */
    private int[] buttonTextIds;
    private int[] buttonColors;
    private int[] buttonLayouts;
    private boolean[] buttonDisabled;
    /**
     * Filled by createButton as each button is built, so later setters can reach the live widgets;
     * entries stay null until then.
     */
    private Button[] buttons;
    /**
     * When false, a button click only notifies the delegate and leaves the dialog open.
     */
    boolean cancelOnButtonClick = true;
    private boolean centered = true;

    public AlertDialog() {}

    /**
     * Gives a single button labelled with R.string.ui_certain, reported as index 0.
     */
    public static AlertDialog create(String title, String message)
    {
        AlertDialog dialog = new AlertDialog();
        dialog.setTopMessage(title);
        dialog.setMiddleMessage(message);
        dialog.setButtonTextIds(R.string.ui_certain);

        return dialog;
    }

    /**
     * No buttons are set, so buttons stays null and the bottom row is inflated empty.
     */
    public static AlertDialog create(String title)
    {
        AlertDialog dialog = new AlertDialog();
        dialog.setTopMessage(title);
        dialog.setMiddleMessage(null);

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Neither the back key nor a touch outside cancels the dialog.
        this.setCancelable(false);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (getDialog() != null)
        {
            // Width and gravity are read only here, so setFullWidth and setGravityBottom must be
            // called before the dialog starts to take effect.
            int width = getResources().getDisplayMetrics().widthPixels;
            android.view.WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.width = (int) (width * widthRatio);
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setGravity(gravity);
            getDialog().getWindow().setAttributes(layoutParams);
        }
    }

    public final void setFullWidth()
    {
        widthRatio = 1f;
    }

    public final void setGravityBottom()
    {
        gravity = Gravity.BOTTOM;
    }

    @Override
    final View createTopView()
    {
        // With neither a title nor a top image there is no header row; this returns before the
        // cache check, so nothing is inflated.
        if ((TextUtils.isEmpty(topMessage) && topImageResId == 0))
        {
            return null;
        }

        if (topView != null)
        {
            return topView;
        }

        topView = View.inflate(getActivity(), R.layout.ui_alert_top_dialog, null);
        topLayout = (RelativeLayout) topView.findViewById(R.id.alert_top_back);
        topImage = (ImageView) topView.findViewById(R.id.dialog_top_image);
        topText = (TextView) topView.findViewById(R.id.dialog_top_text);
        rightImage = (ImageView) topView.findViewById(R.id.dialog_right_image);
        // Left alignment also gives the header the alerttopbg background.
        if (!centered)
            topLayout.setBackgroundResource(R.drawable.alerttopbg);

        if (topImageResId != 0)
        {
            topImage.setBackgroundResource(topImageResId);
            topImage.setVisibility(View.VISIBLE);
        }
        if (rightImageResId != 0)
        {
            rightImage.setBackgroundResource(rightImageResId);
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Dismisses first, then reports index -1, so the delegate can tell the image
                    // apart from a button, whose indexes start at 0.
                    dismissAllowingStateLoss();
                    if (delegate != null && delegate instanceof AlertDialog.AlertDialogDelegate)
                    {
                        ((AlertDialogDelegate) delegate).onButtonClick(AlertDialog.this, v, -1);
                    }
                }
            });
        }
        if (topMessage != null && !topMessage.equals(""))
        {
            topText.setText(topMessage);
            // 10 dp of left padding separates the title from the image beside it; at density 2
            // that is 20 px.
            if (topImageResId != 0)
            {
                topText.setPadding((int) (density * 10), 0, 0, 0);
            }
        }
        // topTextColor holds a color resource id, resolved through getColor here and in
        // setTopTextColor once the view exists.
        if (topTextColor != 0)
        {
            topText.setTextColor(getResources().getColor(topTextColor));
        }

        return topView;
    }

    @Override
    final int getDialogTheme()
    {
        return R.style.dialog_normal;
    }

    @Override
    View createMiddleView()
    {

        if (middleView != null)
        {
            return middleView;
        }
        middleView = View.inflate(getActivity(), R.layout.ui_alert_middle_dialog, null);
        scrollView = (MaxHScrollView) middleView.findViewById(R.id.maxhscrollView);
        middleText = (TextView) middleView.findViewById(R.id.dialog_middle_text);
        if (middleMessage != null && !middleMessage.equals(""))
        {
            if (!centered)
                middleText.setGravity(Gravity.LEFT);
            middleText.setText(middleMessage);
        }
        else
        {
            middleText.setVisibility(View.GONE);
        }
        // Without a header the message gets 30 dp above and below, e.g. 90 px each at density 3;
        // with a header it gets only 20 dp below.
        if (TextUtils.isEmpty(topMessage) && topImageResId == 0)
        {
            middleText.setPadding(0, (int) (density * 30), 0, (int) (density * 30));
        }
        else
        {
            middleText.setPadding(0, 0, 0, (int) (density * 20));
        }
        middleContainer = (ViewGroup) middleView.findViewById(R.id.dialog_middel_undermsg);
        // A view given to setUnderMessageView before this point is attached here; a later one is
        // attached by the setter itself.
        if (underMessageView != null)
        {
            middleContainer.addView(underMessageView);
        }
        return middleView;
    }

    @Override
    final View createBottomView()
    {

        if (bottomView != null)
        {
            return bottomView;
        }
        bottomView = View.inflate(getActivity(), R.layout.ui_alert_bottom_dialog, null);
        // A null or empty buttons array means no labels were set, so the bar is returned with no
        // children.
        Button[] b = buttons;
        if (b == null)
        {
            return bottomView;
        }
        if (b.length == 0)
        {
            return bottomView;
        }
        if (((ViewGroup) bottomView).getChildCount() == b.length)
        {
            return bottomView;
        }
        for (int i = 0; i < b.length; i++)
        {
            // A button with no usable label comes back null and is left out, along with the
            // divider after it.
            View v = createButton(i);
            if (v == null)
            {
                continue;
            }
            ((ViewGroup) bottomView).addView(v);
            // The cast needs the bar's root to be a LinearLayout, which supplies
            // LinearLayout.LayoutParams on addView; width 0 with weight 1 splits the width evenly,
            // e.g. three buttons get a third each.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
            p.width = 0;
            p.weight = 1;
            v.setLayoutParams(p);

            // A 1 px divider goes after every button but the last.
            View line = View.inflate(getActivity(), R.layout.ui_vertical_divider_line, null);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            lp.width = 1;
            line.setLayoutParams(lp);
            if (i < b.length - 1)
                ((ViewGroup) bottomView).addView(line);
        }
        return bottomView;
    }

    private View createButton(final int buttonIndex)
    {
        // A layout given by setButtonStyle for this button replaces the default one; it holds the
        // same dialog_bottom_button.
        int layout = buttonLayouts != null && buttonLayouts.length > buttonIndex && buttonLayouts[buttonIndex] != 0
                ? buttonLayouts[buttonIndex] : R.layout.ui_alert_bottom_button_dialog;
        View view = View.inflate(getActivity(), layout, null);
        // The found Button is stored in buttons so that setSecondButtonEnabled and setButtonText
        // can reach it after building.
        buttons[buttonIndex] = (Button) view.findViewById(R.id.dialog_bottom_button);

        // Resource ids win over strings; an empty string or the literal text "null" yields no
        // button.
        if (buttonTextIds != null)
        {
            buttons[buttonIndex].setText(buttonTextIds[buttonIndex]);
        }
        else if (!TextUtils.isEmpty(buttonTexts[buttonIndex]) && !"null".equals(buttonTexts[buttonIndex]))
        {
            buttons[buttonIndex].setText(buttonTexts[buttonIndex]);
        }
        else
        {
            return null;
        }

        // Colors are resource ids by button index, and 0 keeps the layout color; when set, the
        // array needs an entry for every button index.
        if (buttonColors != null && buttonColors[buttonIndex] != 0)
        {
            buttons[buttonIndex].setTextColor(getResources().getColor(buttonColors[buttonIndex]));
        }

        // Applies a disabled flag that setSecondButtonEnabled may have recorded before the button
        // existed.
        buttons[buttonIndex].setEnabled(!buttonDisabled[buttonIndex]);
        buttons[buttonIndex].setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Dismisses before notifying, unless disableCancelOnButtonClick was called.
                if (cancelOnButtonClick)
                    dismissAllowingStateLoss();
                if (delegate != null && delegate instanceof AlertDialog.AlertDialogDelegate)
                {
                    ((AlertDialogDelegate) delegate).onButtonClick(AlertDialog.this, v, buttonIndex);
                }
            }
        });
        return view;

    }

    public final void disableCancelOnButtonClick()
    {
        cancelOnButtonClick = false;
    }

    /**
     * Before the header exists this stores the title for createTopView; afterwards it changes only
     * the shown text. An empty title stored here, with no top image, means there is no header row
     * at all.
     */
    public final AlertDialog setTopMessage(String message)
    {
        if (topText != null)
        {
            topText.setText(message);
        }
        else
        {
            topMessage = message;
        }
        return this;
    }

    public final AlertDialog setTopTextColor(int color)
    {
        if (topText != null)
        {
            topText.setTextColor(getResources().getColor(color));
        }
        else
        {
            topTextColor = color;
        }
        return this;
    }

    /** Top image and right image (0 for none), applied when the view is built. */
    public final AlertDialog setImage(int topResId, int rightResId)
    {
        topImageResId = topResId;
        rightImageResId = rightResId;
        return this;
    }

    /**
     * After building, only the image's background is cleared; its visibility is left as it was.
     */
    public final AlertDialog hideTopImage()
    {
        if (topImage != null)
        {
            topImage.setBackgroundResource(0);
        }
        else
        {
            topImageResId = 0;
        }
        return this;
    }

    /**
     * After building, a new image shows only if one was present when the header was built, since
     * visibility and the click listener are set only then.
     */
    public final AlertDialog setRightImage(int resId)
    {
        if (rightImage != null)
        {
            rightImage.setBackgroundResource(resId);
        }
        else
        {
            rightImageResId = resId;
        }
        return this;
    }

	/**
	 * After building, an empty text blanks the message but keeps it visible; a non-empty one also
	 * makes it visible again, e.g. after createMiddleView hid it because there was no message.
	 */
	public final AlertDialog setMiddleMessage(String middleText) {
        if (this.middleText != null) {
			if (middleText != null && !"".equals(middleText)) {
				this.middleText.setText(middleText);
				this.middleText.setVisibility(View.VISIBLE);
			}
			else {
				this.middleText.setText("");
			}
		}
        else {
			this.middleMessage = middleText;
		}
        return this;
	}

    /**
     * Replaces any earlier labels and resets the buttons and disabled flags, so call it before the
     * bottom row is built and before setSecondButtonEnabled.
     */
    public final AlertDialog setButtonTexts(String... text)
    {
        buttonTexts = text;
        buttonTextIds = null;
        buttons = new Button[buttonTexts.length];
        buttonDisabled = new boolean[buttonTexts.length];
        return this;
    }

    public final AlertDialog setButtonTextIds(int... ids)
    {
        buttonTextIds = ids;
        buttonTexts = null;
        buttons = new Button[buttonTextIds.length];
        buttonDisabled = new boolean[buttonTextIds.length];
        return this;
    }

    public final void setButtonColors(int... colors)
    {
        buttonColors = colors;
    }

    /** A button layout per button, 0 keeps the default; call this before the view is built. */
    public final void setButtonStyle(int... layouts)
    {
        buttonLayouts = layouts;
    }

    /**
     * Sets the label on the live widget in buttons, so the bottom row must already be built.
     */
    public final AlertDialog setButtonText(String text, int buttonIndex)
    {
        if (buttons != null && buttons.length > buttonIndex)
        {
            buttons[buttonIndex].setText(text);
        }
        else if (delegate != null && delegate instanceof AlertDialog.AlertDialogDelegate)
        {
            new StringBuilder().append(buttonIndex);
        }

        return this;
    }

    /**
     * The container is emptied first so that it holds only the newest view.
     */
    public final AlertDialog setUnderMessageView(View underMessageView)
    {
        this.underMessageView = underMessageView;
        if (middleContainer != null)
        {
            this.middleContainer.removeAllViews();
            this.middleContainer.addView(this.underMessageView);
        }
        return this;
    }

    /**
     * The flag is recorded even when the button is not built yet, so createButton applies it
     * later; it needs at least two labels set.
     */
    public final AlertDialog setSecondButtonEnabled(boolean isEnabled)
    {
        if (buttons != null && 1 < buttons.length)
        {
            if (buttons[1] != null)
                buttons[1].setEnabled(isEnabled);
            buttonDisabled[1] = !isEnabled;
        }
        return this;
    }

	/**
	 * onButtonClick gets the button's index, or -1 for the right header image; SelectDialog also
	 * reports an item pick as index 1 with a null view.
	 */
	public static abstract class AlertDialogDelegate implements BaseDialogDelegate
    {
        public void onButtonClick(AlertDialog dialog, View alertView, int buttonIndex) {}

        public void onDialogDestroy() {}
	}

    /**
     * Must be called before the rows are built, because the header background and the message
     * alignment are applied only at build time.
     */
    public final void setLeftAligned()
    {
        centered = false;
    }
}

/*
 * Shows a modal alert as a support-library dialog fragment with an optional title, a message and
 * up to three buttons, and reports button clicks to a listener. Title, message, icon state, button
 * texts, enabled flags and visibility requests live in static fields, so every instance shares
 * them. The last values written through Builder, setMessage, showButton or setButtonEnabled are
 * what the next refreshViews shows. onCreateView inflates the layout once; initViews then looks up
 * the views, refreshViews copies the static state onto them and counts the buttons left in the
 * bar, and updateButtonLayout picks backgrounds and dividers for that count. onResume and onPause
 * adjust the window's size and position.
 */
package com.fenvetix.lkllivess.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.liveness.R;

public class AlertDialog extends BaseDialog {

    /**
     * Shared by all instances; Builder(String, String) sets both, and setMessage also rewrites
     * message.
     */
    static String title;
    static String message;
    private View rootView;
    private ImageView titleImage;
    private TextView titleText;
    TextView messageText;
    private FrameLayout contentLayout;

    private Button leftButton;
    private Button rightButton;
    private Button middleButton;
    private ViewGroup leftButtonLayout;
    private ViewGroup rightButtonLayout;
    private ViewGroup middleButtonLayout;

    private LinearLayout titleLayout;
    private LinearLayout bottomLayout;

    /**
     * Zero hides the title image in refreshViews; any other value is passed on as the image
     * resource. Builder.resetIconState sets it back to zero.
     */
    static int iconState = 0;

    private View bottomDivider;
    private View titleDivider;
    private View leftDivider;
    private View middleDivider;

    private ViewGroup.LayoutParams customLayoutParams;

    private View customView;

    /**
     * Read when a button is pressed, not when the click handlers are attached, so the listener
     * used is the one held by the builder at click time.
     */
    Builder builder;

    /**
     * Indexed left 0, middle 1, right 2, which is not the declaration order of ButtonTypeEnum; a
     * null or empty text hides that button's layout in refreshViews.
     */
    static String[] buttonTexts = new String[3];
    private static boolean[] buttonEnabled = new boolean[]{true, true, true};
    /**
     * -1 means no visibility was requested, so refreshViews leaves the button as it is; other
     * entries are compared with View.GONE and View.INVISIBLE, and any other value shows the
     * button.
     */
    private static int[] buttonVisibility = new int[]{-1, -1, -1};

    public AlertDialog() {
    }

    /**
     * Passes the dialog style to BaseDialog, which applies it with no title bar and keeps the
     * manager for show().
     */
    public AlertDialog(FragmentManager fragmentManager) {
        super(fragmentManager, R.style.live_dialog_normal);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Any exception from the superclass is caught and dropped, and the lifecycle goes on.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception localException) {
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls. The first call runs initViews before
        // refreshViews and attachCustomView, since both use the fields it fills; later calls
        // detach the kept view from its old parent so it can be returned again, as a view can have
        // only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.linkface_ui_aler_dialog_layout, container, false);
            initViews();
            refreshViews();
            attachCustomView();
        } else {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }


    private void initViews() {
        titleImage = ((ImageView) rootView.findViewById(R.id.alert_dialog_title_imageview));
        titleText = ((TextView) rootView.findViewById(R.id.altert_dialog_title_textview));
        messageText = ((TextView) rootView.findViewById(R.id.alert_dialog_message_textview));

        leftButton = ((Button) rootView.findViewById(R.id.alert_dialog_left_button));
        rightButton = ((Button) rootView.findViewById(R.id.alert_dialog_right_button));
        middleButton = ((Button) rootView.findViewById(R.id.alert_dialog_middle_button));
        leftButton.getPaint().setFakeBoldText(true);
        rightButton.getPaint().setFakeBoldText(true);
        middleButton.getPaint().setFakeBoldText(true);
        titleDivider = rootView.findViewById(R.id.ui_alert_dialog_top_title_divider);
        middleDivider = rootView.findViewById(R.id.alert_dialog_middle_divider_line);
        leftDivider = rootView.findViewById(R.id.alert_dialog_left_divider_view);
        bottomDivider = rootView.findViewById(R.id.alter_dialog_bottom_horizontal_line);
        contentLayout = ((FrameLayout) rootView.findViewById(R.id.alert_dialog_middle_layout));
        leftButtonLayout = ((ViewGroup) rootView.findViewById(R.id.alter_dialog_left_button_linear));
        middleButtonLayout = ((ViewGroup) rootView.findViewById(R.id.alert_dialog_middle_button_linear));
        rightButtonLayout = ((ViewGroup) rootView.findViewById(R.id.alert_dialog_right_button_linear));
        titleLayout = ((LinearLayout) rootView.findViewById(R.id.alert_dialog_title_linear));
        bottomLayout = ((LinearLayout) rootView.findViewById(R.id.alert_dialog_bottom_linear));
        // Decides the message alignment after the first layout pass, when the TextView has a
        // measured width.
        messageText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the check runs only once per inflated view.
                messageText.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Estimates spare width as width minus 15sp per character minus twice the left
                // padding. E.g. width 600 px, scaledDensity 2 (30 px per char), 10 chars, padding
                // 20: 600 - 300 - 40 = 260 > 5, so centred; 20 chars give 600 - 600 - 40 = -40, so
                // left-aligned.
                int temp = messageText.getWidth() - (int) (15.0F * messageText.getResources().getDisplayMetrics().scaledDensity) * messageText.getText().length() - messageText.getPaddingLeft() * 2;
                if (temp > 5) {
                    messageText.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    messageText.setGravity(Gravity.LEFT);
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            // -2 is WRAP_CONTENT for both width and height.
            getDialog().getWindow().setLayout(-2, -2);
            WindowManager.LayoutParams localLayoutParams = getDialog().getWindow().getAttributes();
            // 17 is Gravity.CENTER; y is reset to 0, undoing the shift made in onPause.
            localLayoutParams.gravity = 17;
            localLayoutParams.y = 0;
            getDialog().getWindow().setAttributes(localLayoutParams);
        }
    }

    @Override
    public void onPause() {
        if (getDialog() != null) {
            WindowManager.LayoutParams localLayoutParams = getDialog().getWindow().getAttributes();
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            int temp = metric.heightPixels;
            // Moves the window offset by a tenth of the screen height, e.g. a height of 1920 px
            // gives y -= 192; the next onResume sets y back to 0.
            localLayoutParams.y -= temp / 10;
            getDialog().getWindow().setAttributes(localLayoutParams);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Stores the builder for click handling; the views are refreshed only when they already exist,
     * otherwise onCreateView does it.
     */
    public final void setBuilder(Builder paramBuilder) {
        builder = paramBuilder;
        if (rootView != null) {
            refreshViews();
        }
    }

    private void removeCustomView() {
        // Acts only once the view exists and the content layout holds more than one child; the
        // custom view is first detached from whatever parent it has.
        if ((rootView != null) && (contentLayout.getChildCount() > 1)) {
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            contentLayout.removeView(customView);
        }
    }

    private void refreshViews() {
        if (iconState == 0) {
            titleImage.setVisibility(View.GONE);
        } else {
            titleImage.setImageResource(Builder.getIconState());
        }

        // isEmptyText also treats the literal string "null" as empty; with no title, the divider
        // under the title is hidden too.
        if (!isEmptyText(title)) {
            titleText.setText(title);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        }

        // Unlike the title, the message uses TextUtils.isEmpty, so only null or an empty string
        // hides it; setMessage converts the text and may render it as HTML.
        if (!TextUtils.isEmpty(message)) {
            setMessage(message);
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }

        // i counts the buttons left in the bar: it starts at 3 and drops by one for each button
        // with no text or a GONE request. E.g. texts "Cancel", "", "OK" with no requests hide the
        // middle layout and leave i = 2. INVISIBLE buttons still count.
        int i = 3;
        if (!TextUtils.isEmpty(buttonTexts[0])) {
            // -1 keeps whatever visibility the layout or an earlier call gave the button; GONE
            // hides the whole button layout, while the other choices act on the button alone.
            if (buttonVisibility[0] != -1) {
                if (buttonVisibility[0] == View.GONE) {
                    i = 2;
                    leftButtonLayout.setVisibility(View.GONE);
                } else if (buttonVisibility[0] == View.INVISIBLE) {
                    leftButton.setVisibility(View.INVISIBLE);
                } else {
                    leftButton.setVisibility(View.VISIBLE);
                }
            }
            leftButton.setText(buttonTexts[0]);
        } else {
            leftButtonLayout.setVisibility(View.GONE);
            i = 2;
        }

        if (!TextUtils.isEmpty(buttonTexts[1])) {
            if (buttonVisibility[1] != -1) {
                if (buttonVisibility[1] == View.GONE) {
                    middleButtonLayout.setVisibility(View.GONE);
                    i--;
                } else if (buttonVisibility[1] == View.INVISIBLE) {
                    middleButton.setVisibility(View.INVISIBLE);
                } else {
                    middleButton.setVisibility(View.VISIBLE);
                }
            }
            middleButton.setText(buttonTexts[1]);
        } else {
            middleButtonLayout.setVisibility(View.GONE);
            i--;
        }

        if (!TextUtils.isEmpty(buttonTexts[2])) {
            if (buttonVisibility[2] != -1) {
                if (buttonVisibility[2] == View.GONE) {
                    rightButtonLayout.setVisibility(View.GONE);
                    i--;
                } else if (buttonVisibility[2] == View.INVISIBLE) {
                    rightButton.setVisibility(View.INVISIBLE);
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                }
            }
            rightButton.setText(buttonTexts[2]);
        } else {
            rightButtonLayout.setVisibility(View.GONE);
            i--;
        }

        // Runs after all three layouts have their final visibility, since it chooses backgrounds
        // by which layouts are VISIBLE.
        updateButtonLayout(i);

        // Reapplies the stored enabled flags to the freshly found buttons, j = 0, 1, 2 mapping to
        // left, middle, right; setButtonEnabled writes the same value back into buttonEnabled.
        for (int j = 0; j < 3; j++) {
            Builder.ButtonTypeEnum type = null;
            switch (j) {
                case 0:
                    type = Builder.ButtonTypeEnum.LEFT_BUTTON;
                    break;
                case 1:
                    type = Builder.ButtonTypeEnum.MIDDLE_BUTTON;
                    break;
                case 2:
                    type = Builder.ButtonTypeEnum.RIGHT_BUTTON;
                    break;
                default:
                    break;
            }
            setButtonEnabled(type, buttonEnabled[j]);
        }

        // Captured for the click handlers: with exactly one button a click also dismisses the
        // dialog, with more only the listener runs.
        final int buttonCount = i;
        // Handlers are attached only while the bar is shown and only to buttons that are VISIBLE
        // at this moment; an INVISIBLE button gets none.
        if (bottomLayout.getVisibility() != View.GONE) {
            if (leftButton.getVisibility() == View.VISIBLE) {
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener is told which button was
                        // pressed.
                        if (buttonCount == 1) {
                            dismiss();
                        }
                        // With no builder or no listener the click does nothing further.
                        if ((AlertDialog.this.builder != null) && (AlertDialog.this.builder.getClickListener() != null)) {
                            Builder.AlertDialogClickListener listener = AlertDialog.this.builder.getClickListener();
                            Builder.ButtonTypeEnum type = Builder.ButtonTypeEnum.LEFT_BUTTON;
                            listener.onButtonClick(type);
                        }
                    }
                });
            }

            if (rightButton.getVisibility() == View.VISIBLE) {
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        if (buttonCount == 1) {
                            dismiss();
                        }
                        if ((AlertDialog.this.builder != null) && (AlertDialog.this.builder.getClickListener() != null)) {
                            Builder.AlertDialogClickListener listener = AlertDialog.this.builder.getClickListener();
                            Builder.ButtonTypeEnum type = Builder.ButtonTypeEnum.RIGHT_BUTTON;
                            listener.onButtonClick(type);
                        }
                    }
                });
            }

            if (middleButton.getVisibility() == View.VISIBLE) {
                middleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        if (buttonCount == 1) {
                            dismiss();
                        }
                        if ((AlertDialog.this.builder != null) && (AlertDialog.this.builder.getClickListener() != null)) {
                            Builder.AlertDialogClickListener listener = AlertDialog.this.builder.getClickListener();
                            Builder.ButtonTypeEnum type = Builder.ButtonTypeEnum.MIDDLE_BUTTON;
                            listener.onButtonClick(type);
                        }
                    }
                });
            }
        }
    }

    /**
     * Styles the button bar for i buttons: 0 hides the bar and its divider, 1 gives the lone
     * button the single-button background, 2 gives the pair left and right backgrounds, 3 shows
     * all layouts and dividers. Other values change nothing.
     */
    private void updateButtonLayout(int i) {
        switch (i) {
            case 0:
                bottomLayout.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
                return;
            case 1:
                // Checks left, then middle, then right, so when several layouts are VISIBLE only
                // the first in that order is restyled.
                if (leftButtonLayout.getVisibility() == View.VISIBLE) {
                    leftButton.setBackgroundResource(R.drawable.linkface_ui_dialog_single_button_bg_drawable);
                    leftDivider.setVisibility(View.INVISIBLE);
                } else if (middleButtonLayout.getVisibility() == View.VISIBLE) {
                    middleButton.setBackgroundResource(R.drawable.linkface_ui_dialog_single_button_bg_drawable);
                    middleDivider.setVisibility(View.INVISIBLE);
                } else if (rightButtonLayout.getVisibility() == View.VISIBLE) {
                    rightButton.setBackgroundResource(R.drawable.linkface_ui_dialog_single_button_bg_drawable);
                }
                bottomDivider.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Pairs are tried as left+middle, middle+right, left+right; the first pair whose
                // layouts are both VISIBLE is styled, its first member with the left background.
                if ((leftButtonLayout.getVisibility() == View.VISIBLE) && (middleButtonLayout.getVisibility() == View.VISIBLE)) {
                    leftButton.setBackgroundResource(R.drawable.linkface_ui_dialog_left_button_bg_drawable);
                    middleButton.setBackgroundResource(R.drawable.linkface_ui_dialog_right_button_bg_drawable);
                    middleDivider.setVisibility(View.INVISIBLE);
                    leftDivider.setVisibility(View.VISIBLE);
                } else if ((middleButtonLayout.getVisibility() == View.VISIBLE) && (rightButtonLayout.getVisibility() == View.VISIBLE)) {
                    middleButton.setBackgroundResource(R.drawable.linkface_ui_dialog_left_button_bg_drawable);
                    rightButton.setBackgroundResource(R.drawable.linkface_ui_dialog_right_button_bg_drawable);
                    middleDivider.setVisibility(View.VISIBLE);
                } else if ((leftButtonLayout.getVisibility() == View.VISIBLE) && (rightButtonLayout.getVisibility() == View.VISIBLE)) {
                    leftButton.setBackgroundResource(R.drawable.linkface_ui_dialog_left_button_bg_drawable);
                    rightButton.setBackgroundResource(R.drawable.linkface_ui_dialog_right_button_bg_drawable);
                    leftDivider.setVisibility(View.VISIBLE);
                }
                bottomDivider.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Three makes every layout visible again, undoing a GONE set by an earlier
                // refresh.
                leftButtonLayout.setVisibility(View.VISIBLE);
                middleButtonLayout.setVisibility(View.VISIBLE);
                rightButtonLayout.setVisibility(View.VISIBLE);
                leftDivider.setVisibility(View.VISIBLE);
                middleDivider.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Re-adds the custom view to the content layout with the stored layout parameters, removing an
     * earlier copy first so it is not added twice. A title that is null, empty or "null" gives the
     * content padding of 5, 10, 5, 0 px, and the custom view is drawn in front of the other
     * children.
     */
    private void attachCustomView() {
        if (customView != null) {
            removeCustomView();
            contentLayout.addView(customView, customLayoutParams);
            if ((title == null) || (title.equals("")) || (title.equals("null"))) {
                contentLayout.setPadding(5, 10, 5, 0);
            }
            contentLayout.bringChildToFront(customView);
            contentLayout.postInvalidate();
        }
    }

    /**
     * Records the flag in buttonEnabled even before the views exist, so refreshViews can apply it
     * later; once the button exists it is made both enabled and clickable, or neither.
     */
    public final void setButtonEnabled(Builder.ButtonTypeEnum buttonTypeEnum, boolean paramBoolean) {
        Button button = null;
        switch (buttonTypeEnum) {
            case LEFT_BUTTON:
                button = leftButton;
                buttonEnabled[0] = paramBoolean;
                break;
            case MIDDLE_BUTTON:
                button = middleButton;
                buttonEnabled[1] = paramBoolean;
                break;
            case RIGHT_BUTTON:
                button = rightButton;
                buttonEnabled[2] = paramBoolean;
                break;
            default:
                break;
        }

        if (button != null) {
            button.setEnabled(paramBoolean);
            button.setClickable(paramBoolean);
        }
    }

    /**
     * Records VISIBLE for the button so the next refreshViews keeps it shown; if the views exist
     * it also shows the button and its layout and restyles the bar.
     */
    public final void showButton(Builder.ButtonTypeEnum buttonTypeEnum) {
        int leftButtonLayoutVisibility = View.GONE;
        Button localButton = null;
        ViewGroup localViewGroup = null;

        switch (buttonTypeEnum) {
            case LEFT_BUTTON:
                localButton = leftButton;
                localViewGroup = leftButtonLayout;
                buttonVisibility[0] = View.VISIBLE;
                break;
            case MIDDLE_BUTTON:
                localButton = middleButton;
                localViewGroup = middleButtonLayout;
                buttonVisibility[1] = View.VISIBLE;
                break;
            case RIGHT_BUTTON:
                localButton = rightButton;
                localViewGroup = rightButtonLayout;
                buttonVisibility[2] = View.VISIBLE;
                break;
            default:
                break;
        }
        // Before onCreateView the button fields are still null, so only the stored visibility
        // changes.
        if (localButton != null) {
            localButton.setVisibility(View.VISIBLE);
            if (localViewGroup != null) {
                localViewGroup.setVisibility(View.VISIBLE);
            }
            int i;
            // Same count as in refreshViews: 3 or 2 depending on the left layout, minus one for
            // each of the middle and right layouts that is GONE.
            if (leftButtonLayout.getVisibility() != View.GONE) {
                i = 3;
            } else {
                i = 2;
            }

            if (middleButtonLayout.getVisibility() == leftButtonLayoutVisibility) {
                i--;
            }

            if (rightButtonLayout.getVisibility() == leftButtonLayoutVisibility) {
                i--;
            }
            updateButtonLayout(i);
            rootView.postInvalidate();
        }
    }

    /**
     * Stores the text in the shared field and, when the TextView exists, shows its half-width
     * form.
     */
    private void setMessage(String paramString) {
        message = paramString;
        if (messageText != null) {
            String temp = toHalfWidth(paramString);
            // matches() needs the whole string to fit: one opening tag, text without '<', one
            // closing tag, and only non-space characters outside them. E.g. "<b>Hold still</b>" is
            // rendered as HTML, while "Please <b>hold</b>" is set as plain text because of the
            // space before the tag.
            if (temp.matches("\\S*<[^>]*>[^<]*</[^>]*>\\S*"))
                messageText.setText(Html.fromHtml(temp));
            else
                messageText.setText(temp);
        }
    }

    /**
     * Maps full-width characters to their ASCII forms and leaves all others unchanged.
     */
    private static String toHalfWidth(String str) {
        char[] arrayOfChar = str.toCharArray();
        for (int i = 0; i < arrayOfChar.length; i++) {
            if (arrayOfChar[i] == '　') {//全角空格
                arrayOfChar[i] = 32;//半角空格
            } else if ((arrayOfChar[i] > 65280) && (arrayOfChar[i] < 65375)) {
                arrayOfChar[i] -= 65248;
            }
        }
        return new String(arrayOfChar);
    }

    /**
     * Only the click listener is held per instance; the other members read and write AlertDialog's
     * shared static state, so they affect whatever dialog next refreshes its views.
     */
    public static class Builder {
        private AlertDialogClickListener clickListener;

        public Builder() {
        }

        /**
         * Writes title and message into AlertDialog's shared fields; the no-argument constructor
         * leaves them as they are.
         */
        public Builder(String title, String message) {
            AlertDialog.title = title;
            AlertDialog.message = message;
        }

        public final void setClickListener(AlertDialogClickListener paramAlertDialogClickListener) {
            this.clickListener = paramAlertDialogClickListener;
        }

        public static void resetIconState() {
            AlertDialog.iconState = 0;
        }

        /**
         * The text setters fill buttonTexts at index 0, 2 and 1 for left, right and middle.
         */
        public static void setLeftButtonText(String paramString) {
            AlertDialog.buttonTexts[0] = paramString;
        }

        public static void setRightButtonText(String paramString) {
            AlertDialog.buttonTexts[2] = paramString;
        }

        public static void setMiddleButtonText(String paramString) {
            AlertDialog.buttonTexts[1] = paramString;
        }

        public static int getIconState() {
            return AlertDialog.iconState;
        }

        public final AlertDialogClickListener getClickListener() {
            return this.clickListener;
        }

        /**
         * A class rather than an interface: onButtonClick does nothing unless a subclass overrides
         * it.
         */
        public static class AlertDialogClickListener {
            public void onButtonClick(ButtonTypeEnum type) {
            }
        }

        /**
         * Declared left, right, middle; code maps the constants by name, not by ordinal, to array
         * slots 0, 2 and 1.
         */
        public enum ButtonTypeEnum {
            LEFT_BUTTON,
            RIGHT_BUTTON,
            MIDDLE_BUTTON;
        }
    }
}

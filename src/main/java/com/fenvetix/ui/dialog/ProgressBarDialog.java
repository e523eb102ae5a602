/*
 * Shows a progress bar with an optional title, subtitle, message and one button; neither the back
 * key nor an outside touch cancels it. Levels are fractions from 0 to 1, mapped onto a bar of 0 to
 * 1000. Calls made before the view is built only store a target, which createContentView then
 * animates toward; calls made afterwards start an animation at once. Each animation runs on its
 * own thread that steps the bar every 50 ms, and pendingUpdates counts the running ones so that
 * progress is updated only when the last one finishes.
 */
package com.fenvetix.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetix.ui.R;

public class ProgressBarDialog extends BaseDialog
{
    private String title;
    private String subtitle;
    private String message;
    private String buttonText;
    private View progressView;
    private TextView messageView;
    ProgressBar progressBar;
    private Button button;
    ButtonCallBack callback;
    /**
     * Number of animations still running; progress is written only when this drops back to 0.
     */
    int pendingUpdates = 0;
    /**
     * The last level fully reached, as a fraction; it is the start point of the next animation.
     */
    double progress = 0;
    double targetProgress = 0;
    /**
     * Animation length in milliseconds for the stored target.
     */
    double duration = 1000;

    public ProgressBarDialog()
    {
        super();
    }

    @Override
    final int getDialogTheme()
    {
        return R.style.dialog_normal;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (getDialog() != null)
        {
            int width = getResources().getDisplayMetrics().widthPixels;
            android.view.WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            // Fixed at 85% of the screen width, e.g. 918 px on a 1080 px screen.
            layoutParams.width = (int) (width * .85f);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
    }

    @Override
    final View createContentView()
    {
        if (progressView != null)
        {
            return progressView;
        }
        progressView = View.inflate(getActivity(), R.layout.ui_progressbar_dialog_layout, null);
        TextView titleT = (TextView) progressView.findViewById(R.id.progressbar_dialog_layout_title);
        messageView = (TextView) progressView.findViewById(R.id.dialog_middle_text);
        progressBar = (ProgressBar) progressView.findViewById(R.id.progressBar);
        button = (Button) progressView.findViewById(R.id.button);
        View bottomLine = progressView.findViewById(R.id.ui_dialog_bottom_divider);
        progressView.findViewById(R.id.ui_dialog_top_divider);
        // Title, subtitle, message and button are shown only when their text was set before this
        // view is built; setTitle and setSubtitle change nothing afterwards.
        if (title != null && title != "")
        {
            titleT.setVisibility(View.VISIBLE);
            titleT.setText(title);
        }
        TextView subtitleT = (TextView) progressView.findViewById(R.id.progressbar_dialog_layout_subtitle);
        if (subtitle != null && subtitle != "")
        {
            subtitleT.setVisibility(View.VISIBLE);
            subtitleT.setText(subtitle);
        }
        if (message != null && message != "")
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        // The button also reveals the bottom divider; clicking it dismisses first, then calls the
        // callback.
        if (buttonText != null && buttonText != "")
        {
            button.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            button.setText(buttonText);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissAllowingStateLoss();
                    if (callback != null)
                        callback.onButtonClick(ProgressBarDialog.this);
                }
            });
        }
        // The bar starts at the stored level and animates to the target stored by setProgress or
        // updateProgress.
        progressBar.setMax(1000);
        progressBar.setProgress((int) (progress * 1000));
        animateProgress(progress, targetProgress, duration);
        return progressView;
    }

    private void animateProgress(final double startProgress, final double endProgress, double duration)
    {
        // A target at or below the start runs nothing, so the bar never moves back this way.
        if (startProgress >= endProgress)
        {
            return;
        }
        ++pendingUpdates;
        // step on the 0..1000 bar scale for every 50 ms tick
        final double increment = ((endProgress - startProgress) * 1000.0) / duration * 50;
        // For start 0, end .5 and 1000 ms the step is 500 / 1000 * 50 = 25, so 20 ticks of 50 ms
        // reach 500 in the requested time.
        new Thread(new Runnable()
        {
            private double current = startProgress * 1000;

            @Override
            public void run()
            {

                // The loop stops on the bar's own value, not on current.
                while (progressBar.getProgress() < endProgress * 1000)
                {
                    current = current + increment;
                    if (current < 0)
                        current = 0;
                    progressBar.setProgress((int) (current));
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Only the last animation to finish records its end level, so overlapping
                // animations leave progress unchanged until all of them are done.
                if (--pendingUpdates == 0)
                {
                    progress = endProgress;
                }
            }
        }).start();
    }

    public final ProgressBarDialog setMessage(String msg)
    {
        if (progressView != null)
        {
            if (messageView != null)
            {
                messageView.setText(msg);
            }
        }
        else
        {
            message = msg;
        }
        return this;
    }

    public final ProgressBarDialog setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public final ProgressBarDialog setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
        return this;
    }

    /** Progress as count done out of total. */
    public final ProgressBarDialog setCount(double count, double total)
    {
        // For example, 3 of 4 gives .75, shown as 750 on the bar.
        return setProgress(count / total);
    }

    public final ProgressBarDialog setProgress(double level)
    {
        // Once the view is built, the bar jumps to the level without animating; before that, the
        // level only becomes the target.
        if (progressView != null)
        {
            int p = (int) (1000.0 * level);
            if (progressBar != null && p >= progress)
            {
                progressBar.setProgress(p);
                progress = level;
            }
        }
        else
        {
            targetProgress = level;
        }

        return this;
    }

    /**
     * Stores the start, target and duration for createContentView; the target written by
     * setProgress is overwritten by endLevel right after.
     */
    private ProgressBarDialog storeProgress(double startLevel, double endLevel, double duration)
    {
        setProgress(startLevel);
        progress = startLevel;
        targetProgress = endLevel;
        this.duration = duration;
        return this;
    }

    /**
     * A label must be set before the view is built for the button to appear.
     */
    public final void setButtonText(String text)
    {
        if (text != "")
        {
            this.buttonText = text;
        }
    }

    /**
     * Before building, the animation is deferred by storing it; afterwards it starts from the last
     * fully reached level.
     */
    public final void updateProgress(double endLevel, double duration)
    {
        if (progressView != null)
        {
            animateProgress(progress, endLevel, duration);
        }
        else {
            storeProgress(progress, endLevel, duration);
        }
    }

    public final void setButtonCallback(ButtonCallBack buttonCallback)
    {
        this.callback = buttonCallback;
    }

    public static interface ButtonCallBack
    {
        void onButtonClick(BaseDialog dialog);
    }

}

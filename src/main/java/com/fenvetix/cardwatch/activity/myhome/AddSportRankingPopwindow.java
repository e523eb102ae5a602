/*
 * Manages a focusable, full-screen popup with two buttons, kept in a public static slot keyed on
 * the context and handler it was built with. The confirm button sets the lock state, clears
 * MyHomeFragment.sportRankJoined and stores "0" under a per-user preference key. The cancel button
 * dismisses and then asks SportRankingManager to join the ranking. Dismissal clears the static
 * slot, so the next getInstance builds a fresh popup.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.main.MyHomeFragment;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;

/**
 * Full-screen focusable popup about joining the sport ranking. One instance is kept until it is
 * dismissed or a different context or handler is passed.
 */
public class AddSportRankingPopwindow implements View.OnClickListener {
    /**
     * Written only by getInstance and the dismiss listener. It is public, so other code can also
     * read it.
     */
    public static AddSportRankingPopwindow instance;
    private View contentView;
    private Button confirmButton;
    private Button cancelButton;
    public PopupWindow popupWindow;
    private Context context;
    private Handler handler;

    private AddSportRankingPopwindow(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popwindow_add_sports_ranking, null);
        // The last argument makes the popup focusable, so it takes key and touch input while it is
        // shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        confirmButton = (Button) contentView.findViewById(R.id.button_ok);
        cancelButton = (Button) contentView.findViewById(R.id.button_cancel);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The identity check stops an older, replaced popup from clearing a newer instance
                // when the older one is dismissed later.
                if (instance == AddSportRankingPopwindow.this)
                    instance = null;
            }
        });
    }

    /**
     * Later calls return the same instance while it is not dismissed and they pass the same
     * context and handler; otherwise a new instance is created.
     */
    public static AddSportRankingPopwindow getInstance(Context context, Handler handler) {
        // Context and handler are compared by reference, so an equal but distinct object still
        // creates a new popup.
        if (instance == null || instance.context != context || instance.handler != handler)
            instance = new AddSportRankingPopwindow(context, handler);
        return instance;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                ApplicationEx.getInstance().setLockState(true);
                MyHomeFragment.sportRankJoined = false;
                LklPreferences lklPreferences = LklPreferences.getInstance();
                // The key is the user's mobile joined directly to the user id with no separator.
                // For example, mobile "A" and id "7" give "A7".
                lklPreferences.setString(ApplicationEx.getInstance().getSession().getUser().getMobile() +
                                ApplicationEx.getInstance().getSession().getUser().getUserId(),
                        "0");
                popupWindow.dismiss();
                break;
            case R.id.button_cancel:
                // The popup is dismissed first, which clears the static slot. joinRanking then
                // uses the context and handler this popup was built with.
                popupWindow.dismiss();
                SportRankingManager.getInstance().joinRanking(context, handler);
                break;
            default:
                break;
        }
    }

    public final void show(View anchor) {
        // The anchor only provides the window. The popup is centered with no offset.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

}

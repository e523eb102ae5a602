package com.fenvetix.cardwatch.activity.myhome;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's child views. The adapter argument is not stored.
 */
class MessageActivity$MenuMessageAdapter$Holder {
    public ImageView checkIcon;
    public TextView titleText;
    public TextView contentText;
    public TextView timeText;

    private MessageActivity$MenuMessageAdapter$Holder(MessageActivity$MenuMessageAdapter adapter) {
    }

    /**
     * The byte parameter only tells this constructor apart from the private one.
     */
    MessageActivity$MenuMessageAdapter$Holder(MessageActivity$MenuMessageAdapter adapter, byte b) {
        this(adapter);
    }
}

package com.fenvetix.cardwatch.activity.sportcircle;

import android.widget.TextView;

import com.fenvetix.ui.component.CircleImageView;

/**
 * Caches one row's views in the row tag to skip repeated lookups.
 */
final class CircleMessageActivity$CircleMessageAdapter$ViewHoder {
    TextView titleView;
    TextView statusView;
    TextView timeView;
    CircleImageView avatarView;

    final CircleMessageActivity$CircleMessageAdapter outer;

    CircleMessageActivity$CircleMessageAdapter$ViewHoder(final CircleMessageActivity$CircleMessageAdapter outer) {
        this.outer = outer;
    }
}

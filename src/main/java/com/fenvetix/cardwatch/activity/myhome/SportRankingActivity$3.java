package com.fenvetix.cardwatch.activity.myhome;

import android.graphics.Color;

import com.fenvetix.cardwatch.activity.sportcircle.view.MyStickyLayout;

class SportRankingActivity$3 implements MyStickyLayout.OnHeadMoveEventListener {
    final SportRankingActivity activity;

     SportRankingActivity$3(SportRankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHeadMove(int moveHeight) {
        // Past 300 pixels of header movement, the extra distance becomes the alpha of the title
        // colour. For example, 400 gives 100, which is hex "64", so the colour is "#643b4255".
        if(moveHeight > 300) {
            int display = moveHeight - 300;
            int n = Integer.parseInt("FF", 16);
            if(display < n) {
                String originalHeight = Integer.toHexString(display);
                // Only two-digit hex values (16 to 254) are applied. Moves from 301 to 315 leave
                // the colour unchanged, as do moves of 555 or more.
                if(originalHeight.length() == 2) {
                    originalHeight = '#' + originalHeight + "3b4255";
                    this.activity.titleBar.setBackgroundColor(Color.parseColor(originalHeight));
                }
            }
        } else if(moveHeight <= 300) {
            // At 300 or less, the title bar goes back to its resource colour.
            this.activity.titleBar.setBackgroundColor(this.activity.getResources().getColor(2131558757));
        }

    }

    @Override
    public final void onStickyChanged(boolean isStickyShow) {
        // When the sticky header shows, the same colour is used fully opaque. Otherwise the title
        // bar goes back to its resource colour.
        if(isStickyShow) {
            this.activity.titleBar.setBackgroundColor(Color.parseColor("#3b4255"));
        } else {
            this.activity.titleBar.setBackgroundColor(this.activity.getResources().getColor(2131558757));
        }

    }
}

package com.fenvetix.platform.step.receiver;

import android.content.Intent;

import com.fenvetix.platform.bean.Sport;

class StepCountReceiver$1 implements Runnable {
    final StepCountReceiver receiver;
    final Intent intent;

    StepCountReceiver$1(StepCountReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Expects the "sport" extra to be present; handleSport dereferences it without a null
        // check.
        StepCountReceiver.handleSport((Sport) intent.getParcelableExtra("sport"));
    }
}

/*
 * Persists a Sport record carried in a broadcast under the extra key "sport", then rolls up its
 * day. onReceive posts a HandleSportTask to a Handler on the receiving thread. That task reads the
 * parcelable and passes it to handleSport.
 */
package com.fenvetix.platform.step.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.step.SportDbUtils;

public class StepCountReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent) {
      new Handler().post(new HandleSportTask(this, intent));
  }

  static void handleSport(Sport sport) {
    SportDbUtils.getInstance().saveSport(sport);
    // Saving first means a record with a time of zero or more is already in lkl_sport_original
    // when markDayAnalysed summarises that table for the same user, terminal and date.
    SportDbUtils.getInstance().markDayAnalysed(sport.getUserId(), sport.getTerminalId(), sport.getDate());
  }

  private static final class HandleSportTask implements Runnable {
    final StepCountReceiver receiver;
    final Intent intent;

    HandleSportTask(StepCountReceiver receiver, Intent intent) {
      this.receiver = receiver;
      this.intent = intent;
    }

    @Override
    public void run() {
      StepCountReceiver.handleSport((Sport) intent.getParcelableExtra("sport"));
    }
  }
}

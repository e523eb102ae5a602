/*
 * Keeps two boolean switches, FLAG and STEP_SUPPORTED, in the STEP_SERVICE_FLAG preferences file
 * opened with MODE_MULTI_PROCESS, so the app's processes share the file. Both read false until
 * set. StepInAcceleration.onSensorChanged ignores every reading while FLAG is false.
 */
package com.fenvetix.platform.step;

import android.content.Context;
import android.content.SharedPreferences;

public class StepServiceFlagController
{
  public static void setFlag(Context context, boolean flag)
  {
    SharedPreferences sf = context.getSharedPreferences("STEP_SERVICE_FLAG", Context.MODE_MULTI_PROCESS);
    SharedPreferences.Editor editor = sf.edit();
    editor.putBoolean("FLAG", flag);
    // apply() updates the in-memory copy at once and writes to disk in the background, so a later
    // getFlag in this process already sees the new value.
    editor.apply();
  }

  public static boolean getFlag(Context context)
  {
    return context.getSharedPreferences("STEP_SERVICE_FLAG", Context.MODE_MULTI_PROCESS).getBoolean("FLAG", false);
  }

  public static void setStepSupported(Context context, boolean support)
  {
    SharedPreferences sf = context.getSharedPreferences("STEP_SERVICE_FLAG", Context.MODE_MULTI_PROCESS);
    SharedPreferences.Editor editor = sf.edit();
    editor.putBoolean("STEP_SUPPORTED", support);
    editor.apply();
  }

  public static boolean isStepSupported(Context context)
  {
    return context.getSharedPreferences("STEP_SERVICE_FLAG", Context.MODE_MULTI_PROCESS).getBoolean("STEP_SUPPORTED", false);
  }
}

/*
 * Relays firmware-update progress, errors and completion from the band SDK to the caller's OTA
 * listener, turning fractional progress into percentages. Each callback does nothing when no
 * listener was given.
 */
package com.fenvetix.platform.watch.adapter;

import com.fenvetix.platform.watch.listener.LKLUpdateInOTAListener;
import com.landicorp.android.landibandb3sdk.interfaces.LDUpdateFirmwareListener;

class FenvetixB3AdapterOtaUpdateListener
  implements LDUpdateFirmwareListener
{
  final FenvetixB3Adapter adapter;
  final LKLUpdateInOTAListener listener;

  FenvetixB3AdapterOtaUpdateListener(FenvetixB3Adapter adapter, LKLUpdateInOTAListener listener)
  {
    this.adapter = adapter;
    this.listener = listener;
  }

  @Override
  public void updateProgress(float progress)
  {
    // Progress is a fraction truncated to a percent, so 0.456 gives 45. Values of 100 and above
    // are not reported, which leaves completion to updateComplete.
    int percent = (int)(progress * 100.0F);
    if ((percent < 100) && (this.listener != null))
      this.listener.onUpdateProgress(percent, percent, 100);
  }

  @Override
  public void updateError(int errorCode)
  {
    if (this.listener != null)
      this.listener.onUpdateError(errorCode);
  }

  @Override
  public void updateComplete()
  {
    if (this.listener != null)
      this.listener.onUpdateFinished();
  }
}

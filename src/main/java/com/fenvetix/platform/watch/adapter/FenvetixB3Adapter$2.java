package com.fenvetix.platform.watch.adapter;

import com.fenvetix.platform.watch.listener.LKLUpdateInOTAListener;
import com.landicorp.android.landibandb3sdk.interfaces.LDUpdateFirmwareListener;

/**
 * Turns the SDK's firmware update callbacks into LKL OTA listener calls, with progress scaled to
 * percent.
 */
class FenvetixB3Adapter$2
  implements LDUpdateFirmwareListener
{
  final FenvetixB3Adapter adapter;
  final LKLUpdateInOTAListener listener;

  FenvetixB3Adapter$2(FenvetixB3Adapter paramFenvetixB3Adapter, LKLUpdateInOTAListener paramLKLUpdateInOTAListener)
  {
    this.adapter = paramFenvetixB3Adapter;
    this.listener = paramLKLUpdateInOTAListener;
  }

  @Override
  public void updateProgress(float paramFloat)
  {
    // The fraction is scaled and truncated, so 0.456 gives 45. Values of 100 or more are not
    // forwarded, and completion is reported only by updateComplete.
    int i = (int)(paramFloat * 100.0F);
    if ((i < 100) && (this.listener != null))
      this.listener.onUpdateProgress(i, i, 100);
  }

  @Override
  public void updateError(int paramInt)
  {
    if (this.listener != null)
      this.listener.onUpdateError(paramInt);
  }

  @Override
  public void updateComplete()
  {
    if (this.listener != null)
      this.listener.onUpdateFinished();
  }
}

/*
 * AsyncTask that runs ProcedureAuthOperate.verifyRemote off the main thread with seven string
 * parameters and turns any exception into -10014.
 */
package com.dalbelia.bankcard.lisence;

import android.os.AsyncTask;

class ProcedureAuthOperate$1
  extends AsyncTask<String, Object, Integer>
{
  ProcedureAuthOperate$1(ProcedureAuthOperate operate) {}
  
  @Override
  protected Integer doInBackground(String... params)
  {
    try
    {
      // params must hold at least seven entries in verifyRemote's order; authorize passes
      // platform, serial number, mno, android id, device id, SIM and channel.
      return Integer.valueOf(ProcedureAuthOperate.verifyRemote(
    		  params[0], params[1], 
    		  params[2], params[3], 
    		  params[4], params[5], 
    		  params[6]));
    }
    catch (Exception e)
    {
      return Integer.valueOf(-10014);
    }
  }
}

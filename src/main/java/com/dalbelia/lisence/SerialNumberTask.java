/*
 * Runs createDalbeliaLSCBySerialNumber on the AsyncTask background thread with the seven arguments
 * in fixed order, and turns any exception into -10014.
 */
package com.dalbelia.lisence;

import android.os.AsyncTask;

class SerialNumberTask extends AsyncTask<String, Void, Integer> {
	ProcedureAuthOperate classThis;
	
	SerialNumberTask(ProcedureAuthOperate clss){
		classThis=clss;
	}
	
	protected Integer doInBackground(String... args) {
		try {
			return classThis.createDalbeliaLSCBySerialNumber(args[0],args[1], args[2], args[3], args[4],args[5],args[6]);
		}catch (Exception e) {
			return  -10014;
		}
	}
}

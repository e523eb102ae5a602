/*
 * Callback base with empty methods; subclasses override what they need.
 */
package com.fenvetix.platform.requestnofz;

public class LoadDatahandler {


	public  void onData(String data){


	}

	public void onFailure(String data,String data1) {

	}

}

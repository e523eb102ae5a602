/*
 * Checks a string against an 11-digit mobile number pattern and starts a phone call through an
 * ACTION_CALL intent, logging any failure instead of throwing.
 */
package com.fenvetix.library.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberUtil {
	
	public static boolean isMobileNumber(String phoneNumber){
		boolean result = false;
		if(phoneNumber != null && !phoneNumber.equals("")){
			// Matches exactly 11 digits beginning 13, 14, 15, 17 or 18: "13812345678" passes,
			// while "+8613812345678" and "1381234567" do not.
			Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(phoneNumber);
			result =  m.matches();
		}
        return result;
    }
	
	/**
	 * Places a call to the given number.
	 */
	public static void dialPhone(Context context, String phoneNumber) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null.");
		}

		// ACTION_CALL places the call without a confirmation screen and needs the CALL_PHONE
		// permission; any exception from startActivity is only logged.
		try {
			Uri uri = Uri.parse("tel:" + phoneNumber);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(uri);
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.logThrowable(e);
		}
	}

    
}

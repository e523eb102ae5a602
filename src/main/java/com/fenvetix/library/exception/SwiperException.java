/*
 * Exception carrying a string code and a message, both handed unchanged to BaseException.
 */
package com.fenvetix.library.exception;

public class SwiperException extends BaseException {
	public SwiperException(String code, String pMessage){
		super(code, pMessage);
	}
}

/*
 * Pairs a numeric error code with a readable message; applyCode picks one of a fixed set of
 * English messages for a code and stores it as the message.
 */
package com.landicorp.bluetooth.comm;

public class AudioErrorInfo {
	private int errorCode;
	private String message;

	public AudioErrorInfo(int errorCode,String message){
		this.errorCode=errorCode;
		this.message=message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Only the message is replaced; the stored errorCode stays as the constructor or setErrorCode
	 * left it. Codes 1 to 7 and 9 to 11 have their own text, while 8, 0, negatives and anything
	 * above 11 fall to the default message.
	 */
	public void applyCode(int errorCode){
		switch (errorCode) {
		case 1:		setMessage("Parse the wave data isn't over!");				break;
		case 2:		setMessage("Parse the wave data is already over!");			break;
		case 3:		setMessage("Failed to decode audio waveform, prompt send command again.");
		break;
		case 4:		setMessage("Not enough memory, call closeAudioResource and open device again.");
		break;
		case 5:		setMessage("Timeout,prompt check the device is power on. ");
		break;
		case 6:		setMessage("Byte format error, prompt send command again.");
		break;
		case 7:		setMessage("Frame format error, prompt send command again.");
		break;
		case 9:		setMessage("AudioTrack write data error, you must call openDevice again.");
		break;
		case 10:	setMessage("AudioRecord read data error, you must call openDevice again.");
		break;
		case 11:	setMessage("Exchage state error,prompt send command again.");
		break;
		default:
			setMessage("Unknown Error, call closeResource and open device again.");
			break;
		}
	}
}

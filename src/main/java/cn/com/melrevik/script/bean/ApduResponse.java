package cn.com.melrevik.script.bean;

/**
 * The card's answer to one command of an APDU script: the command's index, the command sent and
 * the response APDU.
 */
public class ApduResponse {
	private int index;
	private byte[] apdu;
	private byte[] response;

	public final void setIndex(int index) {
		this.index = index;
	}

	public final void setApdu(byte[] apdu) {
		this.apdu = apdu;
	}

	public final void setResponse(byte[] response) {
		this.response = response;
	}

	public final byte[] getResponse() {
		return response;
	}
}

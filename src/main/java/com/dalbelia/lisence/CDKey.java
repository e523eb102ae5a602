/*
 * Derives a 25-character activation key from a serial number and a second code, and checks a given
 * key against it. eo combines the first 25 bytes of both inputs byte by byte; the result is then
 * AES-encrypted with a fixed key and Base64-encoded. Any character that is not a letter, digit or
 * allowed symbol is replaced, and the text is upper-cased.
 */
package com.dalbelia.lisence;

import com.dalbelia.cipher.AESWithoutJCE;
import com.dalbelia.cipher.Base64;

import java.io.UnsupportedEncodingException;

public class CDKey
{
  public String cdKey(String sno, String ano)
  {
    String encrypt = "";
    CDKey cdKey = new CDKey();
    AESWithoutJCE aesWithoutJCE = new AESWithoutJCE();
    String s = cdKey.eo(sno, ano);// 异或
    byte[] s1 = null;

    try {
      s1 = aesWithoutJCE.encrypt(s.getBytes("UTF-8"), "CDKEY_AES_KEY_PLACEHOLDER".getBytes());
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    // Any character other than a digit, a word character or '|' becomes A, so the Base64 symbols
    // '+', '/' and '=' all turn into A.
    encrypt = cdKey.Base64(s1).replaceAll("[^\\d|\\w]","A").toUpperCase();

    // Throws if the encoding is shorter than 25 characters.
    return encrypt.substring(0, 25);
  }

  public boolean checkjhm(String jihuoma, String sno, String  ano)
  {
    boolean isSucc = false;
    CDKey cdKey = new CDKey();
    String cdkey = "";
    cdkey = cdKey.cdKey(sno, ano);
    if(cdkey.equals(jihuoma)){
    	isSucc = true;
    }
    return isSucc;
  }

  /** True when cdkey is the key made for this serial number and machine code. */
  public static boolean verifyCdKey(String cdkey, String mno, String sno)
  {
    try {
      // mno is passed in the ano position. Any RuntimeException, such as an input shorter than 25
      // bytes, gives false.
      return cdkey != null && new CDKey().checkjhm(cdkey, sno, mno);
    } catch (RuntimeException e) {
      return false;
    }
  }

  public String eo(String sno, String ano)
  {
    String xorString = "";
    try{
    	byte[] snobs = sno.getBytes("UTF-8");
    	byte[] anobs = ano.getBytes("UTF-8");
    	
    	Common  c = new Common();
    	// Both inputs need at least 25 UTF-8 bytes, or this loop throws
    	// ArrayIndexOutOfBoundsException.
    	for(int i=0;i<25;i++){
    		snobs[i] = (byte) (snobs[i] ^ anobs[i]);
    		byte[] nsnobs = c.intToByte(snobs[i]);
    		snobs[i] = nsnobs[3];
    	}
    	
    	// Bytes after position 25 are kept from sno unchanged. Byte sequences that are not valid
    	// UTF-8 are replaced during decoding.
    	xorString = new String(snobs,"UTF-8");
    }catch(UnsupportedEncodingException e){
    	e.printStackTrace();
    }
    return xorString;
  }

  public String Base64(byte[] bytes)
  {
	Base64 base64 = new Base64();
    String bytesEncode = base64.encode(bytes);
    return bytesEncode;
  }
}

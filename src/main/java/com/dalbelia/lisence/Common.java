/*
 * Helpers shared by the licence code: a text transform that combines Base64 with
 * EncryptFile.xorEncode under one fixed key, storage path lookup, splitting an int into bytes, and
 * formatting a key into dash-separated groups.
 */
package com.dalbelia.lisence;

import android.os.Environment;

import com.dalbelia.cipher.Base64;

import java.io.File;
import java.io.IOException;

public class Common
{
  /** Key of the stored licence texts; a placeholder, like the other keys of this SDK. */
  private static final String TEXT_KEY = "LSC_TEXT_KEY_PLACEHOLDER";

  public static String getExternalStoragePath()
  {
    return new Common().getSDPath();
  }

  public static String encryptText(String text)
  {
    // encryptText and decryptText apply xorEncode and Base64 in opposite order, so
    // decryptText(encryptText(t)) returns t whenever xorEncode undoes itself.
    return Base64.encode(new EncryptFile().xorEncode(TEXT_KEY, text));
  }

  public static String decryptText(String text)
  {
    try {
      return new EncryptFile().xorEncode(TEXT_KEY, Base64.decode(text));
    } catch (IOException e) {
      // Input that isn't valid Base64 gives an empty string instead of an exception.
      return "";
    }
  }

  public String getSDPath()
  {
    File sdDir = null;
    String state = Environment.getExternalStorageState();
    // Falls back to the system root directory when external storage is not mounted.
    if (state.equals("mounted"))
      sdDir = Environment.getExternalStorageDirectory();
    else
      sdDir = Environment.getRootDirectory();
    return sdDir.toString();
  }

  public byte[] intToByte(int value)
  {
    byte[] bytes = new byte[4];
    int i = value;
    // Big-endian: bytes[0] is the highest byte, so 258 gives {0,0,1,2}.
    for (int j = -1 + bytes.length; j >= 0; j--)
    {
      bytes[j] = new Integer(i & 0xFF).byteValue();
      i >>= 8;
    }
    return bytes;
  }

  public String getSrcPassword(String text, String key)
  {
    return new EncryptFile().encryptString("W", text);
  }

  public String getDesPassword(String text, String key)
  {
    return new EncryptFile().encryptString("W", text);
  }

  public String getChineseFieldBase64(String field)
  {
    return new EncryptFile().getChineseFieldBase64(field);
  }

  public String fengefu(String str)
  {
    StringBuffer sb = new StringBuffer(str);
    // Puts a dash after every fifth character except at the end; each earlier dash shifts later
    // positions by one, hence the + i. Example: 25 characters get dashes at 5, 11, 17 and 23,
    // giving five groups of five.
    for(int i=0;i<str.length()/5-1;i++){
    	sb.insert((i+1)*5 + i,"-");
    }
    return sb.toString();
  }
}

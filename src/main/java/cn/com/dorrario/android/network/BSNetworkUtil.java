/*
 * Holds a mutable static endpoint string whose query ends in originFingerPrint=.
 */
package cn.com.dorrario.android.network;

public class BSNetworkUtil {

    public static String URL = "http://192.168.1.38:10010/fingerprint/create?originFingerPrint=";
}

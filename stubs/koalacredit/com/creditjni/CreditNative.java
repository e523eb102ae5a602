// Stand-in for the credit SDK's JNI class (koalacredit.com.creditjni), which no registry serves. Its
// native library, which holds the merchant's public key, is not available: the key is the one of the
// server stand-in's credit service (stubs/com/fenvetix/stubserver), made at run time and published
// by the server as the system property fenvetix.stubserver.creditPublicKey while it runs (null when
// no server stand-in has started).
package koalacredit.com.creditjni;

public class CreditNative {
    public static String getPublicKey() {
        return System.getProperty("fenvetix.stubserver.creditPublicKey");
    }
}

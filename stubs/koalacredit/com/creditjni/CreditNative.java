// Stand-in for the credit SDK's JNI class (koalacredit.com.creditjni), which no registry serves. Its
// native library is not available; the method keeps its native form, so a call without a library
// that provides it fails with UnsatisfiedLinkError.
package koalacredit.com.creditjni;

public class CreditNative {
    public static native String getPublicKey();
}

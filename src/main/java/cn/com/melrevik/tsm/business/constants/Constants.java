package cn.com.melrevik.tsm.business.constants;

/**
 * Fixed values of the platform protocol. A platform answer starts with a two-byte BCD status code
 * (CardAppTradeImpl reads a failing one with FM_CN.bcdToInt, so success is 0000).
 */
public class Constants {

    /** Status codes at the start of a platform answer. */
    public static class RespCodeonse4Platform {
        public static final byte[] SUCCESS = { 0x00, 0x00 };
        /** More script follows: the terminal runs it and sends the results back. */
        public static final byte[] CONTINUE = { 0x00, 0x01 };
        /** The platform is still working on the request: the terminal asks again. */
        public static final byte[] PROCESSING = { 0x00, 0x02 };
    }

    /** Command headers the client looks for in platform scripts. */
    public static class Command {
        /**
         * A script whose commands include this header (a GlobalPlatform DELETE) may end in a
         * failure status: deleting what is not on the card is no error.
         */
        public static final byte[] ERROR_TOLERANT_HEADER = { (byte) 0x80, (byte) 0xE4, 0x00, 0x00 };
    }
}

package cn.com.melrevik.communication.exception.session;

/**
 * The platform refused or failed to open a session; the refusal code comes with the answer.
 */
public class OpenSessionException extends RuntimeException {
    public OpenSessionException(String message) {
        super(message);
    }

    private OpenSessionExceptionType errorInfo;

    public void setExceptionType(OpenSessionExceptionType type) {
        this.errorInfo = type;
    }

    /** The platform's refusal, when the answer carried one. */
    public OpenSessionExceptionType getErrorInfo() {
        return errorInfo;
    }

    /** The platform's refusal code of an open-session answer. */
    public static final class OpenSessionExceptionType {
        private final int code;

        private OpenSessionExceptionType(int code) {
            this.code = code;
        }

        public static OpenSessionExceptionType fromCode(int code) {
            return new OpenSessionExceptionType(code & 0xff);
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return "open session refused, code " + code;
        }
    }
}

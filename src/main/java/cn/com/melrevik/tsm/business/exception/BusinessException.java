package cn.com.melrevik.tsm.business.exception;

/**
 * A failure of a card business step, with what went wrong as an ErrorMessage.
 */
public class BusinessException extends Exception {
    private final ErrorMessage errorMessage;

    public BusinessException(String message) {
        this(message, null);
    }

    public BusinessException(String message, ErrorMessage errorMessage) {
        super(message);
        this.errorMessage = errorMessage;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    /**
     * What went wrong: a 4-digit code and its description. The client's own failures have codes
     * 0001 on; a platform (TSM) answer keeps the platform's response code (fromCode).
     */
    public static final class ErrorMessage {
        public static final ErrorMessage APDU_HANDLER_MISSING = new ErrorMessage("0001", "apdu handler missing");
        public static final ErrorMessage APDU_EXCHANGE_FAILED = new ErrorMessage("0002", "apdu exchange failed");
        public static final ErrorMessage APDU_EXECUTE_FAILED = new ErrorMessage("0003", "apdu execute failed");
        public static final ErrorMessage APDU_HANDLER_BUSY = new ErrorMessage("0004", "apdu handler busy");
        public static final ErrorMessage APDU_HANDLER_NOT_SET = new ErrorMessage("0005", "apdu handler not set");
        public static final ErrorMessage APDU_REQUEST_INVALID = new ErrorMessage("0006", "apdu request invalid");
        public static final ErrorMessage APP_SELECT_FAILED = new ErrorMessage("0007", "app select failed");
        public static final ErrorMessage BALANCE_READ_FAILED = new ErrorMessage("0008", "balance read failed");
        public static final ErrorMessage BUSINESS_BASIC_MISSING = new ErrorMessage("0009", "business basic missing");
        public static final ErrorMessage BUSINESS_NOT_INITIALIZED = new ErrorMessage("0010", "business not initialized");
        public static final ErrorMessage CANCELED = new ErrorMessage("0011", "canceled");
        public static final ErrorMessage CARD_INFO_READ_FAILED = new ErrorMessage("0012", "card info read failed");
        public static final ErrorMessage CARD_NO_READ_FAILED = new ErrorMessage("0013", "card no read failed");
        public static final ErrorMessage CARD_OPERATION_ERROR = new ErrorMessage("0014", "card operation error");
        public static final ErrorMessage CARD_SEEK_FAILED = new ErrorMessage("0015", "card seek failed");
        public static final ErrorMessage CHANNEL_MISSING = new ErrorMessage("0016", "channel missing");
        public static final ErrorMessage CONFIG_INVALID = new ErrorMessage("0017", "config invalid");
        public static final ErrorMessage CONFIG_MISSING = new ErrorMessage("0018", "config missing");
        public static final ErrorMessage CONNECTION_FAILED = new ErrorMessage("0019", "connection failed");
        public static final ErrorMessage HANDLER_NOT_SET = new ErrorMessage("0020", "handler not set");
        public static final ErrorMessage KEY_NOT_FOUND = new ErrorMessage("0021", "key not found");
        public static final ErrorMessage LINK_INFO_INVALID = new ErrorMessage("0022", "link info invalid");
        public static final ErrorMessage MESSAGE_ERROR = new ErrorMessage("0023", "message error");
        public static final ErrorMessage MESSAGE_HANDLER_MISSING = new ErrorMessage("0024", "message handler missing");
        public static final ErrorMessage MESSAGE_PROCESS_ERROR = new ErrorMessage("0025", "message process error");
        public static final ErrorMessage NO_RESPONSE = new ErrorMessage("0026", "no response");
        public static final ErrorMessage PARAMETER_ERROR = new ErrorMessage("0027", "parameter error");
        public static final ErrorMessage PARAMETER_INVALID = new ErrorMessage("0028", "parameter invalid");
        public static final ErrorMessage PLATFORM_MESSAGE_INVALID = new ErrorMessage("0029", "platform message invalid");
        public static final ErrorMessage PLATFORM_RESPONSE_ERROR = new ErrorMessage("0030", "platform response error");
        public static final ErrorMessage RESOURCE_READ_FAILED = new ErrorMessage("0031", "resource read failed");
        public static final ErrorMessage RESPONSE_DATA_INVALID = new ErrorMessage("0032", "response data invalid");
        public static final ErrorMessage RESPONSE_INVALID = new ErrorMessage("0033", "response invalid");
        public static final ErrorMessage RESPONSE_PARSE_ERROR = new ErrorMessage("0034", "response parse error");
        public static final ErrorMessage SCRIPT_EXECUTION_FAILED = new ErrorMessage("0035", "script execution failed");
        public static final ErrorMessage SCRIPT_PARSE_ERROR = new ErrorMessage("0036", "script parse error");
        public static final ErrorMessage SESSION_CLOSE_FAILED = new ErrorMessage("0037", "session close failed");
        public static final ErrorMessage SESSION_OPEN_FAILED = new ErrorMessage("0038", "session open failed");

        private static final ErrorMessage[] ALL = { APDU_HANDLER_MISSING, APDU_EXCHANGE_FAILED, APDU_EXECUTE_FAILED, APDU_HANDLER_BUSY, APDU_HANDLER_NOT_SET, APDU_REQUEST_INVALID, APP_SELECT_FAILED, BALANCE_READ_FAILED, BUSINESS_BASIC_MISSING, BUSINESS_NOT_INITIALIZED, CANCELED, CARD_INFO_READ_FAILED, CARD_NO_READ_FAILED, CARD_OPERATION_ERROR, CARD_SEEK_FAILED, CHANNEL_MISSING, CONFIG_INVALID, CONFIG_MISSING, CONNECTION_FAILED, HANDLER_NOT_SET, KEY_NOT_FOUND, LINK_INFO_INVALID, MESSAGE_ERROR, MESSAGE_HANDLER_MISSING, MESSAGE_PROCESS_ERROR, NO_RESPONSE, PARAMETER_ERROR, PARAMETER_INVALID, PLATFORM_MESSAGE_INVALID, PLATFORM_RESPONSE_ERROR, RESOURCE_READ_FAILED, RESPONSE_DATA_INVALID, RESPONSE_INVALID, RESPONSE_PARSE_ERROR, SCRIPT_EXECUTION_FAILED, SCRIPT_PARSE_ERROR, SESSION_CLOSE_FAILED, SESSION_OPEN_FAILED };

        private final String code;
        private final String description;

        private ErrorMessage(String code, String description) {
            this.code = code;
            this.description = description;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        /** The message of a code: a known one, else one carrying the code as given. */
        public static ErrorMessage fromCode(String code) {
            for (int i = 0; i < ALL.length; i++) {
                if (ALL[i].code.equalsIgnoreCase(code)) {
                    return ALL[i];
                }
            }
            return new ErrorMessage(code, "platform response " + code);
        }

        @Override
        public String toString() {
            return code + " " + description;
        }
    }
}

package cn.com.melrevik.communication.exception;

import cn.com.melrevik.FM_Exception;

public class CommunicationException extends FM_Exception {
    private CommunicationExceptionType exceptionType;
    private CommandDirection direction;

    public CommunicationException(String message) {
        super(message);
    }

    public final void setDirection(CommandDirection direction) {
        try {
            this.direction = direction;
        } catch (FieldAssignmentException e) {
        }
    }

    public final void setExceptionType(CommunicationExceptionType _communicationExceptionType) {
        try {
            exceptionType = _communicationExceptionType;
        } catch (FieldAssignmentException e) {
        }
    }

    /** Which way the failing command went. */
    public enum CommandDirection {
        REQUEST, RESPONSE
    }

    /** What was wrong with a platform answer; fromCode maps a response code of its control word. */
    public enum CommunicationExceptionType {
        RESPONSE_EMPTY, RESPONSE_LENGTH_ERROR, DIRECTION_ERROR, HEAD_LENGTH_ERROR, SESSION_ID_ERROR,
        SEQUENCE_ERROR, MAC_ERROR, DECRYPT_ERROR, UNKNOWN;

        /** Response codes count from 1 in the order above; any other code is UNKNOWN. */
        public static CommunicationExceptionType fromCode(int code) {
            CommunicationExceptionType[] all = values();
            return code >= 1 && code < all.length ? all[code - 1] : UNKNOWN;
        }

        public String getDescription() {
            return name();
        }
    }
}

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
}

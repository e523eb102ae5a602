package cn.com.melrevik.script.exception;

/**
 * An APDU script could not be run to its end; the type says why.
 */
public class FMScriptHandleException extends RuntimeException {
    private ScriptHandleExceptionType type;

    public FMScriptHandleException(String message) {
        super(message);
    }

    public void setType(ScriptHandleExceptionType type) {
        this.type = type;
    }

    public ScriptHandleExceptionType getType() {
        return type;
    }

    public enum ScriptHandleExceptionType {
        STOPPED, CANCELED, INDEX_ERROR, NO_REQUEST, SEEK_CARD_FAIL
    }
}

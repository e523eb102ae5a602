package cn.com.melrevik.communication.core;

/**
 * The two control bytes at the start of a message head. First byte: bit 7 direction, bits 6-4
 * message type, bits 3-0 command type; second byte: bit 7 resend flag, bits 6-0 response code
 * (0: success; 14: the open-session refusal whose code follows in the data).
 */
public class ControlWord {
    private Direction direction = Direction.REQUEST;
    private MessageType messageType = MessageType.SESSION;
    private CommandType commandType = CommandType.NONE;
    private boolean resendRequired;
    private int responseCode;

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }

    public boolean isResendRequired() {
        return resendRequired;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] toBytes() {
        byte first = (byte) ((direction.value << 7) | (messageType.value << 4) | commandType.value);
        byte second = (byte) ((resendRequired ? 0x80 : 0) | (responseCode & 0x7f));
        return new byte[] { first, second };
    }

    public void parse(byte first, byte second) {
        direction = Direction.fromValue((first >> 7) & 0x01);
        messageType = MessageType.fromValue((first >> 4) & 0x07);
        commandType = CommandType.fromValue(first & 0x0f);
        resendRequired = (second & 0x80) != 0;
        responseCode = second & 0x7f;
    }

    public enum Direction {
        REQUEST(0), RESPONSE(1);

        final int value;

        Direction(int value) {
            this.value = value;
        }

        static Direction fromValue(int value) {
            return value == 1 ? RESPONSE : REQUEST;
        }
    }

    public enum MessageType {
        SESSION(0), DATA(1);

        final int value;

        MessageType(int value) {
            this.value = value;
        }

        static MessageType fromValue(int value) {
            return value == 1 ? DATA : SESSION;
        }
    }

    public enum CommandType {
        NONE(0), OPEN_SESSION(1), CLOSE_SESSION(2);

        final int value;

        CommandType(int value) {
            this.value = value;
        }

        static CommandType fromValue(int value) {
            for (CommandType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }
    }
}

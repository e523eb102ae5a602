package cn.com.melrevik.tsm.business.enums;

/**
 * How the terminal operates the card.
 */
public enum EnumTerminalOpType {
    GENERAL(1);

    private final int id;

    EnumTerminalOpType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant of an id as the platform sends it; null for an unknown id. */
    public static EnumTerminalOpType fromValue(int id) {
        for (EnumTerminalOpType value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

}

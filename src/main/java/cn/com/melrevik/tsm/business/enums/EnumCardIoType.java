package cn.com.melrevik.tsm.business.enums;

/**
 * Whether money goes into the card from outside or the card's own balance is used.
 */
public enum EnumCardIoType {
    INTERNAL(1),
    EXTERNAL(2);

    private final int id;

    EnumCardIoType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant of an id as the platform sends it; null for an unknown id. */
    public static EnumCardIoType fromValue(int id) {
        for (EnumCardIoType value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

}

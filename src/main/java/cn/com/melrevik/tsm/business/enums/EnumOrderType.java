package cn.com.melrevik.tsm.business.enums;

/**
 * Kinds of platform order.
 */
public enum EnumOrderType {
    MAIN(1),
    BUSINESS(2),
    PAYMENT(3);

    private final int id;

    EnumOrderType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant of an id as the platform sends it; null for an unknown id. */
    public static EnumOrderType fromValue(int id) {
        for (EnumOrderType value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

}

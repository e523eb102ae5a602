package cn.com.melrevik.tsm.business.enums;

/**
 * Kinds of business order (card issue, top-up).
 */
public enum EnumBusinessOrderType {
    ISSUE(1),
    RECHARGE(2);

    private final int id;

    EnumBusinessOrderType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant of an id as the platform sends it; null for an unknown id. */
    public static EnumBusinessOrderType fromValue(int id) {
        for (EnumBusinessOrderType value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

}

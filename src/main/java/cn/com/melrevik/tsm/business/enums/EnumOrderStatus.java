package cn.com.melrevik.tsm.business.enums;

/**
 * States of a platform order.
 */
public enum EnumOrderStatus {
    UNPROCESSED(1),
    PROCESSING(2),
    PROCESSED(3),
    FAILED(4),
    CANCELED(5),
    REFUNDED(6);

    private final int id;

    EnumOrderStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant of an id as the platform sends it; null for an unknown id. */
    public static EnumOrderStatus fromValue(int id) {
        for (EnumOrderStatus value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

}

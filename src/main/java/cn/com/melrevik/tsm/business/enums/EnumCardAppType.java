package cn.com.melrevik.tsm.business.enums;

/**
 * The card applications the client manages; ids as the platform numbers them.
 */
public enum EnumCardAppType {
    NO_AID(0),
    STPC(2),
    SH_TOUR_CARD(3),
    SH_TOUR_APP(4);

    private final int id;

    EnumCardAppType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant of an id as the platform sends it; null for an unknown id. */
    public static EnumCardAppType fromValue(int id) {
        for (EnumCardAppType value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

}

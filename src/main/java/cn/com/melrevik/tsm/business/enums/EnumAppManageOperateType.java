package cn.com.melrevik.tsm.business.enums;

/**
 * Operations on a card application.
 */
public enum EnumAppManageOperateType {
    INSTALL(1),
    DELETE(2);

    private final int id;

    EnumAppManageOperateType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant of an id as the platform sends it; null for an unknown id. */
    public static EnumAppManageOperateType fromValue(int id) {
        for (EnumAppManageOperateType value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

}

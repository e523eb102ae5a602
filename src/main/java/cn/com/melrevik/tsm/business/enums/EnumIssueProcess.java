package cn.com.melrevik.tsm.business.enums;

/**
 * Steps of a card issue, reported by the issue script's result code.
 */
public enum EnumIssueProcess {
    CREATED(1),
    PERSONALIZED(2),
    ACTIVATED(3);

    private final int id;

    EnumIssueProcess(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant of an id as the platform sends it; null for an unknown id. */
    public static EnumIssueProcess fromValue(int id) {
        for (EnumIssueProcess value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

    public static EnumIssueProcess fromId(int id) {
        return fromValue(id);
    }
}

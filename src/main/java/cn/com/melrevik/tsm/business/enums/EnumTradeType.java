package cn.com.melrevik.tsm.business.enums;

/**
 * Kinds of card trade records; CODE_xx are the card's own trade type codes (hex).
 */
public enum EnumTradeType {
    CODE_01(0x01),
    CODE_03(0x03),
    CODE_06(0x06),
    CODE_14(0x14),
    CODE_20(0x20),
    CODE_22(0x22),
    CODE_31(0x31),
    CODE_41(0x41),
    CODE_51(0x51),
    CODE_52(0x52),
    CODE_63(0x63),
    CODE_68(0x68),
    PURCHASE(0x101),
    RECHARGE(0x102),
    CONSUME(0x103),
    PREPAID(0x104),
    LOAD(0x105),
    VISITOR_GATE(0x106),
    TRANSFER(0x107),
    PERSONAL_RECHARGE(0x108),
    OTHER(0x109),
    DEPOSIT_WITHDRAW(0x10a),
    CASH_SALE(0x10b),
    CANCEL_REFUND(0x10c),
    COMPOSITE_PURCHASE(0x10d),
    ADJUSTMENT(0x10e);

    private final int id;

    EnumTradeType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant of an id as the platform sends it; null for an unknown id. */
    public static EnumTradeType fromValue(int id) {
        for (EnumTradeType value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

}

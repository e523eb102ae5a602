package cn.com.melrevik.communication.message;

/**
 * One TLV tag of an NFCOS message: an id, a value (int, string or bytes) or, for a composite tag,
 * child tags.
 */
public interface ITag {
    byte getTagId();

    int parseValue(byte tagId, byte[] value);

    int addChild(ITag tag);

    ITag getChild(int index);

    int getChildCount();

    ITag[] getChildren();

    int getIntValue();

    int setIntValue(int value);

    String getStringValue();

    int setStringValue(String value);

    byte[] getBytesValue();

    int setBytesValue(byte[] value);

    byte[] toBytes();

    boolean isValid();

    boolean isComposite();
}

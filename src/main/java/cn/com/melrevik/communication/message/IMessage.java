package cn.com.melrevik.communication.message;

/**
 * One NFCOS message: its tags in order, and its bytes.
 */
public interface IMessage {
    int addTag(ITag tag);

    ITag getTag(int index);

    byte[] toBytes();
}

package cn.com.melrevik.communication.message;

import java.io.InputStream;

/**
 * Builds and parses the NFCOS messages and tags of the loaded message definitions.
 */
public interface IMessageHandler {
    int load(InputStream input);

    /** A new, empty message of the given id. */
    IMessage getMessage(int messageId);

    /** The message of the given id parsed from its tag bytes. */
    IMessage getMessage(int messageId, byte[] bytes);

    /** A message parsed from bytes that carry their own id. */
    IMessage getMessage(byte[] bytes);

    /** A new tag of the given id. */
    ITag getTag(byte tagId);
}

package cn.com.melrevik.communication.message.enumerate;

/**
 * Value types of a message tag as the tag definitions name them: composite (C), integer (I),
 * bytes (B) and the string encodings of the string value handlers.
 */
public enum ETagType {
    C, I, B, S, N, H, G, U
}

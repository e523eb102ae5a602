// Stand-in for the AVOS Cloud SDK's exception (com.avos.avoscloud), which no registry serves.
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}

/*
 * Maps the numeric liveness types used by the manager to names. Type 3 is named SHAKE_HEAD, and
 * any unknown code falls back to BLINK, the same name as 0.
 */
package com.fenvetix.lkllivess.manager;

public class LivenessType {

    public static String getTypeName(int type){
        switch (type){
            case 0:
                return "BLINK";
            case 4:
                    return "CHANGE_FACE";
            case 2:
                return "MOUTH";
            case 1:
                return "NOD";
            case 3:
                return "SHAKE_HEAD";
            default:
                return "BLINK";
        }
    }
}

/*
 * Holds a numeric error code and a readable message. The constructor and the setters can change
 * either one. updateMessageForCode replaces the message with fixed advice text chosen by the code
 * it is given.
 */
package com.landicorp.protocol;

public class ErrorMessage {
    private  int code;
    private  String message;

    public  ErrorMessage(int code,String message)
    {
        this.code = code;
        this.message = message;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Only the message changes and the stored code stays as it was, so a caller that wants both to
     * agree must also call setCode. Codes 1 to 7 and 9 to 11 each have their own text.
     */
    public void updateMessageForCode(int code)
    {
        switch (code)
        {
            case 1:
                this.setMessage("Parse the wave data isn't over!");
                break;
            case 2:
                this.setMessage("Parse the wave data is already over!");
                break;
            case 3:
                this.setMessage("Failed to decode audio waveform, prompt send command again.");
                break;
            case 4:
                this.setMessage("Not enough memory, call closeAudioResource and open device again.");
                break;
            case 9:
                this.setMessage("AudioTrack write data error, you must call openDevice again.");
                break;
            case 10:
                this.setMessage("AudioRecord read data error, you must call openDevice again.");
                break;
            case 5:
                this.setMessage("Timeout,prompt check the device is power on. ");
                break;
            case 6:
                this.setMessage("Byte format error, prompt send command again.");
                break;
            case 7:
                this.setMessage("Frame format error, prompt send command again.");
                break;
            case 11:
                this.setMessage("Exchage state error,prompt send command again.");
                break;
            // Every other value, including 0, 8 and any negative code, gets this general text.
            default:
                this.setMessage("Unknown Error, call closeResource and open device again.");
                break;
        }

    }

}

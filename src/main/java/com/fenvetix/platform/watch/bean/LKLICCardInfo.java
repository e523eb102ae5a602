/*
 * Mutable holder for data read from an IC card: issuer name, card number, expiry date, holder
 * name, track 2 and track 3 data, service code and card sequence number. Each string field has a
 * getter and setter that store and return the value as given, without checks or formatting. Any
 * field not yet set is null.
 */
package com.fenvetix.platform.watch.bean;

public class LKLICCardInfo {

    private String issuerName;
    private String cardNumber;
    private String expiryDate;
    private String cardHolderName;
    private String track2;
    private String track3;
    private String serviceCode;
    private String cardSequence;
    /**
     * Starts true and has no getter or setter here, so outside code can neither read nor change
     * it.
     */
    private boolean valid = true;

    public final String getCardNumber() {
        return this.cardNumber;
    }

    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public final String getExpiryDate() {
        return this.expiryDate;
    }

    public final void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public final String getCardHolderName() {
        return this.cardHolderName;
    }

    public final void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public final String getTrack2() {
        return this.track2;
    }

    public final void setTrack2(String track2) {
        this.track2 = track2;
    }

    public final String getTrack3() {
        return this.track3;
    }

    public final void setTrack3(String track3) {
        this.track3 = track3;
    }

    public final String getCardSequence() {
        return this.cardSequence;
    }

    public final void setCardSequence(String cardSequence) {
        this.cardSequence = cardSequence;
    }

    public final String getServiceCode() {
        return this.serviceCode;
    }

    public final void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public final String getIssuerName() {
        return this.issuerName;
    }

    public final void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }
}

package com.fenvetix.platform.common;

/**
 * Told the contact's name and the phone number chosen from the phone book ("" when the contact has
 * no number).
 */
public interface PhoneBookManager$OnPhoneNumberSelectedListener {
    void onPhoneNumberSelected(String name, String phoneNumber);
}

/*
 * Stand-in for the CSII PowerEnter security keyboard SDK (com.csii.powerenter), which no registry
 * serves: an EditText that checks its content against its PEEditTextAttrSet and hands the password
 * out only as a digest bound to a caller's random value. Not the SDK's encryption.
 */
package com.csii.powerenter;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import java.security.MessageDigest;

public class PEEditText extends EditText {
    private PEEditTextAttrSet attrs = new PEEditTextAttrSet();

    public PEEditText(Context context) {
        super(context);
    }

    public PEEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /** applies the settings */
    public void a(PEEditTextAttrSet attrSet) {
        this.attrs = attrSet;
        if (attrSet.f > 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(attrSet.f)});
        }
        setInputType(attrSet.l == 1 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /** checks the content: -1 empty, -2 shorter than the minimum, -3 not allowed, 0 fine */
    public int d() {
        String text = getText().toString();
        if (text.length() == 0) {
            return -1;
        }
        if (text.length() < attrs.e) {
            return -2;
        }
        if (attrs.l == 1 && !text.matches("[0-9]+")) {
            return -3;
        }
        return 0;
    }

    /** digest of the content, to compare two fields without reading them */
    public String c() {
        return digest(getText().toString());
    }

    /** the content bound to the random value */
    public String a(String random) {
        return digest(random + getText().toString());
    }

    /** clears the content */
    public void a() {
        setText("");
    }

    private static String digest(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

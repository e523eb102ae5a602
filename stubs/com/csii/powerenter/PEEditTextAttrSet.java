/*
 * Stand-in for the CSII PowerEnter security keyboard SDK (com.csii.powerenter), which no registry
 * serves: the settings of one PEEditText, under the SDK's own field names, as ZYTSetPasswordActivity
 * sets them.
 */
package com.csii.powerenter;

public class PEEditTextAttrSet {
    /** name of the field */
    public String a;
    /** minimum length */
    public int e;
    /** maximum length */
    public int f;
    /** random key order */
    public boolean h;
    public boolean i;
    public boolean k;
    /** 1: digits only */
    public int l;
    public int m;
}

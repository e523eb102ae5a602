package com.fenvetix.lkllivess.view.dialog;

/**
 * The declaration order differs from the index order used for buttonTexts, which is left 0, middle
 * 1, right 2.
 */
public enum AlertDialog$Builder$ButtonTypeEnum {
    LEFT_BUTTON,
    RIGHT_BUTTON,
    MIDDLE_BUTTON;
}

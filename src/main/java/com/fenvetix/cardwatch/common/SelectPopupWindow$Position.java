package com.fenvetix.cardwatch.common;

/**
 * popupWindow显示位置，跟随anchor
 */
public enum SelectPopupWindow$Position {
    TOP, BOTTOM, LEFT, RIGHT
}

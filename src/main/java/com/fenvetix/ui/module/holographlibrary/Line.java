/*
 * Holds a line's integer value, a LinePoint list and a visibility flag that starts true; getPoints
 * returns the list field itself.
 */
package com.fenvetix.ui.module.holographlibrary;

import java.util.ArrayList;

public class Line
{
    private int value;
    private ArrayList<LinePoint> points = new ArrayList<LinePoint>();
    private boolean visible = true;

    public final int getValue()
    {
        return value;
    }

    public final ArrayList<LinePoint> getPoints()
    {
        return points;
    }

    /**
     * Throws IndexOutOfBoundsException when the line has no points.
     */
    public final LinePoint getFirstPoint()
    {
        return this.points.get(0);
    }

    public final boolean isVisible()
    {
        return visible;
    }
}

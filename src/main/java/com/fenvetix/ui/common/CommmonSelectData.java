package com.fenvetix.ui.common;

/**
 * One row of a selection list (SelectDialog, CommonSelectListAdapter, MuliSelectAdapter).
 * A status of "0" marks a row that excludes all the others in a multiple selection.
 */
public class CommmonSelectData
{
    private String text;
    private String summary = "";
    private String firstLineHint;
    private String status;
    private int rightIconResource;
    private boolean selected;

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getFirstLineHint()
    {
        return firstLineHint;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public int getRightIconResource()
    {
        return rightIconResource;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}

package com.fenvetix.ui.module.holographlibrary;

/**
 * One point of a Line.
 */
public class LinePoint
{
}

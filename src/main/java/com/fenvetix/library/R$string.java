/*
 * Holds the integer ids of the library's string resources, so code can refer to a string by id;
 * each value has to match the id in the packaged resource table.
 */
package com.fenvetix.library;

public final class R$string
{
    public static final int com_cancel = 2131165443;
    public static final int com_complete = 2131165444;
    public static final int com_confirm = 2131165445;
    public static final int com_next = 2131165446;
    public static final int com_not_updated_yet = 2131165447;
    public static final int com_quit = 2131165449;
    public static final int com_time_error = 2131165450;
    public static final int com_update = 2131165451;
    public static final int com_updated_at = 2131165452;
    public static final int com_updated_just_now = 2131165453;
    public static final int common_get_image_vercode_fail = 2131165454;    
}

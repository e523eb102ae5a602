package com.fenvetix.ui.component;

/**
 * Drop-down menu under the navigation bar; its entries are Options.
 */
public class NavSubMenu
{
    /** One entry of the menu, shown by its title. */
    public static class Option
    {
        private final String title;

        public Option(String title)
        {
            this.title = title;
        }

        public String getTitle()
        {
            return title;
        }
    }
}

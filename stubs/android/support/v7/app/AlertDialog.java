package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for support-v7's AlertDialog (no registry serves support-v7): its Builder hands on to
 * the platform's android.app.AlertDialog.Builder, with the members the tree calls.
 */
public class AlertDialog
{
    public static class Builder
    {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context)
        {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title)
        {
            builder.setTitle(title);
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener)
        {
            builder.setItems(items, listener);
            return this;
        }

        public android.app.AlertDialog create()
        {
            return builder.create();
        }
    }
}

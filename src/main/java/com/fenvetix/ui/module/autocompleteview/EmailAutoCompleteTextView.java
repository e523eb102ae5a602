package com.fenvetix.ui.module.autocompleteview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.fenvetix.ui.R;

/**
 * E-mail input whose drop-down (EmailAutoCompleteAdapter) shows each mail domain after the name
 * typed before "@".
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    public EmailAutoCompleteTextView(Context context) {
        super(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static class EmailAutoCompleteAdapter extends ArrayAdapter
    {
        final EmailAutoCompleteTextView autoCompleteView;

        public EmailAutoCompleteAdapter(EmailAutoCompleteTextView view, Context context, int textViewResourceId, String[] objects)
        {
            super(context,textViewResourceId,objects);
            autoCompleteView = view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // Reuses convertView when the list supplies one. The layout must contain a TextView with
            // id tv.
            if(view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.l_auto_complete_item, null);
            TextView tv = (TextView)view.findViewById(R.id.tv);
            String s = autoCompleteView.getText().toString();
            // With no "@" typed, the whole text is used as the prefix.
            int i = s.indexOf("@");
            if(i != -1)
                s = s.substring(0, i);
            tv.setText((new StringBuilder(String.valueOf(s))).append((String)getItem(position)).toString());
            tv.getText().toString();
            return view;
        }
    }
}

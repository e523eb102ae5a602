/*
 * Keeps a button disabled until every registered EditText holds at least as many characters as the
 * Integer paired with it in the given map. Each constructor numbers the fields in the map's
 * iteration order, stores each required length under that number in valueByIndex, and attaches an
 * EditTextWather. Each watcher records its field's filled state in textWatchers and re-checks all
 * fields on every edit. The three-argument constructor also reports the result to a
 * CallBackPhotoInterface.
 */
package com.fenvetix.ui.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NextStepTextWatcherControl
{

    public NextStepTextWatcherControl(HashMap hashmap, Button nextButton)
    {
        valueByIndex = new HashMap();
        textWatchers = new HashMap();
        hasCallback = false;
        maxValue = 0;
        // With an empty map nothing is attached and button stays null, so the given button is left
        // as it is.
        if(hashmap.size() > 0)
        {
            button = nextButton;
            button.setEnabled(false);
            index = 0;
            valueByIndex.clear();
            Set set = hashmap.entrySet();
            int i;
            for(Iterator iterator = set.iterator(); iterator.hasNext(); index = i + 1)
            {
                Map.Entry entry = (Map.Entry)iterator.next();
                EditText edittext = (EditText)entry.getKey();
                int j = ((Integer)entry.getValue()).intValue();
                i = index;
                edittext.addTextChangedListener(new EditTextWather(i));
                valueByIndex.put(Integer.valueOf(index), Integer.valueOf(j));
            }

        }
    }

    public NextStepTextWatcherControl(HashMap hashmap, Button nextButton, CallBackPhotoInterface callbackphotointerface)
    {
        valueByIndex = new HashMap();
        textWatchers = new HashMap();
        hasCallback = false;
        maxValue = 0;
        if(hashmap.size() > 0)
        {
            hasCallback = true;
            callback = callbackphotointerface;
            button = nextButton;
            button.setEnabled(false);
            index = 0;
            valueByIndex.clear();
            Set set = hashmap.entrySet();
            Iterator iterator = set.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                Map.Entry entry = (Map.Entry)iterator.next();
                EditText edittext = (EditText)entry.getKey();
                int i = ((Integer)entry.getValue()).intValue();
                // Only this constructor computes maxValue, which afterTextChanged compares against
                // before calling onInputChanged.
                if(i > maxValue)
                    maxValue = i;
                int j = index;
                edittext.addTextChangedListener(new EditTextWather(j));
                valueByIndex.put(Integer.valueOf(index), Integer.valueOf(i));
                index = 1 + index;
            } while(true);
        }
    }

    Map valueByIndex;
    /**
     * Keys are field numbers and values are Boolean filled flags; a field not yet edited has no
     * entry.
     */
    Map textWatchers;
    boolean hasCallback;
    CallBackPhotoInterface callback;
    Button button;
    int maxValue;
    private int index;

    /** Told when the field with the largest required length changes, and when the button is enabled or disabled. */
    public interface CallBackPhotoInterface
    {
        void onInputChanged();

        void onEnabled();

        void onDisabled();
    }

    /**
     * Watches one field: it counts as filled once its text is at least as long as the value paired
     * with it. The button is enabled while every field is filled.
     */
    final class EditTextWather implements TextWatcher
    {
        private final int fieldIndex;

        EditTextWather(int fieldIndex)
        {
            this.fieldIndex = fieldIndex;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        public void afterTextChanged(Editable s)
        {
            // Example: two fields need 4 and 11 characters. Once the first holds 4, typing the
            // 11th character into the second enables the button and calls onEnabled, then
            // onInputChanged, because 11 equals maxValue.
            int required = ((Integer) valueByIndex.get(Integer.valueOf(fieldIndex))).intValue();
            textWatchers.put(Integer.valueOf(fieldIndex), Boolean.valueOf(s.length() >= required));
            boolean allFilled = true;
            // A missing entry counts as not filled, so text already present when the watcher was
            // attached counts only after that field's next edit.
            for (Object key : valueByIndex.keySet())
            {
                allFilled &= Boolean.TRUE.equals(textWatchers.get(key));
            }
            button.setEnabled(allFilled);
            // onEnabled or onDisabled runs on every edit, not only when the button's state flips.
            if (hasCallback)
            {
                if (allFilled)
                    callback.onEnabled();
                else
                    callback.onDisabled();
            }
            if (hasCallback && required == maxValue)
            {
                callback.onInputChanged();
            }
        }
    }
}

package com.fenvetix.ui.common;

import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Disables the next button and attaches a watcher to each EditText in the map, keyed by the order
 * of iteration. HashMap order is unspecified, so these indexes are not tied to layout order.
 */
public class NextStepTextWatcherControl
{

    public NextStepTextWatcherControl(HashMap hashmap, Button nextButton)
    {
        valueByIndex = new HashMap();
        textWatchers = new HashMap();
        hasCallback = false;
        maxValue = 0;
        // With an empty map nothing is set, not even the button field.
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
                edittext.addTextChangedListener(new NextStepTextWatcherControl$EditTextWather(this, i));
                // This maps each watcher's index to the integer value paired with its field.
                valueByIndex.put(Integer.valueOf(index), Integer.valueOf(j));
            }

        }
    }

    public NextStepTextWatcherControl(HashMap hashmap, Button nextButton, NextStepTextWatcherControl$CallBackPhotoInterface callbackphotointerface)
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
                // maxValue records the largest value given, and only this callback constructor
                // tracks it.
                if(i > maxValue)
                    maxValue = i;
                int j = index;
                edittext.addTextChangedListener(new NextStepTextWatcherControl$EditTextWather(this, j));
                valueByIndex.put(Integer.valueOf(index), Integer.valueOf(i));
                index = 1 + index;
            } while(true);
        }
    }

    Map valueByIndex;
    Map textWatchers;
    boolean hasCallback;
    NextStepTextWatcherControl$CallBackPhotoInterface callback;
    Button button;
    int maxValue;
    private int index;
}

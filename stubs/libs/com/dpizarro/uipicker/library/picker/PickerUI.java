// Stands in for PickerUI: a list of items where a tap picks one and reports it to the listener.
package com.dpizarro.uipicker.library.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class PickerUI extends ListView {

    public interface PickerUIItemClickListener {
        void onItemClickPickerUI(int which, int position, String valueResult);
    }

    public PickerUI(Context context) {
        this(context, null);
    }

    public PickerUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public void setItems(Context context, List<String> items) {
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
    }

    /** Shows the item at position as the picked one, without telling the listener. */
    public void slide(int position) {
        setItemChecked(position, true);
        setSelection(position);
    }

    public void setOnClickItemPickerUIListener(final PickerUIItemClickListener listener) {
        // which is always 0 in this stub, and the picker is a plain list rather than PickerUI's
        // sliding wheel.
        setOnItemClickListener((parent, view, position, id) ->
                listener.onItemClickPickerUI(0, position, (String) getItemAtPosition(position)));
    }
}

package com.zaltaren;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.zaltaren.util.DurationItem;

import java.util.ArrayList;

/**
 * Rows of the duration dialog: a label with a radio mark, checked on the selected item.
 */
public class DurationListAdapter extends BaseAdapter {
    /**
     * The list is held, not copied, so changes made to it appear after notifyDataSetChanged.
     */
    private Context context;
    private ArrayList<DurationItem> items;

    public DurationListAdapter(Context context, ArrayList<DurationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the order of the list rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only style is set in the null branch, so a recycled row keeps it. Text and the check
        // mark are set again for every row.
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = new CheckedTextView(context);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(Color.BLACK);
            row.setCheckMarkDrawable(android.R.drawable.btn_radio);
        }
        DurationItem item = items.get(position);
        row.setText(item.label);
        row.setChecked(item.selected);
        // A single-choice list sets each row's mark from its own checked position; a preselected
        // item is handed to it here, and later taps move the mark there themselves.
        if (item.selected && parent instanceof ListView && ((ListView) parent).getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            ((ListView) parent).setItemChecked(position, true);
        }
        return row;
    }
}

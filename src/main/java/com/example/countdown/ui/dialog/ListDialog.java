/*
 * Shows a list of strings as buttons in a dialog and reports which one was tapped. ListDialog
 * wraps a divider-less ListView whose inner ListAdapter binds each string to a button from a row
 * layout. A tap passes the row position to the public item-click listener, then closes the dialog.
 * Row views are recycled, so the adapter stores the current position in each button's tag.
 */
package com.example.countdown.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.countdown.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;

/**
 * 列表对话框
 */
public class ListDialog extends Dialog {

    private ListView listView;
    /**
     * Called with a null AdapterView, the tapped button, the position and an id of 0. It must be
     * set before any row is tapped.
     */
    public AdapterView.OnItemClickListener onItemClickListener;

    public ListDialog(Context context,String title,String[] items){
        super(context);
        listView = new ListView(context);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(new ListAdapter(context, items));
        contentView(listView);
        title(title);
        // A cancelable dialog can be closed without choosing, and then the listener is not called.
        cancelable(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener){
        onItemClickListener = itemClickListener;
    }

    /**
     * Inner class, so its click handler can reach the dialog's listener and dismiss().
     */
    class ListAdapter extends BaseAdapter {

        private String[] mItems;
        private TextView mItemView;
        private Context context;

        public ListAdapter(Context _context, String[] _items) {
            mItems = _items;
            context = _context;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public String getItem(int index) {
            return mItems[index];
        }

        @Override
        public long getItemId(int index) {
            // The array index serves as the row id.
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // The click handler is attached only when a row is inflated. Recycled rows keep their
            // old handler, so it cannot capture position.
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, null);
                Button button = (Button) v.findViewById(R.id.dialog_list_item_txt);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 位置保存在按钮的 tag 中
                        onItemClickListener.onItemClick(null, v, Integer.parseInt(v.getTag().toString()), 0);
                        dismiss();
                    }
                });
            }
            Button button = (Button) v.findViewById(R.id.dialog_list_item_txt);
            button.setText(mItems[position]);
            // Rebinding on every call keeps the tag in step with recycling. For example, a row
            // reused for position 2 gets tag 2, and a tap reports parseInt("2") = 2.
            button.setTag(position);
            return v;
        }
    }
}

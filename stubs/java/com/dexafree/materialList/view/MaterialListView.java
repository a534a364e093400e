// Stand-in for the MaterialList card library (com.dexafree.materialList), written for this project: a vertical
// RecyclerView of cards; dismissible cards can be swiped away.
package com.dexafree.materialList.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

import com.dexafree.materialList.listeners.RecyclerItemClickListener;

/**
 * Sets itself up with a vertical linear layout, a MaterialListAdapter and a swipe helper that lets
 * only dismissible cards be swiped left or right, removes a swiped card from the adapter, and
 * refuses drag moves.
 */
public class MaterialListView extends RecyclerView {

    public MaterialListView(Context context) {
        this(context, null);
    }

    public MaterialListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MaterialListAdapter());
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, ViewHolder holder) {
                int position = holder.getAdapterPosition();
                return position != NO_POSITION && getAdapter().getCard(position).isDismissible()
                        ? super.getSwipeDirs(recyclerView, holder) : 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder to) {
                return false;
            }

            @Override
            public void onSwiped(ViewHolder holder, int direction) {
                getAdapter().remove(holder.getAdapterPosition());
            }
        }).attachToRecyclerView(this);
    }

    @Override
    public MaterialListAdapter getAdapter() {
        return (MaterialListAdapter) super.getAdapter();
    }

    /** Taps and long presses on a card reach the listener with the card and its position. */
    public void addOnItemTouchListener(RecyclerItemClickListener.OnItemClickListener listener) {
        addOnItemTouchListener(new RecyclerItemClickListener(this, listener));
    }
}

// Stand-in for the MaterialList card library (com.dexafree.materialList), written for this project: turns taps and
// long presses on a MaterialListView's cards into OnItemClickListener calls. It never takes the touch away from the
// card's own views (so an action button still gets its click).
package com.dexafree.materialList.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.view.MaterialListView;

/**
 * Feeds each touch event it is offered to a GestureDetector, reports single taps and long presses
 * with the card under the touch point, drops touches that land on no card, and returns false so
 * the touch is never taken from the card's views.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(Card card, int position);

        void onItemLongClick(Card card, int position);
    }

    private final MaterialListView listView;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(MaterialListView listView, final OnItemClickListener listener) {
        this.listView = listView;
        gestureDetector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = positionAt(e);
                if (position != RecyclerView.NO_POSITION)
                    listener.onItemClick(RecyclerItemClickListener.this.listView.getAdapter().getCard(position), position);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e);
                if (position != RecyclerView.NO_POSITION)
                    listener.onItemLongClick(RecyclerItemClickListener.this.listView.getAdapter().getCard(position), position);
            }
        });
    }

    private int positionAt(MotionEvent e) {
        View child = listView.findChildViewUnder(e.getX(), e.getY());
        return child == null ? RecyclerView.NO_POSITION : listView.getChildAdapterPosition(child);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

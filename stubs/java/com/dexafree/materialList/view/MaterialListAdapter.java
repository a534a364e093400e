// Stand-in for the MaterialList card library (com.dexafree.materialList), written for this project: the cards of a
// MaterialListView; each card's view is inflated from its provider's layout and drawn by its provider.
package com.dexafree.materialList.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dexafree.materialList.card.Card;

import java.util.ArrayList;
import java.util.List;

public class MaterialListAdapter extends RecyclerView.Adapter<MaterialListAdapter.ViewHolder> {
    private final List<Card> cards = new ArrayList<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Appends the card at the end of the list. */
    public void add(Card card) {
        cards.add(card);
        notifyItemInserted(cards.size() - 1);
    }

    public void remove(int position) {
        cards.remove(position);
        notifyItemRemoved(position);
    }

    public void clearAll() {
        cards.clear();
        notifyDataSetChanged();
    }

    public Card getCard(int position) {
        return cards.get(position);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cards.get(position).getProvider().getLayout();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Card card = cards.get(position);
        card.getProvider().render(holder.itemView, card);
    }
}

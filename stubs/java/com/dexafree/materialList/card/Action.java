// Stand-in for the MaterialList card library (com.dexafree.materialList), written for this project: a view of a card
// (found by id) that the action fills and wires to its listener.
package com.dexafree.materialList.card;

import android.content.Context;
import android.view.View;

public abstract class Action {
    private final Context context;

    public Action(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected abstract void onRender(View view, Card card);
}

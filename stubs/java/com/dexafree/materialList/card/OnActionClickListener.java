// Stand-in for the MaterialList card library (com.dexafree.materialList), written for this project: click on a card action.
package com.dexafree.materialList.card;

import android.view.View;

public interface OnActionClickListener {
    void onActionClicked(View view, Card card);
}

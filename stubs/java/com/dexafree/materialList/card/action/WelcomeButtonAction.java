// Stand-in for the MaterialList card library (com.dexafree.materialList), written for this project: the text button of
// the welcome card.
package com.dexafree.materialList.card.action;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dexafree.materialList.card.Action;
import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.OnActionClickListener;

public class WelcomeButtonAction extends Action {
    private String text;
    private int textColor = Color.BLACK;
    private OnActionClickListener listener;

    public WelcomeButtonAction(Context context) {
        super(context);
    }

    public WelcomeButtonAction setText(int textRes) {
        text = getContext().getString(textRes);
        return this;
    }

    public WelcomeButtonAction setTextColor(int color) {
        textColor = color;
        return this;
    }

    public WelcomeButtonAction setListener(OnActionClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onRender(final View view, final Card card) {
        TextView textView = (TextView) view;
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onActionClicked(v, card);
            }
        });
    }
}

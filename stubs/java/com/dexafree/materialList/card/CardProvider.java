// Stand-in for the MaterialList card library (com.dexafree.materialList), written for this project: the content of a
// card (texts, colours, image URL, actions, layout) set by chained calls, and render() that binds it to the layout.
package com.dexafree.materialList.card;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dexafree.materialList.R;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class CardProvider<T extends CardProvider> {
    private Context context;
    private Card.Builder builder;
    private int layoutId;
    private String title, subtitle, description, imageUrl;
    private int titleColor = Color.BLACK, subtitleColor = Color.DKGRAY, descriptionColor = Color.DKGRAY;
    private int backgroundColor = Color.WHITE, dividerColor = Color.LTGRAY;
    private final Map<Integer, Action> actions = new LinkedHashMap<>();

    void attach(Context context, Card.Builder builder) {
        this.context = context;
        this.builder = builder;
        onCreated();
    }

    /** Called once the provider has its context, before the chained setters. */
    protected void onCreated() {
    }

    public Context getContext() {
        return context;
    }

    public Card.Builder endConfig() {
        return builder;
    }

    public int getLayout() {
        return layoutId;
    }

    public T setLayout(int layoutId) {
        this.layoutId = layoutId;
        return (T) this;
    }

    public String getTitle() {
        return title;
    }

    public T setTitle(String title) {
        this.title = title;
        return (T) this;
    }

    public T setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public int getTitleColor() {
        return titleColor;
    }

    public T setTitleColor(int color) {
        titleColor = color;
        return (T) this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public T setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return (T) this;
    }

    public T setSubtitle(int subtitleRes) {
        return setSubtitle(context.getString(subtitleRes));
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public T setSubtitleColor(int color) {
        subtitleColor = color;
        return (T) this;
    }

    public T setSubtitleResourceColor(int colorRes) {
        return setSubtitleColor(ContextCompat.getColor(context, colorRes));
    }

    public String getDescription() {
        return description;
    }

    public T setDescription(String description) {
        this.description = description;
        return (T) this;
    }

    public T setDescription(int descriptionRes) {
        return setDescription(context.getString(descriptionRes));
    }

    public int getDescriptionColor() {
        return descriptionColor;
    }

    public T setDescriptionColor(int color) {
        descriptionColor = color;
        return (T) this;
    }

    public T setDescriptionResourceColor(int colorRes) {
        return setDescriptionColor(ContextCompat.getColor(context, colorRes));
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** A file path or URL of the card's image. */
    public T setDrawable(String url) {
        // The URL is only stored: render in this stub never loads it into an image view, unlike
        // MaterialList's provider, which draws the card's image.
        imageUrl = url;
        return (T) this;
    }

    public T setBackgroundColor(int color) {
        backgroundColor = color;
        return (T) this;
    }

    public T setDividerColor(int color) {
        dividerColor = color;
        return (T) this;
    }

    /** The view with viewId in the card's layout is handed to the action when the card is drawn. */
    public T addAction(int viewId, Action action) {
        actions.put(viewId, action);
        return (T) this;
    }

    public View findViewById(View view, int id, Class<?> type) {
        View found = view.findViewById(id);
        return type.isInstance(found) ? found : null;
    }

    /** Binds texts and colours (an empty text hides its view), the background, the divider and the actions. */
    public void render(View view, Card card) {
        bindText((TextView) findViewById(view, R.id.title, TextView.class), title, titleColor);
        bindText((TextView) findViewById(view, R.id.subtitle, TextView.class), subtitle, subtitleColor);
        bindText((TextView) findViewById(view, R.id.supportingText, TextView.class), description, descriptionColor);
        if (view instanceof CardView) ((CardView) view).setCardBackgroundColor(backgroundColor);
        else view.setBackgroundColor(backgroundColor);
        View divider = view.findViewById(R.id.divider);
        if (divider != null) divider.setBackgroundColor(dividerColor);
        for (Map.Entry<Integer, Action> e : actions.entrySet()) {
            View actionView = view.findViewById(e.getKey());
            if (actionView != null) e.getValue().onRender(actionView, card);
        }
    }

    private static void bindText(TextView textView, String text, int color) {
        if (textView == null) return;
        textView.setText(text);
        textView.setTextColor(color);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}

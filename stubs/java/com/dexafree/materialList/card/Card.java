// Stand-in for the MaterialList card library (com.dexafree.materialList), written for this project: one card of a
// MaterialListView; its CardProvider holds the content and draws it.
package com.dexafree.materialList.card;

import android.content.Context;

public class Card {
    private final Object tag;
    private final boolean dismissible;
    private final CardProvider provider;

    private Card(Builder builder) {
        tag = builder.tag;
        dismissible = builder.dismissible;
        provider = builder.provider;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public CardProvider getProvider() {
        return provider;
    }

    public static class Builder {
        private final Context context;
        private Object tag;
        private boolean dismissible;
        private CardProvider provider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** The card can be swiped away. */
        public Builder setDismissible() {
            dismissible = true;
            return this;
        }

        /** Attaches the provider and returns it for configuration; its endConfig() comes back here. */
        public <T extends CardProvider> T withProvider(T provider) {
            this.provider = provider;
            provider.attach(context, this);
            return provider;
        }

        public Card build() {
            return new Card(this);
        }
    }
}

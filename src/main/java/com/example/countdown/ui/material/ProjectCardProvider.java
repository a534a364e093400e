/*
 * Renders a card with a title, an optional subtitle, optional supporting text and an image into
 * the big-image card layout, taking every value from the CardProvider getters. render looks up
 * each view by id and skips any view the layout lacks. An empty subtitle or description hides its
 * view rather than leaving blank space. The image string is first treated as a local file path and
 * turned into a file URI if that file exists; otherwise Picasso gets the string unchanged.
 */
package com.example.countdown.ui.material;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;
import com.example.countdown.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ProjectCardProvider extends CardProvider {

    @Override
    protected void onCreated() {
        super.onCreated();
    }

    @Override
    public int getLayout() {
        return R.layout.material_big_image_card_layout;
    }

    @Override
    public void render(@NonNull View view, @NonNull Card card) {

        // Title
        TextView titleTv = (TextView) findViewById(view, R.id.title, TextView.class);
        if (titleTv != null) {
            titleTv.setText(getTitle());
            titleTv.setTextColor(getTitleColor());
        }

        // Subtitle
        TextView subtitleTv = (TextView) findViewById(view, R.id.subtitle, TextView.class);
        if (subtitleTv != null) {
            subtitleTv.setText(getSubtitle());
            subtitleTv.setTextColor(getSubtitleColor());
            // This check has the same effect as TextUtils.isEmpty. An empty subtitle is set to
            // GONE, so it takes no layout space at all.
            if(getSubtitle()!=null && !getSubtitle().isEmpty()){
                subtitleTv.setVisibility(TextView.VISIBLE);
            }else{
                subtitleTv.setVisibility(TextView.GONE);
            }
        }

        // Description
        TextView descriptionTv = (TextView) findViewById(view, R.id.supportingText, TextView.class);
        if (descriptionTv != null) {
            if (TextUtils.isEmpty(getDescription())) {
                descriptionTv.setVisibility(View.GONE);
            } else {
                descriptionTv.setVisibility(View.VISIBLE);
                descriptionTv.setText(getDescription());
                descriptionTv.setTextColor(getDescriptionColor());
            }
        }

        ImageView image = (ImageView) findViewById(view, R.id.image, ImageView.class);
        if (image != null) {
            String uri ;
            // A null or empty URL becomes an empty path, so File is never built from null. An
            // empty path does not exist, so that case falls through to the raw URL branch.
            File file=new File(TextUtils.isEmpty(getImageUrl()) ? "" : getImageUrl());
            if(file.exists()){
                uri=Uri.fromFile(file).toString();
            }else{
                uri=getImageUrl();
            }
            // An empty string clears the image and any pending load. Otherwise the placeholder
            // shows until Picasso finishes.
            if (!TextUtils.isEmpty(uri))
                Picasso.with(getContext())
                        .load(uri)
                        .placeholder(R.drawable.about_bg)
                        .into(image);
            else {
                Picasso.with(getContext()).cancelRequest(image);
                image.setImageDrawable(null);
            }
        }
    }
}

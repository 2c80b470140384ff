/*
 * Shows a full-screen, black, swipeable gallery: the activity reads the URL list and the start
 * index from its intent, then builds a ViewPager2 whose adapter makes one fitted ImageView for
 * each page.
 */
package com.brivato.imageViewer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the "Images" URLs that RNImageViewerModule hands in, starting at "selected"; each
 * page loads its image through Glide.
 */
public class ImageViewerView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which becomes an empty list, so the pager shows no pages
        // instead of failing.
        List<String> images = getIntent().getStringArrayListExtra("Images");
        ViewPager2 pager = new ViewPager2(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new ImagesAdapter(images == null ? new ArrayList<>() : images));
        // Set after the adapter, so there are pages to move to; false jumps there without a scroll
        // animation.
        pager.setCurrentItem(getIntent().getIntExtra("selected", 0), false);
        setContentView(pager);
    }

    private static class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> images;

        ImagesAdapter(List<String> images) {
            this.images = images;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // Each page fills the pager, which ViewPager2 requires of its pages.
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract; the holder is
            // just the ImageView.
            return new RecyclerView.ViewHolder(image) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Glide loads this position's URL into the recycled view and replaces whatever request
            // an earlier position left on it.
            Glide.with(holder.itemView).load(images.get(position)).into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}

/*
 * Sets app-wide Glide defaults so image requests decode to 32-bit ARGB_8888 bitmaps by default,
 * trading memory for colour and alpha fidelity.
 */
package com.brivato.imageViewer;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@com.bumptech.glide.annotation.GlideModule
public final class GlideModule extends AppGlideModule {
  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    builder.setDefaultRequestOptions(
            new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
  }
}

package com.sybetia.byapps;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;

/**
 * Allocates bitmaps and arrays directly, without any pooling.
 */
final class SimpleArrayPool implements GifDecoder.BitmapProvider {

  @Override
  public void release(@NonNull Bitmap bitmap) {
    bitmap.recycle();
  }

  @Override
  @NonNull
  public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
    return Bitmap.createBitmap(width, height, config);
  }

  @Override
  @NonNull
  public byte[] obtainByteArray(int size) {
    return new byte[size];
  }

  @Override
  public void release(@NonNull byte[] bytes) {
    // Do nothing.
  }

  @Override
  @NonNull
  public int[] obtainIntArray(int size) {
    return new int[size];
  }

  @Override
  public void release(@NonNull int[] array) {
    // Do nothing.
  }
}

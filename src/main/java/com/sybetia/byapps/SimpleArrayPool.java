/*
 * Serves Glide's GIF decoder as its BitmapProvider. A released bitmap is recycled at once, so it
 * must not be drawn or read afterwards; released arrays are left to the garbage collector.
 */
package com.sybetia.byapps;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;

/**
 * Allocates bitmaps and arrays directly, without any pooling.
 */
final class SimpleArrayPool implements GifDecoder.BitmapProvider {

  @Override
  public void release(Bitmap bitmap) {
    bitmap.recycle();
  }

  @Override
  @NonNull
  public Bitmap obtain(int width, int height, Bitmap.Config config) {
    return Bitmap.createBitmap(width, height, config);
  }

  @Override
  public byte[] obtainByteArray(int size) {
    return new byte[size];
  }

  @Override
  public void release(byte[] bytes) {
    // Do nothing.
  }

  @Override
  public int[] obtainIntArray(int size) {
    return new int[size];
  }

  @Override
  public void release(int[] array) {
    // Do nothing.
  }
}

package com.sybetia.byapps;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Allocates bitmaps and arrays directly, without any pooling.
 */
final class SimpleArrayPool implements FrameDecoder.BitmapProvider {

  @Override
  public void releaseBitmap(Bitmap bitmap) {
    bitmap.recycle();
  }

  @Override
  @NonNull
  public Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
    return Bitmap.createBitmap(width, height, config);
  }

  @Override
  public byte[] obtainByteArray(int size) {
    return new byte[size];
  }

  @Override
  public void releaseByteArray(byte[] bytes) {
    // Do nothing.
  }

  @Override
  public int[] obtainIntArray(int size) {
    return new int[size];
  }

  @Override
  public void releaseIntArray(int[] array) {
    // Do nothing.
  }
}

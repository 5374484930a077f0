/*
 * Plain holder for one header row: a title, a drawable resource id and an optional tag. It is not
 * a CODESObject and has no parsing or visitor logic. Title and image can change after
 * construction; the tag cannot.
 */
package com.prinorix.entity;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

public class HeadAdapterItem {
  private String mTag;
  private String mTitle;
  @DrawableRes
  private int mImageRes;

  public HeadAdapterItem(String title, @DrawableRes int imageRes, @Nullable String tag) {
    mTitle = title;
    mImageRes = imageRes;
    mTag = tag;
  }

  @Nullable
  public String getTag() {
    return mTag;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  @DrawableRes
  public int getImageRes() {
    return mImageRes;
  }

  public void setImageRes(@DrawableRes int imageRes) {
    mImageRes = imageRes;
  }
}

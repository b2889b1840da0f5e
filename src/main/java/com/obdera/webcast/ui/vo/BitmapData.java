/*
 * Pairs a Bitmap with the ImageView meant to show it, in a Parcelable type whose describeContents
 * reports no special contents.
 */
package com.obdera.webcast.ui.vo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

public class BitmapData implements Parcelable {

    public Bitmap bitmap;
    public ImageView imageView;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}

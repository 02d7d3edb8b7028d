/*
 * Builds CurrPlayItem objects for Android's Parcelable machinery: createFromParcel passes the
 * parcel to the CurrPlayItem(Parcel) constructor, and newArray returns an empty typed array of the
 * requested size.
 */
package com.talletia.fullshare.dmp.logic;

import android.os.Parcel;
import android.os.Parcelable;

class CurrPlayItemCreator implements Parcelable.Creator
{
    public CurrPlayItem createItem(Parcel parcel)
    {
        return new CurrPlayItem(parcel);
    }

    public CurrPlayItem[] createItemArray(int capacity)
    {
        return new CurrPlayItem[capacity];
    }

    @Override
    public Object createFromParcel(Parcel src)
    {
        return createItem(src);
    }

    @Override
    public Object[] newArray(int size)
    {
        return createItemArray(size);
    }
}

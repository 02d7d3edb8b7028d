/*
 * Plain holder that a player fills field by field and hands between components as a Parcelable.
 * CREATOR rebuilds it through the package-private Parcel constructor, so the read order there and
 * the write order in writeToParcel must stay identical.
 */
package com.talletia.fullshare.dmp.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item being played: its name, ids and path, progress and duration in milliseconds, media type
 * (1 audio, 2 video, 3 image) and index. Parcelable so a player can save it across recreation.
 */
public class CurrPlayItem implements Parcelable
{
    /**
     * The platform uses this creator to rebuild items from a Parcel, so a new field must be
     * written and read at the same position in both places.
     */
    public static final Parcelable.Creator CREATOR = new CurrPlayItemCreator();

    public String name = null;

    public String objectId = null;

    public String path = null;

    public String serverUdn = null;

    public int position = 0;

    public int duration = 0;

    public int type = 0;

    public int index = 0;

    /**
     * Leaves the strings null and the numbers 0; callers set the public fields directly.
     */
    public CurrPlayItem()
    {

    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    CurrPlayItem(Parcel src)
    {
        name = src.readString();
        objectId = src.readString();
        path = src.readString();
        serverUdn = src.readString();
        position = src.readInt();
        duration = src.readInt();
        type = src.readInt();
        index = src.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(objectId);
        dest.writeString(path);
        dest.writeString(serverUdn);
        dest.writeInt(position);
        dest.writeInt(duration);
        dest.writeInt(type);
        dest.writeInt(index);
    }
}

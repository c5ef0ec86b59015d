/*
 * Rebuilds a PAppInfo from a Parcel by reading the package name, the name and the type, in that
 * order, and whatever writes the parcel must use the same order.
 */
package com.nq.mdm.antivirusplugin.aidl.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.nq.mdm.aidl.param.PAppInfo;

final class AppInfoParcelCreator implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        String packageName = parcel.readString();
        String name = parcel.readString();
        int type = parcel.readInt();
        PAppInfo info = new PAppInfo();
        info.packageName = packageName;
        info.name = name;
        info.type = type;
        return info;
    }

    /**
     * Supplies typed PAppInfo arrays when lists of these objects are unparcelled.
     */
    public final Object[] newArray(int size)
    {
        return new PAppInfo[size];
    }
}

package com.nq.mdm.antivirusplugin.aidl.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.nq.mdm.aidl.param.PAppInfo;

final class AppInfoParcelCreator implements Parcelable.Creator
{

    /**
     * Reads package name, name and type in that order. Whatever writes the parcel must use the
     * same order.
     */
    public final Object createFromParcel(Parcel parcel)
    {
        String s = parcel.readString();
        String s1 = parcel.readString();
        int i = parcel.readInt();
        PAppInfo papp = new PAppInfo();
        papp.packageName = s;
        papp.name = s1;
        papp.type = i;
        return papp;
    }

    public final Object[] newArray(int i)
    {
        return new PAppInfo[i];
    }
}

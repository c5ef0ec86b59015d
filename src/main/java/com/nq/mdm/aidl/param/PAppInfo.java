package com.nq.mdm.aidl.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A threat as the MDM app sees it. Written as package name, name, type: the order both creators
 * (AppInfoCreator, antivirusplugin's AppInfoParcelCreator) read.
 */
public class PAppInfo implements Parcelable
{
	public static final Parcelable.Creator CREATOR = new AppInfoCreator();

	public String packageName;
	public String name;
	public int type;

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(packageName);
		parcel.writeString(name);
		parcel.writeInt(type);
	}
}

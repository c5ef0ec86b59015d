package com.nq.mdm.aidl.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds a PAppInfo from a Parcel whose fields arrive in write order.
 */
final class AppInfoCreator implements Parcelable.Creator
{
	public final Object createFromParcel(Parcel parcel)
	{
		// Field order is package name, name, then type, and must match the writer exactly.
		String s = parcel.readString();
		String s1 = parcel.readString();
		int i = parcel.readInt();
		PAppInfo pappinfo = new PAppInfo();
		pappinfo.packageName = s;
		pappinfo.name = s1;
		pappinfo.type = i;
		return pappinfo;
	}

	public final Object[] newArray(int i)
	{
		return new PAppInfo[i];
	}
}

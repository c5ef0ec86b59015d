/*
 * Rebuilds a PAppInfo from a Parcel by reading the package name, the name and the type in that
 * order, so the writer must write the same fields in the same order.
 */
package com.nq.mdm.aidl.param;

import android.os.Parcel;
import android.os.Parcelable;

final class AppInfoCreator implements Parcelable.Creator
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

	public final Object[] newArray(int size)
	{
		return new PAppInfo[size];
	}
}

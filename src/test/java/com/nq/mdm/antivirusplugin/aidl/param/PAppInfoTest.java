/*
 * Sends one threat action through AppActionEvent and checks that the Intent survives a parcel
 * round trip with its action, target package, action extra and PAppInfo extra. The PAppInfo is
 * then written out again and read back by two creators, PAppInfo.CREATOR and AppInfoParcelCreator,
 * and each must give the same packageName, name and type.
 */
package com.nq.mdm.antivirusplugin.aidl.param;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.nq.mdm.aidl.param.PAppInfo;
import com.nq.mdm.antivirusplugin.model.AppInfo;
import com.nq.mdm.antivirusplugin.task.AppActionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the threat action for the MDM app carries a PAppInfo that both creators read back. */
@RunWith(RobolectricTestRunner.class)
public class PAppInfoTest {

	@Test
	public void threatActionParcelIsReadByBothCreators() {
		AppInfo threat = new AppInfo("Bad App", "com.bad.app", "/data/app/bad.apk", AppInfo.TYPE_APP, "V");
		Intent intent = new AppActionEvent(RuntimeEnvironment.getApplication(), "2", threat).toIntent();
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinding to position 0 is needed; otherwise createFromParcel would start reading at the
		// end of the written data.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		// Without this class loader the extras bundle cannot resolve the PAppInfo class when the
		// extra is unparcelled.
		received.setExtrasClassLoader(PAppInfo.class.getClassLoader());
		assertEquals(AppActionEvent.ACTION, received.getAction());
		assertEquals("com.nq.mdm", received.getPackage());
		assertEquals("2", received.getStringExtra("action"));
		PAppInfo info = received.getParcelableExtra("appInfo");

		Parcelable.Creator[] creators = {PAppInfo.CREATOR, new AppInfoParcelCreator()};
		// Each creator reads its own fresh parcel written from the same info, so a creator that
		// read the fields in another order would fail on packageName, name or type.
		for (Parcelable.Creator creator : creators) {
			Parcel p = Parcel.obtain();
			info.writeToParcel(p, 0);
			p.setDataPosition(0);
			PAppInfo read = (PAppInfo) creator.createFromParcel(p);
			assertEquals("com.bad.app", read.packageName);
			assertEquals("Bad App", read.name);
			assertEquals(AppInfo.TYPE_APP, read.type);
		}
	}
}

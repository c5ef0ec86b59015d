/*
 * Handles clicks on both buttons of one untreated-virus row. The adapter gives the ignore button
 * and the uninstall button the same listener, and the listener tells them apart by comparing the
 * clicked view with the stored uninstall button. For the uninstall button, the label decides the
 * action: app entries open the system uninstall screen, and file entries are deleted from disk and
 * from the store. The ignore button and a successful delete both remove the entry from the
 * adapter's shared item list and refresh it.
 */
package com.nq.mdm.antivirusplugin.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.nq.mdm.antivirusplugin.R;
import com.nq.mdm.antivirusplugin.db.AppScanStore;
import com.nq.mdm.antivirusplugin.task.AppActionEvent;
import com.nq.mdm.antivirusplugin.util.EventPoster;
import com.nq.mdm.antivirusplugin.util.PermissionChecker;
import com.nq.mdm.antivirusplugin.model.AppInfo;

final class ButtonClickListener implements android.view.View.OnClickListener
{

    final Button button;
    final UntreatedVirusAdapter adapter;
    final AppInfo appInfo;

    ButtonClickListener(UntreatedVirusAdapter adapter, Button button, AppInfo appInfo)
    {
        this.adapter = adapter;
        this.button = button;
        this.appInfo = appInfo;
    }

    public final void onClick(View view)
    {
        if(view == button)
        {
            // Any label other than the delete string marks an app entry. An ACTION_DELETE intent
            // with a package: URI opens the uninstall screen, and the list is left unchanged here.
            if(!button.getText().toString().equals(adapter.context.getResources().getString(R.string.delete)))
            {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DELETE");
                intent.setData(Uri.parse((new StringBuilder("package:")).append(appInfo.getPackageName()).toString()));
                adapter.context.startActivity(intent);
            } else
            if(PermissionChecker.deleteFile(appInfo.getPath()))
            {
                // The entry leaves the list and the store only after PermissionChecker.deleteFile
                // succeeds for its path. Action "1" is then posted.
                adapter.items.remove(appInfo);
                adapter.notifyDataSetChanged();
                AppScanStore.remove(adapter.context, appInfo.getPackageName(), appInfo.getPath());
					EventPoster.post(new AppActionEvent(adapter.context, "1", appInfo));
            }
        } else
        {
				// Ignore posts action "2" before it drops the entry from the list. It does not
				// touch AppScanStore.
				EventPoster.post(new AppActionEvent(adapter.context, "2", appInfo));
            adapter.items.remove(appInfo);
            adapter.notifyDataSetChanged();
        }
    }
}

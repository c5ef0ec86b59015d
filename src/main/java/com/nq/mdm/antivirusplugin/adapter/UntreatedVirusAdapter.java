/*
 * Backs a list view of untreated threats, with one row per AppInfo in the list the caller
 * supplies. Each bind fills the row's icon and name, sets a button label that differs for files
 * and apps, and attaches a ButtonClickListener. That listener removes entries from items directly
 * and calls notifyDataSetChanged, so the caller's list is shared and changed in place.
 */
package com.nq.mdm.antivirusplugin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nq.mdm.antivirusplugin.R;
import com.nq.mdm.antivirusplugin.model.AppInfo;

import java.util.List;

public final class UntreatedVirusAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    /**
     * Package-private so ButtonClickListener can remove entries. getCount and getItem read this
     * list live.
     */
    List items;
    Context context;

    public UntreatedVirusAdapter(Context context, List items)
    {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public final List getItems()
    {
        return items;
    }

    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int position)
    {
        return items.get(position);
    }

    public final long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever an earlier entry is removed.
        return position;
    }

    public final View getView(int position, View view, ViewGroup parent)
    {
        VirusItemViewHolder holder;
        AppInfo appInfo;
        if(view== null)
        {
            // A recycled view is reused as it is. The widgets are still looked up with
            // findViewById on every bind, and the holder stored at the end is never read back
            // here.
            view= inflater.inflate(R.layout.untreated_virus_item, null);
        }
		ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
		TextView appName = (TextView)view.findViewById(R.id.app_name);
		Button ignore = (Button)view.findViewById(R.id.ignore_btn);
		Button uninstall = (Button)view.findViewById(R.id.uninstall_btn);
        appInfo = (AppInfo)items.get(position);
        Drawable drawable = appInfo.getIcon();
        if(drawable != null)
        {
				appIcon.setImageDrawable(drawable);
        } else
        {
			// Entries without an icon fall back to the generic file drawable.
			appIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_file));
        }
        // File entries get the delete label, which ButtonClickListener compares against to choose
        // deleting the file over uninstalling the app.
        if(AppInfo.TYPE_FILE == appInfo.getType())
        {
			uninstall.setText(R.string.delete);
			appName.setText(appInfo.getName());
        } else
        {
			uninstall.setText(R.string.uninstalled);
            appName.setText(appInfo.getName());
        }
        // A new listener is built on every bind, so a recycled row never keeps the previous
        // entry's AppInfo.
        ButtonClickListener listener = new ButtonClickListener(this, uninstall, appInfo);
			 ignore.setOnClickListener(listener);
			 uninstall.setOnClickListener(listener);
        holder = new VirusItemViewHolder();
        holder.icon = appIcon;
        holder.name = appName;
        holder.ignoreButton = ignore;
        holder.uninstallButton = uninstall;
			view.setTag(holder);
        return view;
    }
}

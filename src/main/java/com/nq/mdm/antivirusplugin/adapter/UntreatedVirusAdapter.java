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

/**
 * List adapter for untreated virus entries. ButtonClickListener removes entries from the shared
 * items list and then calls notifyDataSetChanged.
 */
public final class UntreatedVirusAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    List items;
    Context context;

    public UntreatedVirusAdapter(Context context1, List list1)
    {
        items = list1;
        inflater = LayoutInflater.from(context1);
        context = context1;
    }

    public final List getItems()
    {
        return items;
    }

    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int i)
    {
        return items.get(i);
    }

    public final long getItemId(int i)
    {
        // The position is the id, so ids shift whenever an earlier item is removed.
        return (long)i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        VirusItemViewHolder virusitemviewholder;
        AppInfo appinfo;
        if(view== null)
        {
            // A row is inflated only when no recycled view is supplied.
            view= inflater.inflate(R.layout.untreated_virus_item, null);
        }
		ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
		TextView appName = (TextView)view.findViewById(R.id.app_name);
		Button ignore = (Button)view.findViewById(R.id.ignore_btn);
		Button uninstall = (Button)view.findViewById(R.id.uninstall_btn);
        appinfo = (AppInfo)items.get(i);
        Drawable drawable = appinfo.getIcon();
        if(drawable != null)
        {
				appIcon.setImageDrawable(drawable);
        } else
        {
			// Falls back to a bundled file icon when the app has no icon.
			appIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_file));
        }
        // Type 1 labels the action button delete, and any other type labels it uninstall.
        // ButtonClickListener compares this label to choose its action, so the text also acts as
        // state.
        if(1 == appinfo.getType())
        {
			uninstall.setText(R.string.delete);
			appName.setText(appinfo.getName());
        } else
        {
			uninstall.setText(R.string.uninstalled);
            appName.setText(appinfo.getName());
        }
        // One listener serves both buttons and tells them apart by checking whether the clicked
        // view is uninstall.
        ButtonClickListener buttonclicklistener = new ButtonClickListener(this, uninstall, appinfo);
			 ignore.setOnClickListener(buttonclicklistener);
			 uninstall.setOnClickListener(buttonclicklistener);
        virusitemviewholder = new VirusItemViewHolder();
        virusitemviewholder.icon = appIcon;
        virusitemviewholder.name = appName;
        virusitemviewholder.ignoreButton = ignore;
        virusitemviewholder.uninstallButton = uninstall;
			view.setTag(virusitemviewholder);
        return view;
    }
}

/*
 * Holds the four widgets of one untreated-virus row, and the adapter stores it as the row view's
 * tag.
 */
package com.nq.mdm.antivirusplugin.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class VirusItemViewHolder
{

    ImageView icon;
    TextView name;
    Button ignoreButton;
    Button uninstallButton;
}

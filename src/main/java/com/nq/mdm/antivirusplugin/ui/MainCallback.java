package com.nq.mdm.antivirusplugin.ui;

/**
 * Implemented by the host activity; mode 1 hides the "more" menu item.
 */
public interface MainCallback {
	void setMode(int mode);
}

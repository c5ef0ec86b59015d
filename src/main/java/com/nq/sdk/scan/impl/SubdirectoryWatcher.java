/*
 * Observes one directory and forwards each event to the parent FileWatcher with the directory
 * joined to the relative name, so the parent keys pending scans by full path.
 */
package com.nq.sdk.scan.impl;

import android.os.FileObserver;

final class SubdirectoryWatcher extends FileObserver{

	private String path;
	final FileWatcher parent;

	public SubdirectoryWatcher(FileWatcher parent,String path,int mask){
		super(path,mask);
		this.parent = parent;
		this.path = path;
	}
	
	@Override
	public void onEvent(int event, String path){
		parent.onEvent(event, this.path + "/" + path);
	} 

}

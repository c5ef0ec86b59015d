/*
 * Watches a directory tree for finished writes and schedules a delayed scan of each file.
 * startWatching builds one SubdirectoryWatcher per directory on a background thread through
 * WatchStartTask, and each forwards events to onEvent with full paths. A CLOSE_WRITE posts a scan
 * ten seconds later on the handler, under a per-path token kept in pendingEvents. A MODIFY or
 * CREATE on a path that is already pending cancels its posted scan. stopWatching stops all
 * subwatchers and clears the list, so startWatching can build it again.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public final class FileWatcher extends FileObserver{
	 private String rootPath;
	private Map pendingEvents = new HashMap();
	List subWatchers;
	/**
	 * Tasks posted here run on the looper of the thread that built this watcher.
	 */
	private Handler handler = new Handler(Looper.myLooper());
	
	int eventMask;
	Context context;
	
	public FileWatcher(String path, Context context) {
        this(path, context,(byte)0);
        this.context = context;
    }

    private FileWatcher(String path, Context context,byte mask) {
        super(path, ALL_EVENTS);
        rootPath = path;
        eventMask = ALL_EVENTS;
        this.context = context;
    }
    
	public void scanNewFile(String filePath) {
		if (null == filePath) {
			return ;
		}
		
				Thread scanThread = new Thread(new FileScanTask(this, filePath));
				scanThread.start();
		
	}
    
	@Override
	public void onEvent(int event, String path){
		Object token = pendingEvents.get(path) ;
		Object newToken =new Object();
		
		switch(event){
		case FileObserver.CLOSE_WRITE:
			if (!pendingEvents.containsKey(path)) {
				handler.removeCallbacksAndMessages(newToken);			
				handler.postAtTime(new NewFileScanTask(this,path), newToken, SystemClock.uptimeMillis() + 10000);
				pendingEvents.put(path, newToken) ;
			} else {
				if(token!=null){
					handler.removeCallbacksAndMessages(token);
				}
				
				// A repeat close on a pending path reposts under that path's original token, so
				// the path stays in pendingEvents and later events keep finding it.
				handler.postAtTime(new RepeatFileScanTask(this,path), token, SystemClock.uptimeMillis() + 10000);
			}
			
			break;
		case FileObserver.MODIFY:
		case FileObserver.CREATE:
			if(pendingEvents.containsKey(path)){
				if(token!=null){
					handler.removeCallbacksAndMessages(token);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void startWatching() {
		if (subWatchers == null) {
			subWatchers = new ArrayList();

			Stack pathStack = new Stack();
			pathStack.push(rootPath);

			Thread watchStartThread = new Thread(new WatchStartTask(this, pathStack));
			watchStartThread.start();
		}
	}

	@Override
	public void stopWatching() {
		if (subWatchers != null) {
			for (Iterator i = subWatchers.iterator(); i.hasNext();) {
				SubdirectoryWatcher subWatcher = (SubdirectoryWatcher) i.next();
				subWatcher.stopWatching();
			}

			subWatchers.clear();
			subWatchers = null;
		}
	}
}

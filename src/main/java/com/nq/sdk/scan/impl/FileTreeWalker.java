/*
 * Walks a directory tree one entry at a time, using a single Vector as its work list. start lists
 * the top level; next removes the head and, for a directory, inserts its children at the front, so
 * the walk goes depth first. countFiles is a separate static breadth-first count of regular files
 * and does not touch the work list. Call start before next, and use hasNext to see whether entries
 * remain.
 */
package com.nq.sdk.scan.impl;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public final class FileTreeWalker{
	private Vector pendingFiles = new Vector();
	
	FileTreeWalker(){
	}
	
	
	/**
	 * Files are inserted at index 0 one by one, so they land at the head in reverse listing order,
	 * and offset counts them so each subdirectory goes just after them. With children a.txt, d1,
	 * b.txt, the head becomes b.txt, a.txt, d1, ahead of the older entries.
	 */
	private void expandDirectory(FileEntry entry){
		try{
			File file = new File(entry.path);
			int offset = 0;
			File[] subFiles = file.listFiles();
			
			if(subFiles!=null){
				for(int i=0; i<subFiles.length; i++){
					if(!subFiles[i].isDirectory()){
						FileEntry subFileEntry = new FileEntry(subFiles[i].getAbsolutePath(),false, entry.depth+1);
						pendingFiles.insertElementAt(subFileEntry,0);
						offset++;
					}else if(subFiles[i].isDirectory()){
						FileEntry subFileEntry = new FileEntry(subFiles[i].getAbsolutePath(),true, entry.depth+1);
						pendingFiles.insertElementAt(subFileEntry,offset);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static int countFiles(String path){
		int nFiles = 0;
		List<File> list = new LinkedList<File>();
		File root = new File(path);
		list.add(root);
		
		while (!list.isEmpty()) {
			File f = list.remove(0);
			File[] subFiles = f.listFiles();
			
			if (subFiles != null) {
				for (int i = 0; i < subFiles.length; i++) {
					if (subFiles[i].isDirectory()) {
						list.add(subFiles[i]);
					} else {
						nFiles++;
					}
				}
			}
		}
		
		return nFiles;
	}

	public final FileEntry next(){
		FileEntry nextFile = null;
		
		if(pendingFiles.size() != 0){
			nextFile = (FileEntry)pendingFiles.elementAt(0);
			pendingFiles.remove(0);
			
			if(nextFile.isDirectory)
				expandDirectory(nextFile);
		}
		
		return nextFile;
	}
	
	public final void start(String startDir) {
		int offset = 0;
		pendingFiles.removeAllElements();
		
		try{
			File root = new File(startDir);
			File[] subFiles = root.listFiles();
			
			if(subFiles != null){
				for(int i=0; i<subFiles.length; i++){
					if(subFiles[i].isDirectory()){
						FileEntry subEntry = new FileEntry(subFiles[i].getAbsolutePath(),true, 0);
						// A top-level directory is expanded at once, so next returns its children
						// but never the directory entry itself.
						expandDirectory(subEntry);
					}else{
						FileEntry subEntry = new FileEntry(subFiles[i].getCanonicalPath(),false, 0);
						pendingFiles.insertElementAt(subEntry,offset);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public final boolean hasNext(){
		return !pendingFiles.isEmpty();
	}
}

/*
 * Holds one walked path, whether it is a directory, and its depth below the start directory.
 */
package com.nq.sdk.scan.impl;

final class FileEntry{
	public String  path;
	public boolean isDirectory;
	public int depth;
	
	FileEntry(String path, boolean isDirectory, int depth){
		this.isDirectory = isDirectory;
		this.path = path;
		this.depth = depth;
	}
}

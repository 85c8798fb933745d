package com.quarizo.microinfo.cache;

public class FileCache {
	private static final FileCache FILE_CACHE = new FileCache();
	private FileCache(){
	}
	
	public static FileCache getInstance(){
		return FILE_CACHE;
	}
	
	public void clear(){
		// Requires cacheDir to be set first. Removes the cached image files in it.
		for(java.io.File file:DataCache.getInstance().cacheDir.listFiles()){
			file.delete();
		}
	}
}

package com.quarizo.microinfo.cache;

public class FileCache {
	private static final FileCache FILE_CACHE = new FileCache();
	private FileCache(){
	}
	
	public static FileCache getInstance(){
		return FILE_CACHE;
	}
	
	public void clear(){
		// Requires cacheDir to be set first. File.delete removes only a file or an empty
		// directory.
		DataCache.getInstance().cacheDir.delete();
	}
}

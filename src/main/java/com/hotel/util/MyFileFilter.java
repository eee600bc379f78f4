/*
 * Selects plain files, not directories, whose names start with any of the given prefixes.
 */
package com.hotel.util;

import java.io.File;
import java.io.FileFilter;

public class MyFileFilter implements FileFilter{

	//判断prefix前缀
	private String[] prefixes = null;
	
	public MyFileFilter(String[] prefixes){
		this.prefixes = prefixes;
	}

	@Override
	public boolean accept(File pathname) {
		// A null prefix array rejects every file, and an empty array falls through the loop to
		// false.
		if(pathname.isDirectory()||prefixes==null) return false;
		String pname = pathname.getName();
		for(String temp:prefixes){
			if(pname.startsWith(temp)) return true;
		}
		return false;
	}

}

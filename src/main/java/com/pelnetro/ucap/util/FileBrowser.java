/*
 * Lists the plain files in one directory whose names match a regex, sorted by name.
 */
package com.pelnetro.ucap.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 目录文件浏览
 */
public class FileBrowser {

	/**
	 * 取得目录下名称符合正则表达式的文件名(不含路径，按名称排序)
	 * @param dir 目录
	 * @param regex 文件名的正则表达式
	 * @return 文件名列表，目录不存在时为空列表
	 */
	public static List<String> getFileNames(String dir, String regex) {
		List<String> names = new ArrayList<String>();
		if (dir == null) {
			return names;
		}
		// listFiles gives null when the path isn't a readable directory, which yields an empty
		// list.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return names;
		}
		for (int i = 0; i < files.length; i++) {
			// String.matches needs the whole name to match, e.g. ".*\\.xml" for XML files.
			// Subdirectories are skipped, and a null regex accepts every file.
			if (files[i].isFile() && (regex == null || files[i].getName().matches(regex))) {
				names.add(files[i].getName());
			}
		}
		// Sorting compares char values, so "B.xml" comes before "a.xml".
		String[] sorted = names.toArray(new String[names.size()]);
		Arrays.sort(sorted);
		return new ArrayList<String>(Arrays.asList(sorted));
	}
}

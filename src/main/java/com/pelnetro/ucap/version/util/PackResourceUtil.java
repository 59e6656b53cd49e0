/*
 * Finds files under a web-app root that changed after a given time, and copies lists of relative
 * paths from one root directory to another. findPackResFiles walks the tree recursively and
 * returns paths relative to the root, using equalsUnpackRes for exact-match exclusions and
 * re-adding the separately listed extra paths. The instance copy methods split a "<>"-joined name
 * string, keep or drop names by ".jar" or "web.xml", and hand the result to copyFileList.
 * copyFileList confines both ends with isWithinDir and gathers failure text instead of throwing.
 * main runs the scan, the copy, zip, unzip and loading a class by name, in that order.
 */
package com.pelnetro.ucap.version.util;

import com.pelnetro.ucap.appInterface.IResourceVersion;
import com.pelnetro.ucap.util.Zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PackResourceUtil {
	/**
	 * Runs with hard-coded sample paths. A bad date ends the run at the parse, before any scan or
	 * copy. After that, the zip and unzip steps each catch their own IOException, so a failed zip
	 * still lets the unzip attempt run.
	 */
	public static void main(String args[]) {
		System.out.println(Integer.MAX_VALUE);
		String rootDir = "D:/test/ucapPlatform/WebRoot";
		String unpackRes = "WEB-INF/classes";
		String otherRes = "WEB-INF/classes/com/test";
		String lastPackTime = "2010-7-17 22:11:22";
		try {
			// Paths use the platform separator because findPackResFiles builds names with
			// File.separator and matches exclusions by exact string, so an entry written with "/"
			// would never match on Windows.
			rootDir = rootDir.replace("/", File.separator);
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date lastPackDate = format.parse(lastPackTime);
			List<String> unpackResList = new ArrayList<String>();
			unpackResList.add(unpackRes.replace("/", File.separator));
			unpackResList.add("WEB-INF/lib".replace("/", File.separator));
			unpackResList.add("uistyle".replace("/", File.separator));
			unpackResList.add("uistyle/images/flex".replace("/", File.separator));
			unpackResList.add("WEB-INF/classes/com/test/action".replace("/", File.separator));
			List<String> otherResList = new ArrayList<String>();
			otherResList.add(otherRes.replace("/", File.separator));
			otherResList.add("WEB-INF/classes/globalsession.xml".replace("/", File.separator));
			otherResList.add("uistyle/images".replace("/", File.separator));
			// rootDir is passed twice: the first is the directory to scan, and the second is the
			// prefix stripped from every result.
			List<String> copyFiles = findPackResFiles(rootDir, rootDir, unpackResList, otherResList, lastPackDate);
			String applyRootDir = "D:/test/copy";
			copyFileList(copyFiles, rootDir, applyRootDir.replace("/", File.separator));
			String zipPath = "D:/test/test.zip".replace("/", File.separator);
			File zipFile = new File(zipPath);
			File applyRootDirFile = new File(applyRootDir);
			List<File> fileList = new ArrayList<File>();
			fileList.add(applyRootDirFile);
			try {
				Zip zip = new Zip();
				zip.zip(fileList, zipFile);
			} catch (IOException iex) {
				iex.printStackTrace();
			}
			String descDirectory = "D:/test/unzip".replace("/", File.separator);
			try {
				zipFile = new File(zipPath);
				Zip zip = new Zip();
				zip.unZip(zipFile, descDirectory);
			} catch (IOException iex) {
				iex.printStackTrace();
			}
			try {
				String resourceVersionStr = "com.pelnetro.ucap.packres.ResourceVersion";
				IResourceVersion rv = (IResourceVersion) Class.forName(resourceVersionStr).newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		} catch (ParseException e) {
			System.out.println("日期转换失败!");
			e.printStackTrace();
		}
	}

	/**
	 * 得到增量资源
	 * 
	 * @param rootDir
	 *  项目存储路径
	 * @param lastPackTime
	 *  最后一次打包时间
	 *  例如：
	 *  2010-5-24 00:06:59
	 * @param unpackResList
	 *  不打包的资源
	 *  例如：
	 *  WEB-INF/classes
	 *  WEB-INF/lib
	 *  uistyle
	 *  uistyle/images/flex
	 *  WEB-INF/classes/com/test/action
	 * @param otherResList
	 *  单独打包规则
	 *  例如：
	 *  WEB-INF/classes/com/test
	 *  WEB-INF/classes/globalsession.xml
	 *  uistyle/images
	 * @return
	 *  需打包的文件列表
	 */
	public List<String> getPackResFiles(String rootDir, String lastPackTime, List<String> unpackResList,
	        List<String> otherResList) {
		// If parsing fails, lastPackDate stays null and the exception is only printed. The scan
		// then throws NullPointerException at the first file, because Date.after(null) throws.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date lastPackDate = null;
		try {
			lastPackDate = format.parse(lastPackTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return findPackResFiles(rootDir, rootDir, unpackResList, otherResList, lastPackDate);
	}

	/**
	 * 文件复制接口
	 * @param fileNames
	 * 文件名，格式：文件1<>文件2……
	 * @param rootDir
	 * 文件复制根目录
	 * @param applyRootDir
	 * 复制应用根目录
	 * @return
	 * 错误提示 
	 */
	public String copyFile(String fileNames, String rootDir, String applyRootDir, String dirType) {
		List<String> copyFiles = new ArrayList<String>();
		String splitFile = "<>";
		// String.split takes a regex, and "<>" has no special characters, so it splits literally.
		// Trailing empty pieces are dropped, and an empty input gives one empty name, which
		// copyFileList skips.
		String[] copyList = fileNames.split(splitFile);
		for (String c : copyList) {
			// This is a case-insensitive substring test, so "lib\a.JAR" is left out, and so is any
			// name that merely contains ".jar".
			if (c != null && c.toLowerCase().indexOf(".jar") == -1) {
				copyFiles.add(c);
			}
		}
		String error = "";
		// A null or empty dirType goes to the three-argument overload, which passes "" and so
		// copies the relative paths unchanged.
		if (StringUtils.isNotEmpty(dirType)) {
			error = copyFileList(copyFiles, rootDir, applyRootDir, dirType);
		} else {
			error = copyFileList(copyFiles, rootDir, applyRootDir);
		}
		if (StringUtils.isNotEmpty(error)) {
			return error;
		} else {
			return "";
		}
	}

	/**
	 * 文件复制接口
	 * @param fileNames
	 * 文件名，格式：文件1<>文件2……
	 * @param rootDir
	 * 文件复制根目录
	 * @param applyRootDir
	 * 复制应用根目录
	 * @return
	 * 错误提示 
	 */
	public String copyExceptWebXMLFile(String fileNames, String rootDir, String applyRootDir, String dirType) {
		List<String> copyFiles = new ArrayList<String>();
		String splitFile = "<>";
		String[] copyList = fileNames.split(splitFile);
		for (String c : copyList) {
			// Drops both jars and any name containing "web.xml", such as "WEB-INF\web.xml" and
			// also "myweb.xml".
			if (c != null && c.toLowerCase().indexOf(".jar") == -1 && c.toLowerCase().indexOf("web.xml") == -1) {
				copyFiles.add(c);
			}
		}
		String error = "";
		if (StringUtils.isNotEmpty(dirType)) {
			error = copyFileList(copyFiles, rootDir, applyRootDir, dirType);
		} else {
			error = copyFileList(copyFiles, rootDir, applyRootDir);
		}
		if (StringUtils.isNotEmpty(error)) {
			return error;
		} else {
			return "";
		}
	}

	/**
	 * 文件复制接口
	 * @param fileNames
	 * 文件名，格式：文件1<>文件2……
	 * @param rootDir
	 * 文件复制根目录
	 * @param applyRootDir
	 * 复制应用根目录
	 * @return
	 * 错误提示 
	 */
	public String copyFile(String fileNames, String rootDir, String applyRootDir) {
		return copyFile(fileNames, rootDir, applyRootDir, "");
	}

	/**
	 * 文件复制接口
	 * @param fileNames
	 * 文件名，格式：文件1<>文件2……
	 * @param rootDir
	 * 文件复制根目录
	 * @param applyRootDir
	 * 复制应用根目录
	 * @return
	 * 错误提示 
	 */
	public String copyJarFile(String fileNames, String rootDir, String applyRootDir, String dirType) {
		List<String> copyFiles = new ArrayList<String>();
		String splitFile = "<>";
		String[] copyList = fileNames.split(splitFile);
		for (String c : copyList) {
			// This is the complement of copyFile's filter: only names containing ".jar" pass.
			if (c != null && c.toLowerCase().indexOf(".jar") > -1) {
				copyFiles.add(c);
			}
		}
		String error = "";
		if (StringUtils.isNotEmpty(dirType)) {
			error = copyFileList(copyFiles, rootDir, applyRootDir, dirType);
		} else {
			error = copyFileList(copyFiles, rootDir, applyRootDir);
		}
		if (StringUtils.isNotEmpty(error)) {
			return error;
		} else {
			return "";
		}
	}

	/**
	 * 文件复制接口
	 * @param fileNames
	 * 文件名，格式：文件1<>文件2……
	 * @param rootDir
	 * 文件复制根目录
	 * @param applyRootDir
	 * 复制应用根目录
	 * @return
	 * 错误提示 
	 */
	public String copyJarFile(String fileNames, String rootDir, String applyRootDir) {
		return copyJarFile(fileNames, rootDir, applyRootDir, "");
	}

	/**
	 * 文件复制接口
	 * @param fileNames
	 * 文件名，格式：文件1<>文件2……
	 * @param rootDir
	 * 文件复制根目录
	 * @param applyRootDir
	 * 复制应用根目录
	 * @return
	 * 错误提示 
	 */
	public String copyWebXMLFile(String fileNames, String rootDir, String applyRootDir, String dirType) {
		List<String> copyFiles = new ArrayList<String>();
		String splitFile = "<>";
		String[] copyList = fileNames.split(splitFile);
		for (String c : copyList) {
			// Keeps only names containing "web.xml"; this is the one case copyExceptWebXMLFile
			// leaves out.
			if (c != null && c.toLowerCase().indexOf("web.xml") > -1) {
				copyFiles.add(c);
			}
		}
		String error = "";
		if (StringUtils.isNotEmpty(dirType)) {
			error = copyFileList(copyFiles, rootDir, applyRootDir, dirType);
		} else {
			error = copyFileList(copyFiles, rootDir, applyRootDir);
		}
		if (StringUtils.isNotEmpty(error)) {
			return error;
		} else {
			return "";
		}
	}

	/**
	 * 文件复制接口
	 * @param copyFiles
	 * 要复制的文件列表
	 * @param rootDir
	 * 文件复制根目录
	 * @param applyRootDir
	 * 复制应用根目录
	 */
	public static String copyFileList(List<String> copyFiles, String rootDir, String applyRootDir, String dirType) {
		System.out.println("开始复制文件……");
		String error = "";
		// Each file fails or is skipped on its own, and the loop always moves on to the next
		// entry.
		for (String copyFile : copyFiles) {
			if (StringUtils.isEmpty(copyFile)) {
				continue;
			}
			String applyCopyFile = copyFile;
			String rootCopyFile = copyFile;
			// dirType "1": strip the first path segment from source and target; "2": from target only
			int index = applyCopyFile.indexOf(File.separator);
			if (StringUtils.isNotEmpty(applyCopyFile) && "1".equals(dirType)) {
				applyCopyFile = applyCopyFile.substring(index + 1);
				rootCopyFile = rootCopyFile.substring(index + 1);
			} else if (StringUtils.isNotEmpty(applyCopyFile) && "2".equals(dirType)) {
				applyCopyFile = applyCopyFile.substring(index + 1);
			}
			String newCopyPath = applyRootDir + File.separator + applyCopyFile;
			// copyFile now holds the full source path, and the error messages show that full path.
			copyFile = rootDir + File.separator + rootCopyFile;
			FileInputStream sourceStream = null;
			FileOutputStream targetStream = null;
			try {
				// Canonical checks reject any name that resolves outside its root, such as "..\x".
				// Such a name is reported in the error text and not copied.
				if (!isWithinDir(rootDir, copyFile) || !isWithinDir(applyRootDir, newCopyPath)) {
					error += new StringBuilder("文件【").append(copyFile).append("】到文件【").append(newCopyPath)
					        .append("】失败;").toString();
					continue;
				}
				File tempFile = new File(copyFile);
				// A missing source is skipped quietly and adds no error text.
				if (!tempFile.exists()) {
					continue;
				}
				sourceStream = new FileInputStream(copyFile);
				// newCopyPath always contains a separator, because one is inserted when it is
				// built, so lastIndexOf never returns -1 here.
				File dir = new File(newCopyPath.substring(0, newCopyPath.lastIndexOf(File.separator)));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				targetStream = new FileOutputStream(newCopyPath);
				// The buffer is sized by available(). A zero result is reported on the console
				// only, and the target was already opened, so an empty file is left at
				// newCopyPath.
				byte[] buffer = new byte[sourceStream.available()];
				if (sourceStream.available() < 1) {
					System.out.println("文件：“" + copyFile + "“，无法拷贝，请您检查文件，并自行拷贝文件到“" + dir + "“");
					targetStream.close();
					sourceStream.close();
					continue;
				}
				while (sourceStream.read(buffer) != -1) {
					targetStream.write(buffer);
				}
				// The finally block closes the streams again; closing a closed file stream has no
				// effect.
				targetStream.flush();
				targetStream.close();
				sourceStream.close();
			} catch (Exception e) {
				// Any exception lands here, including IOException from canonicalizing paths in
				// isWithinDir, and records the same message.
				error += new StringBuilder("文件【").append(copyFile).append("】到文件【").append(newCopyPath).append("】失败;")
				        .toString();
			} finally {
				try {
					if (targetStream != null) {
						targetStream.close();
					}
				} catch (IOException e) {
				}
				try {
					if (sourceStream != null) {
						sourceStream.close();
					}
				} catch (IOException e) {
				}
			}
		}
		System.out.println("结束复制文件……");
		System.out.println(error);
		// The manual-copy hint is added only when at least one file failed.
		if (StringUtils.isNotEmpty(error)) {
			error += "可以尝试手动复制这些文件进行更新！";
		}
		return error;
	}

	/**
	 * 文件复制接口
	 * @param copyFiles
	 * 要复制的文件列表
	 * @param rootDir
	 * 文件复制根目录
	 * @param applyRootDir
	 * 复制应用根目录
	 */
	public static String copyFileList(List<String> copyFiles, String rootDir, String applyRootDir) {
		return copyFileList(copyFiles, rootDir, applyRootDir, "");
	}

	/**
	 * Canonicalizing resolves "..". Comparing against base plus a separator keeps siblings out:
	 * with base D:\test\copy, the path D:\test\copy2\a equals neither base nor starts with
	 * "D:\test\copy\", so it returns false.
	 */
	private static boolean isWithinDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir + File.separator).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * 查询需打包的文件
	 * @param rootDir
	 * 当前查找目录
	 * @param rootPath
	 * 项目存储路径
	 * @param unpackResList
	 * 不打包的资源
	 * 例如：
	 * "WEB-INF/classes", "WEB-INF/lib", "uistyle", "uistyle/images/flex", "WEB-INF/classes/com/test/action"
	 * @param otherResList
	 * 单独打包规则
	 * 例如：
	 * "WEB-INF/classes/com/test", "WEB-INF/classes/globalsession.xml", "uistyle/images"
	 * @param lastPackDate
	 * 最后一次打包时间
	 * 例如：
	 * 2010-5-24 00:06:59
	 */
	private static List<String> findPackResFiles(String rootDir, String rootPath, List<String> unpackResList,
	        List<String> otherResList, Date lastPackDate) {
		List<String> files = new ArrayList<String>();
		File parentDir = new File(rootDir);
		String[] list = parentDir.list();
		if (list != null) {
			for (String s : list) {
				// Builds the child's full path from the directory being scanned, not from the
				// project root.
				String name = rootDir + File.separator + s;
				File instance = new File(name);
				if (instance.isFile()) {
					// The test is strict: a file modified exactly at lastPackDate is left out.
					if ((new Date(instance.lastModified())).after(lastPackDate)) {
						// Removes the root prefix to give a relative path such as
						// "WEB-INF\web.xml", which is the form the exclusions and copyFileList
						// expect.
						name = name.replace(rootPath + File.separator, "");
						// A file is excluded only when its own relative path is listed. Files
						// inside an excluded directory never get here, because the directory is
						// skipped below.
						if (!equalsUnpackRes(unpackResList, name, rootPath)) {
							files.add(name);
						}
					}
				} else {
					// An excluded directory is skipped with its whole subtree. So is a directory
					// named CVS, in any case, directly inside the one being scanned.
					if (equalsUnpackRes(unpackResList, name, rootPath)
					        || (name.equalsIgnoreCase(rootDir + File.separator + "CVS"))) {
						continue;
					}
					// Recursing with null extras means the extra paths are handled only at the
					// top-level call.
					files.addAll(findPackResFiles(name, rootPath, unpackResList, null, lastPackDate));
				}
			}
		}
		if (otherResList == null || otherResList.isEmpty()) {
			return files;
		}
		// Extras are resolved against the top-level root. An extra file bypasses the exclusions,
		// but an extra directory is still walked with unpackResList, so for "uistyle\images" its
		// "flex" child stays excluded. Results are not de-duplicated.
		for (String otherRes : otherResList) {
			if ("".equals(otherRes.trim())) {
				continue;
			}
			String name = rootDir + File.separator + otherRes;
			File instance = new File(name);
			if (instance.isFile()) {
				if ((new Date(instance.lastModified())).after(lastPackDate)) {
					name = name.replace(rootPath + File.separator, "");
					files.add(name);
				}
			} else {
				// A path that does not exist is not a file, so it recurses. list() then returns
				// null, and the call adds nothing.
				files.addAll(findPackResFiles(name, rootPath, unpackResList, null, lastPackDate));
			}
		}
		return files;
	}

	/**
	 * 判断是否属于不打包的资源
	 * @param unpackResList
	 * @param name
	 * @param rootPath
	 * @return
	 */
	private static boolean equalsUnpackRes(List<String> unpackResList, String name, String rootPath) {
		// This is an exact, case-sensitive List.indexOf match on the relative path, not a prefix
		// test.
		if (unpackResList.indexOf(name.replace(rootPath + File.separator, "")) > -1) {
			return true;
		} else {
			return false;
		}
	}
}

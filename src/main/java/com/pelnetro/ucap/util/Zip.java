/*
 * Creates zip archives from files or directory trees, and extracts archives into a directory. zip
 * walks each input recursively through addEntry, using relative entry names that start at each
 * input's own name. unZip resolves every entry against the canonical target directory before
 * writing anything for it. Each stream opened here is closed in a finally block.
 */
package com.pelnetro.ucap.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * zip压缩与解压
 */
public class Zip {

	public Zip() {
	}

	/**
	 * 把文件或目录压缩为zip文件，目录连同目录名一起递归压缩
	 * @param files 要压缩的文件或目录
	 * @param zipFile 生成的zip文件
	 * @throws IOException
	 */
	public void zip(List<File> files, File zipFile) throws IOException {
		// Creates missing parent directories so that FileOutputStream can create the archive file.
		File parent = zipFile.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			for (File file : files) {
				// Each top-level input is named by its own name without parent path. A directory
				// "conf" holding "a.xml" yields the entries "conf/" and "conf/a.xml".
				addEntry(out, file, file.getName());
			}
		} finally {
			out.close();
		}
	}

	private void addEntry(ZipOutputStream out, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			// A trailing "/" marks the entry as a directory, so empty directories survive
			// extraction.
			out.putNextEntry(new ZipEntry(entryName + "/"));
			out.closeEntry();
			// listFiles gives null when the directory cannot be read, and such a directory is
			// stored with no children.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addEntry(out, child, entryName + "/" + child.getName());
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(entryName));
		InputStream in = new FileInputStream(file);
		try {
			IOUtils.copy(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	/**
	 * 把zip文件解压到目录下
	 * @param zipFile zip文件
	 * @param destDir 目标目录
	 * @throws IOException 文件无法读取，或条目路径超出目标目录
	 */
	public void unZip(File zipFile, String destDir) throws IOException {
		// Canonicalising the target directory lets it be compared with each entry's canonical
		// path.
		File dest = new File(destDir).getCanonicalFile();
		if (!dest.exists()) {
			dest.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dest, entry.getName()).getCanonicalFile();
				// An entry must resolve to the target directory or somewhere below it. With dest
				// /data/up, the entry "../x" resolves to /data/x and throws IOException. The
				// appended separator also keeps /data/up2 from passing as a prefix match.
				if (!target.getPath().startsWith(dest.getPath() + File.separator) && !target.equals(dest)) {
					throw new IOException("zip条目超出目标目录：" + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent directories are created per file, because an archive may list a file
				// before its directory entry, or have no directory entry at all.
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					IOUtils.copy(in, out);
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}

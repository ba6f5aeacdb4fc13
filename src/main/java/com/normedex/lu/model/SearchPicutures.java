/*
 * Walks a folder tree depth first and passes the path of each file whose name ends with a suffix
 * from MainActivity.arryKind, from index 1 on, to the registered callback. getPictures blocks
 * until the walk ends and brackets it with the volatile successTag, so another thread can poll for
 * the end. The callback must be set before getPictures is called.
 */
package com.normedex.lu.model;

import com.normedex.mains.MainActivity;

import java.io.File;

/**
 * 遍历目录和所有子目录，把每个图片文件的路径交给 FileSearchInterface
 */
public class SearchPicutures {
	public interface FileSearchInterface {
		void fetchFile(String file);
	}

	private FileSearchInterface fileSearchInterface;
	private volatile boolean successTag = false;

	public void setFileSearchInterface(FileSearchInterface fileSearchInterface) {
		this.fileSearchInterface = fileSearchInterface;
	}

	/** 扫描进行中为 false，扫描结束后为 true */
	public boolean getSuccessTag() {
		return successTag;
	}

	public void getPictures(String path) {
		successTag = false;
		search(new File(path));
		successTag = true;
	}

	private void search(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a folder that can't be read and for a non-folder, so that
		// branch is skipped instead of failing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				search(file);
			} else {
				// 分类标签的后缀名，第 0 个是"全部"
				for (int i = 1; i < MainActivity.arryKind.length; i++) {
					if (file.getName().endsWith(MainActivity.arryKind[i])) {
						fileSearchInterface.fetchFile(file.getPath());
						break;
					}
				}
			}
		}
	}
}

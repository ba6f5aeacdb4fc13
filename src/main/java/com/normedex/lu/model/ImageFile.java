/*
 * Holds a picture's full path and its byte size; there are no setters, and the grid adapter adds
 * up the sizes for its total.
 */
package com.normedex.lu.model;

/**
 * 一张图片：完整路径和大小（字节）
 */
public class ImageFile {
	private String longName;
	private long size;

	public ImageFile(String longName, long size) {
		this.longName = longName;
		this.size = size;
	}

	public String getLongName() {
		return longName;
	}

	public long getSize() {
		return size;
	}
}

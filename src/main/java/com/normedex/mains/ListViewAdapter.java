/*
 * Backs the picture grid with a list of ImageFile and decodes each thumbnail from disk whenever a
 * cell is bound. In delete mode each cell shows its delete view, whose click passes the cell's
 * path and position to the registered deleteInterfaceUpdateView and leaves the removal to it.
 * setArrayName keeps the given list by reference, and getArrayList and getAllSize read that same
 * list, so the caller's later edits show up here.
 */
package com.normedex.mains;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.normedex.lu.model.ImageFile;

import java.util.ArrayList;

/**
 * 图片网格的适配器：缩略图，删除模式下显示删除标记
 */
public class ListViewAdapter extends BaseAdapter {
	public interface deleteInterfaceUpdateView {
		void deleteListViewItem(String selectPicturePaths, int position);
	}

	private Context context;
	private ArrayList<ImageFile> arrayName = new ArrayList<ImageFile>();
	private boolean deleteShowFlag = false;
	private deleteInterfaceUpdateView deleteInterface;

	public ListViewAdapter(Context context) {
		this.context = context;
	}

	/** null 表示清空 */
	public void setArrayName(ArrayList<ImageFile> arrayName) {
		this.arrayName = arrayName == null ? new ArrayList<ImageFile>() : arrayName;
	}

	public ArrayList<ImageFile> getArrayList() {
		return arrayName;
	}

	public void setDeleteShowFlag(boolean deleteShowFlag) {
		this.deleteShowFlag = deleteShowFlag;
	}

	public boolean getDeleteShowFlag() {
		return deleteShowFlag;
	}

	public void setDeleteInterface(deleteInterfaceUpdateView deleteInterface) {
		this.deleteInterface = deleteInterface;
	}

	/** 列表里所有图片的大小之和 */
	public long getAllSize() {
		long size = 0;
		for (ImageFile image : arrayName) {
			size += image.getSize();
		}
		return size;
	}

	public int getCount() {
		return arrayName.size();
	}

	public Object getItem(int position) {
		return arrayName.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled cell is reused as it is, so every field below is set again on each bind
			// and nothing carries over from the cell's last position.
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		final String path = arrayName.get(position).getLongName();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of the width and the height, 1/16 of the pixels: a 4000x3000 photo
		// becomes about 1000x750, which keeps the grid's memory small.
		options.inSampleSize = 4;
		((ImageView) convertView.findViewById(R.id.thumbnail))
				.setImageBitmap(BitmapFactory.decodeFile(path, options));
		View delete = convertView.findViewById(R.id.delete);
		delete.setVisibility(deleteShowFlag ? View.VISIBLE : View.GONE);
		// A new listener is set on each bind, so the path and position it captured belong to the
		// current row and not to the row the recycled view last showed.
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteInterface.deleteListViewItem(path, position);
			}
		});
		return convertView;
	}
}

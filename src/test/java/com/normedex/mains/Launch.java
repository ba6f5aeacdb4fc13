package com.normedex.mains;

import android.os.Environment;

import com.normedex.lu.model.ImageFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The start example: mvn -q test -Dtest=Launch -Dpictures=DIR copies DIR into the phone's storage,
 * starts the app as the launcher does, lets the scan end and prints what the grid lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File file : from.listFiles()) {
			if (file.isDirectory()) {
				copy(file, new File(to, file.getName()));
			} else {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath());
			}
		}
	}

	@Test
	public void launch() throws Exception {
		copy(new File(System.getProperty("pictures")), Environment.getExternalStorageDirectory());
		MainActivity main = MainActivityTest.start(true);
		System.out.println(main.picCount.getText());
		for (int i = 0; i < main.listViewAdapter.getCount(); i++) {
			System.out.println(((ImageFile) main.listViewAdapter.getItem(i)).getLongName());
		}
	}
}

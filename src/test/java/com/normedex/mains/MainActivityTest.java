/*
 * Robolectric tests that drive MainActivity along the launcher path and check scanning, the kind
 * tabs, the viewer round trip, the trial gate, the three ways of deleting and the new-folder
 * dialog. Each test writes files under the emulated external storage with picture and launches
 * with start. Where results arrive later, until pumps the main looper until a flag changes.
 */
package com.normedex.mains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.normedex.lu.model.ImageFile;
import com.normedex.lu.model.SQLitePicDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** Starts the app as the launcher does: SplashActivity, then the activity that it asks for. */
	static MainActivity start(boolean waitForScan) throws Exception {
		// selectTag is static, so a tab chosen in an earlier test would otherwise carry over into
		// this launch.
		MainActivity.selectTag = 0;
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// The splash only asks for MainActivity through an intent, and passing that intent on
		// keeps the launch the same as a real start.
		Intent next = shadowOf(splash).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		if (waitForScan) {
			// With waitForScan, start returns only after successTag turns true, so the grid has
			// been filled.
			until(new Callable<Boolean>() {
				public Boolean call() {
					return main.sp.getSuccessTag();
				}
			});
		}
		return main;
	}

	/** Runs the main looper until the condition holds, then once more. */
	static void until(Callable<Boolean> condition) throws Exception {
		// Gives up after 10000 rounds of a 1 ms sleep plus a looper drain, so a condition that
		// never holds lets the test go on and fail on its assertions instead of hanging.
		for (int i = 0; i < 10000 && !condition.call(); i++) {
			Thread.sleep(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The last drain runs UI work posted just as the condition turned true, such as the grid
		// refresh after the scan ends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File picture(String name, int bytes) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The contents are all zero bytes: the scan matches names only, and the byte count sets
		// the sizes that the delete tests add up.
		out.write(new byte[bytes]);
		out.close();
		return file;
	}

	static String path(MainActivity main, int position) {
		return ((ImageFile) main.listViewAdapter.getItem(position)).getLongName();
	}

	@Test
	public void launcherStartsMainScreenWithoutTitle() throws Exception {
		MainActivity main = start(false);
		assertTrue(main.getWindow().hasFeature(android.view.Window.FEATURE_NO_TITLE));
		// Six tabs, with r1 checked at start; later tests show that r1 lists every kind.
		assertEquals(6, main.radioGroup.getChildCount());
		assertTrue(main.r1.isChecked());
	}

	@Test
	public void backKeyClosesMainScreen() throws Exception {
		MainActivity main = start(false);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void scanListsPicturesOfNestedFoldersOnly() throws Exception {
		// notes.txt is skipped while both nested folders are walked, so three pictures are listed
		// and the progress bar is hidden once the scan ends.
		picture("a.jpg", 1);
		picture("DCIM/b.png", 1);
		picture("DCIM/old/c.jpeg", 1);
		picture("DCIM/notes.txt", 1);
		MainActivity main = start(true);
		assertEquals(3, main.listViewAdapter.getCount());
		assertEquals("[自动找回：3张]", main.picCount.getText().toString());
		assertEquals(View.GONE, main.mProgressBar.getVisibility());
	}

	@Test
	public void kindTabListsThatKindAndDropsDeletedPictures() throws Exception {
		picture("a.jpg", 1);
		File gone = picture("b.jpg", 1);
		File jpeg = picture("c.jpeg", 1);
		final MainActivity main = start(false);
		main.r2.setChecked(true);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return main.sp.getSuccessTag();
			}
		});
		assertEquals(2, main.listViewAdapter.getCount());
		gone.delete();
		// r6 is checked first because setChecked(true) on r2, which is already checked, fires no
		// change and so would not filter again; the count drops to 1 because the new filter only
		// lists files still on disk.
		main.r6.setChecked(true);
		main.r2.setChecked(true);
		assertEquals(1, main.listViewAdapter.getCount());
		assertEquals("[自动找回：1张]", main.picCount.getText().toString());
		main.r6.setChecked(true);
		// c.jpeg doesn't end with "jpg", which is why r2 never listed it, and it is the only match
		// under r6.
		assertEquals(jpeg.getPath(), path(main, 0));
		assertEquals(1, main.listViewAdapter.getCount());
		main.r1.setChecked(true);
		// r1 lists both files left, a.jpg and c.jpeg, whatever their kind.
		assertEquals(2, main.listViewAdapter.getCount());
	}

	@Test
	public void rescanFindsPictureAddedAfterFirstScan() throws Exception {
		picture("a.jpg", 1);
		final MainActivity main = start(true);
		// b.gif is created after the first scan, so only the rescan can find it. The wait is on
		// the count because successTag can still be true from the first scan.
		picture("b.gif", 1);
		main.updateButton.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return main.listViewAdapter.getCount() == 2;
			}
		});
		assertEquals("[自动找回：2张]", main.picCount.getText().toString());
	}

	@Test
	public void clickOpensViewerAndSelectsReturnedPosition() throws Exception {
		picture("a.jpg", 1);
		picture("b.jpg", 1);
		MainActivity main = start(true);
		// Position 1 and id 1 pick the second cell, and the intent started must carry that cell's
		// path inside the "path" bundle.
		main.listView.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(path(main, 1), intent.getBundleExtra("path").getString("picture_path"));
		// The viewer is really created so that its onCreate sets the result; passing that result
		// back to main must select position 1, the value that went through the viewer.
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
		viewer.finish();
		shadowOf(main).receiveResult(intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertEquals(1, main.listView.getSelectedItemPosition());
	}

	@Test
	public void trialGate() throws Exception {
		picture("a.jpg", 1);
		MainActivity main = start(true);
		// Each of the first five clicks opens the viewer; the sixth finds the trial used up, shows
		// a toast and opens MainMougeAd instead.
		for (int i = 0; i < 5; i++) {
			main.listView.performItemClick(null, 0, 0);
			assertEquals(ImageViewActivity.class.getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.listView.performItemClick(null, 0, 0);
		assertEquals("已经试用超过5次，请获取积分激活!", ShadowToast.getTextOfLatestToast());
		assertEquals(MainMougeAd.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Setting jifen_access grants access without the wall, and commit writes it at once, so
		// the next click opens the viewer again despite the spent trial.
		main.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean("jifen_access", true).commit();
		main.listView.performItemClick(null, 0, 0);
		assertEquals(ImageViewActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clickBeforeScanEndsAsksToWait() throws Exception {
		MainActivity main = start(false);
		// start(false) returns before the scan ends, so a click must be refused with the wait
		// toast.
		main.listView.performItemClick(null, 0, 0);
		assertEquals("稍等，还没扫描完!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteModeClickDeletesFileAndRow() throws Exception {
		// 786432 bytes is 0.75 M, so once one of the two pictures is deleted the label reads
		// [共1张][0.75M].
		picture("a.jpg", 786432);
		picture("b.jpg", 786432);
		MainActivity main = start(true);
		String deleted = path(main, 0);
		ContentValues row = new ContentValues();
		row.put("path", deleted);
		// A row for the picture is inserted first so the test can check that deleting in delete
		// mode removes that row too.
		SQLitePicDatabase database = new SQLitePicDatabase(main);
		database.getWritableDatabase().insert("picture", null, row);
		// deleteButton turns on delete mode and shows deleteAllButton; in that mode a plain item
		// click deletes instead of opening the viewer.
		main.deleteButton.performClick();
		assertEquals(View.VISIBLE, main.deleteAllButton.getVisibility());
		main.listView.performItemClick(null, 0, 0);
		assertFalse(new File(deleted).exists());
		assertEquals(0, DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "picture"));
		database.closeDataBase();
		assertEquals("[共1张][0.75M]", main.picCount.getText().toString());
		// Binding a new cell and clicking its delete view takes the adapter's callback path, which
		// must empty the list and bring the size to zero.
		main.listViewAdapter.getView(0, null, main.listView).findViewById(R.id.delete).performClick();
		assertEquals("[共0张][0.00M]", main.picCount.getText().toString());
	}

	@Test
	public void longPressDeletesPictureAndOpensNothing() throws Exception {
		picture("a.png", 1);
		picture("b.png", 1);
		MainActivity main = start(true);
		File file = new File(path(main, 0));
		// A DOWN, then idling for twice the long-press timeout, then an UP at the same spot makes
		// the list fire a long click. That click must delete the file, and the UP must not count
		// as a click that opens the viewer.
		long down = SystemClock.uptimeMillis();
		main.listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		main.listView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertEquals(1, main.listViewAdapter.getCount());
		assertEquals("长按删除成功！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void deleteAllDeletesListedFilesAndEmptiesGrid() throws Exception {
		File[] files = new File[40];
		for (int i = 0; i < files.length; i++) {
			// Forty files that alternate between kinds, 0.jpg, 1.png, 2.jpg and so on, all in
			// DCIM.
			files[i] = picture("DCIM/" + i + (i % 2 == 0 ? ".jpg" : ".png"), 1);
		}
		MainActivity main = start(true);
		// The first delete all runs under r5, which lists none of these files, so nothing is
		// removed and all 40 are still listed under r1.
		main.r5.setChecked(true);
		deleteAll(main);
		main.r1.setChecked(true);
		assertEquals(40, main.listViewAdapter.getCount());
		deleteAll(main);
		for (File file : files) {
			assertFalse(file.getPath(), file.exists());
		}
		// The adapter that the grid itself uses is checked, so the view must show no rows, not
		// only the field.
		assertEquals(0, main.listView.getAdapter().getCount());
	}

	/** Turns on delete mode, confirms delete all and runs the UI while the worker deletes. */
	static void deleteAll(final MainActivity main) throws Exception {
		main.deleteButton.performClick();
		// Delete all only asks for confirmation; the positive button is what starts the deletion.
		main.deleteAllButton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// deleteAllButton becoming INVISIBLE marks the end of the deletion, so the UI is pumped
		// until it does.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return main.deleteAllButton.getVisibility() == View.INVISIBLE;
			}
		});
	}

	@Test
	public void helpButtonOpensHelp() throws Exception {
		MainActivity main = start(false);
		main.morehelp.performClick();
		assertEquals(HelpActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newFolderDialog() throws Exception {
		MainActivity main = start(false);
		// The dialog creates the typed folder under SplashActivity.pathString; the second confirm,
		// with no name typed, must give the failure toast.
		main.showAlertDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.tagname_edit)).setText("trip");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(SplashActivity.pathString + "trip").isDirectory());
		assertEquals("亲，成功哟!", ShadowToast.getTextOfLatestToast());

		main.showAlertDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("创建失败！", ShadowToast.getTextOfLatestToast());
	}
}

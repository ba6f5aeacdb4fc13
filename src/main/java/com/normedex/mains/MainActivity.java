/*
 * Scans for image files on a background thread, shows them in a grid that can be filtered by file
 * extension, and lets the user open or delete them. getData runs SearchPicutures.getPictures off
 * the UI thread. Each path the scan reports comes back through fetchFile, which posts an ImageFile
 * to updateListViewHanlder. As a result, tempName is only appended on the UI thread, and update()
 * re-applies the current filter after every addition. The static selectTag indexes arryKind and is
 * shared by the radio listener, update() and onResume. Deleting removes both the file and its
 * SQLitePicDatabase row, either one item at a time or for the whole visible list on a worker
 * thread that reports back through handler messages 100 and 200.
 */
package com.normedex.mains;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.ni.lu.util.L;
import com.normedex.lu.model.ImageFile;
import com.normedex.lu.model.SQLitePicDatabase;
import com.normedex.lu.model.SearchPicutures;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片管理工具的主界面
 */
public class MainActivity extends Activity implements SearchPicutures.FileSearchInterface,
		ListViewAdapter.deleteInterfaceUpdateView {
	/**
	 * Tags ImageViewActivity launches so onActivityResult knows the result carries a grid position
	 * to scroll back to.
	 */
	public static final int REQUEST_CODE = 1;
	public static int totalPoint = 0;
	/**
	 * Index into arryKind of the active filter, where 0 means all files. Because it is static it
	 * outlives this activity instance, and onResume re-checks the matching radio button from it.
	 */
	static int selectTag = 0;
	/**
	 * Index 0 is the "all" entry. Indexes 1 to 5 are suffixes tested with endsWith in
	 * getNameFromKind and correspond to radio buttons r2 to r6.
	 */
	public static String[] arryKind = new String[] { "全部", "jpg", "png", "bmp",
			"gif", "jpeg" };
	static boolean kindFlag = true;
	GridView listView;
	ListViewAdapter listViewAdapter;
	TextView picCount;
	Button deleteButton, morehelp;
	Button updateButton;
	Button kindButton;
	View kindlayout;
	TextView deleteAllButton;
	ProgressBar mProgressBar;
	/**
	 * getSuccessTag on this scanner serves as the "scan finished" gate for item clicks, the
	 * refresh button and the automatic rescan.
	 */
	SearchPicutures sp = new SearchPicutures();
	/**
	 * Master list of every file found by the scan; each filtered view is derived from it. The
	 * refresh button replaces it with a new list.
	 */
	ArrayList<ImageFile> tempName = new ArrayList<ImageFile>();
	RadioGroup radioGroup = null;
	RadioButton r1 = null;
	RadioButton r2 = null;
	RadioButton r3 = null;
	RadioButton r4 = null;
	RadioButton r5 = null;
	RadioButton r6 = null;

	String currencyName = "";
	/**
	 * Message codes are 1 for one found file, -1 and 0 to show and hide the progress bar around a
	 * scan, 100 for one file removed by bulk delete, and 200 when bulk delete ends. The handler is
	 * created with the activity, so handleMessage runs on the UI thread.
	 */
	Handler updateListViewHanlder = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					tempName.add((ImageFile) msg.obj);
					update();
				}
			} else if (msg.what == -1) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				mProgressBar.setVisibility(View.GONE);
			} else if (msg.what == 100) {
				// 在外表上面执行删除操作
				tempName.remove(msg.obj);
				// delelteDialog builds the dialog with placeholder text on its first call and only
				// sets the message to the deleted path on later calls.
				delelteDialog(((ImageFile) msg.obj).getLongName());
				alertDialog.show();
			} else if (msg.what == 200) {
				// Under the "all" filter the master list is emptied. Under an extension filter,
				// code 100 has already removed the deleted entries one by one, so files of other
				// kinds stay.
				if (selectTag == 0) {
					tempName.clear();
				}
				// No dialog was built when the list was empty.
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				listViewAdapter.setArrayName(null);
				listView.setAdapter(listViewAdapter);
				deleteAllButton.setVisibility(View.INVISIBLE);
			}
		};
	};

	private MainActivity mainActivity = null;

	public MainActivity instance() {
		if (mainActivity == null) {
			mainActivity = new MainActivity();
		}
		return mainActivity;
	}

	private View mainView;
	AlertDialog alertDialog = null;

	// 根据后缀名来过滤
	ArrayList<ImageFile> getNameFromKind(String kind) {
		// Example: tempName holds a.jpg (present), b.png and c.jpg (missing). With kind "jpg" this
		// returns [a.jpg] and drops c.jpg from tempName, while b.png is left as it is. A name
		// ending in ".jpeg" does not match "jpg".
		ArrayList<ImageFile> kindName = new ArrayList<ImageFile>();
		// Each removal below also shrinks the loop bound.
		for (int i = 0; i < tempName.size(); i++) {
			if (tempName.get(i) != null
					&& tempName.get(i).getLongName().endsWith(kind)) {
				File file = new File(tempName.get(i).getLongName());
				if (file.exists()) {
					kindName.add(tempName.get(i));
				} else {
					tempName.remove(tempName.get(i));// 清除不存在的图片
					// Steps back so the element that shifted into slot i is checked next.
					i--;
				}
			}
		}
		return kindName;
	}

	// 过滤不存在的图片
	ArrayList<ImageFile> getNameFromAll() {
		// Works in place: missing files are pruned from tempName and the same list object is
		// returned, so the adapter ends up sharing the master list.
		for (int i = 0; i < tempName.size(); i++) {
			if (tempName.get(i) != null) {
				File file = new File(tempName.get(i).getLongName());
				if (!file.exists()) {
					tempName.remove(tempName.get(i));// 清除不存在的图片
					i--;
				}
			}
		}
		return tempName;
	}

	/** 更新UI线程，保留所选的分类 */
	public synchronized void update() {
		// Under "all" the adapter receives tempName itself. Otherwise a freshly filtered list is
		// built, which happens once for every file the scan reports.
		listViewAdapter.setArrayName(selectTag == 0 ? this.tempName : getNameFromKind(arryKind[selectTag]));
		listViewAdapter.notifyDataSetChanged();
		picCount.setText("[自动找回：" + listViewAdapter.getCount() + "张]");
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Checking a button that is not already checked fires mChangeRadio, which reapplies the
		// stored filter.
		if (selectTag == 0) {
			r1.setChecked(true);
		} else if (selectTag == 1) {
			r2.setChecked(true);
		} else if (selectTag == 2) {
			r3.setChecked(true);
		} else if (selectTag == 3) {
			r4.setChecked(true);
		} else if (selectTag == 4) {
			r5.setChecked(true);
		} else if (selectTag == 5) {
			r6.setChecked(true);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 后台启动删除列表里面的图片
	public void deleteAllPic() {
		// Runs on the worker thread started by dialog(). One database handle serves the whole loop
		// and is closed at the end.
		SQLitePicDatabase sqliteDatabase = new SQLitePicDatabase(this);
		// A copy, because code 100 removes from the adapter's list on the UI thread meanwhile.
		ArrayList<ImageFile> images = new ArrayList<ImageFile>(listViewAdapter.getArrayList());
		for (int i = 0; i < images.size(); i++) {
			String selectPicturePaths = images.get(i).getLongName();
			deleteListViewAllItem(sqliteDatabase, selectPicturePaths, i);
			Message message = new Message();
			message.obj = images.get(i);
			message.what = 100;
			updateListViewHanlder.sendMessage(message);
		}
		// Sent after all the code-100 messages on the same handler, so it is processed after them.
		updateListViewHanlder.sendEmptyMessage(200);
		sqliteDatabase.closeDataBase();
	}

	// 创建一个对话框
	protected void dialog() {
		// Only the positive button starts deleteAllPic, and it does so on a new thread so file
		// deletion stays off the UI thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除全部图片？");
		builder.setTitle("一键删除所有图片不留痕迹，请小心使用！");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread(new Runnable() {
					public void run() {
						deleteAllPic();
					}
				}).start();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void delelteDialog(String message) {
		// A single progress dialog is created lazily and then reused for every deleted file and
		// for dismissal in code 200.
		if (alertDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("稍等...");
			builder.setTitle("正在删除ing");
			alertDialog = builder.create();
		} else {
			alertDialog.setMessage(message);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mainView = getLayoutInflater().inflate(R.layout.main, null);
		listView = (GridView) findViewById(R.id.listView);
		listViewAdapter = new ListViewAdapter(this);
		listView.setAdapter(listViewAdapter);
		// Lets the adapter call back into this activity for its delete events.
		listViewAdapter.setDeleteInterface(this);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, arryKind);

		picCount = (TextView) findViewById(R.id.piccount);
		morehelp = (Button) findViewById(R.id.morehelp);
		deleteAllButton = (TextView) findViewById(R.id.deleteAll);
		deleteButton = (Button) findViewById(R.id.deletepic);
		updateButton = (Button) findViewById(R.id.updatepic);
		kindButton = (Button) findViewById(R.id.kind);
		kindlayout = findViewById(R.id.kindlayout);

		radioGroup = (RadioGroup) findViewById(R.id.myradiogroup);
		r1 = (RadioButton) findViewById(R.id.radion1);
		r2 = (RadioButton) findViewById(R.id.radion2);
		r3 = (RadioButton) findViewById(R.id.radion3);
		r4 = (RadioButton) findViewById(R.id.radion4);
		r5 = (RadioButton) findViewById(R.id.radion5);
		r6 = (RadioButton) findViewById(R.id.radion6);
		radioGroup.setOnCheckedChangeListener(mChangeRadio);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Starts the first scan. Its results arrive later through the handler, after a 200 ms
		// delay, by which time the listeners below are attached.
		getData(SplashActivity.rootPath);
		adapter.setDropDownViewResource(R.layout.spinner_down);

		deleteAllButton.setVisibility(View.INVISIBLE);
		deleteAllButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog();
			}
		});
		kindButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
					}
				});
		deleteButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {

						// Toggles delete mode. The adapter flag and the delete-all button's
						// visibility are kept in step.
						if (listViewAdapter.getDeleteShowFlag()) {
							listViewAdapter.setDeleteShowFlag(false);
							deleteAllButton.setVisibility(View.GONE);
						} else {
							listViewAdapter.setDeleteShowFlag(true);
							deleteAllButton.setVisibility(View.VISIBLE);
						}
						listViewAdapter.notifyDataSetChanged();
					}
				});
		updateButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// 再次扫描图片. Not while a scan runs, or both add their files.
						if (!sp.getSuccessTag()) {
							Toast.makeText(MainActivity.this, "稍等，还没扫描完!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// A new master list is handed to the adapter, so the grid empties before
						// the rescan refills it.
						tempName = new ArrayList<ImageFile>();
						deleteAllButton.setVisibility(View.INVISIBLE);
						listViewAdapter.setDeleteShowFlag(false);
						listViewAdapter.setArrayName(tempName);
						listViewAdapter.notifyDataSetChanged();
						getData(SplashActivity.rootPath);
					}
				});
		morehelp.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				listViewAdapter.setDeleteShowFlag(false);
				deleteAllButton.setVisibility(View.INVISIBLE);
				listViewAdapter.notifyDataSetChanged();
				Intent it = new Intent(MainActivity.this, HelpActivity.class);
				startActivity(it);
			}
		});
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are refused with a toast until the scan has finished.
				if (sp.getSuccessTag()) {
					// When getJifenCountAccess is false and getOpenAds is true, MainMougeAd opens
					// instead of the image. In every other case the count stored through L is
					// incremented and the tap is handled normally.
					if (!L.getJifenCountAccess(MainActivity.this)) {
						if (L.getOpenAds(MainActivity.this)) {
							Toast.makeText(MainActivity.this, "已经试用超过5次，请获取积分激活!",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(MainActivity.this,
									MainMougeAd.class);
							startActivity(intent);
						} else {
							L.setPlayCount(MainActivity.this,
									L.getCount(MainActivity.this) + 1);// 试用次数+1
							// In normal mode the tap opens the viewer. In delete mode it deletes
							// the tapped file.
							if (!listViewAdapter.getDeleteShowFlag()) {
								// position indexes the adapter's current list, which is the
								// filtered list when a kind is selected.
								String selectPicturePaths = ((ImageFile) listViewAdapter
										.getItem(position)).getLongName();
								Intent intent = new Intent(MainActivity.this,
										ImageViewActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("position", position);
								bundle.putString("picture_path",
										selectPicturePaths);
								intent.putExtra("path", bundle);
								// onActivityResult reads "position" back to restore the scroll.
								startActivityForResult(intent, REQUEST_CODE);
							} else {
								String selectPicturePaths = ((ImageFile) listViewAdapter
										.getItem(position)).getLongName();
								deleteListViewItem(selectPicturePaths, position);
							}
						}
					} else {
						L.setPlayCount(MainActivity.this,
								L.getCount(MainActivity.this) + 1);// 试用次数+1
						if (!listViewAdapter.getDeleteShowFlag()) {
							String selectPicturePaths = ((ImageFile) listViewAdapter
									.getItem(position)).getLongName();
							Intent intent = new Intent(MainActivity.this,
									ImageViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							bundle.putString("picture_path",
									selectPicturePaths);
							intent.putExtra("path", bundle);
							startActivityForResult(intent, REQUEST_CODE);
						} else {
							String selectPicturePaths = ((ImageFile) listViewAdapter
									.getItem(position)).getLongName();
							deleteListViewItem(selectPicturePaths, position);
						}
					}
				} else {
					Toast.makeText(MainActivity.this, "稍等，还没扫描完!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Deletes whatever is long-pressed, regardless of delete mode or whether the scan
				// has finished.
				String selectPicturePaths = ((ImageFile) listViewAdapter
						.getItem(position)).getLongName();
				deleteListViewItem(selectPicturePaths, position);
				Toast.makeText(MainActivity.this, "长按删除成功！",
						Toast.LENGTH_SHORT).show();
				// Consumed, so no click follows on the item that moved into this position.
				return true;
			}
		});
	}

	/**
	 * Used by bulk delete. It touches only the file and the database; the list change is left to
	 * handler message 100. The row is removed only when the file existed.
	 */
	public void deleteListViewAllItem(SQLitePicDatabase sql,
			String selectPicturePaths, int position) {
		File file = new File(selectPicturePaths);
		if (file.exists()) {
			file.delete();
			sql.deleteImageFileByName(selectPicturePaths);// 删除数据库里面的数据
		}
	}

	/**
	 * 删除图片
	 */
	public void deleteListViewItem(String selectPicturePaths, int position) {
		File file = new File(selectPicturePaths);
		if (file.exists()) {
			file.delete();
			ArrayList<ImageFile> nameArrayList = listViewAdapter.getArrayList();
			nameArrayList.remove(position);
			listViewAdapter.setArrayName(nameArrayList);
			listViewAdapter.notifyDataSetChanged();
			// Replaces the count label with the count plus the total size of the list.
			updateMainUI();
		}
		SQLitePicDatabase sqliteDatabase = new SQLitePicDatabase(this);
		sqliteDatabase.deleteImageFileByName(selectPicturePaths);// 删除数据库里面的数据
		sqliteDatabase.closeDataBase();
	}

	public void getData(final String path) {
		// The progress-bar messages -1 and 0 are sent before getPictures is called and after it
		// returns.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The scanner reports each file back to fetchFile on this activity.
				sp.setFileSearchInterface(MainActivity.this);
				updateListViewHanlder.sendEmptyMessage(-1);
				sp.getPictures(path);
				updateListViewHanlder.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Prompts for a folder name and passes it to newDir. A return value of 0 is shown as a
	 * failure.
	 */
	public void showAlertDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		tagnewName = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.alert_tag_new_folder, null);
		alert.setTitle("稍等").setView(tagnewName)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tagname_edit = (EditText) tagnewName
								.findViewById(R.id.tagname_edit);
						try {
							int sucess = newDir(tagname_edit.getText()
									.toString());
							L.l("=====sucess:" + sucess);
							if (sucess == 0) {
								Toast.makeText(MainActivity.this, "创建失败！",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(MainActivity.this, "亲，成功哟!",
										Toast.LENGTH_LONG).show();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	private EditText tagname_edit;
	private View tagnewName;

	/**
	 * Creates the pathString directory if it is missing, then the named subfolder. It returns 1
	 * only when the subfolder did not already exist. bitName is appended directly, so for "abc"
	 * the path is pathString + "abc/", which means pathString must end with a separator.
	 */
	public int newDir(String bitName) throws IOException {
		File dir = new File(SplashActivity.pathString);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File f = new File(SplashActivity.pathString + bitName + "/");
		int result = 0;
		if (!f.exists()) {
			f.mkdir();
			result = 1;
		}
		return result;
	}

	/**
	 * Called by the scanner on its own thread. It records the file size and posts message 1, so
	 * tempName is changed only on the UI thread. Paths that no longer exist are dropped.
	 */
	public void fetchFile(String file) {
		File f = new File(file);
		ImageFile obj = null;
		if (f.exists()) {
			long fileSize = f.length();
			obj = new ImageFile(file, fileSize);
		}
		if (obj != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = obj;
			updateListViewHanlder.sendMessage(msg);
		}
	}

	public void updateMainUI() {
		// getFileSizeM formats the adapter's summed size for display.
		picCount.setText("[共" + listViewAdapter.getCount() + "张]"
				+ "["
				+ L.getFileSizeM(listViewAdapter.getAllSize())
				+ "]");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE:
				// 取出传递的信息
				if (data != null) {
					Bundle bundleB = data.getExtras();
					if (bundleB != null) {
						// Scrolls the grid back to the position the viewer returned.
						int position = bundleB.getInt("position");
						listView.setSelection(position);
					}
				}
				break;
			default:
				break;
		}
	}

	// 选择一个分类
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		// Each choice leaves delete mode, stores selectTag and rebuilds the adapter list from
		// tempName.
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			listViewAdapter.setDeleteShowFlag(false);
			listViewAdapter.notifyDataSetChanged();
			if (checkedId == r1.getId()) {
				selectTag = 0;
				if (tempName.size() > 0) {
					listViewAdapter.setArrayName(getNameFromAll());
					listViewAdapter.notifyDataSetChanged();
					picCount.setText("[自动找回："
							+ listViewAdapter.getCount() + "张]");
				} else if (listViewAdapter.getCount() == 0 && sp.getSuccessTag()) {
					getData(SplashActivity.rootPath);
				}
			} else if (checkedId == r2.getId()) {// jpg
				selectTag = 1;
				listViewAdapter.setArrayName(getNameFromKind(arryKind[1]));
				listViewAdapter.notifyDataSetChanged();
				picCount.setText("[自动找回："
						+ listViewAdapter.getCount() + "张]");
			} else if (checkedId == r3.getId()) {// png
				selectTag = 2;
				listViewAdapter.setArrayName(getNameFromKind(arryKind[2]));
				listViewAdapter.notifyDataSetChanged();
				picCount.setText("[自动找回："
						+ listViewAdapter.getCount() + "张]");
			} else if (checkedId == r4.getId()) {// bmp
				selectTag = 3;
				listViewAdapter.setArrayName(getNameFromKind(arryKind[3]));
				listViewAdapter.notifyDataSetChanged();
				picCount.setText("[自动找回："
						+ listViewAdapter.getCount() + "张]");
			} else if (checkedId == r5.getId()) {// gif
				selectTag = 4;
				listViewAdapter.setArrayName(getNameFromKind(arryKind[4]));
				listViewAdapter.notifyDataSetChanged();
				picCount.setText("[自动找回："
						+ listViewAdapter.getCount() + "张]");
			} else if (checkedId == r6.getId()) {// jpeg
				selectTag = 5;
				listViewAdapter.setArrayName(getNameFromKind(arryKind[5]));
				listViewAdapter.notifyDataSetChanged();
				picCount.setText("[自动找回："
						+ listViewAdapter.getCount() + "张]");
			}
		}
	};
}

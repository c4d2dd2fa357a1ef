/*
 * Lets the user pick a ring sound for one theme: from a local list (saved ring models, media-store
 * audio files and system ringtones), from a paged online list, or by recording one with the
 * microphone. onCreate reads the theme config into td, wires the record and cancel/confirm
 * buttons, then adds the local and online pages to a ViewFlipper; flings switch pages and
 * setCurPoint keeps the title, flags and buttons in step. Both lists write the same selection
 * fields (path, model id, music type, name, selectstate), which the confirm button reads to set
 * td.themeBell, write the theme config and call updateTheme. Holding the record button runs a 100
 * ms Timer that sends volume broadcasts to RecordActivity; releasing it hands the file to
 * RecordSaveActivity, whose answer arrives in onActivityResult. Online pages are fetched on a
 * worker thread and delivered to OnlRinghandler on the UI thread.
 */
package com.solvano.model.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.solvano.R;
import com.solvano.contact.ContactData;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.data.MusicData;
import com.solvano.hunter.data.ThemeBellData;
import com.solvano.hunter.data.ThemeData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ModelListModel;
import com.solvano.hunter.model.ThemeBellModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.InfoDialog;
import com.solvano.hunter.view.phoneView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

//铃声管理
public class RingModelActivity extends ModelActivity implements
		AdapterCallback, AbsListView.OnScrollListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance; the
	 * record timer casts it to Activity to post its toast on the UI thread.
	 */
	public static Context context = null;
	private ViewFlipper vf;
	private ImageView localFlag, onlineFlag;
	private LinearLayout localList, OnlineList;
	/**
	 * True only while the online page is shown; it gates local item clicks and scroll-driven page
	 * requests, and onDestroy resets it.
	 */
	public static boolean isonline = false;
	private TextView titleText;

	/**
	 * Page indices passed to setCurPoint: a value equal to localbg means the local page, and any
	 * other value means the online page.
	 */
	private final int localbg = 0x00, onlinebg = 0x01;
	private String themeid;
	private int themetype;
	private ThemeData td = null;
	private String currentTheme = null;
	private ImageButton ringrecord,ringcancel, ringsure;
	/**
	 * Request code for RecordSaveActivity, matched again in onActivityResult.
	 */
	private final int SAVERECORD = 0x100;
	private TimerTask task;
	/**
	 * Keys of each row map in data; MODELID is null for media files and system ringtones.
	 */
	public class AdptColumn {
		public static final String MODELID = "modelid";
		public static final String TYPE = "musictype";
		public static final String NAME = "musicname";
		public static final String PATH = "filepath";
	}

	/**
	 * Orders rows by NAME with String.compareTo, so the order is case-sensitive (uppercase letters
	 * sort before lowercase); both rows must carry a non-null NAME or compareTo throws.
	 */
	class MapComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			Map map0 = (HashMap) arg0;
			Map map1 = (HashMap) arg1;

			String music0 = (String) map0.get(AdptColumn.NAME);

			String music1 = (String) map1.get(AdptColumn.NAME);

			int flag = music0.compareTo(music1);

			return flag;
		}
	}

	/**
	 * Rows behind the local list; after sorting, a row's index equals its list position, which the
	 * item click handler relies on.
	 */
	private List<HashMap<String, Object>> data;
	/**
	 * Together with selectedfilepath this marks the checked local row in getView; an online
	 * selection sets it to null.
	 */
	private String localselectedname;
	private String selectedfilepath;

	private RingOnlineAdapter OnlineAdapter;

	private Timer timer;

	/**
	 * Whole seconds recorded, derived from sublength (100 ms ticks): 25 ticks give 25 / 10 = 2
	 * seconds.
	 */
	private int recordlength = 0;

	private String recordfilename;

	private int sublength = 0;

	/**
	 * Recording cap in seconds, reached after 600 ticks of 100 ms.
	 */
	private  final int maxtime = 60;
	private ModelListModel LocalRingLM;

	/**
	 * Names already listed, used to drop later entries with the same name: model rings fill
	 * modelmusicList first, media files fill localmusicList.
	 */
	private Map<String, String> localmusicList = new HashMap<String, String>();
	private Map<String, String> modelmusicList = new HashMap<String, String>();
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	/**
	 * Null means the selection is not a saved ring model, so confirming builds a new one through
	 * makeringmodel.
	 */
	private String selectedmodelid = null;
	private String selectedmusictype = null;

	private List<BaseData> OnlineRingList = new ArrayList<BaseData>();
	/**
	 * Source of online pages; its cpage, tpage, isRun and isSucces drive requestData and
	 * OnlRinghandler.
	 */
	private ModelListModel onlineModel = new ModelListModel(4);
	private GestureDetector mGD;
	/**
	 * Set before the fetch thread starts and cleared at the end of handleMessage, so only one page
	 * request is in flight at a time.
	 */
	private boolean requestFlag = false;
	/**
	 * Set when pressing record pauses the preview, so a declined save in onActivityResult can
	 * resume it.
	 */
	private boolean ispause = false;

	/**
	 * After the first volume broadcast, a vuSize of 100 or more is no longer sent.
	 */
	private boolean isrecord = false;
	public Ringtone rtplayt = null;

	private static final String LOG_TAG = "AudioRecord";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The local page must be added before the online page: each page's id is the child count
		// at the time it is added (local 0, online 1), and showNextOp/showPreOp compare against
		// those ids.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ringmodel);

		context = this;
		localFlag = (ImageView) this.findViewById(R.id.ringlocalFlag);
		onlineFlag = (ImageView) this.findViewById(R.id.ringonlineFlag);
		// The disabled flag marks the page currently shown; the local page is shown first.
		localFlag.setEnabled(false);
		onlineFlag.setEnabled(true);
		titleText = (TextView) this.findViewById(R.id.ringtitle);

		initthemedata();
		initRecordBtn();
		initOpBtn();
		LayoutInflater inflater = LayoutInflater.from(this);
		vf = (ViewFlipper) this.findViewById(R.id.ringvf);
		localList = (LinearLayout) inflater.inflate(R.layout.ringlocal, null);

		OnlineList = (LinearLayout) inflater.inflate(R.layout.ringonline, null);
		initLocalView();
		localList.setId(vf.getChildCount());
		vf.addView(localList);

		initOnlineView();
		OnlineList.setId(vf.getChildCount());
		vf.addView(OnlineList);

	}

	/**
	 * Press-and-hold recording: ACTION_DOWN starts the recorder, the timer and RecordActivity;
	 * ACTION_UP or ACTION_CANCEL stops them, and only ACTION_UP can lead to saving.
	 */
	private void initRecordBtn() {
		ringrecord = (ImageButton) findViewById(R.id.ringrecord);
		ringrecord.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("按键动作", "event_Action ：  ACTION_UP");
				switch (event.getAction()) {
				// 在Touch屏幕的时候为MotionEvent.ACTION_DOWN
				case MotionEvent.ACTION_DOWN: {
					Log.i("按键动作", "event_Action ：  ACTION_DOWN");
					// Pauses any preview so it is not picked up by the microphone and can be
					// resumed if the user declines to save.
					PausePlaying();
					ringrecord.setBackgroundResource(R.drawable.ringend);
					// The name is the eight-digit day stamp followed by a number from the seeded
					// random, and each recording gets its own folder named after that stamp under
					// the make path.
					Random random = new Random(System.currentTimeMillis());
					int rand = Math.abs(random.nextInt());
					rand = rand % 100;
					String curTime = DateFormat.format("yyyyMMdd",
							Calendar.getInstance(Locale.CHINA)).toString();
					curTime = curTime + rand;
					recordfilename = UrlUtils.getModelMakePath(4) + curTime
							+ File.separator + curTime + ".raw";

					// startRecording creates the folder; if prepare fails mRecorder stays null and
					// the timer then sends no volume broadcasts.
					startRecording(recordfilename);
					recordlength = 0;
					sublength = 0;

					timer = new Timer();
					Intent intent = new Intent(RingModelActivity.this,
							RecordActivity.class);
					startActivity(intent);
					task = new TimerTask() {
						@Override
						public void run() {
							// Counts 100 ms ticks until sublength / 10 reaches maxtime (600
							// ticks); then the timer cancels itself and shows the limit toast,
							// while the recorder keeps going until the button is released.
							if ((sublength / 10) < maxtime) {
								sublength++;
								recordlength = sublength / 10;
							} else {
								timer.cancel();
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "录音时间已超过1分钟，无法再录音", Toast.LENGTH_LONG).show();
									}
								});
							}
							int amplitude = -1;
							// Uses the same monitor as the synchronized stopRecording, so the
							// recorder cannot be released between the null check and
							// getMaxAmplitude.
							synchronized (RingModelActivity.this) {
								if (mRecorder != null) {
									amplitude = mRecorder.getMaxAmplitude();
								}
							}
							if (amplitude >= 0) {
								Intent myIntent = new Intent();
								Bundle bundle = new Bundle();
								// Converts amplitude to a level: 10 * log10(max(amplitude, 1)) -
								// 20, floored at 0. Amplitude 1000 gives 30 - 20 = 10; amplitude 0
								// or 1 gives 0.
								int vuSize = (int) (10 * Math
										.log10(Math.max(amplitude, 1)));
								vuSize -= 20;
								if (vuSize < 0) {
									vuSize = 0;
								}
								if (vuSize < 100 || !isrecord) {
									isrecord = true;
									Log.i("音量大小", "MIC 音量  vuSize ： " + vuSize);
									bundle.putInt("volueme", vuSize);
									myIntent.putExtras(bundle);
									myIntent.setAction("displayvolume");
									// RecordActivity may not have set its context yet on the first
									// ticks; those broadcasts are skipped.
									Context recontext = RecordActivity.recontext;
									if (recontext != null) {
										recontext.sendBroadcast(myIntent);
									}
								}
							}
						}
					};
					// First tick runs at once, then every 100 ms.
					timer.schedule(task, 0, 100);
					break;
				}

				// 手指离开屏幕的时候为MotionEvent.ACTION_UP
				case MotionEvent.ACTION_CANCEL:
				// Up and cancel share the cleanup: stop the timer, tell RecordActivity to end,
				// then stop the recorder before the file is handed on.
				case MotionEvent.ACTION_UP: {
					Log.i("按键动作", "event_Action ：  ACTION_UP");
					ringrecord.setBackgroundResource(R.drawable.ringrecord);
					if (timer != null) {
						timer.cancel();
					}
					Intent myIntent = new Intent();
					myIntent.setAction("endrecord");
					Context recontext = RecordActivity.recontext;
					if (recontext != null) {
						recontext.sendBroadcast(myIntent);
					}
					stopRecording();

					// Only released recordings of at least one whole second (10 ticks) are
					// offered for saving. The name and counters are then cleared so the next
					// press starts fresh.
					if (event.getAction() == MotionEvent.ACTION_UP
							&& recordfilename != null && recordlength >= 1) {
						Intent intent1 = new Intent(RingModelActivity.this,
								RecordSaveActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("filename", recordfilename);
						bundle.putInt("timelength", recordlength);
						intent1.putExtras(bundle);
						startActivityForResult(intent1, SAVERECORD);
						recordfilename = null;
						recordlength = 0;
						sublength = 0;
					} else {
						// A cancel or a release under one second is not offered for saving; the
						// next ACTION_DOWN resets both counters and picks a new file name.
						recordlength = 0;
					}
					break;
				}
				// 当手指在屏幕上滑动的时候为MotionEvent.ACTION_MOVE
				case MotionEvent.ACTION_MOVE: {
					Log.i("按键动作", "event_Action ：  ACTION_MOVE");
					break;
				}

				default:
					break;
				}
				// Returning false leaves the button's own touch handling in place.
				return false;
			}
		});

	}

	/**
	 * Cancel stops the preview and closes without writing; confirm turns the current selection
	 * into td.themeBell and saves the theme.
	 */
	private void initOpBtn() {
		ringcancel = (ImageButton) findViewById(R.id.ringcancel);
		ringcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlaying();
				finish();
			}
		});
		ringsure = (ImageButton) findViewById(R.id.ringsure);
		ringsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlaying();
				// Media files, system ringtones and online items without an id get a new ring
				// model; otherwise the saved model's config is read from the make folder (type 4)
				// or the unzip folder. If that folder is missing, td.themeBell keeps its earlier
				// value.
				if (selectedmodelid == null) {
					td.themeBell = makeringmodel(context, selectedfilepath,
							localselectedname);
				} else {
					ModelListModel ringLM = DataModel.getInstance()
							.getRingLM(context);
					ModelListData modellistdata = ringLM
							.getModelByID(selectedmodelid);
					if (modellistdata != null && modellistdata.getType() == 4) {

						String makeModelPath = UrlUtils
								.getModelMakePath(modellistdata.getPart());
						if (FileUtils
								.fileIsExists(makeModelPath + modellistdata.tid)) {
							td.themeBell = ThemeBellModel
									.parseItem(makeModelPath
											+ modellistdata.tid + "/"
											+ mConfig.FILE_THEME_CONFIG);
						}
					} else {
						String unZipModelPath = UrlUtils
								.getModelUnZipPath(modellistdata.getPart());
						if (FileUtils.fileIsExists(unZipModelPath
								+ modellistdata.tid)) {
							td.themeBell = ThemeBellModel
									.parseItem(unZipModelPath
											+ modellistdata.tid + "/"
											+ mConfig.FILE_THEME_CONFIG);
							// Unzipped models are played from files, so their type is set to
							// sdcard_type the same way getModelListRing does.
							td.themeBell
									.setMusicType("sdcard_type");
						}
					}
				}
				// The config is written before updateTheme, so the file on disk matches td when
				// the theme is applied and contact rings are set again.
				td.writeJson(currentTheme + "/" + mConfig.FILE_THEME_CONFIG);
				updateTheme();
				finish();
			}
		});
	}

	/**
	 * Order sets priority for duplicate names: saved models first, then media files, then system
	 * ringtones, each skipping names already listed; the merged rows are then sorted by name.
	 * System ringtones are left out on the four device models checked below.
	 */
	private void initLocalView() {
		data = new ArrayList<HashMap<String, Object>>();

		getModelListRing();
		getRingFileList();

		if (!Build.MODEL.equals("Lenovo A750")
				&& !Build.MODEL.equals("Lenovo A520")
				&& !Build.MODEL.equals("Lenovo A366t")
				&& !Build.MODEL.equals("Lenovo A500")) {
			getRingtoneUriList();
		}

		Comparator comp = new MapComparator();
		Collections.sort(data, comp);
		ListView listview = (ListView) localList.findViewById(R.id.ringlocallist);
		FlingChangeView(listview);
		localadapter = new locallistadapter(data);
		listview.setAdapter(localadapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Ignores clicks while the online page is shown.
				if (!isonline) {
					HashMap hmap = (HashMap) data.get(arg2);
					String namefile = (String) hmap
							.get(RingModelActivity.AdptColumn.NAME);
					selectedfilepath = (String) hmap
							.get(RingModelActivity.AdptColumn.PATH);
					selectedmodelid = (String) hmap
							.get(RingModelActivity.AdptColumn.MODELID);
					selectedmusictype = (String) hmap
							.get(RingModelActivity.AdptColumn.TYPE);
					localselectedname = namefile;
					// Sets the online adapter's click position to -1 so the selection now belongs
					// to this list.
					OnlineAdapter.clickitempostion = -1;
					stopPlaying();

					// sdcard_type rows hold a file path played with MediaPlayer; system_type rows
					// hold a content Uri string played as a Ringtone.
					if (selectedmusictype.equals("sdcard_type")) {
						onPlay(true, selectedfilepath);
					} else {
						Uri newUri = Uri.parse(selectedfilepath);
						rtplayt = RingtoneManager
								.getRingtone(context, newUri);
						rtplayt.play();

					}
					// Recorded so that setCurPoint shows the buttons on this page only.
					selectstate = RingPosition.LOCATION;

					ringcancel.setVisibility(View.VISIBLE);
					ringsure.setVisibility(View.VISIBLE);
					localadapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Reads each saved ring model's config. Made models (type 4) store an absolute url, which is
	 * used as is; unzipped models store a url relative to their folder, so it is appended to that
	 * folder path. Models whose config cannot be parsed are skipped.
	 */
	private void getModelListRing() {
		LocalRingLM = DataModel.getInstance().getRingLM(this);
		List<BaseData> datalist = LocalRingLM.getModelList();
		for (BaseData basedata : datalist) {
			ModelListData modeldata = (ModelListData) basedata;
			HashMap<String, Object> map = new HashMap<String, Object>();
			String filepath = "";
			String ringModelPath;
			ThemeBellData themebelldata;
			if (modeldata.getType() == 4) {
				ringModelPath = DataModel.getInstance().sdFilePath
						+ mConfig.PATH_RING_MODEL + mConfig.MODEL_MAKE
						+ modeldata.tid;
				themebelldata = ThemeBellModel.parseItem(ringModelPath + "/"
						+ mConfig.FILE_THEME_CONFIG);
				if (themebelldata != null) {
					filepath = themebelldata.url;
				}
			} else {
				ringModelPath = DataModel.getInstance().sdFilePath
						+ mConfig.PATH_RING_MODEL + mConfig.MODEL_UNZIP
						+ modeldata.tid;
				themebelldata = ThemeBellModel.parseItem(ringModelPath + "/"
						+ mConfig.FILE_THEME_CONFIG);
				if (themebelldata != null) {
					filepath = DataModel.getInstance().sdFilePath
							+ mConfig.PATH_RING_MODEL + mConfig.MODEL_UNZIP
							+ modeldata.tid + themebelldata.url;
					themebelldata.setMusicType("sdcard_type");
				}
			}
			if (themebelldata != null) {
				String musictype = themebelldata.getMusicType();
				String musicname = themebelldata.name;
				modelmusicList.put(themebelldata.name, themebelldata.name);
				map.put(AdptColumn.NAME, musicname);
				map.put(AdptColumn.PATH, filepath);
				map.put(AdptColumn.TYPE, musictype);
				map.put(AdptColumn.MODELID, themebelldata.id);
				data.add(map);
			}
		}
	}

	/**
	 * Adds media-store audio only when its name is not listed yet, its path does not contain the
	 * app's sd folder path, and the file exists. Added names go into localmusicList inside the
	 * loop, so a second track with the same title is dropped too.
	 */
	private void getRingFileList() {
		List<MusicData> musiclist = getMusicFileList();
		String meipingstr = DataModel.getInstance().sdFilePath;
		for (MusicData musicdata : musiclist) {
			String shortname = musicdata.mMusicName;
			if (localmusicList.get(musicdata.mMusicName) == null
					&& modelmusicList.get(shortname) == null
					&& musicdata.mMusicPath.indexOf(meipingstr) < 0) {
				File file = new File(musicdata.mMusicPath);
				if (file.exists()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(AdptColumn.NAME, musicdata.mMusicName);
					map.put(AdptColumn.PATH, musicdata.mMusicPath);
					map.put(AdptColumn.TYPE, "sdcard_type");
					map.put(AdptColumn.MODELID, null);
					data.add(map);
					localmusicList.put(musicdata.mMusicName, musicdata.mMusicPath);
				}
			}
		}
	}

	/**
	 * Lists ringtone-type sounds through RingtoneManager; column 1 of its cursor is the title, and
	 * the row's Uri string is stored as the path with type system_type.
	 */
	public void getRingtoneUriList() {
		RingtoneManager manager = new RingtoneManager(this);
		manager.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor cursor = manager.getCursor();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Uri uri = manager.getRingtoneUri(cursor.getPosition());
				String musicname = cursor.getString(1);
				if (localmusicList.get(musicname) == null
						&& modelmusicList.get(musicname) == null) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(AdptColumn.NAME, musicname);
					map.put(AdptColumn.PATH, uri.toString());
					map.put(AdptColumn.TYPE, "system_type");
					map.put(AdptColumn.MODELID, null);
					data.add(map);
				}
			} while (cursor.moveToNext());
		}
	}

	/**
	 * Creates the online adapter once and registers its receiver (unregistered in onDestroy),
	 * fills it with any items onlineModel already holds, then asks for the first page.
	 */
	private void initOnlineView() {
		ListView listview = (ListView) OnlineList
				.findViewById(R.id.ringonlinelist);
		FlingChangeView(listview);
		if (OnlineAdapter == null) {
			OnlineAdapter = new RingOnlineAdapter(this, OnlineRingList,
					listview);
			OnlineAdapter.mRegisterReceiver();
			for (int i = 0; i < onlineModel.Count(); i++) {
				ModelListData t = (ModelListData) onlineModel.GetData(i);
				OnlineAdapter.add(t);
			}
			OnlineAdapter.notifyDataSetChanged();
			listview.setAdapter(OnlineAdapter);
		}
		listview.setOnScrollListener(this);
		requestData();
	}

	/**
	 * showNext：切换到在线铃声页
	 */
	private void showNextOp() {
		// Page ids come from onCreate (0 local, 1 online), so this moves only from the local page
		// to the online page.
		int index = vf.getCurrentView().getId();
		if (index < vf.getChildCount() - 1) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			vf.showNext();
			OnlineAdapter.notifyDataSetChanged();
			setCurPoint(1);
		}
	}

	/**
	 * showPrevious
	 */
	private void showPreOp() {
		// Moves back only when the current page id is above 0, that is, from online to local.
		int index = vf.getCurrentView().getId();
		if (index > 0) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			vf.showPrevious();
			localadapter.notifyDataSetChanged();
			setCurPoint(0);
		}
	}

	/**
	 * Buttons show only on the page where the current selection was made: after picking an online
	 * item and swiping to the local page, cancel and confirm are hidden.
	 */
	private void setCurPoint(int index) {
		if (index == localbg) {

			if (selectstate == RingPosition.LOCATION) {
				ringcancel.setVisibility(View.VISIBLE);
				ringsure.setVisibility(View.VISIBLE);
			} else {
				ringcancel.setVisibility(View.GONE);
				ringsure.setVisibility(View.GONE);
			}
			titleText.setText("本地铃声");
			localFlag.setEnabled(false);
			onlineFlag.setEnabled(true);
			isonline = false;
		} else {
			if (selectstate == RingPosition.ONLINE) {
				ringcancel.setVisibility(View.VISIBLE);
				ringsure.setVisibility(View.VISIBLE);
			} else {
				ringcancel.setVisibility(View.GONE);
				ringsure.setVisibility(View.GONE);
			}
			titleText.setText("在线铃声");
			localFlag.setEnabled(true);
			onlineFlag.setEnabled(false);
			isonline = true;
		}
	}

	/**
	 * The launching intent must carry extras with "tid" and "type"; type 4 themes are read from
	 * the make folder, others from the unzip folder. The parsed td is later changed by confirm and
	 * by a saved recording.
	 */
	private void initthemedata() {
		Bundle bundle = getIntent().getExtras();
		themeid = bundle.getString("tid");
		themetype = bundle.getInt("type");
		if (themetype == 4) {
			currentTheme = DataModel.getInstance().sdFilePath
					+ mConfig.PATH_MAKE_THEME + themeid;
		} else {
			currentTheme = DataModel.getInstance().sdFilePath
					+ mConfig.PATH_UNZIP_THEME + themeid;
		}
		td = ThemeModel.parseTheme(currentTheme + "/"
				+ mConfig.FILE_THEME_CONFIG);
	}

	private locallistadapter localadapter;

	/**
	 * 左右滑动切换本地/在线列表
	 */
	private void FlingChangeView(View getClick) {

		// mGD is a single field: the second call (for the online list) replaces the detector, and
		// both lists' touch listeners read the field when a touch arrives, so they share the
		// detector made last.
		mGD = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					// Determines the fling velocity and then fires the
					// appropriate swipe event accordingly
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (e2 == null || e1 == null) {
							return false;
						}
						// A fling counts when the finger moved more than 30 px sideways and the
						// horizontal speed is greater than the vertical; a positive velocityX
						// (rightwards) goes back to the local page, a negative one goes to the
						// online page.
						int dx = (int) (e2.getX() - e1.getX());
						if (Math.abs(dx) > 30
								&& Math.abs(velocityX) > Math.abs(velocityY)) {
							if (velocityX > 0) {
								showPreOp();
							} else {
								showNextOp();
							}
						}
						return false;
					}
				});
		getClick.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGD.onTouchEvent(event);

			}
		});
	}

	/**
	 * Row views cached in the row's tag so recycled rows skip findViewById.
	 */
	private static class localViewHolder {
		TextView name;
		ImageView icon, check;

	}

	/**
	 * Which list the current selection came from; NULL until something is picked.
	 */
	public enum RingPosition {
		NULL, LOCATION, ONLINE
	}

	private RingPosition selectstate = RingPosition.NULL;

	/**
	 * Holds the same list object it is given, so removeItem also removes the row from data.
	 */
	class locallistadapter extends BaseAdapter {
		private List<HashMap<String, Object>> adptlist;

		public locallistadapter(List<HashMap<String, Object>> listdata) {
			adptlist = listdata;

		}

		@Override
		public int getCount() {
			return adptlist.size();
		}

		@Override
		public Object getItem(int position) {
			return adptlist.size() > position ? (String) adptlist
					.get(position).get(AdptColumn.NAME) : null;
		}

		public Object removeItem(int position) {
			if (adptlist.size() > position) {
				adptlist.remove(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			localViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(RingModelActivity.this)
						.inflate(R.layout.ring_list_item, null);
				viewHolder = new localViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.itemicon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.musicname);
				viewHolder.check = (ImageView) convertView
						.findViewById(R.id.localimgCheck);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (localViewHolder) convertView.getTag();
			}
			HashMap hmap = (HashMap) adptlist.get(position);
			String namestr = (String) hmap
					.get(RingModelActivity.AdptColumn.NAME);
			String filename = (String) hmap
					.get(RingModelActivity.AdptColumn.PATH);
			viewHolder.name.setText(namestr);

			// The check is set only when both name and path match, so two rows with the same name
			// but different paths are not both checked.
			if (localselectedname != null && localselectedname.equals(namestr)) {
				if (selectedfilepath != null
						&& selectedfilepath.equals(filename)) {
					viewHolder.check
							.setImageResource(R.drawable.model_select_but_press);
				} else {
					viewHolder.check
							.setImageResource(R.drawable.model_select_but);
				}
			} else {
				viewHolder.check.setImageResource(R.drawable.model_select_but);
			}
			return convertView;
		}
	}

	@Override
	public void itemclick(String itemstr, String moduleId) {
		ringcancel.setVisibility(View.VISIBLE);
		ringsure.setVisibility(View.VISIBLE);
		stopPlaying();
		selectedmodelid = moduleId;
		selectedmusictype = "sdcard_type";
		selectedfilepath = itemstr;
		localselectedname = null;
		selectstate = RingPosition.ONLINE;
		onPlay(true, selectedfilepath);

	}

	/**
	 * Returns at once while onlineModel is busy or a request is pending. The worker fetches page
	 * cpage + 1 unless every page is loaded: cpage 0 fetches page 1, while cpage 3 with tpage 3
	 * only posts "noChangeUI".
	 */
	private void requestData() {
		if (onlineModel.isRun || requestFlag)
			return;
		requestFlag = true;
		new Thread() {
			public void run() {
				try {
					if (!(onlineModel.cpage >= onlineModel.tpage && onlineModel.cpage != 0)) {
						onlineModel.initModelListUrl(onlineModel.cpage + 1);
						onlineModel.getRequest();
						OnlRinghandler.removeMessages(0);
						Message m = OnlRinghandler.obtainMessage(1, 1, 1,
								"changeUI");
						OnlRinghandler.sendMessage(m);
					} else {
						OnlRinghandler.removeMessages(0);
						Message mm = OnlRinghandler.obtainMessage(1, 1, 1,
								"noChangeUI");
						OnlRinghandler.sendMessage(mm);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so messages are handled on the UI thread;
	 * the string in msg.obj says whether a page was fetched.
	 */
	private Handler OnlRinghandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj.toString().equals("changeUI")) {
				if (onlineModel.isSucces) {
					if (onlineModel.Count() == 0 && onlineModel.cpage == 0) {
						InfoDialog.showToast(getApplicationContext(),
								"内容建设中，敬请期待！");
					} else if (onlineModel.Count() > 0) {
						// Adds online items whose tid is not already a local ring model, stopping
						// at the first null entry.
						for (int i = 0; i < onlineModel.Count(); i++) {
							ModelListData bd = (ModelListData) onlineModel
									.GetData(i);
							if (bd == null) {
								break;
							}
							if(LocalRingLM.getModelByID(bd.tid) == null){
								OnlineAdapter.add(bd);
							}
							
						}
						OnlineAdapter.notifyDataSetChanged();
					}
				} else {
					// The failure toast is shown only while pages remain or nothing has loaded
					// yet.
					if (onlineModel.cpage < onlineModel.tpage
							|| onlineModel.cpage == 0) {
						InfoDialog.showToast(getApplicationContext(), "获取数据失败");
					}
				}
			} else {
				if (onlineModel.cpage < onlineModel.tpage
						|| onlineModel.cpage == 0) {
					InfoDialog.showToast(getApplicationContext(), "获取数据失败");
				}
			}
			// Cleared whatever the outcome, so the next scroll to the end can request again.
			requestFlag = false;
		}
	};

	private void onPlay(boolean start, String filename) {
		if (start) {
			startPlaying(filename);
		} else {
			stopPlaying();
		}
	}

	/**
	 * Does nothing when the file does not exist. A player that is playing is stopped and reset for
	 * reuse; otherwise a new one is made. prepare() runs synchronously, and an IOException is only
	 * logged, with no playback.
	 */
	private void startPlaying(String mFileName) {
		File file = new File(mFileName);
		if (file.exists()) {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.reset();
			} else {
				mPlayer = new MediaPlayer();
			}
			try {
				mPlayer.setDataSource(mFileName);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
			}
		}
	}

	/**
	 * Pairs with PausePlaying through ispause; it resumes only a preview that the record press
	 * paused.
	 */
	private void ResumePlaying() {
		if ((mPlayer != null) && ispause) {
			mPlayer.start();
			ispause = false;
		}
	}

	private void PausePlaying() {
		if ((mPlayer != null) && mPlayer.isPlaying()) {
			mPlayer.pause();
			ispause = true;
		}
	}

	/**
	 * Releases and drops the player, so the next startPlaying builds a fresh one; also stops any
	 * system ringtone preview.
	 */
	private void stopPlaying() {
		if (mPlayer != null) {

			mPlayer.release();
			mPlayer = null;
		}
		if (rtplayt != null) {
			rtplayt.stop();
			rtplayt = null;
		}
	}

	/**
	 * Creates the parent folder, then sets the MediaRecorder up in the order its state machine
	 * needs: source, format, output file, encoder, prepare, start. The file is AMR-NB from the
	 * microphone.
	 */
	private void startRecording(String mFileName) {
		File Recordfile = new File(mFileName);
		if (!(Recordfile.getParentFile()).exists()) {
			Recordfile.getParentFile().mkdirs();
		}
		mRecorder = new MediaRecorder();
		mRecorder.reset();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e(LOG_TAG, "prepare() failed");
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mRecorder.start();
		// getMaxAmplitude reports the peak since its previous call, so this call starts the first
		// tick's window fresh.
		mRecorder.getMaxAmplitude();
	}

	/**
	 * stop() throws a RuntimeException when too little audio was captured, for example after a
	 * very short press; the recorder is still released in that case.
	 */
	private synchronized void stopRecording() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "stop() failed");
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled save needs no action.
		if (resultCode == Activity.RESULT_CANCELED) {

		} else {
			switch (requestCode) {
			case SAVERECORD: {
				if (data != null) {
					Bundle bundle = data.getExtras();
					boolean bsave = bundle.getBoolean("save");
					String filename = bundle.getString("filename");
					boolean boverwrite = bundle.getBoolean("boverwrite");
					if (bsave) {
						selectedmusictype = "sdcard_type";
						// Takes the file name without folder or extension as the ring name:
						// ".../abc/abc.amr" gives "abc".
						localselectedname = filename.substring(filename
								.lastIndexOf(File.separator) + 1);
						localselectedname = localselectedname.substring(0,
								localselectedname.lastIndexOf('.'));
						td.themeBell = makeringmodel(context, filename,
								localselectedname);
						td.writeJson(currentTheme + "/"
								+ mConfig.FILE_THEME_CONFIG);
						updateTheme();
						finish();
					} else if (boverwrite) {
						finish();
					} else {
						// Neither saved nor overwritten: resumes the preview that was paused when
						// recording began.
						if (ispause) {
							ResumePlaying();
						}

					}
				}
				break;
			}
			}
		}
	}

	/**
	 * Uses the display name as the id for system ringtones, and otherwise the file name without
	 * its extension ("/x/song.mp3" gives "song"), which requires a '.' after the last separator.
	 * selectedmusictype must be set first. An existing model with this id is reused only if its
	 * config has the same id and url; otherwise a new config is written to the make folder and a
	 * type 4 entry is added to the ring list, which is then saved.
	 */
	public ThemeBellData makeringmodel(Context context, String fullfilename,
			String musicname) {
		String shortname;
		if (selectedmusictype.equals("system_type")) {
			shortname = musicname;
		} else {
			shortname = fullfilename.substring(fullfilename.lastIndexOf(File.separator) + 1);
			shortname = shortname.substring(0, shortname.lastIndexOf('.'));
		}
		ThemeBellData ringMakeData = null;
		ModelListData modelld;
		ModelListModel ringLM = DataModel.getInstance().getRingLM(
				context);

		if (ringLM.getModelByID(shortname) != null) {
			modelld = ringLM.getModelByID(shortname);
			if (modelld != null && modelld.getType() == 4) {
				String makeModelPath = UrlUtils.getModelMakePath(modelld
						.getPart());
				if (FileUtils.fileIsExists(makeModelPath + modelld.tid)) {
					ringMakeData = ThemeBellModel.parseItem(makeModelPath
							+ modelld.tid + "/" + mConfig.FILE_THEME_CONFIG);
				}
			} else {
				String unZipModelPath = UrlUtils.getModelUnZipPath(modelld
						.getPart());
				if (FileUtils.fileIsExists(unZipModelPath + modelld.tid)) {
					ringMakeData = ThemeBellModel.parseItem(unZipModelPath
							+ modelld.tid + "/" + mConfig.FILE_THEME_CONFIG);
				}
			}

			if (ringMakeData != null && ringMakeData.id.equals(shortname)
					&& ringMakeData.url.equals(fullfilename)) {
				return ringMakeData;
			}
		}

		ringMakeData = new ThemeBellData();
		ringMakeData.id = shortname;
		ringMakeData.name = musicname;
		ringMakeData.url = fullfilename;
		ringMakeData.setMusicType(selectedmusictype);
		String ringModelPath = DataModel.getInstance().sdFilePath
				+ mConfig.PATH_RING_MODEL + mConfig.MODEL_MAKE
				+ ringMakeData.id;
		if (!FileUtils.fileIsExists(ringModelPath)) {
			FileUtils.makeDir(ringModelPath);
		}
		ringMakeData.writeJson(ringModelPath + "/" + mConfig.FILE_THEME_CONFIG);
		// 保存成功后保存到本地
		ModelListData ringListData = new ModelListData();
		ringListData.downurl = null;
		ringListData.iconurl = null;
		ringListData.setPart(4);
		ringListData.tid = ringMakeData.id;
		// For a system ringtone this is the last segment of its Uri string rather than a file
		// name.
		ringListData.tname = fullfilename.substring(fullfilename
				.lastIndexOf(File.separator) + 1);
		ringListData.setType(4);
		ringLM.AddData(ringListData, ringLM.Count());
		ringLM.writeMakeJson(UrlUtils.getLocalList(DataModel.getInstance().sdFilePath
				+ mConfig.PATH_LOCAL_THEME, "make", 4));
		return ringMakeData;
	}

	
	/**
	 * Applies the sounds right away only when the edited theme is the one currently applied (same
	 * id), then sets the ring again for every contact linked to this theme in the contact
	 * database.
	 */
	public void updateTheme() {
		String themepath = phoneView.getAllApplyThemePath(this);
		ThemeData curthemedata = ThemeModel.parseTheme(themepath + "/"
				+ mConfig.FILE_THEME_CONFIG);
		if (curthemedata != null && curthemedata.id.equals(td.id)) {
			ThemeModel.setVoice(this, td);
		}
		ContactData mDbHelper = new ContactData(this);
		mDbHelper.open();
		Cursor themecurcor = mDbHelper.getItembyThemeId(td.id);
		if (themecurcor != null && themecurcor.getCount() > 0) {
			// A new cursor sits before the first row, so this loop visits every row.
			while (themecurcor.moveToNext()) {
				String StringPhone = themecurcor.getString(themecurcor
						.getColumnIndexOrThrow("number"));
				String StringName = themecurcor.getString(themecurcor
						.getColumnIndexOrThrow("name"));
				ThemeModel.setThemeRing(this, td, StringPhone, StringName);
			}
		}
		if (themecurcor != null) {
			themecurcor.close();
		}
		if (mDbHelper != null) {
			mDbHelper.closeclose();
		}
	}

	 /**
	  * Queries every audio row on external storage and copies title, duration, path and artist in
	  * cursor order; a null cursor gives an empty list.
	  */
	 private List<MusicData> getMusicFileList(){
	 String[] projection = new String[] {
	 MediaStore.Audio.Media._ID,
	 MediaStore.Audio.Media.TITLE,
	 MediaStore.Audio.Media.DURATION,
	 MediaStore.Audio.Media.DATA,
	 MediaStore.Audio.Media.ARTIST,
	 };
	 List<MusicData> list = new ArrayList<MusicData>();
	 Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	 projection, null, null, null);
	 if(cursor!=null){
	 cursor.moveToFirst();
	
	 int colNameIndex = cursor
	 .getColumnIndex(MediaStore.Audio.Media.TITLE);
	 int colTimeIndex = cursor
	 .getColumnIndex(MediaStore.Audio.Media.DURATION);
	 int colPathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
	 int colArtistIndex = cursor
	 .getColumnIndex(MediaStore.Audio.Media.ARTIST);
	
	 int fileNum = cursor.getCount();
	 for (int counter = 0; counter < fileNum; counter++) {
	 MusicData data = new MusicData();
	 data.mMusicName = cursor.getString(colNameIndex);
	 data.mMusicTime = cursor.getInt(colTimeIndex);
	 data.mMusicPath = cursor.getString(colPathIndex);
	 data.mMusicAritst = cursor.getString(colArtistIndex);
	 list.add(data);
	 cursor.moveToNext();
	 }
	 cursor.close();
	 }
	 return list;
	 }
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back stops any preview before closing.
		if( keyCode == KeyEvent.KEYCODE_BACK){
			stopPlaying();
			finish();
			return false;
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Stops and releases the preview so nothing keeps playing once the screen is left.
		stopPlaying();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops the player, the timer and the recorder, unregisters the online receiver and saves
		// the local ring list.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (timer != null) {
			timer.cancel();
		}
		stopRecording();
		isonline = false;
		if (OnlineAdapter != null) {
			OnlineAdapter.mUnRegisterReceiver();
		}
		ModelListModel ringLM = DataModel.getInstance().getRingLM(context);
		ringLM.writeJson(UrlUtils.getLocalList(DataModel
				.getInstance().sdFilePath + mConfig.PATH_LOCAL_THEME, "local",
				4));
		// Cleared only when it still refers to this instance, so a newer instance's context is not
		// wiped.
		if (context == this) {
			context = null;
		}

		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible, including an empty list (0 + 0 == 0). onScroll fires
		// often, so requestData's guards keep it to one request at a time.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
			if(isonline){
			requestData();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}
}

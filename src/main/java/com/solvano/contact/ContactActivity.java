/*
 * Shows the phone's contacts, or recent call-log entries that match them, in one list. Each row
 * shows a theme preview, and tapping a row opens ContactCollectActivity to pick a theme. Contacts
 * are read on a background thread from ContactData, sorted by pinyin and given section headers
 * plus an index map for the QuickAlphabeticBar. They then reach the UI thread through
 * showContactHandler. The worker and the handler share baseContact and the isHandlerReading flag:
 * the worker sets the flag before each message and waits for the handler to clear it before adding
 * more rows. Typing in the search box swaps the list's adapter for one over a filtered list.
 */
package com.solvano.contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.ContactThemeUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.view.InfoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ContactActivity extends Activity implements View.OnClickListener {
	/**
	 * Backing list of contactsAdapter; the worker thread empties it at the start of each load, and
	 * showContactHandler refills it from baseContact.
	 */
	private ArrayList<Contact> contacts; //保存首页显示通讯录上面字母的数据
	private Button backButton;
	private ListView mListView;
	private ContactData mDbHelper;
	private  ImageButton btnRectContact; //最近联系人
	private  ImageButton btnContact;  //通讯录联系人
	private  boolean isBtnContactSelected;  //为true表示通讯录选定状态，false表示最近联系人选中状态
	private LinearLayout linlayout;  //搜索框
	private ImageView imageview;  //那根白线上的图片
	private EditText edtSearch; //搜索文本框
	private ArrayList<Contact> sortContact; //专用于排序操作
	/**
	 * The worker adds rows here one at a time, and the handler moves every pending row into
	 * contacts and then empties it.
	 */
	private ArrayList<Contact> baseContact; //异步传入显示数据Contact结构
	private ArrayList<Contact> rectContacts; //最近联系人
	/**
	 * Maps an upper-case first letter to the position of the first contact in its section; for
	 * example, sorted pinyins an, ba, bo give A to 0 and B to 1.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private QuickAlphabeticBar alpha;
	private BaseAdapter contactsAdapter;
	private BaseAdapter rectContactsAdapter;
	private RelativeLayout mainLayout;

	private ArrayList<Contact> mSearchContacts;
	private BaseAdapter mSearchAdapter;
	private ImageView press_flag;  //标识是哪个按钮点击了
	/**
	 * The worker sets this just before posting to showContactHandler, and handleMessage clears it
	 * at its end. While it is true, the worker sleeps in 10 ms steps, so it never appends to
	 * baseContact while the handler is draining it.
	 */
	private volatile boolean isHandlerReading = false;
	/**
	 * Set when a theme is picked in the recent tab, so that switching back to the contacts tab
	 * reloads the contacts.
	 */
	private boolean isRecentChenge = false;
	private Button reLoadButton;  
	/**
	 * Below this many cursor rows, one message 1 is posted after the last row; at or above it, one
	 * message is posted per row.
	 */
	private final int ONCE_NUM = 10; //如果通讯录中的数量大于或等于ONCE_NUM
	/**
	 * Chooses whether reLoadButton is shown; it becomes false only when message 65536 finds
	 * contacts empty.
	 */
	private boolean loadstate = true; //false表示数据加载失败状态
	// 1: 一次性显示全部; 2..65535: 分批追加; 65536: 加载结束，设置字母索引
	private Handler showContactHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// In batched mode what is the row index j. What 0 matches no branch and leaves row 0
			// in baseContact; what 1 then moves rows 0 and 1 and attaches the adapter and alphabet
			// bar; higher indexes only append.
			if (msg.what == 1) {
				if (baseContact.size() > 0) {
					for (int i = 0; i < baseContact.size(); i++) {
						contacts.add(baseContact.get(i));
					}
					baseContact.clear();
				}
				mListView.setAdapter(contactsAdapter);
				contactsAdapter.notifyDataSetChanged();
				alpha.init(ContactActivity.this);
				alpha.setListView(mListView);
				alpha.setHight(alpha.getHeight());
				alpha.setVisibility(View.VISIBLE);
				// Passes the map as filled so far; message 65536 passes it again once every header
				// has been recorded.
				alpha.setAlphaIndexer(alphaIndexer);
				loadstate = true;
			} else if (msg.what > 1 && msg.what < 65536) {
				if (baseContact.size() > 0) {
					for (int i = 0; i < baseContact.size(); i++) {
						contacts.add(baseContact.get(i));
					}
					baseContact.clear();
					contactsAdapter.notifyDataSetChanged();
				}
				loadstate = true;
			} else if (msg.what == 65536) {
				alpha.setAlphaIndexer(alphaIndexer);
				if (contacts.size() < 1) {
					loadstate = false;
				}
			}
			if (loadstate) {
				reLoadButton.setVisibility(View.GONE);
			} else {
				reLoadButton.setVisibility(View.VISIBLE);
			}
			// Lets the worker thread continue adding to baseContact.
			isHandlerReading = false;
		}
	};
 	
	//跳进联系人选择主题界面有返回
	static final int REQUEST_CODE = 1;
	
	/**
	 * Position in whichever adapter was on the list at the tap; onActivityResult updates that same
	 * position.
	 */
	private int clickcontact;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The current adapter may be the contacts, recent or search adapter, so the item
				// comes from that one.
				Contact baseData = (Contact) mListView.getAdapter().getItem(position);
				String phoneNum = baseData.getPhone();
				// A contact with no number cannot take a theme, so only a toast is shown.
				if(phoneNum==null||phoneNum.length()<1){
					InfoDialog.showToast(getApplicationContext(),"主题应用失败！")	;
					return;
				}
				clickcontact = position;
				Intent intent = new Intent();
    			intent.setClass(ContactActivity.this, ContactCollectActivity.class);
    			intent.putExtra("contactname",baseData.getName());
    			intent.putExtra("phoneNum",  phoneNum);
    			// The chosen theme id comes back in onActivityResult under REQUEST_CODE.
    			startActivityForResult(intent,REQUEST_CODE); 
			}
		});
		
		alphaIndexer = new HashMap<String, Integer>();
		backButton = (Button) findViewById(R.id.BackButton);
		backButton.setOnClickListener(this);
		reLoadButton = (Button) findViewById(R.id.reload);
		reLoadButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				addContactInfoThread();				
			}
			
		});
		mDbHelper = new ContactData(this);
		// Kept open until onDestroy closes it.
		mDbHelper.open();
		
		btnContact = (ImageButton) findViewById(R.id.btnContact);
		btnContact.setOnClickListener(this);
		btnContact.setSelected(true);
		isBtnContactSelected = true;
		btnRectContact = (ImageButton)findViewById(R.id.btnRectContact);
		btnRectContact.setOnClickListener(this);
		linlayout  = (LinearLayout)findViewById(R.id.searchLayout);
		imageview = (ImageView) findViewById(R.id.bgimg);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		edtSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		mSearchContacts = new ArrayList<Contact> ();
		mSearchAdapter = new MyContactAdapter(mSearchContacts);
		edtSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// trim never returns null, so every text change converts the text with
				// Utils.getSpell and filters the selected tab's list by name.
				String edittext = edtSearch.getEditableText().toString()
						.trim();
				if (edittext != null) {
					String name = Utils.getSpell(edittext);
					if (isBtnContactSelected) {
						mSearchContacts = ContactThemeUtils.getList(
								contacts, "name", name);
					} else {
						mSearchContacts = ContactThemeUtils.getList(
								rectContacts, "name", name);
					}
					if (mSearchContacts != null) {
						// The new adapter replaces whichever one was shown, so later row taps
						// refer to positions in the filtered list.
						mSearchAdapter = new MyContactAdapter(mSearchContacts);
						mListView.setAdapter(mSearchAdapter);
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			public void afterTextChanged(Editable s) {

			}
		});
		
		baseContact = new ArrayList<Contact>();
		contacts = new ArrayList<Contact>();
		sortContact = new ArrayList<Contact>();
		contactsAdapter = new MyContactAdapter(contacts);
		alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		// Called last, after the lists, adapter and alphabet bar that the worker and handler use
		// have been set.
		addContactInfoThread(); //搜索通讯录数据
	}
	@Override
	protected void onResume() {
		if(press_flag != null){
			press_flag.setVisibility(View.INVISIBLE);
			press_flag = null;
		}
		
		// Reports the session resume and pause to the Umeng analytics agent.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}	
	@Override
	protected void onDestroy() {
		mDbHelper.closeclose();
		System.gc();
		super.onDestroy();		
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BackButton:
			finish();
			break;
		case R.id.btnContact:
			isBtnContactSelected = true;
			linlayout.setVisibility(View.VISIBLE);
			imageview.setVisibility(View.VISIBLE);
			alpha.setVisibility(View.VISIBLE);
			// Clearing the text fires the TextWatcher, so a filtered adapter is set briefly until
			// the branch below sets the contacts adapter or a reload does.
			edtSearch.setText("");
			btnContact.setSelected(true);
			btnRectContact.setSelected(false);
			// Recent rows are separate Contact objects, so a theme set there does not reach
			// contacts; the contacts are read again instead.
			if(isRecentChenge){
				addContactInfoThread();
			}else{
				mListView.setAdapter(contactsAdapter);			
			}
			if(loadstate){
				reLoadButton.setVisibility(View.GONE);
			}else{
				reLoadButton.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnRectContact:
			System.gc();
			isBtnContactSelected = false;
			isRecentChenge = false;
			btnRectContact.setSelected(true);
			btnContact.setSelected(false);
			linlayout.setVisibility(View.GONE);
			imageview.setVisibility(View.GONE);
			alpha.setVisibility(View.GONE);
			// Created on the first switch to this tab; the adapter keeps this same list, which is
			// emptied and refilled on every switch.
			if (rectContacts == null) {
				rectContacts = new ArrayList<Contact>();
			}
			if (rectContactsAdapter == null) {
				rectContactsAdapter = new MyContactAdapter(
						rectContacts);
			}
			// Queries the call log on the UI thread and then sets the recent adapter.
			addRectContactInfoThread();
			reLoadButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		        
				if (requestCode == REQUEST_CODE) {
					if (resultCode == RESULT_OK) {
						// Writes the returned theme id into the tapped row of the current adapter,
						// which is cast to MyContactAdapter.
						String themename = data.getExtras().getString("themeid");
						  ((MyContactAdapter)mListView.getAdapter()).changeItem(clickcontact,themename);
						  ((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
							// In the recent tab, a non-null theme makes the next switch to
							// contacts reload them.
							if(!isBtnContactSelected&&themename!=null){
								isRecentChenge = true;
							}
						}
				}
	}
	
	/**
	 * Each call starts a new thread that refreshes the database, reads every row, sorts, marks
	 * headers and then hands rows to showContactHandler one at a time.
	 */
	private void addContactInfoThread() {
		new Thread() {
			public void run() {
				mDbHelper.addPhoneContacts();
				alphaIndexer.clear();
				sortContact.clear();
				// Emptying all three collections means a reload starts from an empty list and an
				// empty index.
				contacts.clear();
				Cursor mCursor = mDbHelper.getAllItem();
				if (mCursor != null) {
					int totalNum = mCursor.getCount();
					for (int i = 0; i < totalNum; i++) {
						// Waits out any message still pending from an earlier load before reading
						// the cursor.
						while (isHandlerReading) {
							try {
								sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						mCursor.moveToPosition(i);
						String getStringphone = mCursor.getString(mCursor
								.getColumnIndexOrThrow("number"));
						String getStringName = mCursor.getString(mCursor
								.getColumnIndexOrThrow("name"));
						String themeId = mCursor.getString(mCursor
								.getColumnIndexOrThrow("applyThemeId"));
						
						String StrSpell = mCursor.getString(mCursor
								.getColumnIndexOrThrow("pinyin"));
					    // Rows read here never carry the header flag; headers are assigned only
					    // after sorting.
					    Contact tmpcontact = new Contact(getStringName,StrSpell,themeId,getStringphone,false,false);		
						sortContact.add(tmpcontact);
					}
					// Uses Contact.compareTo, so contacts without pinyin come first.
					Collections.sort(sortContact);		
					// Holds the first pinyin character of the last header, with 0 meaning none
					// yet. The check compares raw chars, so for sorted pinyins Ab, ab both rows
					// get headers and alphaIndexer key A ends up as 1.
					char tag = 0;		
					int sortcount = sortContact.size();
					for(int j = 0;j < sortcount ;j++){
						String name = sortContact.get(j).getName();
						String phonenum = sortContact.get(j).getPhone();
						String themeid = sortContact.get(j).getThemeId();
						Contact contact;
						String strpinyin = sortContact.get(j).getPinyin();
						if(StringUtils.notEmpty(strpinyin)){
							char fristtag =  strpinyin.charAt(0);
							if(tag == 0||tag!=fristtag){  //判断这次与上一次字母A\B\C\D是否一样
								tag = fristtag;
								String tagstr  = String.valueOf(tag);
								// Position j in sortContact equals the row's position in contacts,
								// because contacts starts empty and rows are appended in this
								// order.
								alphaIndexer.put(tagstr.toUpperCase(),
									j);
								contact = new Contact(name,strpinyin,themeid,phonenum,false,true);
							}
							else{
								contact = new Contact(name,strpinyin,themeid,phonenum,false,false);
							}
						}
						else{
							// Contacts without pinyin never get a header and leave tag unchanged.
							contact = new Contact(name,strpinyin,themeid,phonenum,false,false);		
						}
						// Waits until showContactHandler has taken the rows posted before.
						while (isHandlerReading) {
							try {
								sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						baseContact.add(contact);
						// With 5 rows, they gather in baseContact and message 1 is sent at j 4;
						// with 12 rows, messages 0 through 11 are sent one per row.
						if(totalNum<ONCE_NUM){
							if(j+1==totalNum){
								isHandlerReading = true;
								showContactHandler.sendEmptyMessage(1);//只一次性加载
							}
						}
						else
						{
							isHandlerReading = true;
							showContactHandler.sendEmptyMessage(j);
						}
					}
					// Sent without waiting on the flag; messages sent to the handler are delivered
					// in order, so this one still arrives after the last row message.
					showContactHandler.sendEmptyMessage(65536); //加入字典
					mCursor.close();
				}
				else
				{
					// A null cursor still ends the load; contacts was emptied above, so the reload
					// button appears.
					showContactHandler.sendEmptyMessage(65536); //加入字典
				}
			}
		}.start();
	}
	
	/**
	 * Builds the recent list from the call log, newest first. A number is kept once, and only when
	 * both its number and its cached name equal a loaded contact, whose theme id is copied.
	 */
	private void addRectContactInfoThread() {
		String[] selCallLogs = new String[] { CallLog.Calls.CACHED_NAME,
				CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE };
		Cursor cur = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				selCallLogs, null, null, "date DESC");
		rectContacts.clear(); 
		if (cur != null) {
			while (cur.moveToNext()) {
				String number = cur.getString(1);
				// Linear scan for a number already kept, so each number appears at most once.
				boolean findResult = false;
				for (int m = 0; m < rectContacts.size(); m++) {
					String tempNum = rectContacts.get(m).getPhone();
					if (tempNum != null && !tempNum.equals("")) {
						if (tempNum.equals(number)) {
							findResult = true;
							break;
						}
					}
				}
				if (!findResult &&( number != null)
						&& !number.equals("")) {
					boolean iscontact = false;
					String themeid = null;
					String cachedName = cur.getString(0);
					int isize = contacts.size();
					for(int i = 0;i< isize; i++){
						Contact contactpepole = contacts.get(i);
						String phonenum = contactpepole.getPhone();
						String contactname = contactpepole.getName();
						// A call with no cached name cannot match, since equals on a named contact
						// is false for null.
						if(phonenum!=null&&phonenum.equals(number)
								&&contactname!=null&&contactname.equals(cachedName)){
							themeid = contactpepole.getThemeId();
							iscontact = true;
							break;
						}
					}				
				    if(iscontact){
				    	// Null pinyin and no header flag, so getTagtext is never called for these
				    	// rows.
				    	Contact contact = new Contact(cachedName,null,themeid,number,false,false);
						rectContacts.add(contact);
				    }
				}
				// The check runs after each add, so the list stops at 21 entries.
				if (rectContacts.size() > 20) {
					break;
				}
			}
			cur.close();
			rectContactsAdapter.notifyDataSetChanged();
			mListView.setAdapter(rectContactsAdapter);
		}
	}
	
	
	// 在这里定义adapter，用来负责listview中信息的管理显示
	class MyContactAdapter extends BaseAdapter {
		private String TAG = "列表适配器";
		/**
		 * Keeps the list passed in, not a copy, so changes to that list show after
		 * notifyDataSetChanged.
		 */
		private ArrayList<Contact> tempContact;

		MyContactAdapter(ArrayList<Contact> templist) {
			tempContact = templist;
		}

		public int getCount() {
			return tempContact.size();
		}

		public Object getItem(int position) {
			return tempContact.get(position);
		}
		 
		public void changeItem(int position,String strthemeid) {
			// Sets the theme on the Contact object itself, so any other list holding that object
			// sees it too.
			tempContact.get(position).setThemeId(strthemeid);

		}

		public long getItemId(int position) {
			return position;
			
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Contact tmpcontdata = tempContact.get(position);
			// A null element yields a null view.
			if (tmpcontdata != null) {
				Log.i(TAG, "position : " + position);
				//ViewHolder避免频繁的调用findViewById()找相应id的控件而导致ListView加载卡的问题
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = LayoutInflater.from(ContactActivity.this).inflate(R.layout.contact_listview_item, null);
					viewHolder = new ViewHolder();
					viewHolder.alphalayout = (LinearLayout) convertView.findViewById(R.id.alphalayout);
					viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
					viewHolder.nameOrNum = (TextView) convertView.findViewById(R.id.contactNameOrNum);
					viewHolder.contact_theme_icon = (ImageView) convertView.findViewById(R.id.contact_theme_icon);
					convertView.setTag(viewHolder);
				}
				else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				// Header rows show the upper-cased first pinyin character above the name.
				if(tmpcontdata.isTag()){
					viewHolder.alphalayout.setVisibility(View.VISIBLE);
					viewHolder.alpha.setText(tmpcontdata.getTagtext());

				}
				else
				{
					viewHolder.alphalayout.setVisibility(View.GONE);
				}
				
				// Falls back to the number when the name is null or empty.
				if (tmpcontdata.getName() != null && !tmpcontdata.getName().equals("")) {
					viewHolder.nameOrNum.setText(tmpcontdata.getName());
				}
				else
				{
					viewHolder.nameOrNum.setText(tmpcontdata.getPhone());	
				}
				
				// Without a theme matching the contact's id, DataModel's theme id is used; with
				// neither, the icon keeps whatever the recycled view last showed.
				ThemeListData tld = ContactThemeUtils.getTLDById(tmpcontdata.getThemeId());
				if(tld == null) {
					tld = ContactThemeUtils.getTLDById(DataModel.getInstance().themeID);
				}
				if (tld != null) {
					ContactThemeUtils.loadPreviewImage(tld, viewHolder.contact_theme_icon, ContactActivity.this, mainLayout);
				}
				view = convertView;
			}
			return view;
		}
	}

	
	static class ViewHolder{
		LinearLayout alphalayout;
		TextView alpha,nameOrNum;
		ImageView contact_theme_icon;
	}
	
}

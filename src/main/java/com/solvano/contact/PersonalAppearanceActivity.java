/*
 * Lets the user pick a phone contact and apply the currently selected theme to that contact.
 * onCreate resolves the theme from DataModel and then starts a background thread. The thread reads
 * and sorts the contacts and passes them to the UI thread in batches through showContactHandler,
 * using isHandlerReading as a handshake. Typing in the search box swaps in a filtered adapter. A
 * row click marks the contact, writes the theme into the contact table, sets the theme ring and
 * returns to MainActivity.
 */
package com.solvano.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeModel;
import com.solvano.hunter.utils.ContactThemeUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.Utils;
import com.solvano.hunter.view.InfoDialog;
import com.solvano.ui.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PersonalAppearanceActivity extends Activity {

	/**
	 * Backing list of mBaseAdapter, filled on the UI thread from baseContact; a row click may
	 * replace it with mSearchContacts.
	 */
	private ArrayList<Contact> contacts;
	/**
	 * Hand-off buffer: the worker thread appends to it, and the handler moves its items into
	 * contacts and then clears it.
	 */
	private ArrayList<Contact> baseContact;
	/**
	 * Worker-thread scratch list holding every cursor row before sorting.
	 */
	private ArrayList<Contact> sortContact;
	
	private ContactData mDbHelper;
	private ProgressDialog progressDialog;
	/**
	 * Row count of the cursor; it decides whether contacts are delivered once (fewer than
	 * ONCE_NUM) or one message per contact.
	 */
	private int totalNum;	 
	private QuickAlphabeticBar alpha;
	/**
	 * Maps an upper-cased pinyin initial to the sorted index of the first contact with that
	 * initial, for the alphabetic bar.
	 */
	private HashMap<String, Integer> alphaIndexer;

	private ImageView myImg, friendImg;
	private ListView lview;
	
	
	/**
	 * Below this many contacts, the list is delivered in a single message.
	 */
	private final int ONCE_NUM=10;
	private BaseAdapter mBaseAdapter;
	/**
	 * True while a message is waiting for the handler; the worker sleeps in 10 ms steps until the
	 * handler resets it, so baseContact is not appended while being drained.
	 */
	private volatile boolean isHandlerReading=false;
	private boolean bsearch;
	private BaseAdapter mSearchAdapter;
	private ArrayList<Contact> mSearchContacts;
	private ThemeListData tld;
	/**
	 * Index of the checked row in contacts, or -1 when none is checked.
	 */
	private int checkPosition = -1;
	private RelativeLayout mainLayout;
	private Bitmap themePreImage = null;

	/**
	 * Dispatches on msg.what: 1 attaches the adapter and sets up the alphabet bar; 2 to 65535 only
	 * moves buffered contacts; anything else dismisses the progress dialog and installs
	 * alphaIndexer. With 25 contacts, the worker sends 0 (final branch), 1 (moves contacts 0 and 1
	 * and attaches the adapter), 2 through 24 (one contact each), then 65536.
	 */
	private Handler showContactHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (baseContact.size() > 0) {
					for (int i = 0; i < baseContact.size(); i++) {
						contacts.add(baseContact.get(i));
					}
					baseContact.clear();
					mBaseAdapter.notifyDataSetChanged();
				}
				lview.setAdapter(mBaseAdapter);
				alpha.init(PersonalAppearanceActivity.this);
				alpha.setListView(lview);
				alpha.setHight(alpha.getHeight());
				alpha.setVisibility(View.VISIBLE);
			}else if(msg.what>1&&msg.what<65536){
				if (baseContact.size() > 0) {
					for (int i = 0; i < baseContact.size(); i++) {
						contacts.add(baseContact.get(i));
					}
					baseContact.clear();
					mBaseAdapter.notifyDataSetChanged();
				}
			} else {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				alpha.setAlphaIndexer(alphaIndexer);
			}
			// Releases the worker thread waiting on this flag.
			isHandlerReading = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_appearance);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Reads the theme at tempIndex from the DataModel adapter if present, else from tlm. When
		// neither holds that index, the activity finishes before any list or database setup.
		if(DataModel.getInstance().adapter!=null&&DataModel.getInstance().tempIndex<DataModel.getInstance().adapter.getCount()){
			tld=(ThemeListData) DataModel.getInstance().adapter.getItem(DataModel.getInstance().tempIndex);
		}else if(DataModel.getInstance().tlm!=null&&DataModel.getInstance().tempIndex<DataModel.getInstance().tlm.Count()){
			tld=(ThemeListData) DataModel.getInstance().tlm.GetData(DataModel.getInstance().tempIndex);
		}else{
			this.finish();
			return;
		}
		baseContact = new ArrayList<Contact>();
		contacts = new ArrayList<Contact>();
		mBaseAdapter=new MyContactAdapter(contacts);
		sortContact=new ArrayList<Contact>();
		
		mDbHelper = new ContactData(this);
		// Kept open for the activity's lifetime; closed in onDestroy.
		mDbHelper.open();

		lview = (ListView) this.findViewById(R.id.prelistview);
		lview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg3 is the row id, which MyContactAdapter makes equal to the position.
				onListItemClick((int)arg3);
			}
			
		});
		alpha = (QuickAlphabeticBar) this.findViewById(R.id.perfast_scroller);
		alphaIndexer = new HashMap<String, Integer>();
		init();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this); // 统计时长
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Null when onCreate finished early because no theme was found.
		if (mDbHelper != null) {
			mDbHelper.closeclose();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Wires the search box and then starts loading contacts. Search results live in a separate
	 * list and adapter, so the full contacts list is left intact.
	 */
	private void init(){
		mainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
		final EditText edtSearch=(EditText)this.findViewById(R.id.edtSearch);
		mSearchContacts = new ArrayList<Contact>();
		mSearchAdapter=new MyContactAdapter(mSearchContacts);
		edtSearch.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String edittext=edtSearch.getEditableText().toString().trim();
				if(edittext!=null){
						// The typed text is converted with Utils.getSpell before being matched
						// against the "name" field of every loaded contact.
						String name=Utils.getSpell(edittext);
						mSearchContacts = ContactThemeUtils.getList(contacts, "name", name);
						if(mSearchContacts!=null){
							mSearchAdapter=new MyContactAdapter(mSearchContacts);
							lview.setAdapter(mSearchAdapter);
							// Tells onListItemClick that positions now refer to mSearchContacts.
							bsearch=true;
						}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		addContactInfoThread();
	}
	
	
	/**
	 * Runs off the UI thread. It imports phone contacts into ContactData, reads every row, sorts
	 * the rows, flags the first contact of each pinyin initial as a section header, and feeds the
	 * result to showContactHandler one contact at a time.
	 */
	private void addContactInfoThread(){
		new Thread(){
			public void run(){
				alphaIndexer.clear();
				sortContact.clear();
				String getStringphone;
				String getStringName;
				String themeId;
				String StrSpell;

				mDbHelper.addPhoneContacts();
				Cursor mCursor = mDbHelper.getAllItem();			

				if(mCursor!=null){
					totalNum = mCursor.getCount();
					
					// Rows are read by position; the wait on isHandlerReading throttles reading to
					// the handler's pace.
					for(int i=0;i<totalNum;i++){
						while(isHandlerReading){
							try {
								sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						    mCursor.moveToPosition(i);
						    getStringphone = mCursor.getString(mCursor.getColumnIndexOrThrow("number"));
							getStringName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
							themeId = mCursor.getString(mCursor.getColumnIndexOrThrow("applyThemeId"));
							StrSpell =  mCursor.getString(mCursor.getColumnIndexOrThrow("pinyin"));
							Contact tmpcontact = new Contact(getStringName, StrSpell, themeId, getStringphone, false, false);
							sortContact.add(tmpcontact);
					}
					
					Collections.sort(sortContact);
					
					Contact contact;
					char tag=0;
					
					for(int j=0;j<sortContact.size();j++){
						String name = sortContact.get(j).getName();
						String phonenum = sortContact.get(j).getPhone();
						String themeid = sortContact.get(j).getThemeId();
						String strpinyin = sortContact.get(j).getPinyin();
						if(StringUtils.notEmpty(strpinyin)){
							// Because the list is sorted, a change in the first pinyin character
							// starts a new section. The contact is then built with its header flag
							// set, and its index is recorded under the upper-cased letter.
							if(tag==0||tag!=strpinyin.charAt(0)){
								tag=strpinyin.charAt(0);
								String tagstr=String.valueOf(tag);
								alphaIndexer.put(tagstr.toUpperCase(),j);
								contact=new Contact(name, strpinyin, themeid, phonenum, false, true);
							}else contact=new Contact(name, strpinyin, themeid, phonenum, false, false);
						}else contact=new Contact(name, strpinyin, themeid, phonenum, false, false);
						while(isHandlerReading){
							try {
								sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						baseContact.add(contact);
						if(totalNum<ONCE_NUM){
							// With fewer than ONCE_NUM contacts, one message with what 1 is sent
							// after the last one is buffered.
							if(j+1==totalNum) {
								isHandlerReading=true;
								showContactHandler.sendEmptyMessage(1);
							}
						}else {
							isHandlerReading=true;
							// The loop index itself becomes msg.what, so indexes 0 and 1 fall into
							// the handler's special branches.
							showContactHandler.sendEmptyMessage(j);
						}
					}
					// Sent without setting isHandlerReading, since the worker does not wait after
					// this.
					showContactHandler.sendEmptyMessage(65536);
					mCursor.close();
				}
			}
		}.start();
    }


	/**
	 * listView点击事件
	 * 
	 * @param position
	 */
	protected void onListItemClick(int position) {
		// Leaving search mode first clears any check in the full list. Positions then index the
		// filtered results, which become contacts.
		if(bsearch){
			if(checkPosition != -1){
				contacts.get(checkPosition).setCheck(false);
				checkPosition = -1;
			}
			contacts=mSearchContacts;
			bsearch=false;
		}
		Contact contact = contacts.get(position);

		// Single-selection toggle. For example, with row 3 checked, clicking row 3 unchecks it and
		// resets checkPosition to -1, while clicking row 5 unchecks 3 and checks 5.
		if (checkPosition == -1) {
			contact.setCheck(true);
			checkPosition = position;
		} else {
			if(checkPosition==position){
				if(contact.isCheck()){
					contact.setCheck(false);
					checkPosition = -1;
				}else contact.setCheck(true);
			}else{
				Contact previousDevice=contacts.get(checkPosition);
				previousDevice.setCheck(false);// 将前者设置为未选择
				contact.setCheck(true);
				checkPosition = position;// 记录选中的位置
			}
		}
		mBaseAdapter.notifyDataSetChanged();
		
		if(tld != null) {
			String phoneNum = contact.getPhone();
			// The contact table is keyed by phone number, so a contact without one cannot take the
			// theme.
			if(phoneNum==null||phoneNum.length()<1) {
				InfoDialog.showToast(getApplicationContext(), "主题应用失败！");
				return;
			}

			//修改联系人自定义信息表
			ContactData WriteDbHelper = new ContactData(this);
			WriteDbHelper.openWriteDbHelper();
			long RowId = mDbHelper.findItemByPhone(phoneNum);
			// An existing row for the number is updated; otherwise a new row is created with the
			// theme id, type (as text) and name.
			if(RowId > -1) {
				WriteDbHelper.updateItem(RowId, contact.getPinyin(),contact.getName(), phoneNum,tld.tid,""+tld.type,tld.tname);
			} else {
				WriteDbHelper.createItem(contact.getName(), contact.getPinyin(), phoneNum, tld.tid, ""+tld.type,tld.tname);
			}
			WriteDbHelper.closeclose();		
			
			
			ThemeModel.setThemeRing(this,tld,phoneNum,contact.getName());
			InfoDialog.showToast(getApplicationContext(), "主题应用成功！");
		} else {
			InfoDialog.showToast(getApplicationContext(), "主题应用失败！");
		}
		
		//跳回主界面
		MobclickAgent.onEvent(this, "nd6");
		Intent intent = new Intent();
		intent.setClass(PersonalAppearanceActivity.this, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity instance instead of stacking a new one,
		// whether or not applying the theme succeeded.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	/**
	 * Shared by the full and filtered lists; the id of each row is its position.
	 */
	class MyContactAdapter extends BaseAdapter{
		
		private ArrayList<Contact> adaptercontacts;

		public MyContactAdapter(ArrayList<Contact> tempContact){
			adaptercontacts=tempContact;
		}
		
		@Override
		public int getCount() {
			return adaptercontacts.size();
		}

		@Override
		public Object getItem(int position) {
			return adaptercontacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			final Contact tmpcontact=adaptercontacts.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(PersonalAppearanceActivity.this).inflate(R.layout.list_item,null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_catactname);
				viewHolder.imageCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
				viewHolder.themeicon = (ImageView) convertView.findViewById(R.id.contact_theme_icon);
				viewHolder.alphalayout = (LinearLayout) convertView.findViewById(R.id.alphalayout);
				viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only section-header contacts show the letter strip, so recycled views must hide it
			// explicitly.
			if(tmpcontact.isTag()){
				viewHolder.alphalayout.setVisibility(View.VISIBLE);
				viewHolder.alpha.setText(tmpcontact.getTagtext());
			}else viewHolder.alphalayout.setVisibility(View.GONE);
			viewHolder.tv_name.setText(tmpcontact.getName());
			// Falls back to the phone number when the name is null or empty.
			if (tmpcontact.getName() != null && !"".equals(tmpcontact.getName())) {
				viewHolder.tv_name.setText(tmpcontact.getName());
			} else {
				viewHolder.tv_name.setText(tmpcontact.getPhone());
			}
			// 设置checkbox点击状态
			if (tmpcontact.isCheck()) {
				viewHolder.imageCheck.setImageResource(R.drawable.img_checkbox_on);
			} else {
				viewHolder.imageCheck.setImageResource(R.drawable.img_checkbox_off);
			}
			
			// The icon uses the contact's own theme; if none is found, it falls back to the global
			// DataModel.themeID, and it is left unchanged when neither resolves.
			ThemeListData tld = ContactThemeUtils.getTLDById(tmpcontact.getThemeId());
			if(tld == null) tld = ContactThemeUtils.getTLDById(DataModel.getInstance().themeID);
			if(tld != null) ContactThemeUtils.loadPreviewImage(tld, viewHolder.themeicon, PersonalAppearanceActivity.this, mainLayout);
			return convertView;
		}
		
	}
	
	
	/**
	 * Caches the row's child views in the view tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_name;
		ImageView imageCheck;
		ImageView themeicon;
		
		LinearLayout alphalayout;
    	TextView alpha;
	}
}

/*
 * Shown after a recording, this screen lets the user replay the file, edit its name, and then
 * either save or discard it. The file path and length in seconds come from the launching intent's
 * extras, which setdisplayInfo reads. A Timer task polls the MediaPlayer once a second while
 * playing to show elapsed time, and resets the play icon when the elapsed second equals the
 * length. Saving checks the name's length and looks for an existing entry of the same name, with
 * an overwrite dialog. saveRing then renames the directory and file and returns "save", "filename"
 * and "boverwrite" in the result intent. Discarding deletes the file and returns save=false.
 */
package com.solvano.model.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.solvano.R;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ModelListModel;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RecordSaveActivity extends Activity {
	/**
	 * Recording length in seconds from the "timelength" extra; it is shown as the total time and
	 * compared with the playback second to detect the end.
	 */
	public int timelength;
    private EditText edit;
    private Button savebt;
    private Button againbt;
    private TextView tvtext;
    private Timer timer;
    public String inputname;
    /**
     * Full path of the recording; saveRing replaces both its parent directory name and its file
     * name with the typed name, and stores the new path here only when the renames succeed.
     */
    private String filename;
    private String playposition;//当前播放的位置
    private MediaPlayer mPlayer = null;
    private ImageView playcontrol;
    private Context context;
	/**
	 * STOP means a new player must be created from the file; PAUSE means mPlayer exists and can
	 * simply resume.
	 */
	private enum PlayState {
    		STOP, PLAYING, PAUSE
    }
	private PlayState playstate = PlayState.STOP;
	/**
	 * Runs on the Timer thread every second; mPlayer is read under the activity's lock because
	 * startPlaying and onDestroy replace or release it under the same lock.
	 */
	private TimerTask task = new TimerTask(){
		public void run() {
			if(playstate==PlayState.PLAYING){
				int currtime;
				synchronized (RecordSaveActivity.this) {
					if (mPlayer == null)
						return;
					currtime = mPlayer.getCurrentPosition()/1000;
				}
				// Example: 7 s gives "00:07\"", 42 s gives "00:42\"", and anything from 60 s up is
				// capped at "1:00\"".
				if(currtime <10)
					playposition = "00:0"+String.valueOf(currtime)+"\"";
				else if(currtime < 60)
					playposition = "00:"+String.valueOf(currtime)+"\"";
				else				 
					playposition = "1:00\"";
				((Activity)context).runOnUiThread(new Runnable(){
					public void run(){
						tvtext  = (TextView) findViewById(R.id.recordlength);
						tvtext.setText(playposition);
					}
				});
				// Once the whole-second position equals the recording length, the state goes back
				// to STOP on the UI thread, so the next tap builds a new player from the start.
				if(currtime == timelength)
					((Activity)context).runOnUiThread(new Runnable(){
						public void run(){
							playcontrol.setImageResource(R.drawable.playring);
							playstate = PlayState.STOP;
						}
					});
			}
			else if(playstate == PlayState.PAUSE)
			{
				
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.recordsaveactivity);
        // Sets filename, timelength and the edit field, which the button listeners below read.
        setdisplayInfo();
        playcontrol = (ImageView) findViewById(R.id.playrecord);
        playcontrol.setImageResource(R.drawable.playring);
        playcontrol.setOnClickListener(playlisten);
        context = this;
        savebt = (Button) findViewById(R.id.saverecord);
        savebt.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
		    	       InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				inputname= edit.getText().toString();
				// Names must be 1 to 10 characters; empty opens dialog 1 and too long opens dialog
				// 2.
				if(inputname.length()<1)
	            {
	            	showDialog(1);
	            }
				else if(inputname.length()>10)
	            {
					showDialog(2);
	            }
	            else
				{
	            	// A match is any ring-list entry whose tid equals the typed name; a match
	            	// opens dialog 3, whose confirm button calls saveRing(true).
	            	ModelListModel LocalRingLM = DataModel.getInstance().getRingLM(RecordSaveActivity.this);
		        	List<BaseData> datalist = LocalRingLM.getModelList();
		        	boolean bsame = false;
		        	for(BaseData basedata:datalist)
		        	{
		        		ModelListData modeldata = (ModelListData)basedata;
		        		if(modeldata.tid.equals(inputname))
		        		{
		        			bsame = true;
		        			break;
		        		}
		        	}
		        	if(bsame)
					{
		        		showDialog(3);
					}
		        	else
		        	{
		        		saveRing(false);
		        	}						
				}				
		}
		});
        againbt = (Button) findViewById(R.id.againrecord);
        againbt.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Discard: deletes the recording and returns RESULT_OK with save=false and a null
				// filename in extras added to the launching intent.
				File oldfile = new File(filename);
				oldfile.delete();
				Bundle bundle = new Bundle(); 
				bundle.putBoolean("save", false);
				bundle.putString("filename", null);
				Intent intent = getIntent();
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}			
		});
        // Started last, after context is assigned, because the task casts context to Activity; the
        // first run is one second after scheduling.
        timer = new Timer(); 
        timer.schedule(task, 1000, 1000);
	}
	
	private void setdisplayInfo()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must contain "filename", or this and the path handling below fail.
		filename = bundle.getString("filename");
		timelength = bundle.getInt("timelength");
		String lengthstr;
		if(timelength <10)
			lengthstr = "00:0"+String.valueOf(timelength)+"\"";
		else if(timelength < 60)
			lengthstr = "00:"+String.valueOf(timelength)+"\"";
		else				 
			lengthstr = "1:00\"";
		tvtext  = (TextView) findViewById(R.id.recordlength);
		tvtext.setText(lengthstr);
		// Example: "/x/tmp/rec.amr" gives shortname "rec.amr" and dispname "rec"; a name with no
		// '.' makes lastIndexOf return -1, and substring then throws.
		String shortname = filename.substring(filename.lastIndexOf(File.separator)+1);
		edit= (EditText) findViewById(R.id.recordnameText);
		String dispname = shortname.substring(0, shortname.lastIndexOf('.'));
		edit.setText(dispname);
		edit.requestFocus();
		edit.setSelection(dispname.length());
		edit.addTextChangedListener(new SearchWather(edit));
	}
	
	/**
	 * Removes every character in the ASCII and full-width punctuation class, then trims. A toast
	 * appears if anything matched. Example: "a#b. " becomes "ab". Because '.' is in the class,
	 * typed names can never contain a dot.
	 */
	public String stringFilter(String str)throws PatternSyntaxException{     
        String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p   =   Pattern.compile(regEx);     
        Matcher m   =   p.matcher(str);
        if(m.find()){
        	Toast.makeText(context, "文件名不能输入特殊字符", Toast.LENGTH_SHORT).show();
        }
        return   m.replaceAll("").trim();     
    }
	
	/**
	 * Toggles: PLAYING pauses and shows the play icon; STOP or PAUSE starts or resumes playback
	 * and shows the pause icon.
	 */
	OnClickListener playlisten = new OnClickListener()
	{
		public void onClick(View view) {
			if(playstate==PlayState.PLAYING)
			{
				playcontrol.setImageResource(R.drawable.playring);
				onPlay(false);
			}			
			else
			{
				playcontrol.setImageResource(R.drawable.pouse);
				onPlay(true);
			}
		}		
	};
	
	/**
	 * Replaces the field with its filtered text and moves the cursor to the end; the setText call
	 * fires onTextChanged again, but the second pass finds nothing to change, so it stops.
	 */
	class SearchWather implements TextWatcher{    
        private EditText editText;  
      
        public SearchWather(EditText editText) {  
            super();  
            this.editText = editText;  
        }  
      
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {
            String editable = editText.getText().toString();    
            String str = stringFilter(editable.toString());    
            if(!editable.equals(str)){    
                editText.setText(str);
                editText.setSelection(str.length());
            }
        }  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {    
        }    
          
        public void afterTextChanged(Editable s) {    
        }
    } 
	
	private void onPlay(boolean start) {
        if (start) {
            startPlaying(filename);
        } else {
            stopPlaying();
        }
    }

    /**
     * From STOP, it releases any previous player and prepares a new one synchronously; on
     * IOException it restores the play icon and returns before the state changes. From PAUSE it
     * resumes.
     */
    private void startPlaying(String mFileName) {
    	if(playstate == PlayState.STOP){
    		synchronized (this) {
    			if (mPlayer != null) {
    				mPlayer.release();
    			}
    			mPlayer = new MediaPlayer();
    		}
	        try {
	            mPlayer.setDataSource(mFileName);
	            mPlayer.prepare();
	            mPlayer.start();
	        } catch (IOException e) {
	            playcontrol.setImageResource(R.drawable.playring);
	            return;
	        }
    	}else if(playstate == PlayState.PAUSE){
    	    mPlayer.start();
    	}
    	playstate = PlayState.PLAYING;
    }

    /**
     * Only reached from PLAYING through playlisten, so mPlayer is non-null here.
     */
    private void stopPlaying() {
   	    mPlayer.pause();
   	    playstate = PlayState.PAUSE;
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {
		boolean b = false;
        // Back behaves like the retry button: it deletes the file and returns save=false; b stays
        // false for this key.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	File oldfile = new File(filename);
			oldfile.delete();
			Bundle bundle = new Bundle(); 
			bundle.putBoolean("save", false);
			bundle.putString("filename", null);
			Intent intent = getIntent();
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
        }
        else
        	b = super.onKeyUp(keyCode, event);
        return b;
    } 
	
	/**
	 * Example: filename "/a/rings/tmp/rec.amr" with inputname "bell" gives oldpathstr
	 * "/a/rings/tmp/", tempstr "/a/rings/tmp" and newpathstr "/a/rings/bell/"; filename needs at
	 * least two separators.
	 */
	public void saveRing(boolean boverwrite) {
       	String oldpathstr= filename.substring(0, filename.lastIndexOf(File.separator)+1);
       	String tempstr = oldpathstr.substring(0, oldpathstr.length()-1);
       	String newpathstr = tempstr.substring(0, tempstr.lastIndexOf(File.separator)+1);
       	newpathstr = newpathstr+inputname+File.separator;

       	Bundle bundle = new Bundle(); 
       	
       	File olddir = new File(oldpathstr);
       	File newdier = new File(newpathstr);
       	
       	// Overwrite: deletes "/a/rings/bell/bell.amr", moves the recording to that path, then
       	// deletes the old directory, which File.delete removes only if it is empty. The result
       	// reports save=false.
       	if (newdier.exists() && boverwrite)//若目录存在且允许覆盖
		{
   			String oldfilestr = newpathstr+inputname+".amr";
			File oldfile = new File(oldfilestr);
			oldfile.delete();
			
			inputname = newpathstr+inputname+".amr";
			File newfile = new File(filename);	
			newfile.renameTo(new File(inputname));
			filename = inputname;	
			olddir.delete();
			bundle.putBoolean("save", false);
			bundle.putString("filename", filename);       				
		}
       	else
       	{
       		// Renames the whole directory first, then the file inside it to "<name>.amr". If
       		// either rename fails, filename keeps the path it had, yet the result still reports
       		// save=true. In both branches inputname is overwritten with the full new file path.
       		boolean b = olddir.renameTo(newdier);
       		
			if (b) {
					String oldfilestr = newpathstr  + filename.substring(filename
							.lastIndexOf(File.separator) + 1);
					File oldfile = new File(oldfilestr);
					inputname = newpathstr + inputname + ".amr";
					b = oldfile.renameTo(new File(inputname));
					if (b) {
						filename = inputname;
					}
			}
       		bundle.putBoolean("save", true);
       		bundle.putString("filename", filename);
       	}
       	bundle.putBoolean("boverwrite", boverwrite);
       	Intent intent = getIntent();
       	intent.putExtras(bundle);
       	setResult(Activity.RESULT_OK, intent);
       	finish();
	}
	
	/**
	 * Ids 1 to 3 match the showDialog calls in the save listener; an unknown id yields an empty
	 * dialog. None of them can be dismissed with back.
	 */
	@Override
    public Dialog onCreateDialog(int id) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
   		switch (id)
   		{
   		case 1:
   			builder.setMessage("文件名不能为空");
   			builder.setIcon(R.drawable.alert_dialog_icon);
   			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
   				public void onClick(DialogInterface dialog, int id) {
   				}
   			});
   			break;
   		case 2:
   			builder.setMessage("文件名长度不能大于10");
   			builder.setIcon(R.drawable.alert_dialog_icon);
   			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
   				public void onClick(DialogInterface dialog, int id) {
   				}
   			});
   			break;
   		case 3:
   			builder.setMessage("已存在相同名字的铃声模块，是否覆盖。")
			       .setCancelable(false)
			       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							saveRing(true);
			           }
			       })
			       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
   			break;
   		default:
   			break;
   		}
   		builder.setCancelable(false);
   		return builder.create();
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and nulling mPlayer under the lock makes any running poll see null
        // and return.
        timer.cancel();
        synchronized (this) {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }
}

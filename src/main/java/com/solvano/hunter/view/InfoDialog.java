/*
 * Static helpers that show toasts and AlertDialogs. Most dialogs are built by creatDialogOne or
 * creatDialogTwo, which only create them, and the calling method then calls show(). Button taps go
 * to OnDialogClickListener.doThing as a button code, the caller's type or index number, and a text
 * value. The text is empty except in the two input dialogs, which pass the typed EditText content.
 */
package com.solvano.hunter.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.solvano.R;
import com.solvano.hunter.utils.OnDialogClickListener;
import com.solvano.hunter.utils.StringUtils;

public class InfoDialog {
	/**
	 * An empty message, as judged by StringUtils.isEmpty, shows nothing. The value 800 is passed
	 * where Toast expects its duration argument.
	 */
	public static void showToast(Context activity, String msg) {
		if (!StringUtils.isEmpty(msg)) {
			Toast toast = Toast.makeText(activity, msg, 800);
			toast.show();
		}
	}
	public static void showLongToast1(Context activity, String msg) {
		if (!StringUtils.isEmpty(msg)) {
			Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	/**
	 * Only the positive button reaches cl, and it passes whichButton as the platform supplies it.
	 * The negative button has no listener, so it just closes the dialog. Passing type back lets
	 * one listener tell its callers apart.
	 */
	public static void showExitDialog(final Activity context, String title, String msg,
			final OnDialogClickListener cl, final int  type) {
		AlertDialog builder = creatDialogTwo(context, title, msg, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						if (cl != null)
							cl.doThing(whichButton, type,"");
					}
				}, "取消", null);
		builder.show();
	}
	/**
	 * Unlike the other dialogs, both buttons call cl, with fixed codes instead of whichButton: 0
	 * for the upgrade button and 1 for cancel.
	 */
	public static void showUpdateDialog(Activity context, String msg,
			final  OnDialogClickListener cl,final int  type) {
		AlertDialog builder = creatDialogTwo(context, "升级提示", msg, "确定升级", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (cl != null)
					cl.doThing(0, type,"");
			}
		}, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (cl != null)
					cl.doThing(1, type,"");
			}
		});
		builder.show();
	}

	/**
	 * The single button has a null listener, so a tap only dismisses the dialog.
	 */
	public static void showInfoDialog(Activity context, String msg) {
		AlertDialog builder = creatDialogOne(context, "温馨提示", msg, "确定",null);
		builder.show();
	}
	public static void showAboutDialog(Activity context, String msg,final  OnDialogClickListener cl,final int  type) {
		AlertDialog builder = creatDialogTwo(context, "关于", msg, "检测升级", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (cl != null)
					cl.doThing(whichButton, type,"");
			}
		}, "返回", null);
		builder.show();
	}
	/**
	 * Takes type before cl, which is the reverse of the other helpers' parameter order.
	 */
	public static void retryDialog(Activity context, String title, String msg, final int  type,final OnDialogClickListener cl) {
		AlertDialog builder = creatDialogTwo(context, title, msg, "重试", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (cl != null)
					cl.doThing(whichButton, type,"");
			}
		}, "取消", null);
		builder.show();
	}
	/**
	 * Inflates R.layout.backmsg through ViewFactory.getView and reads its edtBack field. When flag
	 * is true, the field masks input as a password. The send button dismisses the dialog first and
	 * then hands the typed text to cl as the third argument.
	 */
	public static void InputDialog(Activity context, String title,final  OnDialogClickListener cl,final int  tindex,boolean flag,
			String parm,int index) {
		View view = ViewFactory.getView(LayoutInflater.from(context),R.layout.backmsg);
		final EditText tv  = (EditText)view.findViewById(R.id.edtBack);
		if(flag){
			tv.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		new AlertDialog.Builder(context)
        .setTitle(title)
        .setView(view)
        .setPositiveButton("发送", 
        		new DialogInterface.OnClickListener()
        {
             public void onClick(DialogInterface dialog, int whichButton)
            {
                
                	 dialog.dismiss();
                	 if (cl != null)
							cl.doThing(whichButton, tindex,tv.getText().toString());
             }
        })
        .setNegativeButton("返回", new DialogInterface.OnClickListener()
        {
             public void onClick(DialogInterface dialog, int whichButton)
                     {
                         dialog.dismiss();
                     }
        })
        .show();
	}


	/**
	 * Same flow as InputDialog, but it uses a plain EditText made in code, starting empty at text
	 * size 25, instead of an inflated layout. It has no password option.
	 */
	public static void InputNameDialog(Activity context, String title,final  OnDialogClickListener cl,final int  tindex,
			String parm,int index) {
		final EditText tv  = ViewFactory.getEditText(context, "", 25);
		new AlertDialog.Builder(context)
        .setTitle(title)
        .setView(tv)
        .setPositiveButton("修改", 
        		new DialogInterface.OnClickListener()
        {
             public void onClick(DialogInterface dialog, int whichButton)
            {
                
                	 dialog.dismiss();
                	 if (cl != null)
							cl.doThing(whichButton, tindex,tv.getText().toString());
             }
        })
        .setNegativeButton("返回", new DialogInterface.OnClickListener()
        {
             public void onClick(DialogInterface dialog, int whichButton)
                     {
                         dialog.dismiss();
                     }
        })
        .show();
	}
	
	/**
	 * Returns the dialog without showing it, so the caller must call show(). A null click listener
	 * leaves the button only closing the dialog.
	 */
	public static AlertDialog creatDialogOne(Activity context, String title,
			String msg, String btn, DialogInterface.OnClickListener click) {
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(btn,click)
	   .create();
		return  dialog;
	}
	
	/**
	 * btn1 and click1 become the positive button, btn2 and click2 the negative one. Either
	 * listener may be null, and that button then only dismisses.
	 */
	public static AlertDialog creatDialogTwo(Activity context, String title,
			String msg, String btn1, DialogInterface.OnClickListener click1,
			String btn2, DialogInterface.OnClickListener click2) {
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(btn1,click1)
	    .setNegativeButton(btn2, click2)
	   .create();
		return  dialog;
	}
}

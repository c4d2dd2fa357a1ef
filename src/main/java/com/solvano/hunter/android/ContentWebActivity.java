/*
 * Shows web content in a full-screen WebView. The URL comes from the intent's data string or, when
 * extras exist, from the url extra, while a non-empty type extra loads a bundled help4.html asset
 * instead. Links using rtsp or ending in .mp4 or .3gp go to other apps through view intents, and
 * downloads are opened the same way. The running instance is kept in a static context field, which
 * the WebView client uses to start activities and which onDestroy clears only if it still points
 * to this instance.
 */
package com.solvano.hunter.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.solvano.R;
import com.solvano.hunter.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ContentWebActivity extends Activity
{

	public static Context context;

	private String url;

	private WebSettings mWebSettings01;
	WebView webView1;

	private View.OnClickListener refreshclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (webView1 != null)
			{
				webView1.reload();
			}
		}
	};

	private View.OnClickListener backclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (webView1 != null)
			{
				webView1.goBack();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.context = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contentweb);
		Intent it = getIntent();
		// When the intent has extras, receiveData replaces this value with the url extra.
		this.url = it.getDataString();
		// Must run before receiveData, which loads content into webView1.
		initview();
		// Content is loaded only when the intent carries extras; with none, the WebView stays
		// empty.
		receiveData();
	}

	public void playVido(String url)
	{
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setType("video/*");
		// setType alone clears the data, so setDataAndType sets the URI and the video MIME type
		// together.
		intent.setDataAndType(uri, "video/*");
		startActivity(intent); // 启动视频播放器
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initview()
	{
		webView1 = (WebView) findViewById(R.id.webview);
		// The WebView does not save downloads itself; each one is passed to whichever app handles
		// a view intent for its URL.
		webView1.setDownloadListener(new DownloadListener()
		{
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength)
			{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		mWebSettings01 = webView1.getSettings();
		mWebSettings01.setSupportZoom(false);
		mWebSettings01.setJavaScriptEnabled(true);
		mWebSettings01.setPluginsEnabled(true);
		mWebSettings01.setJavaScriptCanOpenWindowsAutomatically(true);
		// 1024 * 512 = 524288 bytes, although the app cache is switched off on the next line.
		mWebSettings01.setAppCacheMaxSize(1024 * 512);
		mWebSettings01.setAppCacheEnabled(false);
		mWebSettings01.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings01.setSupportMultipleWindows(false);
		webView1.setWebViewClient(new YourWebClient());

	}

	private class YourWebClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true stops the WebView from loading the URL itself: rtsp links keep this
			// initial true, video links return true, and all other URLs return whatever the base
			// class decides.
			boolean isFlushedView = true;
			// 当前页面的直接链接是rtsp协议时执行
			if (url.startsWith("rtsp://"))
			{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				((Activity) context).startActivity(intent);
			} else
			{
				// The URL is trimmed before the suffix check, and the trimmed URL is the one that
				// gets played.
				if (url.trim().endsWith(".mp4") || url.trim().endsWith(".3gp"))
				{
					playVido(url.trim());
					return true;
				}
				isFlushedView = super.shouldOverrideUrlLoading(view, url);
			}
			return isFlushedView;
		}

	}

	private void receiveData()
	{
		try
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				try
				{
					url = extras.getString("url");
					String type = extras.getString("type");
					if (!StringUtils.isEmpty(type))
					{
						// The value of type is not used beyond being non-empty, so every such
						// intent shows the same asset, with its lines joined without line breaks.
						InputStream fs = getAssets().open("help4.html");
						StringBuilder builder = new StringBuilder();
						InputStreamReader read = new InputStreamReader(fs,
								"utf-8");
						BufferedReader in = new BufferedReader(read);
						String s = in.readLine();
						while (s != null)
						{
							System.out.println(s);
							builder.append(s);
							s = in.readLine();
						}

						// With a null base URL, relative links in the asset resolve against
						// about:blank.
						webView1.loadDataWithBaseURL(null, builder.toString(),
								"text/html", "utf-8", null);
						in.close();
						read.close();
						fs.close();
					} else
					{
						initdata();
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void initdata()
	{
		webView1.loadUrl(url);
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only while it still refers to this instance, so a newer instance's reference
		// survives when an older one is destroyed.
		if (context == this)
		{
			context = null;
		}
		super.onDestroy();
	}

}

/*
 * Shows a full-screen web page of other games and opens tapped links in other apps instead of
 * inside the page. onCreate adds a centred progress spinner and a WebView, then checks whether the
 * package com.android.vending is installed. It picks one of four page addresses from that result
 * and from whether the default locale's country contains CN. The WebViewClient sorts each tapped
 * URL with getUrlType: market links go to loadmarket, close links are ignored, and everything else
 * goes to loadurl, which starts a view intent.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Locale;

public class EngineMoreGames extends Activity{
	
	/**
	 * The URL kinds that getUrlType returns, numbered 0 to 3.
	 */
	static public final int Web_Normal = 0;
	static public final int Web_Http = Web_Normal + 1;
	static public final int Web_Market = Web_Normal + 2;
	static public final int Web_Close = Web_Normal + 3;
	public static int getUrlType(String url){
		int eType = Web_Normal;
		if (url.contains("http://")){
			eType = Web_Http;
		}else if (url.contains("market:")){
			eType = Web_Market;
		}else if (url.contains("close:")){
			eType = Web_Close;
		}
		return eType;
	}
	/**
	 * onCreate chooses among these: the zh pages when the locale's country contains CN, and the
	 * market pages when the store package is not installed.
	 */
	public static String homeUrl = "http://m.publisher.example/android/moregames/en/index.html";
	public static String cnhomeUrl = "http://m.publisher.example/android/moregames/zh/index.html";
	public static String selmarketUrl = "http://m.publisher.example/android/moregames/en/market/index.html";
	public static String cnselmarketUrl = "http://m.publisher.example/android/moregames/zh/market/index.html";
	
	private RelativeLayout relativeLayout;
	private WebView mWebView;
	public void loadmarket(WebView view, String url){
		try
		{
			// 跳转到google market详情页面;
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
		}
		catch (Exception e)
		{
			loadurl(view, url.replaceFirst("market://", "https://play.google.com/store/apps/"));
		}
	}
	/**
	 * Starts the view intent on a new thread with FLAG_ACTIVITY_NEW_TASK; a failure there is only
	 * printed.
	 */
	public void loadurl(final WebView view,final String url){
		// Open the link outside the WebView
		new Thread() {
			public void run() {
				try
				{
					
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}				
			}
		}.start();
	}	
	private ProgressBar mProgressBar; 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	  
	    
	    relativeLayout = new RelativeLayout(this);
	    setContentView(relativeLayout);
        mProgressBar = new ProgressBar(this);
        // The spinner is 30 by 30 pixels and centred. It is added before the WebView, so the
        // WebView is drawn over it.
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams
        	  ( 30 , 30);
        Params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mProgressBar.setLayoutParams(Params);
        relativeLayout.addView(mProgressBar);
        
		mWebView = new WebView(this);
		 
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams
        ( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.addView(mWebView, webParams);
        // JavaScript is on so the page's scripts run; zoom support is off even though the built-in
        // zoom controls are requested.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false); 
        mWebView.getSettings().setBuiltInZoomControls(true);
        
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.requestFocus();
        
	    boolean bSupportMarket = false;
		
        // Scans the installed packages for com.android.vending and stops at the first match.
        List<android.content.pm.PackageInfo> InstalledPacks = getPackageManager()
	              .getInstalledPackages(0);
		  for(int i = 0 ; i < InstalledPacks.size(); i++){
			  android.content.pm.PackageInfo pak = InstalledPacks.get(i);

			  String szPckName = pak.packageName;
			  
			  if (szPckName.equals("com.android.vending")){
				  bSupportMarket = true;
				  break;
			  }
		  }
		
		// indexOf tests containment, so any country string that contains "CN" selects the zh
		// pages.
		String country = Locale.getDefault().getCountry();
	  if (country.indexOf("CN") != -1){
		  if (bSupportMarket){
				
			  mWebView.loadUrl(cnhomeUrl);
		  }else {
			mWebView.loadUrl(cnselmarketUrl);
		  }
	  }else{
		  if (bSupportMarket){
			  mWebView.loadUrl(homeUrl);
		  }else {
			  mWebView.loadUrl(selmarketUrl);
		  }			
	  }
	  
	  // The client returns true for every URL, so the WebView never navigates to a tapped link
	  // itself.
	  mWebView.setWebViewClient(new WebViewClient() {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			switch (getUrlType(url))
			{
			case Web_Normal:
				loadurl(view, url);
				break;
			case Web_Market:
				loadmarket(view, url);
				break;
			// close: links are consumed with no action, so the page stays as it is.
			case Web_Close:
				break;
			// Web_Http ends up here and is opened the same way as Web_Normal.
			default:
				loadurl(view, url);
				break;
			}
			return true;
		}
	});
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
}

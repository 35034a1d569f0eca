/*
 * Shows a web page inside the app by loading the address stored under the "FKUrl" preference into
 * a WebView with scripts, DOM storage, zoom and geolocation turned on. onCreate applies every
 * setting and the WebViewClient before the final loadUrl, so the first page already runs with them
 * and its finish hides the progress bar. The back key walks the WebView's history first and leaves
 * the screen only when there is nothing to go back to, while the title-bar button leaves at once.
 */
package com.yw.ocwl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yw.utils.App;
import com.yw.utils.Prefs;

public class RiskManagement extends BaseActivity implements View.OnClickListener {
	private RiskManagement activity;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.risk_management);
		this.activity = this;

		findViewById(R.id.btn_left).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.web);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setLoadsImagesAutomatically(true);
		ws.setUseWideViewPort(true);
		ws.setAllowFileAccess(true);
		// Every load goes to the network, so reopening the screen never shows a cached copy of the
		// page.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Geolocation permission data is kept in the app-private "database" directory, which
		// getDir creates when it is missing.
		String dir = this.getApplicationContext().getDir(
				"database", Context.MODE_PRIVATE).getPath();
		ws.setGeolocationEnabled(true);
		ws.setGeolocationDatabasePath(dir);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps every link the page opens inside this
			// WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Nothing in this screen shows the bar again, so later navigations inside the page
				// run without it.
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
		});

		applyTheme();
		
		webView.loadUrl(Prefs.getInstance().getString("FKUrl"));
	}
	
	private void applyTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed in both branches, so the default finish never runs for it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webView.canGoBack()){
				webView.goBack();
			}else {
				finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
			}
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

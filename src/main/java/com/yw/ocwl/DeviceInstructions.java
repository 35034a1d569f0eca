/*
 * Shows the instructions page for one device's model in a WebView. onCreate resolves the device id
 * from the intent or the saved selection, loads the device from DeviceDao, sets up the WebView and
 * asks a fixed service for the instructions address by model number; onResponse then loads that
 * address with the model name and the current locale appended. When the device is missing, the
 * server declines or the reply cannot be parsed, the progress bar is hidden and a no-result
 * message is shown instead. Back steps through the WebView's history before it leaves the screen.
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
import android.widget.TextView;

import com.yw.data.DeviceDao;
import com.yw.model.Device;
import com.yw.utils.App;
import com.yw.utils.Prefs;
import com.yw.utils.HttpRequest;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆说明书界面
 * 
 */
public class DeviceInstructions extends BaseActivity implements View.OnClickListener
		, HttpRequest.ApiCallback {

	private DeviceInstructions activity;
	
	private WebView webView;
	private TextView noResultView;

	private Device device;

	/** 数据访问处理对象 */
	private DeviceDao deviceDao = new DeviceDao();

	/** 请求地址类型：操作说明书 */
	private final int typeInstructions = 1;

	/** 请求地址类型：FAQ */
	private final int typeFaq = 2;

	/** 设备ID */
	private int deviceId;

	/** 车辆说明书地址 */
	private String instructionsUrl;
	
	/** FAQ地址 */
	private String faqUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_instructions);
		activity = this;
		
		deviceId = getIntent().getIntExtra("DeviceID", -1);

		if (deviceId == -1) {
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		}
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		
		// Both requestInstructionUrl and onResponse check this for null and show the no-result
		// view in that case.
		device = deviceDao.getDevice(deviceId);

		webView = (WebView) findViewById(R.id.web);
		noResultView = (TextView) findViewById(R.id.tv_no_result);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setUseWideViewPort(true);
        // Pages get no access to local files, and file URLs cannot reach other files or origins.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Nothing is served from the cache, so every visit fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        // Geolocation data for pages is stored under the app's private database directory.
        String databasePath = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(databasePath);
		webView.requestFocus();
		
		webView.setWebViewClient(new WebViewClient(){
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	// Links open inside this WebView instead of another app; returning true tells the
	        	// WebView the load was handled here.
	        	view.loadUrl(url);//在当前WebView中加载新的网页
	            return true;
	        }  
	        
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	        }  
	       
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            // The progress bar is hidden when any page finishes, so later pages load without
	            // it.
	            super.onPageFinished(view, url);
	            //网页加载后，隐藏加载动画
	            findViewById(R.id.pb).setVisibility(View.GONE);
	        }
		});
		
		applyTitleBar();
		
		requestInstructionUrl();
	}

	// 应用标题栏
	private void applyTitleBar() {
		findViewById(R.id.rl_title).setBackgroundResource(
				App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(
				App.getInstance().getSkin().getTopLineBackground());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}
	
	/** 按设备型号向服务器请求说明地址 */
	private void requestInstructionUrl() {
		
			// Without a device there is no model to ask about, so the no-result view is shown at
			// once and no request is sent.
			if(device != null) {
				String url = "http://api.example:8085/Service.asmx";
				HttpRequest request = new HttpRequest(activity, url,
						typeInstructions, false, "GetUrlByModel");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Model", device.getModel());

				request.setCallback(this);
				request.send(map);
			} else {
				noResultView.setVisibility(View.VISIBLE);
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
	}

	@Override
	public void onResponse(String url, int id, String response) {
		try {
			JSONObject json = new JSONObject(response);
			if(id == typeInstructions) {
				// 车辆说明书
				if(json.getInt("Code") == 1) {
					instructionsUrl = json.getString("InstructionsUrl");
					if(device != null) {
						// Example: an address A, model name M and locale en_US load
						// A?modelType=M&language=en_US.
						webView.loadUrl(instructionsUrl + "?modelType=" + device.getModelName() + "&language=" + Locale.getDefault().toString());
					} else {
						noResultView.setVisibility(View.VISIBLE);
						findViewById(R.id.pb).setVisibility(View.GONE);
					}
				} else {
					noResultView.setVisibility(View.VISIBLE);
					findViewById(R.id.pb).setVisibility(View.GONE);
				}
			} else if(id == typeFaq) {
				// FAQ
				if(json.getInt("Code") == 0) {
					faqUrl = json.getString("FAQUrl");
					webView.loadUrl(faqUrl);
				} else {
					noResultView.setVisibility(View.VISIBLE);
					findViewById(R.id.pb).setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			// An unparseable reply is handled like a refusal: the progress bar is hidden and the
			// no-result message shown.
			e.printStackTrace();
			noResultView.setVisibility(View.VISIBLE);
			findViewById(R.id.pb).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Back first walks the page history; only when none is left does the screen close.
				if(webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

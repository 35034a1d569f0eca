/*
 * Shows and edits the selected user's profile. onCreate reads the profile cached in the local
 * database, draws it, and asks the server for fresh data, which onResponse copies into the same
 * userProfile object, saves locally and redraws. Tapping a field opens a text dialog, and its
 * confirmed value goes through updateUserInfo, which sends the full profile with one field
 * replaced and, on success, updates the model, the view and the local row. Tapping the head image
 * chains gallery pick, crop, PNG encoding, hex text and upload through onActivityResult request
 * codes. Every click and response reads userProfile, so it must already be loaded by
 * refreshUserInfo(true).
 */
package com.yw.ocwl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.yw.data.UserDao;
import com.yw.model.UserProfile;
import com.yw.utils.App;
import com.yw.utils.FileUtil;
import com.yw.utils.HttpRequest;
import com.yw.utils.ImageLoadOptions;
import com.yw.utils.Prefs;
import com.yw.views.EditTextDialog;
import com.yw.views.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseActivity  implements View.OnClickListener,HttpRequest.ApiCallback{


	/**
	 * Local store of profiles keyed by user id, read at start and written after each successful
	 * server reply.
	 */
	private UserDao userDao;
	/**
	 * The one profile shown on screen. Loaded from the database, overwritten by GetUserInfo, and
	 * changed one field at a time after a successful update; the dialogs take their default and
	 * original values from it.
	 */
	private UserProfile userProfile;

	private ImageView headImage;
	private TextView nameView,  loginNameView, contactsView, phoneView, emailView,
	addressView;

	private Activity activity;
	/**
	 * Request ids 0 to 2 are handed to HttpRequest and come back as requestId in onResponse to
	 * route the reply.
	 */
	private final int REQUEST_GET_INFO = 0;
	private final int REQUEST_UPDATE_PHOTO = 1;
	private final int REQUEST_UPDATE_INFO = 2;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they reuse the values
	 * 0 to 2 but are a separate channel from the HTTP request ids.
	 */
	private final int SOURCE_CAMERA = 0;
	private final int SOURCE_GALLERY = 1;
	private final int SOURCE_CROP = 2;
	/**
	 * File name under the external storage root read by the SOURCE_CAMERA branch; kept across
	 * recreation through onSaveInstanceState.
	 */
	private String photoName;
	/**
	 * Hex text of the cropped PNG, filled just before uploadHeadPhoto and reset to "" after a
	 * successful upload.
	 */
	private String photoHex;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// Restores photoName so a camera result delivered to a recreated activity can still find
		// its file.
		if (savedInstanceState != null) {
			photoName = savedInstanceState.getString("photoName");
		}
		App.getInstance().addActivity(this);
		activity = this;
		userDao = new UserDao();
		// Initialises the shared loader with a default config only once; displayImage in
		// refreshUserInfo needs it.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.rl_contacts).setOnClickListener(this);
		findViewById(R.id.rl_phone_no).setOnClickListener(this);
		findViewById(R.id.rl_email).setOnClickListener(this);
		findViewById(R.id.rl_address).setOnClickListener(this);
		headImage = (ImageView) findViewById(R.id.iv_head);
		headImage.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.tv_name);
		nameView.setOnClickListener(this);
		loginNameView = (TextView) findViewById(R.id.tv_login_name);
		contactsView = (TextView) findViewById(R.id.tv_contacts);
		phoneView = (TextView) findViewById(R.id.tv_phone_no);
		emailView = (TextView) findViewById(R.id.tv_email);
		addressView = (TextView) findViewById(R.id.tv_address);
		// The server reply writes into the object that refreshUserInfo(true) loads on the next
		// line, so this relies on the callback arriving after that load.
		loadUserInfo();

		refreshUserInfo(true);
		applyTitleTheme();
	}

	private void applyTitleTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
	}

	/**
	 * With readLocal true the profile is reloaded from the database by the "SelectUserID" pref;
	 * with false only the in-memory profile is redrawn, as after a server reply. The login name
	 * comes from the "LoginUser" pref, not from the profile.
	 */
	private void refreshUserInfo(boolean readLocal) {
		if (readLocal) {
			userProfile = userDao.getUser(Prefs.getInstance().getInt("SelectUserID"));
		}
		ImageLoader.getInstance().displayImage(userProfile.getHeadImg(), headImage, new ImageLoadOptions().build());
		nameView.setText(userProfile.getUserName());
		loginNameView.setText(Prefs.getInstance().getString("LoginUser"));
		contactsView.setText(userProfile.getContact());
		phoneView.setText(userProfile.getCellPhone());
		emailView.setText(userProfile.getPrimaryEmail());
		addressView.setText(userProfile.getAddress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.iv_head:
				// The picked image comes back under SOURCE_GALLERY and is passed on to the crop
				// step.
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), SOURCE_GALLERY);
				break;
			case R.id.tv_name:
				// Each dialog below follows the same pattern: prefill the current value, ignore
				// empty input, and pass the string resource id as a field tag that updateUserInfo
				// uses to choose the request key and the database column.
				EditTextDialog nameDialog = new EditTextDialog(activity, R.string.user_name,
						InputType.TYPE_CLASS_TEXT);
				nameDialog.setDefaultText(userProfile.getUserName());
				nameDialog.setOnETClickListener(new EditTextDialog.OnTextConfirmListener() {
					@Override
					public void onTextConfirm(String value) {
						if (!TextUtils.isEmpty(value)) {
							updateUserInfo(R.string.user_name, value, userProfile.getUserName());
						}
					}
				});
				nameDialog.show();
				// Caps the typed name at 20 characters.
				nameDialog.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
				break;
			case R.id.rl_contacts:
				EditTextDialog contactsDialog = new EditTextDialog(activity, R.string.Contacts,
						InputType.TYPE_CLASS_TEXT);
				contactsDialog.setDefaultText(userProfile.getContact());
				contactsDialog.setOnETClickListener(new EditTextDialog.OnTextConfirmListener() {
					@Override
					public void onTextConfirm(String value) {
						if (!TextUtils.isEmpty(value)) {
							updateUserInfo(R.string.Contacts, value, userProfile.getContact());
						}
					}
				});
				contactsDialog.show();
				break;
			case R.id.rl_phone_no:
				EditTextDialog phoneDialog = new EditTextDialog(activity, R.string.PhoneNumber,
						InputType.TYPE_CLASS_PHONE);
				phoneDialog.setDefaultText(userProfile.getCellPhone());
				phoneDialog.setOnETClickListener(new EditTextDialog.OnTextConfirmListener() {
					@Override
					public void onTextConfirm(String value) {
						if (!TextUtils.isEmpty(value)) {
							updateUserInfo(R.string.PhoneNumber, value, userProfile.getCellPhone());
						}
					}
				});
				phoneDialog.show();
				break;
			case R.id.rl_email:
				EditTextDialog emailDialog = new EditTextDialog(activity, R.string.email,
						InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				emailDialog.setDefaultText(userProfile.getPrimaryEmail());
				emailDialog.setOnETClickListener(new EditTextDialog.OnTextConfirmListener() {
					@Override
					public void onTextConfirm(String value) {
						if (!TextUtils.isEmpty(value)) {
							updateUserInfo(R.string.email, value, userProfile.getPrimaryEmail());
						}
					}
				});
				emailDialog.show();
				break;
			case R.id.rl_address:

				EditTextDialog addressDialog = new EditTextDialog(activity, R.string.address,
						InputType.TYPE_CLASS_TEXT);
				addressDialog.setDefaultText(userProfile.getAddress());
				addressDialog.setOnETClickListener(new EditTextDialog.OnTextConfirmListener() {
					@Override
					public void onTextConfirm(String value) {
						if (!TextUtils.isEmpty(value)) {
							updateUserInfo(R.string.address, value, userProfile.getAddress());
						}
					}
				});
				addressDialog.show();
				break;
		}
	}


	private void loadUserInfo() {
		// Fetches the full profile with the stored credentials; the reply is handled under
		// REQUEST_GET_INFO in onResponse.
		HttpRequest hr = new HttpRequest(activity, REQUEST_GET_INFO, false, "GetUserInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		params.put("loginType", Prefs.getInstance().getInt("LoginMode"));
		hr.setCallback(this);
		hr.send(params);
	}

	private void uploadHeadPhoto() {
		// Sends the hex image in photoHex, so handleCropResult must fill it first.
		HttpRequest hr = new HttpRequest(activity, REQUEST_UPDATE_PHOTO, true, "UpdateUserHeadPhoto");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		params.put("photo", photoHex);
		hr.setCallback(this);
		hr.send(params);
	}

	/**
	 * Returns without a request when the value is unchanged, e.g. confirming "Tom" when the name
	 * is already "Tom". Otherwise all five fields are sent, the edited one from value and the rest
	 * from userProfile, so the server always gets a complete record.
	 */
	private void updateUserInfo(final int field, final String value, String originValue) {
		if (value.equals(originValue)) {
			return;
		}
		HttpRequest hr = new HttpRequest(activity, REQUEST_UPDATE_INFO, true, "UpdateUserInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		params.put("loginType", Prefs.getInstance().getInt("LoginMode"));
		if (field == R.string.user_name) {
			params.put("userName", value);
		} else {
			params.put("userName", userProfile.getUserName());
		}
		if (field == R.string.Contacts) {
			params.put("contact", value);
		} else {
			params.put("contact", userProfile.getContact());
		}
		if (field == R.string.PhoneNumber) {
			params.put("cellPhone", value);
		} else {
			params.put("cellPhone", userProfile.getCellPhone());
		}
		if (field == R.string.email) {
			params.put("primaryEmail", value);
		} else {
			params.put("primaryEmail", userProfile.getPrimaryEmail());
		}
		if (field == R.string.address) {
			params.put("address1", value);
		} else {
			params.put("address1", userProfile.getAddress());
		}
		// A dedicated callback lets the reply see field and value. Only on Code 1 are the model,
		// the view and the local row changed; otherwise a toast is shown and nothing is kept.
		hr.setCallback(new HttpRequest.ApiCallback() {
			@Override
			public void onResponse(String url, int requestId, String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					switch (requestId) {
						case REQUEST_UPDATE_INFO:
							if (jsonObject.getInt("Code") == 1) {
								ContentValues cv = new ContentValues();
								// Local column names differ from the request keys: the contact
								// goes to FirstName and the address to Address, while the request
								// used contact and address1.
								if (field == R.string.user_name) {
									cv.put("UserName", value);
									userProfile.setUserName(value);
									nameView.setText(userProfile.getUserName());
								}
								if (field == R.string.Contacts) {
									cv.put("FirstName", value);
									userProfile.setContact(value);
									contactsView.setText(userProfile.getContact());
								}
								if (field == R.string.PhoneNumber) {
									cv.put("CellPhone", value);
									userProfile.setCellPhone(value);
									phoneView.setText(userProfile.getCellPhone());
								}
								if (field == R.string.email) {
									cv.put("PrimaryEmail", value);
									userProfile.setPrimaryEmail(value);
									emailView.setText(userProfile.getPrimaryEmail());
								}
								if (field == R.string.address) {
									cv.put("Address", value);
									userProfile.setAddress(value);
									addressView.setText(userProfile.getAddress());
								}
								// Writes only the one column placed in cv to the row with the
								// profile's id.
								userDao.updateUser(userProfile.getId(), cv);
							} else {
								ToastHelper.makeText(R.string.alter_fail).show();
							}
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		hr.send(params);
	}

	@Override
	public void onResponse(String url, int requestId, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			switch (requestId) {
				case REQUEST_GET_INFO:
					if (jsonObject.getInt("Code") == 1) {
						// Copies every server field into the existing profile; a missing key
						// throws midway, leaving the earlier fields set in memory but nothing
						// saved.
						userProfile.setId(jsonObject.getInt("UserID"));
						userProfile.setUserName(jsonObject.getString("UserName"));
						userProfile.setLoginName(jsonObject.getString("LoginName"));
						userProfile.setHeadImg(jsonObject.getString("HeadImg"));
						userProfile.setContact(jsonObject.getString("FirstName"));
						userProfile.setCellPhone(jsonObject.getString("CellPhone"));
						userProfile.setPrimaryEmail(jsonObject.getString("PrimaryEmail"));
						userProfile.setAddress(jsonObject.getString("Address1"));
						userProfile.setIsSOS(jsonObject.getString("IsSOS"));
						userProfile.setIsVibrate(jsonObject.getString("IsVibrate"));
						userProfile.setIsOffLine(jsonObject.getString("IsOffLine"));
						userProfile.setIsLowbat(jsonObject.getString("IsLowbat"));
						userProfile.setIsPowerOff(jsonObject.getString("IsPowerOff"));
						userProfile.setIsEnter(jsonObject.getString("IsEnter"));
						userProfile.setIsExit(jsonObject.getString("IsExit"));
						userProfile.setIsExpired(jsonObject.getString("IsExpired"));

						userProfile.setIsOpen(jsonObject.getString("IsOpen"));
						userProfile.setIsSound(jsonObject.getString("IsSound"));
						userProfile.setIsShake(jsonObject.getString("IsShake"));

						//保存默认告警设置
						Prefs.getInstance().putBoolean("IsNoti", userProfile.getIsOpen().equals("1"));
						// Only the exact string "1" stores true; any other value, including "0",
						// stores false.
						Prefs.getInstance().putBoolean("IsNotiSound", userProfile.getIsSound().equals("1"));
						Prefs.getInstance().putBoolean("IsNotiVibrate", userProfile.getIsShake().equals("1"));

						// Saved under the same "SelectUserID" key that refreshUserInfo(true)
						// reads, so the next screen opening shows these values before the network
						// answers.
						userDao.saveUser(Prefs.getInstance().getInt("SelectUserID"),userProfile);
						refreshUserInfo(false);
					} else {
						ToastHelper.makeText(R.string.get_user_info_fail).show();
					}
					break;
				case REQUEST_UPDATE_PHOTO:
					if (jsonObject.getInt("Code") == 1) {
						// Drops the old URL from both caches before it is replaced; the view
						// already shows the cropped bitmap set in handleCropResult.
						MemoryCacheUtils.removeFromCache(userProfile.getHeadImg(), ImageLoader.getInstance().getMemoryCache());
						DiskCacheUtils.removeFromCache(userProfile.getHeadImg(), ImageLoader.getInstance().getDiskCache());
						userProfile.setHeadImg(jsonObject.getString("PhotoUrl"));
						photoHex = "";
					} else {
						ToastHelper.makeText(R.string.alter_fail).show();
					}
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastHelper.makeText(requestId == REQUEST_GET_INFO ? R.string.get_user_info_fail : R.string.alter_fail).show();
		}
	}

	public void startCrop(Uri uri) { // 裁剪头像
		// The crop result is requested under SOURCE_CROP as a square 128 by 128 bitmap returned in
		// the "data" extra rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128); // 输出图片大小
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, SOURCE_CROP);
	}

	private void handleCropResult(Intent data) {
		// With no extras nothing is shown or uploaded. The bitmap appears on screen before the
		// upload result is known.
		Bundle extras = data.getExtras(); // 裁剪后的结果
		if (extras != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			headImage.setImageBitmap(photo);
			byte[] bytes = compressBitmap(photo);// 调用压缩图片的方法，直接压缩 bitmap到
			// 对应大小的字节数组中
			photoHex = bytesToHex(bytes);// 对 字节数组进行 十六进制转换
			uploadHeadPhoto();
		}
	}

	public byte[] compressBitmap(Bitmap bitmap) {

		// Encodes the whole bitmap into memory and returns the bytes.
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.PNG, 50, os); // 压缩质量50，转化为PNG格式

		return os.toByteArray();
	}


	/**
	 * Returns null, not "", for null or empty input. Each byte is masked to 0 to 255 so negatives
	 * do not sign-extend, then padded to two lowercase digits: byte -1 gives 255 and "ff", byte 10
	 * gives "a" and then "0a". The output is twice as long as the input.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes == null || bytes.length <= 0) {
			return null;
		}
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This branch depends only on the request code and the file existing, because a camera
		// writing to a file returns no data intent; the gallery and crop branches need data to be
		// non-null.
		if (requestCode == SOURCE_CAMERA) {
			FileUtil.processImage(photoName);
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/" + photoName);
			if (file.exists()) {
				startCrop(Uri.fromFile(file));
			}
		}
		if (data != null) {
			if (requestCode == SOURCE_GALLERY) {
				startCrop(data.getData());
			} else if (requestCode == SOURCE_CROP) {
				handleCropResult(data);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps photoName for the camera branch of onActivityResult after recreation.
		outState.putString("photoName", photoName);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves with the same animation as the left title button; returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}

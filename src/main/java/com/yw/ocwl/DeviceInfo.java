/*
 * Shows one tracking device's stored details and lets the user edit them. onCreate resolves the
 * device id from the intent or the saved selection, fills the views from the local DeviceDao copy
 * through loadDevice, then asks the server for the voice count and ICCID. Each tap on an editable
 * row opens an EditTextDialog whose confirmed text goes to updateField, which sends every editable
 * field with only one replaced and, on success, writes that field to the shared device object, its
 * view and the database. Icon changes go through updateIcon and the activity's own onResponse,
 * with pendingIcon carrying the choice from request to reply.
 */
package com.yw.ocwl;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;

import com.yw.data.DeviceDao;
import com.yw.model.Device;
import com.yw.utils.App;
import com.yw.utils.Prefs;
import com.yw.utils.TextTruncator;
import com.yw.utils.HttpRequest;
import com.yw.views.ToastHelper;
import com.yw.views.EditTextDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息界面
 * 
 */
public class DeviceInfo extends BaseActivity implements View.OnClickListener,
		HttpRequest.ApiCallback {

	/**
	 * Held so the HttpRequest and EditTextDialog constructors inside anonymous listeners can get
	 * the activity rather than the listener's own this.
	 */
	private Activity activity;

	/** 设备信息显示 */
	private TextView nameText, numText, expireDateText, carPlateText, modelText, phoneText,
			iccidText, contactsText, contactsPhoneText, sosPhoneText, remainderSosText, voiceNumberText;

	/**
	 * In-memory copy read from DeviceDao; the views, the dialog presets and every update request
	 * are built from it, so it must be loaded before any click is handled.
	 */
	private Device device;

	/**
	 * Taken from the DeviceID extra, falling back to the saved SelectDeviceID when the extra is
	 * absent.
	 */
	private int deviceId;

	/** 数据访问处理对象 */
	DeviceDao deviceDao = new DeviceDao();

	/** Filter LBS/Filter Wifi */
	CheckBox lbsFilterBox, wifiFilterBox;

	/** 设备图标 */
	ImageView iconView;

	/** 修改图标 */
	Dialog iconDialog;
	/**
	 * Icon code chosen in the dialog, kept until the icon request answers so onResponse can apply
	 * it; reset to 0 after a successful update.
	 */
	int pendingIcon;

	/** 请求类型：获取设备信息 */
	private final int requestGetInfo = 0;

	/** 请求类型：更新设备信息 */
	private final int requestUpdateInfo = 1;

	/** 请求类型：更新设备图标 */
	private final int requestUpdateIcon = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_info);
		App.getInstance().addActivity(this);

		activity = this;


		deviceId = getIntent().getIntExtra("DeviceID", -1);

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.ll_device_name).setOnClickListener(this);
		findViewById(R.id.ll_device_num).setOnClickListener(this);
		findViewById(R.id.ll_hireexpiredate).setOnClickListener(this);
		findViewById(R.id.ll_car_plate).setOnClickListener(this);
		findViewById(R.id.ll_device_model).setOnClickListener(this);
		findViewById(R.id.ll_device_phone).setOnClickListener(this);
		findViewById(R.id.ll_contacts).setOnClickListener(this);
		findViewById(R.id.ll_contacts_phone).setOnClickListener(this);
		findViewById(R.id.ll_icon).setOnClickListener(this);
		findViewById(R.id.ll_sos_phone).setOnClickListener(this);
		

		nameText = (TextView) findViewById(R.id.tv_device_name);
		numText = (TextView) findViewById(R.id.tv_device_num);
		expireDateText = (TextView) findViewById(R.id.tv_hireexpiredate);
		carPlateText = (TextView) findViewById(R.id.tv_car_plate);// 车牌
		

		modelText = (TextView) findViewById(R.id.tv_device_model);
		

		phoneText = (TextView) findViewById(R.id.tv_device_phone);
		iccidText = (TextView) findViewById(R.id.tv_device_iccid);
		contactsText = (TextView) findViewById(R.id.tv_contacts);
		contactsPhoneText = (TextView) findViewById(R.id.tv_contacts_phone);
		voiceNumberText = (TextView) findViewById(R.id.tv_voice_number);

		iconView = (ImageView) findViewById(R.id.iv_icon);
		sosPhoneText = (TextView) findViewById(R.id.tv_sos_phone);
		remainderSosText = (TextView) findViewById(R.id.tv_remainder_sos_phone);
		
		lbsFilterBox = (CheckBox) findViewById(R.id.cb_filter_LBS);
		wifiFilterBox = (CheckBox) findViewById(R.id.cb_filter_Wifi);
		
		lbsFilterBox.setOnClickListener(this);
		wifiFilterBox.setOnClickListener(this);

		// -1 is the default given to getIntExtra, so it means the caller passed no DeviceID.
		if (deviceId == -1) {
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		}

		// 先从数据库中读取设备信息
		loadDevice(true);
		applyTitleBar();
		// 再从服务器获取设备信息
		requestDeviceInfo();
		
		// Copies the shown SIM number to the clipboard; an empty field is skipped, so no blank
		// clip is made and no toast is shown.
		findViewById(R.id.btn_copy_device_phone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(phoneText.getText().toString().length() > 0) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText("SIM", phoneText.getText().toString()));
					Toast.makeText(DeviceInfo.this, R.string.copy_suc, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// Same as the SIM copy button, for the ICCID, which is filled only by the server reply in
		// onResponse.
		findViewById(R.id.btn_copy_device_iccid).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(iccidText.getText().toString().length() > 0) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText("ICCID", iccidText.getText().toString()));
					Toast.makeText(DeviceInfo.this, R.string.copy_suc, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 应用标题栏
	private void applyTitleBar() {
		// Title bar and its top line take their backgrounds from the skin currently held by App.
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
	}

	/** 从本地数据库获取设备信息 */
	private void loadDevice(boolean reload) {

		// With reload false the views are redrawn from the object already held, without a database
		// read; onCreate passes true.
		if (reload) {
			// 获取设备信息
			device = deviceDao.getDevice(deviceId);
		}
		
		iconView.setImageResource(getIconResource());
		// The name goes through TextTruncator with a limit of 12 before it is shown.
		nameText.setText(TextTruncator.truncate(12, device.getDeviceName()));
		numText.setText(device.getSerialNumber());
		expireDateText.setText(device.getHireExpireDate());
		carPlateText.setText(device.getCarNum());
		modelText.setText(device.getModelName());
		

		contactsPhoneText.setText(device.getCellPhone());
		contactsText.setText(device.getCarUserName());
		phoneText.setText(device.getPhoneNum());
		

		// SOS rows are only made visible here when IsSOS is "1" and never hidden again, so a later
		// call cannot remove them.
		if (device.getIsSOS().equals("1")) {
			sosPhoneText.setText(device.getPhoneSOS());
			remainderSosText.setText(String.valueOf(device.getPhoneCount()));
			
			// The editable SOS phone row appears only for models outside this list, while the
			// remaining-count row below appears for every SOS device.
			if(device.getModel() != 84 && device.getModel() != 79 && device.getModel() != 601
					&& device.getModel() != 602 && device.getModel() != 600 && device.getModel() != 603 && device.getModel() != 1
					&& device.getModel() != 73 && device.getModel() != 86 && device.getModel() != 87 && device.getModel() != 82) {
				findViewById(R.id.ll_sos_phone).setVisibility(View.VISIBLE);
			}
			
			findViewById(R.id.ll_remainder_sos_phone).setVisibility(
					View.VISIBLE);
		}
		
		// The voice-count row appears only for these models; its value comes from the server
		// reply, not from the database.
		if(device.getModel() == 84 || device.getModel() == 73 || device.getModel() == 86 || device.getModel() == 88 || device.getModel() == 700) {
			findViewById(R.id.ll_voice_number).setVisibility(View.VISIBLE);
		}
		
		// Boxes follow the stored "1"/"0" flags; any other value leaves a box unchecked.
		lbsFilterBox.setChecked(device.getIsLBS().equals("1"));
		wifiFilterBox.setChecked(device.getIsWifi().equals("1"));
	}
	
	private int  getIconResource() {
		
		// Icon codes 101 to 106 map to their drawables; any other code, including 1 used for the
		// normal choice, gives the default drawable. Example: 104 gives sheep_static.
		return device.getIcon() == 101 ? R.drawable.cattle_static : device.getIcon() == 102 ? R.drawable.electrombile_static
				: device.getIcon() == 103 ? R.drawable.horse_static : device.getIcon() == 104 ? R.drawable.sheep_static
				: device.getIcon() == 105 ? R.drawable.user_static : device.getIcon() == 106 ? R.drawable.car_static : R.drawable.m_static_n;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
			break;
		// Each text row opens a dialog preset with the current value; the confirm listener passes
		// the new text together with the old value so updateField can skip input that did not
		// change.
		case R.id.ll_device_name: {
			EditTextDialog dialog = new EditTextDialog(activity, R.string.devicename,
					InputType.TYPE_CLASS_TEXT);
			dialog.setDefaultText(device.getDeviceName());
			dialog.setOnETClickListener(new EditTextDialog.OnTextConfirmListener(){
						@Override
						public void onTextConfirm(String text) {
							updateField(R.string.devicename, text,
									device.getDeviceName());
						}
					});
			dialog.show();
			break;
		}
		case R.id.ll_car_plate: {
			EditTextDialog dialog = new EditTextDialog(activity, R.string.devicecarno,
					InputType.TYPE_CLASS_TEXT);
			dialog.setDefaultText(device.getCarNum());
			dialog.setOnETClickListener(new EditTextDialog.OnTextConfirmListener(){
						@Override
						public void onTextConfirm(String text) {
							updateField(R.string.devicecarno, text,
									device.getCarNum());
						}
					});
			dialog.show();
			break;
		}
		// Phone rows use a phone input type, while name, plate and contact rows use plain text.
		case R.id.ll_device_phone: {
			EditTextDialog dialog = new EditTextDialog(activity, R.string.devicephone,
					InputType.TYPE_CLASS_PHONE);
			dialog.setDefaultText(device.getPhoneNum());
			dialog.setOnETClickListener(new EditTextDialog.OnTextConfirmListener(){
						@Override
						public void onTextConfirm(String text) {
							updateField(R.string.devicephone, text,
									device.getPhoneNum());
						}
					});
			dialog.show();
			break;
		}
		case R.id.ll_contacts: {
			EditTextDialog dialog = new EditTextDialog(activity, R.string.Contacts,
					InputType.TYPE_CLASS_TEXT);
			dialog.setDefaultText(device.getCarUserName());
			dialog.setOnETClickListener(new EditTextDialog.OnTextConfirmListener(){
						@Override
						public void onTextConfirm(String text) {
							updateField(R.string.Contacts, text,
									device.getCarUserName());
						}
					});
			dialog.show();
			break;
		}
		case R.id.ll_contacts_phone: {
			EditTextDialog dialog = new EditTextDialog(activity, R.string.contactphone,
					InputType.TYPE_CLASS_PHONE);
			dialog.setDefaultText(device.getCellPhone());
			dialog.setOnETClickListener(new EditTextDialog.OnTextConfirmListener(){
						@Override
						public void onTextConfirm(String text) {
							updateField(R.string.contactphone, text,
									device.getCellPhone());
						}
					});
			dialog.show();
			break;
		}case R.id.ll_sos_phone: {
			EditTextDialog dialog = new EditTextDialog(activity, R.string.sos_phone,
					InputType.TYPE_CLASS_PHONE);
			dialog.setDefaultText(device.getPhoneSOS());
			dialog.setOnETClickListener(new EditTextDialog.OnTextConfirmListener(){
						@Override
						public void onTextConfirm(String text) {
							updateField(R.string.sos_phone, text,
									device.getPhoneSOS());
						}
					});
			dialog.show();
			break;
		}
		// 修改设备图标
		case R.id.ll_icon: {
			// A dialog left over from an earlier tap is cancelled before the field is replaced, so
			// only one icon dialog is open at a time.
			if (iconDialog != null) {
				iconDialog.cancel();
			}
			View view = getLayoutInflater().inflate(
					R.layout.dialog_select_device_icon, null);
			iconDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			iconDialog.setContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// Window attributes are set to full width and content height and pushed back through
			// onWindowAttributesChanged so the dialog spans the screen width.
			WindowManager.LayoutParams params = iconDialog.getWindow()
					.getAttributes();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			iconDialog.onWindowAttributesChanged(params);
			iconDialog.setCanceledOnTouchOutside(true);

			RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
			RadioButton rb0 = (RadioButton) view
					.findViewById(R.id.rbtn_normal);
			RadioButton rb1 = (RadioButton) view
					.findViewById(R.id.rbtn_cattle);
			RadioButton rb2 = (RadioButton) view
					.findViewById(R.id.rbtn_electrombile);
			RadioButton rb3 = (RadioButton) view
					.findViewById(R.id.rbtn_horse);
			RadioButton rb4 = (RadioButton) view
					.findViewById(R.id.rbtn_sheep);
			RadioButton rb5 = (RadioButton) view
					.findViewById(R.id.rbtn_user);
			RadioButton rb6 = (RadioButton) view
					.findViewById(R.id.rbtn_car);

			// Preselects the button for the current icon, with codes outside 101 to 106 selecting
			// the normal button. This runs before the listener is attached, so the preset sends no
			// update.
			switch (device.getIcon()) {
			case 101:
				rb1.setChecked(true);
				break;
			case 102:
				rb2.setChecked(true);
				break;
			case 103:
				rb3.setChecked(true);
				break;
			case 104:
				rb4.setChecked(true);
				break;
			case 105:
				rb5.setChecked(true);
				break;
			case 106:
				rb6.setChecked(true);
				break;
			default:
				rb0.setChecked(true);
				break;
			}
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
					// Reverse of the mapping in getIconResource, with 1 for the normal button; an
					// unrecognised id also yields 1.
					int icon = 1;

					switch (checkedId) {
					case R.id.rbtn_normal:
						icon = 1;
						break;
					case R.id.rbtn_cattle:
						icon = 101;
						break;
					case R.id.rbtn_electrombile:
						icon = 102;
						break;
					case R.id.rbtn_horse:
						icon = 103;
						break;
					case R.id.rbtn_sheep:
						icon = 104;
						break;
					case R.id.rbtn_user:
						icon = 105;
						break;
					case R.id.rbtn_car:
						icon = 106;
						break;
					}
					updateIcon(icon);// 更新设备图标

					// Any change of selection sends the request at once and closes the dialog;
					// there is no separate confirm step.
					iconDialog.dismiss();
				}
			});
			iconDialog.show();
			break;
		}
		case R.id.cb_filter_LBS:
			// The box has already toggled when the click arrives, so its new state is the value
			// sent and the stored flag is the old one; the reply callback then sets both boxes
			// from device.
			updateField(R.string.filter_LBS, lbsFilterBox.isChecked() ? "1" : "0", device.getIsLBS());
			break;
		case R.id.cb_filter_Wifi:
			updateField(R.string.filter_Wifi, wifiFilterBox.isChecked() ? "1" : "0", device.getIsWifi());
			break;
		}

	}

	/** 向服务器请求设备信息 */
	private void requestDeviceInfo() {

		HttpRequest request = new HttpRequest(activity, requestGetInfo,
				false, "GetDeviceInfo");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", Prefs.getInstance().getString("LoginName"));
		map.put("password", Prefs.getInstance().getString("LoginPwd"));
		// Only login mode 2 sends the real device id; every other mode sends "0".
		if (Prefs.getInstance().getInt("LoginMode") == 2) {
			map.put("deviceId", deviceId);
		} else {
			map.put("deviceId", "0");
		}
		map.put("loginType", Prefs.getInstance().getInt("LoginMode"));

		request.setCallback(this);
		request.send(map);
	}

	/** 请求更新设备某项信息 */
	private void updateField(final int resId, final String value,
			final String oldValue) {
		// Input equal to the current value sends no request.
		if (value.equals(oldValue)) {
			return;
		}
		HttpRequest request = new HttpRequest(activity, requestUpdateInfo,
				true, "UpdateDeviveInfo3");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", Prefs.getInstance().getString("LoginName"));
		map.put("password", Prefs.getInstance().getString("LoginPwd"));
		map.put("deviceId", deviceId);
		map.put("loginType", Prefs.getInstance().getInt("LoginMode"));

		// Every editable field is sent each time: the one named by resId carries the new value and
		// the rest are copied from device. Example: a rename sends deviceName as the new text with
		// carNum, phoneNum and the others as stored.
		if (resId == R.string.devicename) {
			map.put("deviceName", value);
		} else {
			map.put("deviceName", device.getDeviceName());
		}

		if (resId == R.string.devicecarno) {
			map.put("carNum", value); // 车牌号码
		} else {
			map.put("carNum", device.getCarNum());
		}

		if (resId == R.string.devicephone) {
			map.put("phoneNum", value);
		} else {
			map.put("phoneNum", device.getPhoneNum());
		}

		if (resId == R.string.Contacts) {
			map.put("carUserName", value);
		} else {
			map.put("carUserName", device.getCarUserName());
		}

		if (resId == R.string.contactphone) {
			map.put("cellPhone", value); // 车主联系电话
		} else {
			map.put("cellPhone", device.getCellPhone());
		}
		
		if (resId == R.string.sos_phone) {
			map.put("phoneSOS", value); // SOS
		} else {
			map.put("phoneSOS", device.getPhoneSOS());
		}
		
		if (resId == R.string.filter_LBS) {
			map.put("isLBS", value);
		} else {
			map.put("isLBS", device.getIsLBS());
		}
		
		if (resId == R.string.filter_Wifi) {
			map.put("isWifi", value);
		} else {
			map.put("isWifi", device.getIsWifi());
		}

		// A dedicated callback captures resId and value, so each edit applies its own field when
		// its reply arrives; these replies never reach the activity-level onResponse.
		request.setCallback(new HttpRequest.ApiCallback() {
			@Override
			public void onResponse(String url, int id, String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (id == requestUpdateInfo) {
						int code = json.getInt("Code");
						// On code 1 the changed field is written to the ContentValues, the device
						// object and its view, then persisted through DeviceDao by the device's
						// Id; the filter flags have no text view.
						if (code == 1) {
							ContentValues values = new ContentValues();

							if (resId == R.string.devicename) {
								values.put("DeviceName", value);
								device.setDeviceName(value);
								nameText.setText(TextTruncator.truncate(
										8, device.getDeviceName()));
							}
							if (resId == R.string.devicecarno) {
								values.put("CarNum", value);
								device.setCarNum(value);
								carPlateText.setText(device.getCarNum());
							}
							if (resId == R.string.devicephone) {
								values.put("PhoneNum", value);
								device.setPhoneNum(value);
								phoneText.setText(device.getPhoneNum());
							}
							if (resId == R.string.Contacts) {
								values.put("CarUserName", value);
								device.setCarUserName(value);
								contactsText.setText(device.getCarUserName());
							}
							if (resId == R.string.contactphone) {
								values.put("CellPhone", value);
								device.setCellPhone(value);
								contactsPhoneText.setText(device.getCellPhone());
							}
							if (resId == R.string.sos_phone) {
								values.put("phoneSOS", value);
								device.setPhoneSOS(value);
								sosPhoneText.setText(device.getPhoneSOS());
							}
							if (resId == R.string.filter_LBS) {
								values.put("isLBS", value);
								device.setIsLBS(value);
							}
							
							if (resId == R.string.filter_Wifi) {
								values.put("isWifi", value);
								device.setIsWifi(value);
							}

							deviceDao.updateDevice(device.getId(),
									values);
						} else if (code == 12) {
							//车牌号重复
							ToastHelper.makeText(
											R.string.car_number_existed)
									.show();
						} else {
							// Any other code leaves device and the database as they were.
							ToastHelper.makeText(R.string.alter_fail)
									.show();
						}
						// A refused change leaves the filter boxes as the device has them.
						lbsFilterBox.setChecked(device.getIsLBS().equals("1"));
						wifiFilterBox.setChecked(device.getIsWifi().equals("1"));
					}
				} catch (JSONException e) {
					// A reply that is not JSON or lacks Code is only logged; device, views and
					// database stay unchanged and the boxes are not reset.
					e.printStackTrace();
				}
			}
		});
		request.send(map);
	}

	/** 更新设备图标 */
	private void updateIcon(int icon) {
		// Kept in a field because the shared onResponse gets only the request id, not the chosen
		// icon.
		pendingIcon = icon;

		HttpRequest request = new HttpRequest(activity, requestUpdateIcon,
				false, "UpdateDeviveInfoIcon");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", Prefs.getInstance().getString("LoginName"));
		map.put("password", Prefs.getInstance().getString("LoginPwd"));
		map.put("deviceId", deviceId);
		map.put("loginType", Prefs.getInstance().getInt("LoginMode"));
		map.put("icon", icon);

		request.setCallback(this);
		request.send(map);
	}

	@Override
	public void onResponse(String url, int id, String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Replies are told apart by the request id given to HttpRequest: requestGetInfo or
			// requestUpdateIcon.
			if (id == requestGetInfo) {
				// 获取语音条数与ICCID（成功），更新视图
				if (json.getInt("Code") == 1) {
					// voiceCount and iccid exist only in the server reply; a missing key throws
					// into the catch and leaves both views as they were.
					voiceNumberText.setText(json.getString("voiceCount"));
					iccidText.setText(json.getString("iccid"));
				} else {
					ToastHelper.makeText(
									R.string.get_device_info_fail)
							.show();
				}
			} else if (id == requestUpdateIcon) {
				if (json.getInt("Code") == 1) {
					// On success the icon is set on device, handed to App as the current device
					// and saved in full through saveDevice, whereas the field updates write single
					// columns.
					device.setIcon(pendingIcon);
					App.getInstance().setDevice(device);
					deviceDao.saveDevice(device);

					iconView.setImageResource(getIconResource());
					pendingIcon = 0;
					ToastHelper.makeText(R.string.updated_success)
							.show();
				} else {
					ToastHelper.makeText(R.string.get_device_info_fail)
							.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is handled on key-down and finishes with the same animation as the title bar's
			// back button; other keys get the default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

package com.yw.ocwl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.yw.model.Device;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Activity implementing HttpRequest.ApiCallback. showCommandDialog builds one input dialog per
 * device command key and hands the result to sendCommand.
 */
public class CommandN extends Activity implements HttpRequest.ApiCallback {
	private int deviceId;
	int deliveredCount;
	int sendMode;
	private int reportInterval;
	private int dormancyIndex;
	private int alarmModeIndex;
	private int pageIndex;
	private int errorCount;
	private Device device;
	private int sendState;
	private int commandState;
	private List<String> commandList2;
	private String[] alterIntervals;
	private String[] gprsOptions;
	private String[] contents;
	private String[] alarmModeNames;
	private String[] phoneNumbers;
	private HashMap<String, String> commandNames;
	private HashMap<String, String> commandLabels;
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private String lastResponse, center, phoneNumber, commandName;
	private String timerValue, bmdValue, centerAddress, bsjSpeed, bsjDxh, bsjSleep;
	/**
	 * Starts as an empty string so the BSJSF branch can call contains without a null check.
	 */
	private String bsjSettings = "";
	String s7146Value, deliveryStatus, responseStatus, pendingStatus;

	/**
	 * Shared by both time fields of the 330S7133 dialog. Each click reloads it from the clicked
	 * field before the picker opens, so one field's time does not carry into the other.
	 */
	private Calendar now = Calendar.getInstance();
	private Calendar beginTime;
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	// 显示命令参数对话框
	private void showCommandDialog(final int position) {

		// Builds and shows the parameter dialog for the command key at this position. Keys are
		// matched by exact string, and a branch guarded by sendMode falls through to later
		// branches or to the plain confirmation at the end when the mode does not match. In mode 0
		// most branches send one full text command with a null type; otherwise they send the type
		// from commandLabels plus only the parameter values.
		String cmd = commandList2.get(position);
		if (cmd.equals("330S7133")) {

			// 显示时间选择对话框的事件监听器
			View.OnClickListener onClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					final EditText et = (EditText) v;

					// 解析出当前时间
					try {
						// The field text is parsed back so the picker opens at the time already
						// shown. An empty field fails to parse, so the picker opens at 00:00.
						now.setTime(timeFormat.parse(et.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						Date now2 = new Date();
						now2.setHours(0);
						now2.setMinutes(0);
						now2.setSeconds(0);
						now.setTime(now2);
					}

					// 显示时间选择对话框
					new TimePickerDialog(CommandN.this, new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker tp, int h, int m) {
							now.set(Calendar.HOUR_OF_DAY, h);
							now.set(Calendar.MINUTE, m);
							et.setText(timeFormat.format(now.getTime()));
						}
					}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
				}
			};

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setCursorVisible(false);
			// The fields take no focus, so a tap reaches the click listener and opens the picker
			// instead of a keyboard.
			editT_1.setFocusable(false);
			editT_1.setFocusableInTouchMode(false);
			layout.addView(editT_1);

			final EditText editT_2 = new EditText(this);
			editT_2.setCursorVisible(false);
			editT_2.setFocusable(false);
			editT_2.setFocusableInTouchMode(false);
			layout.addView(editT_2);

			editT_1.setOnClickListener(onClickListener);
			editT_2.setOnClickListener(onClickListener);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String start = editT_1.getText().toString();
							String end = editT_2.getText().toString();
							// There is no empty check here: with neither time picked, the value
							// sent is just ",".
							String values = start + "," + end;
							sendCommand("330S7133", values);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("adm") || cmd.equals("S7101")) {
			// In mode 1 both keys take only a phone number, and S7101 is prefilled from center. In
			// other modes they ask for the device password and a phone number.
			if (sendMode == 1) {
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(50, 20, 50, 0);
				final EditText editT = new EditText(this);
				if (cmd.equals("S7101")) {
					editT.setText(center);
				}
				editT.setHint(R.string.Phone_Number);
				editT.setInputType(InputType.TYPE_CLASS_PHONE);
				editT.setFocusable(true);
				layout.addView(editT);

				AlertDialog.Builder builder = new Builder(CommandN.this);
				builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
						.setNegativeButton(getString(R.string.cancel), null)
						.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String value = editT.getText().toString();
								if (value.length() == 0) {
									// Reopening builds a new dialog with new fields, so whatever
									// was typed is lost. Every empty-field check below follows the
									// same pattern.
									showCommandDialog(position);
									return;
								}
								Log.e("print", "---listCommand.get(position)-" + commandList2.get(position));
								String commandType = commandLabels.get(commandList2.get(position));
								Log.e("print", "---commandType-" + commandType);
								sendCommand(commandType, value);
							}
						});
				builder.create();
				builder.show();
			} else {
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(50, 20, 50, 0);
				final EditText editT_1 = new EditText(this);
				final EditText editT_2 = new EditText(this);
				editT_1.setHint(R.string.Device_Password);
				editT_1.setFocusable(true);
				editT_2.setHint(R.string.Phone_Number);
				editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
				editT_2.setFocusable(true);
				layout.addView(editT_1);
				layout.addView(editT_2);

				AlertDialog.Builder builder = new Builder(CommandN.this);
				builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
						.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String devicepwd = editT_1.getText().toString();
								String phone = editT_2.getText().toString();
								if (devicepwd.length() == 0) {
									showCommandDialog(position);
									return;
								}
								if (phone.length() == 0) {
									showCommandDialog(position);
									return;
								}
								// Mode 0 text is the key followed by "pwd,phone", for example
								// "adm<pwd>,<phone>".
								sendCommand(null, commandList2.get(position) + devicepwd + "," + phone);
							}
						});
				builder.create();
				builder.show();
			}
		} else if (cmd.equals("pw,")) {
			
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			editT_1.setHint(R.string.Device_Password);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.devicephone);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_2.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String devicepwd = editT_1.getText().toString();
							String devicephone = editT_2.getText().toString();
							if (devicepwd.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (devicephone.length() == 0) {
								showCommandDialog(position);
								return;
							}
							// Sent as key + password + ",zx," + phone. The "zx" part is fixed.
							sendCommand(null, commandList2.get(position) + devicepwd + "," + "zx" + "," + devicephone);
						}
					});
			builder.create();
			builder.show();

		} else if ((cmd.equals("222") && sendMode == 1) || (cmd.equals("R8") && sendMode == 1)) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT = new EditText(this);

			editT.setHint(R.string.Phone_Number);
			editT.setInputType(InputType.TYPE_CLASS_PHONE);
			editT.setFocusable(true);
			layout.addView(editT);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String value = editT.getText().toString();
							if (value.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandLabels.get(commandList2.get(position));
							Log.e("print", "---R8commanType-" + commanType);
							sendCommand(commanType, value);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("sos,")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			editT_1.setHint(R.string.Phone_Number);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);

			editT_2.setHint(R.string.Phone_Number);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_2.setFocusable(true);

			layout.addView(editT_1);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String p1, p2;
							p1 = editT_1.getText().toString();
							p2 = editT_2.getText().toString();
							if (sendMode == 0) {
								// Mode 0 joins the two numbers with a comma; mode 1 joins them
								// with a dash. Blank numbers are not rejected here.
								sendCommand(null, commandList2.get(position) + p1 + "," + p2);
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), p1 + "-" + p2);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("pwd")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			editT_1.setHint(R.string.Device_Password);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.New_Password);
			editT_2.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String devicepwd = editT_1.getText().toString();
							String newpwd = editT_2.getText().toString();
							if (devicepwd.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (newpwd.length() == 0) {
								showCommandDialog(position);
								return;
							}
							// Same comma and dash split as in the sos branch.
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + devicepwd + "," + newpwd);
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), devicepwd + "-" + newpwd);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("t") && sendMode == 0) { // 设置定位间隔和次数

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			editT_1.setHint(R.string.Positioning_interval_seconds);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.Positioning_times_times);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_2.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String interval = editT_1.getText().toString();
							String times = editT_2.getText().toString();
							if (interval.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							// The padded interval is followed by 's' and the padded count by 'n'.
							sendCommand(null, commandList2.get(position) + padLeft(interval, 3) + "s"
									+ padLeft(times, 3) + "n");
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("DOMAIN") && sendMode == 0) { // 设置IP和端口

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			editT_1.setHint(R.string.IP_or_Domain);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.Port);
			editT_2.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String ip = editT_1.getText().toString();
							String port = editT_2.getText().toString();
							if (ip.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (port.length() == 0) {
								showCommandDialog(position);
								return;
							}
							// Sent as key "=" ip ":" port with no check beyond both being
							// non-empty.
							sendCommand(null, commandList2.get(position) + "=" + ip + ":" + port);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("adm%@,") && sendMode != 1) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Device_Password);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String devicepwd = editT_1.getText().toString();
							if (devicepwd.length() == 0) {
								showCommandDialog(position);
								return;
							}
							// The trailing comma is part of the command text.
							sendCommand(null, "adm" + devicepwd + ",");
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("555") || cmd.equals("666") || cmd.equals("format")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Login_Password);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The entry must equal the login password stored in Prefs, or the
							// built-in default when none is stored. An empty entry or a mismatch
							// reopens the dialog.
							String loginPwd = editT_1.getText().toString();
							String storedPwd = Prefs.getInstance().getString("LoginPwd");
							boolean hasStoredPwd = storedPwd != null && storedPwd.length() != 0;
							if (loginPwd.length() != 0
									&& (hasStoredPwd ? loginPwd.equals(storedPwd) : loginPwd.equals("123456"))) {
								if (sendMode == 0) {
									sendCommand(null, commandList2.get(position));
								} else {
									sendCommand(commandLabels.get(commandList2.get(position)), "");
								}
								return;
							}
							showCommandDialog(position);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("tim")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Time_1_30_minute);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String interval = editT_1.getText().toString();
							if (interval.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + interval);
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), interval);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("move")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Move_Distancem);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String interval = editT_1.getText().toString();
							if (interval.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + interval);
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), interval);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("sos%@")) {

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setItems(alarmModeNames,
					new DialogInterface.OnClickListener() { // 选择哪一项
							@Override
							public void onClick(DialogInterface dialog, final int which) {
								if (sendMode == 0) {
									// The 0-based list index is sent as is.
									sendCommand(null, "sos" + String.valueOf(which));
								} else {
									sendCommand(commandLabels.get(commandList2.get(position)), String.valueOf(which));
								}
							}
						}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		} else if (cmd.equals("spd")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Speedkmh);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String speed = editT_1.getText().toString();
							if (speed.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + padLeft(speed, 3));
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), speed);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("gprs")) {

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setItems(gprsOptions,
					new DialogInterface.OnClickListener() { // 选择哪一项
							@Override
							public void onClick(DialogInterface dialog, final int which) {
								if (sendMode == 0) {
									sendCommand(null, "gprs" + String.valueOf(which));
								} else {
									sendCommand(commandLabels.get(commandList2.get(position)), String.valueOf(which));
								}
							}
						}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		} else if (cmd.equals("LAG")) {

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setItems(contents,
					new DialogInterface.OnClickListener() { // 选择哪一项

						@Override
						public void onClick(DialogInterface dialog, final int which) {
							if (sendMode == 0) {
								// Unlike the sos and gprs lists, this list sends a 1-based index:
								// the first entry sends 1.
								sendCommand(null, "LAG" + String.valueOf(which + 1));
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), String.valueOf(which + 1));
							}
						}
					}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();

		} else if (cmd.equals("808DXH")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.master_number);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			editT_1.setText(center);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// No empty check here: an empty number is sent as is.
							String confirmNumber = editT_1.getText().toString();
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, confirmNumber);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("808SF")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			// 初始化当前配置
			int speed = 80, alarmModeIndex = 0;
			// commandName is read as "speed-mode". For example, "300-02" gives speed 300 and mode
			// index 2. A speed not listed below leaves the spinner on its first item.
			if (commandName != null && commandName.contains("-")) {
				speed = Integer.valueOf(commandName.split("-")[0]);
				alarmModeIndex = Integer.valueOf(commandName.split("-")[1]);
			}

			// 创建时速控件
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					alterIntervals);
			final Spinner speedSpinner = new Spinner(this);
			speedSpinner.setAdapter(adapter);
			// The speed-to-position pairs must match the order of alterIntervals and the reverse
			// mapping in the confirm handler.
			switch (speed) {
			case 80:
				speedSpinner.setSelection(0);
				break;
			case 200:
				speedSpinner.setSelection(1);
				break;
			case 300:
				speedSpinner.setSelection(2);
				break;
			case 400:
				speedSpinner.setSelection(3);
				break;
			case 500:
				speedSpinner.setSelection(4);
				break;
			case 600:
				speedSpinner.setSelection(5);
				break;
			case 700:
				speedSpinner.setSelection(6);
				break;
			case 900:
				speedSpinner.setSelection(7);
				break;
			case 1000:
				speedSpinner.setSelection(8);
				break;
			case 1300:
				speedSpinner.setSelection(9);
				break;
			}
			layout.addView(speedSpinner);

			// 创建台标告警控件
			String[] alarmModes = { getResources().getString(R.string.platform_alter),
					getResources().getString(R.string.platform_sms_alter),
					getResources().getString(R.string.platform_tel_sms_alter),
					getResources().getString(R.string.platform_tel_alter) };
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					alarmModes);
			final Spinner alarmModeSpinner = new Spinner(this);
			alarmModeSpinner.setAdapter(adapter1);
			alarmModeSpinner.setSelection(alarmModeIndex);
			layout.addView(alarmModeSpinner);

			// 创建后续控件
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String value = null;

							// Position to speed mirrors the switch above. With the mode suffix
							// added, position 2 and mode 1 send "300-01".
							switch (speedSpinner.getSelectedItemPosition()) {
							case 0:
								value = "80";
								break;
							case 1:
								value = "200";
								break;
							case 2:
								value = "300";
								break;
							case 3:
								value = "400";
								break;
							case 4:
								value = "500";
								break;
							case 5:
								value = "600";
								break;
							case 6:
								value = "700";
								break;
							case 7:
								value = "900";
								break;
							case 8:
								value = "1000";
								break;
							case 9:
								value = "1300";
								break;
							}

							// 台标告警
							switch (alarmModeSpinner.getSelectedItemPosition()) {
							case 0:
								value += "-00";
								break;
							case 1:
								value += "-01";
								break;
							case 2:
								value += "-02";
								break;
							case 3:
								value += "-03";
								break;
							}
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, value);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("time")) {

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setItems(phoneNumbers,
					new DialogInterface.OnClickListener() { // 选择哪一项

						@Override
						public void onClick(DialogInterface dialog, final int which) {
							if (sendMode == 0) {
								// The chosen entry's text is sent, not its index.
								sendCommand(null, "time," + phoneNumbers[which]);
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), phoneNumbers[which]);
							}
						}
					}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		} else if (cmd.equals("almcall")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Call_Times);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + times);
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("acclt")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Time0_3600seconds);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								// Mode 0 puts a comma between key and value here, while tim, move
								// and almcall append the value directly.
								sendCommand(null, commandList2.get(position) + "," + times);
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("accrt")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Time0_3600seconds);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + "," + times);
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("run") || cmd.equals("S7122")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			if (cmd.equals("S7122")) {
				editT_1.setHint(R.string.Time5_3600seconds);
				editT_1.setText(timerValue);

			} else {
				editT_1.setHint(R.string.Time0_3600seconds);
			}
			// These model types replace whichever hint was set above, including the S7122 one.
			// Because the confirm handler picks its range from the hint, the 10 to 180 check
			// applies to them.
			if (device.getModelType() == 171 || device.getModelType() == 173 || device.getModelType() == 63
					|| device.getModelType() == 124 || device.getModelType() == 125 || device.getModelType() == 114) {
				editT_1.setHint(R.string.Time10_180seconds);
			}
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(editT_1);
			editT_1.setFocusable(true);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							// The range is chosen by comparing the hint with the resource strings,
							// so the hint set when the dialog was built decides the limits: 0 to
							// 3600, 5 to 3600 or 10 to 180. Any other hint sends without a range
							// check.
							String hint = editT_1.getHint().toString();
							if (hint.equals(getString(R.string.Time0_3600seconds))) {
								int time = Integer.valueOf(times);
								if (time > 3600 || time < 0) {
									showCommandDialog(position);
									return;
								}
							} else if (hint.equals(getString(R.string.Time5_3600seconds))) {
								int time = Integer.valueOf(times);
								if (time > 3600 || time < 5) {
									showCommandDialog(position);
									return;
								}
							} else if (hint.equals(getString(R.string.Time10_180seconds))) {
								int time = Integer.valueOf(times);
								if (time > 180 || time < 10) {
									showCommandDialog(position);
									return;
								}
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + "," + times);
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("stop")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Time0_3600seconds);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + "," + times);
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("SLP,")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Device_Password);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String pwd = editT_1.getText().toString();
							if (pwd.length() == 0) {
								showCommandDialog(position);
								return;

							}
							if (sendMode == 0) {
								// Mode 0 sends "sleep<pwd> off" regardless of the key.
								sendCommand(null, "sleep" + pwd + " off");

							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), pwd);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("DC") || cmd.equals("DO")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Device_Password);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String pwd = editT_1.getText().toString();
							if (pwd.length() == 0) {
								showCommandDialog(position);
								return;
							}
							sendCommand(null, commandList2.get(position) + pwd);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("apn")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			final EditText editT_3 = new EditText(this);
			editT_1.setHint(R.string.Apn);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.Username);
			editT_2.setFocusable(true);
			editT_3.setHint(R.string.password);
			editT_3.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);
			layout.addView(editT_3);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String apn, name, pwd;
							apn = editT_1.getText().toString();
							name = editT_2.getText().toString();
							pwd = editT_3.getText().toString();
							if (apn.length() == 0) {
								showCommandDialog(position);
								return;
							}
							// Name and password are sent only when at least one is given; a blank
							// one leaves an empty slot, for example "apn,<apn>,,<pwd>".
							if (name.length() == 0 && pwd.length() == 0) {
								sendCommand(null, commandList2.get(position) + "," + apn);
							} else {
								sendCommand(null, commandList2.get(position) + "," + apn + "," + name + "," + pwd);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("SLP")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			final Spinner sp = new Spinner(this);
			editT_1.setHint(R.string.password);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.Sleep_interval_minutes_hour);
			editT_2.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_2.setFocusable(true);
			ArrayAdapter<String> adapter;
			// The two-item list drops the time option, so position 1 means vibration here. The
			// confirm handler tests the same count to send "shock", and the two checks must stay
			// in step.
			if (deliveredCount == 2) {
				String[] s2 = { getResources().getString(R.string.Sleep_Mode_Select), getResources().getString(R.string.Sleep_Model_Vibration) };
				adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s2);
			} else {
				String[] s1 = { getResources().getString(R.string.Sleep_Mode_Select), getResources().getString(R.string.Sleep_Model_Time),
						getResources().getString(R.string.Sleep_Model_Vibration) };
				adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s1);
			}
			sp.setAdapter(adapter);
			layout.addView(editT_1);
			layout.addView(sp);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String pwd = editT_1.getText().toString();
							String min = editT_2.getText().toString();
							// Position 0 is the select placeholder and is rejected like an empty
							// password.
							if (pwd.length() == 0 || sp.getSelectedItemPosition() == 0) {
								showCommandDialog(position);
								return;
							}
							String type = null;
							// A blank interval defaults to 5.
							if (min.length() == 0)
								min = "5";
							if (deliveredCount == 2) {
								type = "shock";
							} else {
								switch (sp.getSelectedItemPosition()) {
								case 1:
									type = "time";
									break;
								case 2:
									type = "shock";
									break;
								default:
									return;
								}
							}
							if (sendMode == 0) {
								// Mode 0 text takes the form "sleep<pwd> time5" or "sleep<pwd>
								// shock5"; mode 1 sends "<pwd>-time-5".
								sendCommand(null, "sleep" + pwd + " " + type + min);

							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), pwd + "-" + type + "-" + min);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("stockade")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			final EditText editT_3 = new EditText(this);
			final EditText editT_4 = new EditText(this);
			editT_1.setHint(R.string.Lat_1);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.Lng_1);
			editT_2.setFocusable(true);
			editT_3.setHint(R.string.Lat_2);
			editT_3.setFocusable(true);
			editT_4.setHint(R.string.Lng_2);
			editT_4.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);
			layout.addView(editT_3);
			layout.addView(editT_4);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String lat1 = editT_1.getText().toString();
							String lng1 = editT_2.getText().toString();
							String lat2 = editT_3.getText().toString();
							String lng2 = editT_4.getText().toString();
							if (lat1.length() == 0 || lng1.length() == 0 || lat2.length() == 0
									|| lng2.length() == 0) {
								showCommandDialog(position);
								return;
							} else {
								if (sendMode == 0) {
									// Mode 0 writes the two corners as "lat,lng;lat,lng"; mode 1
									// joins all four values with dashes.
									sendCommand(null, "stockade " + lat1 + "," + lng1 + ";" + lat2 + "," + lng2);
								} else {
									sendCommand(commandLabels.get(commandList2.get(position)),
											lat1 + "-" + lng1 + "-" + lat2 + "-" + lng2);
								}

							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("vib") || cmd.equals("S71ZDLMD")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp_1 = new Spinner(this);
			final Spinner sp_2 = new Spinner(this);
			final Spinner sp_3 = new Spinner(this);

			if (cmd.equals("S71ZDLMD")) {
				TextView textX = new TextView(this);
				TextView textY = new TextView(this);
				TextView textZ = new TextView(this);
				textX.setText(R.string.X_Vibration_Sensitivity_1_9_9_the_most_sensitive);
				textY.setText(R.string.Y_Vibration_Sensitivity_1_9_9_the_most_sensitive);
				textZ.setText(R.string.Z_Vibration_Sensitivity_1_9_9_the_most_sensitive);

				String[] degreeArray = { getString(R.string.shake_level1), getString(R.string.shake_level2), getString(R.string.shake_level3),
						getString(R.string.shake_level4), getString(R.string.shake_level5), getString(R.string.shake_level6),
						getString(R.string.shake_level7), getString(R.string.shake_level8), getString(R.string.shake_level9) };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						degreeArray);
				sp_1.setAdapter(adapter);
				sp_2.setAdapter(adapter);
				sp_3.setAdapter(adapter);

				layout.addView(textX);
				layout.addView(sp_1);
				layout.addView(textY);
				layout.addView(sp_2);
				layout.addView(textZ);
				layout.addView(sp_3);
				// phoneNumber holds "x,y,z" levels from 1 to 9, each shown at its level minus one.
				// A level outside 1 to 9 leaves that spinner on level 1.
				if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.contains(",")) {
					String[] sz = phoneNumber.split(",");
					if (sz.length >= 3) {
						int m = Integer.valueOf(sz[0]);
						if (m >= 1 && m <= 9) {
							sp_1.setSelection(m - 1);
						}
						int n = Integer.valueOf(sz[1]);
						if (n >= 1 && n <= 9) {
							sp_2.setSelection(n - 1);
						}
						int z = Integer.valueOf(sz[2]);
						if (z >= 1 && z <= 9) {
							sp_3.setSelection(z - 1);
						}
					}
				}

			} else {
				TextView textS = new TextView(this);
				textS.setText(R.string.Vibration_Sensitivity_1_9_9_the_most_sensitive);

				String[] degreeArray = { getString(R.string.shake_level1), getString(R.string.shake_level2), getString(R.string.shake_level3),
						getString(R.string.shake_level4), getString(R.string.shake_level5), getString(R.string.shake_level6),
						getString(R.string.shake_level7), getString(R.string.shake_level8), getString(R.string.shake_level9) };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						degreeArray);
				sp_1.setAdapter(adapter);

				layout.addView(textS);
				layout.addView(sp_1);

				// responseStatus needs at least three '-' parts, but only the first one preselects
				// the level.
				if (!TextUtils.isEmpty(responseStatus) && responseStatus.contains("-")) {
					String[] sz = responseStatus.split("-");
					if (sz.length >= 3) {
						int a = Integer.valueOf(sz[0]);
						if (a >= 1 && a <= 9) {
							sp_1.setSelection(a - 1);
						}
					}
				}
			}

			// 告警方式选择，未加入布局
			final Spinner alarmSpinner = new Spinner(this);
			String[] s1 = { getResources().getString(R.string.Close), getResources().getString(R.string.SMS),
					getResources().getString(R.string.Call), getResources().getString(R.string.First_SMS_and_then_call) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s1);
			alarmSpinner.setAdapter(adapter);
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The alarm spinner is never shown, so it keeps its initial first
							// position, and mode 0 always sends "vib0," followed by the level.
							if (sendMode == 0) {
								// Spinner positions 0 to 8 stand for levels 1 to 9, hence the +1
								// on every level sent.
								sendCommand(null, "vib" + String.valueOf(alarmSpinner.getSelectedItemPosition()) + ","
										+ String.valueOf(sp_1.getSelectedItemPosition() + 1));
							} else {
								// S71ZDLMD sends the three axis levels as "x,y,z", for example
								// "3,5,9". vib in mode 1 sends "mode-level" instead.
								if (cmd.equals("S71ZDLMD")) {
									sendCommand(commandLabels.get(commandList2.get(position)),
											String.valueOf(sp_1.getSelectedItemPosition() + 1) + ","
													+ String.valueOf(sp_2.getSelectedItemPosition() + 1) + ","
													+ String.valueOf(sp_3.getSelectedItemPosition() + 1));
								} else {
									sendCommand(commandLabels.get(commandList2.get(position)),
											String.valueOf(alarmSpinner.getSelectedItemPosition()) + "-"
													+ String.valueOf(sp_1.getSelectedItemPosition() + 1));
								}
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("YWSLEEP")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp = new Spinner(this);
			String[] s = { getResources().getString(R.string.dormancy), getResources().getString(R.string.wake_up) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			sp.setAdapter(adapter);
			// dormancyIndex must be 0 or 1 to match the two entries; the position is what gets
			// sent.
			sp.setSelection(dormancyIndex);
			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String code = commandLabels.get(commandList2.get(position));
							sendCommand(code, String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("WTWDZDBJ")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp = new Spinner(this);
			String[] s = { getResources().getString(R.string.DimARM), getResources().getString(R.string.ARM) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			sp.setAdapter(adapter);
			// Reads the alarmModeIndex field, which the 808SF and BSJSF branches never change
			// because they use locals of the same name.
			sp.setSelection(alarmModeIndex);
			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String code = commandLabels.get(commandList2.get(position));
							sendCommand(code, String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("BSJWORKMODEL")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp = new Spinner(this);
			String[] s = { "一般模式(推荐)", "省电模式(省电)" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			sp.setAdapter(adapter);
			// pageIndex 0 and 2 match the values "0" and "2" sent below. Any other value leaves
			// the first item selected.
			switch (pageIndex) {
			case 0:
				sp.setSelection(0);
				break;

			case 2:
				sp.setSelection(1);
				break;

			default:
				break;
			}

			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A second dialog explains the chosen mode, and the command is sent
							// only after a second confirm.
							AlertDialog.Builder builder = new Builder(CommandN.this);
							String message = "";
							switch (sp.getSelectedItemPosition()) {
							case 0:
								message = "设备移动或者感应到震动正常定位，静止设备会离线，移动或者感应到震动自动上线(推荐)";
								break;
							case 1:
								message = "设备间隔12小时定位一次(非常省电)";
								break;

							default:
								break;
							}
							builder.setTitle(commandNames.get(commandList2.get(position))).setMessage(message)
									.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Position 1 sends "2", so the sent value matches the
											// pageIndex read back above.
											switch (sp.getSelectedItemPosition()) {
											case 0:
												sendCommand(commandLabels.get(commandList2.get(position)), "0");
												break;
											case 1:
												sendCommand(commandLabels.get(commandList2.get(position)), "2");
												break;

											default:
												break;
											}
										}
									});
							builder.create();
							builder.show();
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("GPS_workTime")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_2 = new EditText(this);
			editT_2.setHint(R.string.time_5_360_minute);
			editT_2.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_2.setFocusable(true);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String min;
							min = editT_2.getText().toString();
							if (min.length() == 0) {
								showCommandDialog(position);
								return;
							} else {
								int time = Integer.valueOf(min);
								// The range is 5 to 360 minutes. Out-of-range input shows a toast
								// and the dialog closes without reopening, unlike the empty case.
								if (time < 5 || time > 360) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}
								if (sendMode == 0) {
									// Mode 0 pads the minutes to three digits: 5 becomes "005", 45
									// becomes "045", and 360 stays "360", giving for example
									// "dw045".
									if (time < 10) {
										min = "00" + min;
									} else if (time < 100) {
										min = "0" + min;
									}
									sendCommand(null, "dw" + min);
								} else {
									sendCommand(commandLabels.get(commandList2.get(position)), min);
								}
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("GPS_ON")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (sendMode == 0) {
								sendCommand(null, "dw999");
							} else {
								// Mode 1 passes null as the value here.
								sendCommand(commandLabels.get(commandList2.get(position)), null);
							}

						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("GPS_OFF")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (sendMode == 0) {
								sendCommand(null, "dw005");
							} else {
								sendCommand(commandLabels.get(commandList2.get(position)), null);
							}

						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("GPS_interval")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_2 = new EditText(this);

			editT_2.setHint(R.string.time_2_48_hour);
			editT_2.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_2.setFocusable(true);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String min;
							min = editT_2.getText().toString();
							if (min.length() == 0) {
								showCommandDialog(position);
								return;
							} else {
								int time = Integer.valueOf(min);
								if (time < 2 || time > 48) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}
								if (sendMode == 0) {
									// Mode 0 pads hours to two digits, so 5 is sent as "dw005,05".
									if (time < 10) {
										min = "0" + min;
									}
									sendCommand(null, "dw005" + "," + min);
								} else {
									sendCommand(commandLabels.get(commandList2.get(position)), min);
								}
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("GPS_upload")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			LinearLayout layout1 = new LinearLayout(this);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			TextView text = new TextView(this);
			text.setText(getResources().getString(R.string.upload_interval) + ":");
			text.setTextColor(Color.rgb(255, 255, 255));
			final EditText editT_2 = new EditText(this);

			editT_2.setHint(R.string.time_2_24_hour);
			editT_2.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_2.setFocusable(true);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			layout1.addView(text);
			layout1.addView(editT_2);

			TextView st = new TextView(this);
			LinearLayout layout2 = new LinearLayout(this);
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			st.setText(getResources().getString(R.string.begin) + ":");
			st.setTextColor(Color.rgb(255, 255, 255));
			TimePicker start = new TimePicker(this);
			start.setIs24HourView(true);
			// Starts at the current time moved one day ahead. The picker only overwrites hour and
			// minute, and only those are sent, so an untouched picker sends the current hour and
			// minute.
			beginTime = Calendar.getInstance();
			beginTime.add(Calendar.DAY_OF_YEAR, 1);

			// The confirm handler reads this calendar, not the picker, so without this listener a
			// picked time would never be sent.
			start.setOnTimeChangedListener(new OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					beginTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
					beginTime.set(Calendar.MINUTE, minute);
				}
			});
			layout2.addView(st);
			layout2.addView(start);
			layout2.setGravity(Gravity.CENTER_VERTICAL);

			layout.addView(layout1);
			layout.addView(layout2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String min;
							min = editT_2.getText().toString();
							if (min.length() == 0) {
								showCommandDialog(position);
								return;
							} else {
								int time = Integer.valueOf(min);
								if (time < 2 || time > 24) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}
								// Hour and minute are padded to two digits: 7:05 gives "0705" in
								// mode 0 and "07:05" in mode 1.
								String hh = String.valueOf(beginTime.get(Calendar.HOUR_OF_DAY));
								String mm = String.valueOf(beginTime.get(Calendar.MINUTE));
								if (hh.length() == 1) {
									hh = "0" + hh;
								}
								if (mm.length() == 1) {
									mm = "0" + mm;
								}
								if (sendMode == 0) {
									if (time < 10) {
										min = "0" + min;
									}
									sendCommand(null, "dw005" + "," + min + "," + hh + mm);
								} else {
									// Only mode 0 pads the interval, so mode 1 sends for example
									// "5-07:05".
									sendCommand(commandLabels.get(commandList2.get(position)), min + "-" + hh + ":" + mm);
								}
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("openORClose_YSJ") || cmd.equals("openORClose_YSJA")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp = new Spinner(this);
			String[] s = { "按小时", "间隔2天", "间隔3天", "间隔4天", "间隔5天", "间隔6天", "间隔7天" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			sp.setAdapter(adapter);
			layout.addView(sp);
			final EditText hour = new EditText(this);
			hour.setHint(R.string.openOrCloseTime_PS);
			hour.setFocusable(true);
			hour.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(hour);

			// 下拉框选中改变事件
			sp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The hour box is enabled only for the hourly entry, since the day options
					// carry no hour count.
					if (position == 0) {
						hour.setEnabled(true);
					} else {
						hour.setEnabled(false);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// reportInterval holds one of two things. Below 100 it is an hour count; otherwise it
			// is a day option stored as its spinner position plus 101. For example, 103 reopens on
			// position 2, and 5 reopens on the hourly entry with "5" in the box.
			if (reportInterval < 100) {
				sp.setSelection(0);
				hour.setText(reportInterval + "");

			} else {
				// Position 0 is never stored this way, because the hourly entry takes the other
				// branch. Values read back here therefore start at 102.
				sp.setSelection(reportInterval - 101);
				hour.setEnabled(false);
			}

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position)))
					.setView(layout).setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String min;
							if (sp.getSelectedItemPosition() == 0) {
								min = hour.getText().toString();
								if (min.length() == 0) {
									showCommandDialog(position);
									return;
								} else {
									int time = Integer.valueOf(min);
									// Hourly values must be 1 to 24, which keeps them below the
									// 101 base used for day intervals.
									if (time < 1 || time > 24) {
										Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
										return;
									}
									// Stored before sending so the next opening shows this hour
									// count in the box.
									reportInterval = time;
									sendCommand(commandLabels.get(commandList2.get(position)), min);
								}
							} else {

								// Stored before sending so the next opening preselects the same
								// option. Position 3 is stored and sent as "104".
								reportInterval = sp.getSelectedItemPosition() + 101;
								sendCommand(commandLabels.get(commandList2.get(position)), String.valueOf(reportInterval));
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("work_YSJ")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp = new Spinner(this);
			String[] s = { getResources().getString(R.string.normal_working), getResources().getString(R.string.general_sleep) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			sp.setAdapter(adapter);
			// errorCount is used as the selection only when it is below 2. Confirm sets it to the
			// picked position.
			if (errorCount < 2) {
				sp.setSelection(errorCount);
			}
			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							errorCount = sp.getSelectedItemPosition();
							sendCommand(commandLabels.get(commandList2.get(position)),
									String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("author_YSJ")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText phone = new EditText(this);
			phone.setHint(R.string.authorized_person_phone);
			phone.setFocusable(true);
			layout.addView(phone);
			phone.setInputType(InputType.TYPE_CLASS_PHONE);
			phone.setText(center);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// center is overwritten before sending, so dialogs that prefill from
							// center show this number next time.
							center = phone.getText().toString();
							sendCommand(commandLabels.get(commandList2.get(position)), center);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("upload_YSJ")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText time = new EditText(this);
			time.setHint(R.string.upload_interval_PS);
			time.setFocusable(true);
			time.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(time);
			time.setText(lastResponse);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String min;
							min = time.getText().toString();
							if (min.length() == 0) {
								showCommandDialog(position);
								return;
							} else {
								int time = Integer.valueOf(min);
								if (time < 10 || time > 600) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}
								// lastResponse is updated only after the 10 to 600 check passes,
								// and it prefills the box on the next opening.
								lastResponse = min;
								sendCommand(commandLabels.get(commandList2.get(position)), lastResponse);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("call_YSJ")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText phone = new EditText(this);
			phone.setHint(R.string.Phone_Number);
			phone.setFocusable(true);
			layout.addView(phone);
			phone.setInputType(InputType.TYPE_CLASS_PHONE);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String number = phone.getText().toString();
							// No empty check: an empty number is sent as is.
							sendCommand(commandLabels.get(commandList2.get(position)), number);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("vib_YSJ")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner level = new Spinner(this);

			String[] s = {
					getResources().getString(R.string.level) + "1",
					getResources().getString(R.string.level) + "2",
					getResources().getString(R.string.level) + "3",
					getResources().getString(R.string.level) + "4",
					getResources().getString(R.string.level) + "5" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			level.setAdapter(adapter);
			layout.addView(level);

			// A phoneNumber of length 0 or 1 selects the first level. Otherwise a value with
			// exactly two comma parts preselects its first part, used directly as a position
			// rather than shifted by one as in vib.
			if (phoneNumber == null || phoneNumber.length() == 0 || phoneNumber.length() == 1) {
				level.setSelection(0);

			} else {
				if (phoneNumber.indexOf(",") > 0) {
					String[] sz = phoneNumber.split(",");
					if (sz.length == 2) {
						int m = Integer.parseInt(sz[0]);
						level.setSelection(m);
					}
				}
			}

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends "<position>,1", for example "2,1" for the third entry.
							sendCommand(commandLabels.get(commandList2.get(position)),
									level.getSelectedItemPosition() + "" + "," + 1);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("BSJSF")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			// 初始化当前配置
			int speed = 0, alarmModeIndex = 0;
			if (bsjSettings.contains("-")) {
				speed = Integer.valueOf(bsjSettings.split("-")[0]);
				alarmModeIndex = Integer.valueOf(bsjSettings.split("-")[1]);
			}

			// 创建时速控件
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					alterIntervals);
			final Spinner speedSpinner = new Spinner(this);
			speedSpinner.setAdapter(adapter);
			switch (speed) {
			case 80:
				speedSpinner.setSelection(0);
				break;
			case 200:
				speedSpinner.setSelection(1);
				break;
			case 300:
				speedSpinner.setSelection(2);
				break;
			case 400:
				speedSpinner.setSelection(3);
				break;
			case 500:
				speedSpinner.setSelection(4);
				break;
			case 600:
				speedSpinner.setSelection(5);
				break;
			case 700:
				speedSpinner.setSelection(6);
				break;
			case 900:
				speedSpinner.setSelection(7);
				break;
			case 1000:
				speedSpinner.setSelection(8);
				break;
			case 1300:
				speedSpinner.setSelection(9);
				break;
			}
			layout.addView(speedSpinner);

			// 创建台标告警控件
			String[] alarmModes = { getResources().getString(R.string.platform_alter),
					getResources().getString(R.string.platform_sms_alter),
					getResources().getString(R.string.platform_tel_sms_alter) };
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					alarmModes);
			final Spinner alarmModeSpinner = new Spinner(this);
			alarmModeSpinner.setAdapter(adapter1);
			alarmModeSpinner.setSelection(alarmModeIndex);
			layout.addView(alarmModeSpinner);

			// 创建后续控件
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String value = null;

							// Speeds are sent as four digits here: position 0 with mode 2 gives
							// "0080-2", unlike the unpadded 808SF form.
							switch (speedSpinner.getSelectedItemPosition()) {
							case 0:
								value = "0080";
								break;
							case 1:
								value = "0200";
								break;
							case 2:
								value = "0300";
								break;
							case 3:
								value = "0400";
								break;
							case 4:
								value = "0500";
								break;
							case 5:
								value = "0600";
								break;
							case 6:
								value = "0700";
								break;
							case 7:
								value = "0900";
								break;
							case 8:
								value = "1000";
								break;
							case 9:
								value = "1300";
								break;
							}

							// 台标告警
							switch (alarmModeSpinner.getSelectedItemPosition()) {
							case 0:
								value += "-0";
								break;
							case 1:
								value += "-1";
								break;
							case 2:
								value += "-2";
								break;
							case 3:
								value += "-3";
								break;
							}
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, value);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("BSJDXH")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Phone_Number);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setText(bsjDxh);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// No empty check: an empty number is sent as is.
							String masterNumber = editT_1.getText().toString();
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, masterNumber);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("MC")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Phone_Number);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String number = editT_1.getText().toString();
							if (number.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, number);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("BSJSLEEP")) {
			String[] degreeArray = { "1小时", "2小时", "4小时", "8小时", "12小时" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					degreeArray);
			Spinner spinner = new Spinner(this);
			spinner.setPadding(50, 20, 50, 0);
			spinner.setAdapter(adapter);

			// bsjSleep is in minutes: 60, 120, 240, 480 and 720 select the five entries, and any
			// other value leaves the first.
			if (bsjSleep != null && bsjSleep.length() > 0) {
				int sleep = Integer.parseInt(bsjSleep);
				switch (sleep) {
				case 60:
					spinner.setSelection(0);
					break;
				case 120:
					spinner.setSelection(1);
					break;
				case 240:
					spinner.setSelection(2);
					break;
				case 480:
					spinner.setSelection(3);
					break;

				case 720:
					spinner.setSelection(4);
					break;

				default:
					break;
				}
			}

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(spinner)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sending waits for a second confirmation. The interval is sent in
							// minutes and defaults to 60.
							AlertDialog.Builder builder = new Builder(CommandN.this);
							builder.setMessage("设置后设备会进入离线，按照设置时间间隔上传，确定是否设置");
							builder.setTitle(R.string.notice);
							builder.setPositiveButton(R.string.confirm, new OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									int time = 60;
									switch (spinner.getSelectedItemPosition()) {
									case 1:
										time = 120;
										break;

									case 2:
										time = 240;
										break;
									case 3:
										time = 480;
										break;
									case 4:
										time = 720;
										break;
									default:
										break;
									}
									String commanType = commandLabels.get(commandList2.get(position));
									sendCommand(commanType, String.valueOf(time));
								}
							});
							builder.setNegativeButton(R.string.cancel, new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("TIMER")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.back_interval_PS);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setText(timerValue);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {

								sendCommand(null, commandList2.get(position) + "," + times);
							} else {

								sendCommand(commandLabels.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("BSJSPEED") || cmd.equals("808SPEED")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.speed_PS);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setText(bsjSpeed);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + "," + times);
							} else {

								sendCommand(commandLabels.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("UPLOAD")) {

			String[] s = { getResources().getString(R.string.gps_location_60), getResources().getString(R.string.gps_location_600),
					getResources().getString(R.string.gps_location_3600) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			Spinner spinner = new Spinner(this);
			spinner.setAdapter(adapter);

			// sendState is compared as seconds: 60, 600 and 3600 select the three entries.
			switch (sendState) {
			case 60:
				spinner.setSelection(0);
				break;
			case 600:
				spinner.setSelection(1);
				break;
			case 3600:
				spinner.setSelection(2);
				break;

			default:
				break;
			}

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(spinner)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position is replaced by the seconds it stands for before
							// sending, so position 1 sends "600".
							int time = spinner.getSelectedItemPosition();
							switch (time) {
							case 0:
								time = 60;
								break;
							case 1:
								time = 600;
								break;

							case 2:
								time = 3600;
								break;
							default:
								break;
							}
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, String.valueOf(time));
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("CENTER")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Phone_Number);
			editT_1.setText(centerAddress);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String number = editT_1.getText().toString();
							if (number.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, number);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("WHITELIST1")) {
			String[] bmds = null;
			// Stored numbers are split on commas only when the value is longer than 4 characters.
			// Up to five of them fill the boxes in order.
			if (bmdValue != null && bmdValue.length() > 4) {
				bmds = bmdValue.split(",");
			}

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(getResources().getString(R.string.Phone_Number) + "1");
			editT_1.setFocusable(true);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmds != null && bmds.length >= 1) {
				editT_1.setText(bmds[0]);
			}
			layout.addView(editT_1);

			final EditText editT_2 = new EditText(this);
			editT_2.setHint(getResources().getString(R.string.Phone_Number) + "2");
			editT_2.setFocusable(true);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmds != null && bmds.length >= 2) {
				editT_2.setText(bmds[1]);
			}
			layout.addView(editT_2);

			final EditText editT_3 = new EditText(this);
			editT_3.setHint(getResources().getString(R.string.Phone_Number) + "3");
			editT_3.setFocusable(true);
			editT_3.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmds != null && bmds.length >= 3) {
				editT_3.setText(bmds[2]);
			}
			layout.addView(editT_3);

			final EditText editT_4 = new EditText(this);
			editT_4.setHint(getResources().getString(R.string.Phone_Number) + "4");
			editT_4.setFocusable(true);
			editT_4.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmds != null && bmds.length >= 4) {
				editT_4.setText(bmds[3]);
			}
			layout.addView(editT_4);
			
			final EditText editT_5 = new EditText(this);
			editT_5.setHint(getResources().getString(R.string.Phone_Number) + "5");
			editT_5.setFocusable(true);
			editT_5.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmds != null && bmds.length >= 5) {
				editT_5.setText(bmds[4]);
			}
			layout.addView(editT_5);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// All five boxes are always joined, empty ones included, so two filled
							// boxes give "a,b,,,".
							String number = editT_1.getText().toString() + "," + editT_2.getText().toString() + ","
									+ editT_3.getText().toString() + "," + editT_4.getText().toString() + ","
									+ editT_5.getText().toString();
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, number);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("MONITOR")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.monitor_number);
			editT_1.setText(Prefs.getInstance().getDeviceString("MonitorPhone", deviceId));
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String number = editT_1.getText().toString();
							if (number.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, number);
							// Saved per device after sending, so the next opening prefills this
							// number.
							Prefs.getInstance().putDeviceString("MonitorPhone", deviceId, editT_1.getText().toString());
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("LZ")) { // 时区设置
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] s = { getResources().getString(R.string.language_en), getResources().getString(R.string.language_cn) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			final Spinner language = new Spinner(this);
			language.setAdapter(adapter);
			layout.addView(language);

			final EditText editT_1 = new EditText(this);
			editT_1.setHint(getResources().getString(R.string.timeZone));
			editT_1.setFocusable(true);
			editT_1.setInputType(8192);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(getResources().getString(R.string.languageAndTimeZone)).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The language index equals the spinner position; the switch keeps
							// that mapping explicit.
							int index = language.getSelectedItemPosition();
							int languageIndex = 0;
							switch (index) {
							case 0:
								languageIndex = 0; // 英文
								break;
							case 1:
								languageIndex = 1; // 汉语
								break;
							default:
								break;
							}

							String timeZone = editT_1.getText().toString();
							if (timeZone.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandLabels.get(commandList2.get(position));
							// Sent as "<language>,<time zone>", for example "1,8". The time zone
							// text is only checked for being non-empty.
							sendCommand(commanType, languageIndex + "," + timeZone);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("REMOVE"))
		{
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] s = { getResources().getString(R.string.close), getResources().getString(R.string.open) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			final Spinner sp = new Spinner(this);
			sp.setAdapter(adapter);
			// These on/off dialogs always start on the first entry and send the position, "0" or
			// "1".
			sp.setSelection(0);
			layout.addView(sp);
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("SENALM"))
		{
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] s = { getResources().getString(R.string.close), getResources().getString(R.string.open) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			final Spinner sp = new Spinner(this);
			sp.setAdapter(adapter);
			sp.setSelection(0);
			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("MOVEALM"))
		{
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] s = { getResources().getString(R.string.close), getResources().getString(R.string.open) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			final Spinner sp = new Spinner(this);
			sp.setAdapter(adapter);
			sp.setSelection(0);
			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("S7146")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			TextView close = new TextView(this);
			close.setText(getString(R.string.shut_down_time) + ":");
			layout.addView(close);
			final EditText closeEditText = new EditText(this);
			closeEditText.setHint(R.string.timing_openOrClose_hint);
			closeEditText.setFocusable(true);
			closeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(closeEditText);

			TextView open = new TextView(this);
			open.setText(getString(R.string.boot_time) + ":");
			layout.addView(open);
			final EditText openEditText = new EditText(this);
			openEditText.setHint(R.string.timing_openOrClose_hint);
			openEditText.setFocusable(true);
			openEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(openEditText);

			// s7146Value holds "close-open" hours, and both parts prefill the boxes.
			if (!TextUtils.isEmpty(s7146Value) && s7146Value.contains("-")) {
				String[] s = s7146Value.split("-");
				closeEditText.setText(s[0]);
				openEditText.setText(s[1]);
			}

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							String closeTime = closeEditText.getText().toString();
							String openTime = openEditText.getText().toString();

							// If either box is empty, the dialog reopens with a toast.
							if (!TextUtils.isEmpty(closeTime) && !TextUtils.isEmpty(openTime)) {
								int close = Integer.valueOf(closeTime);
								int open = Integer.valueOf(openTime);

								// Both hours must be 0 to 23. A failure shows a toast and closes
								// the dialog without reopening.
								if (close < 0 || close > 23) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}

								if (open < 0 || open > 23) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}

								// Updated before sending so the next opening prefills these hours.
								s7146Value = closeTime + "-" + openTime;
								String commanType = commandLabels.get(commandList2.get(position));
								sendCommand(commanType, s7146Value);

							} else {
								showCommandDialog(position);
								Toast.makeText(CommandN.this, R.string.no_null, Toast.LENGTH_LONG).show();
							}
						}
					});
			builder.create();
			builder.show();

		}

		else if (cmd.equals("330S714")) {

			String[] timeArr = { 1 + getString(R.string.hour), 3 + getString(R.string.hour), 6 + getString(R.string.hour),
					12 + getString(R.string.hour), 24 + getString(R.string.hour) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					timeArr);
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			RelativeLayout layout = new RelativeLayout(this);
			layout.setLayoutParams(p2);
			layout.setPadding(50, 20, 50, 0);

			final Spinner sp = new Spinner(this);
			sp.setAdapter(adapter);
			sp.setLayoutParams(p2);
			layout.addView(sp);
			// deliveryStatus holds one of the hour counts 1, 3, 6, 12 or 24. A non-numeric value
			// is caught and leaves the first entry selected.
			if (!TextUtils.isEmpty(deliveryStatus)) {
				try {
					int time = Integer.valueOf(deliveryStatus);
					switch (time) {
					case 1:
						sp.setSelection(0);
						break;
					case 3:
						sp.setSelection(1);
						break;
					case 6:
						sp.setSelection(2);
						break;
					case 12:
						sp.setSelection(3);
						break;
					case 24:
						sp.setSelection(4);
						break;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}

			}
			TextView textView = new TextView(this);
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			p1.addRule(RelativeLayout.CENTER_VERTICAL);
			p1.rightMargin = 120;
			textView.setLayoutParams(p1);
			textView.setText(R.string.click_select_time);
			textView.setTextColor(Color.rgb(174, 174, 174));
			layout.addView(textView);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sending waits for a second confirmation.
							AlertDialog.Builder builder = new Builder(CommandN.this);
							builder.setMessage(R.string.PS_position_regularly);
							builder.setTitle(R.string.notice);
							builder.setPositiveButton(R.string.confirm, new OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Positions map back to the same hour counts used for the
									// preselection above, so position 3 sends "12".
									int time = 1;
									switch (sp.getSelectedItemPosition()) {
									case 0:
										time = 1;
										break;
									case 1:
										time = 3;
										break;
									case 2:
										time = 6;
										break;
									case 3:
										time = 12;
										break;
									case 4:
										time = 24;
										break;
									}
									String commanType = commandLabels.get(commandList2.get(position));
									sendCommand(commanType, String.valueOf(time));
								}
							});
							builder.setNegativeButton(R.string.cancel, new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("330S712")) {

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position)))
					.setMessage(R.string.Are_you_sure_to_send_the_command).setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, "");
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("S71SJXM")) {
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position)))
					.setMessage(R.string.PS_Anti_detection_mode).setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, "");
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("S71173")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] s = { getResources().getString(R.string.close), getResources().getString(R.string.open) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			final Spinner sp = new Spinner(this);
			sp.setAdapter(adapter);
			// pendingStatus is used directly as the spinner position. Without a stored status,
			// model type 700 starts on the second entry.
			if (!TextUtils.isEmpty(pendingStatus)) {
				try {
					sp.setSelection(Integer.valueOf(pendingStatus));
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else {
				if (device.getModelType() == 700) {
					sp.setSelection(1);
				}
			}
			layout.addView(sp);
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends the position: "0" for the first entry and "1" for the second.
							String s = String.valueOf(sp.getSelectedItemPosition());
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, s);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("S7101171")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editText = new EditText(this);
			editText.setHint(R.string.master_number);
			editText.setFocusable(true);
			editText.setInputType(8192);
			editText.setText(center);
			layout.addView(editText);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(getResources().getString(R.string.set_master_number)).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String content = editText.getText().toString();
							if (content.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandLabels.get(commandList2.get(position));
							sendCommand(commanType, content);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("changePwd")) {
			// This key opens another activity instead of a dialog and sends nothing from here.
			startActivity(new Intent(this, ChangePwd.class));
		} else {
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position)))
					.setMessage(R.string.Are_you_sure_to_send_the_command).setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (sendMode == 0) {
								// In mode 0 the command key itself is the text, and the type
								// argument is an empty string rather than the null used by the
								// other branches.
								sendCommand("", commandList2.get(position));
							} else {
								String commandType = commandLabels.get(commandList2.get(position));
								String values = "";
								// A label can carry preset values after '|'. "CODE|a" sends type
								// CODE with value "a", and "CODE|a|b" sends "a-b". Parts after the
								// third are dropped. A label without '|' is sent whole, with an
								// empty value.
								if (commandType != null && commandType.indexOf("|") > -1) {
									String[] strs = commandType.split("\\|");
									commandType = strs[0];
									if (strs.length == 1) {
										values = "";
									} else if (strs.length == 2) {
										values = strs[1];
									} else {
										values = strs[1] + "-" + strs[2];
									}
								}
								Log.i("Get", commandList2.get(position));
								sendCommand(commandType, values);
							}
						}
					});
			builder.create();
			builder.show();
		}

	}
}

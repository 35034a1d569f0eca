/*
 * Screen for one device's sound-alarm setting. On creation it fetches the device's current set
 * values and its full info from the server, and reads the stored device or user record depending
 * on the login mode. The sound-alarm dialog turns a spinner choice into a code and sends it as an
 * N1SKBJ command. The returned command id is then polled through sendCommandHandler, a Timer and
 * onResponse until the device answers or three polls go unanswered, after which the set values are
 * reloaded. A second dialog edits the SOS phone and saves it both to the server and to the local
 * database. Leaving by the back key or the left button posts UpdateDeviceAlarmSet first.
 */
package com.yw.ocwl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.yw.data.DeviceDao;
import com.yw.data.UserDao;
import com.yw.model.Device;
import com.yw.model.UserProfile;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.utils.dialog.DialogBuilder;
import com.yw.views.ToastHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for the requests it sends itself, so onResponse tells replies apart by
 * requestKey alone. showPhoneSosDialog uses its own inline callback instead.
 */
public class SoundAlarm extends BaseActivity implements View.OnClickListener, HttpRequest.ApiCallback {

    private Activity activity;
    private Device device;
    private int deviceId;
    /**
     * Created at construction, so onResponse can save fetched device info even when
     * loadDeviceModel took the login-mode-2 branch and did not replace it.
     */
    private DeviceDao deviceDb = new DeviceDao();
    private UserProfile user;
    /**
     * Assigned only by loadDeviceModel, and only when the login mode is 2.
     */
    private UserDao userDb;
    /**
     * Remembers the command type most recently passed to sendCommand.
     */
    String commandType;
    /**
     * Counts GetResponse polls for the current command. It is reset to 0 when a new command id
     * arrives and incremented by sendCommandHandler, so the first poll makes it 1. Polls 2 and 3
     * are scheduled only while it is below 3, so a third unanswered reply ends in a timeout toast.
     */
    private int retryTimes;
    /**
     * Holds the pending five-second re-poll. Each new poll replaces it, and every path that ends
     * polling cancels and purges it.
     */
    Timer commandTimer;
    /**
     * Shared by showProgressHandler and dismissHandler; it is null whenever no wait dialog is
     * shown.
     */
    private ProgressDialog progress;
    /**
     * Id of the last sent command, parsed from the plain-text SendCommandByAPP reply and sent with
     * every GetResponse poll.
     */
    private int commandId;
    /**
     * Request keys passed to HttpRequest and handed back as requestKey. onResponse and the SOS
     * callback branch on them, so each value must stay distinct.
     */
    final int requestUpdateDeviceInfo = 0;
    private final int requestDeviceInfo = 1;
    private final int requestSendCommand = 2;
    private final int requestResponse = 3;
    private final int requestSetInfo = 4;
    private final int requestUpdateAlarm = 5;
    /**
     * Latest values from GetDeviceSetInfo, one per reply key. They stay empty until a reply with
     * state 0 contains that key, and only sound_alarm_set is read back in this class.
     */
    String mode = "";
    /**
     * The forms read by showSoundAlarmDialog are "00", "01", "03", or "02,<n>", where n is the
     * tape length shown in the dialog's number box.
     */
    String sound_alarm_set = "";
    String jt_set = "";
    String yckgj_set = "";
    String n20ycgj_set = "";
    String center = "";
    String level = "";
    String MS = "";
    String time_set = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_alarm);
        App.getInstance().addActivity(this);
        activity = this;
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.rl_voice_activated_switch).setOnClickListener(this);
        findViewById(R.id.rl_telephone_alarm_charge).setOnClickListener(this);
        findViewById(R.id.rl_voice_alarm_sun_set).setOnClickListener(this);
        // -1 is the default returned when the intent carries no DeviceID extra, and it triggers
        // the fallback to the SelectDeviceID preference.
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = Prefs.getInstance().getInt("SelectDeviceID");
        }
        // The two server requests answer later through onResponse, while loadDeviceModel reads the
        // local database at once. The locally loaded device is therefore updated in place when
        // GetDeviceInfo succeeds.
        loadDeviceSetInfo();
        loadDeviceInfo();
        loadDeviceModel();
    }

    /**
     * Applies the skin's title and top-line backgrounds, then loads the stored record. It loads
     * the selected device unless the login mode is 2, and the selected user in that mode. Both
     * lookups use preference ids, not the deviceId field.
     */
    private void loadDeviceModel() {
        findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
        findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
        if (Prefs.getInstance().getInt("LoginMode") != 2) {
            deviceDb = new DeviceDao();
            device = deviceDb.getDevice(Prefs.getInstance().getInt("SelectDeviceID"));
        } else {
            userDb = new UserDao();
            user = userDb.getUser(Prefs.getInstance().getInt("SelectUserID"));
        }
    }

    @Override
    public void onClick(View view) {
        // Both title buttons post the alarm update. The left one finishes at once. The right one
        // relies on a Code 1 reply in onResponse to close the screen.
        switch (view.getId()) {
            case R.id.btn_left:
                updateDeviceAlarmSet();
                finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.btn_right:
                updateDeviceAlarmSet();
                break;

            case R.id.rl_voice_activated_switch:
                showSoundAlarmDialog();
                break;

            case R.id.rl_telephone_alarm_charge:
                Intent intent = new Intent(activity, SIMPay.class);
                intent.putExtra("DeviceID", deviceId);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.rl_voice_alarm_sun_set:
                showPhoneSosDialog(R.string.voice_alarm_sun_set);
                break;
        }
    }

    /**
     * Builds a spinner of alarm modes plus a numeric tape-length box that appears only for the
     * tape option. It preselects the current setting from sound_alarm_set, and on confirm sends
     * the chosen code as an N1SKBJ command. It reads device.getModel() throughout, so device must
     * already be loaded when the row is tapped.
     */
    void showSoundAlarmDialog() {

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 20, 50, 0);

        String[] options;

        // These models only offer switching the alarm off or calling the center number
        if (device.getModel() == 83 || device.getModel() == 74 || device.getModel() == 84 || device.getModel() == 77 || device.getModel() == 81||device.getModel() == 79||device.getModel() == 73||device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 88) {
            options = new String[]{
                    getString(R.string.close_sound_alarm),
                    getString(R.string.notify_APP_call_center_number),

            };
        } else {
            // In this four-item list, positions 0 to 3 become the codes "00", "01", "02,<n>" and
            // "03" on confirm.
            options = new String[]{
                    getString(R.string.close_sound_alarm),
                    getString(R.string.notify_APP),
                    getString(R.string.notify_APP_tape),
                    getString(R.string.notify_APP_call_center_number),
            };
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
        final Spinner spinner = new Spinner(this);
        spinner.setAdapter(adapter);
        ll.addView(spinner);
        // Stays hidden until the tape option, position 2 of the four-item list, is selected.
        final EditText tape_duration = new EditText(this);
        tape_duration.setInputType(InputType.TYPE_CLASS_NUMBER);
        tape_duration.setHint(R.string.tape_length_hint);
        tape_duration.setVisibility(View.GONE);
        ll.addView(tape_duration);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The two-item list has no tape option, so the box stays hidden for every
                // position.
                if (device.getModel() == 83 || device.getModel() == 74 || device.getModel() == 84 || device.getModel() == 77 || device.getModel() == 81||device.getModel() == 79||device.getModel() == 73||device.getModel() == 85 || device.getModel() == 86 || device.getModel()==88) {
                    tape_duration.setVisibility(View.GONE);
                } else {
                    switch (position) {
                        case 0:
                            tape_duration.setVisibility(View.GONE);
                            break;

                        case 1:
                            tape_duration.setVisibility(View.GONE);
                            break;

                        case 2:
                            tape_duration.setVisibility(View.VISIBLE);
                            break;

                        case 3:
                            tape_duration.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselection works as follows. In the short list, "03" selects position 1. In the full
        // list, "01" selects 1, "03" selects 3, "02,<n>" selects 2 and copies n into the box, and
        // anything else selects 0. For example, "02,30" selects the tape option and fills in 30.
        if (!TextUtils.isEmpty(sound_alarm_set)) {
            if (device.getModel() == 83 || device.getModel() == 74 || device.getModel() == 84 || device.getModel() == 77 || device.getModel() == 81||device.getModel() == 79||device.getModel() == 73||device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 88) {
                if (sound_alarm_set.equals("03")) {
                    spinner.setSelection(1);
                } else {
                    spinner.setSelection(0);
                }
            } else {
                if (sound_alarm_set.equals("01")) {
                    spinner.setSelection(1);
                } else if (sound_alarm_set.equals("03")) {
                    spinner.setSelection(3);
                } else if (sound_alarm_set.contains("02,")) {
                    spinner.setSelection(2);
                    tape_duration.setText(sound_alarm_set.split(",")[1]);
                } else {
                    spinner.setSelection(0);
                }
            }
        }
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.sound_alarm_setting).setContentView(ll).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Position 1 stands for different codes in the two lists, so getCount() tells them
                // apart: two items give "03" and four give "01". The tape code joins "02," with
                // the trimmed box text, so an entry of 45 becomes "02,45" and an empty box gives
                // "02,".
                String soundType = "";
                switch (spinner.getSelectedItemPosition()) {
                    case 0:
                        soundType = "00";
                        break;

                    case 1:
                        soundType = spinner.getCount() == 2 ? "03" : "01";
                        break;

                    case 2:
                        soundType = "02," + tape_duration.getText().toString().trim();
                        break;

                    case 3:
                        soundType = "03";
                        break;
                }
                // The reply is either a command id or a negative error code, and onResponse
                // handles it under requestSendCommand.
                sendCommand("N1SKBJ", soundType);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Edits the SOS phone in a single phone-type box prefilled from device. On confirm it posts
     * UpdateDeviveInfo3 with every other field copied from device, so only phoneSOS changes value.
     */
    void showPhoneSosDialog(int titleResId) {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 20, 50, 0);
        final EditText et_phoneSOS = new EditText(this);
        et_phoneSOS.setInputType(InputType.TYPE_CLASS_PHONE);
        et_phoneSOS.setText(device.getPhoneSOS());
        ll.addView(et_phoneSOS);
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(titleResId).setContentView(ll).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Trimmed and captured as final so the inline callback can write the same value
                // locally after the server accepts it.
                final String phone = et_phoneSOS.getText().toString().trim();
                HttpRequest request = new HttpRequest(activity, requestUpdateDeviceInfo, true, "UpdateDeviveInfo3");
                HashMap<String, Object> pars = new HashMap<String, Object>();
                pars.put("loginName", Prefs.getInstance().getString("LoginName"));
                pars.put("password", Prefs.getInstance().getString("LoginPwd"));
                pars.put("deviceId", deviceId);
                pars.put("loginType", Prefs.getInstance().getInt("LoginMode"));
                pars.put("deviceName", device.getDeviceName());
                pars.put("carNum", device.getCarNum());
                pars.put("phoneNum", device.getPhoneNum());
                pars.put("carUserName", device.getCarUserName());
                pars.put("cellPhone", device.getCellPhone());
                pars.put("phoneSOS", phone);
                pars.put("isLBS", device.getIsLBS());
                pars.put("isWifi", device.getIsWifi());
                // On Code 1 the number goes into both the in-memory device and its local database
                // row. Any other code only shows a failure toast and leaves both unchanged.
                request.setCallback(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(String key, int requestKey, String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (requestKey == requestUpdateDeviceInfo) {
                                int code = json.getInt("Code");
                                if (code == 1) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("phoneSOS", phone);
                                    ToastHelper.makeText(R.string.updated_success).show();
                                    device.setPhoneSOS(phone);
                                    deviceDb.updateDevice(device.getId(), cv);
                                } else {
                                    ToastHelper.makeText(R.string.alter_fail).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                request.send(pars);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Requests GetDeviceInfo, sending deviceId in login mode 2 and the string "0" otherwise. The
     * reply is handled under requestDeviceInfo.
     */
    private void loadDeviceInfo() {
        HttpRequest request = new HttpRequest(activity, requestDeviceInfo, false, "GetDeviceInfo");
        HashMap<String, Object> pars = new HashMap<String, Object>();
        pars.put("loginName", Prefs.getInstance().getString("LoginName"));
        pars.put("password", Prefs.getInstance().getString("LoginPwd"));
        if (Prefs.getInstance().getInt("LoginMode") == 2) {
            pars.put("deviceId", deviceId);
        } else {
            pars.put("deviceId", "0");
        }
        pars.put("loginType", Prefs.getInstance().getInt("LoginMode"));
        request.setCallback(this);
        request.send(pars);
    }

    /**
     * Fetches the device's current set values by DeviceID for onResponse to copy into the setting
     * fields. It runs again after a command is confirmed, so the next dialog preselects the new
     * value.
     */
    private void loadDeviceSetInfo() {
        final HttpRequest request = new HttpRequest(this, "http://api.example:8080/openapiv3.asmx", requestSetInfo, true, "GetDeviceSetInfo");
        HashMap<String, Object> pars = new HashMap<String, Object>();
        pars.put("DeviceID", deviceId);
        request.setCallback(this);
        request.send(pars);
    }

    /**
     * Sends one command of the given type with its parameter string, passing an empty SN and a
     * Model of 0. The reply is handled under requestSendCommand.
     */
    private void sendCommand(String commandType, String param) {
        this.commandType = commandType;
        HttpRequest request = new HttpRequest(this, "http://api.example:8080/openapiv3.asmx", requestSendCommand, true, "SendCommandByAPP");
        HashMap<String, Object> pars = new HashMap<String, Object>();
        pars.put("SN", "");
        pars.put("DeviceID", deviceId);
        pars.put("CommandType", commandType);
        pars.put("Model", 0);
        pars.put("Paramter", param);
        request.setCallback(this);
        request.send(pars);

    }

    /**
     * Posts UpdateDeviceAlarmSet for the current login. deviceId is the SelectDeviceID preference
     * in login mode 2 and 0 otherwise. TypeId is 0 in mode 2 and 1 in every other mode.
     */
    private void updateDeviceAlarmSet() {
        HttpRequest request = new HttpRequest(activity, requestUpdateAlarm, true, "UpdateDeviceAlarmSet");
        HashMap<String, Object> pars = new HashMap<String, Object>();
        pars.put("loginName", Prefs.getInstance().getString("LoginName"));
        pars.put("password", Prefs.getInstance().getString("LoginPwd"));
        if(Prefs.getInstance().getInt("LoginMode") == 2){
            pars.put("deviceId", Prefs.getInstance().getInt("SelectDeviceID"));
        }else {
            pars.put("deviceId", 0);
        }

        pars.put("loginType", Prefs.getInstance().getInt("LoginMode"));
        pars.put("TypeId", Prefs.getInstance().getInt("LoginMode") != 2 ? 1 : 0);
        request.setCallback(this);
        request.send(pars);
    }

    /**
     * Handles every reply for requests that registered this activity, choosing the branch by
     * requestKey. JSON parse failures are only logged, except while polling, where the catch also
     * closes the wait dialog.
     */
    @Override
    public void onResponse(String key, int requestKey, String response) {
        try {

            if (requestKey==requestUpdateAlarm){
                JSONObject json = new JSONObject(response);
                int code = json.getInt("Code");
                // The ContentValues passed to the local update is empty. On success the screen
                // then finishes.
                if (code == 1) {
                    ContentValues cv = new ContentValues();
                   if (Prefs.getInstance().getInt("LoginMode") != 2) {
                       deviceDb.updateDevice(Prefs.getInstance().getInt("SelectDeviceID"), cv);
                   } else {
                        userDb.updateUser(Prefs.getInstance().getInt("SelectUserID"), cv);
                   }
                    finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    ToastHelper.makeText(R.string.alter_fail).show();
                }
            }else
            if (requestKey == requestSetInfo) {
                JSONObject json = new JSONObject(response);
                int state = json.getInt("state");
                // Each key is copied only when present, so a reply that lacks a key keeps the
                // earlier value of that field.
                if (state == 0) {
                    if (json.has("N1MODE")) {
                        mode = json.getString("N1MODE");
                    }

                    if (json.has("N1SKBJ")) {
                        sound_alarm_set = json.getString("N1SKBJ");
                    }

                    if (json.has("N1JT")) {
                        jt_set = json.getString("N1JT");
                    }

                    if (json.has("N1YCKGJ")) {
                        yckgj_set = json.getString("N1YCKGJ");
                    }

                    if (json.has("N20YCGJ")) {
                        n20ycgj_set = json.getString("N20YCGJ");
                    }

                    if (json.has("center")) {
                        center = json.getString("center");
                    }

                    if (json.has("LEVEL")) {
                        level = json.getString("LEVEL");
                    }

                    if (json.has("MS")) {
                        MS = json.getString("MS");
                    }

                    if (json.has("timer")) {
                        time_set = json.getString("timer");
                    }
                }
            } else if (requestKey == requestSendCommand) {
                // This reply is plain text, not JSON. The codes -1 to -5 and -9 each show their
                // own toast, and any other text is taken as the command id.
                if (response.equals("-1")) {
                    Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
                } else if (response.equals("-2")) {
                    Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
                } else if (response.equals("-3")) {
                    Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
                } else if (response.equals("-4")) {
                    Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
                } else if (response.equals("-5")) {
                    Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG).show();
                } else if (response.equals("-9")) {
                    Toast.makeText(this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
                } else {
                    // Shows the wait dialog, cancels any earlier poll timer, resets the poll count
                    // and sends the first poll at once.
                    showProgressHandler.sendEmptyMessage(0);
                    if (commandTimer != null) {
                        commandTimer.cancel();
                        commandTimer.purge();
                    }
                    retryTimes = 0;
                    // parseInt throws NumberFormatException for non-numeric text, and the catch
                    // below handles only JSONException.
                    commandId = Integer.parseInt(response);
                    sendCommandHandler.sendEmptyMessage(0);
                }
            } else if (requestKey == requestResponse) {
                JSONObject json = new JSONObject(response);
                int state = json.getInt("state");
                if (state == 0) {
                    int isResponse = json.getInt("isResponse");
                    // isResponse 0 means the device has not answered the command yet.
                    if (isResponse == 0) {
                        // No answer yet: poll again in five seconds, at most three times
                        if (retryTimes < 3) {
                            commandTimer = new Timer();
                            // TimerTask runs on a timer thread, so it only posts to
                            // sendCommandHandler, whose handleMessage then runs on the thread that
                            // created that Handler.
                            commandTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    sendCommandHandler.sendEmptyMessage(0);
                                }
                            }, 5000);
                        } else {
                            Toast.makeText(this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
                            if (commandTimer != null) {
                                commandTimer.cancel();
                                commandTimer.purge();
                            }
                            dismissHandler.sendEmptyMessage(0);
                        }
                    } else {
                        Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
                        if (commandTimer != null) {
                            commandTimer.cancel();
                            commandTimer.purge();
                        }
                        dismissHandler.sendEmptyMessage(0);
                        // Reloads the set values so that sound_alarm_set reflects the command just
                        // confirmed.
                        loadDeviceSetInfo();
                    }
                } else if (state == 2002) {
                    if (commandTimer != null) {
                        commandTimer.cancel();
                        commandTimer.purge();
                    }
                    dismissHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
                } else {
                    if (commandTimer != null) {
                        commandTimer.cancel();
                        commandTimer.purge();
                    }
                    dismissHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
                }
            } else if (requestKey == requestDeviceInfo) {
                JSONObject json = new JSONObject(response);
                int code = json.getInt("Code");
                if (code == 1) {
                    // Reuses the locally loaded device when there is one, so optional fields
                    // absent from the reply keep their stored values.
                    if (device == null) {
                        device = new Device();
                    }
                    device.setId(json.getInt("DeviceId"));
                    device.setCellPhone(json.getString("CellPhone"));
                    device.setDeviceName(json.getString("DeviceName"));
                    device.setSerialNumber(json.getString("SerialNumber"));
                    device.setCarNum(json.getString("CarNum"));
                    device.setHireExpireDate(json.getString("HireExpireDate"));
                    device.setModelName(json.getString("ModelName"));
                    device.setModel(json.getInt("Model"));
                    if (json.has("ShowDW")) {
                        device.setShowDW(json.getInt("ShowDW"));
                    }
                    device.setPhoneNum(json.getString("PhoneNum"));
                    device.setCarUserName(json.getString("CarUserName"));
                    device.setIsSOS(json.getString("IsSOS"));
                    device.setIsVibrate(json.getString("IsVibrate"));
                    device.setIsOffLine(json.getString("IsOffLine"));
                    device.setIsLowbat(json.getString("IsLowbat"));
                    device.setIsPowerOff(json.getString("IsPowerOff"));
                    device.setIsEnter(json.getString("IsEnter"));
                    device.setIsExit(json.getString("IsExit"));
                    device.setIsExpired(json.getString("IsExpired"));
                    device.setIsOpen(json.getString("IsOpen"));
                    device.setIsSound(json.getString("IsSound"));
                    device.setIsShake(json.getString("IsShake"));
                    // Outside login mode 2, the device's open, sound and shake flags are copied
                    // into the notification preferences, with "1" meaning on.
                    if (Prefs.getInstance().getInt("LoginMode") != 2) {
                        Prefs.getInstance().putBoolean("IsNoti", device.getIsOpen().equals("1"));
                        Prefs.getInstance().putBoolean("IsNotiSound", device.getIsSound().equals("1"));
                        Prefs.getInstance().putBoolean("IsNotiVibrate", device.getIsShake().equals("1"));
                    }

                    if (json.has("sendCommand")) {
                        device.setSendCommand(json.getString("sendCommand"));
                    }

                    if (json.has("model2")) {
                        device.setModel2(json.getInt("model2"));
                    }
                    if (json.has("icon")) {
                        device.setIcon(json.getInt("icon"));
                    }

                    if (json.has("isCall")) {
                        // isCall arrives as a JSON boolean but is stored as the string "1" or "0".
                        device.setIsCall(json.getBoolean("isCall") ? "1" : "0");
                    }

                    if (json.has("phoneSOS")) {
                        device.setPhoneSOS(json.getString("phoneSOS"));
                    }

                    if (json.has("phoneCount")) {
                        device.setPhoneCount(json.getInt("phoneCount"));
                    }

                    if (json.has("isLBS")) {
                        device.setIsLBS(json.getString("isLBS"));
                    }
                    if (json.has("isWifi")) {
                        device.setIsWifi(json.getString("isWifi"));
                    }
                    // Persists the merged device locally and hands the same object to App.
                    deviceDb.saveDevice(device);
                    App.getInstance().setDevice(device);
                } else {
                    ToastHelper.makeText(R.string.get_device_info_fail).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Because rescheduling happens only on a parsed reply, a parse failure while polling
            // stops the cycle, so the wait dialog is closed here as well.
            if (requestKey == requestResponse) {
                dismissHandler.sendEmptyMessage(0);
                Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the left button: it posts the alarm update and finishes without
        // waiting for the reply.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            updateDeviceAlarmSet();
            finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes and clears the wait dialog, and does nothing when none is shown. All polling exits
     * post to it instead of dismissing directly.
     */
    private Handler dismissHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Replaces any open wait dialog with a new spinner that cannot be cancelled, so back cannot
     * close it and only dismissHandler does.
     */
    private Handler showProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
                progress = new ProgressDialog(SoundAlarm.this);
                progress.setMessage(getResources().getString(R.string.commandsendwaitresponse));
                progress.setCancelable(false);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Sends one GetResponse poll for commandId and counts it in retryTimes, with the reply
     * returning to onResponse as requestResponse. It is posted once when a command id arrives and
     * again by each re-poll timer.
     */
    private Handler sendCommandHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                HttpRequest request = new HttpRequest(SoundAlarm.this, "http://api.example:8080/openapiv3.asmx", requestResponse, false, "GetResponse");
                HashMap<String, Object> pars = new HashMap<String, Object>();
                pars.put("CommandID", commandId);
                pars.put("TimeZones", "China Standard Time");
                request.setCallback(SoundAlarm.this);
                request.send(pars);
                retryTimes++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    };
}

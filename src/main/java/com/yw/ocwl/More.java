/*
 * Shows a per-device menu of extra functions and sends a few device commands from it. onCreate
 * takes the device id from the intent, or from preferences if absent, and reads the device from
 * the local DAO. It hands some model2 values to MoreN; for the rest it fetches device info and
 * shows or hides menu rows by model2. Row clicks either start another screen with the same
 * "DeviceID" extra or open a dialog that sends a command. Every HTTP reply comes back through
 * onResponse, keyed by the `what` code set on the request. A command id from the send reply drives
 * a spinner and up to three GetResponse polls through handlers and a Timer, all sharing commandId,
 * retryCount, commandTimer and progressDialog.
 */
package com.yw.ocwl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.data.DeviceDao;
import com.yw.model.Device;
import com.yw.utils.App;
import com.yw.utils.dialog.DialogBuilder;
import com.yw.utils.Prefs;
import com.yw.utils.HttpRequest;
import com.yw.views.ToastHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every menu row and as the callback for the device-info, settings,
 * send and poll requests. That is why onResponse must tell replies apart by `what` alone.
 */
public class More extends BaseActivity implements View.OnClickListener, HttpRequest.ApiCallback {
    /**
     * Holds this activity so that code inside anonymous listeners can use it as the Context for
     * intents and requests.
     */
    private Activity activity;
    /**
     * Comes from the "DeviceID" intent extra. -1 means the extra was missing, and onCreate then
     * falls back to the "SelectDeviceID" preference.
     */
    private int deviceId;
    /**
     * Loaded from the DAO in onCreate. A GetDeviceInfo reply overwrites its fields in place, and
     * showPhoneAlarmDialog reads its fields back to build the update request.
     */
    Device device;
    private DeviceDao deviceDao = new DeviceDao();
    /**
     * Filled from the "center" key of a GetDeviceSetInfo reply and used to prefill the monitoring
     * dialog. It stays null until such a reply arrives.
     */
    String centerNumber;
    /**
     * Filled from the "R8" key of a settings reply and used to prefill the call-phone dialog.
     */
    String callPhoneNumber;
    /**
     * Set from "phoneSOS" in both the device-info and settings replies. Those replies also copy
     * the same value into device.
     */
    String phoneSos = "";
    /**
     * Settings-reply value for "WTWDSPEED", used to prefill the speed dialog. It starts empty, so
     * the dialog opens blank if no reply has arrived.
     */
    String speedNumber = "";
    /**
     * Settings-reply value for "WTWDUPLOAD", used to prefill the upload-interval dialog.
     */
    String uploadNumber = "";
    /**
     * Name of the command most recently passed to sendCommand.
     */
    String commandType;
    final int stateIdle = 0;
    private final int stateWaiting = 0, stateSent = 1, stateDone = 2, stateFailed = 3;
    /**
     * Number of GetResponse polls made so far for the current command. It is set to 1 when the
     * command id arrives and checked against 3 before each retry.
     */
    private int retryCount;
    /**
     * Id parsed from a numeric SendCommandByAPP reply. pollHandler reads it each time it runs, so
     * a newer command replaces the id an older poll would use.
     */
    private int commandId;
    /**
     * The one spinner shared by progressHandler and dismissHandler. It is null whenever no spinner
     * is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Schedules the next poll 5 seconds after an unanswered GetResponse. It is cancelled on every
     * final outcome and before a new command starts polling.
     */
    Timer commandTimer;

    /**
     * Replaces any current spinner with a fresh "waiting for response" one. Posting through a
     * Handler puts the dialog work on the thread that created the handler, here the activity's
     * main thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Dismisses the old spinner first so that a second command never stacks two
                // dialogs.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = new ProgressDialog(More.this);
                progressDialog.setMessage(getString(R.string.commandsendwaitresponse));
                // Cancelling only hides the dialog. Nothing here stops the timer, so polling goes
                // on until a final reply arrives.
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Closes the spinner, if one is showing, from any thread that posts to it. It is used on
     * success, timeout and error alike.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Clearing the field lets progressHandler and later dismiss messages skip a
                    // dialog that is already gone.
                    progressDialog = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Each message sends one GetResponse request for the current commandId with what=3.
     * TimerTask.run executes on the Timer's background thread, so retries come through here to
     * issue the request from the handler's thread.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                HttpRequest request = new HttpRequest(More.this, "http://api.gps.example:8080/openapiv3.asmx", 3, false, "GetResponse");
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("CommandID", commandId);
                // The time zone sent is a fixed string, whatever the phone's own setting.
                map.put("TimeZones", "China Standard Time");
                request.setCallback(More.this);
                request.send(map);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The order matters: the device must be loaded before any model2 check. Each visibility rule
     * below sets its row explicitly in both branches, except the SIM-pay row at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        App.getInstance().addActivity(this);
        activity = this;
        // Uses -1 as the default so that a missing extra can be told apart from a real id.
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = Prefs.getInstance().getInt("SelectDeviceID");
        }
        // Every model2 check below dereferences this result, so the local DAO must already hold a
        // record for deviceId.
        device = deviceDao.getDevice(deviceId);

        // These models are handled by the MoreN screen
        if (device.getModel2() == 83 || device.getModel2() == 74 || device.getModel2() == 84 || device.getModel2() == 79 || device.getModel2() == 73 ||
                device.getModel2() == 85 || device.getModel2() == 86 || device.getModel2() == 87 || device.getModel2() == 82 || device.getModel2() == 88 || device.getModel2() == 89
                || device.getModel2() == 0xa5 || device.getModel2() == 0xa8 || device.getModel2() == 0x98 || device.getModel2() == 0x4d || device.getModel2() ==0x51 ||
                device.getModel2() == 0x4e || device.getModel2() == 0x258 || device.getModel2() == 0x259 || device.getModel2() == 0x25a|| device.getModel2() == 0x25b) {
            // finish() does not return. The rest of onCreate still runs against this layout before
            // the activity closes, and MoreN receives the same device id.
            finish();
            Intent intent = new Intent(activity, MoreN.class);
            intent.putExtra("DeviceID", deviceId);
            startActivity(intent);
        } else {
            // Only devices that stay on this screen fetch fresh device info. The reply is handled
            // by onResponse with what=0.
            loadDeviceInfo();
        }
        // Every row shares one listener, and onClick separates them by view id.
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.rl_command).setOnClickListener(this);
        findViewById(R.id.rl_click_monitoring).setOnClickListener(this);
        findViewById(R.id.rl_fence).setOnClickListener(this);
        findViewById(R.id.rl_device_info).setOnClickListener(this);
        findViewById(R.id.rl_msg_center).setOnClickListener(this);
        findViewById(R.id.rl_instructions).setOnClickListener(this);
        findViewById(R.id.rl_report).setOnClickListener(this);
        findViewById(R.id.rl_recharge).setOnClickListener(this);
        findViewById(R.id.rl_vibration_alarm).setOnClickListener(this);
        findViewById(R.id.rl_long_audio).setOnClickListener(this);
        findViewById(R.id.rl_audio).setOnClickListener(this);
        findViewById(R.id.rl_SIM_query).setOnClickListener(this);
        findViewById(R.id.rl_SIM_pay).setOnClickListener(this);
        findViewById(R.id.rl_risk_management).setOnClickListener(this);
        findViewById(R.id.rl_voice_count_recharge).setOnClickListener(this);
        findViewById(R.id.rl_telephone_alarm_charge).setOnClickListener(this);
        findViewById(R.id.rl_call_phone).setOnClickListener(this);
        findViewById(R.id.rl_alarm_num).setOnClickListener(this);
        findViewById(R.id.rl_WTWDUPLOAD).setOnClickListener(this);
        findViewById(R.id.rl_WTWDSPEED).setOnClickListener(this);

        applyTitleTheme();
        // For model2 0xa5 and 0xa8 the generic command row is hidden, the record button is shown,
        // and current settings are fetched with what=1. Click monitoring is shown for 0xa5 only.
        if (device.getModel2() == 0xa5 || device.getModel2() == 0xa8) {
            findViewById(R.id.rl_command).setVisibility(View.GONE);
            if (device.getModel2() == 0xa5) {
                findViewById(R.id.rl_click_monitoring).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rl_click_monitoring).setVisibility(View.GONE);
            }
            findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
            loadDeviceSetInfo();
        } else if (device.getModel2() == 1) {
            findViewById(R.id.rl_click_monitoring).setVisibility(View.GONE);
            findViewById(R.id.rl_SIM_query).setVisibility(View.GONE);
            findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_alarm_num).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_WTWDUPLOAD).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_WTWDSPEED).setVisibility(View.VISIBLE);
            loadDeviceSetInfo();
        } else {
            findViewById(R.id.rl_alarm_num).setVisibility(View.GONE);
            findViewById(R.id.rl_click_monitoring).setVisibility(View.GONE);
            findViewById(R.id.rl_WTWDUPLOAD).setVisibility(View.GONE);
            findViewById(R.id.rl_WTWDSPEED).setVisibility(View.GONE);
        }
        // The three branches that call loadDeviceSetInfo are exclusive, so onCreate sends at most
        // one settings request.
        if (device.getModel2() == 0xb1) {
            findViewById(R.id.rl_call_phone).setVisibility(View.VISIBLE);
            loadDeviceSetInfo();
        } else {
            findViewById(R.id.rl_call_phone).setVisibility(View.GONE);
        }

        if (device.getModel2() == 700) {
            findViewById(R.id.rl_voice_count_recharge).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_voice_count_recharge).setVisibility(View.GONE);
        }
        if (device.getModel2() == 1) {
            findViewById(R.id.rl_telephone_alarm_charge).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_telephone_alarm_charge).setVisibility(View.GONE);
        }
        // The fence row always shows and the recharge row always hides, whatever the model.
        findViewById(R.id.rl_fence).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_recharge).setVisibility(View.GONE);
        // Vibration alarm is hidden for the listed model2 values and shown for every other model.
        if (device.getModel2() == 127 || device.getModel2() == 140 || device.getModel2() == 20 || device.getModel2() == 1 ||
                device.getModel2() == 12 || device.getModel2() == 172 || device.getModel2() == 0xa5 || device.getModel2() == 0xa8 || device.getModel2() == 103) {
            findViewById(R.id.rl_vibration_alarm).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_vibration_alarm).setVisibility(View.VISIBLE);
        }

        if (device.getModel2() == 0xa4 || device.getModel2() == 21 || device.getModel2() == 63 || device.getModel2() == 72 || device.getModel2() == 124
                || device.getModel2() == 130 || device.getModel2() == 125 || device.getModel2() == 129 || device.getModel2() == 67
                || device.getModel2() == 69 || device.getModel2() == 0xae || device.getModel2() == 0x4d || device.getModel2() == 0x51 ||
                device.getModel2() == 0x53 || device.getModel2() == 0x4a || device.getModel2() == 0x54 || device.getModel2() == 0x4f ||
                device.getModel2() == 0x49 || device.getModel2() == 0x55 || device.getModel2() == 0x56 || device.getModel2() == 0x57 ||
                device.getModel2() == 0x58 || device.getModel2() == 0x59 || device.getModel2() == 0xa5 || device.getModel2() == 177 ||
                device.getModel2() == 0x98) {
            findViewById(R.id.rl_long_audio).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_long_audio).setVisibility(View.GONE);
        }
        if (device.getModel2() == 700 || device.getModel2() ==702) {
            findViewById(R.id.rl_audio).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_audio).setVisibility(View.GONE);
        }
        // The risk-management row needs a non-empty "FKUrl" preference, and it is never shown for
        // model2 1.
        if (TextUtils.isEmpty(Prefs.getInstance().getString("FKUrl")) || device.getModel2() == 1) {
            findViewById(R.id.rl_risk_management).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_risk_management).setVisibility(View.VISIBLE);
        }
        if (device.getModel2() == 700 || device.getModel2() == 702) {
            findViewById(R.id.rl_audio).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_audio).setVisibility(View.GONE);
        }
        findViewById(R.id.rl_instructions).setVisibility(View.GONE);
        // Only 0xb1 shows the SIM-pay row, and there it is relabelled as alarm charge. For other
        // models the row keeps its layout visibility.
        if (device.getModel2() == 0xb1) {
            findViewById(R.id.rl_SIM_pay).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_SIM_pay)).setText(R.string.alarm_charge);
        }
    }

    /**
     * Paints the title bar and its top line with the current skin's resources from App.
     */
    private void applyTitleTheme() {
        findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
        findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
    }

    /**
     * Most rows start another screen, pass only "DeviceID" and slide in with the same push
     * animation. The monitoring, call, speed, upload and alarm-number rows open input dialogs
     * instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_vibration_alarm:
                // The listed models open CommandN2 with a String "type" of "alarm_shock". All
                // others open CommandN with int extras, sendtype 1 and type 2. The two targets
                // therefore expect "type" with different value types.
                if (device.getModel2() == 700 ||device.getModel2() == 702 || device.getModel2() == 77 || device.getModel2() == 83 || device.getModel2() == 74 || device.getModel2() == 84 || device.getModel2() == 79 || device.getModel2() == 73 ||
                        device.getModel2() == 85 || device.getModel2() == 86 || device.getModel2() == 87 || device.getModel2() == 82 || device.getModel2() == 0xaf || device.getModel2() == 0xb1) {
                    Intent intent = new Intent(activity, CommandN2.class);
                    intent.putExtra("DeviceID", deviceId);
                    intent.putExtra("type", "alarm_shock");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Intent intent = new Intent(activity, CommandN.class);
                    intent.putExtra("DeviceID", deviceId);
                    intent.putExtra("sendtype", 1);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.rl_long_audio:
                // The long-audio and audio rows both open the Audio screen with the same extras.
                Intent longAudioIntent = new Intent(activity, Audio.class);
                longAudioIntent.putExtra("DeviceID", deviceId);
                startActivity(longAudioIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_audio:
                Intent audioIntent = new Intent(activity, Audio.class);
                audioIntent.putExtra("DeviceID", deviceId);
                startActivity(audioIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_recharge:
                Intent rechargeIntent = new Intent(activity, SIMPay.class);
                rechargeIntent.putExtra("DeviceID", deviceId);
                startActivity(rechargeIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_voice_count_recharge:
                Intent voicePayIntent = new Intent(activity, VoicePay.class);
                voicePayIntent.putExtra("DeviceID", deviceId);
                startActivity(voicePayIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_SIM_pay:
                Intent simPayIntent = new Intent(activity, SIMPay.class);
                simPayIntent.putExtra("DeviceID", deviceId);
                startActivity(simPayIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_risk_management:
                Intent riskIntent = new Intent(activity, RiskManagement.class);
                riskIntent.putExtra("DeviceID", deviceId);
                startActivity(riskIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_telephone_alarm_charge:
                Intent alarmChargeIntent = new Intent(activity, SIMPay.class);
                alarmChargeIntent.putExtra("DeviceID", deviceId);
                startActivity(alarmChargeIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_instructions:
                Intent instructionsIntent = new Intent(activity, DeviceInstructions.class);
                instructionsIntent.putExtra("DeviceID", deviceId);
                startActivity(instructionsIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_click_monitoring:
                showMonitoringDialog();
                break;
            case R.id.rl_call_phone:
                showCallPhoneDialog();
                break;
            case R.id.rl_WTWDSPEED:
                showSpeedDialog();
                break;
            case R.id.rl_WTWDUPLOAD:
                showUploadDialog();
                break;
            case R.id.rl_command:
                // The listed models open CommandN2 with only the device id. Every other model
                // opens CommandN with int extras type 0 and sendtype 1.
                if (device.getModel2() == 12 || device.getModel2() == 20 || device.getModel2() == 73 || device.getModel2() == 74 || device.getModel2() == 79 || device.getModel2() == 82 ||
                        device.getModel2() == 83 || device.getModel2() == 84 || device.getModel2() == 77 || device.getModel2() == 81 || device.getModel2() == 85 || device.getModel2() == 86 ||
                        device.getModel2() == 87 || device.getModel2() == 88 || device.getModel2() == 89 || device.getModel2() == 103 || device.getModel2() == 127 || device.getModel2() == 140||
                        device.getModel2() == 152 || device.getModel2() == 0xa5 || device.getModel2() == 0xa8 || device.getModel2() == 172 || device.getModel2() == 175 ||
                        device.getModel2() == 0xb1 || device.getModel2() == 700 ||device.getModel2() == 702
                        ) {
                    Intent intent = new Intent(activity, CommandN2.class);
                    intent.putExtra("DeviceID", deviceId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Intent intent = new Intent(activity, CommandN.class);
                    intent.putExtra("DeviceID", deviceId);
                    intent.putExtra("type", 0);
                    intent.putExtra("sendtype", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.rl_fence:
                Intent fenceIntent = new Intent(activity, Fence.class);
                fenceIntent.putExtra("DeviceID", deviceId);
                startActivity(fenceIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_device_info:
                Intent deviceInfoIntent = new Intent(activity, DeviceInfo.class);
                deviceInfoIntent.putExtra("DeviceID", deviceId);
                startActivity(deviceInfoIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_msg_center:
                Intent msgCenterIntent = new Intent(activity, MsgCenter.class);
                msgCenterIntent.putExtra("DeviceID", deviceId);
                startActivity(msgCenterIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_report:
                Intent reportIntent = new Intent(activity, Report.class);
                reportIntent.putExtra("DeviceID", deviceId);
                startActivity(reportIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.btn_right:
                Intent commandRecordIntent = new Intent(activity, CommandRecord.class);
                commandRecordIntent.putExtra("DeviceID", deviceId);
                startActivity(commandRecordIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.btn_left:
                // The left title button closes this screen the same way the back key does.
                finish();
                break;
            case R.id.rl_alarm_num:
                showPhoneAlarmDialog(R.string.phone_alarm_num);
                break;
            case R.id.rl_SIM_query:
                // This check reads getModel(), not getModel2(). The four listed models get a hint
                // toast, 90 gets a "not available" toast, and all others open SIMQuery.
                if (device.getModel() == 84 || device.getModel() == 79 || device.getModel() == 73 || device.getModel() == 86) {
                    ToastHelper.makeText(R.string.sim_show_ps).show();
                } else if (device.getModel() == 90) {
                    ToastHelper.makeText(R.string.not_check_this_free).show();
                } else {
                    Intent simQueryIntent = new Intent(activity, SIMQuery.class);
                    simQueryIntent.putExtra("DeviceID", deviceId);
                    startActivity(simQueryIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds the input view in code, prefilled with the last known center number. Confirm sends
     * "CENTER" with the text as typed, with no validation, so an empty field is sent as an empty
     * parameter.
     */
    private void showMonitoringDialog() {

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 20, 50, 0);
        TextView tv = new TextView(this);
        tv.setText(R.string.enter_the_master_number);
        tv.setTextColor(Color.GRAY);
        ll.addView(tv);
        final EditText editText = new EditText(this);
        editText.setHint(R.string.phone_num);
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setText(centerNumber);
        ll.addView(editText);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.click_monitoring)
                .setView(ll).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String number = editText.getText().toString();
                sendCommand("CENTER", number, 2);
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Same pattern as the monitoring dialog, but with no label. Confirm sends command "R8" with
     * the entered number, and the reply is handled with what=2.
     */
    private void showCallPhoneDialog() {

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 20, 50, 0);
        final EditText editText = new EditText(this);
        editText.setHint(R.string.phone_num);
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setText(callPhoneNumber);
        ll.addView(editText);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.call_phone)
                .setView(ll).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String number = editText.getText().toString();
                sendCommand("R8", number, 2);
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Confirm sends "WTWDSPEED" with whatever was typed. Unlike the upload dialog, there is no
     * range or number check here.
     */
    private void showSpeedDialog() {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 20, 50, 0);
        final EditText editText = new EditText(this);
        editText.setHint(R.string.speed_PS);
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setText(speedNumber);
        ll.addView(editText);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.roll_WTWDSPEED).setView(ll)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String number = editText.getText().toString();
                sendCommand("WTWDSPEED", number, 2);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Confirm accepts only whole numbers from 5 to 600 inclusive. For example, "5" and "600" are
     * sent, "4" or "601" fails the range check, and "" or "abc" throws NumberFormatException.
     * Every rejection shows the same tip toast, and no command is sent.
     */
    private void showUploadDialog() {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 20, 50, 0);
        final EditText editText = new EditText(this);
        editText.setHint(R.string.roll_WTWDUPLOAD_tips);
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setText(uploadNumber);
        ll.addView(editText);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.roll_WTWDUPLOAD).setView(ll)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String number = editText.getText().toString();
                if (number != null) {
                    try {
                        // The bounds are inclusive, and the text is parsed once for each
                        // comparison.
                        if (Integer.valueOf(number) <= 600 && Integer.valueOf(number) >= 5) {
                            sendCommand("WTWDUPLOAD", number, 2);
                        } else {
                            Toast.makeText(More.this, R.string.roll_WTWDUPLOAD_tips, Toast.LENGTH_LONG).show();
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(More.this, R.string.roll_WTWDUPLOAD_tips, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(More.this, R.string.roll_WTWDUPLOAD_tips, Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Edits the SOS number through UpdateDeviveInfo3 rather than a device command. The request
     * resends every other device field from the cached Device, so the server record keeps its
     * current values except phoneSOS.
     */
    void showPhoneAlarmDialog(int title) {

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 20, 50, 0);

        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setText(device.getPhoneSOS());
        ll.addView(editText);

        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(title).setContentView(ll).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Trims the input so that surrounding spaces reach neither the server nor the
                // local record.
                final String number = editText.getText().toString().trim();

                // Uses what=0 with its own callback. The activity's own what=0 branch expects a
                // GetDeviceInfo reply, so this reply must not go there.
                HttpRequest request = new HttpRequest(activity, 0, true, "UpdateDeviveInfo3");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("loginName", Prefs.getInstance().getString("LoginName"));
                params.put("password", Prefs.getInstance().getString("LoginPwd"));
                params.put("deviceId", deviceId);
                params.put("loginType", Prefs.getInstance().getInt("LoginMode"));
                params.put("deviceName", device.getDeviceName());
                params.put("carNum", device.getCarNum());
                params.put("phoneNum", device.getPhoneNum());
                params.put("carUserName", device.getCarUserName());
                params.put("cellPhone", device.getCellPhone());
                params.put("phoneSOS", number);
                params.put("isLBS", device.getIsLBS());
                params.put("isWifi", device.getIsWifi());
                request.setCallback(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(String actionName, int what, String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            // The server's "Code" of 1 means success here. The settings and poll
                            // replies use a "state" of 0 for success instead.
                            if (what == 0) {
                                int state = object.getInt("Code");
                                if (state == 1) {
                                    // The in-memory device and the local DB change only after the
                                    // server confirms, so a failed update leaves both unchanged.
                                    ContentValues values = new ContentValues();
                                    values.put("phoneSOS", number);
                                    device.setPhoneSOS(number);
                                    deviceDao.updateDevice(device.getId(), values);
                                    ToastHelper.makeText(R.string.updated_success).show();
                                } else {
                                    ToastHelper.makeText(R.string.alter_fail).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                request.send(params);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Only LoginMode 2 sends the real device id. Any other mode sends the string "0". The reply
     * comes back as what=0.
     */
    private void loadDeviceInfo() {
        HttpRequest request = new HttpRequest(activity, 0, false, "GetDeviceInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", Prefs.getInstance().getString("LoginName"));
        params.put("password", Prefs.getInstance().getString("LoginPwd"));
        if (Prefs.getInstance().getInt("LoginMode") == 2) {
            params.put("deviceId", deviceId);
        } else {
            params.put("deviceId", "0");
        }
        params.put("loginType", Prefs.getInstance().getInt("LoginMode"));
        request.setCallback(this);
        request.send(params);
    }

    /**
     * Every caller passes what=2, so the reply goes to the branch that reads error codes or a
     * command id. "SN" is always empty and "Model" always 0. Only DeviceID, CommandType and
     * Paramter change.
     */
    private void sendCommand(String command, String paramter, int what) {
        commandType = command;
        HttpRequest request = new HttpRequest(this, "http://api.gps.example:8080/openapiv3.asmx", what,
                true, "SendCommandByAPP");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SN", "");
        params.put("DeviceID", deviceId);
        params.put("CommandType", command);
        params.put("Model", 0);
        params.put("Paramter", paramter);
        request.setCallback(this);
        request.send(params);
    }

    /**
     * Uses what=1. It is called from onCreate for some models and again after a command is
     * confirmed, so that dialog prefill values stay current.
     */
    private void loadDeviceSetInfo() {
        HttpRequest request = new HttpRequest(this, "http://api.gps.example:8080/openapiv3.asmx",
                1, true, "GetDeviceSetInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", deviceId);
        request.setCallback(this);
        request.send(params);
    }


    /**
     * Dispatches on `what`: 0 is device info, 1 is settings, 2 and 10 are send replies, and 3 is
     * the poll result. Only JSONException is caught, and it is printed without any user message.
     */
    @Override
    public void onResponse(String actionName, int what, String json) {
        try {
            if (what == 0) {
                JSONObject object = new JSONObject(json);
                int state = object.getInt("Code");
                if (state == 1) {
                    // Creates a Device if none is loaded, so the setters below have an object to
                    // fill.
                    if (device == null) {
                        device = new Device();
                    }
                    // These keys are read with getString or getInt, so a missing one throws
                    // JSONException and the rest of the reply is skipped. Keys checked with has()
                    // further down are optional and keep their earlier values when absent.
                    device.setId(object.getInt("DeviceId"));
                    device.setCellPhone(object.getString("CellPhone"));
                    device.setDeviceName(object.getString("DeviceName"));
                    device.setSerialNumber(object.getString("SerialNumber"));
                    device.setCarNum(object.getString("CarNum"));
                    device.setHireExpireDate(object.getString("HireExpireDate"));
                    device.setModelName(object.getString("ModelName"));
                    device.setModel(object.getInt("Model"));
                    if (object.has("ShowDW")) {
                        device.setShowDW(object.getInt("ShowDW"));
                    }
                    device.setPhoneNum(object.getString("PhoneNum"));
                    device.setCarUserName(object.getString("CarUserName"));
                    device.setIsSOS(object.getString("IsSOS"));
                    device.setIsVibrate(object.getString("IsVibrate"));
                    device.setIsOffLine(object.getString("IsOffLine"));
                    device.setIsLowbat(object.getString("IsLowbat"));
                    device.setIsPowerOff(object.getString("IsPowerOff"));
                    device.setIsEnter(object.getString("IsEnter"));
                    device.setIsExit(object.getString("IsExit"));
                    device.setIsExpired(object.getString("IsExpired"));
                    device.setIsOpen(object.getString("IsOpen"));
                    device.setIsSound(object.getString("IsSound"));
                    device.setIsShake(object.getString("IsShake"));
                    // The notification preferences are copied from the device flags, but only when
                    // LoginMode is not 2. A flag counts as on only when it equals "1".
                    if (Prefs.getInstance().getInt("LoginMode") != 2) {
                        Prefs.getInstance().putBoolean("IsNoti", device.getIsOpen().equals("1"));
                        Prefs.getInstance().putBoolean("IsNotiSound", device.getIsSound().equals("1"));
                        Prefs.getInstance().putBoolean("IsNotiVibrate", device.getIsShake().equals("1"));
                    }
                    if (object.has("sendCommand")) {
                        device.setSendCommand(object.getString("sendCommand"));
                    }
                    if (object.has("model2")) {
                        device.setModel2(object.getInt("model2"));
                    }
                    if (object.has("icon")) {
                        device.setIcon(object.getInt("icon"));
                    }
                    if (object.has("isCall")) {
                        // Converts the boolean into the "1"/"0" string form that the other Device
                        // flags use.
                        device.setIsCall(object.getBoolean("isCall") ? "1" : "0");
                    }
                    if (object.has("phoneSOS")) {
                        phoneSos = object.getString("phoneSOS");
                        device.setPhoneSOS(object.getString("phoneSOS"));
                    }

                    if (object.has("phoneCount")) {
                        device.setPhoneCount(object.getInt("phoneCount"));
                    }
                    if (object.has("isLBS")) {
                        device.setIsLBS(object.getString("isLBS"));
                    }
                    if (object.has("isWifi")) {
                        device.setIsWifi(object.getString("isWifi"));
                    }
                    // Saves the record locally and makes this device App's current one, so other
                    // screens see the refreshed fields.
                    deviceDao.saveDevice(device);
                    App.getInstance().setDevice(device);
                } else {
                    ToastHelper.makeText(R.string.get_device_info_fail).show();
                }
            } else if (what == 1) {
                // Settings reply: a "state" of 0 means success. Any other state leaves every
                // cached value as it was.
                JSONObject object = new JSONObject(json);
                int state = object.getInt("state");
                if (state == 0) {
                    if (object.has("center")) {
                        centerNumber = object.getString("center");
                    }
                    if (object.has("R8")) {
                        callPhoneNumber = object.getString("R8");
                    }
                    if (object.has("phoneSOS")) {
                        phoneSos = object.getString("phoneSOS");
                        device.setPhoneSOS(object.getString("phoneSOS"));
                    }
                    if (object.has("WTWDUPLOAD")) {
                        uploadNumber = object.getString("WTWDUPLOAD");
                    }
                    if (object.has("WTWDSPEED")) {
                        speedNumber = object.getString("WTWDSPEED");
                    }
                }
            } else if (what == 2) {
                // The listed negative strings each map to an error toast. Any other reply is taken
                // as a numeric command id. For example, "4711" sets commandId to 4711 and
                // retryCount to 1, then shows the spinner and polls at once.
                if (json.equals("-1")) {
                    Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
                } else if (json.equals("-2")) {
                    Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
                } else if (json.equals("-3")) {
                    Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
                } else if (json.equals("-4")) {
                    Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
                } else if (json.equals("-5")) {
                    Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG).show();
                } else if (json.equals("-9")) {
                    Toast.makeText(this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
                } else {
                    // Any other reply is the command id to poll for a response
                    progressHandler.sendEmptyMessage(0);
                    // Cancels a retry still pending from an earlier command, so it cannot fire
                    // once more against the new commandId.
                    if (commandTimer != null) {
                        commandTimer.cancel();
                        commandTimer.purge();
                    }
                    // The immediate poll below counts as the first attempt, which is why the count
                    // starts at 1 rather than 0.
                    retryCount = 1;
                    commandId = Integer.parseInt(json);
                    pollHandler.sendEmptyMessage(0);
                }
            } else if (what == 10) {
                // Same error table as what=2, but any other reply only shows a success toast and
                // starts no polling.
                if (json.equals("-1")) {
                    Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
                } else if (json.equals("-2")) {
                    Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
                } else if (json.equals("-3")) {
                    Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
                } else if (json.equals("-4")) {
                    Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
                } else if (json.equals("-5")) {
                    Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG).show();
                } else if (json.equals("-9")) {
                    Toast.makeText(this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
                }
            } else if (what == 3) {
                // Poll reply. With "state" 0 and "isResponse" 0 the device has not answered yet.
                // With the count starting at 1, polls go out at about 0, 5 and 10 seconds, so the
                // third unanswered reply ends in a timeout toast.
                JSONObject object = new JSONObject(json);
                int state = object.getInt("state");
                if (state == 0) {
                    int isResponse = object.getInt("isResponse");
                    if (isResponse == 0) {
                        if (retryCount < 3) {
                            retryCount++;
                            // Each retry gets a new Timer with a one-shot 5000 ms task. The task
                            // only posts to pollHandler, so the request itself is built on the
                            // handler's thread.
                            commandTimer = new Timer();
                            commandTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    pollHandler.sendEmptyMessage(0);
                                }
                            }, 5000);
                        } else {
                            // The retries are used up. The spinner closes, and no further poll is
                            // scheduled.
                            Toast.makeText(this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
                            if (commandTimer != null) {
                                commandTimer.cancel();
                                commandTimer.purge();
                            }
                            dismissHandler.sendEmptyMessage(0);
                        }
                    } else {
                        // The device answered. Settings are reloaded so that the cached numbers
                        // and the dialog prefill reflect the new value.
                        Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
                        if (commandTimer != null) {
                            commandTimer.cancel();
                            commandTimer.purge();
                        }
                        dismissHandler.sendEmptyMessage(0);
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
                    // Any other state is treated as an error. Polling stops and the spinner
                    // closes.
                    if (commandTimer != null) {
                        commandTimer.cancel();
                        commandTimer.purge();
                    }
                    dismissHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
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
        // Back only finishes this activity, and the action check means one press acts just once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}

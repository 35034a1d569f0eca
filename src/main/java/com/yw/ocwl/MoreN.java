/*
 * Shows a list of remote commands for one tracked device, sends the chosen command to a web
 * service and then polls until the device answers. onCreate loads the device from DeviceDao, and
 * buildCommandItems picks list entries by the device's model code. Tapping an entry runs its
 * ItemAction, which opens another screen or a settings dialog that is prefilled from the setting
 * strings and ends in sendCommand. onResponse branches on the task number each HttpRequest is
 * built with: 0 for a send, 1 for settings, 2 for a poll and 3 for device info. A successful send
 * starts a poll loop driven by Handlers and a Timer.
 */
package com.yw.ocwl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yw.data.DeviceDao;
import com.yw.model.Device;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.utils.TextFormat;
import com.yw.utils.dialog.DialogBuilder;
import com.yw.views.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two title buttons. It is also the ApiCallback for every
 * request except the SOS phone update, which sets up its own callback, so all send, poll, settings
 * and device-info replies meet in onResponse.
 */
public class MoreN extends BaseActivity implements View.OnClickListener, HttpRequest.ApiCallback {

    final int defaultType = 0;

    private final int TYPE_CLOSE = 0;
    private final int TYPE_OPEN = 1;
    private final int TYPE_PAUSE = 2;
    private final int TYPE_STOP = 3;

    /**
     * Set to this in onCreate, so the anonymous listeners can build Intents and requests from it.
     */
    private Activity activity;

    private DeviceDao deviceDao = new DeviceDao();
    /**
     * Read from DeviceDao in onCreate and changed in place by the device-info reply.
     * buildCommandItems and nearly every dialog branch on its getModel() code, and
     * buildCommandItems dereferences it without a check, so it must be non-null before the list is
     * built.
     */
    private Device deviceModel;
    private ListView listView;
    /**
     * Taken from the DeviceID extra, or from the SelectDeviceID preference when the extra is
     * missing. It is sent with every request and passed on as DeviceID to every screen opened from
     * here.
     */
    private int deviceId;
    private CommandAdapter adapter;
    /**
     * Backs CommandAdapter and the row click listener, and a ListView position is used directly as
     * an index into this list. Entries are only appended, in buildCommandItems, and the adapter is
     * notified afterwards.
     */
    private List<CommandItem> commandItems = new ArrayList<CommandItem>();

    /**
     * 发送指令后返回的指令ID
     */
    private int commandId;
    /**
     * Holds the pending 5-second poll. It is cancelled and purged when a new command id arrives,
     * when a final poll result comes back and when the activity is destroyed, so no poll from an
     * earlier command fires later. Each scheduled retry creates a fresh Timer.
     */
    Timer timer;
    /**
     * The spinner shown while waiting for the device to answer. Only the two Handlers below touch
     * it, and both dismiss and null any existing dialog before they replace or clear it.
     */
    private ProgressDialog progressDialog;
    /**
     * 最近一次发送的指令类型
     */
    String commandType;
    /**
     * 工作模式中读取的时间值
     */
    String sleepValue;

    private Calendar calendar = Calendar.getInstance();
    /**
     * A 24-hour pattern used both to parse the boot-time field into the picker's start values and
     * to format the picked time back, e.g. 7:05 becomes "07:05".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * 四位时间格式化
     */
    SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HHmm");

    /**
     * Last known device settings. The settings reply (task 1) fills them under the server's keys,
     * and the dialogs read them to preselect their controls. They start as empty strings, so the
     * equals and contains calls in the dialogs work even before any reply arrives.
     */
    String n1ModeSetting = "";
    String alarmSoundSetting = "";
    String remoteListeningSetting = "";
    String switchgearSetting = "";
    String remoteSetting2 = "";
    String phoneSos = "";
    String centerPhone = "";
    String vibrationSetting = "";
    String workModeSetting = "";
    /**
     * 上传频率
     */
    String uploadInterval = "";
    String removeAlarmSetting = "";
    String indicatorSetting = "";
    String recordingSetting = "";
    String drivingRecordingSetting = "";
    String soundRecordingSetting = "";
    String workIntervalSetting = "";
    String listeningSetting = "";

    /**
     * Built during field initialisation on the main thread, so handleMessage runs there, and
     * onResponse posts to it instead of creating the dialog inline. Any dialog still showing is
     * dismissed first, so repeated sends never stack spinners. setCancelable(false) means only a
     * poll outcome or a new send removes it.
     */
    private Handler showProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new ProgressDialog(MoreN.this);
                progressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Number of GetResponse polls sent for the current command. It is reset to 0 when a new
     * command id arrives and raised after each poll, and the comparison with 3 in the task 2
     * branch uses it to bound the loop.
     */
    private int sendRetryCount;
    /**
     * Lets the outcome branches in onResponse close the spinner through the main-thread queue.
     * Posting when no dialog is showing does nothing, because of the null check.
     */
    private Handler dismissProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Sends one GetResponse poll as task 2 for commandId. The Timer runs its task on its own
     * background thread, and that task posts here so the request is still made from the main
     * thread, the same as the first poll, which onResponse posts directly.
     */
    private Handler sendCommandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                HttpRequest request = new HttpRequest(MoreN.this,
                        "http://api.tracker.example:8080/openapiv3.asmx",
                        2, false, "GetResponse");
                HashMap<String, Object> parameters = new HashMap<>();
                // commandId must already hold the id parsed from the send reply; onResponse stores
                // it before it posts the first message.
                parameters.put("CommandID", commandId);
                parameters.put("TimeZones", "China Standard Time");
                request.setCallback(MoreN.this);
                request.send(parameters);

                // Counted after send() is called, so the first poll leaves the count at 1; the
                // task 2 branch of onResponse reads it to decide between another retry and the
                // timeout.
                sendRetryCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The order of steps matters. The device is loaded before buildCommandItems reads its model,
     * and the adapter is attached before the list is built so that notifyDataSetChanged has a
     * target. The two requests go out last, so a dialog opened before the settings arrive shows
     * its defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_n);

        App.getInstance().addActivity(this);

        // -1 marks a missing extra, and the stored selection is used instead.
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = Prefs.getInstance().getInt("SelectDeviceID");
        }

        activity = this;

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv);

        deviceModel = deviceDao.getDevice(deviceId);

        adapter = new CommandAdapter(activity);
        listView.setAdapter(adapter);
        // The clicked position indexes commandItems directly. A null action would simply be
        // ignored, although every entry built here is given one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (commandItems.get(position).action != null) {
                    commandItems.get(position).action.run();
                }
            }
        });

        buildCommandItems();

        // Two independent requests. Task 1 fills the setting strings used for preselection, and
        // task 3 refreshes the device record. Neither waits for the other, so their replies can
        // arrive in either order.
        requestDeviceSetInfo();
        requestDeviceInfo();
    }

    /**
     * Called from onResume rather than onCreate, so the title bar and top line take whatever skin
     * App holds each time the screen comes back to the foreground.
     */
    private void applyTitleTheme() {
        findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
        findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
    }

    /**
     * Chooses the command list from deviceModel's model code in three families: 165/168, 600 to
     * 603, and all other codes, which pass through many per-model tests. Each entry pairs an icon,
     * a title and an ItemAction, and the list order is insertion order. The other-functions entry
     * is appended last in every family, so the list is never empty. commandItems is never cleared
     * here, so a second call would duplicate every row.
     */
    private void buildCommandItems() {
        // Family one starts with the vibration, work-mode and upload-interval dialogs. Only model
        // 165 then adds monitoring and audio, and both models add geofence and device info. With
        // the trailing entry, 165 ends with eight rows and 168 with six.
        if (deviceModel.getModel() == 165 || deviceModel.getModel() == 168) {
            CommandItem item1 = new CommandItem();
            item1.iconRes = R.drawable.ic_alarm_shock;
            item1.title = getString(R.string.vibration_alarm);
            item1.action = new ItemAction() {
                @Override
                public void run() {
                    showVibrationDialog();
                }
            };
            commandItems.add(item1);

            CommandItem item2 = new CommandItem();
            item2.iconRes = R.drawable.ic_working_mode;
            item2.title = getString(R.string.work_model);
            item2.action = new ItemAction() {
                @Override
                public void run() {
                    showWorkModeDialog();
                }
            };
            commandItems.add(item2);

            CommandItem item3 = new CommandItem();
            item3.iconRes = R.drawable.ic_upload;
            item3.title = getString(R.string.upload_interval);
            item3.action = new ItemAction() {
                @Override
                public void run() {
                    showUploadIntervalDialog();
                }
            };
            commandItems.add(item3);

            if (deviceModel.getModel() == 165) {
                CommandItem item4 = new CommandItem();
                item4.iconRes = R.drawable.ic_sim;
                item4.title = getString(R.string.click_monitoring);
                item4.action = new ItemAction() {
                    @Override
                    public void run() {
                        showMonitorDialog();
                    }
                };
                commandItems.add(item4);

                CommandItem item5 = new CommandItem();
                item5.iconRes = R.drawable.yyjh_icon;
                item5.title = getString(R.string.long_audio);
                item5.action = new ItemAction() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, Audio.class);
                        intent.putExtra("DeviceID", deviceId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                };
                commandItems.add(item5);
            }

            // These item4 and item5 are new variables in the outer scope, declared after the
            // 165-only block. They are added for both 165 and 168.
            CommandItem item4 = new CommandItem();
            item4.iconRes = R.drawable.ic_fence;
            item4.title = getString(R.string.Geofence);
            item4.action = new ItemAction() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, Fence.class);
                    intent.putExtra("DeviceID", deviceId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            };
            commandItems.add(item4);

            CommandItem item5 = new CommandItem();
            item5.iconRes = R.drawable.ic_device_msg;
            item5.title = getString(R.string.single_devicInfo);
            item5.action = new ItemAction() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, DeviceInfo.class);
                    intent.putExtra("DeviceID", deviceId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            };
            commandItems.add(item5);

        } else if (deviceModel.getModel() == 600 || deviceModel.getModel() == 601
                || deviceModel.getModel() == 602 || deviceModel.getModel() == 603) {
            // Family two, models 600 to 603, gets eight rows in a fixed order. Work mode goes
            // through showRollCallWorkModeDialog. The vibration, monitor and switchgear rows reuse
            // the shared dialogs, which check for these four models themselves and switch to the
            // WTWD command identifiers.
            CommandItem item1 = new CommandItem();
            item1.iconRes = R.drawable.ic_working_mode;
            item1.title = getString(R.string.work_model);
            item1.action = new ItemAction() {
                @Override
                public void run() {
                    showRollCallWorkModeDialog();
                }
            };
            commandItems.add(item1);

            CommandItem item2 = new CommandItem();
            item2.iconRes = R.drawable.ic_alarm_shock;
            item2.title = getString(R.string.vibration_setting);
            item2.action = new ItemAction() {
                @Override
                public void run() {
                    showVibrationDialog();
                }
            };
            commandItems.add(item2);

            CommandItem item3 = new CommandItem();
            item3.iconRes = R.drawable.ic_remove;
            item3.title = getString(R.string.remove_alarm_switch);
            item3.action = new ItemAction() {
                @Override
                public void run() {
                    showRemoveAlarmDialog();
                }
            };
            commandItems.add(item3);

            CommandItem item4 = new CommandItem();
            item4.iconRes = R.drawable.dgbj_icon;
            item4.title = getString(R.string.indicator_switch);
            item4.action = new ItemAction() {
                @Override
                public void run() {
                    showIndicatorDialog();
                }
            };
            commandItems.add(item4);

            CommandItem item5 = new CommandItem();
            item5.iconRes = R.drawable.ic_monitor;
            item5.title = getString(R.string.remote_listening);
            item5.action = new ItemAction() {
                @Override
                public void run() {
                    showMonitorDialog();
                }
            };
            commandItems.add(item5);

            CommandItem item6 = new CommandItem();
            item6.iconRes = R.drawable.ic_shutdown;
            item6.title = getString(R.string.remote_switchgear);
            item6.action = new ItemAction() {
                @Override
                public void run() {
                    showRemoteSwitchgearDialog();
                }
            };
            commandItems.add(item6);

            CommandItem item7 = new CommandItem();
            item7.iconRes = R.drawable.yyjh_icon;
            item7.title = getString(R.string.long_audio);
            item7.action = new ItemAction() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, Audio.class);
                    intent.putExtra("DeviceID", deviceId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            };
            commandItems.add(item7);

            CommandItem item8 = new CommandItem();
            item8.iconRes = R.drawable.ic_number;
            item8.title = getString(R.string.phone_alarm_num);
            item8.action = new ItemAction() {
                @Override
                public void run() {
                    // The resource id becomes the dialog title. The number itself is saved through
                    // the device-update request, not through sendCommand.
                    showPhoneSosDialog(R.string.phone_alarm_num);
                }
            };
            commandItems.add(item8);
        } else {
            // Family three starts here. Models other than 87, 82 and 1 get the N1MODE work-mode
            // dialog. Those three get the oilon/oiloff confirmations instead: model 1 sends the
            // 808-prefixed identifiers, and 87 and 82 send the N1-prefixed ones.
            if (deviceModel.getModel() != 87 && deviceModel.getModel() != 82 && deviceModel.getModel() != 1) {
                CommandItem item1 = new CommandItem();
                item1.iconRes = R.drawable.ic_working_mode;
                item1.title = getString(R.string.work_model);
                item1.action = new ItemAction() {
                    @Override
                    public void run() {
                        showN1ModeDialog();
                    }
                };
                commandItems.add(item1);
            } else {
                CommandItem item1 = new CommandItem();
                item1.iconRes = R.drawable.ic_on_oil;
                item1.title = getString(R.string.oil_on_new);
                item1.action = new ItemAction() {
                    @Override
                    public void run() {
                        // The model is checked when the row is tapped, not when it is built, so a
                        // model code updated by the device-info reply changes which identifier is
                        // sent.
                        if (deviceModel.getModel() == 1) {
                            showConfirmCommandDialog(R.string.oilon, "808HFYD");
                        } else {
                            showConfirmCommandDialog(R.string.oilon, "N1HFY");
                        }
                    }
                };
                commandItems.add(item1);

                CommandItem item2 = new CommandItem();
                item2.iconRes = R.drawable.ic_off_oil;
                item2.title = getString(R.string.oil_off_new);
                item2.action = new ItemAction() {
                    @Override
                    public void run() {
                        if (deviceModel.getModel() == 1) {
                            showConfirmCommandDialog(R.string.oiloff, "808DYD");
                        } else {
                            showConfirmCommandDialog(R.string.oiloff, "N1DY");
                        }
                    }
                };
                commandItems.add(item2);
            }

            // The audio row appears only when the LoginMode preference is 2 and the model is not
            // 82, 78 or 1.
            if (Prefs.getInstance().getInt("LoginMode") == 2 && deviceModel.getModel() != 82
                    && deviceModel.getModel() != 78
                    && deviceModel.getModel() != 1) {
                CommandItem item1 = new CommandItem();
                item1.iconRes = R.drawable.yyjh_icon;
                item1.title = getString(R.string.long_audio);
                item1.action = new ItemAction() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, Audio.class);
                        intent.putExtra("DeviceID", deviceId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                };
                commandItems.add(item1);
            }

            // The free-text NTOUCHUAN row is offered only to models 77 and 81.
            if (deviceModel.getModel() == 77 || deviceModel.getModel() == 81) {
                CommandItem item1 = new CommandItem();
                item1.iconRes = R.drawable.ic_return;
                item1.title = getString(R.string.penetrate);
                item1.action = new ItemAction() {
                    @Override
                    public void run() {
                        showPenetrateDialog();
                    }
                };
                commandItems.add(item1);
            }

            // The alarm-sound row is left out for 87, 82, 89, 152, 78 and 1.
            if (deviceModel.getModel() != 87
                    && deviceModel.getModel() != 82
                    && deviceModel.getModel() != 89
                    && deviceModel.getModel() != 152
                    && deviceModel.getModel() != 78
                    && deviceModel.getModel() != 1) {
                CommandItem item1 = new CommandItem();
                item1.iconRes = R.drawable.ic_tance;
                item1.title = getString(R.string.sound_alarm_setting);
                item1.action = new ItemAction() {
                    @Override
                    public void run() {
                        // Checked at tap time. 77 and 81 open the SoundAlarm screen, without the
                        // slide animation the other screens use, and every other model that
                        // reaches this row gets the in-place N1SKBJ dialog.
                        if (deviceModel.getModel() != 77 && deviceModel.getModel() != 81) {
                            showSoundAlarmDialog();
                        } else {
                            Intent intent = new Intent(activity, SoundAlarm.class);
                            intent.putExtra("DeviceID", deviceId);
                            startActivity(intent);
                        }
                    }
                };
                commandItems.add(item1);
            }

            // The outer test already excludes 77, 81 and 1, so of the seven codes in the inner
            // test only 84, 79, 73, 86 and 88 actually get this SOS-number row.
            if (deviceModel.getModel() != 77
                    && deviceModel.getModel() != 81
                    && deviceModel.getModel() != 1) {
                if (deviceModel.getModel() == 84
                        || deviceModel.getModel() == 79
                        || deviceModel.getModel() == 77
                        || deviceModel.getModel() == 81
                        || deviceModel.getModel() == 73
                        || deviceModel.getModel() == 86
                        || deviceModel.getModel() == 88) {
                    CommandItem item1 = new CommandItem();
                    item1.iconRes = R.drawable.ic_sim;
                    item1.title = getString(R.string.voice_alarm_sun_set);
                    item1.action = new ItemAction() {
                        @Override
                        public void run() {
                            showPhoneSosDialog(R.string.voice_alarm_sun_set);
                        }
                    };
                    commandItems.add(item1);
                }
            }

            // 87 and 82 get the same SOS-number dialog under a different title.
            if (deviceModel.getModel() == 87 || deviceModel.getModel() == 82) {
                CommandItem item1 = new CommandItem();
                item1.iconRes = R.drawable.ic_sim;
                item1.title = getString(R.string.alarm_sun_set);
                item1.action = new ItemAction() {
                    @Override
                    public void run() {
                        showPhoneSosDialog(R.string.alarm_sun_set);
                    }
                };
                commandItems.add(item1);
            }

            // Added for every family-three model. It opens CommandN2 with type alarm_shock rather
            // than a local dialog, unlike the vibration rows of the other families.
            CommandItem item1 = new CommandItem();
            item1.iconRes = R.drawable.ic_alarm_shock;
            item1.title = getString(R.string.vibration_alarm);
            item1.action = new ItemAction() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, CommandN2.class);
                    intent.putExtra("DeviceID", deviceId);
                    intent.putExtra("type", "alarm_shock");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            };
            commandItems.add(item1);

            // The listening row is left out for 89, 82 and 1. For 77 and 81 it takes the
            // remote-listening title, and showRemoteListeningDialog makes the same title choice.
            if (deviceModel.getModel() != 89
                    && deviceModel.getModel() != 82
                    && deviceModel.getModel() != 1) {
                CommandItem item2 = new CommandItem();
                item2.iconRes = R.drawable.ic_monitor;
                item2.title = getString(R.string.monitor_setting);
                if (deviceModel.getModel() == 77 || deviceModel.getModel() == 81) {
                    item2.title = getString(R.string.remote_listening);
                }
                item2.action = new ItemAction() {
                    @Override
                    public void run() {
                        showRemoteListeningDialog();
                    }
                };
                commandItems.add(item2);
            }

            // The remote switch row is left out for 87, 82, 152, 73, 74 and 1.
            if (deviceModel.getModel() != 87
                    && deviceModel.getModel() != 82
                    && deviceModel.getModel() != 152
                    && deviceModel.getModel() != 73
                    && deviceModel.getModel() != 74
                    && deviceModel.getModel() != 1) {
                CommandItem item2 = new CommandItem();
                item2.iconRes = R.drawable.ic_shutdown;
                item2.title = getString(R.string.remote_switchgear);
                item2.action = new ItemAction() {
                    @Override
                    public void run() {
                        showRemoteSwitchgearDialog();
                    }
                };
                commandItems.add(item2);
            }
        }

        // Common last row for all three families.
        CommandItem item1 = new CommandItem();
        item1.iconRes = R.drawable.ic_command;
        item1.title = getString(R.string.other_functions);
        item1.action = new ItemAction() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, OtherFunctions.class);
                intent.putExtra("DeviceID", deviceId);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        };
        commandItems.add(item1);

        // Refreshes the adapter that onCreate already attached. getCount reads commandItems, so
        // the new rows appear.
        adapter.notifyDataSetChanged();
    }

    /**
     * 监听设置弹出界面
     */
    private void showMonitorDialog() {
        // One row, two unrelated forms. 600 to 603 get a close/open spinner, sent as WTWDJTTH with
        // the position "0" or "1". Every other caller, in practice model 165, gets a phone field
        // prefilled from centerPhone and sent as CENTER with the raw text, which may be empty.
        if (deviceModel.getModel() == 600 || deviceModel.getModel() == 601
                || deviceModel.getModel() == 602 || deviceModel.getModel() == 603) {
            LinearLayout rootLayout = new LinearLayout(this);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setPadding(50, 20, 50, 0);

            String[] spinnerItems = new String[2];
            spinnerItems[0] = getResources().getString(R.string.close);
            spinnerItems[1] = getResources().getString(R.string.open);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                    android.R.layout.simple_spinner_item, spinnerItems);
            final Spinner spinner = new Spinner(MoreN.this);
            spinner.setAdapter(spinnerAdapter);
            // Only a stored "0" selects close. Any other value, including one that has not loaded
            // yet, shows open.
            if (listeningSetting.equals("0")) {
                spinner.setSelection(0);
            } else {
                spinner.setSelection(1);
            }
            rootLayout.addView(spinner);

            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle(R.string.remote_listening).setContentView(rootLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The field is updated before sending, so reopening the dialog shows this
                    // choice even before the settings are fetched again.
                    listeningSetting = String.valueOf(spinner.getSelectedItemPosition());

                    sendCommand("WTWDJTTH", listeningSetting);
                }
            });

            dialogBuilder.create();
            dialogBuilder.show();
        } else {
            LinearLayout rootLayout = new LinearLayout(this);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setPadding(50, 20, 50, 0);

            TextView tv = new TextView(this);
            tv.setText(R.string.enter_the_master_number);
            tv.setTextColor(Color.GRAY);
            rootLayout.addView(tv);

            final EditText et = new EditText(this);
            et.setHint(R.string.phone_num);
            et.setFocusable(true);
            et.setInputType(InputType.TYPE_CLASS_PHONE);
            et.setText(centerPhone);
            rootLayout.addView(et);

            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle(R.string.click_monitoring).setContentView(rootLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String phone = et.getText().toString();

                    sendCommand("CENTER", phone);
                }
            });

            dialogBuilder.create();
            dialogBuilder.show();
        }
    }

    /**
     * 震动告警弹出界面
     */
    private void showVibrationDialog() {
        // Shared by both families. 600 to 603 label the two positions DimARM and ARM and send
        // WTWDZDBJ; the others label them close and open and send LEVEL. In both cases the
        // parameter is the spinner position, "0" or "1", and a stored "0" selects position 0 while
        // anything else selects 1.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        ArrayAdapter<String> spinnerAdapter;
        if (deviceModel.getModel() == 600 || deviceModel.getModel() == 601
                || deviceModel.getModel() == 602 || deviceModel.getModel() == 603) {
            String[] spinnerItems = new String[2];
            spinnerItems[0] = getResources().getString(R.string.DimARM);
            spinnerItems[1] = getResources().getString(R.string.ARM);
            spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                    android.R.layout.simple_spinner_item, spinnerItems);
        } else {
            String[] spinnerItems = new String[2];
            spinnerItems[0] = getResources().getString(R.string.close);
            spinnerItems[1] = getResources().getString(R.string.open);
            spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                    android.R.layout.simple_spinner_item, spinnerItems);
        }
        final Spinner spinner = new Spinner(MoreN.this);
        spinner.setAdapter(spinnerAdapter);
        if (vibrationSetting.equals("0")) {
            spinner.setSelection(0);
        } else {
            spinner.setSelection(1);
        }
        rootLayout.addView(spinner);

        DialogBuilder dialogBuilder = new DialogBuilder(this);

        if (deviceModel.getModel() == 600 || deviceModel.getModel() == 601
                || deviceModel.getModel() == 602 || deviceModel.getModel() == 603) {
            dialogBuilder.setTitle(R.string.vibration_setting).setContentView(rootLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    vibrationSetting = String.valueOf(spinner.getSelectedItemPosition());

                    sendCommand("WTWDZDBJ", vibrationSetting);
                }
            });
        } else {
            dialogBuilder.setTitle(R.string.vibration_alarm).setContentView(rootLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    vibrationSetting = String.valueOf(spinner.getSelectedItemPosition());

                    sendCommand("LEVEL", vibrationSetting);
                }
            });
        }

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * 移除报警开关
     */
    private void showRemoveAlarmDialog() {
        // A two-state WTWDREMALM toggle. Position 0 or 1 is stored in removeAlarmSetting and sent
        // as the parameter, and only a stored "0" preselects position 0.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        String[] spinnerItems = new String[2];
        spinnerItems[0] = getResources().getString(R.string.close);
        spinnerItems[1] = getResources().getString(R.string.open);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                android.R.layout.simple_spinner_item, spinnerItems);
        final Spinner spinner = new Spinner(MoreN.this);
        spinner.setAdapter(spinnerAdapter);
        if (removeAlarmSetting.equals("0")) {
            spinner.setSelection(0);
        } else {
            spinner.setSelection(1);
        }
        rootLayout.addView(spinner);

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.remove_alarm_switch).setContentView(rootLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeAlarmSetting = String.valueOf(spinner.getSelectedItemPosition());

                sendCommand("WTWDREMALM", removeAlarmSetting);
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * 指示灯开关
     */
    private void showIndicatorDialog() {
        // A two-state WTWDLED toggle using the same position-as-parameter scheme. indicatorSetting
        // is updated before sending so reopening shows the new choice.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        String[] spinnerItems = new String[2];
        spinnerItems[0] = getResources().getString(R.string.close);
        spinnerItems[1] = getResources().getString(R.string.open);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                android.R.layout.simple_spinner_item, spinnerItems);
        final Spinner spinner = new Spinner(MoreN.this);
        spinner.setAdapter(spinnerAdapter);
        if (indicatorSetting.equals("0")) {
            spinner.setSelection(0);
        } else {
            spinner.setSelection(1);
        }
        rootLayout.addView(spinner);

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.indicator_switch).setContentView(rootLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                indicatorSetting = String.valueOf(spinner.getSelectedItemPosition());

                sendCommand("WTWDLED", indicatorSetting);
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * 透传弹出框
     */
    private void showPenetrateDialog() {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        final EditText et = new EditText(this);
        et.setHint(R.string.penetrate);
        et.setFocusable(true);
        rootLayout.addView(et);

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.penetrate).setContentView(rootLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed text is sent as the NTOUCHUAN parameter exactly as entered, empty
                // included, with no length or format check.
                String message = et.getText().toString();

                sendCommand("NTOUCHUAN", message);
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Work mode for models 165 and 168, sent as MS. The first spinner chooses one of three modes,
     * and the second, with 1, 2, 6, 12 and 24 hour labels, matters only in the third mode. Codes:
     * mode 0 is "00", mode 1 is "01", and mode 2 is "10", "20", "60", "120" or "240" for hour
     * positions 0 to 4.
     */
    private void showWorkModeDialog() {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        String[] modeItems = new String[3];
        modeItems[0] = getString(R.string.vehicle_consume_power_static_power_saving_mode);
        modeItems[1] = getString(R.string.real_time_online_mode);
        modeItems[2] = getString(R.string.fixed_time_positioning_mode);

        String[] trackModeItems = new String[2];
        trackModeItems[0] = getString(R.string.track_mode);
        trackModeItems[1] = getString(R.string.general_sleep_mode_1);

        String[] trackModeItemsDefault = new String[2];
        trackModeItemsDefault[0] = getString(R.string.track_mode) + getString(R.string.default_1);
        trackModeItemsDefault[1] = getString(R.string.general_sleep_mode_1);

        if (deviceModel.getModel() == 77) {
            new ArrayAdapter<String>(MoreN.this,
                    android.R.layout.simple_spinner_item, trackModeItems);
        } else if (deviceModel.getModel() == 81) {
            new ArrayAdapter<String>(MoreN.this,
                    android.R.layout.simple_spinner_item, trackModeItemsDefault);
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                android.R.layout.simple_spinner_item, modeItems);

        final Spinner spinner = new Spinner(MoreN.this);
        spinner.setAdapter(spinnerAdapter);
        rootLayout.addView(spinner);

        String[] hourItems = new String[5];
        hourItems[0] = "1" + getString(R.string.hour);
        hourItems[1] = "2" + getString(R.string.hour);
        hourItems[2] = "6" + getString(R.string.hour);
        hourItems[3] = "12" + getString(R.string.hour);
        hourItems[4] = "24" + getString(R.string.hour);

        String[] trackIntervalItemsDefault = new String[5];
        trackIntervalItemsDefault[0] = getString(R.string.track_10_minute) + getString(R.string.default_1);
        trackIntervalItemsDefault[1] = getString(R.string.track_30_minute);
        trackIntervalItemsDefault[2] = getString(R.string.track_60_minute);
        trackIntervalItemsDefault[3] = getString(R.string.track_360_minute);
        trackIntervalItemsDefault[4] = getString(R.string.track_1440_minute);

        String[] trackIntervalItems = new String[5];
        trackIntervalItems[0] = getString(R.string.track_10_minute);
        trackIntervalItems[1] = getString(R.string.track_30_minute);
        trackIntervalItems[2] = getString(R.string.track_60_minute);
        trackIntervalItems[3] = getString(R.string.track_360_minute);
        trackIntervalItems[4] = getString(R.string.track_1440_minute);

        if (deviceModel.getModel() == 77) {
            new ArrayAdapter<String>(MoreN.this,
                    android.R.layout.simple_spinner_item, trackIntervalItemsDefault);
        } else if (deviceModel.getModel() == 81) {
            new ArrayAdapter<String>(MoreN.this,
                    android.R.layout.simple_spinner_item, trackIntervalItems);
        }
        ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<String>(MoreN.this,
                android.R.layout.simple_spinner_item, hourItems);
        final Spinner spinner1 = new Spinner(MoreN.this);
        spinner1.setAdapter(spinnerAdapter1);
        rootLayout.addView(spinner1);

        // Spinner reports its selection after layout, so the preselection below also sets the hour
        // spinner's visibility when the dialog opens. Position 1 hides it here, because only 165
        // and 168 reach this dialog and neither is 77 or 81.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        spinner1.setVisibility(View.GONE);
                        break;
                    case 1:
                        if (deviceModel.getModel() != 77 && deviceModel.getModel() != 81) {
                            spinner1.setVisibility(View.GONE);
                            break;
                        }
                        spinner1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        spinner1.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Preselection from MS. "00" and "01" pick modes 0 and 1. Any other value, including one
        // not yet loaded, picks mode 2, and only the five known strings move the hour spinner,
        // e.g. "60" selects hour position 2.
        if (workModeSetting.equals("00")) {
            spinner.setSelection(0);
        } else if (workModeSetting.equals("01")) {
            spinner.setSelection(1);
        } else {
            spinner.setSelection(2);
            if (workModeSetting.equals("10")) {
                spinner1.setSelection(0);
            } else if (workModeSetting.equals("20")) {
                spinner1.setSelection(1);
            } else if (workModeSetting.equals("60")) {
                spinner1.setSelection(2);
            } else if (workModeSetting.equals("120")) {
                spinner1.setSelection(3);
            } else if (workModeSetting.equals("240")) {
                spinner1.setSelection(4);
            }
        }

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.work_model).setContentView(rootLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen code overwrites workModeSetting before sending, so reopening the
                // dialog shows it without waiting for the settings to be fetched again.
                switch (spinner.getSelectedItemPosition()) {
                    case 0:
                        workModeSetting = "00";
                        break;
                    case 1:
                        workModeSetting = "01";
                        break;
                    case 2:
                        if (spinner1.getSelectedItemPosition() == 0) {
                            workModeSetting = "10";
                        } else if (spinner1.getSelectedItemPosition() == 1) {
                            workModeSetting = "20";
                        } else if (spinner1.getSelectedItemPosition() == 2) {
                            workModeSetting = "60";
                        } else if (spinner1.getSelectedItemPosition() == 3) {
                            workModeSetting = "120";
                        } else if (spinner1.getSelectedItemPosition() == 4) {
                            workModeSetting = "240";
                        }

                        break;
                    default:
                        break;
                }
                sendCommand("MS", workModeSetting);
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * 工作模式设置（600~603系列）
     */
    private void showRollCallWorkModeDialog() {
        // Work mode for 600 to 603, sent as WTWDZNDWMS in the form kind-value. 600 and 601 list a
        // roll-call mode first, so each later mode sits one position lower for them than for 602
        // and 603. Roll call sends "4-0", the first text field "1-<text>", the second "5-<text>",
        // and the sleep spinner "3-<minutes>".
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        String[] rollCallModeItems = new String[4];
        rollCallModeItems[0] = getString(R.string.roll_call_model);
        rollCallModeItems[1] = getString(R.string.normal_working);
        rollCallModeItems[2] = getString(R.string.vehicle_consume_power_static_power_saving_mode);
        rollCallModeItems[3] = getString(R.string.power_saving_mode);
        String[] plainModeItems = new String[3];
        plainModeItems[0] = getString(R.string.normal_working);
        plainModeItems[1] = getString(R.string.vehicle_consume_power_static_power_saving_mode);
        plainModeItems[2] = getString(R.string.power_saving_mode);

        String[] modeItems;
        if (deviceModel.getModel() == 600 || deviceModel.getModel() == 601) {
            modeItems = rollCallModeItems;
        } else {
            modeItems = plainModeItems;
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                android.R.layout.simple_spinner_item, modeItems);
        final Spinner spinner = new Spinner(MoreN.this);
        spinner.setAdapter(spinnerAdapter);
        rootLayout.addView(spinner);

        String[] minuteItems = new String[2];
        minuteItems[0] = getString(R.string.min_10);
        minuteItems[1] = getString(R.string.min_20);

        // Positions 0 to 5 pair with minute values 0, 60, 120, 360, 720 and 1440, both when
        // parsing the stored value and when sending. These labels and both mapping chains must
        // stay in step.
        String[] sleepHourItems = new String[6];
        sleepHourItems[0] = "0";
        sleepHourItems[1] = getString(R.string.hour_1);
        sleepHourItems[2] = getString(R.string.hour_2);
        sleepHourItems[3] = getString(R.string.hour_6);
        sleepHourItems[4] = getString(R.string.hour_12);
        sleepHourItems[5] = getString(R.string.hour_24);

        ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<String>(MoreN.this,
                android.R.layout.simple_spinner_item, minuteItems);

        final Spinner spinner1 = new Spinner(MoreN.this);
        spinner1.setAdapter(spinnerAdapter1);
        rootLayout.addView(spinner1);
        ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(MoreN.this,
                android.R.layout.simple_spinner_item, sleepHourItems);
        final Spinner spinner2 = new Spinner(MoreN.this);
        spinner2.setAdapter(spinnerAdapter2);

        rootLayout.addView(spinner2);
        final EditText et1 = new EditText(this);
        et1.setHint(R.string.smart_model_unit);
        et1.setFocusable(true);
        et1.setInputType(InputType.TYPE_CLASS_PHONE);
        rootLayout.addView(et1);
        final EditText et2 = new EditText(this);
        et2.setHint(R.string.smart_model_unit);
        et2.setFocusable(true);
        et2.setInputType(InputType.TYPE_CLASS_PHONE);
        rootLayout.addView(et2);

        // Both fields default to 10. The parsing below overwrites a field only when the stored
        // setting carries a value for that field's mode.
        et2.setText("10");
        et1.setText("10");
        final TextView tv = new TextView(this);
        tv.setText(R.string.power_saving_model_ps);
        rootLayout.addView(tv);

        // 602/603 parsing. Everything after the first "-" becomes sleepValue. "3-360" selects mode
        // 2 and sleep position 3, "1-30" selects mode 0 with 30 in the first field, and any other
        // prefix selects mode 1 and puts the value in the second field. A sleep value that is not
        // listed falls to position 5. With no "-", nothing is preselected.
        if (deviceModel.getModel() != 600 && deviceModel.getModel() != 601) {
            // 如果工作模式设置里面包含有"-"
            if (workIntervalSetting.contains("-")) {
                if (workIntervalSetting.contains("1-")) {
                    sleepValue = workIntervalSetting
                            .substring(workIntervalSetting.indexOf("-") + 1);
                    spinner.setSelection(0);
                    et1.setText(sleepValue);
                } else if (workIntervalSetting.contains("3-")) {
                    sleepValue = workIntervalSetting
                            .substring(workIntervalSetting.indexOf("-") + 1);
                    spinner.setSelection(2);
                    if (sleepValue.equals("0")) {
                        spinner2.setSelection(0);
                    } else if (sleepValue.equals("60")) {
                        spinner2.setSelection(1);
                    } else if (sleepValue.equals("120")) {
                        spinner2.setSelection(2);
                    } else if (sleepValue.equals("360")) {
                        spinner2.setSelection(3);
                    } else if (sleepValue.equals("720")) {
                        spinner2.setSelection(4);
                    } else {
                        spinner2.setSelection(5);
                    }

                } else {
                    sleepValue = workIntervalSetting
                            .substring(workIntervalSetting.indexOf("-") + 1);
                    spinner.setSelection(1);
                    et2.setText(sleepValue);
                }
            }

            // The three modes each show a single control: the first text field, the second text
            // field, or the sleep spinner with its note.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            spinner1.setVisibility(View.GONE);
                            tv.setVisibility(View.GONE);
                            spinner2.setVisibility(View.GONE);
                            et1.setVisibility(View.VISIBLE);
                            et2.setVisibility(View.GONE);
                            break;
                        case 1:
                            spinner1.setVisibility(View.GONE);
                            tv.setVisibility(View.GONE);
                            spinner2.setVisibility(View.GONE);
                            et2.setVisibility(View.VISIBLE);
                            et1.setVisibility(View.GONE);
                            break;
                        case 2:
                            spinner1.setVisibility(View.GONE);
                            tv.setVisibility(View.VISIBLE);
                            spinner2.setVisibility(View.VISIBLE);
                            et1.setVisibility(View.GONE);
                            et2.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        } else {
            // 如果工作模式设置里面包含有"-"
            if (workIntervalSetting.contains("-")) {
                // 600/601 parsing, shifted one position for roll call. "3-720" selects mode 3 and
                // sleep position 4, "1-x" selects mode 1, and any other unmatched prefix selects
                // mode 2 with the second field. A "4-" value selects roll call and leaves both
                // fields at their defaults.
                if (workIntervalSetting.contains("1-")) {
                    sleepValue = workIntervalSetting
                            .substring(workIntervalSetting.indexOf("-") + 1);
                    spinner.setSelection(1);
                    et1.setText(sleepValue);
                } else if (workIntervalSetting.contains("3-")) {
                    sleepValue = workIntervalSetting
                            .substring(workIntervalSetting.indexOf("-") + 1);
                    spinner.setSelection(3);
                    if (sleepValue.equals("0")) {
                        spinner2.setSelection(0);
                    } else if (sleepValue.equals("60")) {
                        spinner2.setSelection(1);
                    } else if (sleepValue.equals("120")) {
                        spinner2.setSelection(2);
                    } else if (sleepValue.equals("360")) {
                        spinner2.setSelection(3);
                    } else if (sleepValue.equals("720")) {
                        spinner2.setSelection(4);
                    } else {
                        spinner2.setSelection(5);
                    }

                } else if (workIntervalSetting.contains("4-")) {
                    spinner.setSelection(0);
                } else {
                    sleepValue = workIntervalSetting
                            .substring(workIntervalSetting.indexOf("-") + 1);
                    spinner.setSelection(2);
                    et2.setText(sleepValue);
                }
            }

            // Roll call (position 0) hides every extra control, because "4-0" carries no value
            // chosen by the user.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            spinner1.setVisibility(View.GONE);
                            tv.setVisibility(View.GONE);
                            spinner2.setVisibility(View.GONE);
                            et1.setVisibility(View.GONE);
                            et2.setVisibility(View.GONE);
                            break;
                        case 1:
                            spinner1.setVisibility(View.GONE);
                            tv.setVisibility(View.GONE);
                            spinner2.setVisibility(View.GONE);
                            et1.setVisibility(View.VISIBLE);
                            et2.setVisibility(View.GONE);
                            break;
                        case 2:
                            spinner1.setVisibility(View.GONE);
                            tv.setVisibility(View.GONE);
                            spinner2.setVisibility(View.GONE);
                            et2.setVisibility(View.VISIBLE);
                            et1.setVisibility(View.GONE);
                            break;
                        case 3:
                            spinner1.setVisibility(View.GONE);
                            tv.setVisibility(View.VISIBLE);
                            spinner2.setVisibility(View.VISIBLE);
                            et1.setVisibility(View.GONE);
                            et2.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.work_model).setContentView(rootLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds the string only from the control that belongs to the selected mode. Text
                // fields are sent as typed, without a range check, e.g. 25 in the first field
                // gives "1-25".
                if (deviceModel.getModel() != 600 && deviceModel.getModel() != 601) {
                    switch (spinner.getSelectedItemPosition()) {
                        case 0: {
                            String value = et1.getText().toString();
                            workIntervalSetting = "1-" + value;
                            break;
                        }
                        case 1: {
                            String value = et2.getText().toString();
                            workIntervalSetting = "5-" + value;
                            break;
                        }
                        case 2:
                            if (spinner2.getSelectedItemPosition() == 0) {
                                workIntervalSetting = "3-0";
                            } else if (spinner2.getSelectedItemPosition() == 1) {
                                workIntervalSetting = "3-60";
                            } else if (spinner2.getSelectedItemPosition() == 2) {
                                workIntervalSetting = "3-120";
                            } else if (spinner2.getSelectedItemPosition() == 3) {
                                workIntervalSetting = "3-360";
                            } else if (spinner2.getSelectedItemPosition() == 4) {
                                workIntervalSetting = "3-720";
                            } else if (spinner2.getSelectedItemPosition() == 5) {
                                workIntervalSetting = "3-1440";
                            }

                            break;
                        default:
                            break;
                    }
                } else {
                    switch (spinner.getSelectedItemPosition()) {
                        case 0:
                            workIntervalSetting = "4-0";
                            break;
                        case 1: {
                            String value = et1.getText().toString();
                            workIntervalSetting = "1-" + value;
                            break;
                        }
                        case 2: {
                            String value = et2.getText().toString();
                            workIntervalSetting = "5-" + value;
                            break;
                        }
                        case 3:
                            if (spinner2.getSelectedItemPosition() == 0) {
                                workIntervalSetting = "3-0";
                            } else if (spinner2.getSelectedItemPosition() == 1) {
                                workIntervalSetting = "3-60";
                            } else if (spinner2.getSelectedItemPosition() == 2) {
                                workIntervalSetting = "3-120";
                            } else if (spinner2.getSelectedItemPosition() == 3) {
                                workIntervalSetting = "3-360";
                            } else if (spinner2.getSelectedItemPosition() == 4) {
                                workIntervalSetting = "3-720";
                            } else if (spinner2.getSelectedItemPosition() == 5) {
                                workIntervalSetting = "3-1440";
                            }

                            break;
                        default:
                            break;
                    }
                }
                // Sent on every confirm. The new value stays in workIntervalSetting so the next
                // opening preselects it.
                sendCommand("WTWDZNDWMS", workIntervalSetting);
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * 上传频率设置
     */
    void showUploadIntervalDialog() {
        // Upload interval for 165 and 168, sent as TIMER with the typed number of seconds as the
        // parameter.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        final EditText et = new EditText(this);
        et.setHint(R.string.upload_place);
        et.setFocusable(true);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setText(uploadInterval);
        rootLayout.addView(et);

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.upload_interval).setContentView(rootLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored before validation, so rejected text is what the field shows the next time
                // the dialog opens.
                uploadInterval = et.getText().toString();
                int intervalSeconds;
                try {
                    intervalSeconds = Integer.valueOf(uploadInterval);
                } catch (NumberFormatException e) {
                    // 空或无法解析的输入视为超出范围
                    intervalSeconds = 0;
                }

                // The range is inclusive 10 to 3600: "10" and "3600" are sent, while "9" or "3601"
                // only raise the toast. Unparsable or empty text became 0 above and is rejected
                // the same way.
                if (intervalSeconds >= 10 && intervalSeconds <= 3600) {
                    sendCommand("TIMER", uploadInterval);
                } else {
                    ToastHelper.makeText(R.string.entered_correctly_please).show();
                }
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * 工作模式设置（N1MODE指令）
     */
    void showN1ModeDialog() {
        // The N1MODE dialog for family-three models other than 87, 82 and 1. The item list depends
        // on the model. The code maps spinner positions onto three logical cases: an online-style
        // mode, power saving and a fixed interval. The values sent are "2,0", "4,60", "4,<n>",
        // "1,<n>" or "2,<minutes>".
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        String[] spinnerItems;
        // 78, 88, 89, 152 and the default list have three items. 73 and 79 lack the first item, 84
        // and 86 use other labels for the same three, and 77 and 81 have only a track item and a
        // sleep item.
        if (deviceModel.getModel() == 78 || deviceModel.getModel() == 88
                || deviceModel.getModel() == 89 || deviceModel.getModel() == 152) {
            spinnerItems = new String[]{getString(R.string.real_time_online_mode),
                    getString(R.string.vehicle_consume_power_static_power_saving_mode),
                    getString(R.string.fixed_time_positioning_mode)};
        } else if (deviceModel.getModel() == 73 || deviceModel.getModel() == 79) {
            spinnerItems = new String[]{getString(R.string.vehicle_consume_power_static_power_saving_mode),
                    getString(R.string.fixed_time_positioning_mode)};
        } else if (deviceModel.getModel() == 84 || deviceModel.getModel() == 86) {
            spinnerItems = new String[]{getString(R.string.view_mode_at_any_time2),
                    getString(R.string.vehicle_consume_power_static_power_saving_mode2),
                    getString(R.string.fixed_time_positioning_mode)};
        } else if (deviceModel.getModel() == 77) {
            spinnerItems = new String[]{getString(R.string.track_mode),
                    getString(R.string.general_sleep_mode_1)};
        } else if (deviceModel.getModel() == 81) {
            spinnerItems = new String[]{getString(R.string.track_mode) + getString(R.string.default_1),
                    getString(R.string.general_sleep_mode_1)};
        } else {
            spinnerItems = new String[]{getString(R.string.view_mode_at_any_time),
                    getString(R.string.vehicle_consume_power_static_power_saving_mode),
                    getString(R.string.fixed_time_positioning_mode)};
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                android.R.layout.simple_spinner_item, spinnerItems);
        final Spinner spinner = new Spinner(MoreN.this);
        spinner.setAdapter(spinnerAdapter);
        rootLayout.addView(spinner);

        final EditText etOnline = new EditText(this);
        etOnline.setHint(R.string.real_time_online_mode_hint);
        etOnline.setInputType(InputType.TYPE_CLASS_NUMBER);
        rootLayout.addView(etOnline);

        final EditText etPowerSaving = new EditText(this);
        etPowerSaving.setHint(R.string.vehicle_consume_power_static_power_saving_mode_hint);
        etPowerSaving.setInputType(InputType.TYPE_CLASS_NUMBER);
        rootLayout.addView(etPowerSaving);

        // Eight positions that the send code maps to 10, 20, 30, 60, 180, 360, 720 and 1440. Each
        // is the number in its resource name divided by 60, e.g. second_600 goes with "10". For 77
        // and 81 the adapter is replaced by five entries that map to 10, 30, 60, 360 and 1440.
        String[] intervalItems = new String[]{getString(R.string.second_600), getString(R.string.second_1200),
                getString(R.string.second_1800), getString(R.string.second_3600),
                getString(R.string.second_10800), getString(R.string.second_21600),
                getString(R.string.second_43200), getString(R.string.second_86400)};
        String[] trackItemsDefault = new String[]{
                getString(R.string.track_10_minute) + getString(R.string.default_1),
                getString(R.string.track_30_minute), getString(R.string.track_60_minute),
                getString(R.string.track_360_minute), getString(R.string.track_1440_minute)};
        String[] trackItems = new String[]{getString(R.string.track_10_minute),
                getString(R.string.track_30_minute), getString(R.string.track_60_minute),
                getString(R.string.track_360_minute), getString(R.string.track_1440_minute)};

        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(MoreN.this,
                android.R.layout.simple_spinner_item, intervalItems);
        if (deviceModel.getModel() == 77) {
            intervalAdapter = new ArrayAdapter<String>(MoreN.this,
                    android.R.layout.simple_spinner_item, trackItemsDefault);
        } else if (deviceModel.getModel() == 81) {
            intervalAdapter = new ArrayAdapter<String>(MoreN.this,
                    android.R.layout.simple_spinner_item, trackItems);
        }
        final Spinner intervalSpinner = new Spinner(MoreN.this);
        intervalSpinner.setAdapter(intervalAdapter);
        intervalSpinner.setVisibility(View.GONE);
        rootLayout.addView(intervalSpinner);

        // Read-only field. With no key listener and no focus, a tap opens a 24-hour
        // TimePickerDialog instead of a keyboard.
        final EditText etBootTime = new EditText(this);
        etBootTime.setHint(R.string.timing_boot_mode_hint1);
        etBootTime.setInputType(InputType.TYPE_CLASS_NUMBER);
        etBootTime.setKeyListener(null);
        etBootTime.setFocusable(false);
        etBootTime.setFocusableInTouchMode(false);
        etBootTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An "HH:mm" value sets the picker's start time, e.g. "07:45" opens at 7:45. Empty
                // text, text without ":" or a parse failure opens at 00:00; on a failure, hour
                // stays 0 from before the try and minute is set to 0.
                String text = etBootTime.getText().toString().trim();
                int hour;
                int minute;
                if (!TextUtils.isEmpty(text) && text.contains(":")) {
                    hour = 0;
                    try {
                        Calendar current = Calendar.getInstance();
                        current.setTime(timeFormat.parse(text));
                        hour = current.get(Calendar.HOUR_OF_DAY);
                        minute = current.get(Calendar.MINUTE);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        minute = 0;
                    }
                } else {
                    hour = 0;
                    minute = 0;
                }
                new TimePickerDialog(MoreN.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hourOfDay, int minuteOfHour) {
                        // Only the hour and minute of the current date are changed. Formatting
                        // with timeFormat drops everything else.
                        Calendar picked = Calendar.getInstance();
                        picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        picked.set(Calendar.MINUTE, minuteOfHour);
                        etBootTime.setText(timeFormat.format(picked.getTime()));
                    }
                }, hour, minute, true).show();
            }
        });
        rootLayout.addView(etBootTime);

        final EditText etBootDuration = new EditText(this);
        etBootDuration.setHint(R.string.timing_boot_mode_hint2);
        etBootDuration.setInputType(InputType.TYPE_CLASS_NUMBER);
        etBootDuration.setVisibility(View.GONE);
        rootLayout.addView(etBootDuration);

        final TextView tvPowerSavingDesc = new TextView(this);
        tvPowerSavingDesc.setText(R.string.vehicle_consume_power_static_power_saving_mode_desc);
        tvPowerSavingDesc.setVisibility(View.GONE);
        tvPowerSavingDesc.setPadding(0, 20, 0, 20);
        rootLayout.addView(tvPowerSavingDesc);

        final TextView tvTrackModePs = new TextView(this);
        tvTrackModePs.setText(R.string.track_mode_ps);
        tvTrackModePs.setVisibility(View.GONE);
        tvTrackModePs.setPadding(0, 20, 0, 20);
        rootLayout.addView(tvTrackModePs);

        // Positions are turned into logical cases before the switch. For 73, 79, 77 and 81, whose
        // lists lack the first item, position 0 becomes case 1. Case 0 shows etOnline only for 78,
        // 88, 89 and 152. Case 1 shows etPowerSaving, or the track note for 77 and 81, plus the
        // description for 79. Case 2 shows the interval spinner.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 部分型号没有第一项，位置需后移一位
                switch (deviceModel.getModel() == 73 || deviceModel.getModel() == 79
                        || deviceModel.getModel() == 77 || deviceModel.getModel() == 81
                        ? position + 1 : position) {
                    case 0:
                        if (deviceModel.getModel() != 78 && deviceModel.getModel() != 88
                                && deviceModel.getModel() != 73 && deviceModel.getModel() != 89
                                && deviceModel.getModel() != 152) {
                            etOnline.setVisibility(View.GONE);
                            etPowerSaving.setVisibility(View.GONE);
                            intervalSpinner.setVisibility(View.GONE);
                            etBootTime.setVisibility(View.GONE);
                            etBootDuration.setVisibility(View.GONE);
                        } else {
                            etOnline.setVisibility(View.VISIBLE);
                            etPowerSaving.setVisibility(View.GONE);
                            intervalSpinner.setVisibility(View.GONE);
                            etBootTime.setVisibility(View.GONE);
                            etBootDuration.setVisibility(View.GONE);
                        }
                        tvPowerSavingDesc.setVisibility(View.GONE);
                        break;
                    case 1:
                        etOnline.setVisibility(View.GONE);
                        if (deviceModel.getModel() != 77 && deviceModel.getModel() != 81) {
                            etPowerSaving.setVisibility(View.VISIBLE);
                            tvTrackModePs.setVisibility(View.GONE);
                        } else {
                            etPowerSaving.setVisibility(View.GONE);
                            tvTrackModePs.setVisibility(View.VISIBLE);
                        }
                        intervalSpinner.setVisibility(View.GONE);
                        etBootTime.setVisibility(View.GONE);
                        etBootDuration.setVisibility(View.GONE);
                        if (deviceModel.getModel() == 79) {
                            tvPowerSavingDesc.setVisibility(View.VISIBLE);
                            break;
                        }
                        tvPowerSavingDesc.setVisibility(View.GONE);
                        break;
                    case 2:
                        etOnline.setVisibility(View.GONE);
                        etPowerSaving.setVisibility(View.GONE);
                        intervalSpinner.setVisibility(View.VISIBLE);
                        tvTrackModePs.setVisibility(View.GONE);
                        etBootTime.setVisibility(View.GONE);
                        etBootDuration.setVisibility(View.GONE);
                        tvPowerSavingDesc.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The preselection offset is -1 only for 73 and 79, so their "1,x" lands on position 0 and
        // "2,x" on position 1. 77 and 81 keep offset 0 and take their own branch below.
        int offset;
        if (deviceModel.getModel() != 73 && deviceModel.getModel() != 79) {
            offset = 0;
        } else {
            offset = -1;
        }

        // "2,0" and "4,60" both select position 0. Otherwise the text before the first comma picks
        // the mode and the rest fills its control. On a default model "2,180" selects position 2
        // and interval position 4, and an unknown interval falls to 0. On 77 "2,30" selects sleep
        // with track position 1. "4,120" selects position 0 with 120 in etOnline.
        if (!TextUtils.isEmpty(n1ModeSetting)) {
            if (n1ModeSetting.equals("2,0")) {
                spinner.setSelection(0);
            } else if (!n1ModeSetting.equals("4,60")) {
                String[] parts = n1ModeSetting.split(",", 2);
                if (parts[0].equals("1")) {
                    spinner.setSelection(offset + 1);
                    etPowerSaving.setText(parts[1]);
                } else if (parts[0].equals("2")) {
                    if (deviceModel.getModel() != 77 && deviceModel.getModel() != 81) {
                        spinner.setSelection(offset + 2);
                        if (parts[1].equals("20")) {
                            intervalSpinner.setSelection(1);
                        } else if (parts[1].equals("30")) {
                            intervalSpinner.setSelection(2);
                        } else if (parts[1].equals("60")) {
                            intervalSpinner.setSelection(3);
                        } else if (parts[1].equals("180")) {
                            intervalSpinner.setSelection(4);
                        } else if (parts[1].equals("360")) {
                            intervalSpinner.setSelection(5);
                        } else if (parts[1].equals("720")) {
                            intervalSpinner.setSelection(6);
                        } else if (parts[1].equals("1440")) {
                            intervalSpinner.setSelection(7);
                        } else {
                            intervalSpinner.setSelection(0);
                        }
                    } else {
                        spinner.setSelection(offset + 1);
                        if (parts[1].equals("10")) {
                            intervalSpinner.setSelection(0);
                        } else if (parts[1].equals("30")) {
                            intervalSpinner.setSelection(1);
                        } else if (parts[1].equals("60")) {
                            intervalSpinner.setSelection(2);
                        } else if (parts[1].equals("360")) {
                            intervalSpinner.setSelection(3);
                        } else if (parts[1].equals("1440")) {
                            intervalSpinner.setSelection(4);
                        }
                    }
                } else if (parts[0].equals("4")) {
                    spinner.setSelection(0);
                    etOnline.setText(parts[1]);
                }
            } else {
                spinner.setSelection(0);
            }
        }

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.work_model).setContentView(rootLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The shift of 1 applies only to 73 and 79, matching the offset above. 77 and 81
                // are not shifted here, so their track item (position 0) is case 0 and sends
                // "4,60", and their sleep item (position 1) is case 1 and sends "2,<minutes>".
                String interval = "";
                int positionOffset = deviceModel.getModel() != 73 && deviceModel.getModel() != 79 ? 0 : 1;
                switch (spinner.getSelectedItemPosition() + positionOffset) {
                    case 0: {
                        if (deviceModel.getModel() != 88 && deviceModel.getModel() != 78
                                && deviceModel.getModel() != 73 && deviceModel.getModel() != 89
                                && deviceModel.getModel() != 152) {
                            if (deviceModel.getModel() != 77 && deviceModel.getModel() != 81) {
                                sendCommand("N1MODE", "2,0");
                                Toast.makeText(MoreN.this, R.string.view_mode_at_any_time_PS,
                                        Toast.LENGTH_LONG).show();
                                break;
                            }
                            sendCommand("N1MODE", "4,60");
                            break;
                        }
                        String value = etOnline.getText().toString().trim();
                        // A rejection shows a toast and opens a new dialog through
                        // showN1ModeDialog. The typed values are not carried over, because the new
                        // dialog prefills from n1ModeSetting, and nothing is sent.
                        if (TextUtils.isEmpty(value)) {
                            Toast.makeText(MoreN.this, R.string.entered_correctly_please,
                                    Toast.LENGTH_LONG).show();
                            showN1ModeDialog();
                            return;
                        }
                        int intValue = TextFormat.typedNumber(value);
                        // The range is inclusive 10 to 3600, checked on the number
                        // TextFormat.typedNumber returns. For example "300" sends "4,300", and "5"
                        // triggers the toast and a new dialog.
                        if (intValue >= 10 && intValue <= 3600) {
                            sendCommand("N1MODE", "4," + value);
                            break;
                        }
                        Toast.makeText(MoreN.this, R.string.entered_correctly_please,
                                Toast.LENGTH_LONG).show();
                        showN1ModeDialog();
                        return;
                    }
                    case 1: {
                        String value = etPowerSaving.getText().toString().trim();
                        if (deviceModel.getModel() != 77 && deviceModel.getModel() != 81) {
                            if (TextUtils.isEmpty(value)) {
                                Toast.makeText(MoreN.this, R.string.entered_correctly_please,
                                        Toast.LENGTH_LONG).show();
                                showN1ModeDialog();
                                return;
                            }
                            int intValue = TextFormat.typedNumber(value);
                            if (intValue >= 10 && intValue <= 3600) {
                                sendCommand("N1MODE", "1," + value);
                                break;
                            }
                            Toast.makeText(MoreN.this, R.string.entered_correctly_please,
                                    Toast.LENGTH_LONG).show();
                            showN1ModeDialog();
                            return;
                        }
                        // The 77/81 sleep mode sends the minutes of the five-entry track list,
                        // e.g. position 3 gives "2,360". etPowerSaving is not read in this path.
                        switch (intervalSpinner.getSelectedItemPosition()) {
                            case 0:
                                value = "10";
                                break;
                            case 1:
                                value = "30";
                                break;
                            case 2:
                                value = "60";
                                break;
                            case 3:
                                value = "360";
                                break;
                            case 4:
                                value = "1440";
                                break;
                            default:
                                break;
                        }
                        sendCommand("N1MODE", "2," + value);
                        break;
                    }
                    case 2: {
                        // Maps the eight interval positions to minutes, e.g. position 4 gives
                        // "2,180".
                        switch (intervalSpinner.getSelectedItemPosition()) {
                            case 0:
                                interval = "10";
                                break;
                            case 1:
                                interval = "20";
                                break;
                            case 2:
                                interval = "30";
                                break;
                            case 3:
                                interval = "60";
                                break;
                            case 4:
                                interval = "180";
                                break;
                            case 5:
                                interval = "360";
                                break;
                            case 6:
                                interval = "720";
                                break;
                            case 7:
                                interval = "1440";
                                break;
                            default:
                                break;
                        }
                        sendCommand("N1MODE", "2," + interval);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * 发送前确认的无参数指令
     */
    void showConfirmCommandDialog(int titleId, final String command) {
        // Asks for confirmation before sending a command that takes no argument. The parameter is
        // always an empty string.
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(titleId).setMessage(R.string.Are_you_sure_to_send_the_command)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendCommand(command, "");
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * 报警铃声设置
     */
    void showSoundAlarmDialog() {
        // Sets the N1SKBJ alarm sound. Ten models (83, 74, 84, 77, 81, 79, 73, 85, 86, 88) get two
        // items, sent as "00" or "03". The rest get four items, sent as "00", "01", "02,<length>"
        // or "03", and only the "02" item shows the length field. 77 and 81 reach SoundAlarm from
        // the list instead, but the model tests still include them.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        String[] spinnerItems;
        if (deviceModel.getModel() == 83
                || deviceModel.getModel() == 74
                || deviceModel.getModel() == 84
                || deviceModel.getModel() == 77
                || deviceModel.getModel() == 81
                || deviceModel.getModel() == 79
                || deviceModel.getModel() == 73
                || deviceModel.getModel() == 85
                || deviceModel.getModel() == 86
                || deviceModel.getModel() == 88) {
            spinnerItems = new String[2];
            spinnerItems[0] = getString(R.string.close_sound_alarm);
            spinnerItems[1] = getString(R.string.notify_APP_call_center_number);
        } else {
            spinnerItems = new String[4];
            spinnerItems[0] = getString(R.string.close_sound_alarm);
            spinnerItems[1] = getString(R.string.notify_APP);
            spinnerItems[2] = getString(R.string.notify_APP_tape);
            spinnerItems[3] = getString(R.string.notify_APP_call_center_number);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                android.R.layout.simple_spinner_item, spinnerItems);

        final Spinner spinner = new Spinner(MoreN.this);
        spinner.setAdapter(spinnerAdapter);

        rootLayout.addView(spinner);

        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setHint(R.string.tape_length_hint);
        et.setVisibility(View.GONE);
        rootLayout.addView(et);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (deviceModel.getModel() == 83
                        || deviceModel.getModel() == 74
                        || deviceModel.getModel() == 84
                        || deviceModel.getModel() == 77
                        || deviceModel.getModel() == 81
                        || deviceModel.getModel() == 79
                        || deviceModel.getModel() == 73
                        || deviceModel.getModel() == 85
                        || deviceModel.getModel() == 86
                        || deviceModel.getModel() == 88) {
                    et.setVisibility(View.GONE);
                } else {
                    switch (position) {
                        case 0:
                            et.setVisibility(View.GONE);
                            break;
                        case 1:
                            et.setVisibility(View.GONE);
                            break;
                        case 2:
                            et.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            et.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preselection. For the short list only "03" selects position 1. For the long list "02,15"
        // selects position 2 and puts 15 in the length field. Unknown values select 0 in both
        // lists.
        if (!TextUtils.isEmpty(alarmSoundSetting)) {
            if (deviceModel.getModel() == 83
                    || deviceModel.getModel() == 74
                    || deviceModel.getModel() == 84
                    || deviceModel.getModel() == 77
                    || deviceModel.getModel() == 81
                    || deviceModel.getModel() == 79
                    || deviceModel.getModel() == 73
                    || deviceModel.getModel() == 85
                    || deviceModel.getModel() == 86
                    || deviceModel.getModel() == 88) {
                if (alarmSoundSetting.equals("03")) {
                    spinner.setSelection(1);
                } else {
                    spinner.setSelection(0);
                }
            } else {
                if (alarmSoundSetting.equals("01")) {
                    spinner.setSelection(1);
                } else if (alarmSoundSetting.equals("03")) {
                    spinner.setSelection(3);
                } else if (alarmSoundSetting.contains("02,")) {
                    spinner.setSelection(2);
                    String[] split = alarmSoundSetting.split(",");
                    et.setText(split[1]);
                } else {
                    spinner.setSelection(0);
                }
            }
        }

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.sound_alarm_setting).setContentView(rootLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String spinnerString = "";
                if (deviceModel.getModel() == 83
                        || deviceModel.getModel() == 74
                        || deviceModel.getModel() == 77
                        || deviceModel.getModel() == 81
                        || deviceModel.getModel() == 84
                        || deviceModel.getModel() == 79
                        || deviceModel.getModel() == 73
                        || deviceModel.getModel() == 85
                        || deviceModel.getModel() == 86
                        || deviceModel.getModel() == 88) {
                    switch (spinner.getSelectedItemPosition()) {
                        case 0:
                            spinnerString = "00";
                            break;
                        case 1:
                            spinnerString = "03";
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (spinner.getSelectedItemPosition()) {
                        case 0:
                            spinnerString = "00";
                            break;
                        case 1:
                            spinnerString = "01";
                            break;
                        case 2:
                            // An empty length stops the send with a toast. Any other text is sent
                            // as typed, after trimming.
                            String tapeLength = et.getText().toString().trim();
                            if (TextUtils.isEmpty(tapeLength)) {
                                Toast.makeText(MoreN.this, R.string.entered_correctly_please,
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                            spinnerString = "02," + tapeLength;
                            break;
                        case 3:
                            spinnerString = "03";
                            break;
                        default:
                            break;
                    }
                }
                // alarmSoundSetting is not updated here. The dialog reflects the new value only
                // after the settings are fetched again when the device answers.
                sendCommand("N1SKBJ", spinnerString);
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * 报警号码设置
     */
    void showPhoneSosDialog(int titleID) {
        // Changes the SOS number through the UpdateDeviveInfo3 account call rather than a device
        // command. All other device fields are sent again from deviceModel, and only phoneSOS
        // carries the trimmed text.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        // Prefilled from deviceModel, which the device-info reply refreshes, rather than from the
        // phoneSos setting string.
        et.setText(deviceModel.getPhoneSOS());
        rootLayout.addView(et);

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(titleID).setContentView(rootLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String phone = et.getText().toString().trim();

                HttpRequest request = new HttpRequest(activity, 0, true, "UpdateDeviveInfo3");
                HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("loginName", Prefs.getInstance().getString("LoginName"));
                parameters.put("password", Prefs.getInstance().getString("LoginPwd"));
                parameters.put("deviceId", deviceId);
                parameters.put("loginType", Prefs.getInstance().getInt("LoginMode"));
                parameters.put("deviceName", deviceModel.getDeviceName());
                parameters.put("carNum", deviceModel.getCarNum());
                parameters.put("phoneNum", deviceModel.getPhoneNum());
                parameters.put("carUserName", deviceModel.getCarUserName());
                parameters.put("cellPhone", deviceModel.getCellPhone());
                parameters.put("phoneSOS", phone);
                parameters.put("isLBS", deviceModel.getIsLBS());
                parameters.put("isWifi", deviceModel.getIsWifi());

                // Has its own callback, so its task 0 reply never reaches the activity's
                // onResponse and starts no poll loop. With Code 1 the number is written to
                // deviceModel and to the local database. Any other code leaves both untouched.
                request.setCallback(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(String method, int task, String result) {
                        try {
                            JSONObject rootObject = new JSONObject(result);

                            if (task == 0) {
                                int code = rootObject.getInt("Code");

                                if (code == 1) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("phoneSOS", phone);
                                    deviceModel.setPhoneSOS(phone);
                                    deviceDao.updateDevice(deviceModel.getId(), contentValues);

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
                request.send(parameters);
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * 远程监听设置
     */
    void showRemoteListeningDialog() {
        // An N1JT toggle whose parameter is the spinner position, "0" or "1". 77 and 81 show an
        // explanatory note while open is selected and use the remote-listening title.
        // remoteListeningSetting is read for preselection but is not updated on confirm.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        String[] spinnerItems = new String[2];
        spinnerItems[0] = getString(R.string.close);
        spinnerItems[1] = getString(R.string.open);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                android.R.layout.simple_spinner_item, spinnerItems);

        final Spinner spinner = new Spinner(MoreN.this);
        spinner.setAdapter(spinnerAdapter);
        rootLayout.addView(spinner);
        final TextView tv = new TextView(this);
        tv.setText(R.string.remote_listening_ps);
        tv.setVisibility(View.GONE);
        tv.setPadding(0, 20, 0, 20);
        rootLayout.addView(tv);

        if (deviceModel.getModel() == 77 || deviceModel.getModel() == 81) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 1) {
                        tv.setVisibility(View.VISIBLE);
                    } else {
                        tv.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // Only "1" selects open. Anything else, including a value not yet loaded, selects close,
        // the reverse default of the vibration dialog.
        if (remoteListeningSetting.equals("1")) {
            spinner.setSelection(1);
        } else {
            spinner.setSelection(0);
        }

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        if (deviceModel.getModel() != 77 && deviceModel.getModel() != 81) {
            dialogBuilder.setTitle(R.string.monitor_setting);
        } else {
            dialogBuilder.setTitle(R.string.remote_listening);
        }
        dialogBuilder.setContentView(rootLayout);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendCommand("N1JT", String.valueOf(spinner.getSelectedItemPosition()));
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * 远程开关机设置
     */
    void showRemoteSwitchgearDialog() {
        // A two-position switch sent as the position "0" or "1". 600 to 603 label the positions
        // boot_down and boot_up and send WTWDYCKGJ; the others label them close and open and send
        // N1YCKGJ. Model 79 shows the shutdown description while position 0 is selected.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(50, 20, 50, 0);

        ArrayAdapter<String> spinnerAdapter;

        if (deviceModel.getModel() == 600 || deviceModel.getModel() == 601
                || deviceModel.getModel() == 602 || deviceModel.getModel() == 603) {
            String[] spinnerItems = new String[2];
            spinnerItems[0] = getString(R.string.boot_down);
            spinnerItems[1] = getString(R.string.boot_up);
            spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                    android.R.layout.simple_spinner_item, spinnerItems);
        } else {
            String[] spinnerItems = new String[2];
            spinnerItems[0] = getString(R.string.close);
            spinnerItems[1] = getString(R.string.open);
            spinnerAdapter = new ArrayAdapter<String>(MoreN.this,
                    android.R.layout.simple_spinner_item, spinnerItems);
        }

        final Spinner spinner = new Spinner(MoreN.this);
        spinner.setAdapter(spinnerAdapter);
        rootLayout.addView(spinner);

        final TextView tv = new TextView(this);
        tv.setText(R.string.remote_switchgear_shutdown_desc);
        tv.setVisibility(View.GONE);
        tv.setPadding(0, 20, 0, 20);
        rootLayout.addView(tv);

        if (deviceModel.getModel() == 79) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        tv.setVisibility(View.VISIBLE);
                    } else {
                        tv.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // switchgearSetting can come from either server key. Only "1" preselects position 1.
        if (switchgearSetting.equals("1")) {
            spinner.setSelection(1);
        } else {
            spinner.setSelection(0);
        }

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.remote_switchgear).setContentView(rootLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String spinnerString = String.valueOf(spinner.getSelectedItemPosition());

                if (deviceModel.getModel() == 600 || deviceModel.getModel() == 601
                        || deviceModel.getModel() == 602 || deviceModel.getModel() == 603) {
                    sendCommand("WTWDYCKGJ", spinnerString);
                } else {
                    sendCommand("N1YCKGJ", spinnerString);
                }
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * The left button leaves with the right-slide animation, the same as the back key. The right
     * button opens CommandRecord for this device.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.btn_right:
                // Calls Prefs.putInt with the UnReadMsg key, the SelectUserID preference and 0
                // before opening the record list.
                Prefs.getInstance().putInt("UnReadMsg", Prefs.getInstance().getInt("SelectUserID"), 0);
                startActivity(new Intent(activity, CommandRecord.class).putExtra("DeviceID", deviceId));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * 统一发送指令
     *
     * @param command         指令标识
     * @param value           指令参数
     */
    private void sendCommand(String command, String value) {
        // The single path for every device command. It records the identifier in commandType, then
        // posts SendCommandByAPP as task 0 with the identifier and its parameter string. The reply
        // is handled by the task 0 branch of onResponse, which starts the poll loop.
        commandType = command;

        HttpRequest request = new HttpRequest(MoreN.this,
                "http://api.tracker.example:8080/openapiv3.asmx", 0,
                true, "SendCommandByAPP");
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("SN", "");
        parameters.put("DeviceID", deviceId);
        parameters.put("CommandType", command);
        parameters.put("Model", 0);
        parameters.put("Paramter", value);
        request.setCallback(this);
        request.send(parameters);
    }

    /**
     * 获取设备设置信息
     */
    private void requestDeviceSetInfo() {
        // Task 1 asks for this device's stored settings. It runs from onCreate and again after a
        // device answers a command, so later dialogs preselect the values just applied.
        HttpRequest request = new HttpRequest(MoreN.this,
                "http://api.tracker.example:8080/openapiv3.asmx", 1,
                true, "GetDeviceSetInfo");
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("DeviceID", deviceId);
        request.setCallback(this);
        request.send(parameters);
    }

    /**
     * Task 3 refreshes the device record. With LoginMode 2 the real deviceId is sent, otherwise
     * the string "0".
     */
    private void requestDeviceInfo() {
        HttpRequest request = new HttpRequest(activity, 3, false,
                "GetDeviceInfo");
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("loginName", Prefs.getInstance().getString("LoginName"));
        parameters.put("password", Prefs.getInstance().getString("LoginPwd"));

        if (Prefs.getInstance().getInt("LoginMode") == 2) {
            parameters.put("deviceId", deviceId);
        } else {
            parameters.put("deviceId", "0");
        }

        parameters.put("loginType", Prefs.getInstance().getInt("LoginMode"));

        request.setCallback(this);
        request.send(parameters);
    }

    /**
     * The central dispatcher, keyed by task. 1 copies settings into the fields, 0 handles the send
     * reply and starts polling, 2 handles each poll reply, and 3 refreshes the device record. JSON
     * errors are caught and printed, leaving the fields as they were at that point.
     */
    @Override
    public void onResponse(String method, int task, String result) {
        try {
            if (task == 1) {
                JSONObject rootObject = new JSONObject(result);

                // Only state 0 is applied, and only keys present in the reply overwrite fields, so
                // a missing key keeps the earlier value. LEVEL and WTWDZDBJ both feed
                // vibrationSetting, and N1YCKGJ and WTWDYCKGJ both feed switchgearSetting; when
                // both appear, the later check wins. WTWDJTTH is copied into both centerPhone and
                // listeningSetting.
                if (rootObject.getInt("state") == 0) {
                    if (rootObject.has("N1MODE")) {
                        n1ModeSetting = rootObject.getString("N1MODE");
                    }
                    if (rootObject.has("N1SKBJ")) {
                        alarmSoundSetting = rootObject.getString("N1SKBJ");
                    }
                    if (rootObject.has("N1JT")) {
                        remoteListeningSetting = rootObject.getString("N1JT");
                    }
                    if (rootObject.has("N1YCKGJ")) {
                        switchgearSetting = rootObject.getString("N1YCKGJ");
                    }
                    if (rootObject.has("N20YCGJ")) {
                        remoteSetting2 = rootObject.getString("N20YCGJ");
                    }
                    if (rootObject.has("center")) {
                        centerPhone = rootObject.getString("center");
                    }
                    if (rootObject.has("phoneSOS")) {
                        phoneSos = rootObject.getString("phoneSOS");
                    }
                    if (rootObject.has("LEVEL")) {
                        vibrationSetting = rootObject.getString("LEVEL");
                    }
                    if (rootObject.has("WTWDZDBJ")) {
                        vibrationSetting = rootObject.getString("WTWDZDBJ");
                    }
                    if (rootObject.has("WTWDLED")) {
                        indicatorSetting = rootObject.getString("WTWDLED");
                    }
                    if (rootObject.has("WTWDJTTH")) {
                        centerPhone = rootObject.getString("WTWDJTTH");
                    }
                    if (rootObject.has("WTWDYCKGJ")) {
                        switchgearSetting = rootObject.getString("WTWDYCKGJ");
                    }
                    if (rootObject.has("WTWDZNDWMS")) {
                        workIntervalSetting = rootObject.getString("WTWDZNDWMS");
                    }
                    if (rootObject.has("WTWDJTTH")) {
                        listeningSetting = rootObject.getString("WTWDJTTH");
                    }
                    if (rootObject.has("WTWDLY")) {
                        recordingSetting = rootObject.getString("WTWDLY");
                    }
                    if (rootObject.has("WTWDXCLY")) {
                        drivingRecordingSetting = rootObject.getString("WTWDXCLY");
                    }
                    if (rootObject.has("WTWDSKLY")) {
                        soundRecordingSetting = rootObject.getString("WTWDSKLY");
                    }
                    if (rootObject.has("WTWDREMALM")) {
                        removeAlarmSetting = rootObject.getString("WTWDREMALM");
                    }
                    if (rootObject.has("MS")) {
                        workModeSetting = rootObject.getString("MS");
                    }
                    if (rootObject.has("timer")) {
                        uploadInterval = rootObject.getString("timer");
                    }
                }
            } else if (task == 0) {
                // The send reply is either a negative status code mapped to a toast below, or the
                // numeric command id used for polling, e.g. "1234".
                if (result.equals("-1")) {
                    Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
                } else if (result.equals("-2")) {
                    Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
                } else if (result.equals("-3")) {
                    Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
                } else if (result.equals("-4")) {
                    Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
                } else if (result.equals("-5")) {
                    Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG).show();
                } else if (result.equals("-9")) {
                    Toast.makeText(this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
                } else {
                    // Starts the poll sequence in this order: show the spinner, cancel any poll
                    // still scheduled for an earlier command, reset the count, store the new id,
                    // then send the first poll at once.
                    showProgressHandler.sendEmptyMessage(0);

                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }

                    sendRetryCount = 0;

                    commandId = Integer.parseInt(result);

                    sendCommandHandler.sendEmptyMessage(0);
                }
            } else if (task == 2) {
                JSONObject rootObject = new JSONObject(result);
                int state = rootObject.getInt("state");

                // Trace of the loop. The first poll raises sendRetryCount to 1. While the device
                // has not answered (isResponse 0) and the count is below 3, another poll is
                // scheduled 5000 ms later. Polls 2 and 3 raise it to 2 and 3, so the third
                // unanswered reply ends with the timeout toast, about 10 seconds after the first
                // poll.
                if (state == 0) {
                    if (rootObject.getInt("isResponse") == 0) {
                        if (sendRetryCount < 3) {
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    sendCommandHandler.sendEmptyMessage(0);
                                }
                            }, 5000);
                        } else {
                            Toast.makeText(this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();

                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                            dismissProgressHandler.sendEmptyMessage(0);
                        }
                    } else {
                        // The device answered. The code shows a toast, stops the timer and closes
                        // the spinner, then fetches the settings again so the fields match the
                        // command just applied.
                        Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();

                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        dismissProgressHandler.sendEmptyMessage(0);

                        requestDeviceSetInfo();
                    }
                } else {
                    // A nonzero state ends polling at once. 2002 gets the no-result message and
                    // every other state gets the generic error message.
                    if (state == 2002) {
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        dismissProgressHandler.sendEmptyMessage(0);

                        Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
                    } else {
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        dismissProgressHandler.sendEmptyMessage(0);
                        Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (task == 3) {
                // Copies the record into deviceModel in place, creating one if it is null, then
                // saves it to DeviceDao and App. Mandatory keys use get, so a missing one throws
                // and ends the update before saveDevice; optional keys are guarded by has. The
                // list built in onCreate is not rebuilt, but actions that check the model at tap
                // time see the new code.
                JSONObject deviceObject = new JSONObject(result);

                if (deviceObject.getInt("Code") == 1) {
                    if (deviceModel == null) {
                        deviceModel = new Device();
                    }
                    deviceModel.setId(deviceObject.getInt("DeviceId"));
                    deviceModel.setCellPhone(deviceObject.getString("CellPhone"));
                    deviceModel.setDeviceName(deviceObject.getString("DeviceName"));
                    deviceModel.setSerialNumber(deviceObject.getString("SerialNumber"));
                    deviceModel.setCarNum(deviceObject.getString("CarNum"));
                    deviceModel.setHireExpireDate(deviceObject.getString("HireExpireDate"));
                    deviceModel.setModelName(deviceObject.getString("ModelName"));
                    deviceModel.setModel(deviceObject.getInt("Model"));

                    if (deviceObject.has("ShowDW")) {
                        deviceModel.setShowDW(deviceObject.getInt("ShowDW"));
                    }

                    deviceModel.setPhoneNum(deviceObject.getString("PhoneNum"));
                    deviceModel.setCarUserName(deviceObject.getString("CarUserName"));
                    deviceModel.setIsSOS(deviceObject.getString("IsSOS"));
                    deviceModel.setIsVibrate(deviceObject.getString("IsVibrate"));
                    deviceModel.setIsOffLine(deviceObject.getString("IsOffLine"));
                    deviceModel.setIsLowbat(deviceObject.getString("IsLowbat"));
                    deviceModel.setIsPowerOff(deviceObject.getString("IsPowerOff"));
                    deviceModel.setIsEnter(deviceObject.getString("IsEnter"));
                    deviceModel.setIsExit(deviceObject.getString("IsExit"));
                    deviceModel.setIsExpired(deviceObject.getString("IsExpired"));
                    deviceModel.setIsOpen(deviceObject.getString("IsOpen"));
                    deviceModel.setIsSound(deviceObject.getString("IsSound"));
                    deviceModel.setIsShake(deviceObject.getString("IsShake"));

                    // The notification preferences follow the device flags only when LoginMode is
                    // not 2. Each flag counts as on only when it equals "1".
                    if (Prefs.getInstance().getInt("LoginMode") != 2) {
                        Prefs.getInstance().putBoolean("IsNoti", deviceModel.getIsOpen().equals("1"));
                        Prefs.getInstance().putBoolean("IsNotiSound", deviceModel.getIsSound().equals("1"));
                        Prefs.getInstance().putBoolean("IsNotiVibrate", deviceModel.getIsShake().equals("1"));
                    }

                    if (deviceObject.has("sendCommand")) {
                        deviceModel.setSendCommand(deviceObject.getString("sendCommand"));
                    }

                    if (deviceObject.has("model2")) {
                        deviceModel.setModel2(deviceObject.getInt("model2"));
                    }
                    if (deviceObject.has("icon")) {
                        deviceModel.setIcon(deviceObject.getInt("icon"));
                    }
                    if (deviceObject.has("isCall")) {
                        // isCall arrives as a boolean and is stored as "1" or "0".
                        deviceModel.setIsCall(deviceObject.getBoolean("isCall") ? "1" : "0");
                    }
                    if (deviceObject.has("phoneSOS")) {
                        deviceModel.setPhoneSOS(deviceObject.getString("phoneSOS"));
                    }
                    if (deviceObject.has("phoneCount")) {
                        deviceModel.setPhoneCount(deviceObject.getInt("phoneCount"));
                    }
                    if (deviceObject.has("isLBS")) {
                        deviceModel.setIsLBS(deviceObject.getString("isLBS"));
                    }
                    if (deviceObject.has("isWifi")) {
                        deviceModel.setIsWifi(deviceObject.getString("isWifi"));
                    }

                    // Saved before it is handed to App, so the local database and the App instance
                    // hold the same object state.
                    deviceDao.saveDevice(deviceModel);

                    App.getInstance().setDevice(deviceModel);
                } else {
                    ToastHelper.makeText(R.string.get_device_info_fail).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the title skin on every return to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyTitleTheme();
    }

    /**
     * Cancels the poll timer, so no TimerTask posts to sendCommandHandler after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down with the same animated exit as the left button. Other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The action each row runs on the main thread when tapped. It either opens another screen or
     * shows a dialog.
     */
    interface ItemAction {
        void run();
    }

    /**
     * One list row: a drawable id, a resolved title string and the action run from the item click
     * listener.
     */
    class CommandItem {
        int iconRes;
        String title;
        ItemAction action;
    }

    class ViewHolder {
        ImageView icon;
        TextView titleView;
    }

    /**
     * Reads commandItems directly, so it shows whatever buildCommandItems appended. getItem and
     * getItemId both return the position, and the click listener looks up the CommandItem itself.
     */
    private class CommandAdapter extends BaseAdapter {
        private Context context;

        public CommandAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return commandItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call and convertView is not reused. The icon and
            // title come from the CommandItem at the same position.
            ViewHolder holder = new ViewHolder();
            View itemView = LayoutInflater.from(context).inflate(R.layout.command_item, parent, false);
            holder.icon = (ImageView) itemView.findViewById(R.id.iv);
            holder.icon.setImageResource(commandItems.get(position).iconRes);
            holder.titleView = (TextView) itemView.findViewById(R.id.tv_name);
            holder.titleView.setText(commandItems.get(position).title);

            return itemView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}

/*
 * Shows a per-device list of functions and sends commands to the device through HTTP API calls.
 * onCreate resolves the device ID, loads the Device, and fills commandItems from its model code.
 * It then fetches the current settings, which later prefill the edit dialogs. Each row's action
 * either opens another screen with the device ID or shows a dialog whose confirm button calls
 * sendCommand. A successful send returns a command ID; the activity then polls for the device's
 * reply through sendCommandHandler and a Timer, showing a non-cancelable wait dialog until
 * onResponse ends the poll. The poll shares commandId, retryCount, timer and lastCommandType
 * across these methods.
 */
package com.yw.ocwl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.yw.data.DeviceDao;
import com.yw.model.Device;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.utils.dialog.DialogBuilder;
import com.yw.views.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three HTTP requests report back to onResponse through HttpRequest.ApiCallback, and the
 * request type code tells them apart.
 */
public class OtherFunctions extends BaseActivity implements View.OnClickListener,
		HttpRequest.ApiCallback {

	/** 设备ID **/
	private int deviceId;

	/** 功能项列表视图 **/
	private ListView lv;

	/** 设备对象 **/
	private Device deviceModel;

	/** 宿主活动 **/
	private Activity activity;

	/** 临时变量，判断命令类型 **/
	String lastCommandType;

	/** 定时器 **/
	Timer timer;

	/** 命令ID **/
	private int commandId;

	/** 重复查询回复次数 **/
	private int retryCount;

	/** 进度对话框 **/
	private ProgressDialog progressDialog;

	/**
	 * Supplies the Device looked up by ID in onCreate; its model code decides which items
	 * buildCommandItems adds.
	 */
	private DeviceDao deviceDao = new DeviceDao();

	class ItemViewHolder {
		/** 名字 **/
		TextView tv_name;
		/** 图标 **/
		ImageView iv;
	}

	/**
	 * The click behaviour of one list entry; the item click listener calls execute on the tapped
	 * entry's action only when it is not null.
	 */
	interface CommandAction {
		void execute();
	}

	/**
	 * Pairs a label, a drawable resource and an action; buildCommandItems creates each one as an
	 * anonymous subclass whose instance initializer fills these three fields.
	 */
	class CommandItem {
		String name;
		int icon;
		CommandAction action;
	}

	/**
	 * Positions in the ListView map one-to-one onto this list: the adapter reads its size and
	 * entries, and the click listener indexes it by the tapped position.
	 */
	private List<CommandItem> commandItems = new ArrayList<CommandItem>();

	/**
	 * 适配器
	 */
	private CommandAdapter adapter;

	private class CommandAdapter extends BaseAdapter {

		private Context context;

		public CommandAdapter(Context context) {
			this.context = context;
		}

		/**
		 * 获取功能项数量
		 */
		public int getCount() {
			return commandItems.size();
		}

		/**
		 * Returns the position itself rather than the CommandItem; the click listener reads
		 * commandItems directly instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates command_item and sets its icon and label from the CommandItem at this
		 * position; convertView is not reused, so every row gets a new view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemViewHolder holder = new ItemViewHolder();
			View view = LayoutInflater.from(context).inflate(
					R.layout.command_item, parent, false);
			holder.iv = (ImageView) view.findViewById(R.id.iv);
			holder.iv.setImageResource(commandItems.get(position).icon);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_name
					.setText(commandItems.get(position).name);
			return view;
		}

	}

	/** 手机号码设置 **/
	String phoneNumbers = "";

	/** 模式设置 **/
	String modeSetting = "";

	/** 超速报警值设置 **/
	String speedLimit = "";

	/** 拔出报警设置 **/
	String tamperSetting = "";

	/**
	 * Passed to HttpRequest as the request type and handed back as onResponse's type argument, so
	 * one callback can tell the command send, the settings fetch and the reply poll apart.
	 */
	private final int requestSendCommand = 0;
	private final int requestSetInfo = 1;
	private final int requestResponse = 2;

	/** 进度提示 **/
	private Handler showProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any earlier dialog is dismissed first, so progressDialog refers to at most one
			// dialog.
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = new ProgressDialog(OtherFunctions.this);
				progressDialog.setMessage(getResources().getString(
						R.string.commandsendwaitresponse));
				// Not cancelable, so the dialog stays up until dismissProgressHandler runs; each
				// branch in onResponse that ends a reply poll sends that message.
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/** 隐藏进度 **/
	private Handler dismissProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Clearing the field after dismissing lets both handlers tell that no dialog is
				// showing.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 向服务器查询命令回复 **/
	private Handler sendCommandHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Issues one GetResponse poll for the current commandId. It is reached directly from
			// onResponse and also from the Timer task, whose run method executes on the Timer's
			// own thread; posting through this Handler moves the request back onto the handler's
			// thread.
			try {
				super.handleMessage(msg);
				HttpRequest hr = new HttpRequest(
						OtherFunctions.this,
						"http://api.tracker-service.example:8080/openapiv3.asmx",
						requestResponse, false, "GetResponse");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("CommandID", commandId);
				// A time zone name is sent with the poll, alongside the command ID.
				params.put("TimeZones", "China Standard Time");
				hr.setCallback(OtherFunctions.this);
				hr.send(params);
				// Counts the polls issued since onResponse reset it to 0; onResponse stops
				// scheduling further polls once this reaches 3.
				retryCount++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_functions);
		App.getInstance().addActivity(this);

		// The caller may pass DeviceID in the intent; -1 marks it as absent, and then the ID saved
		// under SelectDeviceID is used.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1) {
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		}

		activity = this;
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);

		// Must be loaded before buildCommandItems, which reads the model code for every choice it
		// makes.
		deviceModel = deviceDao.getDevice(deviceId);

		// The adapter has to exist before buildCommandItems runs, because that method ends with
		// adapter.notifyDataSetChanged.
		adapter = new CommandAdapter(activity);

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (commandItems.get(position).action != null) {
					commandItems.get(position).action.execute();
				}
			}
		});

		// Items are added after the adapter is attached, so the list only shows them after the
		// notifyDataSetChanged at the end of buildCommandItems.
		buildCommandItems();

		// Fetches the device's current settings so the dialogs can be prefilled; the reply arrives
		// in onResponse as requestSetInfo.
		requestDeviceSettings();
	}

	private void applyTheme() {
		// Called from onResume, so the title bar and top line are repainted with the current skin
		// each time the screen returns.
		findViewById(R.id.rl_title).setBackgroundResource(
				App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(
				App.getInstance().getSkin().getTopLineBackground());
	}

	private void buildCommandItems() {
		// Model codes 165 and 168 get a fixed list in the else branch; every other code gets
		// entries that are each included or left out by their own set of codes. The order of the
		// blocks is the display order. For example, model 82 gets center number, SIM query, SIM
		// recharge, upload interval, speed alarm, report, device info, fence and message center,
		// plus risk management in a Chinese locale when FKUrl is set.
		if (deviceModel.getModel() != 165 && deviceModel.getModel() != 168) {
			if (deviceModel.getModel() != 83
					&& deviceModel.getModel() != 74
					&& deviceModel.getModel() != 84
					&& deviceModel.getModel() != 79
					&& deviceModel.getModel() != 73
					&& deviceModel.getModel() != 85
					&& deviceModel.getModel() != 86
					&& deviceModel.getModel() != 77
					&& deviceModel.getModel() != 81
					&& deviceModel.getModel() != 88
					&& deviceModel.getModel() != 152
					&& deviceModel.getModel() != 78
					&& deviceModel.getModel() != 600
					&& deviceModel.getModel() != 601
					&& deviceModel.getModel() != 602
					&& deviceModel.getModel() != 603) {
				/** 中心号码 **/
				commandItems.add(new CommandItem() {
					{
						icon = R.drawable.ic_number;
						name = getString(R.string.center_phoneNumber);
						action = new CommandAction() {

							@Override
							public void execute() {
								showCenterPhoneDialog();
							}
						};
					}
				});
			}
			// SIM query is left out for the listed codes; among the codes that do get it, 79 and
			// 73 show the sim_show_ps message instead of opening SIMQuery.
			if (deviceModel.getModel() != 152
					&& deviceModel.getModel() != 77
					&& deviceModel.getModel() != 81
					&& deviceModel.getModel() != 83
					&& deviceModel.getModel() != 84
					&& deviceModel.getModel() != 85
					&& deviceModel.getModel() != 86
					&& deviceModel.getModel() != 88
					&& deviceModel.getModel() != 78
					&& deviceModel.getModel() != 600
					&& deviceModel.getModel() != 601
					&& deviceModel.getModel() != 602
					&& deviceModel.getModel() != 603) {
				commandItems.add(new CommandItem() {
					{
						icon = R.drawable.ic_working_mode;
						name = getString(R.string.SIM_query);
						action = new CommandAction() {

							@Override
							public void execute() {
								if (deviceModel.getModel() == 84
										|| deviceModel.getModel() == 79
										|| deviceModel.getModel() == 73
										|| deviceModel.getModel() == 86) {
									ToastHelper.makeText(
											R.string.sim_show_ps).show();
								} else {
									Intent intent = new Intent(activity,
											SIMQuery.class);
									intent.putExtra("DeviceID", deviceId);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in,
											R.anim.push_left_out);
								}
							}
						};
					}
				});
			}
			/**
			 * 话费充值
			 */
			if (deviceModel.getModel() == 90 || deviceModel.getModel() == 171
					|| deviceModel.getModel() == 174 || deviceModel.getModel() == 84
					|| deviceModel.getModel() == 79 || deviceModel.getModel() == 86
					|| deviceModel.getModel() == 600 || deviceModel.getModel() == 601
					|| deviceModel.getModel() == 602 || deviceModel.getModel() == 603
					|| deviceModel.getModel() == 87 || deviceModel.getModel() == 88
					|| deviceModel.getModel() == 82) {
				/** SIM卡充值 **/
				commandItems.add(new CommandItem() {

					{
						icon = R.drawable.ic_sim;
						name = getString(R.string.telephone_alarm_charge);
						action = new CommandAction() {

							@Override
							public void execute() {
								Intent topupIntent = new Intent(activity,
										SIMPay.class);
								topupIntent.putExtra("DeviceID", deviceId);
								startActivity(topupIntent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						};
					}

				});
			}
			// Only these four codes get the voice recharge entry, which opens VoicePay.
			if (deviceModel.getModel() == 84
					|| deviceModel.getModel() == 73
					|| deviceModel.getModel() == 86
					|| deviceModel.getModel() == 88) {
				/** 电话计费充值 **/
				commandItems.add(new CommandItem() {

					{
						icon = R.drawable.ic_working_mode;
						name = getString(R.string.voice_count_recharge);
						action = new CommandAction() {

							@Override
							public void execute() {
								Intent topupIntent = new Intent(activity,
										VoicePay.class);
								topupIntent.putExtra("DeviceID", deviceId);
								startActivity(topupIntent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						};
					}

				});
			}
			// The tamper switch entry opens a spinner dialog that is prefilled from tamperSetting.
			if (deviceModel.getModel() == 83
					|| deviceModel.getModel() == 74
					|| deviceModel.getModel() == 85
					|| deviceModel.getModel() == 84
					|| deviceModel.getModel() == 79
					|| deviceModel.getModel() == 73
					|| deviceModel.getModel()== 77
					|| deviceModel.getModel() == 81
					|| deviceModel.getModel() == 86
					|| deviceModel.getModel() == 78
					|| deviceModel.getModel() == 88
					|| deviceModel.getModel() == 152) {
				/** 拔出报警开关 **/
				commandItems.add(new CommandItem() {

					{
						icon = R.drawable.ic_remove;
						name = getString(R.string.pick_off_alarm_switch);
						action = new CommandAction() {

							@Override
							public void execute() {
								showAlarmSwitchDialog();
							}
						};
					}

				});
			}
			// Codes 82 and 87 get both the upload interval and speed alarm entries; the interval
			// dialog also uses 82 to pick its lower bound.
			if (deviceModel.getModel() == 82
					|| deviceModel.getModel() == 87) {
				/** 上传间隔 **/
				commandItems.add(new CommandItem() {

					{
						icon = R.drawable.ic_working_mode;
						name = getString(R.string.upload_interval);
						action = new CommandAction() {

							@Override
							public void execute() {
								showUploadIntervalDialog();
							}
						};
					}

				});
				/** 超速报警值 **/
				commandItems.add(new CommandItem() {

					{
						icon = R.drawable.ic_speeding;
						name = getString(R.string.speed_alarm);
						action = new CommandAction() {

							@Override
							public void execute() {
								showSpeedAlarmDialog();
							}
						};
					}

				});
			}
			// The report entry is hidden only for codes 600 and 601.
			if (deviceModel.getModel() != 600
					&& deviceModel.getModel() != 601) {
				/** 设备上报 **/
				commandItems.add(new CommandItem() {

					{
						icon = R.drawable.ic_report;
						name = getString(R.string.device_report);
						action = new CommandAction() {

							@Override
							public void execute() {
								Intent dataIntent = new Intent(activity,
										Report.class);
								dataIntent.putExtra("DeviceID", deviceId);
								startActivity(dataIntent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						};
					}

				});
			}
			/** 设备信息 **/
			commandItems.add(new CommandItem() {

				{
					icon = R.drawable.ic_device_info;
					name = getString(R.string.deviceInfo);
					action = new CommandAction() {

						@Override
						public void execute() {
							Intent dataIntent = new Intent(activity,
									DeviceInfo.class);
							dataIntent.putExtra("DeviceID", deviceId);
							startActivity(dataIntent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					};
				}

			});

			/** 电子围栏 **/
			commandItems.add(new CommandItem() {

				{
					icon = R.drawable.ic_fence;
					name = getString(R.string.Geofence);
					action = new CommandAction() {

						@Override
						public void execute() {
							Intent dataIntent = new Intent(activity, Fence.class);
							dataIntent.putExtra("DeviceID", deviceId);
							startActivity(dataIntent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					};
				}

			});
			/** 消息中心 **/
			commandItems.add(new CommandItem() {

				{
					icon = R.drawable.ic_device_msg;
					name = getString(R.string.single_devicInfo);
					action = new CommandAction() {

						@Override
						public void execute() {
							Intent dataIntent = new Intent(activity, MsgCenter.class);
							dataIntent.putExtra("DeviceID", deviceId);
							startActivity(dataIntent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					};
				}

			});
			// Risk management needs a Chinese-language locale, a model other than 1 and 600 to
			// 603, and a non-empty FKUrl preference; all three must hold.
			if (getResources().getConfiguration().locale.getLanguage().equals("zh")
					&& deviceModel.getModel() != 1
					&& deviceModel.getModel() != 600
					&& deviceModel.getModel() != 601
					&& deviceModel.getModel() != 602
					&& deviceModel.getModel() != 603
					&& !TextUtils.isEmpty(Prefs.getInstance().getString("FKUrl"))) {
				commandItems.add(new CommandItem() {

					{
						icon = R.drawable.ic_risk_man;
						name = getString(R.string.risk_management);
						action = new CommandAction() {

							@Override
							public void execute() {
								Intent dataIntent = new Intent(activity,
										RiskManagement.class);
								dataIntent.putExtra("DeviceID", deviceId);
								startActivity(dataIntent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						};
					}

				});
			}
		} else {
			// For 165 and 168, remote restart first asks for confirmation and then sends RESET
			// with an empty parameter.
			commandItems.add(new CommandItem() {
				{
					icon = R.drawable.ic_restart;
					name = getString(R.string.Remote_restart);
					action = new CommandAction() {

						@Override
						public void execute() {
							confirmSendCommand(R.string.Remote_restart, "RESET");
						}
					};
				}
			});
			commandItems.add(new CommandItem() {
				{
					icon = R.drawable.ic_return;
					name = getString(R.string.penetrate);
					action = new CommandAction() {

						@Override
						public void execute() {
							showPenetrateDialog();
						}
					};
				}
			});
			commandItems.add(new CommandItem() {
				{
					icon = R.drawable.ic_sim;
					name = getString(R.string.SIM_query);
					action = new CommandAction() {

						@Override
						public void execute() {
							if (deviceModel.getModel() == 84
									|| deviceModel.getModel() == 79
									|| deviceModel.getModel() == 73
									|| deviceModel.getModel() == 86) {
								ToastHelper.makeText(
										R.string.sim_show_ps).show();
							} else if (deviceModel.getModel() == 90) {
								ToastHelper.makeText(
										R.string.not_check_this_free).show();
							} else {
								Intent intent = new Intent(activity,
										SIMQuery.class);
								intent.putExtra("DeviceID", deviceId);
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						}
					};
				}
			});
			// In this branch risk management depends only on the locale; FKUrl is not checked.
			if (getResources().getConfiguration().locale.getLanguage().equals(
					"zh")) {
				commandItems.add(new CommandItem() {
					{
						icon = R.drawable.ic_risk_man;
						name = getString(R.string.risk_management);
						action = new CommandAction() {

							@Override
							public void execute() {
								if (deviceModel.getModel() == 84
										|| deviceModel.getModel() == 79
										|| deviceModel.getModel() == 73
										|| deviceModel.getModel() == 86) {
									ToastHelper.makeText(
											R.string.sim_show_ps).show();
								} else {
									Intent dataIntent = new Intent(activity,
											RiskManagement.class);
									dataIntent.putExtra("DeviceID", deviceId);
									startActivity(dataIntent);
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								}
							}
						};
					}
				});
			}
			commandItems.add(new CommandItem() {
				{
					icon = R.drawable.ic_report;
					name = getString(R.string.deviceInfo);
					action = new CommandAction() {

						@Override
						public void execute() {
							Intent dataIntent = new Intent(activity,
									DeviceInfo.class);
							dataIntent.putExtra("DeviceID", deviceId);
							startActivity(dataIntent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					};
				}
			});
			commandItems.add(new CommandItem() {
				{
					icon = R.drawable.ic_device_info;
					name = getString(R.string.device_report);
					action = new CommandAction() {

						@Override
						public void execute() {
							Intent dataIntent = new Intent(activity,
									Report.class);
							dataIntent.putExtra("DeviceID", deviceId);
							startActivity(dataIntent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					};
				}
			});
		}
		// Makes the ListView, already attached in onCreate, pick up the entries just added.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the positive button sends, always with an empty parameter. The negative button just
	 * closes the dialog.
	 */
	void confirmSendCommand(int title, String commandType) {
		DialogBuilder cb = new DialogBuilder(OtherFunctions.this);
		cb.setTitle(title)
				.setMessage(R.string.Are_you_sure_to_send_the_command)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendCommand(commandType, "");
							}
						});
		cb.create();
		cb.show();
	}

	/**
	 * The passthrough text is sent exactly as typed, without trimming, under KKSTOUCHUAN;
	 * onResponse treats this type specially and does not poll for a reply.
	 */
	void showPenetrateDialog() {
		LinearLayout ll = new LinearLayout(OtherFunctions.this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(50, 20, 50, 0);
		final EditText et_Data = new EditText(OtherFunctions.this);
		et_Data.setHint(R.string.penetrate);
		et_Data.setFocusable(true);
		ll.addView(et_Data);
		DialogBuilder cb = new DialogBuilder(OtherFunctions.this);
		cb.setTitle(R.string.penetrate)
				.setContentView(ll)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String cmdData = et_Data.getText().toString();
								sendCommand("KKSTOUCHUAN", cmdData);
							}
						});
		cb.create();
		cb.show();
	}

	/**
	 * Three phone fields are prefilled from phoneNumbers when it holds at least three
	 * comma-separated parts.
	 */
	void showCenterPhoneDialog() {
		LinearLayout ll = new LinearLayout(OtherFunctions.this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(50, 20, 50, 0);
		final EditText et_Center1 = new EditText(OtherFunctions.this);
		et_Center1.setInputType(InputType.TYPE_CLASS_PHONE);
		et_Center1.setHint(getString(R.string.phone_num) + 1);
		ll.addView(et_Center1);
		final EditText et_Center2 = new EditText(OtherFunctions.this);
		et_Center2.setInputType(InputType.TYPE_CLASS_PHONE);
		et_Center2.setHint(getString(R.string.phone_num) + 2);
		ll.addView(et_Center2);
		final EditText et_Center3 = new EditText(OtherFunctions.this);
		et_Center3.setInputType(InputType.TYPE_CLASS_PHONE);
		et_Center3.setHint(getString(R.string.phone_num) + 3);
		ll.addView(et_Center3);
		if (!TextUtils.isEmpty(phoneNumbers) && phoneNumbers.contains(",")) {
			// The limit of 3 keeps any commas after the second inside the third field. For
			// example, "111,222,333" fills all three fields, while "111,222" yields two parts and
			// leaves every field empty.
			String[] numbers = phoneNumbers.split(",", 3);
			if (numbers.length >= 3) {
				et_Center1.setText(numbers[0]);
				et_Center2.setText(numbers[1]);
				et_Center3.setText(numbers[2]);
			}
		}
		DialogBuilder cb = new DialogBuilder(OtherFunctions.this);
		cb.setTitle(R.string.center_phoneNumber)
				.setContentView(ll)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The three trimmed values are always joined with two commas, even
								// when some are empty (for example "111,,333"). This is the same
								// comma-separated shape that the prefill above splits.
								String cmdData = et_Center1.getText().toString()
										.trim()
										+ ","
										+ et_Center2.getText().toString().trim()
										+ ","
										+ et_Center3.getText().toString().trim();
								sendCommand("N1SOS", cmdData);
							}
						});
		cb.create();
		cb.show();
	}

	void showAlarmSwitchDialog() {
		LinearLayout ll = new LinearLayout(OtherFunctions.this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(50, 20, 50, 0);
		// The spinner positions, 0 for close and 1 for open, double as the value that is sent.
		String[] switchOptions = {
				getResources().getString(R.string.close),
				getResources().getString(R.string.open)};
		ArrayAdapter<String> switchAdapter = new ArrayAdapter<String>(
				OtherFunctions.this,
				android.R.layout.simple_spinner_item, switchOptions);
		final Spinner sp_switch = new Spinner(OtherFunctions.this);
		sp_switch.setAdapter(switchAdapter);
		// Only the exact string "0" selects close; anything else selects open, including the
		// initial empty value before settings arrive.
		if (tamperSetting.equals("0")) {
			sp_switch.setSelection(0);
		} else {
			sp_switch.setSelection(1);
		}
		ll.addView(sp_switch);
		DialogBuilder cb = new DialogBuilder(OtherFunctions.this);
		cb.setTitle(R.string.pick_off_alarm_switch)
				.setContentView(ll)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Sends "0" or "1" as the N1TAMPER parameter.
								sendCommand("N1TAMPER",
										String.valueOf(sp_switch
												.getSelectedItemPosition()));
							}
						});
		cb.create();
		cb.show();
	}

	void showUploadIntervalDialog() {
		LinearLayout ll = new LinearLayout(OtherFunctions.this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(50, 20, 50, 0);
		final EditText et_interval = new EditText(OtherFunctions.this);
		et_interval.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Only the hint differs by model here; the matching range check happens when confirm is
		// pressed.
		if (deviceModel.getModel() == 82) {
			et_interval.setHint(getString(R.string.upload_place_5_3600));
		} else {
			et_interval.setHint(getString(R.string.upload_place));
		}
		ll.addView(et_interval);
		// A setting such as "4,60" splits into two parts and prefills 60; any other number of
		// parts leaves the field empty.
		if (!TextUtils.isEmpty(modeSetting) && modeSetting.contains(",")) {
			String[] modeList = modeSetting.split(",");
			if (modeList.length == 2) {
				et_interval.setText(modeList[1]);
			}
		}
		DialogBuilder cb = new DialogBuilder(OtherFunctions.this);
		cb.setTitle(R.string.upload_interval)
				.setContentView(ll)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The regex admits 1 to 4 digits only, so parseInt cannot
								// overflow, and blanks or signs are refused before parsing. Model
								// 82 accepts 5 to 3600 and every other model accepts 10 to 3600.
								// For example, "8" passes for 82 but fails for 87, and "4000"
								// fails for both.
								if (et_interval.getText().toString().matches("\\d{1,4}")
										&& (deviceModel.getModel() == 82 ? (Integer
												.parseInt(et_interval.getText()
														.toString()) >= 5)
												: (Integer.parseInt(et_interval
														.getText().toString()) >= 10))
										&& Integer.parseInt(et_interval.getText()
												.toString()) <= 3600) {
									// The interval is sent with the prefix "4," as the N1MODE
									// parameter, the same two-part shape that the prefill reads
									// from modeSetting.
									String cmdData = "4,"
											+ et_interval.getText().toString()
													.trim();
									sendCommand("N1MODE", cmdData);
								} else {
									Toast.makeText(OtherFunctions.this,
											R.string.parameter_error,
											Toast.LENGTH_LONG).show();
								}
							}
						});
		cb.create();
		cb.show();
	}

	void showSpeedAlarmDialog() {
		LinearLayout ll = new LinearLayout(OtherFunctions.this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(50, 20, 50, 0);
		final EditText et_speed = new EditText(OtherFunctions.this);
		et_speed.setInputType(InputType.TYPE_CLASS_NUMBER);
		ll.addView(et_speed);
		// The field is prefilled only once a speed value has arrived from the settings fetch.
		if (!TextUtils.isEmpty(speedLimit)) {
			et_speed.setText(speedLimit);
		}
		DialogBuilder cb = new DialogBuilder(OtherFunctions.this);
		cb.setTitle(R.string.speed_alarm)
				.setContentView(ll)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The speed is sent trimmed, with no digit or range check in this
								// dialog.
								String cmdData = et_speed.getText().toString()
										.trim();
								sendCommand("N1SPEED", cmdData);
							}
						});
		cb.create();
		cb.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finishWithAnimation(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_right:
			// Stores 0 under UnReadMsg for the user saved as SelectUserID before opening the
			// command record screen.
			Prefs.getInstance()
					.putInt("UnReadMsg",
							Prefs.getInstance().getInt("SelectUserID"), 0);
			startActivity(new Intent(activity, CommandRecord.class).putExtra("DeviceID", deviceId));
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
	}

	/**
	 * 发送控制命令
	 * 
	 * @param cmdType
	 * @param cmdParam
	 */
	private void sendCommand(String cmdType, String cmdParam) {
		// Recorded because onResponse receives only the raw reply text and needs to know whether
		// the command just sent was a passthrough.
		lastCommandType = cmdType;
		HttpRequest hr = new HttpRequest(OtherFunctions.this,
				"http://api.tracker-service.example:8080/openapiv3.asmx", requestSendCommand, true,
				"SendCommandByAPP");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// SN is sent empty and Model as 0; the device is identified by DeviceID.
		params.put("SN", "");
		params.put("DeviceID", deviceId);
		params.put("CommandType", cmdType);
		params.put("Model", 0);
		params.put("Paramter", cmdParam);
		hr.setCallback(OtherFunctions.this);
		hr.send(params);
	}

	/**
	 * 通过网络请求获取设备设置
	 */
	private void requestDeviceSettings() {
		// Called from onCreate and again after each confirmed command reply, so the prefill values
		// track the latest settings.
		HttpRequest hrData = new HttpRequest(OtherFunctions.this,
				"http://api.tracker-service.example:8080/openapiv3.asmx", requestSetInfo, true,
				"GetDeviceSetInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		hrData.setCallback(OtherFunctions.this);
		hrData.send(params);
	}

	/**
	 * 1：获取设备设置参数 0：命令发送 2：获取命令回复
	 * 
	 * @param type
	 */
	@Override
	public void onResponse(String tag, int type, String response) {
		JSONObject jo;
		try {
			if (type == requestSetInfo) {
				jo = new JSONObject(response);
				// Only state 0 updates the settings. Keys missing from the reply keep their
				// earlier value, which starts as empty.
				if (jo.getInt("state") == 0) {
					if (jo.has("N1SOS")) {
						phoneNumbers = jo.getString("N1SOS");
					}
					if (jo.has("N1MODE")) {
						modeSetting = jo.getString("N1MODE");
					}
					if (jo.has("N1SPEED")) {
						speedLimit = jo.getString("N1SPEED");
					}
					if (jo.has("N1TAMPER")) {
						tamperSetting = jo.getString("N1TAMPER");
					}
				}
			} else if (type == requestSendCommand) {
				// For a send, the reply is either one of these negative codes, each with its own
				// message, or the new command's ID.
				if (response.equals("-1")) {
					Toast.makeText(OtherFunctions.this,
							R.string.device_notexist, Toast.LENGTH_LONG).show();
				} else if (response.equals("-2")) {
					Toast.makeText(OtherFunctions.this,
							R.string.device_offline, Toast.LENGTH_LONG).show();
				} else if (response.equals("-3")) {
					Toast.makeText(OtherFunctions.this,
							R.string.command_send_failed, Toast.LENGTH_LONG)
							.show();
				} else if (response.equals("-4")) {
					Toast.makeText(OtherFunctions.this,
							R.string.command_invalid, Toast.LENGTH_LONG)
							.show();
				} else if (response.equals("-5")) {
					Toast.makeText(OtherFunctions.this,
							R.string.command_save, Toast.LENGTH_LONG).show();
				} else if (response.equals("-9")) {
					Toast.makeText(OtherFunctions.this,
							R.string.shutdown_state_can_not_send_commands,
							Toast.LENGTH_LONG).show();
				} else if (lastCommandType.equals("KKSTOUCHUAN")) {
					Toast.makeText(OtherFunctions.this,
							R.string.command_save, Toast.LENGTH_LONG).show();
				} else {
					// Any other reply is the command ID. The code shows the wait dialog and
					// cancels a timer left from an earlier command, so two poll chains cannot run
					// together. It then resets the counter and polls at once.
					showProgressHandler.sendEmptyMessage(0);
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					retryCount = 0;
					commandId = Integer.parseInt(response);
					sendCommandHandler.sendEmptyMessage(0);
				}
			} else if (type == requestResponse) {
				jo = new JSONObject(response);
				int state = jo.getInt("state");
				if (state == 0) {
					int isResponse = jo.getInt("isResponse");
					if (isResponse == 0) {
						// Each poll raises retryCount, so another poll is scheduled 5000 ms later
						// only while fewer than three have been counted. After that, the timeout
						// message is shown and the wait ends.
						if (retryCount < 3) {
							// A new Timer is created for each wait, because a canceled Timer
							// cannot schedule again; the field keeps it so later branches can
							// cancel it.
							timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									sendCommandHandler.sendEmptyMessage(0);
								}
							}, 5000);
						} else {
							Toast.makeText(OtherFunctions.this,
									R.string.commandsendtimeout,
									Toast.LENGTH_LONG).show();
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							dismissProgressHandler.sendEmptyMessage(0);
						}
					} else {
						// Any nonzero isResponse counts as answered. The code stops the timer and
						// closes the dialog, then refetches the settings so the dialogs show the
						// values just applied.
						Toast.makeText(OtherFunctions.this,
								R.string.commandsendsuccess, Toast.LENGTH_LONG)
								.show();
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						dismissProgressHandler.sendEmptyMessage(0);
						requestDeviceSettings();
					}
				} else if (state == 2002) {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					dismissProgressHandler.sendEmptyMessage(0);
					Toast.makeText(OtherFunctions.this,
							R.string.no_result,
							Toast.LENGTH_LONG).show();
				} else {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					dismissProgressHandler.sendEmptyMessage(0);
					Toast.makeText(OtherFunctions.this,
							R.string.getdataerror,
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure ends the wait only for reply polls, where the non-cancelable dialog
			// would otherwise stay up; for a settings fetch the earlier values simply remain.
			if (type == requestResponse) {
				dismissProgressHandler.sendEmptyMessage(0);
				Toast.makeText(OtherFunctions.this, R.string.getdataerror,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same slide-out animation as the left title button;
		// returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			/** 退出活动 **/
			finishWithAnimation(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

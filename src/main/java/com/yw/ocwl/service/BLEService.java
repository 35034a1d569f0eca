/*
 * Runs a foreground Android service that scans for Bluetooth LE devices, connects to them over
 * GATT and passes bytes to and from a UART-style service. The rest of the app drives it with
 * broadcasts on messageAction, where an int "Action" extra picks a command. The service answers
 * with broadcasts on the same action that carry different codes. Every stage looks up a shared
 * BleDevice record by address: the scan creates it, connect opens a GATT client, discovery stores
 * the client and its characteristics, and sendData and the receive path use them. Devices that
 * expose the lock service go through a lock-state read and an AES password exchange before they
 * count as connected.
 */
package com.yw.ocwl.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import ble.BleDevice;

import com.nostra13.universalimageloader.utils.L;
import com.yw.ocwl.MoreN;
import com.yw.ocwl.R;
import com.yw.utils.App;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The GATT callbacks run on binder threads and the receivers run on the main thread, and both
 * touch the same BleDevice records without any locking.
 */
public class BLEService extends Service {

    /**
     * The UART service and its two characteristics: incoming bytes arrive on rx by read or
     * notification, and sendData writes outgoing bytes to tx.
     */
    private static final UUID uartServiceUuid = UUID.fromString("6e40e2e0-b5a3-f393-e0a9-e50e24dcca9e");

    private static final UUID rxCharUuid = UUID.fromString("6e40e2e1-b5a3-f393-e0a9-e50e24dcca9e");

    private static final UUID txCharUuid = UUID.fromString("6e40e2e2-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * This is the client characteristic configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it on the rx characteristic turns on the notifications that
     * reach onCharacteristicChanged.
     */
    private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * After discovery, whether this service is present decides if a connection must pass the
     * lock-state read and the password exchange before it is reported as connected.
     */
    public static final UUID lockServiceUuid = UUID.fromString("a3c87500-8ed3-4bdf-8a39-a01bebede295");

    public static final UUID lockCharUuid = UUID.fromString("a3c87506-8ed3-4bdf-8a39-a01bebede295");

    /**
     * The service reads a challenge from this characteristic, encrypts it and writes it back to
     * the same characteristic.
     */
    public static final UUID passwordCharUuid= UUID.fromString("a3c87507-8ed3-4bdf-8a39-a01bebede295");

    /**
     * Static, so one map is shared by the whole process and keyed by address. Only the scan
     * callback adds entries, so commands naming an address that was never scanned are silently
     * dropped. onDestroy clears it.
     */
    public static HashMap<String, BleDevice> devices = new HashMap<>();

    /**
     * AES in ECB mode with no padding, so the data length must be a multiple of 16 and the key
     * must be 16, 24 or 32 bytes, or Cipher throws. Each 16-byte block is encrypted on its own,
     * and the output is as long as the input.
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        SecretKeySpec keySpec=new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(data);
    }

    /**
     * Builds lowercase hex with two characters per byte, for the log output; for example, the
     * bytes {0x0A, (byte)0xFF} give "0a" then "ff", which makes "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        String result = "";
        String hex = "";
        for(int i = 0; i < bytes.length; i ++) {
            // The mask turns a signed byte such as -1 into 255, so toHexString gives "ff" and not
            // a sign-extended int.
            hex = Integer.toHexString(bytes[i] & 0xFF);
            if(hex.length() == 1){
                //如果字节高4位为0，则补上0
                hex = '0' + hex;
            }
            result += hex;
        }
        return result.trim();
    }

    public BLEService() { }

    /**
     * Both directions use this one action string: commands coming in and events going out. It is
     * built when the class loads, so App.getInstance() must already be usable at that point.
     */
    public static final String messageAction = App.getInstance().getPackageName() + ".Message";
    private BluetoothAdapter adapter;

    /**
     * The outgoing event codes (30, 32, 40, 41, 60) also arrive here because they share the
     * action, but none of them matches a case, so they are ignored.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(messageAction)) {
                    int command = intent.getIntExtra("Action", 0);
                    switch (command){
                        // Code 10 starts an LE scan and code 20 stops it.
                        case 10:
                            startScan();
                            break;
                        case 20:
                            stopScan();
                            break;
                        // Code 31 connects to an address found by the scan; unknown addresses do
                        // nothing.
                        case 31: {
                            String address = intent.getStringExtra("Address");
                            BleDevice bd = devices.get(address);
                            if(bd != null)
                                connect(bd);
                        }
                        break;
                        // Code 50 only asks the link to drop. When the stack reports the
                        // disconnect, onConnectionStateChange calls disconnect(gatt) and the
                        // client is closed there. Nothing happens if discovery never stored a
                        // gatt.
                        case 50:{
                            String address = intent.getStringExtra("Address");
                            BleDevice bd = devices.get(address);
                            if(null != bd){
                                BluetoothGatt gatt = bd.gatt;
                                if(gatt!=null) {
                                    gatt.disconnect();
                                    bd.connected = false;
                                }
                            }
                        }
                            break;
                        // Code 70 writes the "Data" bytes to the device's tx characteristic.
                        case 70:{
                            String address = intent.getStringExtra("Address");
                            BleDevice bd = devices.get(address);
                            if(bd != null) {
                                byte[] data = intent.getByteArrayExtra("Data");
                                sendData(bd, data);
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Used both as the id and the visible name of the channel created in onCreate, and set on the
     * foreground notification.
     */
    private String channelId = "Notification";
    /**
     * Every advertisement seen sends a code 30 event, so one device produces repeated events while
     * scanning. An existing entry keeps its first name but gets the latest BluetoothDevice.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String address=device.getAddress();
            String name = device.getName();
            Log.i("BLEService", "LeScanCallback:"+address+"，蓝牙名称："+name);
            BleDevice ble;
            if(devices.containsKey(address)){
                ble=devices.get(address);
            } else {
                ble=new BleDevice();
                ble.address=address;
                ble.name=name;
                devices.put(address, ble);
            }
            ble.device=device;
            Intent intent = new Intent();
            intent.setAction(messageAction);
            intent.putExtra("Action", 30);   //FoundBT
            intent.putExtra("Address", ble.address);
            sendBroadcast(intent);
        }
    };

    /**
     * Needs ble.device, which the scan callback set. autoConnect false asks for a direct
     * connection. The returned client is not kept here; onServicesDiscovered stores it. If the
     * adapter is disabled, nothing happens and no event is sent.
     */
    private void connect(BleDevice ble){
        if(adapter==null){
            Toast.makeText(this, getResources().getString(R.string.service_bluetooth_error), Toast.LENGTH_LONG).show();
            return;
        }
        if(adapter.isEnabled()) {
            BluetoothGatt gatt = ble.device.connectGatt(this, false, gattCallback);
            Log.i("BLEService", "正在连接该蓝牙:"+ble.address+"状态是:"+gatt.connect());
        }
    }

    /**
     * The legacy startLeScan API is used: results keep coming to scanCallback until stopLeScan is
     * called with the same callback object.
     */
    private void startScan() {
        Log.i("BLEService","startScan");
        if (adapter == null || scanCallback == null) {
            return;
        } else {
            adapter.startLeScan(scanCallback);
        }
    }

    /**
     * A null adapter (Bluetooth off or absent) makes this a no-op.
     */
    private void stopScan() {
        if (adapter == null || scanCallback == null) {
            return;
        } else {
            Log.i("BLEService","stopScan");
            adapter.stopLeScan(scanCallback);
        }
    }

    /**
     * Follows the adapter power state so that connection flags and the adapter reference stay in
     * step with the radio.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        // Both helpers only clear the connected flag; the stored gatt and characteristics stay in
        // place.
        private static void markOff(String ignoredAddress, BleDevice dev) {
            dev.connected=false;
        }
        private static void markTurningOff(String ignoredAddress, BleDevice dev) {
            dev.connected=false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Only state changes are handled. ACTION_FOUND and ACTION_DISCOVERY_FINISHED, also
                // registered in onCreate, fall through with no effect.
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            Log.i("BLEService","蓝牙重新启用了");
                            // STATE_OFF set the adapter to null, so it is fetched again here and
                            // scanning restarts without any command from the app.
                            if(adapter==null)
                                adapter = BluetoothAdapter.getDefaultAdapter();
                            startScan();
                            break;
                        // All flags are cleared as the radio starts going down, before STATE_OFF
                        // arrives.
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            devices.forEach((address,device)->{
                                markTurningOff(address,device);
                            });
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // With the adapter null, startScan, stopScan and connect do nothing
                            // until STATE_ON fetches it again.
                            adapter=null;
                            devices.forEach((address,device)->{
                                markOff(address,device);
                            });
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * One callback object serves every connection; each method finds its device through
     * gatt.getDevice().getAddress().
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.i("BLEService", "进入onCharacteristicChanged方法");
            // Only rx notifications are forwarded, as a code 60 event carrying the raw bytes;
            // other characteristics are ignored.
            if (rxCharUuid.equals(characteristic.getUuid())) {
                Log.i("BLEService", "接收的蓝牙状态数据text转换为:" + bytesToHex(characteristic.getValue()));
                String address = gatt.getDevice().getAddress();
                Intent intent = new Intent();
                intent.setAction(messageAction);
                intent.putExtra("Action", 60);
                intent.putExtra("Address", address);
                intent.putExtra("Data", characteristic.getValue());
                sendBroadcast(intent);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                Log.i("BLEService", gatt.getDevice().getName()+"进入读取蓝牙 "+ bytesToHex(characteristic.getValue()));
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (lockCharUuid.equals(characteristic.getUuid())) {
                        byte[] lockData = characteristic.getValue();
                        // Only the first byte is checked. A zero sends code 32 to ask the app for
                        // a password, and the device is not marked connected.
                        if(lockData[0]==0) {
                            String address = gatt.getDevice().getAddress();
                            BleDevice bd = devices.get(address);
                            //SET_PASSWORD
                            Intent intent = new Intent();
                            intent.setAction(messageAction);
                            intent.putExtra("Action", 32);
                            intent.putExtra("Address", bd.address);
                            sendBroadcast(intent);
                        }
                        else{
                            // A nonzero lock byte finishes setup the same way as a device without
                            // the lock service: rx notifications are enabled and the device is
                            // reported as connected.
                            String address = gatt.getDevice().getAddress();
                            BleDevice bd = devices.get(address);
                            gatt.setCharacteristicNotification(bd.rxCharacteristic, true);
                            BluetoothGattDescriptor descriptor=bd.rxCharacteristic.getDescriptor(clientConfigUuid);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                            Log.i("BLEService", "设备连上了");
                            // onConnectionStateChange has already set connected to true, so this
                            // event goes out only if the flag was cleared in between; a repeat
                            // read on a flagged device sends no second event.
                            if(!bd.connected) {
                                Intent intent = new Intent();
                                intent.setAction(messageAction);
                                intent.putExtra("Action", 40);  //Connected
                                intent.putExtra("Address", bd.address);
                                sendBroadcast(intent);
                            }
                            bd.connected=true;
                        }
                    } else if (passwordCharUuid.equals(characteristic.getUuid())) {
                        // The key is the UTF-8 bytes of bd.password copied into a zero-filled
                        // 16-byte array. For example, "abc" gives 61 62 63 followed by 13 zero
                        // bytes. The challenge is replaced in place by its ciphertext and written
                        // back.
                        String address = gatt.getDevice().getAddress();
                        BleDevice bd = devices.get(address);
                        byte[] key=new byte[16];

                        byte[] passwordBytes=bd.password.getBytes("utf-8");
                        for(int i=0;i<passwordBytes.length;i++)
                        {
                            key[i]=passwordBytes[i];
                        }
                        byte[] encrypted= encrypt(characteristic.getValue(), key);
                        Log.i("BLEService", "Send Password:"+ bytesToHex(encrypted));
                        characteristic.setValue(encrypted);
                        boolean written=gatt.writeCharacteristic(characteristic);
                        Log.i("BLEService","write TXchar - status=" + written);
                        // A one-shot task, run 1000 ms later on the timer's own thread, reads the
                        // lock characteristic again so that its result comes back through the lock
                        // branch above. BluetoothGatt runs one operation at a time, so the delay
                        // keeps the read from overlapping the pending write. cancel() ends the
                        // timer thread.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    BluetoothGattCharacteristic c=gatt.getService(lockServiceUuid).getCharacteristic(lockCharUuid);
                                    boolean readStatus=gatt.readCharacteristic(c);
                                    Log.i("BLEService","Read LOCK_UUID:" + readStatus);
                                    timer.cancel();
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }, 1000);

                    } else if (rxCharUuid.equals(characteristic.getUuid())) {
                        // A direct read of rx is forwarded as a code 60 event, just like a
                        // notification.
                        Log.i("BLEService", "接收Read:" + bytesToHex(characteristic.getValue()));
                        String address = gatt.getDevice().getAddress();
                        Intent intent = new Intent();
                        intent.setAction(messageAction);
                        intent.putExtra("Action", 60);  //Receive
                        intent.putExtra("Address", address);
                        intent.putExtra("Data", characteristic.getValue());
                        sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i("BLEService", "进入onCharacteristicWrite方法");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("BLEService", "写入蓝牙状态:写入成功");
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                Log.i("BLEService", "写入蓝牙状态:写入失败");
            } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                Log.i("BLEService", "写入蓝牙状态:没权限");
            }

            if (txCharUuid.equals(characteristic.getUuid())) {
                Log.i("BLEService", "WriteChanged:" + bytesToHex(characteristic.getValue()));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                Log.i("BLEService", "进入onConnectionStateChange方法,状态码是:" + status + ",新状态是:" + newState);

                // Any non-success status is treated as a disconnection, whatever newState says.
                if(status == BluetoothGatt.GATT_SUCCESS)
                {
                    if(newState == BluetoothProfile.STATE_CONNECTED)
                    {
                        Log.i("BLEService", "连接到蓝牙");
                        // The entry must exist here; connect is only reached for addresses that
                        // are already in the map.
                        BleDevice bd=devices.get(gatt.getDevice().getAddress());
                        bd.connected=true;
                        Intent intent = new Intent();
                        intent.setAction(messageAction);
                        intent.putExtra("Action", 40);  //Connected
                        intent.putExtra("Address", bd.address);
                        sendBroadcast(intent);
                        // Discovery continues in onServicesDiscovered. The code 40 event sent just
                        // before this can come ahead of the lock check or the password exchange.
                        gatt.discoverServices();
                    }
                    else if(newState == BluetoothProfile.STATE_DISCONNECTED)
                    {
                        Log.i("BLEService", "蓝牙已断开");
                        // The client is closed here, so reconnecting needs a new command 31, which
                        // calls connectGatt again.
                        disconnect(gatt);
                        Intent intent = new Intent();
                        intent.setAction(messageAction);
                        intent.putExtra("Action", 41);  //Disconnected
                        intent.putExtra("Address", gatt.getDevice().getAddress());
                        sendBroadcast(intent);
                        BleDevice bd=devices.get(gatt.getDevice().getAddress());
                        if(bd!=null)
                            bd.connected=false;
                    }
                }
                else
                {
                    Log.i("BLEService", "蓝牙已断开");

                    disconnect(gatt);
                    //发出断开连接的广播
                    Intent intent = new Intent();
                    intent.setAction(messageAction);
                    intent.putExtra("Action", 41);  //Disconnected
                    intent.putExtra("Address", gatt.getDevice().getAddress());
                    sendBroadcast(intent);
                    BleDevice bd=devices.get(gatt.getDevice().getAddress());
                    if(bd!=null)
                        bd.connected=false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.i("BLEService", "进入了onDescriptorWrite方法");
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                String address = gatt.getDevice().getAddress();
                BleDevice bd = devices.get(address);
                bd.gatt=gatt;
                Log.i("BLEService", "进入蓝牙服务:"+gatt.getServices().toString()+", 状态:"+status);
                List<BluetoothGattService> gattServices = gatt.getServices();
                // These nested loops only log every service, characteristic and descriptor; they
                // change no state.
                for (int i = 0; i < gattServices.size(); i++) {
                    Log.i("BLEService", "所有的服务里UUID:"+gattServices.get(i).getUuid());

                    for (int j = 0; j < gattServices.get(i).getCharacteristics().size(); j++) {
                        Log.i("BLEService", "服务里Characteristics的UUID和值:"+gattServices.get(i).getCharacteristics().get(j).getUuid()+",值是:"+gattServices.get(i).getCharacteristics().get(j).getValue());

                        for (int k = 0; k < gattServices.get(i).getCharacteristics().get(j).getDescriptors().size(); k++) {
                            Log.i("BLEService", "Characteristicsz里最坑的UUID:"+gattServices.get(i).getCharacteristics().get(j).getDescriptors().get(k).getUuid());
                        }
                    }
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    bd.uartService = gatt.getService(uartServiceUuid);
                    // The UART service, rx and tx are all required. If any of them is missing, a
                    // code 41 event is sent, the flag is cleared and setup stops.
                    if(bd.uartService == null) {
                        Log.i("BLEService","Rx服务未找到!");
                        Intent intent = new Intent();
                        intent.setAction(messageAction);
                        intent.putExtra("Action", 41);  //Disconnected
                        intent.putExtra("Address", bd.address);
                        sendBroadcast(intent);
                        bd.connected=false;
                        return;
                    }

                    bd.rxCharacteristic = bd.uartService.getCharacteristic(rxCharUuid);
                    if(bd.rxCharacteristic == null) {
                        Log.i("BLEService","Rx charateristic 没有找到!");
                        Intent intent = new Intent();
                        intent.setAction(messageAction);
                        intent.putExtra("Action", 41);  //Disconnected
                        intent.putExtra("Address", bd.address);
                        sendBroadcast(intent);
                        bd.connected=false;
                        return;
                    }

                    bd.txCharacteristic = bd.uartService.getCharacteristic(txCharUuid);
                    if(bd.txCharacteristic == null) {
                        Log.i("BLEService","Tx charateristic 没有找到!");
                        Intent intent = new Intent();
                        intent.setAction(messageAction);
                        intent.putExtra("Action", 41);  //Disconnected
                        intent.putExtra("Address", bd.address);
                        sendBroadcast(intent);
                        bd.connected=false;
                        return;
                    }
                    boolean readStarted;
                    // With the lock service present, connection waits for the lock-state read in
                    // onCharacteristicRead.
                    BluetoothGattService lockService = gatt.getService(lockServiceUuid);

                    if (lockService != null) {
                        readStarted = gatt.readCharacteristic(lockService.getCharacteristic(lockCharUuid));
                        Log.i("BLEService","Read LOCK_UUID:" + readStarted);
                    }
                    else
                    {
                        // Without the lock service, rx notifications are enabled and code 40 is
                        // sent at once. The descriptor write completes later, in
                        // onDescriptorWrite.
                        gatt.setCharacteristicNotification(bd.rxCharacteristic, true);
                        BluetoothGattDescriptor descriptor=bd.rxCharacteristic.getDescriptor(clientConfigUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                        Log.i("BLEService", "设备连上了");
                        Intent intent = new Intent();
                        intent.setAction(messageAction);
                        intent.putExtra("Action", 40);  //Connected
                        intent.putExtra("Address", bd.address);
                        sendBroadcast(intent);
                        bd.connected=true;
                    }
                } else {
                    L.w("服务发现收到: "+ status);
                    // A failed discovery reports code 41 and clears the flag, but it leaves the
                    // client open.
                    Intent intent = new Intent();
                    intent.setAction(messageAction);
                    intent.putExtra("Action", 41);  //Disconnected
                    intent.putExtra("Address", bd.address);
                    sendBroadcast(intent);
                    bd.connected=false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Needs bd.gatt and bd.txCharacteristic from onServicesDiscovered. A true result only means
     * the write was queued; its outcome arrives in onCharacteristicWrite. The command receiver
     * ignores the result.
     */
    private boolean sendData(BleDevice bd, byte[] data) {
        Log.i("BLEService","Send:" + bytesToHex(data));
        boolean written;
        bd.txCharacteristic.setValue(data);
        written = bd.gatt.writeCharacteristic(bd.txCharacteristic);
        Log.i("BLEService","write TXchar - status=" + written);
        return written;
    }

    /**
     * Clears the cached services, then drops the link and releases the client; after close() this
     * gatt object cannot be used again. A null gatt is skipped.
     */
    public void disconnect(BluetoothGatt gatt) {
        if (gatt != null) {
            refreshGattCache(gatt);
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * BluetoothGatt.refresh is not public API, so it is called by reflection to drop the cached
     * service table, making the next discovery read it fresh from the device. The result is false
     * for a null gatt, a missing method or any exception.
     */
    public boolean refreshGattCache(BluetoothGatt gatt) {
        boolean refreshed = false;
        if (gatt != null) {
            try {
                Method refreshMethod = gatt.getClass().getMethod("refresh");
                if (refreshMethod != null)
                {
                    refreshed = ((Boolean) refreshMethod.invoke(gatt)).booleanValue();
                }
            }
            catch (Exception e)
            {
                Log.i("BLEService","刷新蓝牙缓存出现异常");
            }
        }
        return refreshed;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("BLEService","onCreate");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;//设置通知重要性等级
            //初始化通知渠道
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, importance);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);  //是否在久按桌面图标时显示此渠道的通知
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(messageAction);
        // From Android 13 the command receiver is registered as not exported, so it accepts the
        // action only from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, commandFilter);
        }

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth. Commands still arrive, but scan
        // and connect do nothing.
        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            Toast.makeText(this, getResources().getString(R.string.service_bluetooth_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("BLEService","onDestroy");
        // Receivers are removed first, so no command can reach a device while the connections are
        // being torn down.
        unregisterReceiver(stateReceiver);
        unregisterReceiver(commandReceiver);
        stopScan();
        // Each client is refreshed, disconnected and closed; entries that never completed
        // discovery have a null gatt and are skipped.
        for (BleDevice bd : devices.values())
            disconnect(bd.gatt);
        // The map is static and would outlive the service, so it is emptied here to keep stale
        // records out of a later instance.
        devices.clear();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("BLEService","onStart");
        prepare();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("BLEService","onStartCommand");
        //进入前台service
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(this, MoreN.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification;
        // Notification channels exist only from Android O; older versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this)
                    .setChannelId(channelId)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .build();
        }
        // Before O, this flag makes the notification vibrate. From O onward the channel, which was
        // created with vibration off, decides instead.
        notification.defaults = Notification.DEFAULT_VIBRATE;

        final int notificationId = 1;
        startForeground(notificationId, notification);

        prepare();
        return super.onStartCommand(intent, flags, startId);
    }

    private void prepare() {
    }
}

/*
 * Runs an Android service that owns the one BLE GATT connection to a pen. Broadcast intents
 * handled by mReceiver start scans, connect, disconnect, send data or start a heartbeat, and the
 * GATT callback takes the link from connection through service discovery and notification setup to
 * a device-info write. Incoming notifications are decrypted with the pen address and put on a
 * CommandQueue. A CommandConsumerThread takes them off and routes each packet by its first bytes
 * to the realtime or batch managers. Outgoing bytes from those managers return through
 * sendDataCallback, are encrypted on a fresh thread and written to the RX characteristic.
 * Connection state is shared through static fields here and in Constants, and an auto-connect loop
 * retries the last pen while nothing is connected and the user has not disconnected.
 */
package com.dalrilor.bibinotes.service;

import android.app.Activity;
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
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dalrilor.bibinotes.blemanager.BatchManager;
import com.dalrilor.bibinotes.blemanager.BatchManagerv2;
import com.dalrilor.bibinotes.blemanager.BijiManager;
import com.dalrilor.bibinotes.blemanager.BleScan;
import com.dalrilor.bibinotes.blemanager.NewBatchManager;
import com.dalrilor.bibinotes.blemanager.NewBatchManager2;
import com.dalrilor.bibinotes.blemanager.RealtimeManager;
import com.dalrilor.bibinotes.blemanager.RealtimeManagerv2;
import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.CheckUtil;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.iface.Callback;
import com.dalrilor.bibinotes.iface.MLeScanCallback;
import com.dalrilor.bibinotes.iface.MScanCallback;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Pen;
import com.dalrilor.bibinotes.text.textdata;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BluetoothLEService extends  Service {
    private final static String TAG = BluetoothLEService.class.getSimpleName();

    private BluetoothManager mBluetoothManager;

    /**
     * Set in initialize; it stays null when no manager or adapter can be obtained, and connect
     * then returns false.
     */
    private  BluetoothAdapter mBluetoothAdapter;

    /**
     * Set by MyBinder.callBindActicity and passed by startDiscover to BleScan.StartScan, so it is
     * null until a client binds.
     */
    Activity mactivity;
    /**
     * Created while the service is constructed on the main thread, so the repeating hearthrunnable
     * runs there.
     */
    Handler hearthandler = new Handler();

    /**
     * Single hand-off between the GATT notification callback, which produces, and the one
     * CommandConsumerThread started in initialize, which consumes.
     */
    CommandQueue commandQueue = new CommandQueue();
    /**
     * The six managers are built in initialize with sendDataCallback. They receive packets from
     * the consumer thread and reset their stroke state on every disconnect.
     */
    BatchManager batchManager;
    BatchManagerv2 batchManagerv2;

    RealtimeManager realtimeManager;
    RealtimeManagerv2 realtimeManagerv2;

    NewBatchManager newBatchManager;
    NewBatchManager2 newBatchManager2;

    BluetoothLeScanner mBluetoothscanner;

    int nMaxInvalidPositionCount;
    int nInvalidPositionCount;

    /**
     * Static so getBluetoothGatt can hand the current connection to other classes; connect
     * replaces it and close sets it to null.
     */
    static BluetoothGatt mBluetoothGatt;

    /**
     * Assigned only in the non-OTA branch of onDescriptorWrite, after notifications are on, so it
     * names the pen whose setup last completed.
     */
    static BluetoothDevice mBluetoothDevice;

    public static BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public static BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * When set, descriptor writes and characteristic reads and writes whose UUID
     * CheckUtil.isOtaUUid accepts go to this callback instead of the normal flow.
     */
    static BluetoothGattCallback otaGattCallback;

    public static void setotaGattCallback(BluetoothGattCallback otaGattCallback) {
        BluetoothLEService.otaGattCallback = otaGattCallback;
    }

    /**
     * Last non-null pen name seen by writeRXCharacteristic; it chooses the service when the device
     * reports no name.
     */
    static String device_name = "";
    /**
     * Addresses of pens this service has connected to. startDiscoverAndConnect connects straight
     * to a listed address instead of scanning, and the list is emptied when the adapter turns off.
     */
    public  static List<String> scanlist = new ArrayList<String>();
    /**
     * Time of the last disconnect callback; connect requests within 2000 ms of it are postponed.
     */
    long closetime =0;


    /**
     * Sets the update flag only on the page BijiManager holds as current, and only when its id
     * matches the given page's id; with no current page it does nothing.
     */
    public static void updateBijiPagestatus(BijiPage itbijipage,int isupdate)
    {
        if(BijiManager.getCurrent_bijipage()!=null&&BijiManager.getCurrent_bijipage().getBiji_id()==itbijipage.getBiji_id())
        {
            BijiManager.getCurrent_bijipage().setIsupdate(isupdate);
        }
    }

    /**
     * Standard client characteristic configuration descriptor; writing the enable value to it
     * turns on notifications for TX.
     */
    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Default service, where RX is written to and TX notifies the app.
     */
    public final static UUID RX_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public final static UUID RX_CHAR_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public final static UUID TX_CHAR_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    /**
     * Alternate service and characteristics, chosen when the pen's name contains one of the three
     * substrings checked in enableTXNotification and writeRXCharacteristic.
     */
    public final static UUID RX_SERVICE_UUID1 = UUID.fromString("01000001-1234-5678-9ABC-DEF012345678");
    public final static UUID RX_CHAR_UUID1 = UUID.fromString("01000002-1234-5678-9ABC-DEF012345678");
    public final static UUID TX_CHAR_UUID1 = UUID.fromString("01000003-1234-5678-9ABC-DEF012345678");

    /**
     * Every action returns after it is handled except ACTION_AUTOCONNECTION and adapter state
     * changes, which break out to AutoConnection(4) at the end.
     */
    public BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "ACTION_SCAN_TO_CONNECT":
                    String mac= intent.getStringExtra("address");
                    delayConnect(mac);
                    return;
                case "ACTION_START_HEARTBEAT":
                    sendheartbeat();
                    return;
                case "ACTION_SEND_DATA":
                    senddata(intent);
                    return;
                case "TEXT_RECIEDATA":
                    myTextStart();
                    return;
                case "ACTION_CONNECT":
                    Log.d("printHexString","disconnect####  ACTION_CONNECT 111 ");
                    String address =intent.getStringExtra("address");
                    // A connect within 2000 ms of the last disconnect, or while a GATT object
                    // still exists, waits 3000 ms before connect runs; otherwise it runs at once.
                    if(System.currentTimeMillis()-closetime<2000||mBluetoothGatt!=null)
                    {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connect(address );
                            }
                        }, 3000);
                    }
                    else {
                        connect(address );
                    }
                    return;
                // writeRXCharacteristic broadcasts this itself when the service or characteristic
                // is missing; here it is only logged.
                case  "DEVICE_DOES_NOT_SUPPORT_UART":
                    Log.d("printHexString","disconnect####  DEVICE_DOES_NOT_SUPPORT_UART 111 ");
                    return;
                case "ACTION_SCAN":
                    Log.d("ACTION_SCAN ","serviceb ACTION_SCAN ");
                    startDiscover();
                    return;
                case "ACTION_DISCONNECTED":
                    Log.d("printHexString","disconnect####  mReceiver 111 ");
                    disconnect();
                    return;
                case "ACTION_STOP_SCAN":
                    stopDiscover();
                    return;
                // Has no action of its own: breaking out of the switch reaches AutoConnection(4)
                // below.
                case "ACTION_AUTOCONNECTION":
                    break;
                case "android.bluetooth.device.action.FOUND":
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d("scan"," scan####### "+device.getName()+"  "+device.getAddress());
                    // Classic discovery results are passed on as ACTION_RESULT_SCANDEVICE only
                    // when the name is non-null and CheckUtil.checkBlename accepts it.
                    if(device.getName()!=null&& CheckUtil.checkBlename(device.getName())) {
                        Intent in = new Intent("ACTION_RESULT_SCANDEVICE");
                        in.putExtra("address", device.getAddress());
                        context.sendBroadcast(in);
                    }
                    return;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            DebugUtil.showError(TAG,"BluetoothListenerReceiver connect###### STATE_OFF");
                            // Emptying scanlist means that on the scanning branch of
                            // startDiscoverAndConnect each address has to be found by a scan
                            // again.
                            scanlist.clear();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            DebugUtil.showError(TAG,"BluetoothListenerReceiver connect###### STATE_ON");
                            // The radio coming back clears the user-disconnect flag, so the
                            // AutoConnection(4) after the switch can schedule a reconnect.
                            Constants.isUserDisconnected =false;
                            startDiscover();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            DebugUtil.showError(TAG,"BluetoothListenerReceiver connect###### STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            DebugUtil.showError(TAG,"BluetoothListenerReceiver connect###### STATE_TURNING_OFF");
                            break;
                    }
                    break;
                default:
                    return;
            }
            // Reached only from ACTION_AUTOCONNECTION and ACTION_STATE_CHANGED. The 4 ms delay
            // makes the attempt almost immediate when AutoConnection's conditions hold.
            AutoConnection((long) 4);
        }
    };

    /**
     * Called from initialize; onDestroy unregisters the same receiver.
     */
    private void registerBleReceiver()
    {
        IntentFilter filter=new IntentFilter();
        filter.addAction("ACTION_CONNECT");
        filter.addAction("ACTION_SCAN");
        filter.addAction("ACTION_STOP_SCAN");
        filter.addAction("ACTION_START_HEARTBEAT");
        filter.addAction("ACTION_SEND_DATA");
        filter.addAction("ACTION_DISCONNECTED");
        filter.addAction("TEXT_RECIEDATA");
        filter.addAction("DEVICE_DOES_NOT_SUPPORT_UART");
        filter.addAction("ACTION_SCAN_TO_CONNECT");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction("ACTION_AUTOCONNECTION");
        // From Android 13 an export flag is passed; NOT_EXPORTED keeps other apps from sending the
        // custom actions, while system broadcasts such as adapter state changes still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver,filter);
        }
    }

    /**
     * Blocking hand-off of byte arrays. QueueIn and QueueOut synchronize on the queue object, so
     * the notify in QueueIn wakes a consumer waiting in QueueOut.
     */
    public class CommandQueue<T>{
        private ConcurrentLinkedQueue<byte[]>mQueue=new ConcurrentLinkedQueue<byte[]>();
        public int putIndex=0;
        public synchronized void QueueIn(byte[] data){
            // Empty arrays are refused with IllegalArgumentException, so every array that goes in
            // has a data[0] for the consumer to read.
            if(data.length>0)
                mQueue.offer(data);
            else throw new IllegalArgumentException();
            notify();
        }
        public synchronized byte[] QueueOut(){
            // Waits only when the queue is empty on entry, then polls the head.
            if(mQueue.isEmpty()){
                try{
                    wait();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
            return mQueue.poll();
        }
    }

    public void Blescan(MScanCallback mScanCallback)
    {
        List<ScanFilter> filters = new ArrayList<>();
        ScanFilter f1 = new ScanFilter.Builder().setDeviceName("BBB").build();
        filters.add(f1);
        ScanFilter f2 = new ScanFilter.Builder().setDeviceName("B2-").build();
        filters.add(f2);
        ScanFilter f3 = new ScanFilter.Builder().setDeviceName("B2DFU").build();
        filters.add(f3);
        ScanFilter f4 = new ScanFilter.Builder().setDeviceName("DfuTarg").build();
        filters.add(f4);
    }
    /**
     * Shared LE scan callback. startDiscoverAndConnect sets the target address on it, and
     * discovermacRunnable reads that address and the found flag back.
     */
    MLeScanCallback mLeScanCallback = new MLeScanCallback(BluetoothLEService.this);
    MScanCallback mscanCallback = new MScanCallback(BluetoothLEService.this);

    /**
     * On API above 26 with Constants.closegpsScan off, it connects at once. Otherwise it connects
     * at once only to addresses in scanlist; for any other address it starts a legacy LE scan, and
     * discovermacRunnable ends that scan after 20 s.
     */
    private void startDiscoverAndConnect(String address) {
        if(Build.VERSION.SDK_INT >26&&!Constants.closegpsScan)
        {
            Log.d("connect######", "startDiscoverAndConnect "+address);
            connect(address);
        }else{
            if(mBluetoothAdapter.getRemoteDevice(address)!=null&&scanlist.contains(address))
            {
                connect(address);
            }else {
                // Stopping first removes pending timeouts from an earlier scan, so none of them
                // can end this scan early.
                stopDiscover();
                mLeScanCallback.setMac(address);
                boolean isstart = mBluetoothAdapter.startLeScan(mLeScanCallback);
                // The 20-second timeout is posted only when the scan actually started.
                if (isstart)
                    discoverHandler.postDelayed(discovermacRunnable, 20000L);
            }
        }
    }

    private void startDiscover() {
        // Passes mactivity, which is null until a client has bound and called callBindActicity.
        BleScan.StartScan(mactivity,mBluetoothAdapter,mLeScanCallback,mscanCallback);
    }

    Handler discoverHandler = new Handler();
    /**
     * Stops the LE scan and announces ACTION_SCAN_STOP; stopDiscover removes it from
     * discoverHandler.
     */
    Runnable discoverRunnable = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            Intent msg = new Intent("ACTION_SCAN_STOP");
            sendBroadcast(msg);
        }
    };

    /**
     * Ends the address scan at its 20 s limit. It broadcasts ACTION_SCAN_STOP with the address if
     * the callback saw the pen, and ACTION_RESULT_SCANDEVICE_NOTFOUND otherwise.
     */
    Runnable discovermacRunnable = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (mLeScanCallback.isIshavefound()) {

                Intent msg = new Intent("ACTION_SCAN_STOP");
                msg.putExtra("address", mLeScanCallback.getMac());
                sendBroadcast(msg);
            } else {
                Intent msg = new Intent("ACTION_RESULT_SCANDEVICE_NOTFOUND");
                msg.putExtra("address", mLeScanCallback.getMac());
                sendBroadcast(msg);
            }
        }
    };
    /**
     * Cancels both scan timeouts, stops the LE scan and then broadcasts ACTION_SCAN_STOP, so
     * listeners also get that broadcast when a pen connects or disconnect is called.
     */
    private void stopDiscover() {
        if(discoverHandler!=null) {
            discoverHandler.removeCallbacks(discoverRunnable);
            discoverHandler.removeCallbacks(discovermacRunnable);
        }
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        Intent msg = new Intent("ACTION_SCAN_STOP");
        sendBroadcast(msg);
    }

    /**
     * autoConnectionRunnable uses this 30000 ms form to re-arm itself.
     */
    public void AutoConnection()
    {
            AutoConnection((long)30000);
    }

    /**
     * Schedules autoConnectionRunnable only while Util.isStringNull holds for
     * Constants.connect_mac and the user has not disconnected. Handler.postDelayed queues a
     * separate run for each call, so two calls close together give two attempts.
     */
    public void AutoConnection(long delayMillis){
        Log.d("AutoConnection","AutoConnection connect###### "+ Constants.connect_mac+"  "+Constants.isUserDisconnected);
        if(Util.isStringNull(Constants.connect_mac)&&!Constants.isUserDisconnected) {
            Log.d("AutoConnection","AutoConnection111 connect###### ");
            autoConnectionHandler.postDelayed(autoConnectionRunnable,delayMillis);
        }
    }
    Handler autoConnectionHandler = new Handler();
    /**
     * Tries the pen from Pen.getLastPenMac and then re-arms with a 30 s delay. The loop ends when
     * there is no last address, or when AutoConnection's conditions fail, for example once
     * connect_mac holds an address.
     */
    Runnable autoConnectionRunnable = new Runnable() {
        public void run() {
            Log.d("AutoConnection","AutoConnection2222 connect###### ");
            String mac = Pen.getLastPenMac();
            if(!Util.isStringNull(mac)) {
                Log.d("AutoConnection","delayConnect connect###### ");
                delayConnect(mac);
                AutoConnection();
             }
        }
    };

    /**
     * Drives the link after connect: connection leads to discoverServices, discovery to
     * enableTXNotification, the descriptor write to sendDevice, and notifications feed
     * commandQueue.
     */
    private  final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            String intentAction;
            gatt.getDevice().getAddress();
            Log.d(TAG, getMainLooper().getThread().getId() + " onConnectionStateChange  myTid " + Thread.currentThread().getId());
            Log.d(TAG, " printHexString connect###### @@@@###  " + status + "    " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = "ACTION_GATT_CONNECTED";
                // Stops any scan now that a pen is connected; this also cancels a pending
                // address-scan timeout.
                stopDiscover();
                Constants.isUserDisconnected = false;
                if(!scanlist.contains(gatt.getDevice().getAddress()))
                {
                    scanlist.add(gatt.getDevice().getAddress());
                }
                // Once connect_mac holds an address, AutoConnection schedules no more attempts.
                Constants.connect_mac = gatt.getDevice().getAddress();
                if (gatt.getDevice().getName() != null) {
                    Constants.connect_name = gatt.getDevice().getName();
                } else {
                    Constants.connect_name = "BBBB5";
                }
                Log.d(TAG, " ACTION_SEND_RESPON_STATUS connect######" + Constants.connect_mac + "    " + Constants.connect_name);
                broadcastUpdate(intentAction);
                // discoverServices is started inside this log call; onServicesDiscovered continues
                // the setup.
                Log.i(TAG, " getbluedata AttempmReceiver 111ting to start service discovery:" +
                        gatt.discoverServices());


            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Constants.connect_identify =false;
                DebugUtil.showError(TAG, "printHexString STATE_DISCONNECTED.");
                // Status GATT_SUCCESS on a disconnect sets isUserDisconnected. That blocks
                // AutoConnection until the adapter turns on again or a pen connects.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Constants.isUserDisconnected = true;//主动断开
                }

                // Releases the GATT object and nulls mBluetoothGatt, so the next connect builds a
                // new one instead of calling connect on the old one.
                close();
                intentAction = "ACTION_GATT_DISCONNECTED";
                Constants.connect_mac = "";
                Constants.connect_name = "";
                Log.i(TAG, "getbluedata Disconnected from GATT server.");
                broadcastUpdate(intentAction);
                // Read by the 2000 ms guards in the ACTION_CONNECT branch and in delayConnect.
                closetime =System.currentTimeMillis();
                // Each of the six managers resets its stroke state, so no stroke carries over from
                // the dropped link.
                realtimeManager.initstroke();
                batchManager.initstroke();
                newBatchManager.initstroke();

                realtimeManagerv2.initstroke();
                batchManagerv2.initstroke();
                newBatchManager2.initstroke();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "printHexString  mBluetoothGatt = " + mBluetoothGatt);
                broadcastUpdate("ACTION_GATT_SERVICES_DISCOVERED");
                // Notification setup happens only after a successful discovery; any other status
                // is just logged, and the link stays up without notifications.
                enableTXNotification(gatt);
            }
            else {
                Log.w(TAG, "onServicesDiscovered received: " +status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status){
            // OTA descriptor writes go only to otaGattCallback and never reach sendDevice.
            if (CheckUtil.isOtaUUid(descriptor.getUuid())){
                if (otaGattCallback!=null){
                    UtilMethod.printHexString(descriptor.getValue(),"Peripheral### onDescriptorWrite ");
                    otaGattCallback.onDescriptorWrite(gatt, descriptor, status);
                }
            }else{
                super.onDescriptorWrite(gatt,descriptor,status);
                Log.d(TAG, getMainLooper().getThread().getId() + " onDescriptorWrite  myTid " + Thread.currentThread().getId());
                // A finished non-OTA descriptor write, normally the CCCD write from
                // enableTXNotification, triggers the device-info packet.
                sendDevice();
                mBluetoothDevice = gatt.getDevice();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Only OTA reads are handled here; other reads are dropped.
            if (CheckUtil.isOtaUUid(characteristic.getUuid())) {
                if (otaGattCallback!=null){
                    UtilMethod.printHexString(characteristic.getValue(),"Peripheral### onCharacteristicRead ");
                    otaGattCallback.onCharacteristicRead(gatt,characteristic, status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            UtilMethod.printHexString(data,"aabbccdd encode "+characteristic.getUuid()+"  ");
            // Notifications are decrypted with the pen's address, the same key input that senddata
            // uses for encryption. An empty result would make QueueIn throw on this callback
            // thread.
            data  =  UtilMethod.Decryption_data_stream(gatt.getDevice().getAddress(),data);
            UtilMethod.printHexString(data,"aabbccdd ");
            commandQueue.QueueIn(data);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            // OTA write results go to otaGattCallback; all others go to the base class, whose
            // method is empty.
            if (CheckUtil.isOtaUUid(characteristic.getUuid())){
                UtilMethod.printHexString(characteristic.getValue(),"Peripheral### onCharacteristicWrite ");
                if (otaGattCallback!=null){
                    otaGattCallback.onCharacteristicWrite(gatt,characteristic, status);
                }
            }else{
                super.onCharacteristicWrite(gatt, characteristic, status);
            }
        }
    };


    /**
     * Index of the next replay line; myTextStart resets it and the timer task advances it.
     */
    int timeindexi = 0;
    Timer timer = new Timer();
    /**
     * Replays textdata.replaydata one hex line at a time into the command queue, as if the pen had sent
     * it. Each start takes a new task on a new timer, and the task cancels its own timer once
     * timeindexi reaches drawdata.length.
     */
    TimerTask task(final Timer timer) { return new TimerTask() {
        public void run() {
            if (textdata.drawdata.length <= timeindexi) {
                timer.cancel();
            } else {
                byte[] adata = UtilMethod.HextoByteArray(textdata.replaydata[timeindexi]);
                try {
                    commandQueue.QueueIn(adata);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                timeindexi++;
            }
        }
    }; }

    /**
     * Sends the heartbeat packet {0, 8} and re-posts itself every Constants.bluetooth_heartbeat ms
     * until disconnect or senddata(Intent) removes it.
     */
    Runnable hearthrunnable = new Runnable() {
        @Override
        public void run() {
            byte[]data = new byte[2];
            data[0]=0;
            data[1]=8;
            Log.i("getbluedata ", "printHexString  hearthrunnable "+data);
            senddata(data);
            hearthandler.postDelayed(this, Constants.bluetooth_heartbeat);
        }
    };

    /**
     * Triggered by TEXT_RECIEDATA. It copies drawdata as the replay source and starts a fresh
     * timer that first runs after 1000 ms and then every 20 ms, so 50 lines take about 1 s after
     * that first second.
     */
    public void myTextStart() {
        textdata.replaydata = textdata.drawdata;
        timer.cancel(); // a replay still running stops; the next starts from the first line
        timeindexi = 0;
        timer = new Timer();
        timer.schedule(task(timer), 1 * 1000, 20);
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    public BluetoothLEService() {
    }
    /**
     * Returned by onBind; a bound client passes its Activity in, so startDiscover can hand it to
     * BleScan.
     */
    public class MyBinder extends Binder {
        public void callBindActicity(Activity acity) {
                mactivity= acity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugUtil.showInfo("ondestroy", "####ondestroy");
        DebugUtil.showError(" blueservice", " ondestroy ");
        DebugUtil.showInfo("printHexString","disconnect####  onDestroy 111 ");
        // Asks for a disconnect before the receiver is removed; disconnect also stops scanning and
        // the heartbeat.
        disconnect();
        unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder for each bind; every binder writes the same mactivity field.
        return new MyBinder();
    }
    @Override
    public boolean onUnbind(Intent intent) {
        DebugUtil.showError(" blueservice", " onUnbind ");
        // Closes the GATT without a disconnect request, so no state callback follows: the pen's
        // address and name are cleared here, as that callback would. The receiver and the
        // consumer thread keep running.
        close();
        Constants.connect_mac = "";
        Constants.connect_name = "";
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugUtil.showError(" blueservice", " onstartcommand ");
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs initialize again.
        return START_STICKY;
    }

    /**
     * The managers are built before the consumer thread starts, so the thread never sees a null
     * manager. The thread starts before the adapter checks, so it runs even when this returns
     * false. Returns false when no BluetoothManager or adapter is available.
     */
    public boolean initialize()
    {
        DebugUtil.showError(" blueservice", " initialize ");
        registerBleReceiver();
        DebugUtil.showInfo(TAG,getMainLooper().getThread().getId()+" initialize  myTid "+Thread.currentThread().getId());
        batchManager = new BatchManager(BluetoothLEService.this,sendDataCallback);
        realtimeManager = new RealtimeManager(BluetoothLEService.this,sendDataCallback);
        newBatchManager = new NewBatchManager(BluetoothLEService.this,sendDataCallback);

        realtimeManagerv2 = new RealtimeManagerv2(BluetoothLEService.this,sendDataCallback);
        batchManagerv2 = new BatchManagerv2(BluetoothLEService.this,sendDataCallback);
        newBatchManager2 = new NewBatchManager2(BluetoothLEService.this,sendDataCallback);

        mBluetoothManager = null;
        mBluetoothAdapter = null;
        mBluetoothGatt = null;
        nInvalidPositionCount = 0;
        nMaxInvalidPositionCount = 5;
        CommandConsumerThread commandConsumerThread = new CommandConsumerThread(BluetoothLEService.this, commandQueue);
        commandConsumerThread.start();
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                DebugUtil.showError(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            DebugUtil.showError(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        mBluetoothscanner = mBluetoothAdapter.getBluetoothLeScanner();
        return true;
    }

    public static long connecttime = 0;
    /**
     * Reuses the existing GATT object when it already targets this address; otherwise it closes
     * any old one and opens a direct, non-autoConnect connection. True means only that an attempt
     * started; the result arrives in onConnectionStateChange.
     */
    public boolean connect(final String address) {
        DebugUtil.showInfo("printHexString ", "connect###### connect !!!  " + address);
        // Stamped before the checks, so even a refused call holds off delayConnect for 2000 ms.
        connecttime = System.currentTimeMillis();
        if (mBluetoothAdapter == null || address == null) {
            DebugUtil.showError(TAG, "111 connect###### not initialized or unspecified address. " + address);
            return false;
        }
        if (mBluetoothGatt != null && address.equals(mBluetoothGatt.getDevice().getAddress())) {

            DebugUtil.showError(TAG, "connect###### connect 999999. " + address);
            if (mBluetoothGatt.connect()) {
                DebugUtil.showError(TAG, "connect###### connect 999999. " + address);
                return true;
            } else {
                ToastUtil.show( "connect mBluetoothAdapter mBluetoothGatt null " );
                return false;
            }
        }
        // A GATT object for a different pen is closed before the new one replaces it in the field.
        if (mBluetoothGatt != null) {
            DebugUtil.showError(TAG, "connect###### close 999999. " + address);
            mBluetoothGatt.close();

        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            DebugUtil.showError(TAG, "connect###### getRemoteDevice 999999. " + address);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Transport value 2 is BluetoothDevice.TRANSPORT_LE, which forces an LE link on
            // dual-mode devices.
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback, 2);
        } else {
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        }

        DebugUtil.showError(TAG, "connect###### Disconnected  connect 999999. " + address);
        return true;
    }

    /**
     * Clears the identify flag, stops scanning and the heartbeat, then asks the stack to
     * disconnect. close and the state cleanup follow in the STATE_DISCONNECTED callback.
     */
    public void disconnect() {
        DebugUtil.showInfo("disconnect","printHexString Disconnected i disconnect ");
        Constants.connect_identify = false;
        stopDiscover();
         if (hearthandler!=null)
             hearthandler.removeCallbacks(hearthrunnable);
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * Any explicit send cancels the pending heartbeat, and ACTION_START_HEARTBEAT must be sent
     * again to restart it.
     */
    public void senddata(Intent intent) {
        byte[] data = intent.getByteArrayExtra("data");
        DebugUtil.showInfo("BLE getbluedata", "printHexString  senddata " + UtilMethod.printHexString(data));
        if (hearthandler!=null&&hearthandler.hasCallbacks(hearthrunnable))
        hearthandler.removeCallbacks(hearthrunnable);
        senddata(data);
    }

    /**
     * Does nothing when the address is already the connected pen. Within 2000 ms of the last
     * disconnect or connect call it waits 2000 ms: a call 500 ms after a disconnect runs
     * startDiscoverAndConnect at 2500 ms. The delayed run does not check the connected address
     * again.
     */
    public void delayConnect(String mac){
        Log.i(TAG, "delayConnect. "+(System.currentTimeMillis()-closetime));
        if(!Constants.connect_mac.equals(mac)) {
            if (System.currentTimeMillis() - closetime < 2000||System.currentTimeMillis() - connecttime < 2000) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDiscoverAndConnect(mac);
                    }
                }, 2000);
                }
                else {
                    startDiscoverAndConnect(mac);
                }
        }
    }

    /**
     * Each call posts another run, so two calls start two heartbeat chains; removeCallbacks in
     * disconnect and senddata(Intent) clears all of them.
     */
    public void sendheartbeat() {
        hearthandler.postDelayed(hearthrunnable, Constants.bluetooth_heartbeat);
    }

    /**
     * Returns at once when there is no GATT; otherwise it releases the GATT and nulls the static
     * field, so a second call does nothing.
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        Log.w(TAG, "mBluetoothGatt closed");
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        DebugUtil.showError(TAG, "printHexString Disconnected  close .");
    }

    /**
     * Logs the UUID and service of each characteristic once for every read, write,
     * write-without-response, notify and indicate flag it has, so a characteristic with several
     * flags is logged several times. It changes no state.
     */
    private void initServiceAndChara() {
        List<BluetoothGattService> mGattServices = mBluetoothGatt.getServices();
        for (BluetoothGattService service : mGattServices) {
            List<BluetoothGattCharacteristic> mGattCharacteristics = service
                    .getCharacteristics();
            DebugUtil.showError(TAG, "printHexString Disconnected mBluetoothGatt.getServices=");
            for (BluetoothGattCharacteristic characteristic : mGattCharacteristics) {
                int charaProp = characteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    UUID read_chara = characteristic.getUuid();
                    UUID read_service = service.getUuid();

                    DebugUtil.showError(TAG, "printHexString Disconnected 11read_chara=" + read_chara + "----read_service=" + read_service);

                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    UUID write_chara = characteristic.getUuid();
                    UUID write_service = service.getUuid();

                    DebugUtil.showError(TAG, "printHexString Disconnected 22write_chara=" + write_chara + "----write_service=" + write_service);

                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    UUID write_chara = characteristic.getUuid();
                    UUID write_service = service.getUuid();

                    DebugUtil.showError(TAG, "printHexString Disconnected 33write_chara=" + write_chara + "----write_service=" + write_service);

                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    UUID notify_chara = characteristic.getUuid();
                    UUID notify_service = service.getUuid();

                    DebugUtil.showError(TAG, "printHexString Disconnected 44notify_chara=" + notify_chara + "----notify_service=" + notify_service);

                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    UUID indicate_chara = characteristic.getUuid();
                    UUID indicate_service = service.getUuid();

                    DebugUtil.showError(TAG, "printHexString Disconnected 55indicate_chara=" + indicate_chara + "----indicate_service=" + indicate_service);

                }
            }

        }
    }

    /**
     * The managers' only way to reach the pen: each byte array they pass is sent through senddata.
     */
    Callback sendDataCallback = new Callback() {
        @Override
        public void callback(Object object) {
            byte[] data = (byte[]) object;
            senddata(data);
        }
    };

    /**
     * Runs encryption and the write on a new thread for each call, so callers such as the consumer
     * thread and GATT callbacks do not wait, even when writeRXCharacteristic sleeps 1 s after a
     * failed write. The data is dropped when no GATT is open.
     */
    private void senddata(byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized(this) {
                    if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                        UtilMethod.printHexString(data, "0 senddata11 ");
                        byte[] encrypted = UtilMethod.Encryption_data_stream(mBluetoothGatt.getDevice().getAddress(), data);
                        UtilMethod.printHexString(encrypted, " senddata ");
                        writeRXCharacteristic(encrypted);
                    }
                }
            }
        }).start();
    }

    /**
     * initServiceAndChara below reads the mBluetoothGatt field, not gatt.
     */
    public void enableTXNotification(BluetoothGatt gatt) {
        // The default service and TX pair switches to the alternate pair when the name matches one
        // of the substrings.
        UUID serviceUuid = RX_SERVICE_UUID;
        UUID txCharUuid = TX_CHAR_UUID;
        String pen_name = gatt.getDevice().getName();
        if(pen_name!=null&&(pen_name.contains("UBTPen")||pen_name.contains("BP31")||pen_name.contains("BP811"))){
            serviceUuid = RX_SERVICE_UUID1;
            txCharUuid = TX_CHAR_UUID1;
        }
        Log.d("printHexString", "printHexString  enableTXNotification 000 ");

        // Asks for a high-priority connection interval before setup; the result is only printed.
        boolean ishight = gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        System.out.println("High Conn2:" + ishight);
        DebugUtil.showError("printHexString", "printHexSenableTXNotificationtring  enableTXNotification 000%%% ");
        BluetoothGattService RxService = gatt.getService(serviceUuid);
        Log.d("printHexString", "printHexString  enableTXNotification 111 ");
        initServiceAndChara();
        // A pen without the chosen service is disconnected. A missing TX characteristic only
        // returns, and the link stays up without notifications.
        if (RxService == null) {
            showMessage("Rx service not found!");
            Log.d("printHexString", "disconnect   111 ");
            disconnect();
            return;
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(txCharUuid);
        if (TxChar == null) {
            showMessage("Tx charateristic not found!");
            DebugUtil.showError("printHexString", "printHexString Disconnected  enableTXNotification 2224444 ");
            return;
        }
        DebugUtil.showError("printHexString", "printHexString  enableTXNotification 333 ");
        // Notifications need both the local setCharacteristicNotification call and the CCCD write
        // to the pen; onDescriptorWrite continues once that write completes.
        gatt.setCharacteristicNotification(TxChar, true);
        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        boolean iswrite = gatt.writeDescriptor(descriptor);
        Log.d("printHexString", "printHexString  iswriteDescriptor " + iswrite);
    }


    /**
     * Looks up RX on the service chosen by name and writes the value. If the write is refused, it
     * waits 1 s and tries once more, logging the second result. A missing service or
     * characteristic broadcasts DEVICE_DOES_NOT_SUPPORT_UART.
     */
    public void writeRXCharacteristic(byte[] value) {
        if (mBluetoothGatt==null){
            return;
        }
        boolean ishight = mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        System.out.println("High Conn3:" + ishight);
        // Checked again because mBluetoothGatt is static, and close on another thread can null it
        // between the two reads.
        if (mBluetoothGatt==null){
            return;
        }
        String pen_name = mBluetoothGatt.getDevice().getName();
        UUID    serviceUuid = RX_SERVICE_UUID;
        UUID     rxCharUuid =  RX_CHAR_UUID;
        showMessage("name is null !");
        // A null name keeps device_name from an earlier write, so the service choice follows the
        // last named pen.
        if (pen_name !=null){
            device_name = pen_name;
        }
        if(device_name!=null&&(device_name.contains("UBTPen")||device_name.contains("BP31")||device_name.contains("BP811"))){
            serviceUuid = RX_SERVICE_UUID1;
            rxCharUuid = RX_CHAR_UUID1;
        }
        if (mBluetoothGatt.getDevice()!=null) {
            Log.i("printHexString", "disconnect####  DEVICE_DOES_NOT_SUPPORT_UART getAddress " + mBluetoothGatt.getDevice().getAddress());
        }
        Log.i("printHexString", "disconnect####  DEVICE_DOES_NOT_SUPPORT_UART name " + pen_name);

        BluetoothGattService RxService = mBluetoothGatt.getService(serviceUuid);
        Log.d("printHexString", "disconnect####  DEVICE_DOES_NOT_SUPPORT_UART 111 "+serviceUuid);
        if (RxService == null) {
            Log.e("printHexString", "disconnect####  DEVICE_DOES_NOT_SUPPORT_UART 111 "+serviceUuid);
            showMessage("Rx service not found!");
            broadcastUpdate("DEVICE_DOES_NOT_SUPPORT_UART");
            return;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(rxCharUuid);
        if (RxChar == null) {
            showMessage("Rx charateristic not found!");
            broadcastUpdate("DEVICE_DOES_NOT_SUPPORT_UART");
            return;
        }
        RxChar.setValue(value);
        boolean status = mBluetoothGatt.writeCharacteristic(RxChar);
        // A false return means the stack did not accept the write, for example while another GATT
        // operation is pending; the second attempt's result is only logged.
        if (status==false) {

            try {
                Thread.sleep(1000);
                DebugUtil.showError("######", "time$$$####writeCharacteristic 2222 " + status);
                DebugUtil.showInfo("######", "time$$$####writeCharacteristic 2222 " + mBluetoothGatt.writeCharacteristic(RxChar));



            } catch (InterruptedException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
                DebugUtil.showError("######", "time$$$####writeRXCharacteristic "+e.getMessage());
            }

        }
    }

    /**
     * Sends the packet built by BlueCommand.getsendDevice once notifications are on, through the
     * same encrypting senddata path.
     */
    public void sendDevice() {
        byte[] data = BlueCommand.getsendDevice(BluetoothLEService.this);
        Log.d("getbluedata ", "getbluedata sendACK str_send  " + UtilMethod.getStringFromBytes(data, 0, data.length));
        senddata(data);
    }

    private void showMessage(String msg) {
        DebugUtil.showError(TAG, msg);
    }

    /**
     * Loops forever on the one queue, so packets are handled one at a time in arrival order.
     */
    public class CommandConsumerThread extends Thread {
        private CommandQueue commandQueue;
        Context context;
        public CommandConsumerThread( Context context, CommandQueue commandQueue) {
            this.commandQueue = commandQueue;
            this.context = context;
        }

        public void run() {
            while(true) {
                byte[] data = commandQueue.QueueOut();
                // First byte 0 means realtime data, and the second byte picks the kind: 1 goes to
                // realtimeManager, 28 to realtimeManager with 6, 32 to realtimeManagerv2 with 6,
                // and any other value is a status packet. Such packets need at least two bytes.
                if (data[0] == 0) {
                    UtilMethod.printHexString(data);
                    if (data[1] == 1) {
                        try {
                            // timegetdata is refreshed for every packet routed to a manager, but
                            // not for status or unknown packets.
                            Constants.timegetdata = System.currentTimeMillis();
                            realtimeManager.Receive(data);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (data[1] == 28) {
                        try {
                            Constants.timegetdata = System.currentTimeMillis();
                            realtimeManager.Receive(data,6);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (data[1] == 32) {
                        UtilMethod.printHexString(data," COMMAND_LESS_REALTIME_COORD_v2  ");
                        try {
                            Constants.timegetdata = System.currentTimeMillis();
                            realtimeManagerv2.Receive(data,6);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Status packets go to BlueCommand with the address and name recorded when
                        // the pen connected.
                        BlueCommand.getNostatusData(BluetoothLEService.this, data, Constants.connect_mac, Constants.connect_name);
                    }

                } else if (data[0] == 1) {
                    Constants.timegetdata = System.currentTimeMillis();
                    UtilMethod.printHexStringstaus(data);
                    batchManager.Receive(data);
                } else if (data[0] == 2) {
                    Constants.timegetdata = System.currentTimeMillis();
                    UtilMethod.printHexStringstaus(data);
                    try {
                        newBatchManager.Receive(data);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }else if (data[0] == 6) {
                    Constants.timegetdata = System.currentTimeMillis();
                    UtilMethod.printHexStringstaus(data);
                    batchManagerv2.Receive(data);
                } else if (data[0] == 7) {
                    Constants.timegetdata = System.currentTimeMillis();
                    UtilMethod.printHexStringstaus(data);
                    batchManagerv2.Receive(data);
                }else if (data[0] == 8) {
                    Constants.timegetdata = System.currentTimeMillis();
                    UtilMethod.printHexStringstaus(data);
                    newBatchManager2.Receive(data);
                }else if (data[0] == 9) {
                    Constants.timegetdata = System.currentTimeMillis();
                    UtilMethod.printHexStringstaus(data);
                    newBatchManager2.Receive(data);
                } else {
                    // Packets with any other first byte are only logged.
                    Log.d("BLE getbluedata", "printHexString " + UtilMethod.printHexString(data));
                }
            }
        }
    }
}

/*
 * Lets the user find a nearby device over Bluetooth LE and bind it to this phone. Starting the
 * page asks for Bluetooth and location, then runs a 30-second scan whose results fill a
 * BlueAdapter list, while a second timer closes the page if that list is still empty. Tapping a
 * listed device stops the scan and connects through BlueCommand. The outcome comes back as
 * app-internal broadcasts to mGattUpdateReceiver, which may ask for the bound phone number, stores
 * the device with Pen.insertOrUpdateData and finishes with result 1. select_name and select_mac
 * carry the tapped device from the tap to that broadcast.
 */
package com.dalrilor.bibinotes.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.adapter.BlueAdapter;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DialogCommon;
import com.dalrilor.bibinotes.common.DialogEditBox;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.iface.ConnectionInterface;
import com.dalrilor.bibinotes.model.Pen;
import com.dalrilor.bibinotes.view.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class CreatePen2Activity extends BaseActivity implements View.OnClickListener {
    String TAG = "CreatePen2Activity";
    int time = 60;
    PullToRefreshScrollView pulllist;
    BlueAdapter mblueAdapter;
    RecyclerView rc_list;
    RelativeLayout rl_empty;
    RelativeLayout rl_next;
    ImageView img_progress;
    TextView btn_next;
    BluetoothAdapter mBtAdapter;
    /**
     * Name and address of the last device accepted by the tap callback, empty until then; the
     * bind-success branch reads them to store the device and to pick the time format.
     */
    String select_name = "";
    String select_mac = "";
    Dialog dialog;
    BluetoothLeScanner mBluetoothscanner;
    /**
     * Number typed into the re-bind dialog; AskBindDialog clears it each time that dialog opens,
     * and the bind-success branch may store it in place of the phone string the device reports.
     */
    String bindphone="";
    /**
     * initView creates mHandler, which scanLeDevice needs; onStart runs after onCreate, so the
     * handler exists before the first scan.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpen2);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    protected void onStart() {
        super.onStart();
        // Starts the 30 s no-device check on the separate handler, so the stop timer that
        // scanLeDevice resets on mHandler never cancels it.
        handler.postDelayed(runnable, SCAN_PERIOD);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Asks the user to turn Bluetooth on if it is off.
        if (!mBtAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        // startActivityForResult returns at once, so the adapter is still off here and this dialog
        // appears alongside the system request. Choosing yes calls enable() directly, and the
        // resulting STATE_ON broadcast restarts the scan through mReceiver.
        if (!mBtAdapter.isEnabled()) {
            DialogCommon.Builder builder = new DialogCommon.Builder(this);
            builder.setTitle("手机蓝牙未打开\uFF0C是否打开蓝牙？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mBtAdapter.enable();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        // Only a warning: the scan still starts with GPS off.
        if (!isLocationOpen()) {
            ToastUtil.show("gps定位未开\uFF0C可能导致无法找到设备。");
        }

        // Request code 102 is not checked on return; onRequestPermissionsResult restarts the scan
        // whenever fine location comes back granted.
        if (!checkPermission()) {
            Log.d("grantResults[i]", "grantResults[i]");
            ToastUtil.show("gps定位未授权\uFF0C可能导致无法找到设备。");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d("grantResults[i]", "grantResults[i]2233");
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 102);
            }
        }
        // Registered before the first scan so that a STATE_ON broadcast after the user enables
        // Bluetooth is caught and starts the scan.
        registerBleReceiver();
        // getBluetoothLeScanner exists from API 21 and is fetched here and again when Bluetooth
        // turns on. While it is null, Blescan and stopscan skip the LE scanner.
        if (Build.VERSION.SDK_INT>=21) {
            mBluetoothscanner = mBtAdapter.getBluetoothLeScanner();
        }
        scanLeDevice(true);
    }

    @Override
    public void initView() {
        super.initView();
        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        rl_next = (RelativeLayout) findViewById(R.id.rl_next);
        rl_next.setOnClickListener(this);
        img_progress = (ImageView) findViewById(R.id.img_progress);
        btn_next = (TextView) findViewById(R.id.btn_next);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 102);
            }
        }
        // The handler that carries only the scan stop timer; scanLeDevice clears all of its
        // pending messages before posting a new one.
        mHandler = new Handler();
        pulllist = (PullToRefreshScrollView) findViewById(R.id.pulllist);
        pulllist.setMode(PullToRefreshBase.Mode.DISABLED);
        rc_list = (RecyclerView) findViewById(R.id.rc_list);
        initlist();
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from inside the app, which
        // is where the bind results come from.
        ContextCompat.registerReceiver(this, mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * All three actions are plain app-defined strings, not system actions, matched by exact text
     * in mGattUpdateReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SEND_RESPON_STATUS");
        intentFilter.addAction("ACTION_BINDPHONE");
        intentFilter.addAction("ACTION_ASK_BINDPHONE");
        return intentFilter;
    }

    /**
     * The list starts empty and grows only through addDevice in the scan callbacks. The callback
     * field is an instance initializer, so it already exists when this runs from onCreate.
     */
    public void initlist() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mblueAdapter = new BlueAdapter(this, callback);
        rc_list.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rc_list.setHasFixedSize(true);
        rc_list.setNestedScrollingEnabled(false);
        pulllist.setMode(PullToRefreshBase.Mode.DISABLED);
        rc_list.setAdapter(mblueAdapter);
        rc_list.setVisibility(View.VISIBLE);
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned; from API 23 both fine
     * and coarse location must be granted for true.
     */
    public Boolean checkPermission() {
        Boolean isfine = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isfine = true;
            isfine = isfine && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            isfine = isfine && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            isfine = isfine && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            isfine = true;
        }
        return isfine;
    }

    /**
     * Only the GPS provider is checked; network location being on does not count, and below API 23
     * the check is skipped and true is returned.
     */
    public boolean isLocationOpen() {
        boolean gps = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return gps;
    }

    /**
     * Each scan start first drops the current BlueCommand connection, with
     * Constants.isUserDisconnected set beforehand, so scanning begins with no device connected.
     */
    public void Blescan() {
        Constants.isUserDisconnected = true;
        BlueCommand.disconnect(this);
        if (Build.VERSION.SDK_INT >= 21) {
            List<ScanFilter> filters;
            ScanSettings settings;
            filters = new ArrayList<ScanFilter>();
            // The filter is keyed on manufacturer id 89 with no data pattern, so on API 21 and up
            // only advertisements carrying that manufacturer id reach mScanCallback.
            ScanFilter filter = new ScanFilter.Builder().setManufacturerData(89,null).build();
            filters.add(filter);
            settings = new ScanSettings.Builder()
                    .build();
            if (mBluetoothscanner != null) {
                mBluetoothscanner.startScan(filters,settings,mScanCallback);
            }
        } else {
            // Before API 21 there is no filter, so every LE device in range is passed to
            // mLeScanCallback.
            mBtAdapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d("grantResults[i] ", "grantResults[i] " + grantResults[i]+ "  " +permissions[i]);
                // 判断用户是否同意获取权限
                if (grantResults[i]==PackageManager.PERMISSION_GRANTED) {
                    stopscan();
                    scanLeDevice(true);
                }else if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                    // A denial ends handling with no further action; the scan keeps whatever state
                    // it had.
                    return;
                }
            }
        }
    }



    /**
     * Stopping needs the same callback object that started the scan, which is why both callbacks
     * are fields rather than built per call.
     */
    public void stopscan(){
        if (Build.VERSION.SDK_INT >= 21) {
            // The LE scanner is null while Bluetooth is off.
            if (mBluetoothscanner != null) {
                mBluetoothscanner.stopScan(mScanCallback);
            }
        } else {
            mBtAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Passing false only stops the scan; true starts a 30 s scan and replaces any earlier stop
     * timer.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Clearing first means repeated starts leave one stop timer, counted from the latest
            // start, not the first.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopscan();
                    invalidateOptionsMenu();
                    img_progress.setVisibility(View.GONE);
                    btn_next.setText("搜索设备");
                }
            }, SCAN_PERIOD);
            // Started after the timer is posted, so even a scan that cannot start (scanner null)
            // still resets the button after 30 s.
            Blescan();
        } else {
            stopscan();
        }
        invalidateOptionsMenu();
    }

    /**
     * Used only to launch the system enable dialog; onActivityResult switches on resultCode, and
     * that dialog returns RESULT_OK (-1) or RESULT_CANCELED (0), which match neither case.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                // Work is posted with runOnUiThread because it changes the adapter and views.
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    // 在此处调用发现新设备的方法
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("scan","onDestroycreateactivity scan  "+device.getAddress());
                            // A true result from addDevice refreshes at once and stamps scan_time;
                            // other results refresh only if more than 2000 ms passed. Example:
                            // true at t=0 refreshes, a result at t=1500 does not, one at t=2100
                            // does and restamps.
                            if(mblueAdapter.addDevice(device, rssi)){
                                scan_time=System.currentTimeMillis();
                                pulllist.setVisibility(View.VISIBLE);
                                mblueAdapter.sortData();
                                //排序用
                                mblueAdapter.notifyDataSetChanged();
                            }else{
                                if(System.currentTimeMillis()-scan_time>2000){
                                    scan_time=System.currentTimeMillis();
                                    mblueAdapter.sortData();
                                    //排序用
                                    mblueAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            };

    /**
     * Used on API 21 and up with the filtered scanner; the list update and 2000 ms refresh
     * throttle match mLeScanCallback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // 在此处调用发现新设备的方法
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            Log.d("scan","onDestroycreateactivity scan22  "+device.getAddress());
            if(mblueAdapter.addDevice(device, rssi)){
                scan_time=System.currentTimeMillis();
                pulllist.setVisibility(View.VISIBLE);
                mblueAdapter.sortData();
                //排序用
                mblueAdapter.notifyDataSetChanged();
            }else{
                if(System.currentTimeMillis()-scan_time>2000){
                    scan_time=System.currentTimeMillis();
                    mblueAdapter.sortData();
                    //排序用
                    mblueAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Holds only the no-device check, kept apart from mHandler so the two timers can be cleared
     * independently.
     */
    final Handler handler = new Handler();
    /**
     * Milliseconds; 30000 is both the scan length and the delay before the empty-list check.
     */
    private static final long SCAN_PERIOD = 30000;
    private Handler mHandler;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Closes the page when no device was found
            if(mblueAdapter.getItemCount()<=0) {
                ToastUtil.show("未找到设备。");
                finish();
            }
        }
    };

    /**
     * Unregisters both receivers, stops any scan while Bluetooth is on, and cancels the no-device
     * check so it cannot call finish on a destroyed page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        unregisterReceiver(mGattUpdateReceiver);
        Log.d("onDestroy ","onDestroycreateactivity");
        // BluetoothLeScanner.stopScan throws while the adapter is off.
        if (mBtAdapter.isEnabled()) {
            stopscan();
        }
        Log.d("onDestroy ","onDestroycreateactivity11");
        // removeCallbacks drops every pending copy of the runnable, including those posted by
        // repeated onStart calls.
        handler.removeCallbacks(runnable);
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    /**
     * The scan toggle has no separate state flag: the visibility of img_progress decides whether a
     * tap stops or starts scanning.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_next:
                // Without location permission the tap only shows a warning and neither starts nor
                // stops scanning.
                if (!checkPermission()) {
                    Log.d("grantResults[i]", "grantResults[i]");
                    ToastUtil.show("gps定位未授权\uFF0C可能导致无法找到设备。");
                } else {
                    if (img_progress.getVisibility() == View.VISIBLE) {
                        img_progress.setVisibility(View.GONE);
                        btn_next.setText("搜索设备");
                        stopscan();
                    } else {
                        img_progress.setVisibility(View.VISIBLE);
                        btn_next.setText("停止搜索");
                        scanLeDevice(true);
                    }
                }
                break;
        }
    }
    /**
     * Time of the last list refresh from a scan result; drives the 2000 ms refresh throttle in
     * both scan callbacks.
     */
    long scan_time=0;
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * A child page's result of 1 or 2 is passed up as this page's result and the page closes; any
     * other result code leaves the page open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 2:
                setResult(2);
                finish();
                break;
            case 1:
                setResult(1);
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Registered in registerBleReceiver; besides the state handling, ACTION_GATT_CONNECTED is only
     * logged.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    Log.e(TAG, "BluetoothListenerReceiver ####### ACTION_STATE_CHANGED");
                    // A missing extra gives 0, which matches none of the STATE_ constants (10 to
                    // 13). STATE_ON also fetches the LE scanner and starts a scan; the other
                    // states are only logged.
                    final int ss = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (ss) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e(TAG, "BluetoothListenerReceiver ####### STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e(TAG, "BluetoothListenerReceiver ####### STATE_ON");
                            if (Build.VERSION.SDK_INT>=21) {
                                mBluetoothscanner = mBtAdapter.getBluetoothLeScanner();
                            }
                            scanLeDevice(true);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e(TAG, "BluetoothListenerReceiver ####### STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            Log.e(TAG, "BluetoothListenerReceiver ####### STATE_OFF");
                            break;
                    }
                    break;
                case "ACTION_GATT_CONNECTED":
                    Log.e(TAG, "ACTION_GATT_CONNECTED ####### " + "STATE_OFF");
                    break;
                default:
                    break;
            }

        }
    };



    /**
     * Called on each onStart and unregistered in onDestroy; registered without export flags,
     * unlike mGattUpdateReceiver.
     */
    private void registerBleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        registerReceiver(mReceiver, intentFilter);
    }

    boolean isclickbind=false;

    //回复设备空的绑定手机号
    public void BindDialog(){
        // Called only from mGattUpdateReceiver on ACTION_BINDPHONE.
        BlueCommand.sendresponsephone(this,"");
    }
    //插入绑定数据
    public void insertdata(){
            // Stores the selected device with an empty phone; nothing is stored when
            // Util.isStringNull(select_mac) holds, e.g. before any device was tapped.
            if(!Util.isStringNull(select_mac)) {
                Log.d("insertdata "," insertdataselect_mac "+ select_mac + " " +select_name);
                Pen.insertOrUpdateData(select_mac,select_name,"");
            }
    }

    public void insertdata(String phone){
        // Same guard as insertdata(), storing the given phone with the selected device.
        if(!Util.isStringNull(select_mac)) {
            Log.d("insertdata "," insertdataselect_mac11 "+ select_mac + " " +select_name);
            Pen.insertOrUpdateData(select_mac,select_name,phone);
        }
    }


    /**
     * Chooses between the two bind-success paths: true stores the device without a phone and opens
     * BindPhoneActivity, false stores it with a phone here and sends the time.
     */
    boolean isclickbindphone = false;
    //弹出请求绑定弹框
    public void AskBindDialog(String mac,String name,final String value) {
        // Cleared first so a number typed for an earlier prompt is not reused.
        bindphone="";
        // The dialog reports type 0 for cancel, which disconnects, and type 1 with the typed text,
        // which is kept in bindphone and sent to the device; the device's answer arrives later as
        // ACTION_SEND_RESPON_STATUS.
        DialogEditBox.showDialog(CreatePen2Activity.this, "该设备已经注册过手机，请输入尾号是"+ value +"的手机号重新绑定。", "手机号:", "", new CommonInterface() {
            @Override
            public void callback(int type, Object o) {
                switch(type) {
                    case 0:
                        BlueCommand.disconnect(CreatePen2Activity.this);
                        break;
                    case 1:
                      String phone = Util.getStrbyobj(o);
                        bindphone=phone;
                        Log.d("sendresponsephone ","printHexString sendresponsephone 44 ");
                        BlueCommand.sendresponsephone(CreatePen2Activity.this,phone);
                        break;
                }
            }

            @Override
            public void callback(Object o) {

            }

        });
    }


    /**
     * Time of the last accepted list tap; starting at 0 lets the first tap through.
     */
    long clicktime=0;
    ConnectionInterface callback = new ConnectionInterface() {
        @Override
        public void callback(String name, String mac) {
            // Taps within 10000 ms of the last accepted one are ignored. Example: a tap at t=0
            // connects, one at t=4000 is dropped, one at t=10500 connects again.
            if(System.currentTimeMillis()-clicktime>10000) {
                stopscan();
                clicktime=System.currentTimeMillis();

                // The loading dialog stays up until mGattUpdateReceiver receives any of its
                // actions.
                LoadingDialog.showDialogForLoading(CreatePen2Activity.this);
                select_name = name;
                select_mac = mac;
                BlueCommand.connect(CreatePen2Activity.this,mac);
            }
        }
    };
    /**
     * Receives the device's answers after a tap connects: a bind status, a request for a phone, or
     * a demand for the previously bound phone.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
           // Cancelled for every action received, before the action is checked.
           LoadingDialog.cancelDialogForLoading();
            Log.d("getbluedata ","getbluedata onReceive ACTION_SEND_RESPON_STATUS");
            if ("ACTION_SEND_RESPON_STATUS".equals(action)) {
                Bundle bundle = intent.getExtras();
                if(bundle !=null) {
                    byte status = bundle.getByte("status");
                    // Any status other than the success constant, and a broadcast with no extras,
                    // both count as failure and disconnect.
                    if (status == Constants.BLUETOOTH_RESPON_BIND_SUCESS) {
                        if(isclickbindphone){
                            insertdata();
                            Intent i = new Intent(CreatePen2Activity.this, BindPhoneActivity.class);
                            i.putExtra("mac", select_mac);
                            i.putExtra("name", select_name);
                            startActivity(i);
                        }else{
                            ToastUtil.show("连接成功");
                            String bindphoneStr = bundle.getString("phone");
                            Log.d("BindDialog","printHexString 0 insert dat a 11");
                            if(bindphoneStr!=null) {
                                if(!Util.isStringNull(bindphone)) {
                                    // bindphone is kept only when the device's string occurs in it
                                    // past position 0. Example: typed 13800001234 and device 1234
                                    // give index 7, so the full typed number is stored; if the
                                    // strings are equal the index is 0 and the device's string is
                                    // stored, which is the same value.
                                    if (bindphone.lastIndexOf(bindphoneStr) > 0) {
                                        insertdata(bindphone);
                                    } else {
                                        insertdata(bindphoneStr);
                                    }
                                }else {
                                    insertdata(bindphoneStr);
                                }
                            }else {
                                insertdata();
                            }
                            Log.d("BindDialog","printHexString 0 insert dat a 22");
                            // Names starting with BBBB8 get time format 1, all others 0.
                            if (select_name.startsWith("BBBB8")) {
                                 BlueCommand.sendTime(CreatePen2Activity.this, 1);
                            } else {
                                BlueCommand.sendTime(CreatePen2Activity.this, 0);
                            }
                        }
                        if(dialog!=null) {
                            dialog.dismiss();
                        }
                        // Result 1 tells the calling page a device was bound; the page then
                        // closes.
                        CreatePen2Activity.this.setResult(1);
                        finish();
                    }else{
                        ToastUtil.show("连接失敗");
                        BlueCommand.disconnect(CreatePen2Activity.this);
                    }
                }else{
                    ToastUtil.show("连接失敗");
                    BlueCommand.disconnect(CreatePen2Activity.this);
                }

            } else if ("ACTION_DATA_AVAILABLE".equals(action)) {
            } else if ("ACTION_BINDPHONE".equals(action)) {
                //回复设备空的绑定手机号
                BindDialog();
            } else if ("ACTION_ASK_BINDPHONE".equals(action)) {
                //设备绑定过别的手机号
                Bundle b = intent.getExtras();
                // Without extras the prompt is not shown and the loading dialog, already cancelled
                // above, leaves the page idle.
                if (b!=null){
                    String mac=b.getString("mac");
                    String name=b.getString("name");
                    String value=b.getString("value");
                    AskBindDialog(mac,name,value);
                }
            }
        }
    };
    DialogCommon.Builder builder = new DialogCommon.Builder(this);
}

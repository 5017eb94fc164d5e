/*
 * Finds nearby pens over Bluetooth, connects to the one the user picks, and saves it through Pen
 * once the pen confirms a bind. Each scan first drops any current connection, then uses either the
 * platform companion-device chooser (API above 26 unless Constants.closegpsScan is set) or the
 * legacy LE scan that fills BlueAdapter. A row tap or a chooser pick stores select_name/select_mac
 * and calls BlueCommand.connect. Broadcasts from the connection layer then drive the rest: a bind
 * prompt, a request for an already-registered phone number, and a status reply that either saves
 * the pen and finishes with result 1 or disconnects.
 */
package com.dalrilor.bibinotes.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.util.regex.Pattern;

public class MyDeviceSelectionActivity extends BaseActivity implements View.OnClickListener {
    String TAG = "MyDeviceSelectionActivity";
    /**
     * Holds the most recent BindDialog so the bind-success branch and onDestroy can dismiss it.
     */
    Dialog dialog;
    BluetoothAdapter mBtAdapter;

    private CompanionDeviceManager deviceManager;

    private BluetoothDeviceFilter deviceFilter;
    private AssociationRequest pairingRequest;
    private static final int SELECT_DEVICE_REQUEST_CODE = 42;

    /**
     * Seconds left in the BindDialog countdown, reset to 60 when each BindDialog opens and after
     * each timeout.
     */
    int time = 60;
    /**
     * Name and address of the pen last chosen, set before each connect and read by insertdata and
     * by the BindPhoneActivity launch.
     */
    String select_name = "";
    String select_mac = "";
    /**
     * Phone number typed in AskBindDialog; cleared each time that dialog opens.
     */
    String bindphone = "";
    /**
     * Time in ms of the last list refresh by the LE callback, used to limit redraws for devices
     * already listed.
     */
    long scan_time = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpen2);
        AppManager.getAppManager().addActivity(this);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        initView();

    }
    @Override
    protected void onStart() {
        super.onStart();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // startActivityForResult returns without waiting for the user, so the check below still
        // sees the adapter off in the same pass and the DialogCommon prompt is shown as well.
        if (!mBtAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        if (!mBtAdapter.isEnabled()) {
            final DialogCommon.Builder builder = new DialogCommon.Builder(MyDeviceSelectionActivity.this);

            builder.setTitle("手机蓝牙未打开，是否打开蓝牙？");

            builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mBtAdapter.enable();
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            builder.create().show();
        }
        // Registers mReceiver for adapter state changes and the ACTION_GATT_CONNECTED broadcast;
        // this runs on every onStart, while onDestroy unregisters it.
        registerBleReceiver();
    }


    /**
     * Called by BlueAdapter when a listed device is picked: stops the legacy LE scan so no further
     * results arrive, remembers the pen for insertdata and BindPhoneActivity, then connects to its
     * address.
     */
    ConnectionInterface callback = new ConnectionInterface() {
        @Override
        public void callback(String name, String mac) {
            mBtAdapter.stopLeScan(mLeScanCallback);

            select_name = name;
            select_mac = mac;
            BlueCommand.connect(MyDeviceSelectionActivity.this, mac);

        }
    };


    /**
     * Binds views, creates mHandler before scanDevice can post to it, builds the list, and
     * registers mGattUpdateReceiver as not exported so only broadcasts from this app reach it,
     * then starts the first scan.
     */
    @Override
    public void initView() {
        super.initView();


        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        rl_next = (RelativeLayout)findViewById(R.id.rl_next);
        rl_next.setOnClickListener(this);
        
        img_progress = findViewById(R.id.img_progress);

        btn_next= findViewById(R.id.btn_next);


        // scanLeDevice posts its timed stop to this handler, so it must exist before the
        // scanDevice call below.
        mHandler = new Handler();

        pulllist = (PullToRefreshScrollView) findViewById(R.id.pulllist);
        pulllist.setMode(PullToRefreshBase.Mode.DISABLED);
        rc_list = (RecyclerView) findViewById(R.id.rc_list);

        initlist();

        ContextCompat.registerReceiver(this, mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        scanDevice();
    }



    /**
     * Sets the shared Constants.isUserDisconnected flag to true, drops any current connection, and
     * chooses the scan path. Build.VERSION_CODES.O is 26 and the test is strict, so on API 26 the
     * legacy LE scan runs; on API 27 or later the companion chooser runs unless closegpsScan is
     * true.
     */
    public void scanDevice() {
        Constants.isUserDisconnected = true;
        BlueCommand.disconnect(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && !Constants.closegpsScan) {
            initble();
        } else {
            scanLeDevice(true);
        }
    }


    /**
     * Lists the three custom actions mGattUpdateReceiver reacts to: the bind status reply, the
     * bind prompt and the phone-number request.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SEND_RESPON_STATUS");
        intentFilter.addAction("ACTION_BINDPHONE");
        intentFilter.addAction("ACTION_ASK_BINDPHONE");
        return intentFilter;
    }

    PullToRefreshScrollView pulllist;
    BlueAdapter mblueAdapter;

    RecyclerView rc_list;

    /**
     * The adapter gets this activity's callback, so a row tap leads into connect. Nested scrolling
     * is turned off so the list scrolls with the enclosing PullToRefreshScrollView rather than on
     * its own.
     */
    public void initlist() {
        mblueAdapter = new BlueAdapter(this,true, callback);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rc_list.setLayoutManager(manager);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        rc_list.setHasFixedSize(true);
        rc_list.setNestedScrollingEnabled(false);
        pulllist.setMode(PullToRefreshBase.Mode.DISABLED);
        rc_list.setAdapter(mblueAdapter);
        rc_list.setVisibility(View.VISIBLE);
    }


    /**
     * Acts only on the fine location entry, without looking at requestCode. A granted result
     * restarts the legacy LE scan; a refusal shows a prompt whose accept button asks again with
     * request code 1 and whose cancel button closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
       super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d("grantResults[i] ","grantResults[i] " + grantResults[i]);
                // 0 is PackageManager.PERMISSION_GRANTED.
                if (grantResults[i] == 0) {
                    // Stopping first means scanLeDevice starts a fresh scan on the same callback
                    // and resets the 30-second stop timer.
                    mBtAdapter.stopLeScan(mLeScanCallback);
                    scanLeDevice(true);
                } else {
                    final DialogCommon.Builder builder = new DialogCommon.Builder(MyDeviceSelectionActivity.this);
                    builder.setTitle("扫描设备需要获取gps权限");
                    builder.setPositiveButton("授权", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Runtime permission checks and requests exist only from API 23.
                            if (Build.VERSION.SDK_INT >= 23) {
                                int locationPermission = MyDeviceSelectionActivity.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                                if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                                    MyDeviceSelectionActivity.this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                }
                            }
                        }
                    });

                    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });

                    builder.create().show();
                }
            }
        }
    }



    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult does not branch on it.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    // Stops scanning after 30 seconds.
    private static final long SCAN_PERIOD = 30000;
    private Handler mHandler;
    /**
     * Each enabled call posts its own delayed stop after SCAN_PERIOD (30000 ms). Earlier posts are
     * removed first.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mBtAdapter.stopLeScan(mLeScanCallback);
                    invalidateOptionsMenu();
                    // When the timer fires the button and progress icon go back to the idle "搜索设备"
                    // state that onClick reads as not scanning.
                    img_progress.setVisibility(View.GONE);
                    btn_next.setText("搜索设备");
                }
            }, SCAN_PERIOD);
            mBtAdapter.startLeScan(mLeScanCallback);//Low Energy Api >= 18（4.3）
        } else {

            mBtAdapter.stopLeScan(mLeScanCallback);
        }
        invalidateOptionsMenu();
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {

            // Scan results arrive off the main thread; the adapter and views are only touched on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("scan", "onDestroycreateactivity scan");
                    // A true result from addDevice resorts and redraws at once. Otherwise a redraw
                    // happens only if more than 2000 ms have passed: with scan_time 10000, a
                    // result at 11500 (1500 ms) is not drawn, while one at 12100 redraws and sets
                    // scan_time to 12100.
                    if (mblueAdapter.addDevice(device,rssi)) {
                        scan_time = System.currentTimeMillis();
                        pulllist.setVisibility(View.VISIBLE);
                        mblueAdapter.sortData();
                        mblueAdapter.notifyDataSetChanged();
                    } else {
                        if ((System.currentTimeMillis() - scan_time) > 2000) {
                            scan_time = System.currentTimeMillis();
                            mblueAdapter.sortData();
                            mblueAdapter.notifyDataSetChanged();
                        }
                    }

                }
            });
        }
    };
    final Handler handler = new Handler();
    /**
     * Closes the activity with a toast if the list is still empty when it runs; onDestroy removes
     * it from handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mblueAdapter.getItemCount() <= 0) {
                ToastUtil.show("未找到设备。");
                finish();
            }
        }
    };

    TextView btn_next;
    RelativeLayout rl_next;
    RelativeLayout rl_empty;
    ImageView img_progress;


    /**
     * Unregisters both receivers, stops the LE scan so its callback no longer touches views of a
     * destroyed activity, drops the pending runnable and closes the last bind dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        unregisterReceiver(mGattUpdateReceiver);
        Log.d("onDestroy ", "onDestroycreateactivity");
        mBtAdapter.stopLeScan(mLeScanCallback);
        Log.d("onDestroy ", "onDestroycreateactivity11");
        handler.removeCallbacks(runnable);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_next:
                // The progress icon's visibility serves as the scanning state: visible means
                // searching, so a tap stops, and otherwise a tap starts a new search.
                if (img_progress.getVisibility() == View.VISIBLE) {
                    img_progress.setVisibility(View.GONE);
                    btn_next.setText("搜索设备");
                    // Only the legacy scan is stopped here, matching the cases where
                    // scanDevice uses it. The companion chooser is left to the system.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O || Constants.closegpsScan) {
                        mBtAdapter.stopLeScan(mLeScanCallback);
                    }
                }  else {
                    img_progress.setVisibility(View.VISIBLE);
                    btn_next.setText("停止搜索");
                    // scanDevice also disconnects the current pen before searching again.
                    scanDevice();

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Asks CompanionDeviceManager to find devices whose names match the pattern. The system then
     * returns an IntentSender for its own chooser, launched with SELECT_DEVICE_REQUEST_CODE so
     * onActivityResult can read the picked device.
     */
    public void initble()  {
        deviceManager = this.getSystemService(CompanionDeviceManager.class);

        // Only offer devices whose name matches the pen name prefixes.
        deviceFilter = new BluetoothDeviceFilter.Builder()
                .setNamePattern(Pattern.compile("B2-|BBB|B2DFU|DfuTarg"))
                .build();
        Log.d("onFailure", "CompanionScanAndConnect ## initble@@@@");
        pairingRequest = new AssociationRequest.Builder()
                .addDeviceFilter(deviceFilter)
                .build();

        deviceManager.associate(pairingRequest,
                new CompanionDeviceManager.Callback() {
                    // Called when a device is found. Launch the IntentSender so the user
                    // can select the device they want to pair with.
                    @Override
                    public void onDeviceFound(IntentSender chooserLauncher) {
                        ToastUtil.show("设备找到");
                        try {
                            Log.d("onFailure", "CompanionScanAndConnect ## devicefound@@@@");
                            btn_next.setText("搜索设备");
                            img_progress.setVisibility(View.GONE);
                            // The scan UI is set back to idle first because from here the system
                            // chooser takes over the search.
                            MyDeviceSelectionActivity.this.startIntentSenderForResult(chooserLauncher,
                                    SELECT_DEVICE_REQUEST_CODE, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(CharSequence error) {
                        Log.d("onFailure", "CompanionScanAndConnect onFailure");
                        btn_next.setText("搜索设备");
                    }
                }, null);
    }



    /**
     * A chooser pick (request 42, RESULT_OK) connects to that device and shows a loading dialog
     * that mGattUpdateReceiver cancels on its next broadcast. Separately, a result code of 1 or 2
     * from any started activity is passed back to the caller and ends this one; RESULT_OK is -1,
     * so a chooser pick never falls into those branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_DEVICE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // User has chosen to pair with the Bluetooth device.
            //因用户已经授权，可以开始连接操作
            ToastUtil.show("连接设备");
            LoadingDialog.showDialogForLoading(this);
            Log.d("onActivityResult ", "onActivityResult connect###### ");
            // For a BluetoothDeviceFilter association the chooser returns the picked
            // BluetoothDevice in EXTRA_DEVICE.
            BluetoothDevice deviceToPair = data.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE);
            select_name = deviceToPair.getName();
            select_mac = deviceToPair.getAddress();
            BlueCommand.connect(this, deviceToPair.getAddress());
        }
        if (resultCode == 1) {
            setResult(1);
            finish();
        } else if (resultCode == 2){
            setResult(2);
            finish();

        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    private void registerBleReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("ACTION_GATT_CONNECTED");
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Only logs adapter state changes and the custom connect action; it changes no state of the
     * activity.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    Log.e(TAG, "BluetoothListenerReceiver ####### ACTION_STATE_CHANGED");
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e(TAG, "BluetoothListenerReceiver ####### STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e(TAG, "BluetoothListenerReceiver ####### STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e(TAG, "BluetoothListenerReceiver ####### STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            Log.e(TAG, "BluetoothListenerReceiver ####### STATE_OFF");
                            break;
                        default:
                            break;
                    }
                    break;
                case "ACTION_GATT_CONNECTED":
                    Log.e(TAG, "ACTION_GATT_CONNECTED ####### STATE_OFF");
                default:
                    break;
            }
        }
    };


    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Every broadcast, whatever its action, first cancels the loading dialog shown by
            // onActivityResult.
            LoadingDialog.cancelDialogForLoading();

            Log.d("getbluedata ","getbluedata onReceive ACTION_SEND_RESPON_STATUS");
            if ("ACTION_SEND_RESPON_STATUS".equals(action)) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    ToastUtil.show("ACTION_SEND_RESPON_STATUS");
                    // A bind-success status ends the flow. If the user chose "绑定" in BindDialog,
                    // the pen is saved without a phone and BindPhoneActivity opens with its mac
                    // and name; otherwise the pen is saved with a phone and sendTime is sent with
                    // 0. Either way result 1 is set and the activity finishes.
                    if (b.getByte("status") == Constants.BLUETOOTH_RESPON_BIND_SUCESS) {
                        if (isclickbindphone) {
                            insertdata();
                            Intent intent1 = new Intent(MyDeviceSelectionActivity.this, BindPhoneActivity.class);
                            intent1.putExtra("mac", select_mac);
                            intent1.putExtra("name", select_name);
                            startActivity(intent1);
                        } else {
                            ToastUtil.show("连接成功");
                            String phone = b.getString("phone");
                            Log.d("BindDialog", "printHexString 0 insert dat a 11");
                            if (phone != null) {
                                // The typed number wins when the reported one occurs in it after
                                // its first character: bindphone "13800001234" and phone "1234"
                                // give index 7, so "13800001234" is saved; equal strings give
                                // index 0, so phone is saved.
                                if (!Util.isStringNull(bindphone)&&(bindphone.lastIndexOf(phone) > 0)) {
                                    insertdata(bindphone);
                                } else {
                                    insertdata(phone);
                                }
                            } else {
                                insertdata();
                            }
                            Log.d("BindDialog", "printHexString 0 insert dat a 22");
                            BlueCommand.sendTime(MyDeviceSelectionActivity.this, 0);
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyDeviceSelectionActivity.this.setResult(1);
                        finish();
                        return;
                    }
                }
                // Any other status, or a reply without extras, is treated as failure and the
                // connection is dropped.
                ToastUtil.show("连接失敗");
                BlueCommand.disconnect(MyDeviceSelectionActivity.this);

            } else if ("ACTION_DATA_AVAILABLE".equals(action)) {
                // Data packets are not handled here.
            } else if ("ACTION_BINDPHONE".equals(action)) {
                ToastUtil.show("绑定手机");
                BindDialog();
            } else if ("ACTION_ASK_BINDPHONE".equals(action)) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    ToastUtil.show("请求是否绑定手机");
                    AskBindDialog(b.getString("mac"), b.getString("name"), b.getString("value"));
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovered devices are not handled here.
            }
        }
    };

    /**
     * isclickbind turns true once a reply to the bind prompt has been sent, by a button, the
     * countdown or a dismissal, so the timer and dismiss listener don't send it again.
     * isclickbindphone is true only after "绑定" and decides at bind success whether
     * BindPhoneActivity opens.
     */
    boolean isclickbind = false;
    boolean isclickbindphone = false;

    /**
     * One builder is shared by every BindDialog call, each call setting its title and buttons
     * again before create().
     */
    final DialogCommon.Builder builder = new DialogCommon.Builder(MyDeviceSelectionActivity.this);
    /**
     * Shows the bind prompt and replies to the pen with sendresponsephone carrying an empty
     * number. Both buttons reply; if neither is pressed, the countdown or the dismiss listener
     * replies instead, with isclickbind keeping a sent reply from being repeated.
     */
    public void BindDialog() {
        isclickbind = false;
        isclickbindphone = false;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setTitle("建议绑定手机号 \n若不绑定手机号，可能被其他用户手机绑定而造成数据传送至其他用户手机");
        builder.setPositiveButton("绑定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                isclickbind = true;
                isclickbindphone = true;
                BlueCommand.sendresponsephone(MyDeviceSelectionActivity.this,"");
                dialog.dismiss();


            }
        });

        builder.setNegativeButton("继续使用", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("sendresponsephone ","printHexString sendresponsephone 22 ");
                isclickbind = true;
            BlueCommand.sendresponsephone(MyDeviceSelectionActivity.this,"");
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        // The timer checks this captured dialog, not the dialog field, which a later BindDialog
        // call may replace.
        final Dialog shownDialog = dialog;

        dialog.show();
        time = 60;
        final android.os.Handler handler1 = new android.os.Handler();
        // Count down once per second; when time runs out, answer for the user and close the dialog.
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                // Once the dialog is gone the loop ends without posting again.
                if (!shownDialog.isShowing()) {
                    return;
                }
                // First tick at 1 s sees 60 and leaves 59; the tick at 61 s sees 0 and leaves -1;
                // the tick at 62 s takes the timeout branch.
                if (time >= 0) {
                    time--;

                    handler1.postDelayed(this, 1000);
                } else {
                    time = 60;
                    if (!isclickbind) {
                        Log.d("sendresponsephone ", "printHexString sendresponsephone 11 ");
                        isclickbind = true;
                        BlueCommand.sendresponsephone(MyDeviceSelectionActivity.this, "");


                    }
                    if (shownDialog.isShowing()) {
                        try {
                            shownDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };
        handler1.postDelayed(runnable1, 1000);
        // Covers closing the dialog without either button, e.g. with back, so the pen still gets
        // its reply.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isclickbind) {
                    isclickbind = true;
                    Log.d("sendresponsephone ", "printHexString sendresponsephone 33 ");
                    BlueCommand.sendresponsephone(MyDeviceSelectionActivity.this, "");
                }
            }
        });

    }


    /**
     * Saves the chosen pen with an empty phone; nothing is saved when no pen was selected.
     */
    public void insertdata() {
        if (!Util.isStringNull(select_mac)){
            Pen.insertOrUpdateData(select_mac, select_name,"");
        }
    }

    /**
     * Same as insertdata() but stores the given phone with the pen.
     */
    public void insertdata(String phone) {
        if (!Util.isStringNull(select_mac)){
            Pen.insertOrUpdateData(select_mac, select_name,phone);
        }
    }

    /**
     * Asks for the full phone number already registered to the pen, showing the ending the pen
     * sent in value. Cancel (type 0) disconnects; confirm (type 1) keeps the entry in bindphone
     * for the later save and sends it to the pen.
     */
    public void AskBindDialog(String mac,String name,String value) {
        // Cleared so a number typed for an earlier prompt isn't used if this one is cancelled.
        bindphone = "";
        String text1 = "该设备已经注册过手机，请输入尾号是" + value + "的手机号重新绑定。";
        DialogEditBox.showDialog(this, text1, "手机号:", "", new CommonInterface() {
            @Override
            public void callback(Object obj) {

            }

            @Override
            public void callback(int type, Object obj) {
                if (type == 0) {
                    BlueCommand.disconnect(MyDeviceSelectionActivity.this);
                } else if (type == 1) {
                    String text = Util.getStrbyobj(obj);
                    bindphone = text;
                    Log.d("sendresponsephone ","printHexString sendresponsephone 44 ");
                    BlueCommand.sendresponsephone(MyDeviceSelectionActivity.this,text);
                }

            }
        });
    }


}

/*
 * Starts looking for the pen over Bluetooth in one of two ways, chosen by Android version. Up to
 * Android O it runs a plain BLE scan filtered on manufacturer data, and the given callbacks
 * receive the results. Later versions skip scanning if the user has disconnected; otherwise they
 * read the saved pens and request a companion-device association, filtered on one saved MAC
 * address or on all of them. The single-pen path connects when the device is found, no pen is
 * connected and no connect was tried in the last 10 s. Both paths retry on failure unless
 * Constants.isUserDisconnected is set, and the multi-pen path also repeats every 60 s through one
 * static handler.
 */
package com.dalrilor.bibinotes.blemanager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.IntentSender;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.MLeScanCallback;
import com.dalrilor.bibinotes.iface.MScanCallback;
import com.dalrilor.bibinotes.iface.PenInterface;
import com.dalrilor.bibinotes.model.Pen;

import java.util.ArrayList;
import java.util.List;

public class BleScan {
    static long scanconnecttime = 0;
    private static Handler retryHandler;

    public static void StartScan(final Activity context, final BluetoothAdapter mBluetoothAdapter, MLeScanCallback mLeScanCallback, MScanCallback mScanCallback) {
        // Versions up to and including Android O use NormalScan with the passed callbacks. Later
        // versions go through the companion-device manager and ignore both callbacks.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            NormalScan(mBluetoothAdapter,mLeScanCallback,mScanCallback);
        } else {
            DebugUtil.showError("ACTION_RECIEVE_DBUFF", " ACTION_RESULT_SCANDEVICE; scan###### isUserDisconnected " + Constants.isUserDisconnected);
            if(!Constants.isUserDisconnected) {
                CompanionScan(context);
            }
        }
    }

    public static void NormalScan(final BluetoothAdapter mBluetoothAdapter, MLeScanCallback mLeScanCallback, MScanCallback mScanCallback){
        try {
            // From Lollipop on, the LE scanner is filtered on manufacturer id 0x59, with no data
            // bytes given to match. Older versions use startLeScan with an empty MAC set on the
            // callback, and any exception from starting the scan is caught and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner PenScanner = mBluetoothAdapter.getBluetoothLeScanner();
                ScanFilter penmac_sf = new ScanFilter.Builder().setManufacturerData(0x59, null).build();
                List<ScanFilter> filters = new ArrayList<ScanFilter>();
                filters.add(penmac_sf);
                ScanSettings setting = new ScanSettings.Builder().build();
                PenScanner.startScan(filters, setting, mScanCallback);
            } else {
                mLeScanCallback.setMac("");
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } catch (Exception e) {
        }
    }

    public static void CompanionScan(final Activity context){
        // Pen.selectAll delivers the stored pens to the callback. No saved pen means no
        // association request, and one pen with an empty MAC does nothing.
        Pen.selectAll(new PenInterface() {
            @Override
            public void callback(List<Pen> pens) {
                if(pens.size() == 1) {//确定连接
                    String mac = pens.get(0).getMac();
                    if(!Util.isStringNull(mac)){
                        CompanionScanAndConnect(context,mac);
                    }
                } else if(pens.size() > 1){

                    Log.d("onFailure", "scan###### onDeviceFound");
                    CompanionScanAndConnect(context,pens);
                }
            }
        });
    }

    //当配对的笔大于1时，分别与每个配对的pen进行比对，确定连接上那个笔
    //此处pens 与扫描时间无关联
    public static void CompanionScanAndConnect(final Activity context, final List<Pen> pens) {

        Log.d("onFailure", "CompanionScanAndConnect### scan######  ");
        // Each saved pen adds one address filter. Without setSingleDevice the request can match
        // any of them, and onDeviceFound below only logs.
        AssociationRequest.Builder deviceToPair = new AssociationRequest.Builder();
        CompanionDeviceManager deviceManager = context.getSystemService(CompanionDeviceManager.class);

        for (int i = 0;i<pens.size(); i++){
            BluetoothDeviceFilter Companionpenmac_sf = new BluetoothDeviceFilter.Builder().setAddress(pens.get(i).getMac()).build();
            deviceToPair.addDeviceFilter(Companionpenmac_sf);
        }

        // Only logs the messages it receives; it is the handler given to associate.
        Handler mHandlerresult = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DebugUtil.showError("ACTION_RECIEVE_DBUFF", "ACTION_RECIEVE_DBUFF mHandlerresult " + msg.what + "  ");
            }
        };
        deviceManager.associate(deviceToPair.build(), new CompanionDeviceManager.Callback() {
            @Override
            public void onDeviceFound(IntentSender chooserLauncher) {

                Log.d("onFailure", "scan###### onDeviceFound @@@");
                DebugUtil.showError("ACTION_RECIEVE_DBUFF", " ACTION_RESULT_SCANDEVICE; scan###### connect_mac " + Constants.connect_mac);

            }

            //  This method is called if the user rejects all listed devices,
// or if no matching devices could be found.

            @Override
            public void onFailure(CharSequence error) {
                DebugUtil.showError("onFailure", "onFailure scan###### scan###### ");
                if(!Constants.isUserDisconnected){
                CompanionScanAndConnect(context,pens);
            }
            }
        }, mHandlerresult);

        DebugUtil.showError("ACTION_RECIEVE_DBUFF", " ACTION_RESULT_SCANDEVICE; scan###### connect_mac " + Constants.connect_mac);
        // While no pen is connected, the whole association repeats after 60 s (one pending repeat
        // at a time), and each repeat schedules the next until connect_mac is set, the user
        // disconnects or the activity is destroyed.
        if (Util.isStringNull(Constants.connect_mac)) {//此时没有在连接的笔
            if (retryHandler == null) {
                retryHandler = new Handler();//60秒后再次进行连接
            }
            // Clearing the queued messages first leaves at most one pending 60-second repeat.
            retryHandler.removeCallbacksAndMessages(null);
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.isUserDisconnected || context.isDestroyed()) {
                    return;
                }
                CompanionScanAndConnect(context,pens);
            }
        }, 60 * 1000);
    }
    }


    /**
     * Association for one known MAC address. Each failure starts a new request unless the user has
     * disconnected, and a found device leads to at most one connect per 10 s.
     */
    public static void CompanionScanAndConnect(final Activity context, String mac) {
        Log.d("CompanionScanAndConnect", "CompanionScanAndConnect " + mac);
        final String cmac = mac;
        AssociationRequest.Builder deviceToPair = new AssociationRequest.Builder();
        CompanionDeviceManager deviceManager = context.getSystemService(CompanionDeviceManager.class);

        BluetoothDeviceFilter Companionpenmac_sf = new BluetoothDeviceFilter.Builder().setAddress(mac).build();

        deviceToPair.addDeviceFilter(Companionpenmac_sf);
        // setSingleDevice(true) asks for one matching device, and this callback connects to it
        // directly.
        deviceToPair.setSingleDevice(true);

        deviceManager.associate(deviceToPair.build(), new CompanionDeviceManager.Callback() {
            @Override
            public void onDeviceFound(IntentSender chooserLauncher) {
                Log.d("CompanionScanAndConnect", "onDeviceFound###");
                // scanconnecttime is static, so the 10-second gap between connects holds across
                // all requests made from here.
                if(Util.isStringNull(Constants.connect_mac) && (System.currentTimeMillis() - scanconnecttime > 10 * 1000) ) {//此时没有在连接的笔
                    scanconnecttime = System.currentTimeMillis();
                    // The connect call runs while holding the activity's monitor.
                    synchronized (context) {
                        BlueCommand.connect(context, cmac);
                    }
                }
            }
            @Override
            public void onFailure(CharSequence error) {
                Log.d("CompanionScanAndConnect", "onFailure###");
                if(!Constants.isUserDisconnected){
                    CompanionScanAndConnect(context,cmac);
                }
            }
        }, null);
    }


}

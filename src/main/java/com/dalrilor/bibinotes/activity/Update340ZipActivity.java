/*
 * Updates the firmware of one pen, identified by the "mac" extra, and returns RESULT_OK with that
 * MAC when the update succeeds. On the first onStart it looks in the app's device folder for a
 * firmware file whose name contains the pen's newest version. If none is there it downloads one,
 * then passes the file path to McuUpImgManager and shows the progress it reports. A second route
 * scans for the pen, either with a timed LE scan or a companion-device association, opens a GATT
 * connection and, once connected, starts the Nordic DFU service with the same file. The field
 * filename is shared by both routes: DfuUpdate sets it, and startinitDfu and the GATT callback
 * read it. Boolean flags keep each step from running more than once.
 */
package com.dalrilor.bibinotes.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.blemanager.McuUpImgManager;
import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.DownLoadUtils;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.httputil.PostRequestUtil;
import com.dalrilor.bibinotes.iface.UpdataCallback;
import com.dalrilor.bibinotes.model.Pen;
import com.dalrilor.bibinotes.service.BluetoothLEService;
import com.dalrilor.bibinotes.service.DfuService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

@SuppressLint("MissingPermission") public class Update340ZipActivity extends BaseActivity {

    String filename = "";
    String mac = "";
    String macold = "";
    String name = "";
    BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String address;
    private String deviceName;
    private String filePath;
    private AirUpgradeReceiver receiver;
    TextView txt_xinghao;
    TextView txt_version;
    TextView txt_jindu;
    String path = "";
    Pen pen;
    private static final String TAG = "Update340ZipActivity##";
    /**
     * Set once the GATT callback has started DFU, so that repeated connect events do not start it
     * again; startinitDfu clears it.
     */
    boolean isstartdfu = false;
    /**
     * Set when a connection attempt begins, so that later scan results for the same MAC are
     * ignored.
     */
    boolean iscoonect = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        initView();

        // Without a "mac" extra the activity finishes, but onCreate still runs on to the Pen
        // lookup below with mac left as "".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mac = extras.getString("mac");
        } else {
            ToastUtil.show(this, "数据错误");
            finish();
        }

        pen = Pen.selectOne(mac);
        txt_xinghao.setText(pen.getXinghao());
        txt_version.setText(pen.getNewstFirmware().toUpperCase());
    }

    private boolean isdfuupdatestarted = false;

    /**
     * onStart runs again each time the activity comes back to the foreground, so this flag limits
     * the update to one start per activity instance.
     */
    @Override protected void onStart() {
        super.onStart();

        if (!isdfuupdatestarted) {
            isdfuupdatestarted = true;
            DfuUpdate(mac);
        }
    }

    /**
     * Read by the scan timeout: if it is still false after SCAN_PERIOD, the activity reports that
     * no device was found and closes.
     */
    boolean isfounddevice = false;
    Handler mHandler;
    private static final long SCAN_PERIOD = 30000L;

    /**
     * Sends the firmware file named by filename to the pen through McuUpImgManager, using the
     * device held by BluetoothLEService, and maps the callbacks onto the progress bar and status
     * text. If no name was chosen, it falls back to "<newest firmware>.bin", so version "V3.4.0"
     * gives "V3.4.0.bin" under <sdcard path>/device/.
     */
    public void startinitDfu() {
        if (Util.isStringNull(filename)) {
            filename = pen.getNewstFirmware() + ".bin";
        }
        String[] macstring = mac.split(":");
        path = FileUtil.getSdcardpath(this) + "/device/" + filename;

        isstartdfu = false;
        // mHandler is only assigned here, so scanLeDevice's timeout can only be posted after this
        // method has run.
        mHandler = new Handler(Looper.getMainLooper());
        Log.d("disconnect ", "startinitDfu   updateOta otaversion  speedcallback ");
        McuUpImgManager.Update(getApplicationContext(), path, BluetoothLEService.getBluetoothDevice(), new UpdataCallback() {
            @Override
            public void speedcallback(float speed) {
                Log.d("disconnect ", "#############   updateOta otaversion  speedcallback " + speed);

            }

            @Override
            public void wanchengcallback(float lishapercent) {
                Log.d("disconnect ", "#############   updateOta otaversion  wanchengcallback " + lishapercent);
                proBar.setIndeterminate(false);
                // The float percent is cast, which drops the fraction, so a report of 57.9 shows
                // as 57.
                proBar.setProgress((int) lishapercent);
                txt_jindu.setText("升级中 ");
            }

            @Override
            public void onCompleted() {
                DebugUtil.showInfo("Update340ZipActivity##", "onDfuCompleted  ");
                Toast.makeText(Update340ZipActivity.this, "升级成功！ ", Toast.LENGTH_SHORT).show();
                txt_jindu.setText("升级成功 ");
                proBar.setIndeterminate(false);
                // mcumgr stops its progress reports when the upload ends, so the last one (100 %) may never come.
                proBar.setProgress(100);
                DebugUtil.showInfo("printHexString ", " printHexString ");
                // The caller gets the pen's MAC back with RESULT_OK, which lets it tell which pen
                // was updated.
                Intent intent = new Intent();
                intent.putExtra("mac", mac);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed() {
                // A failed start comes on the download's thread, so the toast goes to the UI thread.
                runOnUiThread(() -> {
                    Toast.makeText(Update340ZipActivity.this, "升级失败！ ", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        });
    }

    /**
     * Chooses the firmware file and starts the update. The first file in <sdcard path>/device/
     * whose name contains the newest version string wins and is used at once. Otherwise, if both
     * the version and the file URL are set and the pen is not already on that version, the file is
     * downloaded and the update starts once the download succeeds. The macs parameter is not read;
     * the field mac is used.
     */
    public void DfuUpdate(String macs) {
        String dir = FileUtil.getSdcardpath(this) + "/device/";
        textdata = "";
        Vector<String> filename = FileUtil.GetFileName(dir);
        for (int i = 0; i < filename.size(); i++) {
            DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION filename.get(i) " + filename.get(i) + "  " + pen.getNewstFirmware());
            // This is a substring match, so a file named "V3.4.0_old.zip" would also match version
            // "V3.4.0".
            if (filename.get(i).contains(pen.getNewstFirmware())) {

                this.filename = filename.get(i);
                startinitDfu(); // 直接启动升级
                return;
            }
        }
        DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION newstFirmware " + pen.getNewstFirmware());
        if (!Util.isStringNull(pen.getNewstFirmware()) && !Util.isStringNull(pen.getNewstFirmwarefileurl())) {
            // If the pen already reports the newest version, nothing is downloaded and the
            // activity stays open without a status update.
            if (pen.getDeviceversion().equals(pen.getNewstFirmware())) {
                return;
            }
            String fileurl = pen.getNewstFirmwarefileurl();
            // Relative URLs are prefixed with the API base URL; any URL containing "http" is used
            // as it is.
            if (!fileurl.contains("http")) {
                fileurl = PostRequestUtil.api_url + fileurl;
            }
            // The local name is the version plus the extension of the URL, so "V3.4.0" with
            // ".../fw_340.zip" becomes "V3.4.0.zip".
            final String filename1 = pen.getNewstFirmware() + fileurl.substring(fileurl.lastIndexOf("."));
            DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION filename1  " + filename1);
            DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION fileurl  " + fileurl);
            DownLoadUtils.get().download(fileurl, dir, filename1, true, new DownLoadUtils.OnDownloadListener() {
                @Override
                public void onDownloadSuccess() {
                    DebugUtil.showInfo("progress", "success");
                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION success  ");
                    textdata = "下载完成，启动升级 ";
                    // The status text goes through handler, which updates txt_jindu; the text
                    // itself is passed in the shared textdata field rather than in the message.
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                    // filename must be set before startinitDfu, or the method would fall back to
                    // the ".bin" default name.
                    Update340ZipActivity.this.filename = filename1;
                    startinitDfu();

                }

                @Override
                public void onDownloading(int progress) {
                    DebugUtil.showInfo("progress", progress + "");
                    proBar.setIndeterminate(false);
                    proBar.setProgress(progress);
                    // Speed formatting: 0 shows "0KB/S" with no remaining time, above 1024 the
                    // value is divided by 1024 and shown as KB/S (2048 shows 2), and anything else
                    // is shown as B/S.
                    if (DownLoadUtils.getsecondsum() == 0) {
                        textdata = "固件下载中 " + DownLoadUtils.getsecondsum() + "KB/S";
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    } else if (DownLoadUtils.getsecondsum() > 1024) {
                        textdata = "固件下载中 " + DownLoadUtils.getsecondsum() / 1024 + "KB/S，剩余时间" + DownLoadUtils.getrestTime() + "s";
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    } else {
                        textdata = "固件下载中 " + DownLoadUtils.getsecondsum() + "B/S，剩余时间" + DownLoadUtils.getrestTime() + "s";
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }

                }

                @Override
                public void onDownloadFailed() {
                    DebugUtil.showInfo("progress", "failed");
                    finish();
                }
            });

        }
    }

    /**
     * Holds the latest status line. handler shows whatever value the field has when the message is
     * handled, so a later write can replace text that has not been shown yet.
     */
    private String textdata = "";
    /**
     * Built while the activity is constructed, so it is bound to the main looper; messages sent
     * from download callbacks are therefore handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            txt_jindu.setText(textdata);

        }

    };
    private ProgressBar proBar;
    private TextView txt_fileName;
    private TextView txt_fileSize;

    @Override public void initView() {
        super.initView();
        txt_fileName = (TextView) findViewById(R.id.fileName);
        txt_fileSize = (TextView) findViewById(R.id.fileSize);
        txt_xinghao = (TextView) findViewById(R.id.txt_xinghao);
        txt_version = (TextView) findViewById(R.id.txt_version);
        txt_jindu = (TextView) findViewById(R.id.txt_jindu);

        proBar = (ProgressBar) findViewById(R.id.proBar);
    }

    /**
     * Finds the pen before a GATT connection is opened. On API levels above 26, unless
     * Constants.closegpsScan is set, it uses a companion-device association. Otherwise it runs a
     * classic LE scan that stops after SCAN_PERIOD (30 s) and closes the activity if no match
     * arrived. Passing false stops that classic scan.
     */
    private void scanLeDevice(final boolean enable) {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                DebugUtil.showError(TAG, "Unable to initialize BluetoothManager.");
            }
        }

        // If getSystemService returned null, only an error is logged, and this call is still made.
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            DebugUtil.showInfo(TAG, "Unable to obtain a BluetoothAdapter.");
        }
        if (Build.VERSION.SDK_INT > 26 && !Constants.closegpsScan) {
            startCompanionScan();
        }
        else {
            if (enable) {
                mHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        invalidateOptionsMenu();
                        if (!isfounddevice) {
                            ToastUtil.show("未找到设备");
                            finish();
                        }
                    }
                }, SCAN_PERIOD);

                // The flag is cleared before scanning so that the first matching result can
                // connect.
                iscoonect = false;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
        invalidateOptionsMenu();

    }

    /**
     * Receives LE scan results and moves them to the UI thread. The check and the flag update run
     * under the activity's lock, so only the first result whose address matches mac (ignoring
     * case) connects. It closes the pen's existing connection through BlueCommand first, then
     * opens a direct GATT connection (autoConnect false) whose callback starts DFU.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // 由于返回的是子线程,显示到UI上要切换到UI线程
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    synchronized (Update340ZipActivity.this) {
                        if (!iscoonect && device.getAddress().toLowerCase().equals(mac.toLowerCase())) {
                            iscoonect = true;
                            DebugUtil.showInfo("mLeScanCallback ", " mLeScanCallback device");
                            mBluetoothAdapter.stopLeScan(mLescopScanCallback);
                            isfounddevice = true;
                            BlueCommand.disconnect(Update340ZipActivity.this);
                            name = device.getName();
                            mBluetoothGatt = device.connectGatt(Update340ZipActivity.this, false, mGattCallback);
                            mBluetoothGatt.connect();
                            ToastUtil.show("连接成功");
                        }

                    }
                }
            });
        }
    };

    private BluetoothAdapter.LeScanCallback mLescopScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // 由于返回的是子线程,显示到UI上要切换到UI线程
            runOnUiThread(new Runnable() {
                @Override public void run() {

                }
            });
        }
    };

    private BluetoothGatt mBluetoothGatt;
    /**
     * 建立蓝牙数据通道
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED && !isstartdfu) {

                isstartdfu = true;
                String path1 = FileUtil.getSdcardpath(getApplicationContext()) + "/device/" + filename;
                DebugUtil.showInfo(TAG, "path " + path1);
                // The arguments are: no bond kept, not signed, packet receipt notifications
                // enabled with value 0.
                startDFU(false, false, true, 0, path1);
            }
        }

        @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        }

        @Override public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        @Override public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };

    class AirUpgradeReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            DebugUtil.showInfo(TAG, "开始空中升级" + address + "   " + deviceName + "  " + path);
            final DfuServiceInitiator starter = new DfuServiceInitiator(address).setDeviceName(deviceName).setKeepBond(
                    true).setZip(path);
        }
    }

    /**
     * Asks the companion-device service for an association filtered to this pen's MAC in
     * single-device mode. On onDeviceFound the chooser IntentSender is not launched; the pen is
     * fetched by MAC from the adapter and connected directly, the same way the LE scan route does.
     * On onFailure the activity finishes. A null handler means the callbacks run on the main
     * thread.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void startCompanionScan() {
        DebugUtil.showInfo("CompanionScanAndConnect", "uploadonDeviceFound###");
        CompanionDeviceManager deviceManager = getSystemService(CompanionDeviceManager.class);
        BluetoothDeviceFilter deviceFilter = new BluetoothDeviceFilter
                .Builder()
                .setAddress(mac)
                .build();
        AssociationRequest pairingRequest = new AssociationRequest.Builder()
                .addDeviceFilter(deviceFilter)
                .setSingleDevice(true)
                .build();
        deviceManager.associate(pairingRequest,
                new CompanionDeviceManager.Callback() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onDeviceFound(IntentSender chooserLauncher) {
                        DebugUtil.showInfo("CompanionScanAndConnect", "onDeviceFound###");
                        iscoonect = true;
                        DebugUtil.showInfo("mLeScanCallback ", " mLeScanCallback device");
                        // mBluetoothAdapter is used here, so scanLeDevice must have set it before
                        // this method runs.
                        mBluetoothAdapter.stopLeScan(mLescopScanCallback);
                        isfounddevice = true;
                        BlueCommand.disconnect(Update340ZipActivity.this);
                        BluetoothDevice devicen = mBluetoothAdapter.getRemoteDevice(mac);
                        name = devicen.getName();
                        mBluetoothGatt = devicen.connectGatt(Update340ZipActivity.this, false, mGattCallback);
                        mBluetoothGatt.connect();
                        ToastUtil.show("连接成功");
                    }

                    @Override
                    public void onFailure(CharSequence reason) {
                        DebugUtil.showInfo("CompanionScanAndConnect", "onFailure###");
                        ToastUtil.show("未找到设备");
                        finish();
                    }
                }, null);
    }

    /**
     * Builds a Nordic DfuServiceInitiator for mac with the connected device's name and starts
     * DfuService with the file at path. Experimental buttonless DFU is enabled, so the library can
     * switch the pen into bootloader mode itself.
     */
    private void startDFU(boolean keepBondInfo, boolean isSigned, boolean packetsReceiptEnabled, int packetsReceiptNotificationNumber, String path) {
        DfuServiceInitiator starter = new DfuServiceInitiator(mac).setDeviceName(name).setKeepBond(keepBondInfo)
                .setPacketsReceiptNotificationsEnabled(packetsReceiptEnabled).setPacketsReceiptNotificationsValue(packetsReceiptNotificationNumber);

        // On API 26 and above, the service is not run in the foreground and its notification is
        // turned off.
        if (Build.VERSION.SDK_INT >= 26) {
            starter.setForeground(false);
            starter.setDisableNotification(true);
        }

        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setZip(path);
        starter.start(this, DfuService.class);
    }

    /**
     * Reports the available() count of the asset named by filename, which is read from the app's
     * assets and not from the device folder. The finally block closes the stream even when logging
     * throws, and an IOException from open() passes to the caller.
     */
    @SuppressLint("LongLogTag") public int getZipLength() throws IOException {
        InputStream is = getAssets().open(filename);//文件名
        try {
            int length = is.available();
            DebugUtil.showInfo(TAG, "is:" + is + "length" + length);
            return length;
        } finally {
            is.close();
        }
    }

    /**
     * Closes the GATT client opened by either scan route. disconnect() ends the link and close()
     * releases the client; the guard covers the case where no connection was ever opened.
     */
    @Override protected void onDestroy() {
        super.onDestroy();

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    @Override protected void onPause() {
        super.onPause();
    }
}

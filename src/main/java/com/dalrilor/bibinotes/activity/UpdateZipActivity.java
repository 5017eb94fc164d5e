/*
 * Runs an over-the-air firmware update for the pen whose address arrives in the "mac" extra. On
 * start, DfuUpdate looks in the app's device folder for a file whose name contains the pen's
 * newest firmware version, or downloads one, and then calls startinitDfu. That method derives the
 * bootloader address from the pen's address. It finds that device either through a
 * CompanionDeviceManager association or through a 30-second LE scan, then opens a GATT connection.
 * The first connected state hands the zip to the Nordic DFU service, and dfuProgressListener
 * reports back to the screen. The flags isupdatestarted, iscoonect and isstartdfu each let their
 * stage fire once per attempt.
 */
package com.dalrilor.bibinotes.activity;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.DownLoadUtils;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.httputil.PostRequestUtil;
import com.dalrilor.bibinotes.model.Pen;
import com.dalrilor.bibinotes.service.DfuService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

@SuppressLint("MissingPermission")
public class UpdateZipActivity extends BaseActivity {
    private static final String TAG = "UpdateZipActivity##";
    /**
     * Set by startinitDfu to the newest firmware version plus ".zip"; the GATT callback and
     * getZipLength both build their file reference from it.
     */
    String filename = "";
    boolean isfounddevice = false;
    private BluetoothAdapter mBluetoothAdapter;
    BluetoothManager mBluetoothManager;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Starts as the pen's normal address and is overwritten by startinitDfu with the bootloader
     * address, which the scan, the GATT connection and startDFU all use; macold keeps the original
     * for the result.
     */
    String mac = "";
    String macold = "";
    String name = "";
    String path = "";
    /**
     * Created in startinitDfu, so it exists before scanLeDevice posts its scan timeout on it.
     */
    Handler mHandler;
    /**
     * Set on the first connected GATT state so that later state changes do not start a second DFU;
     * startinitDfu resets it.
     */
    boolean isstartdfu = false;
    boolean iscoonect=false;
    boolean isupdatestarted = false;
    Pen pen;
    private ProgressBar proBar;
    private TextView txt_fileName;
    private TextView txt_fileSize;
    TextView txt_xinghao;
    TextView txt_version;
    TextView txt_jindu;
    /**
     * Nordic DFU callbacks update the progress bar and the status text. The connecting and
     * starting phases show an indeterminate bar, and only onProgressChanged switches it to a real
     * percentage.
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            DebugUtil.showInfo(TAG, "onDeviceConnecting  ");
            proBar.setIndeterminate(true);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            DebugUtil.showInfo(TAG, "onDeviceConnected  ");
            proBar.setIndeterminate(true);
            txt_jindu.setText("开始升级 ");

        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            DebugUtil.showInfo(TAG, "onDfuProcessStarting  ");
            proBar.setIndeterminate(true);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            DebugUtil.showInfo(TAG, "onDfuProcessStarted  ");
            proBar.setIndeterminate(true);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            DebugUtil.showInfo(TAG, "onEnablingDfuMode  ");
            proBar.setIndeterminate(true);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            DebugUtil.showInfo(TAG, "onProgressChanged  " + percent);
            proBar.setIndeterminate(false);
            proBar.setProgress(percent);
            txt_jindu.setText("升级中 ");

        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            DebugUtil.showInfo(TAG, "onFirmwareValidating  ");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            DebugUtil.showInfo(TAG, "onDeviceDisconnecting  ");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            DebugUtil.showInfo(TAG, "onDeviceDisconnected  ");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            DebugUtil.showInfo(TAG, "onDfuCompleted  ");
            Toast.makeText(UpdateZipActivity.this, "升级成功！ ", Toast.LENGTH_SHORT).show();
            txt_jindu.setText("升级成功 ");
            proBar.setIndeterminate(false);
            DebugUtil.showInfo("printHexString ", " printHexString ");

            // Returns macold, the pen's normal address rather than the incremented bootloader
            // address, with result code -1, which equals RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("mac",macold);//保存一个包信息，把信息返回
            setResult(-1,intent);
            finish();

        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            DebugUtil.showInfo(TAG, "onDfuAborted  ");
            proBar.setIndeterminate(false);
        }

        // Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            DebugUtil.showInfo(TAG, "onError  " + message);
            DebugUtil.showInfo(TAG, "ERROR" + error + "message" + message);
            Toast.makeText(UpdateZipActivity.this, "升级失败！ ", Toast.LENGTH_SHORT).show();
            finish();
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        // Registered before any update work starts so early DFU events reach the listener;
        // onDestroy unregisters it.
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
        initView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mac = bundle.getString("mac");
            // Both fields read the same extra; only mac is later rewritten.
            macold = bundle.getString("mac");
        } else {
            ToastUtil.show(this, "数据错误");
            finish();
        }

        // The stored pen record for this address supplies the model and the newest firmware
        // version used for matching, naming and download.
        pen = Pen.selectOne(mac);
        txt_xinghao.setText(pen.getXinghao());
        txt_version.setText(pen.getNewstFirmware().toUpperCase());

    }

    @Override
    protected void onStart() {
        super.onStart();


        // onStart runs again each time the activity returns to the foreground, and this flag keeps
        // DfuUpdate to a single run per activity instance.
        if (!isupdatestarted) {
            isupdatestarted = true;
            DfuUpdate(mac);
        }
    }
    public void startinitDfu(){
        filename = pen.getNewstFirmware() + ".zip";

        // The address must split into exactly six parts; otherwise the activity shows an error and
        // finishes.
        String[] macs = mac.split(":");

        // the DFU bootloader advertises with the last address byte incremented by one
        if (macs.length == 6) {
            // Worked example: for "AA:BB:CC:DD:EE:0F" the last byte is 0x0F, 15 + 1 = 16, which
            // gives "10". For a last byte of 0xFF the & 0xFF wraps the sum to "00". A single digit
            // such as "a" is padded to "0a" and then uppercased.
            int endmacs = UtilMethod.HextoByteArray(mac.replaceAll(":", ""))[5];

            String endmac = Integer.toHexString((endmacs + 1) & 0xFF);
            if (endmac.length() == 1) {
                endmac = "0" + endmac;
            }
            mac = macs[0] + ":" + macs[1] + ":" + macs[2] + ":" + macs[3] + ":" + macs[4] + ":" + endmac.toUpperCase();
            DebugUtil.showInfo(TAG, "this.mac " + mac);
        } else {
            ToastUtil.show(this, "数据错误");
            finish();
        }

        path = FileUtil.getSdcardpath(UpdateZipActivity.this) + "/device/" + filename;

        // Reset so that the first STATE_CONNECTED after this new scan triggers startDFU.
        isstartdfu=false;
        mHandler = new Handler(Looper.getMainLooper());
        scanLeDevice(true);
    }
    /**
     * The DFU always works from the field mac, which startinitDfu rewrites, and from pen's newest
     * firmware version.
     */
    public void DfuUpdate(String mac){

        String sdcardpath1 = FileUtil.getSdcardpath(UpdateZipActivity.this) + "/device/";
        textdata="";
        // Lists the device folder, and the first entry whose name contains the newest version
        // counts as already downloaded. startinitDfu still builds the file name itself as version
        // + ".zip".
        Vector filename = FileUtil.GetFileName(sdcardpath1);
        for (int i=0;i<filename.size();i++){
            DebugUtil.showInfo("FIRMWARE_VERSION","FIRMWARE_VERSION filename.get(i) "+filename.get(i)+"  "+pen.getNewstFirmware());
            if(((String) filename.get(i)).contains(pen.getNewstFirmware())){
                // Broadcasts the two-byte payload on "ACTION_SEND_DATA" to whatever receiver
                // handles it elsewhere. It also sets Constants.isUserDisconnected, which the
                // post-download branch below does not set.
                Intent intent = new Intent("ACTION_SEND_DATA");
                intent.putExtra("data", new byte[]{0, 15});
                Constants.isUserDisconnected=true;
                sendBroadcast(intent);
                startinitDfu();
                return;
            }
        }
        DebugUtil.showInfo("FIRMWARE_VERSION","FIRMWARE_VERSION newstFirmware "+pen.getNewstFirmware());
        // A download needs both a version and a URL. If the pen already reports the newest
        // version, the method returns and nothing further is started.
        if(!Util.isStringNull(pen.getNewstFirmware())&&!Util.isStringNull(pen.getNewstFirmwarefileurl())){
            if(pen.getDeviceversion().equals(pen.getNewstFirmware())){
                return;
            }
             String fileurl=pen.getNewstFirmwarefileurl();
            // A URL without "http" counts as relative and is prefixed with the API base URL.
            if(!fileurl.contains("http")){
                fileurl= PostRequestUtil.api_url+fileurl;
            }
             // Names the local file after the version and keeps the URL's extension. For example,
             // version "2.0.1" with a URL ending "fw.zip" gives "2.0.1.zip", which both the folder
             // match above and startinitDfu's ".zip" name expect.
             String filename1 = pen.getNewstFirmware()+fileurl.substring(fileurl.lastIndexOf("."));
             DebugUtil.showInfo("FIRMWARE_VERSION","FIRMWARE_VERSION filename1  "+filename1);
             DebugUtil.showInfo("FIRMWARE_VERSION","FIRMWARE_VERSION fileurl  "+fileurl);
            DownLoadUtils.get().download(fileurl, sdcardpath1, filename1, true, new DownLoadUtils.OnDownloadListener() {
                @Override
                public void onDownloadSuccess() {
                    DebugUtil.showInfo("progress","success");
                    DebugUtil.showInfo("FIRMWARE_VERSION","FIRMWARE_VERSION success  ");
                    Intent intent = new Intent("ACTION_SEND_DATA");
                    intent.putExtra("data", new byte[]{0, 15});

                    sendBroadcast(intent);

                    // textdata is shared with handler: it is written here, and a message tells the
                    // handler to copy it into txt_jindu.
                    textdata="下载完成，启动升级 ";
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    startinitDfu();
                }
                @Override
                public void onDownloading(int progress) {
                    DebugUtil.showInfo("progress",progress+"");

                          proBar.setIndeterminate(false);
                          proBar.setProgress(progress);
                     if(DownLoadUtils.getsecondsum() ==0){
                         textdata="固件下载中 "+DownLoadUtils.getsecondsum()+"KB/S";
                         Message msg = new Message();
                         msg.what = 0;
                         handler.sendMessage(msg);
                     }else if(DownLoadUtils.getsecondsum() >1024){
                         textdata="固件下载中 "+DownLoadUtils.getsecondsum()/1024+"KB/S，剩余时间" + DownLoadUtils.getrestTime() +"s";
                         Message msg = new Message();
                         msg.what = 0;
                         handler.sendMessage(msg);
                     }else {
                         textdata="固件下载中 "+DownLoadUtils.getsecondsum()+"B/S，剩余时间" + DownLoadUtils.getrestTime() +"s";
                         Message msg = new Message();
                         msg.what = 0;
                         handler.sendMessage(msg);
                     }

                }
                @Override
                public void onDownloadFailed() {
                    DebugUtil.showInfo("progress","failed");
                    finish();
                }

            });

        }
    }
        @Override
    public void initView() {
        super.initView();
        txt_fileName = (TextView) findViewById(R.id.fileName);
        txt_fileSize = (TextView) findViewById(R.id.fileSize);
        txt_xinghao=(TextView)findViewById(R.id.txt_xinghao) ;
        txt_version=(TextView)findViewById(R.id.txt_version) ;
        txt_jindu=(TextView)findViewById(R.id.txt_jindu) ;
        proBar=(ProgressBar)findViewById(R.id.proBar);




    }

    /**
     * Timeout in milliseconds (30 s) for the LE scan, used only on the path without
     * CompanionDeviceManager.
     */
    private static final long SCAN_PERIOD = 30000;
    /**
     * enable only matters on the LE-scan path. The companion path runs above Android O unless
     * Constants.closegpsScan is set; it filters on the bootloader address and asks for a single
     * device.
     */
    private void scanLeDevice(final boolean enable) {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                DebugUtil.showError(TAG, "Unable to initialize BluetoothManager.");
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            DebugUtil.showInfo(TAG, "Unable to obtain a BluetoothAdapter.");
        }
        if (Build.VERSION.SDK_INT > Build
                .VERSION_CODES.O  && !Constants.closegpsScan) {
            DebugUtil.showInfo("CompanionScanAndConnect","uploadonDeviceFound###");
            CompanionDeviceManager deviceManager = this.getSystemService(CompanionDeviceManager.class);

            BluetoothDeviceFilter deviceFilter = new BluetoothDeviceFilter.Builder()
                    .setAddress(mac)
                    .build();

            AssociationRequest pairingRequest = new AssociationRequest.Builder()
                    .addDeviceFilter(deviceFilter)
                    .setSingleDevice(true)
                    .build();


            deviceManager.associate(pairingRequest, new CompanionDeviceManager.Callback() {
                @Override
                public void onDeviceFound(IntentSender chooserLauncher) {
                    DebugUtil.showInfo("CompanionScanAndConnect","onDeviceFound###");
                    iscoonect=true;
                    DebugUtil.showInfo("mLeScanCallback ", " mLeScanCallback device");
                    mBluetoothAdapter.stopLeScan(mLescopLeScanCallback);
                    isfounddevice=true;
                    BlueCommand.disconnect(UpdateZipActivity.this);
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
                    name = device.getName();
                    mBluetoothGatt = device.connectGatt(UpdateZipActivity.this, false, mGattCallback);
                    mBluetoothGatt.connect();
                    ToastUtil.show("连接成功");
                }

                @Override
                public void onFailure(CharSequence error) {
                    // No matching device ends the activity.
                    DebugUtil.showInfo("CompanionScanAndConnect","onFailure###");
                    ToastUtil.show("未找到设备");
                    finish();
                }
            },null);
        } else {

            if (enable) {
                // After SCAN_PERIOD the scan stops, and if no callback set isfounddevice, the
                // activity shows "not found" and finishes.
                mHandler.postDelayed(new Runnable() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void run() {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        invalidateOptionsMenu();
                        if (!isfounddevice) {
                            /**
                             * 未找到设备
                             */
                            ToastUtil.show("未找到设备");
                            finish();

                        }
                    }
                }, SCAN_PERIOD);
                // Cleared before scanning so the first matching advertisement is accepted.
                iscoonect=false;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }

        invalidateOptionsMenu();

    }
    /**
     * Scan results arrive off the UI thread and are moved onto it. The synchronized block together
     * with iscoonect means only the first advertisement matching the bootloader address, compared
     * case-insensitively, stops the scan and opens a GATT connection.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            runOnUiThread(new Runnable() {
                @SuppressLint({"MissingPermission", "LongLogTag"})
                @Override
                public void run() {
                    synchronized (UpdateZipActivity.this) {
                        if (!iscoonect && device.getAddress().toLowerCase().equals((mac.toLowerCase()))) {
                             iscoonect=true;
                            DebugUtil.showInfo("mLeScanCallback ", " mLeScanCallback device");
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            isfounddevice=true;
                            BlueCommand.disconnect(UpdateZipActivity.this);
                            name = device.getName();
                            mBluetoothGatt = device.connectGatt(UpdateZipActivity.this, false, mGattCallback);
                            mBluetoothGatt.connect();
                            ToastUtil.show("连接成功");
                        }
                    }
                }


            });
        }
    };
    /**
     * Its body is empty; it is only passed to stopLeScan on the companion path.
     */
    private BluetoothAdapter.LeScanCallback mLescopLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            runOnUiThread(new Runnable() {
                @SuppressLint({"MissingPermission", "LongLogTag"})
                @Override
                public void run() {


                }
            });
        }
    };
    /**
     * Only onConnectionStateChange acts; the other overrides do nothing. The DFU starts with
     * bonding not kept, signing off, and packet receipt notifications enabled with a value of 0.
     */
    @SuppressLint("MissingPermission")
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    if (newState == BluetoothProfile.STATE_CONNECTED && !isstartdfu) {
                        isstartdfu = true;
                        // Rebuilds the same folder path as startinitDfu, using the application
                        // context and the filename field.
                        String path= FileUtil.getSdcardpath(getApplicationContext())+"/device/"+ filename;
                        DebugUtil.showInfo(TAG, "path " + path);
                        startDFU(false, false, true, 0, path);
                    }
                }

                @SuppressLint("MissingPermission")
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    /**
                     * 设备回调过来的数据
                     */
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic, int status) {
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt,
                                              BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorWrite(gatt, descriptor, status);
                }
            };

    /**
     * Targets the bootloader address with the name captured at connect time. isSigned is not
     * passed on. From Android O on, it turns off the foreground service and its notification.
     * Progress returns through dfuProgressListener.
     */
    private void startDFU(boolean keepBondInfo, boolean isSigned, boolean packetsReceiptEnabled, int packetsReceiptNotificationNumber, String path) {
        DfuServiceInitiator dfuServiceInitiator = new DfuServiceInitiator(mac)
                .setDeviceName(name)
                .setKeepBond(keepBondInfo)
                .setPacketsReceiptNotificationsEnabled(packetsReceiptEnabled)
                .setPacketsReceiptNotificationsValue(packetsReceiptNotificationNumber);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            dfuServiceInitiator.setForeground(false);
            dfuServiceInitiator.setDisableNotification(true);
        }
        dfuServiceInitiator.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

        dfuServiceInitiator.setZip(path);
        dfuServiceInitiator.start(this, DfuService.class);
    }
    /**
     * Reads from the app's assets, not from the device folder, and returns available() as the
     * length; the finally block closes the stream even if logging throws.
     */
    public int getZipLength() throws IOException {
        InputStream is = getAssets().open(filename);
        try {
            int length = is.available();
            DebugUtil.showInfo(TAG, "is:" + is + "length" + length);
            return length;
        } finally {
            is.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate and releases the GATT connection opened
        // during the scan, if one was made.
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    class AirUpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugUtil.showInfo(TAG, "开始空中升级" + address + "   " + deviceName + "  " + path);
            new DfuServiceInitiator(address)
                    .setDeviceName(deviceName)
                    .setKeepBond(true)
                    .setZip(path);

        }
    }

    private AirUpgradeReceiver receiver;
    private String address;
    private String deviceName;
    private String filePath;
    /**
     * Written by the download callbacks and read by handler when it processes the next message.
     */
    String textdata="";
    /**
     * Created during construction on the main thread, so handleMessage updates txt_jindu on the UI
     * thread even when a message is sent from a download callback.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            txt_jindu.setText(textdata);
        }

    };



}

/*
 * Runs an over-the-air firmware update for the pen whose MAC arrives as the "mac" extra. onStart
 * runs once, guarded by isstartdfu: it registers mGattReceiver and calls DfuUpdate. DfuUpdate
 * either finds a matching file in the app's device folder or downloads one, then broadcasts
 * ACTION_SEND_DATA with bytes 0x00 0x0f. It then builds an OtaSetting and an OtaController on the
 * BLE connection that BluetoothLEService already holds. The transfer starts only when the
 * ACTION_CARTRIDGE_PenResEnterDFUSucc broadcast arrives; progress and status come back through
 * OTA_CB and are shown via mInfoHandler. On SUCCESS or status 22 the activity finishes with
 * RESULT_OK and the original MAC.
 */
package com.dalrilor.bibinotes.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.DownLoadUtils;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.httputil.PostRequestUtil;
import com.dalrilor.bibinotes.model.Pen;
import com.dalrilor.bibinotes.service.BluetoothLEService;
import com.dalrilor.bibinotes.service.DfuService;
import com.telink.ota.ble.GattConnection;
import com.telink.ota.ble.OtaController;
import com.telink.ota.foundation.OtaProtocol;
import com.telink.ota.foundation.OtaSetting;
import com.telink.ota.foundation.OtaStatusCode;
import com.telink.ota.util.Arrays;
import com.telink.ota.util.OtaLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.Vector;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

public class TenlinkOtaUpdateActivity extends BaseActivity {
    private static final String TAG = "UpdateZipActivity##";
    private UpdateZipActivity.AirUpgradeReceiver receiver;
    private TextView txt_fileName, txt_fileSize;
    TextView txt_xinghao, txt_version, txt_jindu;
    private ProgressBar proBar;
    private String filePath;
    String filename = "";
    private String address;
    private String deviceName;

    private BluetoothGatt mBluetoothGatt;
    private BluetoothAdapter mBluetoothAdapter;       //蓝牙适配器
    boolean isfounddevice = false;
    Handler mHandler;
    private static final long SCAN_PERIOD = 30000;
    String mac = "";
    /**
     * Holds the same extra as mac and is the value returned in the result Intent when the update
     * ends.
     */
    String macold = "";
    String name = "";
    String path = "";
    Pen pen;
    /**
     * Keeps the receiver registration and DfuUpdate to one run per instance, even when onStart is
     * called again after the activity comes back from the background.
     */
    boolean isstartdfu = false;
    BluetoothManager mBluetoothManager;
    boolean iscoonect = false;

    /**
     * Builds otaSetting for the Legacy protocol: fixed service and characteristic UUIDs,
     * readInterval 16, pduLength 16, no CRC or version check, and a timeout of 15 * 60 * 1000 =
     * 900000 ms. It then wraps the gatt and device from BluetoothLEService in a GattConnection and
     * creates the controller. This must finish before the enter-DFU broadcast arrives, because
     * mGattReceiver calls mOtaController.startOta(otaSetting).
     */
    private void updateSettingInfo(String filePath) {
        otaSetting = new OtaSetting();
        otaSetting.protocol = OtaProtocol.Legacy;
        otaSetting.firmwarePath = filePath;
        otaSetting.checkFirmwareCrc = false;
        otaSetting.serviceUUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
        otaSetting.characteristicUUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");
        otaSetting.readInterval = 16;
        otaSetting.pduLength = 16;//OTA升级数据包长度
        otaSetting.versionCompare = false;
        otaSetting.firmwareVersion = null;
        otaSetting.timeout = 15 * 60 * 1000;
        otaSetting.sendOTAVersion = true;
        otaSetting.sendFwIndex = false;
        otaSetting.fwIndex = 0x01;

        // With protocol fixed to Legacy, the !legacy branch below is skipped, so the summary ends
        // after the protocol line.
        StringBuilder builder = new StringBuilder();
        builder.append("\tservice: ");
        if (otaSetting.serviceUUID != null) {
            builder.append(otaSetting.serviceUUID.toString());
        } else {
            builder.append("[use default(1912)]");
        }

        builder.append("\n\tcharacteristic: ");
        if (otaSetting.characteristicUUID != null) {
            builder.append(otaSetting.characteristicUUID.toString());
        } else {
            builder.append("[use default(2B12)]");
        }

        builder.append("\n\tread interval: ");
        builder.append(otaSetting.readInterval);


        builder.append("\n\tfile path: ");
        if (otaSetting.firmwarePath != null) {
            builder.append(otaSetting.firmwarePath);
        } else {
            builder.append("error - file not selected");
        }
        builder.append("\n\tsend firmware index: ");
        builder.append(otaSetting.sendFwIndex);
        if (otaSetting.sendFwIndex) {
            builder.append("\n\t\tfirmware index: ");
            builder.append(String.format("%02X", otaSetting.fwIndex));
        }
        boolean legacy = otaSetting.protocol == OtaProtocol.Legacy;
        builder.append("\n\tprotocol: ").append(legacy ? "Legacy" : "Extend");
        if (!legacy) {
            builder.append("\n\tversion compare: ")
                    .append(otaSetting.versionCompare)
                    .append("\n\tbin version: ")
                    .append(Arrays.bytesToHexString(otaSetting.firmwareVersion, ":"))
                    .append("\n\tpdu length: ")
                    .append(otaSetting.pduLength);

        }
        // Reuses the link that BluetoothLEService already holds instead of opening a new one, and
        // passes this connection to the service through setotaGattCallback.
        mGattConnection = new GattConnection(this);
        mGattConnection.setConnectionCallback(CONN_CB);

        BluetoothLEService.setotaGattCallback(mGattConnection);

        mGattConnection.setConnect(BluetoothLEService.getBluetoothGatt(), BluetoothLEService.getBluetoothDevice());
        DebugUtil.showInfo("otaupdate###", " mGattConnection  connect  ");

        mOtaController = new OtaController(mGattConnection);
        mOtaController.setOtaCallback(OTA_CB);
        DebugUtil.showInfo("otaupdate###", " OtaController  connect  ");


    }


    //连接回调
    public final GattConnection.ConnectionCallback CONN_CB = new GattConnection.ConnectionCallback() {
        @Override
        public void onConnectionStateChange(int status, GattConnection conn, int newState) {

        }

        @Override
        public void onMtuChanged(int status, GattConnection conn) {

        }

        @Override
        public void onNotify(byte[] data, UUID service, UUID character, GattConnection conn) {

        }
    };
    //数据回调
    public final OtaController.GattOtaCallback OTA_CB = new OtaController.GattOtaCallback() {
        @Override
        public void onOtaProgressUpdate(int progress, GattConnection conn, OtaController controller) {
            // Progress travels as a boxed Integer in msg.obj, so the progress bar is updated on
            // mInfoHandler's thread.
            mInfoHandler.obtainMessage(MSG_PROGRESS, progress).sendToTarget();
        }

        @Override
        public void onOtaStatusChanged(int status, String message, GattConnection conn, OtaController controller) {
            OtaLogger.e("Peripheral### onOtaStatusChanged  "+status+"  "+message);
            // Status 22 and SUCCESS both end the activity with RESULT_OK and macold. The MSG_INFO
            // message is still posted afterwards, and mInfoHandler skips its failure text for
            // exactly these two codes.
            if(status==22){
                txt_jindu.setText("超时 ");
                Intent intent = new Intent();
                intent.putExtra("mac", macold);
                setResult(RESULT_OK, intent);
                finish();
            }else if(status==OtaStatusCode.SUCCESS){
                txt_jindu.setText("升级成功 ");
                Intent intent = new Intent();
                intent.putExtra("mac", macold);
                setResult(RESULT_OK, intent);
                finish();
            }

            Message msg = mInfoHandler.obtainMessage(MSG_INFO);
            msg.arg1 = status;
            msg.obj = message;
            msg.sendToTarget();
        }
    };
    private static final int MSG_PROGRESS = 11;
    private static final int MSG_INFO = 12;
    private static final int MSG_CONNECTION = 13;
    private static final int MSG_MTU_UPDATE = 14;

    /**
     * Created during construction on the main thread, so it handles messages there. MSG_PROGRESS
     * makes the bar determinate and sets its value; MSG_INFO shows "升级失败" plus the message only
     * for complete statuses other than SUCCESS and 22.
     */
    private Handler mInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == MSG_PROGRESS) {
                // The cast requires an Integer in obj, as posted by onOtaProgressUpdate.
                int progress = (int) msg.obj;
                proBar.setIndeterminate(false);
                proBar.setProgress(progress);
                txt_jindu.setText("升级中 ");

            } else if (msg.what == MSG_INFO) {
                int status = msg.arg1;
                String message = (String) msg.obj;
                if (OtaStatusCode.isComplete(status) && status != OtaStatusCode.SUCCESS && status != 22) {
                    txt_jindu.setText("升级失败 " + message);
                }
            } else if (msg.what == MSG_CONNECTION) {
                int step = msg.arg1;
                int vendorIndex = msg.arg2;
            } else if (msg.what == MSG_MTU_UPDATE) {
                int mtu = (int) msg.obj;
            }
        }

    };

    private OtaController mOtaController;
    private OtaSetting otaSetting;
    GattConnection mGattConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        initView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mac = extras.getString("mac");
            macold = extras.getString("mac");
        } else {
            ToastUtil.show(TenlinkOtaUpdateActivity.this, "数据错误");
            finish();
        }
        // Looks up the stored pen by MAC; its newest firmware version drives the file search in
        // DfuUpdate, the fallback file name and the version label.
        pen = Pen.selectOne(mac);
        txt_xinghao.setText(pen.getXinghao());
        txt_version.setText(pen.getNewstFirmware().toUpperCase());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isstartdfu) {
            isstartdfu = true;
            registerReceiver(mGattReceiver, makeGattUpdateIntentFilter());
            DfuUpdate(mac);
        }
    }

    /**
     * Starts the OTA transfer when the pen reports entering DFU mode after the 0x00 0x0f command
     * sent by DfuUpdate. By then startinitDfu must already have built mOtaController and
     * otaSetting.
     */
    private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "ACTION_CARTRIDGE_PenResEnterDFUSucc":
                    mOtaController.startOta(otaSetting);
                    break;
                default:
                    break;
            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CARTRIDGE_PenResEnterDFUSucc");
        return intentFilter;
    }


    /**
     * Falls back to the newest firmware version plus ".bin" when no file name was chosen, e.g.
     * version "V1.2" gives <sdcard path>/device/V1.2.bin. It then rebuilds the settings and the
     * controller for that path.
     */
    public void startinitDfu() {
        if (Util.isStringNull(filename)) {
            filename = pen.getNewstFirmware() + ".bin";
        }
        path = FileUtil.getSdcardpath(this) + "/device/" + filename;
        DebugUtil.showInfo("otaupdate###", " path " + path);
        updateSettingInfo(path);
        otaSetting.firmwarePath = path;
    }


    String textdata = "";
    /**
     * Shows whatever textdata holds when the message is handled, so if several messages queue up,
     * the latest assignment is what appears.
     */
    private Handler handler = new Handler() {
        // 2.重写父类的handleMessage()方法
        @Override
        public void handleMessage(Message msg) {
            // handler接收到消息后调用方法
            txt_jindu.setText(textdata);
        }
    };

    /**
     * Scans <sdcard path>/device/ and takes the first file name that contains the newest firmware
     * version. Without a match, it downloads only when both the version and the URL are non-empty
     * and the device version differs. If the pen already runs the newest version or either field
     * is empty, nothing starts.
     */
    public void DfuUpdate(String mac) {
        String path = FileUtil.getSdcardpath(this) + "/device/";
        textdata = "";
        Vector<String> filename = FileUtil.GetFileName(path);
        for (int i = 0; i < filename.size(); i++) {
            DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION filename.get(i) " + filename.get(i) + "  " + pen.getNewstFirmware());
            if (filename.get(i).contains(pen.getNewstFirmware())) {
                this.filename = filename.get(i);
                // Only this local-file path sets Constants.isUserDisconnected before sending the
                // command; the download path below sends the same bytes without setting it.
                Intent intent = new Intent("ACTION_SEND_DATA");
                intent.putExtra("data", new byte[]{0x00, 0x0f});
                Constants.isUserDisconnected = true;
                sendBroadcast(intent);
                startinitDfu();
                return;
            }
        }
        DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION newstFirmware " + pen.getNewstFirmware());
        if (!Util.isStringNull(pen.getNewstFirmware()) && !Util.isStringNull(pen.getNewstFirmwarefileurl())) {
            if (!pen.getDeviceversion().equals(pen.getNewstFirmware())) {
                String url = pen.getNewstFirmwarefileurl();
                // A URL that contains "http" is used as is; any other is treated as relative and
                // prefixed with PostRequestUtil.api_url.
                if (!url.contains("http")) {
                    url = PostRequestUtil.api_url + url;
                }
                // The extension is taken from the last dot, e.g. ".../fw/V1.2.bin" gives ".bin",
                // so the saved file is named "V1.2.bin".
                String type = url.substring(url.lastIndexOf("."));

                //文件命名使用版本号
                final String filename1 = pen.getNewstFirmware() + type;
                DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION filename1  " + filename1);
                DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION fileurl  " + url);
                //调用下载方法下载固件文件
                DownLoadUtils.get().download(url, path, filename1, true, new DownLoadUtils.OnDownloadListener() {

                    @Override
                    public void onDownloadSuccess() {
                        DebugUtil.showInfo("progress", "success");

                        DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION success  ");
                        //下载完成发送跳转指令
                        Intent intent = new Intent("ACTION_SEND_DATA");
                        intent.putExtra("data", new byte[]{0x00, 0x0f});
                        sendBroadcast(intent);
                        // The label text is handed to the main thread through handler rather than
                        // set on the view directly.
                        textdata = "下载完成，启动升级 ";
                        Message message = new Message();
                        message.what = 0; // 自定义一个what值用于message标识。
                        handler.sendMessage(message); // 发送消息
                        // Records the downloaded name, so startinitDfu uses it instead of the
                        // ".bin" fallback.
                        TenlinkOtaUpdateActivity.this.filename = filename1;
                        startinitDfu();
                    }

                    @Override
                    public void onDownloading(int progress) {
                        DebugUtil.showInfo("progress", "" + progress);
                        proBar.setIndeterminate(false);
                        proBar.setProgress(progress);
                        // A speed of 0 prints "0KB/S" without a remaining time. Above 1024 it
                        // prints in KB/S using integer division, e.g. 2048 gives "2KB/S";
                        // otherwise it prints in B/S, e.g. 500 gives "500B/S".
                        if (DownLoadUtils.getsecondsum() == 0) {
                            textdata = "固件下载中 " + DownLoadUtils.getsecondsum() + "KB/S";
                            Message message = new Message();
                            message.what = 0; // 自定义一个what值用于message标识。
                            handler.sendMessage(message); // 发送消息

                        } else if (DownLoadUtils.getsecondsum() > 1024) {
                            textdata = "固件下载中 " + DownLoadUtils.getsecondsum() / 1024 + "KB/S，剩余时间" + DownLoadUtils.getrestTime() + "s";
                            Message message = new Message();
                            message.what = 0; // 自定义一个what值用于message标识。
                            handler.sendMessage(message); // 发送消息
                        } else {
                            textdata = "固件下载中 " + DownLoadUtils.getsecondsum() + "B/S，剩余时间" + DownLoadUtils.getrestTime() + "s";
                            Message message = new Message();
                            message.what = 0; // 自定义一个what值用于message标识。
                            handler.sendMessage(message); // 发送消息
                        }

                    }

                    @Override
                    public void onDownloadFailed() {

                        DebugUtil.showInfo("progress", "failed");
                        // A failed download finishes the activity without setting a result.
                        finish();
                    }
                });

            }

        }

    }

    @Override
    public void initView() {

        super.initView();
        txt_fileName = (TextView) findViewById(R.id.fileName);
        txt_fileSize = (TextView) findViewById(R.id.fileSize);
        txt_xinghao = (TextView) findViewById(R.id.txt_xinghao);
        txt_version = (TextView) findViewById(R.id.txt_version);
        txt_jindu = (TextView) findViewById(R.id.txt_jindu);
        proBar = (ProgressBar) findViewById(R.id.proBar);
    }

    /**
     * 开始升级dfu
     *
     * @param keepBond
     * @param restore
     * @param packetsReceiptEnabled
     * @param packetsReceiptNotificationNumber
     * @param filePath
     */
    private void startDFU(final boolean keepBond,
                          final boolean restore,
                          final boolean packetsReceiptEnabled,
                          final int packetsReceiptNotificationNumber,
                          final String filePath) {

        // Targets the same MAC and name fields. On API 26 and above it turns off the foreground
        // service and the notification, enables the buttonless service in secure DFU, and starts
        // DfuService with the zip at filePath.
        final DfuServiceInitiator starter = new DfuServiceInitiator(mac)
                .setDeviceName(name)
                .setKeepBond(keepBond)
                .setPacketsReceiptNotificationsEnabled(packetsReceiptEnabled)
                .setPacketsReceiptNotificationsValue(packetsReceiptNotificationNumber);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            starter.setForeground(false);
            starter.setDisableNotification(true);
        }

        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setZip(filePath);
        starter.start(this, DfuService.class);
    }

    /**
     * 获取升级包大小
     *
     * @return
     */
    public int getZipLength() throws IOException {
        // Gets the size of the asset named by filename from available(); the finally block closes
        // the stream even if available throws.
        AssetManager mAms = this.getAssets();
        InputStream is = mAms.open(filename);
        int lenght;
        try {
            lenght = is.available();
        } finally {
            is.close();
        }
        DebugUtil.showInfo(TAG, "is:" + is + "length" + lenght);
        return lenght;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart, which isstartdfu limits to once per instance.
        unregisterReceiver(mGattReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Logs the address, device name and path, and builds a DfuServiceInitiator with keep-bond on
     * and the zip at path.
     */
    class AirUpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugUtil.showInfo(TAG, "开始空中升级" + address + "   " + deviceName + "  " + path);
            DfuServiceInitiator starter = new DfuServiceInitiator(address)
                    .setDeviceName(deviceName)
                    .setKeepBond(true)
                    .setZip(path);
        }
    }
}

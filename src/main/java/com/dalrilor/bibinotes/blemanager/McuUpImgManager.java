/*
 * Runs a firmware image upload to a Bluetooth LE device through the mcumgr FirmwareUpgradeManager
 * and reports the outcome to an UpdataCallback. Update releases the previous upgrade's transport,
 * builds a new transport and manager, reads the image with FileUtil and starts the upgrade, or
 * reports onFailed if the file is missing or the start throws. The manager lives in a static
 * field, so Pause and Resume act on the upgrade that the latest Update created and need Update to
 * have run first. Progress events feed a percentage and an average speed to the callback, and
 * completion is reported at most once per upgrade.
 */
package com.dalrilor.bibinotes.blemanager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.iface.UpdataCallback;

import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.dfu.FirmwareUpgradeCallback;
import io.runtime.mcumgr.dfu.FirmwareUpgradeController;
import io.runtime.mcumgr.dfu.mcuboot.FirmwareUpgradeManager;
import io.runtime.mcumgr.exception.McuMgrException;

public  class McuUpImgManager {
    /**
     * Shared by Pause, Resume and the next Update, which releases its transport before replacing
     * it.
     */
    static FirmwareUpgradeManager manager;
    /**
     * Time and byte count of the first progress event, the baseline for the average speed;
     * initialBytes of zero means no baseline has been taken yet.
     */
    private static long uploadStartTimestamp;
    private static int initialBytes;
    /**
     * Set by whichever completion path fires first.
     */
    private static boolean completionReported;
    public static void Pause() {

        manager.pause();


    }

    public static void Resume() {


        manager.resume();



    }
    public static void Update(final Context context, String filenmae, BluetoothDevice bluetoothDevice,
                              final   UpdataCallback  mUpdataCallback) {
        Log.d("McuUpImgManager","Init   ");

        // The old transport is released before the field is overwritten, because after that
        // nothing holds a reference to it.
        if (manager != null) {
            manager.getTransporter().release();
        }
        final McuMgrBleTransport transport = new McuMgrBleTransport(context, bluetoothDevice);
        // The fields are static and outlive each upgrade, so the per-upgrade state must be reset
        // here.
        initialBytes = 0;
        completionReported = false;

        manager = new FirmwareUpgradeManager(transport, new FirmwareUpgradeCallback<FirmwareUpgradeManager.State>() {
            @Override
            public void onUpgradeStarted(FirmwareUpgradeController controller) {
                Log.d("McuUpImgManager","Update");
            }

            @Override
            public void onStateChanged(FirmwareUpgradeManager.State prevState, FirmwareUpgradeManager.State newState) {
                Log.d("McuUpImgManager","onStateChanged "+prevState+"  "+newState);
                // Completion is reported on the CONFIRM to RESET step or by onUpgradeCompleted,
                // whichever comes first, so onCompleted runs once for one upgrade.
                if(prevState==FirmwareUpgradeManager.State.CONFIRM&&newState==FirmwareUpgradeManager.State.RESET&&!completionReported)
                {
                    completionReported = true;
                    mUpdataCallback.onCompleted();
                }

            }

            @Override
            public void onUpgradeCompleted() {
                Log.d("McuUpImgManager","onUpgradeCompleted");
                Toast.makeText(context,"更新完成",Toast.LENGTH_SHORT).show();
                transport.release();
                if (!completionReported) {
                    completionReported = true;
                    mUpdataCallback.onCompleted();
                }
            }

            @Override
            public void onUpgradeFailed(FirmwareUpgradeManager.State state, McuMgrException e) {
                Log.d("McuUpImgManager","onUpgradeFailed  "+e.getMessage());
                transport.release();
                mUpdataCallback.onFailed();


            }

            @Override
            public void onUpgradeCanceled(FirmwareUpgradeManager.State state) {
                Log.d("McuUpImgManager","onUpgradeCanceled "+state);
                transport.release();

            }

            @Override
            public void onUploadProgressChanged(int bytesSent, int imageSize, long timestamp) {

                Log.d("McuUpImgManager","onUploadProgressChanged "+bytesSent+"  "+imageSize+"  "+timestamp);
                  // Zero also marks a missing baseline, so an event reporting 0 bytes sent leaves
                  // the baseline open and the next event sets it.
                  if (initialBytes == 0) {

                    uploadStartTimestamp = timestamp;
                    initialBytes = bytesSent;
                } else {
                    // Bytes per unit of the timestamp since the baseline, e.g. a baseline of 4096
                    // bytes at 1000 and now 14096 bytes at 3000 gives 10000 / 2000 = 5.0.
                    float averageSpeed = ((float) (bytesSent - initialBytes) / (timestamp - uploadStartTimestamp));
                    Log.d("McuUpImgManager","onUploadProgressChanged "+averageSpeed);
                    mUpdataCallback.speedcallback(averageSpeed);
                }
                // Percent of the image sent, truncated, e.g. 51200 of 204800 bytes gives 25.
                int progressCalculation = (int) ((bytesSent * 100.0f) / imageSize);
                Log.d("McuUpImgManager","onUploadProgressChanged "+progressCalculation);
                mUpdataCallback.wanchengcallback(progressCalculation);

            }
        });
        manager.getTransporter();
        FirmwareUpgradeManager.Settings settings = new FirmwareUpgradeManager.Settings.Builder().setEstimatedSwapTime(100000)

                .setWindowCapacity(4)
                .setMemoryAlignment(4).build();
        // The CONFIRM to RESET step that onStateChanged treats as completion belongs to this
        // mode's state sequence, and the mode is set before start.
        manager.setMode(FirmwareUpgradeManager.Mode.CONFIRM_ONLY);
        byte[]mUpdatedata=FileUtil.readFiledata(filenmae);
        // A missing file, or an image that cannot be started, is told to the callback as a failure.
        if(mUpdatedata==null)
        {
            Log.d("McuUpImgManager","filenull   ");
            mUpdataCallback.onFailed();
        }
        else {
            try {
                manager.start(  mUpdatedata, settings);
            } catch (McuMgrException e) {
                Log.d("McuUpImgManager","McuMgrException  "+e.getMessage());
                e.printStackTrace();
                mUpdataCallback.onFailed();
            }
        }
    }
}

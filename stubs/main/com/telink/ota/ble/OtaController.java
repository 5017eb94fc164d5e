// Stand-in for com.telink.ota.ble.OtaController (Telink OTA library, not served by any registry).
package com.telink.ota.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.telink.ota.foundation.OtaSetting;
import com.telink.ota.foundation.OtaStatusCode;
import com.telink.ota.util.OtaLogger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Writes the firmware file to the OTA characteristic in pduLength-sized pieces, the next one after each
 * onCharacteristicWrite. Callbacks run on the main thread.
 */
public class OtaController {

    public interface GattOtaCallback {
        void onOtaProgressUpdate(int progress, GattConnection conn, OtaController controller);

        void onOtaStatusChanged(int status, String message, GattConnection conn, OtaController controller);
    }

    private static final UUID DEFAULT_SERVICE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
    private static final UUID DEFAULT_CHARACTERISTIC = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");
    private static final int WRITE_RETRIES = 5;

    private final GattConnection connection;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GattOtaCallback callback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private byte[] firmware;
    private int offset, sending, pdu, lastProgress, retries;
    private boolean running;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            finish(OtaStatusCode.FAIL_TIMEOUT, "OTA timeout");
        }
    };

    private final Runnable writeTask = new Runnable() {
        @Override
        public void run() {
            writeNext();
        }
    };

    public OtaController(GattConnection connection) {
        this.connection = connection;
        connection.controller = this;
    }

    public void setOtaCallback(GattOtaCallback callback) {
        this.callback = callback;
    }

    public void startOta(final OtaSetting setting) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                begin(setting);
            }
        });
    }

    private void begin(OtaSetting setting) {
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(writeTask);
        running = false;
        gatt = connection.getGatt();
        if (gatt == null) {
            report(OtaStatusCode.FAIL_CONNECTION, "no GATT connection");
            return;
        }
        firmware = readFile(setting.firmwarePath);
        if (firmware == null || firmware.length == 0) {
            report(OtaStatusCode.FAIL_FIRMWARE, "firmware not readable: " + setting.firmwarePath);
            return;
        }
        BluetoothGattService service = gatt.getService(setting.serviceUUID != null ? setting.serviceUUID : DEFAULT_SERVICE);
        characteristic = service == null ? null
                : service.getCharacteristic(setting.characteristicUUID != null ? setting.characteristicUUID : DEFAULT_CHARACTERISTIC);
        if (characteristic == null) {
            report(OtaStatusCode.FAIL_SERVICE_NOT_FOUND, "OTA service or characteristic not found");
            return;
        }
        pdu = setting.pduLength > 0 ? setting.pduLength : 16;
        offset = 0;
        lastProgress = -1;
        running = true;
        handler.postDelayed(timeoutTask, setting.timeout > 0 ? setting.timeout : 5 * 60 * 1000);
        report(OtaStatusCode.STARTED, "OTA started, " + firmware.length + " bytes");
        retries = 0;
        writeNext();
    }

    private void writeNext() {
        if (!running) {
            return;
        }
        if (offset >= firmware.length) {
            finish(OtaStatusCode.SUCCESS, "OTA success");
            return;
        }
        sending = Math.min(pdu, firmware.length - offset);
        byte[] chunk = new byte[sending];
        System.arraycopy(firmware, offset, chunk, 0, sending);
        characteristic.setValue(chunk);
        if (!gatt.writeCharacteristic(characteristic)) {
            if (retries++ < WRITE_RETRIES) {
                handler.postDelayed(writeTask, 50);
            } else {
                finish(OtaStatusCode.FAIL_WRITE, "write refused at offset " + offset);
            }
        }
    }

    void onWrite(BluetoothGattCharacteristic written, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    finish(OtaStatusCode.FAIL_WRITE, "write failed, status " + status);
                    return;
                }
                offset += sending;
                retries = 0;
                int progress = (int) (offset * 100L / firmware.length);
                if (progress != lastProgress && callback != null) {
                    lastProgress = progress;
                    callback.onOtaProgressUpdate(progress, connection, OtaController.this);
                }
                writeNext();
            }
        });
    }

    void onDisconnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    finish(OtaStatusCode.FAIL_CONNECTION, "disconnected");
                }
            }
        });
    }

    private void finish(int status, String message) {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(writeTask);
        report(status, message);
    }

    private void report(int status, String message) {
        OtaLogger.e("OTA status " + status + ": " + message);
        if (callback != null) {
            callback.onOtaStatusChanged(status, message, connection, this);
        }
    }

    private static byte[] readFile(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}

// Stand-in for com.telink.ota.ble.GattConnection (Telink OTA library, not served by any registry).
package com.telink.ota.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

/** Adopts an already connected GATT; GATT events forwarded to it go to the ConnectionCallback and the OtaController. */
public class GattConnection extends BluetoothGattCallback {

    public interface ConnectionCallback {
        void onConnectionStateChange(int status, GattConnection conn, int newState);

        void onMtuChanged(int status, GattConnection conn);

        void onNotify(byte[] data, UUID service, UUID character, GattConnection conn);
    }

    private final Context context;
    private ConnectionCallback connectionCallback;
    private BluetoothGatt gatt;
    private BluetoothDevice device;
    OtaController controller;

    public GattConnection(Context context) {
        this.context = context;
    }

    public void setConnectionCallback(ConnectionCallback callback) {
        this.connectionCallback = callback;
    }

    public void setConnect(BluetoothGatt gatt, BluetoothDevice device) {
        this.gatt = gatt;
        this.device = device != null || gatt == null ? device : gatt.getDevice();
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (connectionCallback != null) {
            connectionCallback.onConnectionStateChange(status, this, newState);
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED && controller != null) {
            controller.onDisconnected();
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (connectionCallback != null) {
            connectionCallback.onMtuChanged(status, this);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (connectionCallback != null) {
            UUID service = characteristic.getService() != null ? characteristic.getService().getUuid() : null;
            connectionCallback.onNotify(characteristic.getValue(), service, characteristic.getUuid(), this);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (controller != null) {
            controller.onWrite(characteristic, status);
        }
    }
}

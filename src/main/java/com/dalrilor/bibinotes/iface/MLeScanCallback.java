/*
 * Legacy BLE scan callback that compares each reported device with a target address. A match is
 * added once to the shared BluetoothLEService.scanlist and announced by an
 * ACTION_RESULT_SCANDEVICE_MYMAC broadcast carrying the address and the found flag. Other devices
 * whose name passes CheckUtil.checkBlename are added the same way and announced by
 * ACTION_RESULT_SCANDEVICE with only the address. setMac swaps the target and clears the flag, and
 * isIshavefound lets callers poll it.
 */
package com.dalrilor.bibinotes.iface;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.dalrilor.bibinotes.common.CheckUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.service.BluetoothLEService;

public  class MLeScanCallback  implements BluetoothAdapter.LeScanCallback{

    Context context;
    String mac;

    /**
     * Turns true once the target address is seen; each constructor and setMac reset it.
     */
    boolean ishavefound=false;

    public MLeScanCallback(Context context){
        this.context=context;
        ishavefound=false;
    }


    public MLeScanCallback(Context context, String mac){

        this.context=context;
        this.mac=mac;

        ishavefound=false;
    }

    public void setMac(String mac){
        this.mac=mac;
        ishavefound=false;
    }

    public String getMac(){
        return this.mac;
    }

    public boolean isIshavefound(){
        return ishavefound;
    }


    @Override
    public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {

        DebugUtil.showInfo("onLeScan ","onLeScan "+device.getAddress());


        // Both sides are upper-cased, so a target of "aa:bb" matches a reported "AA:BB". A target
        // that Util.isStringNull rejects falls through to the name check.
        if(!Util.isStringNull(mac)&&mac.toUpperCase().equals(device.getAddress().toUpperCase())){

            // The contains check keeps scanlist free of duplicates when a device is reported more
            // than once.
            if(!BluetoothLEService.scanlist.contains(device.getAddress()))
                BluetoothLEService.scanlist.add(device.getAddress());


            Intent intent = new Intent("ACTION_RESULT_SCANDEVICE_MYMAC");

            ishavefound=true;

            intent.putExtra("address", device.getAddress());
            intent.putExtra("ishavefound", ishavefound);

            context.sendBroadcast(intent);

        }else if(device.getName() != null && CheckUtil.checkBlename(device.getName())) {

            if(!BluetoothLEService.scanlist.contains(device.getAddress()))
                BluetoothLEService.scanlist.add(device.getAddress());


            Intent intent = new Intent("ACTION_RESULT_SCANDEVICE");
            intent.putExtra("address", device.getAddress());
            context.sendBroadcast(intent);
        }
    }
}

/*
 * ScanCallback for the newer Android LE scanner that applies the same logic as the legacy callback
 * to each ScanResult's device. A device whose address equals the target, ignoring case, is added
 * once to the shared BluetoothLEService.scanlist, sets the found flag and triggers an
 * ACTION_RESULT_SCANDEVICE_MYMAC broadcast with address and flag. Otherwise a named device that
 * passes CheckUtil.checkBlename is added and sent as ACTION_RESULT_SCANDEVICE with its address.
 * setMac changes the target and clears the flag, which callers read through isIshavefound.
 */
package com.dalrilor.bibinotes.iface;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import com.dalrilor.bibinotes.common.CheckUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.service.BluetoothLEService;

import java.util.List;

public class MScanCallback extends ScanCallback {

    Context context;
    String mac;

    /**
     * Set only by a target-address match; cleared by each constructor and by setMac.
     */
    boolean ishavefound=false;

    public MScanCallback(Context context){
        this.context=context;
        ishavefound=false;
    }

    public MScanCallback(Context context, String mac){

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
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        BluetoothDevice device=result.getDevice();

        DebugUtil.showInfo("onLeScan ","onLeScan11 "+device.getAddress());


        // For example, a target of "aa:bb" matches a reported "AA:BB" because both sides are
        // upper-cased. A target that Util.isStringNull rejects skips this branch.
        if(!Util.isStringNull(mac)&&mac.toUpperCase().equals(device.getAddress().toUpperCase())){

            // The contains check keeps repeated reports of one device from adding duplicate
            // entries.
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

    /**
     * Batch results and scan failures get only the ScanCallback default behaviour and produce no
     * broadcast.
     */
    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }
}

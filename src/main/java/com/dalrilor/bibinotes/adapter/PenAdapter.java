/*
 * Shows the saved pens in a RecyclerView, one row per Pen, and wires each row's controls to
 * Bluetooth commands, broadcasts, activities and the owner's callbacks. Each bind picks one of
 * three layouts by comparing the pen's address with the shared Constants.connect_mac and reading
 * Constants.connect_identify. A disconnected pen offers connect and delete. A connected but
 * unverified pen shows only its device label and phone. A verified pen shows power, the upload
 * switch, phone binding, firmware download and a transfer percentage taken from the
 * Constants.data_* counters, while the list of scanned addresses can reveal the download button
 * for any row and is trimmed when that button is pressed.
 */
package com.dalrilor.bibinotes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.activity.BindPhoneActivity;
import com.dalrilor.bibinotes.activity.UnBindPhoneActivity;
import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DateUtil;
import com.dalrilor.bibinotes.common.DialogCommon;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.holder.Penholder;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.iface.DeleteInterface;
import com.dalrilor.bibinotes.model.Pen;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PenAdapter extends RecyclerView.Adapter<Penholder> {

    private Context context;
    private List<Pen> data; //内容
    /**
     * Receives the row position when the user confirms deletion, either from the delete button or
     * from a long press.
     */
    DeleteInterface deletecallback;
    /**
     * Receives true when a connect is requested, (1, position) for a firmware download and (2,
     * position) for a tap on the pen area.
     */
    CommonInterface callback;
    /**
     * Holds addresses found while scanning and is matched against each pen's address. The
     * constructor keeps the caller's list object, so removals made in the download handler also
     * change the caller's list.
     */
    List<String>scanlist = new ArrayList<>();
    public PenAdapter(Context context, List<Pen> data) {
        this.context = context;
        this.data = data;
    }
    public PenAdapter(Context context, List<Pen> data, DeleteInterface callback) {
        this.context = context;
        this.data = data;
        this.deletecallback = callback;
    }

    /**
     * This constructor sets every collaborator that the row handlers below call: the scan list and
     * both callbacks.
     */
    public PenAdapter(Context context, List<Pen> data, List<String>scanlist, DeleteInterface deletecallback, CommonInterface callback) {
        this.context = context;
        this.data = data;
        this.scanlist = scanlist;
        this.deletecallback = deletecallback;
        this.callback = callback;
    }

    @Override
    public Penholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pen, parent, false);
        return new Penholder(view);
    }

    @Override
    public void onBindViewHolder(Penholder penholder,final int position/*小标*/) {
        // Final, so every click listener created in this bind captures the pen shown at this
        // position.
        final Pen child = data.get(position);
        penholder.tx_penname.setText(child.getName());
        penholder.tx_mac.setText(child.getMac());
        // Power text is written only when the pen reports a level, e.g. 75 is shown as "75%".
        if(child.getPow()!=null) {
            penholder.tx_pow.setText(child.getPow() + "%");
        }
        penholder.tx_xinghao.setText(child.getXinghao());
        //由于这代码写的太张狂，使用了静态,所以必需判断下此mac地址是不是当前连接的此mac
        if(!Constants.connect_mac.equals(child.getMac())){
            // For a pen that is not the connected one, hide power, status details, phone and
            // firmware controls and offer only connect and delete.
            penholder.btn_unbind_phone.setVisibility(View.GONE);
            penholder.tx_phone_label.setVisibility(View.GONE);
            penholder.tx_phone.setVisibility(View.GONE);
            penholder.ll_update.setVisibility(View.GONE);
            penholder.ll_pow.setVisibility(View.GONE);
            penholder.ll_pow1.setVisibility(View.GONE);
            penholder.tx_pow.setVisibility(View.GONE);
            penholder.tx_restbfb.setVisibility(View.GONE);
            penholder.ll_restbfb.setVisibility(View.GONE);
            penholder.tx_status.setText("");
            penholder.tx_status.setVisibility(View.VISIBLE);
            penholder.tx_device.setVisibility(View.GONE);
            penholder.tx_disconect.setVisibility(View.GONE);
            penholder.btn_highlight.setVisibility(View.GONE);
            penholder.btn_download_device.setVisibility(View.GONE);
            penholder.btn_connect_device.setVisibility(View.VISIBLE);
            penholder.btn_del.setVisibility(View.VISIBLE);
            penholder.btn_bind_phone.setVisibility(View.GONE);
            // Both branches hide the phone, so a stored number is never shown for a disconnected
            // pen.
            if(!Util.isStringNull(child.getPhone())&&child.getPhone().length()>=4){
                penholder.tx_phone.setVisibility(View.GONE);
                penholder.tx_phone_label.setVisibility(View.GONE);
            }else{
                penholder.tx_phone.setVisibility(View.GONE);
                penholder.tx_phone_label.setVisibility(View.GONE);
            }
        }else {
            // Connected but not yet verified: connect, delete, highlight, download and both phone
            // buttons are hidden, and only the device label and, when known, the phone are shown.
            if (!Constants.connect_identify/*未认证*/) {
                Log.d("connect_identify ","connect_identify ···");
                penholder.btn_unbind_phone.setVisibility(View.GONE);
                penholder.tx_phone_label.setVisibility(View.GONE);
                penholder.tx_phone.setVisibility(View.GONE);
                penholder.ll_update.setVisibility(View.GONE);
                penholder.ll_pow.setVisibility(View.GONE);
                penholder.ll_pow1.setVisibility(View.GONE);
                penholder.tx_pow.setVisibility(View.GONE);
                penholder.tx_restbfb.setVisibility(View.GONE);
                penholder.ll_restbfb.setVisibility(View.GONE);
                penholder.tx_status.setText("");
                penholder.tx_status.setVisibility(View.GONE);
                penholder.tx_device.setVisibility(View.VISIBLE);
                penholder.tx_disconect.setVisibility(View.GONE);
                penholder.btn_connect_device.setVisibility(View.GONE);
                penholder.btn_del.setVisibility(View.GONE);
                penholder.btn_highlight.setVisibility(View.GONE);
                penholder.btn_download_device.setVisibility(View.GONE);
                penholder.btn_bind_phone.setVisibility(View.GONE);
                //手机号码显示出来
                if(!Util.isStringNull(child.getPhone())&&child.getPhone().length()>=4){
                    // The shown text comes from getxinPhone, while the check above needs getPhone
                    // to be non-empty and at least four characters long.
                    penholder.tx_phone.setText(child.getxinPhone());
                    penholder.tx_phone.setVisibility(View.VISIBLE);
                }else{
                    penholder.tx_phone.setVisibility(View.GONE);
                    penholder.tx_phone_label.setVisibility(View.GONE);
                }
            } else {
                //上报的状态显示出来
                penholder.ll_update.setVisibility(View.VISIBLE);
                // Verified connection: reveal power, transfer percentage, status and disconnect,
                // and hide connect and delete.
                penholder.ll_pow.setVisibility(View.VISIBLE);
                penholder.ll_pow1.setVisibility(View.VISIBLE);
                penholder.tx_pow.setVisibility(View.VISIBLE);
                penholder.tx_restbfb.setVisibility(View.VISIBLE);
                penholder.ll_restbfb.setVisibility(View.VISIBLE);
                penholder.btn_connect_device.setVisibility(View.GONE);
                penholder.tx_status.setText("");
                penholder.tx_status.setVisibility(View.VISIBLE);

                penholder.tx_disconect.setVisibility(View.VISIBLE);
                penholder.btn_download_device.setVisibility(View.VISIBLE);
                penholder.tx_device.setVisibility(View.GONE);
                penholder.tx_disconect.setVisibility(View.VISIBLE);

                penholder.btn_del.setVisibility(View.GONE);
                penholder.btn_highlight.setVisibility(View.VISIBLE);
                penholder.btn_download_device.setVisibility(View.VISIBLE);
                // Mirrors the stored upload flag on the radio pair; only the matching button is
                // set checked here.
                if (child.getIsopenupload()) {//打开
                    penholder.rb_open.setChecked(true);
                } else {
                    penholder.rb_close.setChecked(true);
                }

                //判断一下固件版本，是否需要升级
                if(!Util.isStringNull(child.getNewstFirmware())&&!Util.isStringNull(child.getDeviceversion())
                        &&!Util.isStringNull(child.getNewstFirmwarefileurl())&&!child.getNewstFirmware().equals(child.getDeviceversion())) {
                    // Download is offered only when the newest firmware name, the device version
                    // and the firmware file URL are all non-empty and the newest name differs from
                    // the device version, e.g. newest "2.1" against device "2.0".
                    penholder.btn_download_device.setVisibility(View.VISIBLE);
                }else{
                    penholder.btn_download_device.setVisibility(View.GONE);
                }

                //手机号码显示出来
                if(!Util.isStringNull(child.getPhone())&&child.getPhone().length()>=4){
                    // A phone number of at least four characters is shown with the unbind button;
                    // otherwise the number, its label and the unbind button are hidden.
                    penholder.tx_phone.setVisibility(View.VISIBLE);
                    penholder.tx_phone.setText(child.getxinPhone());

                    penholder.btn_unbind_phone.setVisibility(View.VISIBLE);
                    penholder.tx_phone_label.setVisibility(View.VISIBLE);
                    penholder.tx_phone.setVisibility(View.VISIBLE);
                    penholder.btn_bind_phone.setVisibility(View.GONE);

                }else{
                    penholder.tx_phone.setVisibility(View.GONE);
                    penholder.btn_unbind_phone.setVisibility(View.GONE);
                    penholder.tx_phone_label.setVisibility(View.GONE);
                    penholder.tx_phone.setVisibility(View.GONE);
                }
                if(Util.isStringNull(child.getDeviceversion())) {
                    penholder.tx_xinghao.setText(child.getXinghao());
                }else{
                    // Keeps the text after the last '-', e.g. "PEN-V1.3" gives "V1.3"; with no
                    // '-', lastIndexOf returns -1 and substring(0) keeps the whole version. The
                    // result is appended to the model name followed by a closing parenthesis.
                    String deviceversion = child.getDeviceversion();
                    int lastindex = deviceversion.lastIndexOf("-");
                    deviceversion = deviceversion.substring(lastindex+1);
                    penholder.tx_xinghao.setText(child.getXinghao()+""+deviceversion +")");
                }
                // The percentage is skipped while the total is zero or negative. It shows 100%
                // once the received count reaches the remaining count.
                if(Constants.data_total>0){
                    if(Constants.data_rest_get>=Constants.data_rest){
                        penholder.tx_restbfb .setText("100%");
                    }else {
                        // Example: total 200, rest 50, rest_get 10 gives 200 - 50 + 10 = 160 and
                        // 160 / 200 * 100 = 80, before the value passes through
                        // Util.getFloatByStr(bai, 100).
                        float rest = Util.getFloatByStr(Constants.data_total - Constants.data_rest + Constants.data_rest_get);
                        float bai = rest / Util.getFloatByStr(Constants.data_total) * 100;
                        bai = Util.getFloatByStr(bai, 100);
                        penholder.tx_restbfb.setText(bai + "%");
                    }
                }
            }
        }


        // A scanned address that differs from this pen's address but contains its prefix without
        // the last three characters forces the download button visible, whichever branch ran
        // above. For example, pen "AA:BB:CC:DD:EE:01" and scan "AA:BB:CC:DD:EE:02" share
        // "AA:BB:CC:DD:EE".
        for(int i =0;i<scanlist.size();i++){
            if(!Util.isStringNull(child.getMac())&&!scanlist.get(i).equals(child.getMac())
                    &&scanlist.get(i).contains(child.getMac().substring(0,child.getMac().length()-3))) {
                penholder.btn_download_device.setVisibility(View.VISIBLE);
                break;
            }
        }

        penholder.tx_mac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the address asks BlueCommand to unpair that device.
                BlueCommand.unpairDevice(child.getMac());
            }
        });
        penholder.tx_disconect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disconnect goes through BlueCommand with the adapter's context. Nothing in this
                // adapter redraws the row afterwards.
                BlueCommand.disconnect(context);
            }
        });

        penholder.btn_connect_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The owner is notified first; then the connect time is stamped on the pen and
                // saved through update() before the scan-and-connect for its address starts.
                callback.callback(true);
                child.setConnecttime(DateUtil.getDateString(new Date(),"yyyy-MM-dd HH:mm:ss"));
                child.update();
                BlueCommand.scantoconnect(context, child.getMac());
            }
        });


        penholder.ll_pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callback(2,position);
            }
        });
        penholder.btn_unbind_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both phone buttons open their activity with the pen's address and model name as
                // the "mac" and "name" extras.
                Intent intent = new Intent(context, UnBindPhoneActivity.class);
                intent.putExtra("mac",child.getMac());
                intent.putExtra("name",child.getXinghao());
                context.startActivity(intent);
            }
        });
        penholder.btn_bind_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BindPhoneActivity.class);
                intent.putExtra("mac",child.getMac());
                intent.putExtra("name",child.getXinghao());
                context.startActivity(intent);

            }
        });

        penholder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation in a DialogCommon dialog. Only the positive button reports
                // the bind-time position to deletecallback; the negative one just dismisses.
                DialogCommon.Builder builder = new DialogCommon.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                //通过builder 设置属性
                builder.setTitle("");
                builder.setPositiveButton("", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.show("");
                        deletecallback.callback(position);

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        penholder.rb_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the new upload flag on the pen first, then broadcasts an ACTION_SEND_DATA
                // intent with a byte array in its "data" extra for a registered receiver to
                // handle.
                Intent intent = new Intent("ACTION_SEND_DATA");
                child.setIsopenupload(true);
                child.update();
                byte[] data = new byte[]{};
                intent.putExtra("data", data);
                context.sendBroadcast(intent);
            }
        });
        penholder.rb_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the open handler, but stores false as the upload flag.
                Intent intent = new Intent("ACTION_SEND_DATA");
                child.setIsopenupload(false);
                child.update();
                byte[] data = new byte[]{};
                intent.putExtra("data", data);
                context.sendBroadcast(intent);
            }
        });
        penholder.btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button and the command buttons after it change no model state; each only
                // broadcasts ACTION_SEND_DATA with its own byte array.
                Intent intent = new Intent("ACTION_SEND_DATA");
                byte[] data = new byte[]{0x00,0x16,0x00};
                intent.putExtra("data", data);
                context.sendBroadcast(intent);
            }
        });
        penholder.btn_penshutdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("ACTION_SEND_DATA");
                byte[] data = new byte[]{};
                intent.putExtra("data", data);
                context.sendBroadcast(intent);
            }
        });
        penholder.btn_penhatshutdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("ACTION_SEND_DATA");
                byte[] data = new byte[]{};
                intent.putExtra("data", data);
                context.sendBroadcast(intent);
            }
        });
        penholder.btn_penhatnoshutdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("ACTION_SEND_DATA");
                byte[] data = new byte[]{};
                intent.putExtra("data", data);
                context.sendBroadcast(intent);
            }
        });
        penholder.btn_penstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("ACTION_SEND_DATA");
                byte[] data = new byte[]{};
                intent.putExtra("data", data);
                context.sendBroadcast(intent);
            }
        });
        penholder.btn_sleeptime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("ACTION_SEND_DATA");
                byte[] data = new byte[]{};
                intent.putExtra("data", data);
                context.sendBroadcast(intent);
            }
        });
        penholder.btn_highlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("ACTION_SEND_DATA");
                byte[] data = new byte[]{};
                intent.putExtra("data", data);
                context.sendBroadcast(intent);
            }
        });
        penholder.btn_download_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works out which address to drop from the scan list. For a six-part address the
                // last octet is raised by one with no carry into earlier octets, e.g.
                // "AA:BB:CC:DD:EE:0F" becomes "AA:BB:CC:DD:EE:10".
                String macbuxui = child.getMac();
                String[] mac = child.getMac().split(":");
                if(mac.length==6){
                    String macbianhuan = macbuxui.replaceAll(":","");
                    byte[] macbuxuibyte = UtilMethod.HextoByteArray(macbianhuan);

                    // The & 0xFF turns the signed byte sum into 0..255. Last octet FF is byte -1,
                    // and -1 + 1 = 0 gives "0", padded to "00"; octet 7F gives 128, which is "80".
                    String hex = Integer.toHexString((macbuxuibyte[5]+1) & 0xFF);//要给mac+1
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }
                    macbuxui = mac[0] + ":" + mac[1] + ":" + mac[2] + ":" + mac[3] + ":" + mac[4] + ":" +hex.toUpperCase();

                }

                // An address that does not split into six parts is removed unchanged. Removal uses
                // string equality, so the upper-cased last octet must match the scanned entry's
                // case. Code 1 and the position are then reported.
                scanlist.remove(macbuxui);
                callback.callback(1,position);

            }
        });

        penholder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Same confirm-and-delete dialog as the delete button, opened by a long press
                // anywhere on the row.
                DialogCommon.Builder builder = new DialogCommon.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                //通过builder 设置属性
                builder.setTitle("");
                builder.setPositiveButton("", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.show("");
                        deletecallback.callback(position);

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Returning false leaves the long press unconsumed, so on release the row's click
                // listener below, which does nothing, may also run.
                return false;
            }
        });

        penholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per pen. The list is read directly, so the owner must notify the adapter after
        // changing it.
        return data.size();
    }
}

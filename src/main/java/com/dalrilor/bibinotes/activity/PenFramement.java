/*
 * Shows the user's pens in a pull-to-refresh list and reacts to the Bluetooth service's
 * broadcasts, so the rows follow what is scanned, connected, bound and upgraded. Rows come from
 * the Pen store into data, and pulling up appends further pages. PenAdapter renders data and
 * scanlist and reports row actions back through callback and delectcallback. mBlueReceiver,
 * registered in initView and released in onDestroy, handles scan results, connection changes and
 * firmware-version reports. mGattUpdateReceiver, live only between onResume and onStop, handles
 * the bind-phone handshake and opens a drawing screen when pen data first arrives. Book-type and
 * function lists are fetched from the server into local tables when the view is built.
 */
package com.dalrilor.bibinotes.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.adapter.PenAdapter;
import com.dalrilor.bibinotes.blemanager.BijiManager;
import com.dalrilor.bibinotes.common.BijiListType;
import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DataFileUtil;
import com.dalrilor.bibinotes.common.DateUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.DialogCommon;
import com.dalrilor.bibinotes.common.DialogEditBox;
import com.dalrilor.bibinotes.common.DialogUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.SharedPreferencesUtils;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.common.VersionManager;
import com.dalrilor.bibinotes.httputil.PostCallback;
import com.dalrilor.bibinotes.httputil.PostRequestUtil;
import com.dalrilor.bibinotes.iface.BijiInterface;
import com.dalrilor.bibinotes.iface.BijiTypeInterface;
import com.dalrilor.bibinotes.iface.Callback;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.iface.DeleteInterface;
import com.dalrilor.bibinotes.iface.PenInterface;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.BookType;
import com.dalrilor.bibinotes.model.FunctionList;
import com.dalrilor.bibinotes.model.Pen;
import com.dalrilor.bibinotes.model.PointData;
import com.dalrilor.bibinotes.service.BluetoothLEService;
import com.dalrilor.bibinotes.text.textfiledecode;
import com.dalrilor.bibinotes.view.LoadingDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * initView reads every widget from rootView, so rootView must already be inflated when it runs.
 * The fragment itself is the click listener for every button, and the switch in onClick tells them
 * apart by view id.
 */
public class PenFramement extends BaseFramement implements View.OnClickListener {
    TextView btn_add,btn_scan,btn_debug;
    RecyclerView rc_list;
    PullToRefreshScrollView pulllist;
    /**
     * Seconds left on the bind dialog countdown. It is reset to 60 when the dialog opens and once
     * the countdown runs out.
     */
    int time =60;
    PenAdapter penAdapter;
    LinearLayout ll_empty;
    Button btn_buy;
    TextView txt_lost,txt_empty;
    LinearLayout ll_add;
    Dialog dialog;
    /**
     * Phone number the user typed in AskBindDialog. It is cleared each time that dialog opens.
     * ACTION_SEND_RESPON_STATUS prefers it over the phone in the broadcast when the broadcast
     * phone is a proper tail of it.
     */
    String bindphone="";
    /**
     * Pen rows on screen. The same list object is given to the PenAdapter constructor and is then
     * changed in place, each change followed by notifyDataSetChanged. Row positions reported by
     * the adapter index into this list.
     */
    List<Pen> data = new ArrayList<Pen>();
    /**
     * MACs seen by scans since the last press of the scan button, given to PenAdapter together
     * with data. The scan-result handler adds to it, and btn_scan clears it.
     */
    List<String> scanlist = new ArrayList<String>();
    ImageView img_scan;
    VersionManager versionmanager;
    /**
     * Stays true until the bind dialog's Bind or Continue button sets it false. The dialog's
     * dismiss listener disconnects the pen only while it is still true, which covers the
     * Disconnect button and the countdown timeout.
     */
    Boolean isclickcancle=true;
    List<String> textreciex = new ArrayList<String>();

    @Override
    public int getLayoutResource() {
        return R.layout.framement_pen;
    }

    @Override
    public void initView() {
        btn_add =(TextView) rootView.findViewById(R.id.btn_add);
        btn_scan =(TextView) rootView.findViewById(R.id.btn_scan);
        btn_debug =(TextView) rootView.findViewById(R.id.btn_debug);
        rc_list =(RecyclerView) rootView.findViewById(R.id.rc_list);
        pulllist =(PullToRefreshScrollView) rootView.findViewById(R.id.pulllist);
        ll_empty =(LinearLayout) rootView.findViewById(R.id.ll_empty);
        btn_buy =(Button) rootView.findViewById(R.id.btn_buy);
        txt_lost =(TextView) rootView.findViewById(R.id.txt_lost);
        txt_empty =(TextView) rootView.findViewById(R.id.txt_empty);
        img_scan =(ImageView) rootView.findViewById(R.id.img_scan);
        ll_add =(LinearLayout) rootView.findViewById(R.id.ll_add);
        ll_add.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        ll_empty.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        btn_debug.setOnClickListener(this);
        // Must run after rc_list and pulllist are found above, because it configures both.
        initlist();
        // The debug button, which sends TEXT_RECIEDATA, is visible only when Constants.isdebug is
        // set.
        if(Constants.isdebug){
            btn_debug.setVisibility(View.VISIBLE);
        }else{
            btn_debug.setVisibility(View.GONE);
        }
        // Registered here and unregistered only in onDestroy, so scan and connection events still
        // update the list while the fragment is stopped. RECEIVER_NOT_EXPORTED keeps the receiver
        // from getting broadcasts sent by other apps.
        ContextCompat.registerReceiver(getActivity(), mBlueReceiver, makeBlueIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);


        // After 4000 ms the service is asked to scan and to auto-connect. The null check drops the
        // request if the fragment has been detached by then. onStart posts the same pair after
        // 2000 ms, so on first creation both requests are sent.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(getActivity()==null){
                    return;
                }
                Intent intent = new Intent("ACTION_SCAN");
                getActivity().sendBroadcast(intent);
                Intent intent1 = new Intent("ACTION_AUTOCONNECTION");
                getActivity().sendBroadcast(intent1);
            }
        }, 4000);

        // Both requests are asynchronous; their callbacks write BookType and FunctionList rows and
        // do not touch the pen list.
        getBookInfoList();
        getFunctionList();

    }

    /**
     * Action strings must match exactly the ones the Bluetooth service broadcasts. Each one is a
     * case in mBlueReceiver.
     */
    private static IntentFilter makeBlueIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATEPENDATA");
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ACTION_RESULT_SCANDEVICE");
        intentFilter.addAction("ACTION_RESULT_SCANDEVICE_MYMAC");
        intentFilter.addAction("ACTION_RESULT_SCANDEVICE_NOTFOUND");
        intentFilter.addAction("ACTION_SCAN_STOP");
        intentFilter.addAction("ACTION_FIRMWARE_VERSION");
        intentFilter.addAction("ACTION_CARTRIDGE_STATE");
        return intentFilter;
    }

    /**
     * Actions for the bind handshake and incoming pen data. They are handled by
     * mGattUpdateReceiver, which onResume registers and onStop unregisters.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SEND_RESPON_STATUS");
        intentFilter.addAction("ACTION_ASK_BINDPHONE");
        intentFilter.addAction("ACTION_BINDPHONE");
        intentFilter.addAction("ACTION_RECIEVE_DBUFF");
        intentFilter.addAction("ACTION_TEXT_DATA");
        return intentFilter;
    }

    /**
     * Row actions from PenAdapter. The one-argument form only shows the loading dialog. In the
     * two-argument form, obj carries the row position, turned into an int with Util.getIntByStr.
     * Result 1 starts a firmware upgrade and result 2 renames the pen.
     */
    CommonInterface callback = new CommonInterface() {
        @Override
        public void callback(Object obj) {
            LoadingDialog.showDialogForLoading(getActivity());
        }

        @Override
        public void callback(int result, Object obj) {
            if(result==1){
                int posi = Util.getIntByStr(obj);
                DebugUtil.showInfo("getNewstFirmware ",data.get(posi).getDeviceversion());
                // Upgrade screens are picked by device-version prefix, checked in this order:
                // "bp812t", then "bp818", then everything else. For example, "bp818a" opens
                // Update340ZipActivity. Every branch passes the MAC and uses request code 1, which
                // onActivityResult treats as a finished upgrade.
                if(data.get(posi).getDeviceversion().startsWith("bp812t")){
                    String mac = data.get(posi).getMac();
                    Intent updateIntent = new Intent(getActivity(), TenlinkOtaUpdateActivity.class);
                    updateIntent.putExtra("mac",mac);
                    getActivity().startActivityForResult(updateIntent, 1);
                }else if(data.get(posi).getDeviceversion().startsWith("bp818")){
                    String mac = data.get(posi).getMac();
                    Intent updateIntent = new Intent(getActivity(), Update340ZipActivity.class);
                    updateIntent.putExtra("mac",mac);
                    getActivity().startActivityForResult(updateIntent, 1);
                }else{
                    String mac = data.get(posi).getMac();
                    Intent updateIntent = new Intent(getActivity(), UpdateZipActivity.class);
                    updateIntent.putExtra("mac",mac);
                    getActivity().startActivityForResult(updateIntent, 1);
                }
            }else if(result==2){
                int posi = Util.getIntByStr(obj);
                // Only result 1 from the edit box saves. The new name is stored on the Pen and
                // persisted with update(), then the row is redrawn. Any other result leaves the
                // name unchanged.
                DialogEditBox.showDialog(getContext(), "请输入笔名", "笔名", data.get(posi).getName(), new CommonInterface() {
                    @Override
                    public void callback(Object obj) {

                    }

                    @Override
                    public void callback(int result, Object obj) {
                        if(result==1){
                            String name = Util.getStrbyobj(obj);
                            data.get(posi).setName(name);
                            data.get(posi).update();
                            penAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    public void initlist() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        penAdapter=new PenAdapter(getActivity(),data,scanlist,delectcallback,callback);
        rc_list.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);

        // Nested scrolling is off so the outer PullToRefreshScrollView does the scrolling. Pull-up
        // then reaches the end of the whole page, not of the RecyclerView alone.
        rc_list.setHasFixedSize(true);
        rc_list.setNestedScrollingEnabled(false);
        pulllist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        rc_list.setAdapter(penAdapter);
        rc_list.setVisibility(View.VISIBLE);

        pulllist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pulllist.setScrollingWhileRefreshingEnabled(true);
        // Only the pull-up gesture is handled, and it appends the next page. The pull-down
        // callback does nothing, matching the PULL_FROM_END mode.
        pulllist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                nextpage();
            }
        });
    }
    /**
     * Page index for the next pull-up request. initData sets it to 1 after a non-empty reload and
     * to 0 after an empty one, and nextpage increments it after each fetch.
     */
    int page=0;
    /**
     * Fetches page number page from the Pen store and appends it to data without clearing.
     * onRefreshComplete runs first so the pull spinner stops even when the page is empty.
     */
    public void nextpage(){
        Pen.selectAll(new PenInterface() {
            @Override
            public void callback(List<Pen> list) {
                pulllist.onRefreshComplete();
                page=page+1;
                DebugUtil.showInfo("connect_identify ","nextpage··· "+page+"  "+list.size());
                data.addAll(list);
                //设置数据
                if(data.size()>0){
                    ll_empty.setVisibility(View.GONE);
                }else{
                    ll_empty.setVisibility(View.VISIBLE);
                }
                penAdapter.notifyDataSetChanged();
            }
        },page);
    }

    /**
     * Replaces data with the result of the pageless Pen.selectAll and resets page. Connection
     * events, deletions and bind results all funnel through here to redraw the list from stored
     * rows.
     */
    public void initData() {
        Pen.selectAll(new PenInterface() {
            @Override
            public void callback(List<Pen> list) {
                if(data!=null){
                    data.clear();
                }
                data.addAll(list);
                if(data.size()>0){
                    page=1;
                    ll_empty.setVisibility(View.GONE);
                }else {
                    page=0;
                    ll_empty.setVisibility(View.VISIBLE);
                }
                penAdapter.notifyDataSetChanged();


            }
        });

        FileUtil.getApplicationDirectories(getActivity());
        FileUtil.getEnvironmentDirectories();

    }


    /**
     * Runs on every start, so coming back to the fragment reloads the pens and, after 2000 ms,
     * asks again for a scan and auto-connect.
     */
    @Override
    public void onStart() {
        super.onStart();

        initData();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(getActivity()==null){
                    return;
                }
                Intent intent = new Intent("ACTION_SCAN");
                getActivity().sendBroadcast(intent);
                Intent intent1 = new Intent("ACTION_AUTOCONNECTION");
                getActivity().sendBroadcast(intent1);
            }
        }, 2000);

    }
    int textttt=0;
    private boolean isGattRegistered = false;


    /**
     * The flag stops the receiver from being registered a second time when onResume runs again
     * without an onStop in between.
     */
    public void onResume() {
        super.onResume();
        if(!isGattRegistered){
            ContextCompat.registerReceiver(getActivity(), mGattUpdateReceiver, makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
            isGattRegistered = true;
        }
    }

    /**
     * Unregistering here means bind prompts and pen data that arrive while the fragment is stopped
     * are not handled by this fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(isGattRegistered){
            getActivity().unregisterReceiver(mGattUpdateReceiver);
            isGattRegistered = false;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before unregistering mBlueReceiver. getActivity must still be non-null at this
        // point.
        BlueCommand.stopscan(getActivity());
        getActivity().unregisterReceiver(mBlueReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_scan:
                // Clearing scanlist removes every row's seen mark until new scan results arrive.
                // img_scan stays visible until the service broadcasts ACTION_SCAN_STOP.
                scanlist.clear();
                initData();
                penAdapter.notifyDataSetChanged();
                Intent intent = new Intent("ACTION_SCAN");
                getActivity().sendBroadcast(intent);
                img_scan.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_empty:
            case R.id.ll_empty:
            case R.id.ll_add:
            case R.id.btn_add:
                Biji.selectAll(new BijiInterface() {
                    @Override
                    public void callback(List<Biji> list) {
                        for(int i =0 ;i<list.size();i++){
                            DebugUtil.showError("bbb ","bbbBijiBiji "+list.get(i).getId());
                        }
                    }
                });
                Biji biji = Biji.selectOnebypage(234298L,14);
                DebugUtil.showError("bbb ","bbbBiji "+biji);
                // If the adapter exists but is off, the user is asked to confirm and the system
                // enable request starts with code 2. If there is no adapter at all, the code goes
                // straight to the permission check.
                BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    DialogUtil.ConfirmDialog(getContext(), "添加笔需要开启蓝牙。", new Callback() {
                        @Override
                        public void callback(Object obj) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, 2);

                        }
                    });
                } else {
                    // The device-selection screen opens only when storage access is already
                    // granted. Otherwise checkStorePermission has shown its own dialog, and the
                    // user must tap add again.
                    if (checkStorePermission()) {
                        Intent intent1 = new Intent(getActivity(), MyDeviceSelectionActivity.class);
                        startActivity(intent1);
                    }
                }
                break;
            case R.id.btn_debug:
                Intent intent2 = new Intent("TEXT_RECIEDATA");
                getActivity().sendBroadcast(intent2);
                break;
            // Creates a notebook and a random pen, then on API 26 and above writes stroke data.
            // textfile uses Color.valueOf, which exists only from API 26.
            case R.id.btn_buy:
                savetextbitmap();
                insertdata();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    textfile();
                }
                break;
        }
    }

    /**
     * Turns the points from textfiledecode.readdata into stroke records in the data folder of the
     * first Biji returned. Pressed points are grouped into strokes, and each stroke is written
     * with its own stamp id, color, pen type and width. At least one Biji must exist, because
     * list.get(0) is not guarded.
     */
    public void textfile() {

        FileUtil.getBijiPath(getContext(), "1111");
        Biji.selectAll(new BijiInterface() {
            @Override
            public void callback(List<Biji> list) {
                List<PointData> pointDataList = textfiledecode.readdata(getActivity());

                List<byte[]> newbyte = new ArrayList<byte[]>();
                int order_id = 1;
                long stamp_id = 1500000000;
                BijiPage bijipage = BijiPage.selectOneBypageno(list.get(0).getPageno(),list.get(0).getPagetype());
                long times = new Date().getTime();
                String path = FileUtil.getpagepath(getActivity(),list.get(0).getDirname());

                // A BijiPage row is created only when none exists for this page number and type.
                // Its image path is path/img/<pagecount>.png, its data path is
                // path/data/<pagecount>, and both time fields get the current millisecond time.
                if(bijipage==null){
                    BijiPage.insertdata(list.get(0).getPagetype(),
                            list.get(0).getId(),
                            path + "/img/" + list.get(0).getPagecount() + ".png",
                            Util.getStrbyobj(times),
                            Util.getStrbyobj(times),
                            false,
                            "",
                            path + "/data/" + list.get(0).getPagecount() + "",
                            list.get(0).getPageno(),
                            "0",
                            list.get(0).getPagedanliang(),
                            list.get(0).getWidth(),
                            list.get(0).getHeight()
                    );
                }


                Color colorrgb = Color.valueOf(0,0,0,1);
                // Settings for the first stroke come from preferences, with defaults of type 0 and
                // width 1. Later strokes get random values at each stroke start.
                int pen_type = (int) SharedPreferencesUtils.getParam(getActivity(), "default_type", 0);
                int line_width = (int) SharedPreferencesUtils.getParam(getActivity(), "default_width", 1);



                for (int i = 0; i < pointDataList.size(); i++) {
                    // Points below MIN_PRESSURE_VALUE are dropped entirely, including any
                    // stroke-start flag they carry.
                    if (pointDataList.get(i).getPress() >= Constants.MIN_PRESSURE_VALUE) {
                        if (pointDataList.get(i).isStroke_start()) {
                            // The previous stroke is flushed before stamp_id, color, type and
                            // width change, so each stroke is written with the settings it was
                            // collected under. The first stroke start has nothing buffered, so
                            // nothing is written for it.
                            if (newbyte.size() > 0) {
                                try {
                                    DataFileUtil.writedata(list.get(0).getPagecount(),
                                            stamp_id,
                                            colorrgb.toArgb(),
                                            pen_type,
                                            line_width,
                                            newbyte, path + "/data/", "" + list.get(0).getPagecount());
                                    newbyte.clear();//清除List中所有数据。
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            stamp_id = stamp_id + 1;
                            colorrgb = Color.valueOf(0,0,0,1);
                            pen_type = Util.getRandomInt(2,0);
                            line_width =  Util.getRandomInt(5,0);

                        }

                            int x = pointDataList.get(i).getX();
                            int y = pointDataList.get(i).getY();
                            byte[] xx = UtilMethod.toHH2(x);
                            byte[] yy = UtilMethod.toHH2(y);
                            // The sequence byte wraps modulo 255. The first point gets 2, and
                            // after 254 it goes to 0, so 255 never occurs.
                            order_id=(order_id+1)%255;
                            // Each point becomes six bytes: sequence, pressure, then the two bytes
                            // toHH2 returns for x and the two for y.
                            byte[] pointbytes = new byte[]{UtilMethod.inttobyte(order_id), UtilMethod.inttobyte(pointDataList.get(i).getPress()), xx[0], xx[1], yy[0], yy[1]};
                            newbyte.add(pointbytes);


                    }
                }
                // The last stroke has no following stroke start to trigger a flush, so it is
                // written here.
                if (newbyte.size() > 0) {
                    try {
                        DataFileUtil.writedata(list.get(0).getPagecount(),
                                stamp_id,
                                colorrgb.toArgb(),
                                pen_type,
                                line_width,
                                newbyte, path + "/data/", "" + list.get(0).getPagecount());
                        newbyte.clear();//清除List中所有数据。
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }



            }
        });
    }



    /**
     * Bitmask of received packet positions, keyed by the packet group number as a string. Bits are
     * only ever set here; sendpackageAck never clears them.
     */
    public HashMap<String,Integer> list_package = new HashMap<>();
    //组装给笔的响应包
    public void sendpackageAck(byte[] band) {
        // band needs at least three bytes. The reply copies band[0] and band[1], and the status
        // bytes from the group's updated mask follow from offset 2.
        byte[] backband = new byte[6];
        backband[0] = band[0];
        backband[1] = band[1];
        int type = 0;
        int index = 0;
        int number = 0;
        //小包编号分组
        type = UtilMethod.bytetoInt(band[1]);
        //位置
        index = UtilMethod.bytetoInt(band[2]);
        // The read-modify-write of the mask is synchronized so two packets of the same group
        // cannot lose each other's bit. For example, positions 0 and then 3 leave the mask at
        // 0b1001, which is 9. Java masks int shift counts to five bits, so position 33 sets bit 1.
        synchronized (this) {
            //update status
            number =  list_package.getOrDefault(type+"",0) | (1 << index);
            list_package.put(type+"",number);
        }
        byte[] s = UtilMethod.toHHdi(number);
        String status_byte = UtilMethod.conver2HexStr(s);
        DebugUtil.showInfo("conver2HexStr ", "conver2HexStr " + status_byte);
        UtilMethod.byteadd(backband, s, 2);
        String start_byte = UtilMethod.conver2HexStr(backband);
        DebugUtil.showInfo("conver2HexStr ", "conver2HexStr " + start_byte);
    }

    public void savetextbitmap() {
        // The Bijilist for this page id must exist; a null result would throw at getPagecount.
        Bijilist bijilist = Bijilist.selectOnebypage(10000002);
        Bitmap bm = FileUtil.getImageFromAssetsFile(getContext(), "fengmian/fengmian_1.png");
        String namestr = Util.getRandomStr(10);
        String fengmian = FileUtil.saveFengmian(getContext(), namestr, bm);
        // The page count is rounded down to a multiple of 32. For example, 100 becomes 100 / 32 =
        // 3, and 3 * 32 = 96. The random ten-character name is used both for the saved cover file
        // and as the notebook's name argument.
        Biji.insertdata(0, "", "", 32L, (int) (bijilist.getPagecount() / 32L) * 32, "1", bijilist.getWidth(), bijilist.getHeight(), DateUtil.getDateString(new Date()), DateUtil.getDateString(new Date()), false, fengmian, bijilist.getPagedanliang(), namestr,0);
        initData();
        // The bitmap is recycled only after saveFengmian has returned, so the save must finish
        // with it synchronously.
        bm.recycle();
    }

    public void insertdata() {
        // Each draw is 1 + floor(random * 10), giving 1 to 10 inclusive. mmm joins three draws as
        // text; for example 3, 10 and 7 give "3107", so its length varies from 3 to 6 characters.
        int m1 = (int)(1+Math.random()*(10-1+1));
        int m2 = (int)(1+Math.random()*(10-1+1));

        String mmm = (int)(1+Math.random()*(10-1+1))+""+m1+""+m2;
        Pen pen = new Pen();
        pen.setName("pen"+mmm);
        pen.setXinghao("PEN-001-"+mmm);
        pen.setMac("0000-11111-0000-"+mmm);
        pen.setIsopenupload(true);
        pen.setPhone("13800138"+mmm);
        // Power and space are another 1-to-10 draw with "0" appended, so they range from "10" to
        // "100".
        pen.setPow(""+(int)(1+Math.random()*(10-1+1))+"0");
        pen.setSpace(""+(int)(1+Math.random()*(10-1+1))+"0");
        pen.setCreatetime(DateUtil.getDateString(new Date()));
        pen.insert();
    }

    /**
     * The first call stores ISACCECT_STORE = 1 before checking, so a refusal then opens the
     * runtime request. Every later call opens app settings instead. Both storage permissions must
     * equal 0 (PERMISSION_GRANTED) to return true. Below API 23 it returns true without checking.
     */
    public Boolean checkStorePermission() {
        int isStoreShow = (int) SharedPreferencesUtils.getParam(getActivity(), "ISACCECT_STORE", 0);
        Boolean isceccesstorr = false;
        if (isStoreShow == 0) {
            SharedPreferencesUtils.setParam(getActivity(), "ISACCECT_STORE", 1);
            if (Build.VERSION.SDK_INT >= 23) {
                Log.d("checkStorePermission ", "checkStorePermission " + getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE"));
                if ((getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) &&
                        (getActivity().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0)) {
                    isceccesstorr = true;
                }
                if (!isceccesstorr) {
                    ConfirmStoreDialog(isStoreShow);
                }
                return isceccesstorr;
            } else {
                return true;
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                Log.d("checkStorePermission ", "checkStorePermission " + getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE"));
                if ((getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) &&
                        (getActivity().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0)) {
                    isceccesstorr = true;
                }
                if (!isceccesstorr) {
                    ConfirmStoreDialog(isStoreShow);
                }
                return isceccesstorr;
            } else {
                return true;
            }
        }
    }

    /**
     * isfirst 0 requests both storage permissions with request code 102. Any other value opens
     * this app's system settings page, and a failure to launch it is caught. The dialog cannot be
     * cancelled, so only its two buttons close it.
     */
    public void ConfirmStoreDialog(int isfirst) {
        DialogCommon.Builder builder = new DialogCommon.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("棒棒手记需要获取文件读写权限，您的笔记才不会丢失。");

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isfirst == 0) {
                            if (android.os.Build.VERSION.SDK_INT >= 23) {
                                getActivity().requestPermissions(
                                        new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 102);
                            }
                        } else {
                            Intent localIntent = new Intent();
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            try {
                                getActivity().startActivity(localIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCanbecancle(false);
        builder.create().show();
    }

    /**
     * Called by PenAdapter with the row position. The store row is deleted first, then the
     * in-memory entry, then initData reloads the list. The disconnect is issued without a MAC.
     */
    DeleteInterface delectcallback = new DeleteInterface() {
        @Override
        public void callback(int posi) {
            BlueCommand.disconnect(getContext());
            data.get(posi).delete();
            data.remove(posi);
            initData();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugUtil.showInfo("printHexString ", " printHexString " + requestCode + " " + resultCode);
        // Request code 1 comes back from the firmware upgrade screens. A loading message is shown,
        // and when the result carries a MAC, the service is told to scan for that pen and
        // reconnect.
        if (requestCode == 1) {
            LoadingDialog.showDialogForLoading(getActivity(), "升级成功，正在等待设备连接。", true);
            if (data.getExtras() != null) {
                String mac = data.getExtras().getString("mac");
                DebugUtil.showInfo("printHexString ", " printHexString " + mac);
                BlueCommand.scantoconnect(getActivity(), mac);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void decodefile() {

    }

    @Override
    public void initPresenter() {

    }
//接受广播 扫描结果
    private final BroadcastReceiver mBlueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            DebugUtil.showInfo("connect_identify ", "connect_identify 111···");
            DebugUtil.showError("ACTION_RECIEVE_DBUFF"," Disconnected  ; "+action);
            // Connect, disconnect and pen-data updates all close the loading dialog where needed
            // and reload pens from the store, because the service has changed their stored state.
            switch (action) {
                case "ACTION_GATT_DISCONNECTED":
                    LoadingDialog.cancelDialogForLoading();
                    DebugUtil.showError("ACTION_RECIEVE_DBUFF"," ACTION_GATT_DISCONNECTED; ");
                    initData();
                    break;
                case "ACTION_GATT_CONNECTED":
                    DebugUtil.showError("ACTION_RECIEVE_DBUFF"," ACTION_GATT_CONNECTED; ");
                    LoadingDialog.cancelDialogForLoading();
                    initData();
                    break;

                case "ACTION_UPDATEPENDATA":
                    DebugUtil.showError("ACTION_RECIEVE_DBUFF"," ACTION_UPDATEPENDATA; ");
                    initData();
                    break;

                case "ACTION_CARTRIDGE_STATE":
                    Bundle bundle2 = intent.getExtras();
                    if (bundle2 != null) {
                        int status = bundle2.getInt("status");
                        // Status 0 means the refill was inserted and 1 means it was removed. Any
                        // other value, or missing extras, shows nothing.
                        if(status==0){
                            ToastUtil.show("笔芯插入");
                        }else if(status==1){
                            ToastUtil.show("笔芯拔出");
                        }
                    }
                    break;
                // Reports the pen's current firmware and MAC to the server. When the reply code is
                // "200", the newest version and file URL are stored on the matching Pen, and the
                // list is reloaded so the row can offer the upgrade.
                case "ACTION_FIRMWARE_VERSION": {
                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION ");
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {

                        String device_version = bundle.getString("device_version");
                        String mac = bundle.getString("mac");
                        JsonObject jsonobj = new JsonObject();
                        jsonobj.addProperty("curFirmwareVersion",device_version);
                        jsonobj.addProperty("mac",mac);
                        DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION "+device_version);
                        DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION job "+jsonobj.toString());
                        try {
                            PostRequestUtil.postAsyncJsonobj(PostRequestUtil.api_firmware,jsonobj,new PostCallback() {
                                @Override
                                public void onSuccess(JsonObject object) {
                                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION "+object.toString());
                                    String code = Util.getJsonToStr(object.get("code"));
                                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION code "+code);
                                    if(code.equals("200")){
                                        String response = Util.getJsonToStr(object.get("response"));
                                        JsonParser parser=new JsonParser();
                                        // The response field is itself JSON text, so it is parsed
                                        // a second time to read newstFirmware and fileurl.
                                        JsonObject jsonresponse = parser.parse(response).getAsJsonObject();
                                        String newstFirmware = Util.getJsonToStr(jsonresponse.get("newstFirmware"));
                                        String fileurl = Util.getJsonToStr(jsonresponse.get("fileurl"));
                                        DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION newstFirmware "+newstFirmware);
                                        Pen update = Pen.selectOne(mac);
                                        if(update!=null){
                                            update.setNewstFirmware(newstFirmware);
                                            update.setNewstFirmwarefileurl(fileurl);
                                            update.save();
                                        }
                                        initData();
                                    }

                                }
                                @Override
                                public void onError(JsonObject object) {
                                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION error "+object.toString());
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                            // This runs right after the request is queued, without waiting for the
                            // reply. It uses the stored pen name: a name starting with "BBBB8"
                            // sends the time with mode 1, and anything else, including an unknown
                            // pen, uses mode 0.
                            Pen mypen = Pen.selectOne(mac);
                            if(mypen!=null&&mypen.getName().startsWith("BBBB8")){
                                BlueCommand.sendTime(getContext(),1);
                            }else{
                                BlueCommand.sendTime(getContext(),0);
                            }

                    }
                    // Runs even when the broadcast has no extras.
                    BlueCommand.setPackageLength(getContext());
                    break;
                }
                case "ACTION_RESULT_SCANDEVICE_NOTFOUND":
                    LoadingDialog.cancelDialogForLoading();
                    ToastUtil.show("没有找到设备，打开电源，等待指示灯变为“白色”，点击连接。如果指示灯为黄色或红色，请先充电");
                    break;

                case "ACTION_SCAN_STOP":
                    img_scan.setVisibility(View.GONE);
                    break;

                // Scanning stops before connecting to the MAC the service recognized as this
                // user's pen.
                case "ACTION_RESULT_SCANDEVICE_MYMAC":
                    BlueCommand.stopscan(getContext());

                    String macss = intent.getStringExtra("address");
                    BlueCommand.connect(getContext(),macss);
                    break;
                case "ACTION_RESULT_SCANDEVICE":
                    // Only pens already stored are handled. Their MAC is recorded in the service's
                    // shared scan list without duplicates.
                    synchronized (getActivity()) {
                        String mac = intent.getStringExtra("address");
                        //获取到mac 地址转换成实例
                        Pen p = Pen.selectLikeMac(mac);
                        if(p!=null){
                            DebugUtil.showError("ACTION_RECIEVE_DBUFF"," ACTION_RESULT_SCANDEVICE; "+"scan###### p "+p.getName()+"  "+p.getMac()+"  "+Constants.isUserDisconnected+" "+Constants.connect_mac);
                            if (!BluetoothLEService.scanlist.contains(mac)){
                                BluetoothLEService.scanlist.add(mac);

                            }

                            // Auto-connect happens only if the user has not disconnected by hand,
                            // no pen is connected, and more than 30 * 1000 ms have passed since
                            // the last connect. A pen last connected 10 seconds ago is skipped.
                            if (!Constants.isUserDisconnected&&Util.isStringNull(Constants.connect_mac)&&System.currentTimeMillis()-BluetoothLEService.connecttime>30*1000){
                                DebugUtil.showError("ACTION_RECIEVE_DBUFF"," ACTION_RESULT_SCANDEVICE; "+"Disconnected### p "+p.getName()+"  "+p.getMac()+"  "+Constants.isUserDisconnected+" "+Constants.connect_mac);
                                BlueCommand.connect(getActivity(),mac);
                            }
                            boolean isnotify= false;
                            // Drops the last three characters, so "AA:BB:CC:DD:EE:FF" becomes
                            // "AA:BB:CC:DD:EE". Stored pens whose MAC differs only in the last
                            // byte also count as seen. The MAC must have at least three
                            // characters.
                            String namemac = mac.substring(0, mac.length()-3);
                            for(int i =0;i<data.size();i++){
                                // An exact MAC match marks the row as seen. A partial match also
                                // closes the loading dialog. Either way, the adapter is notified
                                // only when scanlist actually grew.
                                if(mac.equals(data.get(i).getMac())&&!scanlist.contains(data.get(i).getMac())){
                                    scanlist.add(mac);
                                    isnotify = true;
                                } else if(data.get(i).getMac().contains(namemac)&&!scanlist.contains(mac)){
                                    scanlist.add(mac);
                                    isnotify = true;
                                    LoadingDialog.cancelDialogForLoading();
                                }
                            }

                            boolean finalIsnotify = isnotify;
                            // The redraw is posted to the UI thread and skipped when nothing new
                            // was marked.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //更新行
                                    if(finalIsnotify) {
                                        penAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }

                    }
                    break;
            }
        }
    };

    //首次连接回报，重新绑定返回内容
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugUtil.showInfo("connect_identify ", "connect_identify 222···");
            final String action = intent.getAction();
            DebugUtil.showError("mGattUpdateReceiver "," Disconnected  ; "+action);
            switch (action) {
                // Opens a drawing screen for the current notebook only when one is set and no
                // drawing has started. Type 1 opens the blackboard screen and any other type opens
                // the normal one. isDrawingStart is set before the checks, and on this path it is
                // cleared again only when the extras say the buffer has no points.
                case "ACTION_RECIEVE_DBUFF":
                    DebugUtil.showError("ACTION_RECIEVE_DBUFF"," recies_data @@@ ; "+ Constants.isDrawingStart);

                    if (BijiManager.getCurrent_biji()!=null&&!Constants.isDrawingStart) {
                        Constants.isDrawingStart = true;
                        DebugUtil.showError("ACTION_RECIEVE_DBUFF", " recies_data @@@ ; " + BijiManager.getCurrent_biji().getPagetype()+"  "+BijiManager.getCurrent_biji().getPageno()+"  "+BijiManager.getCurrent_biji().getType());
                        Intent drawIntent;
                        if (BijiManager.getCurrent_biji().getType() == 1) {
                            DebugUtil.showError("ACTION_RECIEVE_DBUFF", " BlackboardDrawActivity @@@ ; " );
                            drawIntent = new Intent(context, BlackboardDrawActivity.class);
                        } else {
                            DebugUtil.showError("ACTION_RECIEVE_DBUFF", " DrawActivity @@@ ; " );
                            drawIntent = new Intent(context, DrawActivity.class);
                        }
                        Bundle bundle2 = intent.getExtras();
                        if (bundle2 != null) {
                            // A missing ishaspoint key counts as false. A broadcast with no extras
                            // at all skips this check and still opens the screen.
                            if(! bundle2.getBoolean("ishaspoint",false)){
                                Constants.isDrawingStart = false;
                                return;
                            }
                        }

                        // REORDER_TO_FRONT brings an already running drawing screen forward
                        // instead of stacking a new one.
                        drawIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        drawIntent.putExtra("id", BijiManager.getCurrent_biji().getId() + "");
                        DebugUtil.showError("ACTION_RECIEVE_DBUFF", " DrawActpage_idivity @@@ ; ");
                        // Page extras are added only when a current page is known. Otherwise the
                        // screen receives just the notebook id.
                        if (BijiManager.getCurrent_bijipage() != null) {
                            DebugUtil.showError("ACTION_RECIEVE_DBUFF", " page_id @@@ ; "+BijiManager.getCurrent_bijipage().getId());

                            drawIntent.putExtra("page_id", BijiManager.getCurrent_bijipage().getId());
                            drawIntent.putExtra("pageno", BijiManager.getCurrent_bijipage().getPageno() + "");
                            drawIntent.putExtra("pagetype", BijiManager.getCurrent_bijipage().getPagetype() + "");

                        }
                        getActivity().startActivity(drawIntent);

                    }
                    break;
                case "ACTION_TEXT_DATA":
                    break;
                case "ACTION_SEND_RESPON_STATUS":
                    DebugUtil.showInfo("printHexString","printHexString ACTION_SEND_RESPON_STATUS");
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        byte status = bundle.getByte("status");
                        DebugUtil.showInfo("RESPON_STATUS ","ACTION_SEND_RESPON_STATUS status "+status);
                        // On a successful bind with a connected MAC, the pen row is saved with a
                        // phone number. The typed bindphone wins when the broadcast phone occurs
                        // in it after index 0. For example, bindphone "13912345678" and phone
                        // "5678" give index 7, so bindphone is stored. A full-number match returns
                        // index 0, so the broadcast phone is stored instead.
                        if (status == Constants.BLUETOOTH_RESPON_BIND_SUCESS) {
                            ToastUtil.show("连接成功");
                            String phone = "";

                            phone = bundle.getString("phone");
                            DebugUtil.showInfo("RESPON_STATUS ","ACTION_SEND_RESPON_STATUS "+ bindphone);
                            if(!Util.isStringNull(Constants.connect_mac)){
                                if(!Util.isStringNull(bindphone)&&phone!=null&&bindphone.lastIndexOf(phone)>0){
                                    DebugUtil.showInfo("RESPON_STATUS ","ACTION_SEND_RESPON_STATUS phone phone11 "+ bindphone);
                                    Pen.insertOrUpdateData(Constants.connect_mac,Constants.connect_name,bindphone);
                                }else {

                                    DebugUtil.showInfo("RESPON_STATUS ", "ACTION_SEND_RESPON_STATUS phone phone " + phone + " BluetoothLEService.connect_mac " + Constants.connect_mac);
                                    Pen.insertOrUpdateData(Constants.connect_mac, Constants.connect_name, phone);
                                }

                                if(Constants.connect_name!=null&&Constants.connect_name.startsWith("BBBB8")){
                                    BlueCommand.sendTime(getContext(),1);
                                }else{
                                    BlueCommand.sendTime(getContext(),0);
                                }
                            }
                        } else {
                            ToastUtil.show("认证失败");
                            BlueCommand.disconnect(getContext());

                        }

                    }else{
                        ToastUtil.show("认证失敗");
                        BlueCommand.disconnect(getContext());
                    }
                    initData();
                    break;


                // The pen already has a phone registered. The broadcast's value extra is shown as
                // the tail digits the user must match.
                case "ACTION_ASK_BINDPHONE":
                    DebugUtil.showError("ACTION_RECIEVE_DBUFF"," ACTION_ASK_BINDPHONE; ");
                    Bundle extras = intent.getExtras();

                    if(extras!=null){
                        AskBindDialog(extras.getString("mac"),extras.getString("name"),extras.getString("value"));

                    }
                    break;
                case "ACTION_BINDPHONE":
                    DebugUtil.showError("ACTION_RECIEVE_DBUFF"," ACTION_BINDPHONE; ");
                    Bundle bundle1 = intent.getExtras();

                    // Answers the bind request with an empty phone whenever extras are present.
                    if(bundle1!=null){
                        DebugUtil.showInfo("sendresponsephone ","printHexString sendresponsephone 88 ");
                        BlueCommand.sendresponsephone(getActivity(),"");
                    }
                    break;
            }
        }
    };

    public void AskBindDialog(String mac,String name,String phone){

        // Cleared first so a phone typed for an earlier pen is never matched against this pen's
        // bind result.
        bindphone = "";
        String message = "该设备已经注册过手机，请输入尾号是" +  phone + "的手机号重新绑定。";

        DialogEditBox.showDialog(getContext(), message, "手机号:", "", new CommonInterface() {
            @Override
            public void callback(Object obj) {


            }

            @Override
            public void callback(int which, Object obj) {
                // Result 1 keeps the typed phone and sends it to the pen, and result 0
                // disconnects. Other results do nothing.
                switch (which) {
                    case 1:
                        String phone = Util.getStrbyobj(obj);
                        bindphone=phone;
                        DebugUtil.showInfo("sendresponsephone ","printHexString sendresponsephone 99 ");
                        BlueCommand.sendresponsephone(getActivity(),phone);
                        break;
                    case 0:
                        BlueCommand.disconnect(getActivity());

                        break;
                }
            }
        });
    }

    //笔第一次绑定对话框
    public void BindDialog(String mac,String name) {
        // Shows a 60-second bind prompt. Bind opens BindPhoneActivity, Continue answers the pen
        // with an empty phone, and Disconnect drops the link. The flag and counter are reset here
        // so an earlier dialog's state does not carry over.
        isclickcancle= true;
        time =60;
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DialogCommon.Builder builder = new DialogCommon.Builder(getActivity());
        String message = "防止数据丢失被恶意窃取\n" +
                "一经绑定, 解除绑定之前不能与\n" +
                "其他设备配对？";
        builder.setTitle(message);
        builder.setPositiveButton("绑定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isclickcancle= false;
                        Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                        intent.putExtra("mac",mac);
                        intent.putExtra("name",name);
                        getActivity().startActivity(intent);
                        dialog.dismiss();
                    }
                });

        builder.setmiddleButtonClickListener("继续使用",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        DebugUtil.showError("discon","蓝牙继续使用");
                        isclickcancle= false;
                        DebugUtil.showInfo("sendresponsephone ","printHexString sendresponsephone 110 ");
                        BlueCommand.sendresponsephone(getActivity(),"");
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("断开",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which) {

                        DebugUtil.showError("discon","蓝牙断开断开");

                        BlueCommand.disconnect(getActivity());
                        dialog.dismiss();
                    }
                });

        Handler handler1=new Handler();
        // Ticks once a second. Ticks 1 to 61 show 60 down to 0 in the title; at tick 62 time is
        // -1, so the counter is reset to 60 and the dialog is dismissed, which disconnects because
        // no button cleared isclickcancle.
        Runnable runnable1=new Runnable(){
            @Override
            public void run() {
                if(time >=0){
                    builder.setTitleText( "防止数据丢失被恶意窃取\n" +
                            "一经绑定, 解除绑定之前不能与\n" +
                            "其他设备配对？" +time+"s");

                    //每秒执行一次runnable.
                    time--; handler1.postDelayed(this, 1000);
                }else{
                    time =60;
                    builder.setTitleText( "防止数据丢失被恶意窃取\n" +
                            "一经绑定, 解除绑定之前不能与\n" +
                            "其他设备配对？");
                    if(dialog !=null){
                        dialog.dismiss();
                    }
                }
            }
        };
        // The first tick is posted before the dialog is built. This is only safe because the
        // dialog field is assigned on the next line, well before the first tick runs 1000 ms
        // later.
        handler1.postDelayed(runnable1, 1000);
        dialog = builder.create();
        // Dismissal by any route stops the countdown. Only a dismissal while isclickcancle is
        // still true disconnects the pen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                DebugUtil.showError("discon","蓝牙断开断开11");
                if(isclickcancle){
                    BlueCommand.disconnect(getActivity());
                }

                if (handler1 != null){
                    handler1.removeCallbacks(runnable1);
                }
            }
        });

        dialog.show();
    }


    /**
     * Sends an empty JSON body. On reply code "200", the list field is parsed as a JSON array, and
     * each entry updates or inserts a BookType keyed by pageStart and paper-type index. Because
     * the try encloses the whole loop, one bad entry stops the entries after it.
     */
    public  void getBookInfoList(){
        try {
            JsonObject jsonobj = new JsonObject();
            DebugUtil.showInfo("getBookInfoList", "getBookInfoList postAsync ");
            PostRequestUtil.postAsyncJsonobj(PostRequestUtil.api_BookInfoList,jsonobj,new PostCallback() {
                @Override
                public void onSuccess(JsonObject object) {
                    DebugUtil.showInfo("getBookInfoList", "getBookInfoList "+object.toString());
                    String code = Util.getJsonToStr(object.get("code"));
                    if(code.equals("200")){
                        String response = Util.getJsonToStr(object.get("list"));
                        JsonParser parser=new JsonParser();
                        JsonArray list = parser.parse(response).getAsJsonArray();
                        try {
                            for(int i=0;i<list.size();i++){
                                JsonObject jsonobj = list.get(i).getAsJsonObject();

                                // The index of paperType in BijiListType.__paper_type, or the
                                // table length when no entry matches. For example, with three
                                // known types, an unknown one is stored as 3.
                                int type =BijiListType.__paper_type.length;
                                for(int m=0;m<BijiListType.__paper_type.length;m++){
                                    String typesss = BijiListType.__paper_type[m];
                                    if(typesss.equals(Util.getJsonToStr(jsonobj.get("paperType")))){
                                        type= m;
                                        break;
                                    }
                                }

                                BookType selectOne = BookType.selectOnebypage(Util.getJsonToInt(jsonobj.get("pageStart")),type+"");
                                DebugUtil.showInfo("BookType", "getBookInfoList "+jsonobj.get("pageStart")+"  "+jsonobj.get("pageEnd")+"  "+jsonobj.get("paperType")+"  "+Util.getJsonToInt(jsonobj.get("type")));

                                if(selectOne!=null){
                                    selectOne.setPagestart(Util.getJsonToInt(jsonobj.get("pageStart")));
                                    selectOne.setPageend(Util.getJsonToInt(jsonobj.get("pageEnd")));
                                    selectOne.setType(Util.getJsonToInt(jsonobj.get("type")));
                                    selectOne.update();
                                    DebugUtil.showInfo("BookType", "getBookInfoList $$$$ "+selectOne.getType());
                                }else{
                                    DebugUtil.showInfo("BookType", "getBookInfoList @@#### ");
                                    BookType bk = new BookType();
                                    bk.setPagetype(type+"");
                                    bk.setPagestart(Util.getJsonToInt(jsonobj.get("pageStart")));
                                    bk.setPageend(Util.getJsonToInt(jsonobj.get("pageEnd")));
                                    bk.setType(Util.getJsonToInt(jsonobj.get("type")));
                                    bk.save();
                                }
                            }
                        }catch (Exception ex){

                        }

                    }

                    // Runs whatever the reply code and logs every stored BookType.
                    BookType.selectAll(new BijiTypeInterface() {
                        @Override
                        public void callback(List<BookType> bk) {
                            for(int j=0;j<bk.size();j++){
                                DebugUtil.showInfo("BookType", "getBookInfoList error " +bk.get(j).getPagestart()+"  "+bk.get(j).getPageend()+"  "+bk.get(j).getPagetype());
                            }
                        }
                    });
                }
                @Override
                public void onError(JsonObject object) {
                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION error "+object.toString());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each returned entry inserts a FunctionList row and makes sure a one-page BookType exists for
     * that page type, with start and end both set to page_no. Unlike getBookInfoList, it never
     * sets the BookType's type field.
     */
    public void getFunctionList(){
        try {
            JsonObject jsonobj = new JsonObject();
            DebugUtil.showInfo("api_BlackBoardFunctionList", "api_BlackBoardFunctionList postAsync ");
            PostRequestUtil.postAsyncJsonobj(PostRequestUtil.api_BlackBoardFunctionList,jsonobj,new PostCallback() {
                @Override
                public void onSuccess(JsonObject object) {
                    DebugUtil.showInfo("api_BlackBoardFunctionList", "api_BlackBoardFunctionList "+object.toString());
                    String code = Util.getJsonToStr(object.get("code"));
                    if(code.equals("200")){
                        String response = Util.getJsonToStr(object.get("list"));
                        JsonParser parser=new JsonParser();
                        JsonArray list = parser.parse(response).getAsJsonArray();
                        try {
                            for(int i=0;i<list.size();i++){
                                JsonObject jsonobj = list.get(i).getAsJsonObject();
                                FunctionList.insertdata(Util.getJsonToStr(jsonobj.get("functionlist")),Util.getJsonToStr(jsonobj.get("page_type")),Util.getJsonToStr(jsonobj.get("page_no")));

                                BookType selectOne = BookType.selectOnebypage(Util.getJsonToInt(jsonobj.get("page_no")),Util.getJsonToStr(jsonobj.get("page_type")));

                                if(selectOne!=null){
                                    selectOne.setPagestart(Util.getJsonToInt(jsonobj.get("page_no")));
                                    selectOne.setPageend(Util.getJsonToInt(jsonobj.get("page_no")));
                                    selectOne.update();
                                }else{
                                    BookType bk = new BookType();
                                    bk.setPagetype(Util.getJsonToStr(jsonobj.get("page_type")));
                                    bk.setPagestart(Util.getJsonToInt(jsonobj.get("page_no")));
                                    bk.setPageend(Util.getJsonToInt(jsonobj.get("page_no")));
                                    bk.save();
                                }
                            }
                        }catch (Exception ex){

                        }

                    }
                }
                @Override
                public void onError(JsonObject object) {
                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION error "+object.toString());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the version query immediately and runs updateVersion 3000 ms later on the same
     * VersionManager.
     */
    public void updateVersion(){
        versionmanager = new VersionManager(getActivity(),getContext());
        versionmanager.getVersion();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                versionmanager.updateVersion();
            }
        }, 3000);
    }
}

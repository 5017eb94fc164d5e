/*
 * Hosts three tab fragments (pen, notes, mine) in one container and switches between them with
 * hide/show transactions. Each fragment is created lazily on its first tab click and kept
 * afterwards. While the activity is started it binds to BluetoothLEService and listens for GATT
 * broadcasts. It also drives runtime permission prompts for location and storage, and implements
 * press-Back-twice-to-exit. Both permission requests use code 102, and onRequestPermissionsResult
 * checks that code when deciding whether to open the app settings page.
 */
package com.dalrilor.bibinotes.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.DialogCommon;
import com.dalrilor.bibinotes.common.SharedPreferencesUtils;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.VersionManager;
import com.dalrilor.bibinotes.service.BluetoothLEService;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener{


    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_SELECT_DEVICE = 1;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Set in onServiceConnected, so it stays null until the bind completes.
     */
    BluetoothLEService.MyBinder myBinder;
    /**
     * The fragments stay null until their tab is first chosen; hideFragments and onActivityResult
     * use them directly.
     */
    private BijiFramement bijiFramement;
    private PenFramement penFramement;
    private MineFramement mineFramement;

    private LinearLayout tab, tab_pen, tab_biji, tab_mine;
    private ImageView tab_pen_img, tab_biji_img, tab_mine_img;
    private TextView tab_pen_txt, tab_biji_txt, tab_mine_txt;

    /**
     * Static, so it is shared by every instance; a timer in exitBy2Click resets it 1.5 seconds
     * after the first Back press.
     */
    private static Boolean isExit = false;
    VersionManager versionmanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugUtil.showError("MainActivity#########", "onCreate 1");
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);
        initView();

        DebugUtil.showError("debugcrash#########", "MainActivity 2");
    }


    /**
     * Explains why location is needed; both buttons only dismiss the dialog and request nothing.
     */
    public  void ConfirmDinweiDialog(){
        DialogCommon.Builder builder = new DialogCommon.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("棒棒手记需要定位权限，App才能扫描到智能笔，我们才能继续为你提供服务。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCanbecancle(false);
        DialogCommon dialog = builder.create();
        dialog.show();
    }

    /**
     * On API 23+ the confirm button requests both storage permissions with code 102, and the
     * answer arrives in onRequestPermissionsResult. Cancel only dismisses.
     */
    public  void ConfirmStoreDialog(){
        DialogCommon.Builder builder = new DialogCommon.Builder(MainActivity.this);
        builder.setTitle("温馨提示");
        builder.setMessage("棒棒手记需要获取文件读写权限，您的笔记才不会丢失。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            102);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCanbecancle(false);
        DialogCommon dialog = builder.create();
        dialog.show();

    }

    /**
     * Below API 23 it returns true, because permissions are granted at install. On 23+ it checks
     * both location permissions and requests any missing ones with code 102. The return value is
     * the state before the request, so a request just launched still returns false; the user's
     * answer comes later.
     */
    public Boolean checkDingweiPermission(){
        Boolean isaccect1 = true;
        Boolean isaccect2 = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            {
                isaccect1 = (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                isaccect2 = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                if (!(isaccect1 && isaccect2)) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            102);
                }
            }
        }
        return isaccect1&&isaccect2;
    }


    /**
     * Uses the stored flag ISACCECT_STORE (0 on first run) so the check runs only once. The first
     * call sets the flag to 1; on API 23+ it checks both storage permissions and shows
     * ConfirmStoreDialog if either is missing. Every later call skips the check and returns false;
     * a first call below API 23 returns true.
     */
    public Boolean checkStorePermission() {
        Boolean isaccect1 = false;
        Boolean isaccect2 = false;
        Boolean isfirstask =  (int) SharedPreferencesUtils.getParam(this, "ISACCECT_STORE", 0) == 0;
        if (isfirstask){
            SharedPreferencesUtils.setParam(this,"ISACCECT_STORE",1);
            isaccect1 = true;
            isaccect2 = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d("checkStorePermission ", "checkStorePermission " + checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                isaccect1 = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                isaccect2 = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                if (!(isaccect1&&isaccect2)){
                    ConfirmStoreDialog();
                }
            }
        }
        return isaccect1&&isaccect2;
    }


    /**
     * A pure check that shows no prompt, used after a permission result; it returns true below API
     * 23.
     */
    public Boolean checkPermission() {
        Boolean isaccect = true;
        Boolean isaccect2 = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isaccect = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            isaccect2 = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        }

        return isaccect&&isaccect2;
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to exitBy2Click, and super.onKeyDown is skipped for this key, so exitBy2Click
        // decides whether the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            exitBy2Click();
            /**
             * 将物理返回键加入点击事件，可直接控制程序的退出
             */

            return false;

        } else {

            return super.onKeyDown(keyCode, event);

        }

    }


    @Override
    public void onStart() {
        super.onStart();

            DebugUtil.showError(" MainActivity###", " main onStart ");

        // BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later in
        // conn.
        Intent bindIntent = new Intent(MainActivity.this, BluetoothLEService.class);
        bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);

        // Registered in onStart and unregistered in onStop, so the two calls stay paired;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

    }

    @Override
    public void onStop(){
        DebugUtil.showError(" MainActivity###", " main onStop ");
        super.onStop();
        unregisterReceiver(mGattUpdateReceiver);
    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service's onBind returns a MyBinder; the activity reference is
            // then handed to the service so it can call back.
            myBinder = (BluetoothLEService.MyBinder) service;
            myBinder.callBindActicity(MainActivity.this);// 将当前类的引用传递给service，让service来回调此类方法。
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        private boolean isok;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Connect and disconnect both only refresh the options menu, so items depending on
            // connection state get rebuilt.
            if ("ACTION_GATT_CONNECTED".equals(action)) {
                MainActivity.this.invalidateOptionsMenu();
            }

            if ("ACTION_GATT_DISCONNECTED".equals(action)) {
                MainActivity.this.invalidateOptionsMenu();
            }

            "ACTION_GATT_SERVICES_DISCOVERED".equals(action);

        }
    };


    /**
     * These action strings must match exactly the ones the broadcaster sends, or onReceive never
     * sees them.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("ACTION_DATA_AVAILABLE");

        return intentFilter;
    }

    /**
     * If the notes fragment is visible and its static isShowBeifen flag is set, Back is sent to it
     * as an ACTION_KEYBACK broadcast instead of counting toward exit. Otherwise the first press
     * sets isExit and shows a toast, and a second press within 1500 ms finishes. Example: press at
     * 0 s shows the toast; press at 1.0 s finishes; press at 2.0 s finds isExit reset and shows
     * the toast again.
     */
    private void exitBy2Click() {

        if (bijiFramement != null && bijiFramement.isVisible() && BijiFramement.isShowBeifen) {
            Intent it = new Intent("ACTION_KEYBACK");
            sendBroadcast(it);
        } else {
            Timer tExit = null;
            if (isExit == false) {
                isExit = true; // 准备退出
                ToastUtil.show(Util.getStringRes(R.string.exit_again));
                tExit = new Timer();
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false; // 取消退出
                    }
                }, 1500); // 如果1.5秒内没有再次按下返回键，则取消退出

            } else {
                Log.d("exitBy2Click", "exitBy2Click ");
                finish();
            }
        }

    }


    @Override
    protected void onDestroy() {
        DebugUtil.showError(" MainActivity###", " onDestroy ");
        super.onDestroy();
        // Ends the whole process after the activity is destroyed, so static state such as isExit
        // and BijiFramement.isShowBeifen starts fresh on the next launch.
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugUtil.showError(" MainActivity###", " onActivityResult ");
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("checkStorePermission ", "checkStorePermission onActivityResult " + requestCode+"   "+resultCode);

        // Only RESULT_OK results are forwarded, always to the pen fragment and whatever the
        // requestCode.
        if (resultCode == Activity.RESULT_OK) {
            penFramement.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("checkStorePermission ", "checkStorePermission onRequestPermissionsResult " + requestCode);
        // Opens the app's settings page when the code is not 102 or storage access is still
        // missing. The location request also uses 102, so it lands here too and reaches settings
        // if storage is not granted.
        if (requestCode != 102 || !checkPermission()) {
            // 缺少文件读写权限时，打开应用设置页
            ToastUtil.show("应用缺少文件读写的权限;请点击权限,打开所需要的权限。");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }


    private void handleResult(Fragment f, int requestCode, int resultCode, Intent data) {
        f.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets all three tabs to the normal text color and unselected icons before onClick
     * highlights the chosen one.
     */
    private void resetBtn(View view) {
        Resources ss = getResources();
        int col_normal = ss.getColor(R.color.text_blace_color);

        tab_pen_txt.setTextColor(col_normal);
        tab_biji_txt.setTextColor(col_normal);
        tab_mine_txt.setTextColor(col_normal);

        tab_pen_img.setImageResource(R.mipmap.mtab_pen_1);
        tab_biji_img.setImageResource(R.mipmap.mtab_biji_1);
        tab_mine_img.setImageResource(R.mipmap.mtab_mine_1);

    }

    /**
     * Sets up the status bar and wires the tabs. performClick runs onClick synchronously, so the
     * pen fragment is created and shown as the first page.
     */
    private void initView() {
        Util.setWindowStatusBarColor(this, R.color.title_color);
        Util.setAndroidNativeLightStatusBar(this, true);
        Util.setFitSystemWindow(this,true);

        tab_pen = (LinearLayout) findViewById(R.id.tab_pen);
        tab_biji = (LinearLayout) findViewById(R.id.tab_biji);
        tab_mine = (LinearLayout) findViewById(R.id.tab_mine);
        tab = (LinearLayout) findViewById(R.id.tab);

        tab_pen_img = (ImageView) findViewById(R.id.tab_pen_img);
        tab_biji_img = (ImageView) findViewById(R.id.tab_biji_img);
        tab_mine_img = (ImageView) findViewById(R.id.tab_mine_img);

        tab_pen_txt = (TextView) findViewById(R.id.tab_pen_text);
        tab_biji_txt = (TextView) findViewById(R.id.tab_biji_text);
        tab_mine_txt = (TextView) findViewById(R.id.tab_mine_text);

        tab_pen.setOnClickListener(this);
        tab_biji.setOnClickListener(this);
        tab_mine.setOnClickListener(this);


        // 默认显示智能笔页面
        tab_pen.performClick();

    }

    @Override
    public void onClick(View v) {

        Resources ss = getResources();
        int col_select = ss.getColor(R.color.select_color);

        // Clearing every tab's highlight and hiding every existing fragment first leaves exactly
        // one tab highlighted and one fragment visible after the commit.
        resetBtn(v);
        Log.i("click", "click");
        //  获取FragmentManager
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 设置隐藏全部Fragment
        hideFragments(ft);
        switch (v.getId()) {
            case R.id.tab_pen:
                Log.i("click", "rl_information");
                tab_pen_txt.setTextColor(col_select);
                tab_pen_img.setImageResource(R.mipmap.mtab_pen);

                // Added on the first click and only shown afterwards, so the fragment instance and
                // its state survive tab switches.
                if (penFramement == null) {
                    penFramement = new PenFramement();
                    ft.add(R.id.id_content, penFramement);
                } else {
                    ft.show(penFramement);
                }
                ft.commit();
                break;
            case R.id.tab_biji:
                Log.i("click", "rl_information");
                tab_biji_txt.setTextColor(col_select);
                tab_biji_img.setImageResource(R.mipmap.mtab_biji);

                if (bijiFramement == null) {
                    bijiFramement = new BijiFramement();
                    ft.add(R.id.id_content, bijiFramement);

                } else {
                    ft.show(bijiFramement);
                }
                ft.commit();
                break;


            case R.id.tab_mine:
                Log.i("click", "rl_information");

                tab_mine_txt.setTextColor(col_select);
                tab_mine_img.setImageResource(R.mipmap.mtab_mine);

                if (mineFramement == null) {
                    // 如果mineFramement为空，则创建一个并添加到界面上
                    mineFramement = new MineFramement();
                    ft.add(R.id.id_content, mineFramement);
                } else {
                    // 如果mineFramement不为空，则直接将它显示出来
                    ft.show(mineFramement);
                }
                ft.commit();
                break;

            default:
                break;
        }
    }

    /**
     * Hides only fragments that exist, since each one is created only when its tab is first
     * selected.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (penFramement != null) {
            ft.hide(penFramement);
        }
        if (bijiFramement != null) {
            ft.hide(bijiFramement);
        }
        if (mineFramement != null) {
            ft.hide(mineFramement);
        }

    }


    public void initDB() {
    }


    @Override
    public void onResume() {
        DebugUtil.showError(" MainActivity###", " onResume ");
        super.onResume();
    }





}

/*
 * Unbinds a pen from a phone number: the user enters an 11-character number, may request an SMS
 * code from the server, and submits, which sends the unbind command to the pen over Bluetooth. The
 * pen's answer arrives as a broadcast with the action "ACTION_SEND_RESPON_STATUS"; on success the
 * stored phone of the pen with the given MAC is cleared, and in every case the screen closes. A
 * handler-driven countdown keeps the code button disabled for about a minute after a successful
 * request. The receiver is registered in initView and unregistered in onDestroy, where the
 * countdown is also cancelled.
 */
package com.dalrilor.bibinotes.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.httputil.PostCallback;
import com.dalrilor.bibinotes.httputil.PostRequestUtil;
import com.dalrilor.bibinotes.model.Pen;
import com.google.gson.JsonObject;

public class UnBindPhoneActivity extends BaseActivity implements View.OnClickListener {
    Button btn_submit;
    EditText edt_phone,edt_msg;
    TextView btn_msg;
    /**
     * MAC and name of the pen, read from the launching intent; initView needs its extras to be
     * present, and mac selects the Pen record changed after a successful unbind.
     */
    String mac, name;
    /**
     * Seconds left in the resend countdown; set back to 60 once the countdown passes zero.
     */
    private int time =60;
    /**
     * Created on the thread that builds the activity, the main thread, so the countdown runs there
     * and may touch views directly.
     */
    final Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbindphone);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        btn_submit=findViewById(R.id.btn_submit);
        btn_msg=findViewById(R.id.btn_msg);
        edt_phone=findViewById(R.id.edt_phone);
        edt_msg=findViewById(R.id.edt_msg);
        btn_submit.setOnClickListener(this);
        btn_msg.setOnClickListener(this);
        mac=Util.getStrbyobj(getIntent().getExtras().get("mac"));
        name=Util.getStrbyobj(getIntent().getExtras().get("name"));
        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("ACTION_SEND_RESPON_STATUS".equals(action)) {
                Bundle bundle=intent.getExtras();
                // A missing bundle or any status byte other than the success constant counts as
                // failure; getByte returns 0 when the key is absent.
                if (bundle!=null&&bundle.getByte("status")==Constants.BLUETOOTH_RESPON_UNBIND_SUCESS){
                    ToastUtil.show("解绑成功");
                    // The local record changes only after the pen confirms, so a failed unbind
                    // leaves the stored phone as it was.
                    updatedata();
                    finish();
                }else{
                    ToastUtil.show("解绑失败");
                    finish();
                }
            }
        }
    };
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SEND_RESPON_STATUS");
        return intentFilter;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_msg:
                String phone=edt_phone.getText().toString().trim();
                if (Util.isStringNull(phone)){
                    ToastUtil.show( "请输入手机号");
                    return;
                }
                // Only the length is checked: any trimmed input of exactly 11 characters passes,
                // whether or not it is all digits.
                if (phone.length() !=  11){
                    ToastUtil.show( "请输入正确的手机号");
                    return;
                }
                JsonObject object=new JsonObject();
                object.addProperty("penMAC","2222");
                object.addProperty("country","CH");
                object.addProperty("phoneNum",phone);
                object.addProperty("type",1);
                try {
                    // The response callbacks may arrive off the main thread, so each one switches
                    // to it with runOnUiThread before touching the button.
                    PostRequestUtil.postAsyncJsonobj(PostRequestUtil.api_MobilePhoneSMA, object, new PostCallback() {
                        @Override
                        public void onSuccess(JsonObject res) { runOnUiThread(() -> {
                            String code=Util.getStrbyobj(res.get("code"));
                            // Code 200 starts the countdown, cancelling any pending tick first so
                            // two never run at once; 201 means requests are too frequent; any
                            // other code, like a transport error, restores the button text and
                            // makes it clickable again.
                            if (code.equals("200")) {
                                handler.removeCallbacks(runnable);
                                btn_msg.setClickable(false);
                                handler.postDelayed(runnable, 1000);
                                showToast("验证码发送成功 ");
                            }
                            else if (code.equals("201")) {
                                showToast("验证码发送过于频繁，请稍后重试 ");
                                btn_msg.setText("获取验证码");
                                btn_msg.setClickable(true);
                                if (handler != null) {
                                    handler.removeCallbacks(runnable);
                                }
                            }
                            else {
                                showToast("验证码发送失败");
                                btn_msg.setText("获取验证码");
                                btn_msg.setClickable(true);
                                if (handler != null) {
                                    handler.removeCallbacks(runnable);
                                }
                            }
                        }); }
                        @Override
                        public void onError(JsonObject res) { runOnUiThread(() -> {
                            btn_msg.setText("获取验证码");
                            btn_msg.setClickable(true);
                            if (handler != null) {
                                handler.removeCallbacks(runnable);
                            }
                            showToast("验证码发送失败");
                        }); }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_submit:
                String phone1=edt_phone.getText().toString().trim();
                if (Util.isStringNull(phone1)){
                    ToastUtil.show( "请输入手机号");
                    return;
                }
                if (phone1.length() !=  11){
                    ToastUtil.show( "请输入正确的手机号");
                    return;
                }
                // Sends the unbind command with the number to the pen; nothing else happens here,
                // because the outcome comes back through mGattUpdateReceiver.
                BlueCommand.unbindPnone(this,phone1);
                break;

        }
    }
    /**
     * Ticks once a second: while time is at least 0 it shows the remaining seconds and posts
     * itself again, so a full run shows 60s down to 0s (61 ticks) before the button is reset and
     * time goes back to 60.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (time >= 0) {
                btn_msg.setText(time + "s");
                time--;
                handler.postDelayed(this, 1000);
                btn_msg.setClickable(false);
            } else {
                time = 60;
                btn_msg.setText("获取验证码");
                btn_msg.setClickable(true);
            }

        }
    };
    /**
     * Clears the phone stored for the pen with this activity's MAC and saves the record; a Pen
     * with that MAC must already exist locally.
     */
    public void updatedata(){
        Pen pen=Pen.selectOne(mac);
        pen.setPhone("");
        pen.update();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending countdown tick so it cannot touch the button after the activity is
            // destroyed.
            handler.removeCallbacks(runnable);
        }
        unregisterReceiver(mGattUpdateReceiver);
    }
    /**
     * Posts to the main thread, so it can be called from any thread, including the network
     * callbacks.
     */
    public void showToast(final String toast) {
        runOnUiThread(() -> Toast.makeText(this, toast, Toast.LENGTH_LONG).show());
    }

    /**
     * Result codes 1 and 2 from a child screen are passed on to this screen's caller and close it
     * as well, so the screens unwind together; any other code leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode){
            case 1:
                setResult(1);
                finish();
                break;
            case 2:
                setResult(2);
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

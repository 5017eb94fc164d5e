/*
 * Static helpers that send a note page, a whole notebook or a video out of the app, through the
 * system share chooser or through the QQ, Qzone and WeChat SDKs. sharetofriend drives a two-step
 * list dialog: the first pick chooses PNG, single-page PDF or whole-notebook PDF, and the second
 * picks a platform. The nested callback then saves the page image or PDF through DataFileUtil and
 * passes the path to one of the send methods. Both QQ friend-share methods copy the shared statics
 * shareType and mExtarFlag into their request bundles, and every SDK method creates its own
 * Tencent or IWXAPI instance per call. Feedback is shown as toasts, either from the QQ listeners
 * or as a "share failed" message when no file or bitmap was produced.
 */
package com.dalrilor.bibinotes.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoFileObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class ShareCommond {

    // 5: QQ image share
    static int shareType=5;
    /**
     * Both this field and shareType are mutable statics read by every call. This value is sent as
     * cflag by both sharetoqq overloads, and the Qzone methods do not send it.
     */
    static int mExtarFlag=0x00;

    /**
     * 分享功能
     *
     * @param mactivity
     */
    public static void sharetofriend(final Activity mactivity, final String bijiid, final String pageid) {

        // The dialog reports the picked row's index (0, 1 or 2) through obj, and the callback
        // below compares that index after Util.getIntByStr.
        String strs[] = {"png", "pdf(单页)", "pdf(整本)"};
        // Only the PNG branch uses this four-entry list. Each PDF branch declares its own
        // two-entry list with the same name.
        String speratorStrs[] = {"qq", "QQ朋友圈", "微信", "微信朋友圈"};
        Integer imgicons[] = {R.mipmap.icon_png, R.mipmap.icon_pdf, R.mipmap.icon_pdf};

        UtilMethod.showlistAlert(mactivity, "分享方式选择", strs, imgicons, new CommonInterface() {
            @Override
            public void callback(int requestCode, Object data) {
            }

            @Override
            public void callback(Object obj) {


                // Index 0 is PNG and index 1 is the single-page PDF. Any other index falls through
                // to the whole-notebook PDF branch.
                if (Util.getIntByStr(obj) == 0) {
                    //png
                    Integer speratorImgs[] = {R.mipmap.icon_qq, R.mipmap.icon_qzone, R.mipmap.icon_weixin, R.mipmap.icon_wxlive};
                    UtilMethod.showlistAlert(mactivity, "分享平台选择", speratorStrs, speratorImgs, new CommonInterface() {
                        @Override
                        public void callback(int requestCode, Object data) {

                        }

                        @Override
                        public void callback(Object obj) {
                            // The page image is saved before the index is checked. It is therefore
                            // written even when an index outside 0–3 then sends nothing.
                            String bitmappath = DataFileUtil.saveBitmapbypageidTosdcard(mactivity, pageid);
                            Log.d("bitmappath ", "bitmappath " + bitmappath);
                            // These branches must stay in step with the order of speratorStrs: 0
                            // is QQ, 1 is Qzone, 2 is a WeChat chat and 3 is WeChat Moments.
                            if (Util.getIntByStr(obj) == 0) {
                                ShareCommond.sharetoqq(mactivity, bitmappath);
                            } else if (Util.getIntByStr(obj) == 1) {
                                ShareCommond.shareToQZone(mactivity, bitmappath);
                            } else if (Util.getIntByStr(obj) == 2) {
                                ShareCommond.sharetowx(mactivity, bitmappath);
                            } else if (Util.getIntByStr(obj) == 3) {
                                ShareCommond.sharetowxfriendtimeline(mactivity, bitmappath);
                            }
                        }
                    });

                } else if (Util.getIntByStr(obj) == 1) {
                    //pdf单页

                    String speratorStrs[] = {"qq", "微信",};

                    Integer speratorImgs[] = {R.mipmap.icon_qq, R.mipmap.icon_weixin};
                    UtilMethod.showlistAlert(mactivity, "分享平台选择", speratorStrs, speratorImgs, new CommonInterface() {
                        @Override
                        public void callback(int requestCode, Object data) {

                        }

                        @Override
                        public void callback(Object obj) {
                            // Both platform rows lead to this call, and the picked index is not
                            // read. sharePagePdf opens the system chooser, where the user picks
                            // the target app.
                            sharePagePdf(mactivity, bijiid, pageid);
                        }
                    });

                } else {
                    //pdf整本
                    String speratorStrs[] = {"qq", "微信",};

                    Integer speratorImgs[] = {R.mipmap.icon_qq, R.mipmap.icon_weixin,};
                    UtilMethod.showlistAlert(mactivity, "分享平台选择", speratorStrs, speratorImgs, new CommonInterface() {
                        @Override
                        public void callback(int requestCode, Object data) {

                        }

                        @Override
                        public void callback(Object obj) {
                            // Below API 19 this branch does nothing at all, not even a toast.
                            if (Build.VERSION.SDK_INT >= 19) {
                                // A null result shows the "share failed" toast instead of opening
                                // a chooser.
                                File file = DataFileUtil.saveBijiForPdf(mactivity, bijiid);
                                if (file != null) {
                                    shareFile(mactivity, file.getAbsolutePath());
                                } else {
                                    ToastUtil.show("分享失败");
                                }
                            }
                        }
                    });
                }


            }
        });

    }

    /** The page's PDF to the system chooser (the pdf(单页) share; the replay screen's too). */
    public static void sharePagePdf(Activity mactivity, String bijiid, String pageid) {
        // Same API 19 gate and null handling as the whole-notebook branch in sharetofriend. The
        // extra pageid argument is what separates this save from that one.
        if (Build.VERSION.SDK_INT >= 19) {
            File file = DataFileUtil.saveBijiForPdf(mactivity, bijiid, pageid);
            if (file != null) {
                shareFile(mactivity, file.getAbsolutePath());
            } else {
                ToastUtil.show("分享失败");
            }
        }
    }

    /**
     * 分享视频文件：默认分享或微信朋友圈
     *
     * @param mactivity
     * @param path
     */
    public static void sharetofriendbyfile(final Activity mactivity, final String path) {

        String strs[] = {"默认分享", "微信朋友圈"};

        Integer icons[] = {R.mipmap.icon_default, R.mipmap.icon_wxlive};
        UtilMethod.showlistAlert(mactivity, "分享平台选择", strs, icons, new CommonInterface() {
            @Override
            public void callback(int requestCode, Object data) {

            }

            @Override
            public void callback(Object obj) {
                // Index 1 posts the video to WeChat Moments. Index 0, or any other index, goes to
                // the system chooser through shareMovie.
                if (Util.getIntByStr(obj) == 1) {
                    sharetowxfriendtimelineVideo(mactivity, path);
                } else {
                    shareMovie(mactivity, path);
                }
            }
        });
    }


    public static void shareMovie(Context context, final String path) {
        // An empty or null path returns silently, with no chooser and no toast.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        CheckUtil.checkFileUriExposure();
        Intent intent  = new Intent(Intent.ACTION_SEND);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        Intent chooser = Intent.createChooser(intent, "分享");

        context.startActivity(chooser);

    }


    /**
     * 分享文件
     * @param context
     * @param path
     */
    public static void shareFile(Context context, final String path){
        // As in shareMovie, an empty or null path ends the call without any feedback.
        if (TextUtils.isEmpty(path))
        {
            return;
        }
        CheckUtil.checkFileUriExposure();
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        share_intent.setType("*/*");//设置分享内容的类型
        context.startActivity(Intent.createChooser(share_intent, "分享"));
    }




    /**
     * QQ分享
     */
    public static void sharetoqq(Activity mactivity, String localurl) {
        // localurl is sent as imageLocalUrl. With shareType at its initial 5, this is the QQ image
        // share named in the field comment.
        Bundle params = new Bundle();
        //图片分享
        String TencentAppid = "YOUR_QQ_APP_ID";
        // A fresh Tencent instance is built on every call from the app id and the file-provider
        // authority string. The share is skipped if createInstance returns null.
        Tencent  mTencent = Tencent.createInstance(TencentAppid, mactivity, "com.dalrilor.bibinotes.fileprovider");

        params.putString("imageLocalUrl", localurl);     //图片分享
        params.putString("appName", Util.getStringRes(R.string.app_name));
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtarFlag);

        if (mTencent != null) {
            mTencent.shareToQQ(mactivity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    ToastUtil.show("onCancel: ");
                }

                @Override
                public void onComplete(Object response) {
                    ToastUtil.show("onComplete: " + response.toString());

                }

                @Override
                public void onError(UiError e) {
                    ToastUtil.show("onError: " + e.errorMessage);

                }
            });
        }

    }


    /**
     * QQ分享
     */
    public static void sharetoqq(Activity mactivity, String apptitle, String appeurl, String appsummary, String appimageurl) {
        Bundle params = new Bundle();
        //图片分享
        String TencentAppid = "YOUR_QQ_APP_ID";
        Tencent mTencent = Tencent.createInstance(TencentAppid, mactivity, "com.dalrilor.bibinotes.fileprovider");

        // Title, targetUrl, summary and imageUrl are only sent once shareType differs from 5. At
        // 5, apptitle, appeurl and appsummary are ignored, and appimageurl is sent as a local
        // image path.
        if(shareType!=5)
        {
            params.putString("title", apptitle);
            params.putString("targetUrl",appeurl);
            params.putString("summary", appsummary);
            params.putString("imageUrl", appimageurl);
        } else {
            params.putString("imageLocalUrl", appimageurl);//图片分享
        }
        params.putString("appName", Util.getStringRes(R.string.app_name));
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtarFlag);


        if (mTencent != null) {
            mTencent.shareToQQ(mactivity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    ToastUtil.show("onCancel: ");
                }

                @Override
                public void onComplete(Object response) {
                    ToastUtil.show("onComplete: " + response.toString());

                }

                @Override
                public void onError(UiError e) {
                    ToastUtil.show("onError: " + e.errorMessage);

                }
            });
        }

    }


    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.show("onCancel: ");
        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.show("onComplete: " + response.toString());
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.show("onError: " + e.errorMessage);
        }
    };

    /**
     * QQ空间图文分享
     */
    public static void shareToQZone(Activity mactivity, String bitmappath) {
        Bundle params = new Bundle();
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mactivity, "com.dalrilor.bibinotes.fileprovider");

        // 1: image and text
        params.putInt("req_type", 1);
        // Title and targetUrl are fixed here. The five-argument overload takes them from the
        // caller and also sends a summary.
        params.putString("title", "棒棒手记");
        params.putString("targetUrl", "http://www.notes.example/");
        ArrayList<String> imageUrls = new ArrayList<String>();
        // Qzone takes its images as a string list, so the single page path becomes a one-element
        // imageUrl list.
        imageUrls.add(bitmappath);

        params.putStringArrayList("imageUrl", imageUrls);

        if (mTencent != null) {
            mTencent.shareToQzone(mactivity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    ToastUtil.show("onCancel: ");
                }

                @Override
                public void onComplete(Object response) {
                    ToastUtil.show("onComplete: " + response.toString());
                }

                @Override
                public void onError(UiError e) {
                    ToastUtil.show("onError: " + e.errorMessage);

                }
            });
        }

    }


    /**
     * QQ空间图文分享
     */
    public static void shareToQZone(Activity mactivity, String apptitle, String appeurl, String appsummary, String appimageurl) {
        Bundle params = new Bundle();
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mactivity, "com.dalrilor.bibinotes.fileprovider");

        // 1: image and text
        params.putInt("req_type", 1);
        params.putString("title", apptitle);
        // Summary is only sent by this overload. The bitmap-path overload sends none.
        params.putString("summary", appsummary);
        params.putString("targetUrl", appeurl);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(appimageurl);

        params.putStringArrayList("imageUrl", imageUrls);

        if (mTencent != null) {
            mTencent.shareToQzone(mactivity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    ToastUtil.show("onCancel: ");
                }

                @Override
                public void onComplete(Object response) {
                    ToastUtil.show("onComplete: " + response.toString());
                }

                @Override
                public void onError(UiError e) {
                    ToastUtil.show("onError: " + e.errorMessage);

                }
            });
        }

    }


    /**
     * 微信分享
     */
    public static void sharetowx(final Activity mactivity, final String bitmappath) {
        final String appId = "YOUR_WECHAT_APP_ID";
        final IWXAPI api = WXAPIFactory.createWXAPI(mactivity, appId, false);
        // decodeFile returns null when the file is missing or is not a decodable image. That ends
        // the share with the failure toast before any WeChat request is built.
        Bitmap bmp = BitmapFactory.decodeFile(bitmappath);
        if (bmp == null) {
            ToastUtil.show("分享失败");
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is forced to 150x150 whatever the source aspect ratio, so for example a
        // 1080x1920 page is squeezed into a square. Filtering is turned on for the scaling.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        // The recycle must stay after createScaledBitmap, which throws when its source bitmap has
        // already been recycled.
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is "img" followed by the current millisecond count, built by buildTransaction.
        req.transaction = buildTransaction("img");
        req.message = msg;
        // WXSceneSession sends the image to a chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 微信分享朋友圈
     */
    public static void sharetowxfriendtimeline(final Activity mactivity, final String bitmappath) {
        final String appId = "YOUR_WECHAT_APP_ID";
        final IWXAPI api = WXAPIFactory.createWXAPI(mactivity, appId, false);
        Bitmap bmp = BitmapFactory.decodeFile(bitmappath);
        if (bmp == null) {
            ToastUtil.show("分享失败");
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // This is the only line that differs from sharetowx: WXSceneTimeline posts the image to
        // Moments instead of a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * 微信分享朋友圈
     */
    public static void sharetowxfriendtimelineVideo(final Activity mactivity, final String path) {
        final String appId = "YOUR_WECHAT_APP_ID";
        final IWXAPI api = WXAPIFactory.createWXAPI(mactivity, appId, false);

        String url = path;
        // The path goes into the video object unchanged as the file location.
        WXVideoFileObject video = new WXVideoFileObject(url);
        WXMediaMessage msg = new WXMediaMessage(video);
        // The title and description are sent as empty strings.
        msg.title = "";
        msg.description = "";
        // The thumbnail comes from the app logo resource, not from a frame of the video.
        Bitmap bmp = BitmapFactory.decodeResource(mactivity.getResources(), R.mipmap.logo);
        msg.thumbData = Util.bmpToByteArray(bmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }


    public static void sharefiletowxfriend(final Activity mactivity, final String path) {

        final String appId = "YOUR_WECHAT_APP_ID";
        final IWXAPI api = WXAPIFactory.createWXAPI(mactivity, appId, false);


        // The file is sent to a chat with no title, description or thumbnail.
        WXFileObject file = new WXFileObject(path);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = file;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /*
    *标识区别
     */
    public static String buildTransaction(final String type) {
        // A null type gives only the millisecond count. Otherwise the type is prefixed, so "img"
        // at 12345 ms gives "img12345". Two calls with the same type in the same millisecond
        // produce equal ids.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}

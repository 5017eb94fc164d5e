/*
 * Checks a server for newer app releases and, when one applies, prompts the user, downloads the
 * package with a progress dialog and hands it to the system installer. getVersion posts the
 * platform name and, on a 200 code, parses the nested response string into the shared fields
 * fileurl, version, forceversion and message. updateVersion and updateVersiondialog read those
 * fields, so they must run only after that asynchronous call has filled them, which the callback
 * overload signals. Both update dialogs start DownLoadUtils with the same apkname and feed its
 * progress into the ProgressDialog. On success they call installAPK, which opens the file through
 * openFile and getUriForFile.
 */
package com.dalrilor.bibinotes.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.httputil.PostCallback;
import com.dalrilor.bibinotes.httputil.PostRequestUtil;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

public class VersionManager {
    Context context;
    Activity activity;
    CommonInterface callback;
    /**
     * apkname names the downloaded file and is also the name installAPK looks for, so the download
     * calls and the install step must agree on it.
     */
    public final String apkname = "bibibetter.apk";
    public final String platform = "android";
    ProgressDialog pd;
    /**
     * Filled by getVersion's success callback and empty until then. appVersion is re-read from the
     * installed app on every version request. version is the latest release, and forceversion is
     * the lowest version that can skip the forced update.
     */
    String appVersion = "", forceversion = "", version = "", message = "", fileurl = "";
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this object, and that thread must have a looper. hideProcessbar and the
     * forced-download failure toast post to it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Posted by hideProcessbar when it is called off mHandler's thread. The null check covers a
     * hide request that comes before setProcessbar has run.
     */
    private final Runnable hideProcessbarAction = new Runnable() {
        @Override
        public void run() {
            if (pd != null) {
                pd.cancel();
                pd.hide();
            }
        }
    };

    public VersionManager(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.appVersion = Util.getAppVersionName(activity);
    }

    /**
     * Fire-and-forget variant: results only land in the shared fields. A non-200 code or a request
     * error leaves the fields unchanged, so callers cannot tell when, or whether, data arrived.
     */
    public void getVersion() {
        DebugUtil.showInfo("updateVersion", "updateVersion ");
        this.appVersion = Util.getAppVersionName(activity);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("platform", platform);
        DebugUtil.showInfo("appVersion", "appVersion " + appVersion);

        try {
            PostRequestUtil.postAsyncJsonobj(PostRequestUtil.api_updateversion, jsonObject, new PostCallback() {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    DebugUtil.showInfo("api_updateversion", "appVersion " + jsonObject.toString());
                    // The response field holds a JSON document as a string, so it is parsed a
                    // second time into json.
                    if (Util.getJsonToStr(jsonObject.get("code")).equals("200")) {
                        String appversion = Util.getJsonToStr(jsonObject.get("response"));
                        JsonObject json = new JsonParser().parse(appversion).getAsJsonObject();
                        String platform = Util.getJsonToStr(json.get("platform"));
                        fileurl = Util.getJsonToStr(json.get("fileurl"));
                        version = Util.getJsonToStr(json.get("version"));
                        forceversion = Util.getJsonToStr(json.get("forceversion"));
                        message = Util.getJsonToStr(json.get("message"));
                        DebugUtil.showInfo("api_updateversion", "appVersion " + appVersion + " " + forceversion + " " + version);

                    }
                }

                @Override
                public void onError(JsonObject jsonObject) {
                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION error " + jsonObject.toString());

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as getVersion, but it reports the outcome. It sends "1" after the fields are
     * set, "2" when the server code is not 200 (fields untouched) and "3" when the request itself
     * fails.
     */
    public void getVersion(CommonInterface commonInterface) {
        DebugUtil.showInfo("updateVersion", "updateVersion ");
        this.appVersion = Util.getAppVersionName(activity);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("platform", platform);
        DebugUtil.showInfo("appVersion", "appVersion " + appVersion);

        try {
            PostRequestUtil.postAsyncJsonobj(PostRequestUtil.api_updateversion, jsonObject, new PostCallback() {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    DebugUtil.showInfo("api_updateversion", "appVersion " + jsonObject.toString());
                    if (Util.getJsonToStr(jsonObject.get("code")).equals("200")) {
                        String appversion = Util.getJsonToStr(jsonObject.get("response"));
                        JsonObject json = new JsonParser().parse(appversion).getAsJsonObject();
                        String platform = Util.getJsonToStr(json.get("platform"));
                        fileurl = Util.getJsonToStr(json.get("fileurl"));
                        version = Util.getJsonToStr(json.get("version"));
                        forceversion = Util.getJsonToStr(json.get("forceversion"));
                        message = Util.getJsonToStr(json.get("message"));
                        DebugUtil.showInfo("api_updateversion", "appVersion " + appVersion + " " + forceversion + " " + version);

                        commonInterface.callback("1");
                    } else {
                        commonInterface.callback("2");
                    }
                }

                @Override
                public void onError(JsonObject jsonObject) {
                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION error " + jsonObject.toString());
                    commonInterface.callback("3");

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new non-cancelable horizontal dialog on each call and replaces the pd reference.
     * Max 100 means onDownloading values are shown on a 0 to 100 scale. Both callers run it from a
     * dialog click listener, so it runs on the UI thread.
     */
    public void setProcessbar(final String version) {
        pd = new ProgressDialog(activity);
        pd.setTitle("棒棒手记" + version + "下载中...");
        pd.setIcon(R.mipmap.logo);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setIndeterminate(false);
        pd.setProgress(0);
        pd.setMax(100);
        pd.show();

    }

    public void hideProcessbar() {
        // Dismisses immediately when already on mHandler's thread. Otherwise it posts
        // hideProcessbarAction, so the dialog is only touched from that thread.
        if (Looper.myLooper() == mHandler.getLooper()) {
            if (pd != null) {
                pd.cancel();
                pd.hide();
            }
        } else {
            mHandler.post(hideProcessbarAction);
        }
    }

    /**
     * Manual check: it compares only against version, never forceversion, and shows a toast when
     * no newer release exists.
     */
    public void updateVersiondialog() {
        if (VersionComppare(appVersion, version) < 0) {
            DebugUtil.showInfo("api_updateversion", "appVersion " + " 2 ");
            dialogupdate(message, this.version, fileurl);

        } else {
            ToastUtil.show("恭喜你，已经是最新的版本，不需要升级。");

        }
    }

    /**
     * Automatic check in which the forced path takes precedence. With appVersion 1.2, forceversion
     * 1.3 and version 1.5, the first compare returns -1 and the non-cancelable dialog for 1.3 is
     * shown. With forceversion 1.1 the first compare returns 1, so it falls through to the
     * optional dialog for 1.5. At 1.5 or above nothing is shown.
     */
    public void updateVersion() {
        if (VersionComppare(appVersion, forceversion) < 0) {
            DebugUtil.showInfo("api_updateversion", "appVersion " + " 1 ");

            dialogforce(message, forceversion, fileurl);
        } else if (VersionComppare(appVersion, version) < 0) {
            DebugUtil.showInfo("api_updateversion", "appVersion " + " 2 ");

            dialogupdate(message, version, fileurl);
        }
    }

    /**
     * Forced update prompt that offers only a confirm button, unlike dialogupdate, which also has
     * a cancel button.
     */
    public void dialogforce(String message, final String forceversion, final String fileurl) {
        DialogCommon.Builder builder = new DialogCommon.Builder(activity);
        builder.setTitle("你的版本太久，请更新到" + forceversion + "版本！");
        builder.setMessage(message);

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String downUrl = fileurl;


                        // Ensures an apk folder exists in external storage. The mkdirs result is
                        // only logged, so a failure here does not stop the download.
                        File dir = new File(Environment.getExternalStorageDirectory(), "apk");

                        if (!dir.exists()) {
                            DebugUtil.showInfo("progress", dir.mkdirs() + " ");
                        }
                        // The prompt is dismissed before setProcessbar, so only the progress
                        // dialog stays on screen during the download.
                        dialog.dismiss();
                        setProcessbar(forceversion);
                        try {
                            DownLoadUtils.get().download(downUrl, "download", apkname, new DownLoadUtils.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess() {
                                    // Installation starts before the progress dialog is hidden.
                                    // installAPK reads the file from FileUtil.FILE_PATH/download
                                    // under apkname.
                                    installAPK(activity);
                                    DebugUtil.showInfo("progress", "success");
                                    hideProcessbar();
                                }

                                @Override
                                public void onDownloading(int progress) {
                                    DebugUtil.showInfo("progress", "" + progress);
                                    // pd is the dialog that setProcessbar created just before
                                    // download was called.
                                    pd.setProgress(progress);
                                }

                                @Override
                                public void onDownloadFailed() {
                                    // The toast is posted to mHandler, so it appears on that
                                    // handler's thread whichever thread reports the failure.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show("下载失败");
                                        }
                                    });
                                    DebugUtil.showInfo("progress", "failed");
                                    hideProcessbar();

                                }
                            });
                        } catch (Exception e) {
                            LoadingDialog.cancelDialogForLoading();
                            hideProcessbar();
                            ToastUtil.show("下载失败");
                        }

                    }
                });

        builder.setCanbecancle(false);
        builder.create().show();
    }

    /**
     * Optional update prompt, built on context rather than activity; cancel only dismisses it.
     * Unlike dialogforce, it creates no apk folder and shows no toast when the listener reports a
     * failure.
     */
    public void dialogupdate(String message, final String version, final String fileurl) {
        DialogCommon.Builder builder = new DialogCommon.Builder(context);
        builder.setTitle("发现版本 " + version + ", 是否更新?");
        builder.setMessage(message);

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String downUrl = fileurl;
                        dialog.dismiss();
                        DebugUtil.showInfo("progress", "downUrl  "+downUrl);
                        setProcessbar(version);


                        try {
                            DownLoadUtils.get().download(downUrl, "download", apkname, new DownLoadUtils.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess() {
                                    installAPK(activity);
                                    DebugUtil.showInfo("progress", "success");
                                    hideProcessbar();
                                }

                                @Override
                                public void onDownloading(int progress) {
                                    pd.setProgress(progress);
                                    DebugUtil.showInfo("progress", "" + progress);
                                }

                                @Override
                                public void onDownloadFailed() {
                                    DebugUtil.showInfo("progress", "failed");
                                    hideProcessbar();
                                }
                            });
                        } catch (Exception e) {
                            LoadingDialog.cancelDialogForLoading();
                            hideProcessbar();
                            ToastUtil.show("下载失败");
                        }
                    }
                });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        builder.create().show();
        DebugUtil.showInfo("api_updateversion", "appVersion " + " 3 ");

    }

    /**
     * Compares dotted versions segment by segment. A longer segment counts as larger, equal-length
     * segments compare as strings, and if all shared segments match, the version with more
     * segments is larger. For example, 1.2.10 vs 1.2.9 has third segments differing in length by
     * 1, so it returns 1, while 1.3 vs 1.3.1 returns 2 - 3 = -1. Only the sign is meaningful,
     * because the result can be any length difference.
     */
    public int VersionComppare(String version1, String version2) {
        int i = 0;
        String[] split1 = version1.split("\\.");
        String[] split2 = version2.split("\\.");
        DebugUtil.showInfo("progress", version1 + " version " + version2);
        int len = Math.min(split1.length, split2.length);
        while (i < len) {
            int a = split1[i].length() - split2[i].length();
            DebugUtil.showInfo("progress", split1[i] + " split1 " + split2[i]);
            if (a == 0) {
                if (split1[i].compareTo(split2[i]) > 0) {
                    return 1;
                }
                if (split1[i].compareTo(split2[i]) < 0) {
                    return -1;
                }
            } else if (a != 0) {
                return a;
            }
            i++;
        }
        return split1.length - split2.length;
    }

    /**
     * Clears any loading dialog first. It then launches the installer if the downloaded file
     * exists, otherwise it shows a short failure toast.
     */
    public void installAPK(Context context ) {
        String path = new File(FileUtil.FILE_PATH, "download").getAbsolutePath();
        File file = new File(path, apkname);

        LoadingDialog.cancelDialogForLoading();

        if (file.exists()) {
            openFile(file, context);
        } else {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void openFile(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiving installer needs read permission on the content URI that getUriForFile
        // returns from API 24 on.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = getUriForFile(context, file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.dalrilor.bibinotes" + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

}

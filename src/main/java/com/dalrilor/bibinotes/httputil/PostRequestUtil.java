/*
 * Sends HTTP requests with OkHttp and turns each reply body into a Gson JsonObject. The
 * synchronous helpers (upload, postFrom, get, post) block on execute and either return the object
 * or throw, so they must run off Android's main thread. The asynchronous helpers enqueue the call
 * and report through PostCallback on an OkHttp worker thread, not the UI thread. Each call builds
 * its own OkHttpClient, and nothing is shared between calls apart from the static address strings.
 */
package com.dalrilor.bibinotes.httputil;

import android.content.Context;

import com.dalrilor.bibinotes.BangApplication;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequestUtil {
    /**
     * Prefixed by post, postAsync, postAsyncJsonobj and uploadAsync. upload, postFrom, get and
     * getAsync expect a complete URL from the caller.
     */
    public static String api_url="https://api.notes-service.example/";

    public static String api_MobilePhoneSMA= "/BetterPen/API/v1/MobilePhoneSMA";
    public static String api_BBBPenapiv2phonesms= "/BBBPen/api/v2/phone/sms";
    public static String api_BBBPenapiv2phonesmsauthorize= "/BBBPen/api/v2/phone/sms/authorize";

    public static String api_url2="https://www.pen-backend.example:8010/";
    public static String api_updateversion = "/BetterPen/API/v1/AppVersion";
    public static String api_BlackBoardFunctionList = "/BetterPen/API/v1/BlackBoardFunctionList";
    public static String api_bookpagebg = "/BetterPen/API/v1/BookPageBg";
    public static String api_BookInfoList = "/BetterPen/API/v1/BookInfoList";
    public static String api_BookInfo = "/BetterPen/API/v1/BookInfo";
    public static String api_MobilePhoneIdentify = "/BetterPen/API/v1/MobilePhoneIdentify";

    public static String api_ocrimg = "/BetterPen/API/v1/OcrImg";

    public static String api_firmware="/BetterPen/API/v1/firmware";

    public static String api_BBBPenapiv2booklist="/BBBPen/api/v2/booklist";
    public static String api_BBBPenapiv2bgp="/BBBPen/api/v2/bgp";
    public static String api_BBBPenapiv2bgpcover="/BBBPen/api/v2/bgp/cover";
    public static String api_uploadfile="";


    /**
     * Media type for the JSON-bodied posts: post, postAsync and postAsyncJsonobj send their text
     * as UTF-8 under it.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Builds a fresh returncode -2 object on each call, so a callback that edits the one it
     * receives cannot change later failure results. Every asynchronous helper passes this object
     * to onError, whether the network failed or the body could not be parsed.
     */
    private static JsonObject failJson() {
        String s = "{\"returncode\": -2, \"returnmessage\": \"网络请求失败\"}";
        return new JsonParser().parse(s).getAsJsonObject();
    }

    /**
     * Blocking multipart upload to a full URL that returns the reply parsed as a JsonObject. A
     * network failure surfaces as IOException, and a body that is not a JSON object makes Gson
     * throw.
     */
    public static JsonObject upload(final Context context, String url, String path, String name, HashMap<String, String> params) throws IOException {
        OkHttpClient client = new OkHttpClient();


        // The file goes first as part "file", with name as its filename. The extra fields follow
        // in HashMap iteration order, which need not match insertion order, and a null or empty
        // map adds none.
        MultipartBody.Builder mb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("multipart/form-data"), new File(path)));
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                mb.addFormDataPart(key, value);
            }
        }

        RequestBody requestBody = mb.build();

        // Each request carries a new random UUID after Client-ID, so no two uploads send the same
        // Authorization value.
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID " + UUID.randomUUID())
                .url(url)
                .post(requestBody)
                .build();

        Response response = client
                .newCall(request)
                .execute();

        // string() reads the whole body into memory and closes it. The HTTP status is not checked,
        // so a JSON error body is returned the same way as a success.
        String result = response.body().string();
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(result);
        JsonObject json = element.getAsJsonObject();
        return json;

    }


    /**
     * Asynchronous multipart upload to api_url plus apiurl, with the same part layout as upload.
     * The callback gets onSuccess with the parsed object or onError with the returncode -2 object.
     */
    public static void uploadAsync( String apiurl,String path, String name, HashMap<String, String> params, final PostCallback callback) {
        // Only this helper sets timeouts (60 seconds to connect, 120 to read); the others keep
        // OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS).build();
        MultipartBody.Builder mb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("multipart/form-data"), new File(path)));
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                mb.addFormDataPart(key, value);
            }
        }

        RequestBody requestBody = mb.build();

        Request request = new Request.Builder()
                .url(api_url+apiurl)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                DebugUtil.showInfo( "uploadAsync ", "uploadAsync error IOException  "+e.getMessage() );
                callback.onError(failJson());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                DebugUtil.showInfo( "uploadAsync ", "uploadAsync onResponse   "+resp );
                // The replacement runs on the raw text before parsing, so it reaches keys as well
                // as values; a body fragment a%0Ab arrives as a<br/>b.
                resp=resp.replace("%0A","<br/>");
                //%0A 是转码后的换行符，替换为 <br/>
                System.out.println("===onResponse=="+"回调" + resp);
                JsonObject json;
                // Gson reports malformed or non-object JSON as RuntimeException subclasses, which
                // this catch turns into onError.
                try {
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(resp);
                    json = element.getAsJsonObject();
                } catch (RuntimeException e) {
                    callback.onError(failJson());
                    return;
                }
                // onSuccess runs outside the try, so an exception thrown by the callback is not
                // reported as onError.
                callback.onSuccess(json);
            }

        });
    }


    /**
     * Blocking form post to a full URL. Each map entry becomes a url-encoded field, and a null or
     * empty map sends an empty form. As in upload, a body that is not a JSON object throws.
     */
    public static JsonObject postFrom(final Context context, String url, HashMap<String, String> params) throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                builder.add(key, value);
            }
        }

        //传递参数
        RequestBody body = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)//传递请求体 (请求方式为post 已默认为GET)
                .build();

        String back = new OkHttpClient().newCall(request).execute().body().string();
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(back);
        JsonObject json = element.getAsJsonObject();
        return json;
    }


    /**
     * If the body is not a JSON object, the catch below prints the error and onError receives a
     * returncode -2 object.
     */
    public static void getAsync(String url, final PostCallback callback) throws IOException {
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue returns at once. The callbacks below run later on an OkHttp dispatcher thread,
        // so any UI work in them must be posted to the main thread.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(failJson());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject json;
                try {
                    final String strBody = response.body().string();
                    DebugUtil.showInfo( "strBody", strBody);
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(strBody);
                    json = element.getAsJsonObject();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(failJson());
                    return;
                }
                // Kept apart from the parse try so that an exception from onSuccess is only
                // printed. Without the split, the same response would also trigger onError.
                try {
                    callback.onSuccess(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Blocking GET to a full URL, parsed like upload; a non-object body or an IOException reaches
     * the caller as a thrown exception.
     */
    public static JsonObject get(String url) throws IOException {
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        String resp = null;
        resp = new OkHttpClient().newCall(request).execute().body().string();
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(resp);
        JsonObject json = element.getAsJsonObject();
        return json;
    }


    /**
     * Blocking JSON post of jsonstr to api_url plus api. The string is sent as given, and the
     * reply must be a JSON object or Gson throws.
     */
    public static JsonObject post(String api, String jsonstr) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, jsonstr);
        Request request = new Request.Builder()
                .url(api_url+api)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();


        String strBody = response.body().string();
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(strBody);
        JsonObject json = element.getAsJsonObject();
        DebugUtil.showInfo( "strBody", json.toString() );
        return json;
    }

    /**
     * Asynchronous JSON post that writes the app version into the body before sending. Replies
     * take the same onSuccess/onError split as postAsync.
     */
    public static void postAsyncJsonobj(String api, com.google.gson.JsonObject body, final PostCallback callBack) {
        // addProperty writes into the caller's own object and replaces any existing version entry,
        // so the object keeps the field after this call returns.
        body.addProperty( "version", Util.getAppVersionName( BangApplication.getInstance())  );
        // Serialised after the version is added, so the sent text includes it.
        RequestBody requestBody = RequestBody.create(JSON, body.toString());

        final Request request = new Request.Builder()
                .url(api_url + api)
                .post(requestBody)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(failJson());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A parse failure lands in the catch, which passes a returncode -2 object to
                // onError.
                JsonObject json;
                try {
                    String strBody = response.body().string();
                    DebugUtil.showInfo( "strBody", strBody);

                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(strBody);
                    json = element.getAsJsonObject();
                } catch (Exception e) {
                    callBack.onError(failJson());
                    return;
                }
                try {
                    callBack.onSuccess(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asynchronous post of a ready-made JSON string to api_url plus api; unlike postAsyncJsonobj,
     * it adds no version field.
     */
    public static void postAsync(String api,String params, final PostCallback callBack) {
        RequestBody body = RequestBody.create(JSON,  params);
        final Request request = new Request.Builder()
                .url(api_url + api)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                callBack.onError(failJson());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As above, a body that is not a JSON object ends in the catch and reaches
                // onError.
                JsonObject json;
                try {
                    String strBody = response.body().string();
                    DebugUtil.showInfo( "strBody", strBody);

                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(strBody);
                    json = element.getAsJsonObject();
                } catch (Exception e) {
                    callBack.onError(failJson());
                    return;
                }
                try {
                    callBack.onSuccess(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

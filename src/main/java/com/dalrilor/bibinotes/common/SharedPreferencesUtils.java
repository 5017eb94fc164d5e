/*
 * Persists settings and Gson-encoded collections in SharedPreferences. setParam and getParam keep
 * single String or boxed primitive values in one fixed file, choosing the typed putter or getter
 * from the runtime class of the value or of the default. The list and map methods store one JSON
 * string under authTag in a file named by the caller's TAG. Their setters clear that whole file
 * first, so after a save the file holds only that one key. Every write goes through commit, so it
 * has finished before the method returns.
 */
package com.dalrilor.bibinotes.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_date";
    public static final String ISACCECT_STORE="ISACCECT_STORE";
    public static final String ISACCECT_YINGSIZHENGCE="ISACCECT_YINGSIZHENGCE";
    public static final String BLUE_PACKAGE = "blue_package_";
    public static final String DEFAULT_TYPE = "default_type";
    public static final String DEFAULT_WIDTH = "default_width";
    public static final String DEFAULT_COLOR = "default_color";
    public static final String DEFAULT_ALPHA = "default_alpha";

    /**
     * A null or empty list wipes the whole TAG file, including authTag, instead of storing "[]".
     */
    public static <T> void setDataListNormal(Context mContext, String authTag, List<T> datalist, String TAG) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (null == datalist || datalist.size() <= 0)
            {
                editor.clear();
                editor.commit();
                return;
            }
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        // SharedPreferences applies clear() before the puts of the same commit. As a result, only
        // authTag survives, and every other key in the TAG file is lost.
        editor.clear();
        editor.putString(authTag, strJson);
        editor.commit();
    }

    /**
     * A missing key returns an empty, mutable list.
     */
    public static <T> List<T> getDataListNormal(Context mContext, String authTag, String TAG, Class<T> clazz) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        List<T> datalist = new ArrayList<T>();
        String strJson = sharedPreferences.getString(authTag, null);
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        try {
            // Elements are decoded one at a time into clazz. If a conversion fails, the exception
            // is printed and the items decoded so far are returned, so a five-element array
            // failing at the third gives two items. JSON that is not an array throws at
            // getAsJsonArray, which yields an empty list.
            JsonArray array = new JsonParser().parse(strJson).getAsJsonArray();
            for (final JsonElement elem : array) {
                datalist.add(gson.fromJson(elem, clazz));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return datalist;
    }

    /**
     * A missing key gives an empty map. Malformed JSON is not caught here, so Gson's exception
     * reaches the caller.
     */
    public static <T> HashMap<String, List<byte[]>> getDataListByte(Context mContext, String authTag, String TAG) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        HashMap<String, List<byte[]>> datalist = new HashMap<String, List<byte[]>>();
        String strJson = sharedPreferences.getString(authTag, null);
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, List<byte[]>>>() {
        }.getType();
        datalist = gson.fromJson(strJson, type);
        return datalist;
    }

    /**
     * A null map returns without touching storage. Any other save, an empty map too, clears
     * every other key in the TAG file.
     */
    public static <T> void setDataListByte(Context mContext, String authTag, HashMap<String, List<byte[]>> datalist, String TAG) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (null == datalist)
        {
            return;
        }
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        editor.clear();
        editor.putString(authTag, strJson);
        editor.commit();
    }

    /**
     * As with getDataListByte, a missing key gives an empty map, and Gson's parse exceptions are
     * not caught.
     */
    public static <T> HashMap<String, T> getDataList(Context mContext, String authTag, String TAG) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        HashMap<String, T> datalist = new HashMap<String, T>();
        String strJson = sharedPreferences.getString(authTag, null);
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, T>>() {
        }.getType();
        datalist = gson.fromJson(strJson, type);
        return datalist;
    }

    /**
     * 存储
     *
     * @param context
     * @param key
     * @param object
     */
    public static void setParam(Context context, String key, Object object) {
        // object must not be null. Matching uses the simple class name, so a Double, a Set or any
        // other type reaches commit with nothing put.
        String type = object.getClass().getSimpleName();

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        editor.commit();
    }

    /**
     * 获取保存的数据
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        // defaultObject selects the getter and is also the fallback value. A null default throws,
        // an unsupported type such as Double returns null, and a stored value of another type
        // makes the typed getter throw ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }


    public static <T> void setDataList(Context mContext, String authTag, HashMap<String, T> datalist, String TAG) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (null == datalist)
        {
            return;
        }
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        // clear() removes every other key in the TAG file before this map is saved. A null map
        // returns earlier and leaves storage unchanged.
        editor.clear();
        editor.putString(authTag, strJson);
        editor.commit();
    }
}

/*
 * Saves a list as one JSON string in a private SharedPreferences file through Gson and reads it
 * back. The constructor opens the file and keeps a single editor for every write.
 */
package com.dalrilor.bibinotes.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ListDataSave {
    // Context.MODE_PRIVATE: 私有模式，只有当前的应用才可以对这个SharedPreferences文件进行读写操作

    public ListDataSave(Context mContext, String preferenceName) {
        // 以key-value形式存放在名为preferenceName的XML文件中
        preferences = mContext.getSharedPreferences(preferenceName, mContext.MODE_PRIVATE);
        editor = preferences.edit();
    }
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * 保存数据列表（会先清空已有数据）
     */
    public <T> void setDataList(String tag, List<T> datalist) {
        // A null list writes nothing and leaves the stored data as it was.
        if (null == datalist)
            return;
        Gson gson = new Gson();
        // 转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        // clear removes every key in the file, not only tag, so only the most recent tag saved
        // survives.
        editor.clear();
        editor.putString(tag, strJson);
        // commit writes synchronously before returning.
        editor.commit();

    }

    /**
     * 获取保存的数据列表. clazz is the element class, which the erased T cannot give Gson.
     */
    public <T> List<T> getDataList(String tag, Class<T> clazz) {
        List<T> datalist = new ArrayList<T>();
        String strJson = preferences.getString(tag, null);
        // A missing tag gives a new empty list, not null.
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, TypeToken.getParameterized(List.class, clazz).getType());
        return datalist;

    }

}

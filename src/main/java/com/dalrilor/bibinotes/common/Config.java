/*
 * Holds fixed app identifiers, the file provider authority, and asset URL prefixes.
 */
package com.dalrilor.bibinotes.common;

public class Config {

    public final static String WX_APP_ID = "YOUR_WX_APP_ID";
    public final static String APP_ID = "YOUR_QQ_APP_ID";//在tencent官网上申请的appid
    public final static String APP_AUTHORITIES="com.dalrilor.bibinotes.fileprovider";//申请的公共目录 authorities

    /**
     * This equals ASSET_PATH_HEAD plus ASSET_FENGMIAN and a slash, so the three must change
     * together.
     */
    public final static String ASSET_PATH_FENGMIAN = "file:///android_asset/fengmian/";
    public final static String ASSET_PATH_HEAD = "file:///android_asset/";

    public final static String ASSET_FENGMIAN = "fengmian";

}

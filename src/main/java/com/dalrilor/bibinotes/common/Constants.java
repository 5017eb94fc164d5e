/*
 * Shared static values for pen communication: command and protocol codes, single-byte point-data
 * codes, device name strings and drawing defaults. The fields declared from iscansendboath onward
 * are not final. They act as app-wide state that other code reads and overwrites.
 */
package com.dalrilor.bibinotes.common;

import android.graphics.Color;

/**
 * 静态参数定义
 * 前缀与命名对应的模块
 */
public class Constants {

  public final static int FILE_HEAD_LENGTH=16;  //文件头大小

  public final static float PEN_WIDTH_PIANYI=32;

  public final static   float PEN_WIDTH_BASE=96;//24*4

  public final static String DFU_BLUE_NAME="B2DFU";
  public final static String DFU_BLUE_NAME1="DfuTarg";

  //蓝牙广播信息
  public final static int BLUETOOTH_RESPON_UNBIND_SUCESS=1; //解绑成功
  public final static int BLUETOOTH_RESPON_UNBIND_FAIL=2;   //解绑失败
  public final static int BLUETOOTH_RESPON_BIND_SUCESS=3;   //绑定成功
  public final static int BLUETOOTH_RESPON_BIND_FAIL=4;     //绑定失败



  public final static float DOT_SPACE=0.021167f;

  public final static  String STORE_PACKAGE_TEMP = "store_package_temp"; //消息存入文件中的私有名称.
  public final static  String STORE_PACKAGE_TEMP_FILE = "store_package_temp_file";


  public final static int bluetooth_heartbeat=2000;

  /**
   * BLUE_XINHAO "BP311" begins with this "BP31", so any prefix test against BLUE_NAME3 also
   * accepts it.
   */
  public final static String BLUE_NAME3="BP31";

  public final static String BLUE_NAME4="BP811";

  public final static String BLUE_XINHAO="BP311";

  public final static String BLUE_NAME1="BBB";

  public final static String BLUE_NAME="B2-";

  public final static String BLUE_NAME7="HE";

  public final static String BLUE_NAME6="Pen";

  /**
   * "BBB5" begins with BLUE_NAME1 "BBB", so a prefix test must try this name first if the two are
   * to be told apart.
   */
  public final static String BLUE_NAME5="BBB5";

  public final static String BLUE_NAME2="UBTPen";

  public final static String URL_TIAOKUAN="https://www.notes-vendor.example/shiyongtiaokuan.html";

  public final static String URL_YINGSI="https://www.notes-vendor.example/yingsichengce.html";

  public final static String URL_TAOBAO_PEN="https://m.tb.cn/h.VUJVaBf?sm=46db43";

  //数据包位置标记
  public static final String COMMAND_DATA_START ="01";      //起始包
  public static final String COMMAND_DATA_MIDDLE ="00";     //中间包
  public static final String COMMAND_DATA_END ="10";        //结束包
  public static final String COMMAND_DATA_PAGENUME ="11";   //页码包

  /**
   * Codes 19 and 24 are not assigned. Codes 25 to 28 are declared out of order further down, and
   * 231 stands apart. Values repeat across groups: 8 is also COMMAND_NEW_BASED_v2 and a
   * pen-control value. A code therefore only has meaning together with its group.
   */
  public static final int COMMAND_LESS_PROTOCAL_VERSION =0;     //协议版本
  public static final int COMMAND_LESS_REALTIME_COORD =1;           //实时坐标
  public static final int COMMAND_LESS_WORLD_TIME =2;           //实时时间
  public static final int COMMAND_LESS_BATTERY_STATUS =3;           //电池电量
  public static final int COMMAND_LESS_BINDPHONE =4;            //绑定手机
  public static final int COMMAND_LESS_DEVICE_VERSION =5;           //版本
  public static final int COMMAND_LESS_REMAINING_PROCESS =6;        //剩余电量
  public static final int COMMAND_LESS_RETURN_STATUS =7;            //返回手机状态
  public static final int COMMAND_LESS_HEARTE_BEAT =8;              //心跳
  public static final int COMMAND_LESS_ASK_PHONENUM =9;             //请求手机型号
  public static final int COMMAND_LESS_RESPONSE_PHONE =10;          //返回开始画的手机
  public static final int COMMAND_LESS_UNBIND_PHONE =11;            //解除绑定
  public static final int COMMAND_LESS_PHONE_DEVICE =12;            //App端设备信息
  public static final int COMMAND_LESS_SYNCHRONIZATION_STATUS =13;  //同步状态
  public static final int COMMAND_LESS_PAGENO_RESPONSE =14;         //同步页
  public static final int COMMAND_LESS_UPDATE_DEVICE =15;           //弹出蓝牙弹框
  public static final int COMMAND_LESS_HIGHLIGHT_PEN =16;           //高亮笔
  public static final int COMMAND_LESS_coord_data_sync_mode =17;    //坐标数据同步模式
  public static final int COMMAND_LESS_decoding_rate_way =18;
  public static final int COMMAND_LESS_Synchronization_complete =20;//同步完成
  public static final int COMMAND_LESS_SLEEP_TIME =21;              //设置关机延时
  public static final int COMMAND_LESS_Synchronization_complete_request =22;//请求同步完成
  public static final int COMMAND_LESS_WITHOUTDEVICE =23;           //空包
  public static final int COMMAND_LESS_BIGBOARD =28;                //大画板
  public static final int COMMAND_LESS_PenFlashPointDataClear =27;  //清除点阵数据
  public static final int COMMAND_LESS_ACCELEROMETER_DATA =29;      //加速度数据
  public static final int COMMAND_LESS_CARTRIDGE_STATE =30;         //笔芯状态
  public static final int COMMAND_LESS_PenResEnterDFUSucc =31;      //OTA升级
  public static final int COMMAND_LESS_REALTIME_COORD_v2 =32;       //实时坐标新
  public static final int COMMAND_LESS_AUTO_TEXT =231;              //自动录入


  /**
   * The states run from 0 to 2, from not found to connected.
   */
  public static final int PEN_STATUS_DISFOUND =0;//笔搜索不到
  public static final int PEN_STATUS_FOUND =1;//笔能搜索到
  public static final int PEN_STATUS_CONNECT =2;//笔已链接
  public static final int COMMAND_LESS_PENCONTROL =25;

  public static final int COMMAND_LESS_PENSTATE =26;    //笔状态回应  26+DS7-6(保留)(0x00代表不同步，0x01代表正在同步)

  /**
   * Across this file the protocol versions are 0, 1, 2, 6, 7, 8 and 9. No version uses 3 to 5.
   */
  public static final int COMMAND_NEW_BASED_v2 =8;                //协议版本

  public static final int COMMANDPRESS_OTHER =0;
  public static final int COMMANDPRESS_WRITE =1;


  public static final int COMMAND_NEW_FLASH_BASED_v2 =9;                //协议版本

  public static final int COMMAND_FLASH_BASED_v2=7;

  public static final int COMMAND_BASED_v2 =6;                //协议版本

  public static final int COMMAND_LESS_PENCONTROL_FULLVERSION=3;
  public static final int COMMAND_LESS_PENCONTROL_DECODERATE=4;
  public static final int COMMAND_LESS_PENCONTROL_SETFLASH=9;//同步点阵数据
  public static final int COMMAND_LESS_PENCONTROL_PACKAGELENGTH=8;


  public static final int COMMAND_NEW_BASED =2;                //协议版本
  public static final int COMMAND_BASED =1;                //协议版本
  public static final int COMMAND_LESS =0;                //协议版本

  public static final int PENTYPE_LINE =0;
  public static final int PENTYPE_DOT =1;
  public static final int PENTYPE_CLEAR =2;

  /**
   * The point data kinds run from 0 to 4, and PointDataType_Null is the last.
   */
  public static final int PointDataType_Coord =0;
  public static final int PointDataType_PaperAndPage =1;
  public static final int PointDataType_PageHigh32Bits =2;
  public static final int PointDataType_TimeStamp =3;
  public static final int PointDataType_Null =4;

  public static final float  PENWIDTH_MIN=0.5f;
  public static final int    PAGE_COUNT=32;   //一个软件支持的页数


  /**
   * The single-byte codes split into ranges: 0x00 to 0x1a for paper types, 0x1b to 0x1f for
   * functions, and 0x20 to 0xff for pressure. These fields are computed by Integer.valueOf at
   * class load. Although final, they are not compile-time constants and cannot be used as switch
   * case labels.
   */
  public static final int    FUNC_PAGEID =0x100;                                //普通点页面功能
  public static final int    FUNC_PAPER_TYPE_MIN =Integer.valueOf("00",16);     //普通点纸张编号
  public static final int    FUNC_PAPER_TYPE_MAX =Integer.valueOf("1a",16);     //普通点纸张编号
  public static final int    FUNC_PAGE_NUM_HIGH_32BITS =Integer.valueOf("1d",16);     //页码高32位
  public static final int    FUNC_TIME_STAMEP =Integer.valueOf("1b",16);        //时间戳
  /**
   * The reserved bounds 0x1c to 0x1f enclose FUNC_PAGE_NUM_HIGH_32BITS (0x1d) and FUNC_PEN_UP
   * (0x1e). An inclusive range test on them therefore catches those two as well.
   */
  public static final int    FUNC_RESERVE_START =Integer.valueOf("1c",16);      //保留起点
  public static final int    FUNC_PEN_UP =Integer.valueOf("1e",16);             // 抬笔标志
  public static final int    FUNC_RESERVE_END =Integer.valueOf("1f",16);        //保留终点
  /**
   * Pressure runs from 0x20 (32) to 0xff (255), starting just above the highest function code,
   * 0x1f.
   */
  public static final int    MIN_PRESSURE_VALUE =Integer.valueOf("20",16);      //压感值最小

  public static final int    MAN_PRESSURE_VALUE =Integer.valueOf("ff",16);

  /**
   * 0x101 is 257, one above FUNC_PAGEID (0x100, which is 256).
   */
  public static final int    FUNC_BATCHDATA_PACKAGEID =Integer.valueOf("101",16);  //批量数据包标识

  /**
   * The larger scale spans 0x1df (479) to 0x1ff (511), a band of 33 values.
   */
  public static final int    MIN_BIG_PRESSURE_VALUE =Integer.valueOf("1df",16);  //大压感值最小
  public static final int    MAN_BIG_PRESSURE_VALUE =Integer.valueOf("1ff",16);  //大压感值最大


  /**
   * These mutable static fields return to the values shown only when the class is loaded again in
   * a new process.
   */
  public static boolean  iscansendboath=true;   //是否可以发送点阵数据 和状态信息

  public static long data_total=16760832;

  public static long data_rest=0;

  public static long data_rest_get=0;

  public static int  data_rest_biji=0;
  public static boolean isdebug=false;//是否显示调试信息

  public static float StrokeWidth=1f;

  public static int StrokeDot=5;

  public static boolean isDrawingStart=false;   //笔迹基准正在画

  public static boolean isVideoStart=false;   //视频开始播放

  public static boolean isUserDisconnected=false;   //是否是用户主动离开的

  public static long lastpoint=0;   //上次基准值

  public static int  redraw_time=6*1000;   //图形界面重绘时间


  public static final int RESULT_HOME=1;     //从搜索返回主页

  /**
   * This must stay between 0 and 5, the indexes of colorlist's six entries. A larger value throws
   * ArrayIndexOutOfBoundsException when used as an index.
   */
  public static int  colorindex=0;  //笔色数组索引

  public static int[] colorlist={Color.RED,Color.YELLOW,Color.DKGRAY,Color.BLUE,Color.GREEN,Color.BLACK};

  /**
   * 33 is one above MIN_PRESSURE_VALUE (0x20, which is 32).
   */
  public static int press =33;//设置压感

  public static boolean connect_identify=false;    //是否连接成功
  /**
   * These start as empty strings rather than null.
   */
  public static String connect_mac="";             //当前连接的mac
  public static String connect_name="";            //当前连接的name
  public static long timegetdata=0;

  public static boolean closegpsScan=true;

  /**
   * Color.rgb sets full alpha, so this is opaque blue, the same int as Color.BLUE. alpha_default
   * is a separate value and is not applied here.
   */
  public static final int   color_default= Color.rgb(0,0,255);  //默认颜色

  public static final int   alpha_default=100;  //透明度默认为100；
}

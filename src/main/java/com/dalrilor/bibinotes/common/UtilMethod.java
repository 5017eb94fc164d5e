/*
 * Static helpers with no shared state: list-picker dialogs, conversions between numbers and byte
 * arrays in both byte orders, hex and binary text for logs, an XOR mask keyed by a colon-separated
 * hex address, fixed-size packet assembly and line-segment intersection tests. pacagebyte builds
 * its packet from toHH, toHH2, inttobyte and byteadd, and the mask methods depend on
 * HextoByteArray. The dialog overloads share one click rule: a row counts only if its enable flag
 * allows it.
 */
package com.dalrilor.bibinotes.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.adapter.DialogListAdapter;
import com.dalrilor.bibinotes.iface.CommonInterface;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class UtilMethod {



    /**
     * The dialog closes only after an enabled row is tapped; tapping a disabled row does nothing
     * and leaves the dialog open. A null isenable makes every row enabled, and a non-null one
     * needs an entry for every item index.
     */
    public static  void showlistAlert(Context c, String title, final String items[],final Integer values[], final boolean isenable[], final boolean itemFlags[],final CommonInterface callback)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(c);

        View dia = LayoutInflater.from(c).inflate(R.layout.textview_title, null);
        TextView mMessageTv = (TextView) dia.findViewById(R.id.tx_text);
        mMessageTv.setText(title);
        dialog.setCustomTitle(dia);
        dialog.setAdapter(new DialogListAdapter(c,items,values,isenable,itemFlags), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The enable check guards both the callback and the dismissal, so a disabled row
                // never reaches the caller.
                if(null==isenable||isenable[which])
                {
                    callback.callback(which);
                    dialog.dismiss();
                }
            }
        });

        dialog.create().show();

    }

    /**
     * Works like the overload above but builds the adapter without item flags; the same
     * null-or-enabled rule decides whether a click reaches the callback.
     */
    public static  void showlistAlert(Context c, String title, final String items[],final Integer values[], final boolean isenable[],final CommonInterface callback)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(c);

        View dia = LayoutInflater.from(c).inflate(R.layout.textview_title, null);
        TextView mMessageTv = (TextView) dia.findViewById(R.id.tx_text);
        mMessageTv.setText(title);
        dialog.setCustomTitle(dia);
        dialog.setAdapter(new DialogListAdapter(c,items,values,isenable), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(null==isenable||isenable[which])
                {
                    callback.callback(which);
                    dialog.dismiss();
                }




            }
        });

        dialog.create().show();

    }


    /**
     * Reads len bytes little-endian starting at offset into a short, so the result wraps to the
     * signed 16-bit range. For example, bytes FF FF give 0xFFFF, which returns -1.
     */
    public static int toSignInt(byte[] bRefArr,int offset,int len) {
        short iOutcome = 0;
        byte bLoop;

        for (int j = 0; j < len; j++) {

            bLoop = bRefArr[offset+j];
            // little-endian: lowest byte first
            int i = j;
            // The compound assignment narrows to short on every pass, so bits shifted past
            // position 15 are dropped.
            iOutcome += (bLoop & 0xFF) << (8 * i);

            Log.d("serviceDelegate","blueDelegatedata  "+(offset+j)+" toSignInt res  "+iOutcome+"   "+bRefArr[offset+j]);
        }
        Log.d("serviceDelegate","blueDelegatedata  toSignInt@@  "+iOutcome);
        return iOutcome;
    }







    /**
     * Passes null for isenable, so every row is clickable.
     */
    public static  void showlistAlert(Context c, String title, final String items[],final Integer values[],final CommonInterface callback)
    {
        showlistAlert(c,title,items,values,null,callback);
    }


    /**
     * Logs each byte as two uppercase hex digits, with a space after each; an empty array logs an
     * empty list.
     */
    public static void showByteLog(byte[] data)
    {

        String logstr="";
        for(int i=0;i<data.length;i++)
        {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }

            logstr+=hex.toUpperCase()+" ";
        }
        Log.d("showByteLog ", "&&&&" + "&&" + "showByteLog " + " " + logstr);


    }

    /**
     * Big-endian: the low 32 bits of i, most significant byte first. For example, 0x01020304 gives
     * {01,02,03,04}.
     */
    public static byte[] toHH(long i)
    {
        byte[] result=new byte[4];
        result[3] = (byte)((i) & 0xFF);
        result[2] = (byte)((i >> 8) & 0xFF);
        result[1] = (byte)((i >> 16) & 0xFF);
        result[0] = (byte)((i >> 24) & 0xFF);
        return result;

    }

    /**
     * Big-endian over all 64 bits; result[0] holds bits 56 to 63.
     */
    public static byte[] toHH8(long i)
    {
        byte[] result=new byte[8];
        result[7] = (byte)((i) & 0xFF);
        result[6] = (byte)((i >> 8) & 0xFF);
        result[5] = (byte)((i >> 16) & 0xFF);
        result[4] = (byte)((i >> 24) & 0xFF);
        result[3] = (byte)((i >> 32) & 0xFF);
        result[2] = (byte)((i >> 40) & 0xFF);
        result[1] = (byte)((i >> 48) & 0xFF);
        result[0] = (byte)((i >> 56) & 0xFF);
        return result;

    }

    /**
     * Keeps only the low 16 bits, high byte first; pacagebyte uses this for its length field.
     */
    public static byte[] toHH2(long i)
    {
        byte[] result=new byte[2];

        result[1] = (byte)((i) & 0xFF);
        result[0] = (byte)((i >> 8) & 0xFF);

        return result;

    }

    /**
     * bytes的数组转化成二进制
     */
    public static String conver2HexStr(byte [] bytes)
    {
        // Each byte becomes its binary digits read as a decimal number, plus 300000000, so it
        // always shows as a 3 followed by eight 0/1 digits. For example, 0x05 gives "101", then
        // 300000101. The input must be non-empty, because removing the trailing comma calls
        // substring with length minus one.
        StringBuffer bit = new StringBuffer();
        long i=0;
        for (byte aByte : bytes) {
            i=300000000;
            i+=Long.parseLong(Long.toString(aByte & 0xFF, 2));
            bit.append(i).append(",");

        }
        return bit.toString().substring(0,bit.length()-1);
    }

    /**
     * Returns the channels in red, green, blue, alpha order, while colortobyte(Color) below uses
     * the reverse order.
     */
    public static List<Byte> colortobytelist(Color color)
    {
        List<Byte> list=new ArrayList<Byte>();
        int argb = color.toArgb();
        byte red = (byte)(Color.red(argb) & 0xFF);
        byte green = (byte)(Color.green(argb) & 0xFF);
        byte blue = (byte)(Color.blue(argb) & 0xFF);
        byte alpha = (byte)(Color.alpha(argb) & 0xFF);
        list.add(red);
        list.add(green);
        list.add(blue);
        list.add(alpha);
        return list;

    }


    /**
     * Alpha goes first and red last, which is the reverse of colortobytelist and of the int
     * overload below.
     */
    public static byte[] colortobyte(Color color)
    {
        byte[] result=new byte[4];
        int argb = color.toArgb();
        result[3] = (byte)(Color.red(argb) & 0xFF);
        result[2] = (byte)(Color.green(argb) & 0xFF);
        result[1] = (byte)(Color.blue(argb) & 0xFF);
        result[0] = (byte)(Color.alpha(argb) & 0xFF);
        return result;

    }

    /**
     * Stores the channels in argument order; only the low 8 bits of each int are kept.
     */
    public static byte[] colortobyte(int red,int green,int blue,int alpha)
    {
        byte[] result=new byte[4];
        result[0] = (byte)(red & 0xFF);
        result[1] = (byte)(green & 0xFF);
        result[2] = (byte)(blue & 0xFF);
        result[3] = (byte)(alpha& 0xFF);
        return result;

    }

    /**
     * Little-endian: the least significant byte of the low 32 bits comes first.
     */
    public static List<Byte> toHHlist(long i)
    {
        List<Byte> result=new ArrayList<Byte>();
        result.add((byte)((i) & 0xFF));
        result.add((byte)((i >> 8) & 0xFF));
        result.add((byte)((i >> 16) & 0xFF));
        result.add((byte)((i >> 24) & 0xFF));
        return result;

    }

    /**
     * Same byte order as toHHlist but returns an array, so it is the little-endian mirror of toHH.
     */
    public static byte[] toHHdi(long i)
    {
        byte[] result=new byte[4];

        result[0] = (byte)((i) & 0xFF);
        result[1] = (byte)((i >> 8) & 0xFF);
        result[2] = (byte)((i >> 16) & 0xFF);
        result[3] = (byte)((i >> 24) & 0xFF);
        return result;

    }

    /**
     * Treats byte 0 as the top byte of a 32-bit big-endian int, so the input is meant to be four
     * bytes. A shorter array fills the high positions: {01,02} gives 0x01020000.
     */
    public static int toInt(byte[] res)
    {
        int targets = 0;
        for (int i = 0; i < res.length; i++) {
            int offset = (3 - i) * 8;
            targets += (res[i] & 0xFF) << offset;
        }
        return targets;
    }

    /**
     * Builds a 15-bit value by dropping the high byte's top bit. For example, 0x81 and 0x02 give
     * 0x0102, which is 258.
     */
    public static int getPositionValue(byte bytehigh, byte byteLow)
    {
        int value;
        value = ((bytehigh & 0x7F) << 8) |(byteLow & 0xFF);
        return value;
    }

    /**
     * Returns 1 when bit 7 of the byte is set and 0 otherwise; masking with 0x80 first keeps a
     * negative byte from giving a negative value.
     */
    public static int getHightHex(byte src)
    {
        int hex;
        hex = src & 0x80;
        if(hex > 0)
        {
            hex = 1;
        }else
        {
            hex = 0;
        }
        return hex;
    }

    public static byte inttobyte(int a)
    {
        return (byte)(a&0xff);

    }

    //4个byte合并成一个int
    public static int fourByteToInt(byte b1,byte b2,byte b3,byte b4)
    {
        // Each byte is masked before shifting so that sign extension of a negative byte cannot
        // fill the upper bits.
        int iRet = ((b1&0XFF)<<24)|((b2&0XFF)<<16)|((b3&0XFF)<<8)|(b4&0XFF);
        return iRet;
    }



    /**
     * Expects opacity from 0 to 1, and the cast truncates: 0.5 gives alpha 127. The top byte of
     * rgb is ignored.
     */
    public static int ColorValueOf(int rgb, float opacity)
    {

        return Color.argb((int)(255*opacity), 0xFF&(rgb>>16), 0xFF&(rgb>>8), 0xFF&rgb);

    }
    /**
     * XORs data in place with the address bytes taken in reverse order, and returns the same array
     * it was given. The address must give at least six bytes, because the key index is i%6.
     */
    public static byte[] Encryption_data_stream(String BD_ADDRESS,byte[] data)
    {


        BD_ADDRESS=BD_ADDRESS.replaceAll(":","");




        byte[] keybyte= HextoByteArray(BD_ADDRESS);

        //mac地址要反向取值加密
        byte[] keybyteback=new byte[keybyte.length];
        for(int i=0;i<keybyte.length;i++)
        {

            // Reverses the parsed address, so "11:22:33:44:55:66" keys byte 0 of data with 0x66.
            keybyteback[keybyte.length-i-1]=keybyte[i];

        }

        for(int i=0;i<data.length;i++)
        {
            data[i]=(byte)(data[i]^keybyteback[i%6]);
        }
        return data;


    }

    /**
     * Does exactly what Encryption_data_stream does; because XOR with the same key undoes itself,
     * masking a masked array twice restores it.
     */
    public static byte[] Decryption_data_stream(String BD_ADDRESS,byte[] data)
    {
        BD_ADDRESS=BD_ADDRESS.replaceAll(":","");

        byte[] keybyte=  HextoByteArray(BD_ADDRESS);

        //mac地址要反向取值加密
        byte[] keybyteback=new byte[keybyte.length];
        for(int i=0;i<keybyte.length;i++)
        {

            keybyteback[keybyte.length-i-1]=keybyte[i];

        }
        for(int i=0;i<data.length;i++)
        {
            data[i]=(byte)(data[i]^keybyteback[i%6]);
        }
        return data;
    }
    /**
     * Takes the low 7 bits of data[1] shifted up 8, ORs in copies of that value shifted a further
     * 15 and 7 bits, then ORs in data[4]. For example, data[1]=0x01 and data[4]=0x05 give
     * 0x808105.
     */
    public static int getPageValue(byte[] data)
    {
        int tmp =((data[1] & 0x7F) << 8);
        tmp = ((tmp << 15) | (tmp << 7)) | tmp |(data[4]&0xFF);
        return tmp;
    }
    /**
     * Same big-endian layout as toInt(byte[]) but summed into a long, so a four-byte value with
     * the top bit set stays positive.
     */
    public static long toLong(byte[] res)
    {
        long targets = 0;
        for (int i = 0; i < res.length; i++) {
            int offset = (3 - i) * 8;
            targets += ((long) (res[i] & 0xFF)) << offset;
        }
        return targets;
    }
    /**
     * Reads len bytes big-endian starting at posiont. For example, {0x12,0x34} with len 2 gives
     * 0x1234. A len above 4 shifts the early bytes out of the int.
     */
    public static int toInt(byte[] res, int posiont, int len)
    {
        int targets = 0;
        for (int i = 0; i < len; i++)
        {
            int offset = (len - 1 - i) * 8;
            targets += (res[posiont + i] & 0xFF) << offset;
        }
        return targets;
    }

    /**
     * Writes add into res in place starting at position and returns res itself; res must have room
     * for position plus add.length bytes.
     */
    public static byte[] byteadd(byte[] res, byte[] add, int position)
    {

        for(int k=0;k<add.length;k++)
        {
            res[position+k]=add[k];

        }
        return res;

    }


    public static  String getStringFromBytes(byte[] data, int offset,int len)
    {
        // Decodes with the platform default charset.
        return new String(data,offset,len);

    }

    /**
     * Reads the string two characters at a time; with an odd length, the last character is
     * ignored.
     */
    public static byte[] HextoByteArray(String HexString)
    {
        HexString=HexString.toLowerCase();
        int len = HexString.length() / 2;
        byte[] b_result = new byte[len];
        int j=0;
        for (int i = 0; i < len; i++)
        {
            b_result[i]=(byte) ((Character.digit(HexString.charAt(j), 16)&0xFF)<<4|(Character.digit(HexString.charAt(j+1), 16)&0xFF));
            j=j+2;
        }
        return b_result;
    }

    /**
     * ISO-8859-1 maps each char from 0 to 255 to one byte. If the charset cannot be found, the
     * result is an empty array.
     */
    public static byte[] toByteArray(String str){
        byte[] byteArray = new byte[0];
        try {
            byteArray = str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return byteArray;
    }


    /**
     * For a frame starting with 0x01, the hex text gets a space before index 4, and after that a
     * space wherever (b[2]%5 + i - 4) is a multiple of 5. For example, with b[2]=5 the spaces fall
     * before indexes 4, 9 and 14. Any other frame is printed without separators.
     */
    public static String printHexStringstaus(byte[] b)
    {
        int offset=4;
        String logstr="";
        if(b[0]==0x01)
        {
            int a=b[2]%5;

            for (int i = 0; i < b.length; i++)
            {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                if(i==offset)
                {
                    logstr+=" ";
                }
                else if(i>offset)
                {
                    if((a+i-offset)%5==0)
                        logstr+=" ";
                }
                logstr+=hex.toUpperCase();
            }

        }
        else
        {
            for (int i = 0; i < b.length; i++)
            {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                logstr+=hex.toUpperCase();
            }
        }

        Log.i("BLE getbluedata","printHexString "+  logstr);
        return logstr;
    }


    /**
     * Same text as printHexString(byte[]), but also logged through DebugUtil.showError with
     * mootype as a label.
     */
    public static String printHexStringe(byte[] b, String mootype)
    {
        String logstr="";
        for (int i = 0; i < b.length; i++)
        {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            logstr+=hex.toUpperCase();
        }
        DebugUtil.showError("BLE getbluedata","printHexString " + " "+mootype+"  "+logstr);
        return logstr;
    }

    /**
     * Same as printHexStringe, but logged at info level.
     */
    public static String printHexString(byte[] b, String mootype)
    {
        String logstr="";
        for (int i = 0; i < b.length; i++)
        {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            logstr+=hex.toUpperCase();
        }
        DebugUtil.showInfo("BLE getbluedata","printHexString " + mootype+"  "+logstr);
        return logstr;
    }

    /**
     * Returns uppercase two-digit hex with no separators and logs nothing.
     */
    public static String printHexString(byte[] b)
    {
        String logstr="";
        for (int i = 0; i < b.length; i++)
        {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            logstr+=hex.toUpperCase();
        }

        return logstr;
    }
    /**
     * Prints only the range from offset to offset+length-1, which must lie inside b.
     */
    public static String printHexString(byte[] b,int offset, int length)
    {
        String logstr="";
        for (int i = offset; i < offset+length; i++)
        {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            logstr+=hex.toUpperCase();
        }

        return logstr;
    }

    /**
     * Fills a zeroed 512-byte buffer: bytes 0 to 1 hold 11 plus the payload length, big-endian;
     * bytes 2 to 5 the device id; bytes 6 to 9 the message id; byte 10 the type; byte 11 the info
     * code; and from byte 12 the payload. The payload must fit in 500 bytes, and the full 512-byte
     * array is returned whatever the payload size.
     */
    public static byte[] pacagebyte(long formcode,long deviceid, int messageid, int messagetype, int infocode, byte[] b) throws FileNotFoundException {
        byte[] deviceidana=toHH(deviceid);
        byte[] messageidana=toHH(messageid);
        byte[] infocodeb={inttobyte(messagetype),inttobyte(infocode)};
        byte[] incomdata=new byte[512];
        byte[] datalen=toHH2(11+b.length);
        byteadd(incomdata,datalen, 0);
        byteadd(incomdata,deviceidana,2);
        byteadd(incomdata,messageidana,6);
        byteadd(incomdata,infocodeb,10);
        byteadd(incomdata,b,12);
        return incomdata;
    }

    public static boolean intersection(float ax1, float ax2, float ay1, float ay2, float bx1, float bx2, float by1, float by2) {
        // Bounding-box rejection: if the two segments' x or y ranges do not overlap, they cannot
        // meet.
        if (((ax1 > ax2) ? ax1 : ax2) < ((bx1 < bx2) ? bx1 : bx2)
                || ((ay1 > ay2) ? ay1 : ay2) < ((by1 < by2) ? by1 : by2)
                || ((bx1 > bx2) ? bx1 : bx2) < ((ax1 < ax2) ? ax1 : ax2)
                || ((by1 > by2) ? by1 : by2) < ((ay1 < ay2) ? ay1 : ay2)) {
            return false;
        }
        // Straddle test: each product compares which side of one segment's line the other
        // segment's two endpoints fall on. A positive product means both endpoints are on the same
        // side, so there is no crossing. Touching counts as crossing, because a zero product
        // passes.
        if ((((ax1 - bx1) * (by2 - by1) - (ay1 - by1) * (bx2 - bx1)) * ((ax2 - bx1)
                * (by2 - by1) - (ay2 - by1) * (bx2 - bx1)) > 0)
                || (((bx1 - ax1) * (ay2 - ay1) - (by1 - ay1) * (ax2 - ax1)) * ((bx2 - ax1)
                * (ay2 - ay1) - (by2 - ay1) * (ax2 - ax1)) > 0)) {
            return false;
        }
        return true;
    }

    /**
     * 判断两个线段是否相交.
     *
     * @param ax1 线段A起点X坐标
     * @param ax2 线段A终点X坐标
     * @param ay1 线段A起点Y坐标
     * @param ay2 线段A终点Y坐标
     * @param bx1 线段B起点X坐标
     * @param bx2 线段B终点X坐标
     * @param by1 线段B起点Y坐标
     * @param by2 线段B终点Y坐标
     */
    public static boolean isLineSegmentCross(float ax1, float ax2, float ay1, float ay2,
                                              float bx1, float bx2, float by1, float by2) {
        // Returns true when either segment has its endpoints strictly on opposite sides of the
        // other segment's line. Zero products do not count, so endpoints that lie exactly on a
        // line are not treated as crossing.
        if ((((bx1 - ax1) * (by1 - by2) - (by1 - ay1) * (bx1 - bx2)) * ((bx1 - ax2)
                * (by1 - by2) - (by1 - ay2) * (bx1 - bx2)) < 0)
                || (((ax1 - bx1) * (ay1 - ay2) - (ay1 - by1) * (ax1 - ax2)) * ((ax1 - bx2)
                * (ay1 - ay2) - (ay1 - by2) * (ax1 - ax2)) < 0)) {
            return true;
        }
        return false;
    }


    //判断是否线段相交
    public static boolean isLineCross(float startX, float endX, float startY, float endY, float pageLen, float pageWidth) {
        // Tests the segment against the first diagonal of the rectangle from (0,0) to
        // (pageLen,pageWidth).
        boolean  crosses=intersection(startX, endX, startY, endY, 0, pageLen, 0, pageWidth);
        // Tests against the other diagonal, from (0,pageWidth) to (pageLen,0).
        crosses=crosses||intersection(startX, endX, startY, endY, 0, pageLen, pageWidth, 0);
        // Also counts a segment whose start or end lies strictly inside the rectangle, even if it
        // meets neither diagonal.
        crosses=crosses||(startX>0&&startX<pageLen)&&(startY>0&&startY<pageWidth);
        crosses=crosses||(endX>0&&endX<pageLen)&&(endY>0&&endY<pageWidth);

        return crosses;
    }

    public static int bytetoInt(byte b)
    {
        return b&0xFF;

    }


    public static long toUnsigned32Long(long res)
    {
        // Keeps the low 32 bits, so a value built from a negative int reads as its unsigned form:
        // -1 gives 4294967295.
        return res& 0xFFFFFFFFL;
    }

    public static int toUnsignedInt(byte res)
    {
        return res &0xFF;
    }
    public static long toUnsignedLong(long res)
    {
        // Keeps only the low 8 bits of the long, not 32.
        return res &0xFF;
    }

    public static long toUnsigned64Long(long res)
    {
        return res & 0xFFFFFFFFFFFFFFFFL;
    }




}

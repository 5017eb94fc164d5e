package com.dalrilor.bibinotes.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dalrilor.bibinotes.BangApplication;
import com.dalrilor.bibinotes.model.PointData;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers: lenient number/JSON readers, resources, screen sizes, colours and misc.
 */
public class Util {

    private static final Random RANDOM = new Random();
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /** Text of any value: null and JsonNull give "", JSON strings are unquoted, objects/arrays give their JSON. */
    public static String getStrbyobj(Object obj) {
        if (obj == null || obj instanceof JsonNull) {
            return "";
        }
        if (obj instanceof JsonPrimitive) {
            return ((JsonPrimitive) obj).getAsString();
        }
        return obj.toString();
    }

    /** True for null, JsonNull, blank text or the text "null". */
    public static boolean isStringNull(Object obj) {
        String s = getStrbyobj(obj).trim();
        return s.length() == 0 || s.equals("null");
    }

    private static Number getNumber(Object obj) {
        if (obj instanceof Number) {
            return (Number) obj;
        }
        if (obj instanceof JsonPrimitive && ((JsonPrimitive) obj).isNumber()) {
            return ((JsonPrimitive) obj).getAsNumber();
        }
        String s = getStrbyobj(obj).trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(s);
            } catch (NumberFormatException e1) {
                return null;
            }
        }
    }

    /** Integer value of a number, numeric text or JSON number; decimals are truncated, anything else gives 0. */
    public static int getIntByStr(Object obj) {
        Number n = getNumber(obj);
        return n == null ? 0 : n.intValue();
    }

    public static long getLongByStr(Object obj) {
        Number n = getNumber(obj);
        return n == null ? 0L : n.longValue();
    }

    public static float getFloatByStr(Object obj) {
        Number n = getNumber(obj);
        return n == null ? 0f : n.floatValue();
    }

    /** Rounds to 1/scale, e.g. (12.3456f, 100) gives 12.35f. */
    public static float getFloatByStr(float value, int scale) {
        if (scale <= 0) {
            return Math.round(value);
        }
        return Math.round(value * scale) / (float) scale;
    }

    public static String getJsonToStr(Object element) {
        return getStrbyobj(element);
    }

    public static int getJsonToInt(Object element) {
        return getIntByStr(element);
    }

    public static float getJsonToFloat(Object element) {
        return getFloatByStr(element);
    }

    public static String getStringRes(int resId) {
        return BangApplication.getInstance().getString(resId);
    }

    public static int getColorRes(int resId) {
        return BangApplication.getInstance().getResources().getColor(resId, null);
    }

    public static int getDimensRes(int resId) {
        return BangApplication.getInstance().getResources().getDimensionPixelSize(resId);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Page of w x h (any unit) fitted into the whole screen, in px: {width, height}. */
    public static float[] getC_width(Context context, float w, float h) {
        return getC_width(context, w, h, getScreenWidth(context), getScreenHeight(context));
    }

    /** Page of w x h fitted into availW x availH keeping its aspect ratio: {width, height}. */
    public static float[] getC_width(Context context, float w, float h, float availW, float availH) {
        if (w <= 0 || h <= 0 || availH <= 0) {
            return new float[]{availW, availH};
        }
        if (availW / availH < w / h) {
            return new float[]{availW, availW * h / w};
        }
        return new float[]{w * availH / h, availH};
    }

    /** Size of a bitmap in mm for dpm dots per mm: {width, height}; dpm <= 0 gives the pixel size. */
    public static float[] getBitmapdpisize(Context context, Bitmap bitmap, float dpm) {
        if (bitmap == null) {
            return new float[]{0, 0};
        }
        if (dpm <= 0) {
            return new float[]{bitmap.getWidth(), bitmap.getHeight()};
        }
        return new float[]{bitmap.getWidth() / dpm, bitmap.getHeight() / dpm};
    }

    /** Raw pen pressure to 0..1 (inverse of PointData(DanheiPointData)). */
    public static float getPress(int raw) {
        return (raw - 31) / 224f;
    }

    /** Colour to draw a pen point with: the current drawing colour. */
    public static int getJiaozunPointColor(PointData point, int color) {
        return color;
    }

    /** Colour from a region's colour text: "#RRGGBB", "#AARRGGBB", "RRGGBB", "r,g,b[,a]" or a decimal int. */
    public static int RGBLTOCOLOR(String value) {
        String s = getStrbyobj(value).trim();
        try {
            if (s.contains(",")) {
                String[] p = s.split(",");
                int a = p.length > 3 ? getIntByStr(p[3].trim()) : 255;
                return Color.argb(a, getIntByStr(p[0].trim()), getIntByStr(p[1].trim()), getIntByStr(p[2].trim()));
            }
            if (s.startsWith("#")) {
                return Color.parseColor(s);
            }
            if (s.startsWith("0x") || s.startsWith("0X")) {
                s = s.substring(2);
            }
            if (s.matches("[0-9a-fA-F]{6}")) {
                return 0xFF000000 | Integer.parseInt(s, 16);
            }
            if (s.matches("[0-9a-fA-F]{8}")) {
                return (int) Long.parseLong(s, 16);
            }
            return (int) Long.parseLong(s);
        } catch (Exception e) {
            return Constants.color_default;
        }
    }

    /** Fills the view's background with the colour, keeping a shape background's outline. */
    public static void setDrawColor(View view, int color) {
        if (view == null) {
            return;
        }
        Drawable bg = view.getBackground();
        if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg.mutate()).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    /** Draws text from (x, y) wrapped to maxWidth px, one line every textSize + lineGap px. */
    public static void lineFeed(Canvas canvas, String text, int x, int maxWidth, Paint paint, int textSize, int lineGap, int y) {
        if (text == null) {
            return;
        }
        paint.setTextSize(textSize);
        int lineY = y;
        for (String para : text.split("\n", -1)) {
            int start = 0;
            do {
                int n = para.length() == 0 ? 0 : Math.max(1, paint.breakText(para, start, para.length(), true, maxWidth, null));
                canvas.drawText(para, start, start + n, x, lineY, paint);
                lineY += textSize + lineGap;
                start += n;
            } while (start < para.length());
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /** Random int between the two bounds, the lower inclusive and the higher exclusive. */
    public static int getRandomInt(int a, int b) {
        int lo = Math.min(a, b), hi = Math.max(a, b);
        return hi == lo ? lo : lo + RANDOM.nextInt(hi - lo);
    }

    /** Random lowercase letters and digits, e.g. for folder and file names. */
    public static String getRandomStr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /** Time-stamped base name for a new media file, e.g. "20240101123059123". */
    public static String getPhotoFilePath() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorResId, null));
    }

    /** dark true: dark status bar icons (for a light status bar). */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setFitSystemWindow(Activity activity, boolean fit) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fit);
        }
    }

    /** IPv4 address of the Wi-Fi interface (or any non-loopback IPv4), "" when there is none. */
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
        } catch (Exception e) {
            DebugUtil.showError("Util", "wifi ip " + e.getMessage());
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            DebugUtil.showError("Util", "ip " + e.getMessage());
        }
        return "";
    }
}

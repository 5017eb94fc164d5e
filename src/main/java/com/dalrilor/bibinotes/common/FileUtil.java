package com.dalrilor.bibinotes.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * App storage. Everything lives under the app-specific storage root (getSdcardpath):
 * biji/<dirname>/ (cover, img/, data/) per notebook, device/ firmware, zip/ backups and PDFs.
 */
public class FileUtil {

    /** Internal files dir with a trailing "/", set by BangApplication. */
    public static String FILE_PATH = "";
    /** Staging folder (under the storage root) for notebook exports before zipping. */
    public static final String DATA_STORE_DIRNAME_PATH = "store";
    /** Folder (under the storage root) for exported PDFs; the backup web page lists it. */
    public static final String DATA_PDF_DIRNAME_PATH = "zip";

    private static String sdcardPath;

    /** Storage root without trailing "/"; cached, so later calls may pass null. */
    public static String getSdcardpath(Context context) {
        if (sdcardPath == null && context != null) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            sdcardPath = dir.getAbsolutePath();
            new File(sdcardPath, DATA_PDF_DIRNAME_PATH).mkdirs();
        }
        return sdcardPath;
    }

    public static void getApplicationDirectories(Activity activity) {
        DebugUtil.showInfo("FileUtil", "filesDir " + activity.getFilesDir() + " cacheDir " + activity.getCacheDir()
                + " externalFilesDir " + activity.getExternalFilesDir(null));
    }

    public static void getEnvironmentDirectories() {
        DebugUtil.showInfo("FileUtil", "dataDir " + Environment.getDataDirectory() + " storage "
                + Environment.getExternalStorageDirectory() + " state " + Environment.getExternalStorageState());
    }

    /** Folder of one notebook, created if missing. */
    public static String getBijiPath(Context context, String dirname) {
        File dir = new File(getSdcardpath(context) + "/biji/" + dirname);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Folder of one notebook with its img/ and data/ subfolders ensured. */
    public static String getpagepath(Context context, String dirname) {
        String path = getBijiPath(context, dirname);
        new File(path, "img").mkdirs();
        new File(path, "data").mkdirs();
        return path;
    }

    /** Folder <root>/<name>, created if missing. */
    public static String getFilepath(Context context, String name) {
        File dir = new File(getSdcardpath(context), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Existing folder for exported videos. */
    public static String getMoviePath(Context context) {
        return getFilepath(context, "movie");
    }

    public static void CreateFolder(Context context, String relativePath) {
        new File(getSdcardpath(context) + relativePath).mkdirs();
    }

    /** Creates the file (and its folders); true only when a new file was made. */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            DebugUtil.showError("FileUtil", "createFile " + path + " " + e.getMessage());
            return false;
        }
    }

    public static boolean isExistsFile(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Bitmap from an asset name, or from a file when given an absolute path; null when missing. */
    public static Bitmap getImageFromAssetsFile(Context context, String name) {
        if (name == null) {
            return null;
        }
        if (name.startsWith("/")) {
            return new File(name).isFile() ? BitmapFactory.decodeFile(name) : null;
        }
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            DebugUtil.showError("FileUtil", "asset " + name + " " + e.getMessage());
            return null;
        }
    }

    /** Saves a notebook cover under a new name in the notebook's folder; returns its path or "". */
    public static String saveFengmian(Context context, String dirname, Bitmap bitmap) {
        return saveBitmap(getBijiPath(context, dirname), bitmap, "fengmian_" + System.currentTimeMillis());
    }

    /** Writes dir/name.png; returns its path, or "" on failure. */
    public static String saveBitmap(String dir, Bitmap bitmap, String name) {
        if (bitmap == null) {
            return "";
        }
        new File(dir).mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            DebugUtil.showError("FileUtil", "saveBitmap " + file + " " + e.getMessage());
            return "";
        }
    }

    /** Copies an asset to <root><relativePath>. */
    public static boolean copyAssetsTosdcard(Context context, String assetName, String relativePath) {
        File target = new File(getSdcardpath(context) + relativePath);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            DebugUtil.showError("FileUtil", "copyAssets " + assetName + " " + e.getMessage());
            return false;
        }
    }

    /** Names of the files (not folders) in dir; empty when dir is missing. */
    public static Vector<String> GetFileName(String dir) {
        Vector<String> names = new Vector<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    names.add(f.getName());
                }
            }
        }
        return names;
    }

    /** Whole file content, or null when it is missing or unreadable. */
    public static byte[] readFiledata(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            DebugUtil.showError("FileUtil", "readFiledata " + path + " " + e.getMessage());
            return null;
        }
    }

    public static boolean copyFile(String src, String dst) {
        File in = new File(src);
        if (!in.isFile()) {
            return false;
        }
        File out = new File(dst);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            copy(is, os);
            return true;
        } catch (IOException e) {
            DebugUtil.showError("FileUtil", "copyFile " + src + " " + e.getMessage());
            return false;
        }
    }

    /** Copies the content of folder src (recursively) into folder dst. */
    public static void copyFolder(String src, String dst) {
        File[] files = new File(src).listFiles();
        new File(dst).mkdirs();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                copyFolder(f.getAbsolutePath(), dst + "/" + f.getName());
            } else {
                copyFile(f.getAbsolutePath(), dst + "/" + f.getName());
            }
        }
    }

    /** Writes content to dir/name, replacing the file. */
    public static void writeTxtToFile(String content, String dir, String name) {
        new File(dir).mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, name), false)) {
            writer.write(content);
        } catch (IOException e) {
            DebugUtil.showError("FileUtil", "writeTxtToFile " + name + " " + e.getMessage());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}

/*
 * Carries out the three web actions that the handler classes call. These are storing an uploaded
 * zip and starting its unzip in the background, listing the zip and pdf files of the zip folder as
 * JSON, and a download action that answers "501". Folders are found through FileUtil.getSdcardpath
 * with the Android context that the handler passes in.
 */
package com.dalrilor.bibinotes.handler;

import android.content.Context;

import com.dalrilor.bibinotes.common.DateUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.task.AppAsyncTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class UploadController {

    String fileupload(Context context, MultipartFile fil) throws IOException {
        String path = FileUtil.getSdcardpath(context)+"/upload/";
        new File(path).mkdirs();
        // The base name is the current time in the pattern yyyyMMddHHmmss; if that file exists,
        // the loop tries name_1.zip, then name_2.zip, and so on.
        String filename =DateUtil.getDateString(new Date(),"yyyyMMddHHmmss");
        File dest = new File(path, filename+".zip");
        // Each upload gets its own file and so its own unzip folder, also within the same second.
        synchronized (UploadController.class) {
            for (int n = 1; dest.exists(); n++) dest = new File(path, filename + "_" + n + ".zip");
            fil.transferTo(dest);
        }
        // The unzip task gets the absolute path and runs apart from the request, so the reply says
        // only that the file was stored, not that it was unpacked.
        AppAsyncTask.UnZipDataTask readerTask= new AppAsyncTask.UnZipDataTask(context);
        readerTask.execute(dest.getAbsolutePath());
        return "上传成功";
    }

    String urldata(Context context) throws IOException {
        JsonArray ja=new JsonArray();
        try {
            String fileuploadurl = FileUtil.getSdcardpath(context) + "/zip/";
            Vector<String> files = FileUtil.GetFileName(fileuploadurl);
            for (int i = 0; i < files.size(); i++) {
                // Matching uses the lowercased name ending, so "A.ZIP" and "b.pdf" are both
                // listed.
                if(files.get(i).toLowerCase().endsWith("zip")|| files.get(i).toLowerCase().endsWith("pdf")){
                    JsonObject jo = new JsonObject();
                    jo.addProperty("url", fileuploadurl + files.get(i));
                    jo.addProperty("text", files.get(i));
                    ja.add(jo);
                }
            }
            return ja.toString();
        }catch (Exception e){
            e.printStackTrace();}
        // Any exception while listing is printed, and the string "501" is returned in place of the
        // JSON array.
        return "501";
    }

    /**
     * Returns "501" for every call and does not read the request or write the response.
     */
    String filedown(HttpRequest request, HttpResponse response) throws IOException {
        JsonArray ja=new JsonArray();
        return "501";
    }
}

/*
 * Registers the UploadController routes with the AndServer framework. Each Mapping pairs a path
 * and an HTTP method, plus a response type for two of the routes, with a handler that calls one
 * UploadController method. All three handlers share one UploadController instance, which getHost
 * returns. getMappingMap hands the framework the table that it matches incoming requests against.
 */
package com.dalrilor.bibinotes.handler;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Mime;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UploadControllerAdapter extends MappingAdapter {

    /**
     * LinkedHashMap keeps the mappings in the order the constructor adds them.
     */
    private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<>();
    private UploadController mHost = new UploadController();

    public UploadControllerAdapter() {
        Mapping mapping1 = new Mapping();
        Path path1 = new Path();
        // Each path is added both with and without the trailing slash, so /web/urldata and
        // /web/urldata/ reach the same handler.
        path1.addRule("/web/urldata/");
        path1.addRule("/web/urldata");
        mapping1.setPath(path1);
        Method method1 = new Method();
        method1.addRule("GET");
        mapping1.setMethod(method1);
        Mime produce1 = new Mime();
        produce1.addRule("application/json; charset=utf-8");
        mapping1.setProduce(produce1);
        Addition addition1 = new Addition();
        // The last argument is the cross-origin setting, which is null for all three routes.
        mMappingMap.put(mapping1, new UploadControllerUrldataHandler(mHost, mapping1, addition1, null));

        Mapping mapping2 = new Mapping();
        Path path2 = new Path();
        path2.addRule("/web/filedown");
        path2.addRule("/web/filedown/");
        mapping2.setPath(path2);
        Method method2 = new Method();
        method2.addRule("GET");
        mapping2.setMethod(method2);
        // This route sets no produce type, unlike the urldata and upload routes.
        Addition addition2 = new Addition();
        mMappingMap.put(mapping2, new UploadControllerFiledownHandler(mHost, mapping2, addition2, null));

        Mapping mapping3 = new Mapping();
        Path path3 = new Path();
        path3.addRule("/web/fileupload/");
        path3.addRule("/web/fileupload");
        mapping3.setPath(path3);
        Method method3 = new Method();
        // Uploads accept only POST, while the other two routes accept only GET.
        method3.addRule("POST");
        mapping3.setMethod(method3);
        Mime produce3 = new Mime();
        produce3.addRule("application/json;charset=UTF-8");
        mapping3.setProduce(produce3);
        Addition addition3 = new Addition();
        mMappingMap.put(mapping3, new UploadControllerFileuploadHandler(mHost, mapping3, addition3, null));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected UploadController getHost() {
        return mHost;
    }

}

/*
 * Handles GET /web/filedown for the adapter. It reads the request's path, method, message
 * converter and multipart form. It then calls filedown on the host and wraps the returned string
 * in an ObjectView. The same sequence of steps appears in the urldata and upload handlers.
 */
package com.dalrilor.bibinotes.handler;

import android.content.Context;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

public final class UploadControllerFiledownHandler extends MappingHandler {

    /**
     * Held as Object and cast to UploadController at the call; the adapter passes in its shared
     * UploadController.
     */
    private Object mHost;

    public UploadControllerFiledownHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        this.mHost = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        String result = null;
        Context context = (Context) request.getAttribute("android.context");
        String target = request.getPath();
        HttpMethod method = request.getMethod();
        Object messageConverter = request.getAttribute("http.message.converter");
        MessageConverter converter = null;
        if (messageConverter != null && messageConverter instanceof MessageConverter) {
            converter = (MessageConverter) messageConverter;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        // The body is fetched only for methods that may carry one.
        if (method.allowBody()) {
            request.getBody();
        }
        getPathVariable(target);

        // filedown returns "501", and that string becomes the view output.
        result = ((UploadController) mHost).filedown(request, response);

        return new ObjectView(true, result);
    }

}

/*
 * Supplies handler adapters to the AndServer Register. The constructor maps the "default"
 * classifier to a list holding one UploadControllerAdapter. onRegister then registers the adapters
 * for the requested classifier followed by the default ones.
 */
package com.dalrilor.bibinotes.andserver.processor.generator;

import android.content.Context;

import com.dalrilor.bibinotes.handler.UploadControllerAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdapterRegister implements OnRegister {

    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();


    public AdapterRegister() {
        List<HandlerAdapter> adapterList = new ArrayList<>();
        adapterList.add(new UploadControllerAdapter());

        this.mMap.put("default", adapterList);
    }

    @Override
    public void onRegister(Context context, String classifier, Register register) {
        List<HandlerAdapter> list = this.mMap.get(classifier);
        // Works on a copy, so appending the default adapters never changes the lists stored in
        // mMap.
        list = list == null ? new ArrayList<HandlerAdapter>() : new ArrayList<HandlerAdapter>(list);

        List<HandlerAdapter> defaultList = this.mMap.get("default");
        // Defaults are appended only for other classifiers, so "default" registers its adapter
        // once. An unmapped classifier such as "x" starts empty and still registers the one
        // default adapter.
        if (!"default".equals(classifier) && defaultList != null && !defaultList.isEmpty())
            list.addAll(defaultList);

        if (list != null && !list.isEmpty()) {
            for (HandlerAdapter adapter : list) {
                register.addAdapter(adapter);
            }
        }
    }
}

// Stands in for DBFlow 4's BaseModel (com.raizlabs.android.dbflow, not served by any registry).
// Holds no fields, so models serialise (e.g. with Gson) exactly as declared.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {
    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    public boolean save() {
        return adapter().getModelSaver().save(this);
    }

    public long insert() {
        return adapter().getModelSaver().insert(this);
    }

    public boolean update() {
        return adapter().getModelSaver().update(this);
    }

    public boolean delete() {
        return adapter().getModelSaver().delete(this);
    }
}

package com.dalrilor.bibinotes.iface;

import com.dalrilor.bibinotes.model.Pen;

import java.util.List;

public interface PenInterface {
    public void callback(List<Pen> pens);
}

package com.dalrilor.bibinotes.iface;

import com.dalrilor.bibinotes.model.Zpen;

import java.util.List;

public interface ZpenInterface {
    public void callback(List<Zpen> zpens);
}

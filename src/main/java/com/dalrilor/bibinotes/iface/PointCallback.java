package com.dalrilor.bibinotes.iface;

import com.dalrilor.bibinotes.model.DanheiPointData;

import java.util.List;

public  interface PointCallback {
	public void callback(List<DanheiPointData> pointds);
}

package com.dalrilor.bibinotes.iface;

import com.dalrilor.bibinotes.model.Mark;

import java.util.List;

public interface MarkInterface {
	public void callback(List<Mark> marks);
}

package com.dalrilor.bibinotes.iface;

import com.dalrilor.bibinotes.model.Ocr;

import java.util.List;

public interface OcrInterface {
	public void callback(List<Ocr> ocrs);
}

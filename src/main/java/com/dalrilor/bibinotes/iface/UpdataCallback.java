package com.dalrilor.bibinotes.iface;

public interface UpdataCallback {

	public  void wanchengcallback(float Precent);
	public  void onCompleted();
	public  void speedcallback(float speed);
	public  void onFailed();
}

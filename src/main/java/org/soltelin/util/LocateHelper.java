/*
 * Requests updates from every enabled location provider, keeps the most accurate fix, and hands
 * results to locate. A delayed message 1 after minMills reports the best fix so far. A delayed
 * message 2 after timeout falls back to a recent last-known location or calls failed(true).
 * Updates keep arriving until stop is called.
 */
package org.soltelin.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 简化获取定位的代码。
 */
public abstract class LocateHelper implements LocationListener {
	final private Context context;
	public LocateHelper(Context c){
		context = c;
	}
	
	private long startMills;
	private long minMills;
	private long timeout;
	private List<String> providers;
	private Location location;

	/**
	 * @param minMills 开始后至少经过该毫秒数才报告定位。
	 * @param timeout 超时后改用最近5分钟内的已知位置，没有则报告失败。
	 */
	public boolean start(long minMills,long timeout){
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		providers = locationManager.getProviders(true);
		// With no enabled provider, nothing is registered or scheduled and start returns false.
		if(providers != null&& providers.size() != 0){
			for(String provider:providers){
				locationManager.requestLocationUpdates(provider, 0, 0, this);
			}
			location = null;
			this.timeout = timeout;
			this.minMills = minMills;
			// Recorded before the messages are scheduled, so minMills has passed when message 1 arrives.
			startMills = System.currentTimeMillis();
			// With minMills 0, no message 1 is sent and onLocationChanged reports each fix at
			// once.
			if(minMills > 0)
				handler.sendEmptyMessageDelayed(1, minMills);
			if(timeout > 0)
				handler.sendEmptyMessageDelayed(2, timeout);
			started = true;
			return true;
		}
		return false;
	}
	
	public void stop(){
		if(started){
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(this);
			providers = null;
			// Pending messages are also removed, so no late locate or failed call follows stop.
			handler.removeMessages(1);
			handler.removeMessages(2);
			started = false;
		}
	}
	
	/**
	 * 返回定位
	 */
	abstract public void locate(Location l);
	
	/**
	 * 
	 * @param timedout 是否超时。
	 */
	abstract public void failed(boolean timedout);
	
	/**
	 * nothing to do.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}
	/**
	 * nothing to do.
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}
	/**
	 * nothing to do.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Keeps the most accurate location so far, and reports the new location
	 * once minMills have passed since start.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// A smaller accuracy radius is better, so the kept fix only changes to a tighter one.
		if(this.location == null){
			this.location = location;
		}else if(this.location.getAccuracy() > location.getAccuracy()){
			this.location = location;
		}
		// The incoming fix is reported, not the kept one, and only once more than minMills have
		// passed.
		if(System.currentTimeMillis() - startMills > minMills){
			locate(location);
		}
	}

	private boolean started;
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Without a kept fix, message 1 reports nothing, and the next onLocationChanged
			// reports instead.
			if(msg.what == 1 && started && location != null){
				if(System.currentTimeMillis() - startMills >= minMills){
					locate(LocateHelper.this.location);
				}
			}
			if(msg.what == 2){
				// 超时：依次尝试5分钟内的GPS和网络最近已知位置
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				Location location = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER);
				// 5*60*1000 = 300000 ms; a GPS fix six minutes old is dropped and the network one
				// is tried.
				if(location!=null && System.currentTimeMillis() - location.getTime() > 5*60*1000){
					location = null;
				}
				if(location==null){
					location = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
					if(location!=null && System.currentTimeMillis() - location.getTime() > 5*60*1000){
						location = null;
					}
				}
				if(location!=null)
					LocateHelper.this.locate(location);
				else
					failed(true);
			}
			super.handleMessage(msg);
		}
		
	};
}

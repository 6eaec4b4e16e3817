/*
 * List adapter that shows Bluetooth devices by name and address, one row per entry in a device
 * list supplied by the caller. The adapter keeps that same list object, so addDevice, removeDevice
 * and cleanDevice change the caller's list in place and then refresh the view. Rows reuse recycled
 * views through a tag holder.
 */
package com.dorlevel.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;

import java.util.List;

public class Madpter extends BaseAdapter {
	private List<BluetoothDevice> devicelist;

	private LayoutInflater inflater;
	

	/**
	 * 构造方法
	 * @param context
	 * @param devicelist
	 */
	public Madpter(Context context, List<BluetoothDevice> devicelist) {
		this.devicelist = devicelist;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Duplicates are detected with contains, so a device already present is neither added again
	 * nor triggers a refresh.
	 */
	public void addDevice(BluetoothDevice device){
		//判断数组中有无相同对象
		if (!devicelist.contains(device)) {
			devicelist.add(device);
			notifyDataSetChanged();
		}	
	}
	
	public void removeDevice(BluetoothDevice device){
		//判断数组中有无相同对象
		if (devicelist.contains(device)) {
			devicelist.remove(device);
			notifyDataSetChanged();
		}
			
	}
	public boolean contrDevice(BluetoothDevice device){
		return devicelist.contains(device);
		
	}
	
	public void cleanDevice(){
		devicelist.clear();
		notifyDataSetChanged();
	}

	public List<BluetoothDevice> getDevicelist() {
		return devicelist;
	}

	/**
	 * Unlike the mutators above this does not call notifyDataSetChanged, so the caller must
	 * refresh the view after swapping lists.
	 */
	public void setDevicelist(List<BluetoothDevice> devicelist) {
		this.devicelist = devicelist;
	}

	@Override
	public int getCount() {
		return devicelist.size();
	}

	@Override
	public Object getItem(int position) {
		return devicelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell devices apart.
		return 0;
	}
	
	class Holder {
		private TextView tv;
		private TextView adress;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		
		Holder holder = null;
		// A new row is inflated only when no recycled view is offered; otherwise its holder is
		// read back from the tag set here.
		if (contentView == null) {
			holder = new Holder();
			// 实例化每一行布局内容
			contentView = inflater.inflate(R.layout.listview_view, null);
			holder.tv = (TextView) contentView.findViewById(R.id.tv_name);
			holder.adress = (TextView) contentView.findViewById(R.id.tv_adress);
			contentView.setTag(holder);
		} else {
			holder = (Holder) contentView.getTag();
		}

		holder.tv.setText(devicelist.get(position).getName());
		
		holder.adress.setText(devicelist.get(position).getAddress());
		
		return contentView;
	}
}

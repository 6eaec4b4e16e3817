/*
 * Adapter for the list of already paired Bluetooth devices, showing name, address and a fixed
 * paired label in each row. It keeps the caller's list object, which addDevice, removeDevice and
 * cleanDevice change in place before refreshing. Rows use the same layout as the other device
 * adapter, plus a status text view.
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

/**
 *         蓝牙配队成功以后的已经配对适配器。
 *         
 */
public class YiPeiDuiMadpter extends BaseAdapter {
	private List<BluetoothDevice> devicelist;

	private LayoutInflater inflater;

	public YiPeiDuiMadpter(Context context, List<BluetoothDevice> devicelist) {
		this.devicelist = devicelist;
		inflater = LayoutInflater.from(context);
	}
	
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
	
	public void cleanDevice(){
		devicelist.clear();
		notifyDataSetChanged();
	}

	public List<BluetoothDevice> getDevicelist() {
		return devicelist;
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
		// All rows share id 0.
		return 0;
	}
	
	class Holder {
		private TextView tv;
		private TextView adress;
		private TextView state;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		
		Holder holder = null;
		// Views are inflated once per row slot and recycled afterwards by way of the tag holder.
		if (contentView == null) {
			holder = new Holder();
			// 实例化每一行布局内容
			contentView = inflater.inflate(R.layout.listview_view, null);
			holder.tv = (TextView) contentView.findViewById(R.id.tv_name);
			holder.adress = (TextView) contentView.findViewById(R.id.tv_adress);
			holder.state = (TextView)contentView.findViewById(R.id.txt_state);//蓝牙的连接状态
			contentView.setTag(holder);
		} else {
			holder = (Holder) contentView.getTag();
		}

		holder.tv.setText(devicelist.get(position).getName());	
		holder.adress.setText(devicelist.get(position).getAddress());		
		// The label is a constant, so every listed device shows as paired whatever its actual link
		// state.
		holder.state.setText("已配对");
	
 		return contentView;
	}
}

/*
 * Lets the user pick and connect a Bluetooth device. If the adapter is off, initContent first asks
 * the system to enable it and starts scanning only on an OK answer. A scan fills the shared
 * devices list in one go when BlueToothScanner reports completion, and DeviceAdapter renders
 * straight from that list. Tapping a row hands the device to DeviceManger, whose callback saves
 * the connected terminal and then hides the progress dialog and shows a toast on the UI thread.
 */
package com.fenvetix.platform.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.BlueToothScanner;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.ui.common.ViewHolder;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.dialog.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlueToothScanActivity extends BaseActionBarActivity implements
		AdapterView.OnItemClickListener ,BlueToothScanner.OnSearchCompleteListener {

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS : ", Locale.CHINA);
	ProgressDialog progressDialog = new ProgressDialog();

	/**
	 * Owned by the activity and read directly by DeviceAdapter; replaced only in onSearchComplete.
	 */
	List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private DeviceAdapter deviceAdapter = new DeviceAdapter();
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private BlueToothScanner scanner = BlueToothScanner.getInstance();

	@Override protected final void initContent(Bundle savedInstanceState) {
		// Goes through the base setContentView(int), which creates navigationBar; the bar is used
		// right after, so this order matters.
		setContentView(R.layout.activity_choose_bluetooth_device);
		navigationBar.setTitle("选择蓝牙设备");
		navigationBar.setActionBtnText("搜索");
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(this);

		// Request code 201 is matched in onActivityResult to start the scan once the user enables
		// Bluetooth.
		if (!bluetoothAdapter.isEnabled()) {
			//弹出提示对话框
			startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 201);
		} else {
			startScan();
		}
	}

	private void showProgress(final boolean show) {
		// runOnUiThread runs at once on the main thread and posts otherwise, so scanner and
		// connection callbacks can call this from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
			        progressDialog.showDialog(getSupportFragmentManager());
				} else {
					progressDialog.dismiss();
				}
			}
		});
	}

	 @Override public final void onNavItemClick(NavigationBar.NavigationBarItem navigationBarItem) {
		  // The superclass call still handles the back item; only the action button starts a new
		  // scan.
		  super.onNavItemClick(navigationBarItem);
		  if (navigationBarItem == NavigationBar.NavigationBarItem.action) {
			  startScan();
		  }
	}

	private void startScan() {
		// Skipped while a search runs, so repeated taps on the action button do not restart it. If
		// startSearch throws, the progress dialog is never shown.
		if (!scanner.isSearching()) {
			try {
				scanner.startSearch(BlueToothScanActivity.this, this);
				showProgress(true);
			} catch (Exception e) {
				ToastUtil.show(this,"请打开蓝牙设备");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than an OK answer to 201 shows the enable-Bluetooth toast.
		if (resultCode == Activity.RESULT_OK && requestCode == 201) {
			startScan();
		} else {
			ToastUtil.show(this,"请打开蓝牙设备");
		}
	}

	@Override public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position indexes the same list the adapter renders, so it matches the tapped row.
		BluetoothDevice device = devices.get(position);
		showProgress(true);
		DeviceManger deviceManger = DeviceManger.getInstance();
		deviceManger.connect(this,device, new ExecutingHandler() {
			@Override public final void onSuccess(Device terminal, Object responseData) {
				super.onSuccess(terminal, responseData);
				// The terminal is saved before the UI is updated, on whatever thread delivered the
				// callback.
				terminal.save();
				runOnUiThread(new Runnable() {
					@Override public void run() {
						showProgress(false);
						Toast.makeText(BlueToothScanActivity.this,"连接成功",Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override public final void onFailure(final Exception e) {
				super.onFailure(e);
				runOnUiThread(new Runnable() {
					@Override public void run() {
						showProgress(false);
						Toast.makeText(BlueToothScanActivity.this,"连接失败,"+e.getMessage(),Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	public final void onSearchComplete(List list) {
		showProgress(false);
		// Replaces the whole list rather than appending, so devices from an earlier scan
		// disappear.
		devices.clear();
		devices.addAll(list);
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Per-device results are ignored, so the list changes only when a scan completes.
	 */
	@Override public final void onDeviceFound(BluetoothDevice device) {}

	/**
	 * Lists the found Bluetooth devices.
	 */
	private class DeviceAdapter extends BaseAdapter {

		@Override public int getCount() {
			return devices.size();
		}

		@Override public Object getItem(int position) {
			return getDevice(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		private BluetoothDevice getDevice(int position) {
			return devices.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BluetoothDevice device = getDevice(position);
			View view = convertView;
			// Recycled rows are reused and only a missing row is inflated. Every field is
			// rewritten below, so stale data from a previous device is never left in place.
			if (view == null) {
				view = View.inflate(BlueToothScanActivity.this, R.layout.plat_item_bluetooth_device, null);
			}

			ImageView deviceImage = (ImageView) ViewHolder.get(view, R.id.deviceImage);
			TextView deviceName = (TextView) ViewHolder.get(view, R.id.deviceName);
			TextView deviceAddress = (TextView) ViewHolder.get(view, R.id.deviceAddress);

			deviceImage.setImageResource(R.drawable.plat_app_icon);
			deviceName.setText(device.getName());
			deviceAddress.setText(device.getAddress());
			return view;
		}
	}
}

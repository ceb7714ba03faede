/*
 * Keeps one RFCOMM serial-port socket per device type (printer or scanner) inside a single shared
 * instance. getBluetoothDevice returns the device whose socket is connected, or else shows a
 * dialog of bonded devices. Picking one runs connect on a new thread, which fills the devices and
 * sockets maps on success and, for a scanner, stays on that thread reading codes until the stream
 * ends. send writes to the stored socket, and disconnect closes a socket and drops it from the
 * map. Scan callbacks and toasts are posted to the main looper through the shared handler.
 */
package com.nordenia.wlbmiddleware.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.UUID;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;

/**
 * 蓝牙设备(打印机、条码扫描枪):从已配对的设备中选择,以串口(SPP)连接;向打印机发送数据,读取扫描枪扫到的条码。
 * 每类设备一个连接,在程序运行期间保持。
 */
public class MyBluetoothManager {

	public enum BluetoothDeviceType {
		PRINTER, BAR_CODE_SCANNER
	}

	/** 扫描枪扫到一个条码(在主线程调用) */
	public interface OnScanListener {
		void onScan(String code);
	}

	/**
	 * The standard Serial Port Profile service UUID, which SPP printers and scanners listen on.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static MyBluetoothManager instance;

	/** 最近取实例的界面,用于选择设备的对话框和提示 */
	private Context context;
	/**
	 * Socket per type. The connect thread writes it and callers' threads read it; disconnect
	 * removes an entry only while it still holds the socket being closed.
	 */
	private final EnumMap<BluetoothDeviceType, BluetoothSocket> sockets = new EnumMap<BluetoothDeviceType, BluetoothSocket>(
			BluetoothDeviceType.class);
	private final EnumMap<BluetoothDeviceType, BluetoothDevice> devices = new EnumMap<BluetoothDeviceType, BluetoothDevice>(
			BluetoothDeviceType.class);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnScanListener scanListener;

	/**
	 * Every call replaces the stored context with the caller's, so the dialog and the toasts that
	 * read it use the screen that asked last.
	 */
	public static synchronized MyBluetoothManager getInstance(Context context) {
		if (instance == null) {
			instance = new MyBluetoothManager();
		}
		instance.context = context;
		return instance;
	}

	public void setOnScanListener(OnScanListener listener) {
		scanListener = listener;
	}

	/** 已连接的该类设备;未连接时列出已配对的设备供选择,选中后在后台连接,返回 null */
	public BluetoothDevice getBluetoothDevice(final BluetoothDeviceType type) {
		// A stored socket that is no longer connected falls through to the picker, as does a
		// missing one.
		BluetoothSocket socket = sockets.get(type);
		if (socket != null && socket.isConnected()) {
			return devices.get(type);
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Having no adapter, having Bluetooth off and having no bonded devices all give the same
		// toast and a null result.
		if (adapter == null || !adapter.isEnabled() || adapter.getBondedDevices().isEmpty()) {
			ToastUtil.showMessage(context, R.string.MyBluetoothManager_msg_nobluetooth);
			return null;
		}
		// The bonded set is copied into a list so that the index the dialog reports maps back to
		// one device.
		final ArrayList<BluetoothDevice> bonded = new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
		String[] names = new String[bonded.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = bonded.get(i).getName() + "\n" + bonded.get(i).getAddress();
		}
		new AlertDialog.Builder(context).setTitle(R.string.selectbluetooth)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						connect(type, bonded.get(which));
					}
				}).show();
		return null;
	}

	/** 向已连接的设备发送数据;失败时断开该连接并提示 */
	public boolean send(BluetoothDeviceType type, byte[] data) {
		// Expects a socket stored for the type, that is, a connection made earlier through
		// getBluetoothDevice.
		BluetoothSocket socket = sockets.get(type);
		try {
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
			return true;
		} catch (IOException e) {
			// A failed write closes and drops the socket, so the next getBluetoothDevice for this
			// type offers the picker again.
			disconnect(type, socket);
			return false;
		}
	}

	private void connect(final BluetoothDeviceType type, final BluetoothDevice device) {
		// Uses the application context because the thread may outlive the screen that opened the
		// dialog.
		final Context ctx = context.getApplicationContext();
		ToastUtil.showMessage(ctx, ctx.getString(R.string.MyBluetoothManager_sub_connecting, device.getName()));
		new Thread() {
			@Override
			public void run() {
				try {
					// Discovery is cancelled first because a running discovery slows down an
					// RFCOMM connect.
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
					final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					// Blocks until connected or throws. The maps are written only after this
					// succeeds, so a failed attempt leaves the earlier entries in place.
					socket.connect();
					devices.put(type, device);
					sockets.put(type, socket);
					toast(ctx.getString(R.string.MyBluetoothManager_sub_connectsuccess, device.getName()));
					if (type == BluetoothDeviceType.BAR_CODE_SCANNER) {
						// Blocks this background thread for as long as the scanner stays
						// connected.
						readCodes(type, socket);
					}
				} catch (IOException | SecurityException e) {
					// String.valueOf turns a null message into the text "null" rather than
					// failing.
					toast(ctx.getString(R.string.MyBluetoothManager_sub_failreason, String.valueOf(e.getMessage())));
				}
			}
		}.start();
	}

	/** 扫描枪每个条码以回车或换行结束;连接断开时结束 */
	private void readCodes(BluetoothDeviceType type, BluetoothSocket socket) {
		// Each byte is cast straight to a char, so only single-byte characters come through as
		// sent. For example, bytes '1','2','\r','\n' give one code "12", and the '\n' finds an
		// empty buffer and is skipped.
		StringBuilder code = new StringBuilder();
		try {
			InputStream in = socket.getInputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				if (b != '\r' && b != '\n') {
					code.append((char) b);
				} else if (code.length() > 0) {
					final String scanned = code.toString();
					code.setLength(0);
					// The listener is read when the runnable runs on the main thread, so the
					// listener current at delivery receives the code.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (scanListener != null) {
								scanListener.onScan(scanned);
							}
						}
					});
				}
			}
		} catch (IOException e) {
			// 连接断开
		}
		// Reached both at end of stream and after a read error.
		disconnect(type, socket);
	}

	private void disconnect(BluetoothDeviceType type, BluetoothSocket socket) {
		// Compares identity, so a newer socket stored by a later connect for the same type is
		// kept.
		if (sockets.get(type) == socket) {
			sockets.remove(type);
		}
		try {
			socket.close();
		} catch (IOException e) {
			// 已断开
		}
		toast(context.getString(R.string.MyBluetoothManager_sub_disconnect));
	}

	private void toast(final String message) {
		// Uses the application context because the posted runnable can run after the screen is
		// gone.
		final Context ctx = context.getApplicationContext();
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showMessage(ctx, message);
			}
		});
	}
}

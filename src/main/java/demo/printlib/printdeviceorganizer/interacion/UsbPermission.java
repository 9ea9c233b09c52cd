/*
 * Asks the user for access to one USB device on a worker thread and reports the answer back. run
 * requests permission with a broadcast PendingIntent limited to this app's package and registers
 * mUsbReceiver for that action. When a grant arrives, the receiver sets mRet, which GetResult
 * exposes for polling, and posts USB_MSG_RESULT to the given handler. If the device already has
 * permission, nothing is requested and mRet stays false.
 */
package demo.printlib.printdeviceorganizer.interacion;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import demo.printlib.printdeviceorganizer.command.PrintModuleAdapter;

public class UsbPermission extends Thread{
    public static final String ACTION_USB_PERMISSION = "rego.printlib.printdeviceorganizer.interacion.USB_PERMISSION";
    public static final int USB_MSG_RESULT = 0x12120000;
    private UsbDevice mDevice  = null;
    private UsbManager mManager = null;
    private Handler mMsgHandler;
    boolean mRet = false;
    
    public UsbPermission(UsbDevice device, UsbManager manager, Handler msgHandler) {
        mDevice = device;
        mManager = manager;
        mMsgHandler = msgHandler;
    }
    
    public boolean GetResult()
    {
    	return mRet;
    }

    public interface RequestPermissionListener {
        public void OnRequestPermissionListener(UsbDevice device);
    }

    private RequestPermissionListener mRequestListener;

    public void SetOnRequestPermissionListener(RequestPermissionListener requestListener) {
        this.mRequestListener = requestListener;
    }

    @Override
    public void run() {
        try {
            // The listener is set and then called at once, on this worker thread.
            SetOnRequestPermissionListener(new RequestPermissionListener() {

                @Override
                public void OnRequestPermissionListener(UsbDevice device) {
                	
					if (!mManager.hasPermission(device)) {
						Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
						permissionIntent.setPackage(PrintModuleAdapter.mContext.getPackageName());
						PendingIntent pi = PendingIntent.getBroadcast(PrintModuleAdapter.mContext, 0, permissionIntent, 0);
						IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
						// The receiver is registered before requestPermission, so it is already in
						// place when the answer is broadcast.
						PrintModuleAdapter.mContext.registerReceiver(mUsbReceiver, filter);
						mManager.requestPermission(device, pi);
					}

                }

            });
            mRequestListener.OnRequestPermissionListener(mDevice);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }
    
	BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				// One answer per request: the receiver goes with it.
				PrintModuleAdapter.mContext.unregisterReceiver(this);
				synchronized (this) {
					UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						// mRet becomes true only when the broadcast reports a grant and the
						// manager confirms it for the returned device; a denial leaves it false
						// and sends no message.
						if (usbDevice != null && mManager.hasPermission(usbDevice)) {
							mRet = true;
							Message msg = new Message();
							msg.what = UsbPermission.USB_MSG_RESULT;
							mMsgHandler.sendMessage(msg);
						}
					}
				}
			}
		}
	};
}

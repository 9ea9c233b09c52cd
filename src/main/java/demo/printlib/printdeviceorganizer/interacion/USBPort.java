/*
 * Drives a USB printer through Android's USB host API. OpenPort gets the UsbManager and picks the
 * first attached device that PrintDeviceLists.getValidUSB accepts. It then waits for permission
 * through a UsbPermission thread, opens the device and claims an interface. WriteToPort and
 * ReadFromPort use that connection and the endpoints openConnection stored, so they need a
 * successful OpenPort first. mPortOpened tracks the open state, and ClosePort releases the
 * interfaces and closes the connection; checkSysConfig separately inspects, and may edit, the
 * system permissions XML that declares the USB host feature.
 */
package demo.printlib.printdeviceorganizer.interacion;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import demo.printlib.printdeviceorganizer.command.PrintModuleAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

public class USBPort extends PortObjects {
    public static final String ACTION_DEVICE_PERMISSION = "com.linc.USB_PERMISSION";
    @SuppressWarnings("unused")
	private String mRootPath             = null;
    /**
     * Set true only when checkPrimaryUSBStatus has just inserted the host feature line;
     * checkSysConfig then reports 1 instead of 0.
     */
    private boolean      mChangeFile           = false;

    /*系统配置文件名*/
    private final String HEADHELD_CORE  = "handheld_core_hardware.xml";
    private final String TABLET_CORE    = "tablet_core_hardware.xml";

    /*USB Host配置参数字符串*/
    private final String USB_FEATURE_HOST = "<feature name=\"android.hardware.usb.host\"/>";

    /* USB接口对象 */
    private UsbDeviceConnection mConnection = null;
    private UsbManager mManager = null;
    private UsbDevice mDevice = null;
    private UsbEndpoint end_in;
    private UsbEndpoint end_out;
    private UsbPermission mUSBPermission;
    private PendingIntent mPermissionIntent;
    /**
     * Passed as the force argument of claimInterface, which lets Android detach a kernel driver
     * that holds the interface.
     */
    private boolean  mforceClaim            = true;             // default: true;
    private boolean  mWait                  = false;
    private USBHandler mUSBHandler;

    /**
     * Returns 0 when the host feature is already declared, 1 when this call has just added it (a
     * restart is asked for), and 2 when no config file was readable and writable or the access
     * failed.
     */
    public int checkSysConfig() {
        boolean checkFlag;

        mRootPath = Environment.getRootDirectory() + "/etc/permissions";

        checkFlag = checkPrimaryUSBStatus();

        if (true == checkFlag) {
            // USB功能已经启用
            if (true == mChangeFile) {
                // 系统已经添加USB Host功能，请重启系统
                return 1;
            } else {
                return 0;
            }
        } else {
            // 无法确认是否启用USB Host功能
            return 2;
        }
    }

    private boolean checkPrimaryUSBStatus() {
        File  handhelded = new File(mRootPath, HEADHELD_CORE);
        File  tablet     = new File(mRootPath, TABLET_CORE);
        int   result     = 0;
        boolean bRet     = false;

        // A file is used only if it is both readable and writable; otherwise handhelded is set to
        // null so it can act as the fallback below.
        if (handhelded.canRead() && handhelded.canWrite()) {
            result = 1;
        } else {
            handhelded = null;
        }

        if (tablet.canRead() && tablet.canWrite()) {
            result = 1;
        } else {
            // The tablet file wins if usable, else the handheld file; if neither is usable, result
            // stays 0 and false is returned before any file is opened.
            tablet = handhelded;
        }

        if (0 == result) {
            return bRet;
        }

        try (FileInputStream in = new FileInputStream(tablet)) {
            // The whole file is read in one go, sized by available().
            char[] array = new char[in.available()];
            BufferedReader mReader = new BufferedReader(new InputStreamReader(in));
            mReader.read(array, 0, in.available());

            String str = new String(array);
            int offset = str.indexOf(USB_FEATURE_HOST);
            if (-1 == offset) {
                // 未启动USB Host功能
                offset = str.lastIndexOf("/>");
                StringBuffer sb = new StringBuffer(str);
                String feature = "\n" + "    " + USB_FEATURE_HOST + "\n";
                sb.insert(offset + 2, feature);

                try (FileOutputStream out = new FileOutputStream(tablet, false)) {
                    out.write(sb.toString().getBytes());
                    out.flush();
                }

                mChangeFile = true;
                // 修改标记
            }

            bRet = true;
        } catch (FileNotFoundException exception) {
            Log.d("USBPRINT", "FileNotFoundException Error message: " + exception.getMessage());

            bRet = false;
        } catch (IOException exception) {
            Log.d("USBPRINT", "IOException Error message: " + exception.getMessage());

            bRet = false;
        } catch (NullPointerException exception) {
            Log.d("USBPRINT", "NullPointerException Error message: " + exception.getMessage());
            bRet = false;
        } finally {
            // Returning from finally makes bRet the result on every path, including after a logged
            // exception.
            return bRet;
        }
    }

    /**
     * Stores in mDevice the first device whose vendor and product IDs pass
     * PrintDeviceLists.getValidUSB; when several match, the map's iteration order decides. Returns
     * false on an empty list or no match.
     */
    private boolean checkValidPrinterDevice() {
        HashMap<String, UsbDevice> deviceMap;

        deviceMap = mManager.getDeviceList();
        if (!deviceMap.isEmpty()) {
            Iterator<UsbDevice> iterator = deviceMap.values().iterator();
            while (iterator.hasNext()) {
                UsbDevice localDevice = iterator.next();
                if (true == PrintDeviceLists.getValidUSB(localDevice.getVendorId(), localDevice.getProductId())) {
                    mDevice = localDevice;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Polls the permission result up to 50 times at 100 ms, about 5 s in all. Returns whether the
     * device has permission after that.
     */
    private boolean emitPrintPremission() {
        // The request thread is started only when permission is missing; the handler is built
        // here, so it is bound to this thread's Looper.
        if (!mManager.hasPermission(mDevice)) {
        	mUSBHandler = new USBHandler(); 
            mUSBPermission = new UsbPermission(mDevice, mManager, mUSBHandler);
            mUSBPermission.start();
            
            for (int i = 0; i < 50; i++) {
            	// mRet is set by the UsbPermission broadcast receiver once the grant is confirmed.
            	if (mUSBPermission.GetResult()) {
                	Toast.makeText(PrintModuleAdapter.mContext, "启动USB连接，连接成功", Toast.LENGTH_LONG).show();
                    break;
                }
                try {
                	Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
            }
        }

        // The manager is asked again, so the result holds even if the loop ran out or the grant
        // arrived just after it.
        return mManager.hasPermission(mDevice);
    }

    /**
     * Walks the interfaces in order, keeping the last IN and OUT endpoints seen so far. At the
     * first interface where openDevice succeeds it claims that interface and returns true, so
     * later interfaces are never scanned. Returns false with no device or when openDevice fails
     * for every interface.
     */
    private boolean openConnection() {
        if (null == mDevice) {
            return false;
        }

        int i;
        int count = mDevice.getInterfaceCount();

        for (i = 0; i < count; i++) {
            UsbInterface intf = mDevice.getInterface(i);

            int endCount = intf.getEndpointCount();

            for (int j = 0; j < endCount; j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    end_in = ep;
                } else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    end_out = ep;
                }
            }

            mConnection = mManager.openDevice(mDevice);
            if (null != mConnection) {
                mConnection.claimInterface(intf, mforceClaim);
                mPortOpened = true;
                return true;
            }
        }

        return false;
    }

    private boolean closeConnection() {
        // Nothing open counts as a successful close.
        if ((null == mConnection) || (!mPortOpened)) {
            return true;
        }

        // Every interface is released, not only the claimed one, before the connection is closed.
        int n = mDevice.getInterfaceCount();
        for (int i = 0; i < n; i++) {
            UsbInterface intf = mDevice.getInterface(i);
            mConnection.releaseInterface(intf);
        }

        mConnection.close();
        mPortOpened = false;
        return true;
    }

    @Override
    public boolean IsConnected() {
        return mPortOpened;
    }

    /**
     * Returns 1 only when a matching device, its permission and an opened connection are all
     * obtained; each failed step returns 0 at once.
     */
    @Override
    public int OpenPort(String portSettings) {
        boolean checkFlag = false;
        boolean emitFlag  = false;
        boolean openFlag  = false;
        mManager = (UsbManager) PrintModuleAdapter.mContext.getSystemService(Context.USB_SERVICE);
        
        if (null == mManager) {
            return 0;
        }

        checkFlag = checkValidPrinterDevice();
        if (checkFlag) {
            emitFlag = emitPrintPremission();
        } else {
            return 0;
        }

        // 发送接口许可请求成功,则打开接口
        if (emitFlag) {
            openFlag = openConnection();
        } else {
            return 0;
        }

        mPortOpened = openFlag;
        return (openFlag ? 1 : 0);
    }

    @Override
    public int ClosePort() {
        boolean boolFlag;

        boolFlag = closeConnection();
        // The flag is cleared even when closeConnection returned early.
        mPortOpened = false;

        return (boolFlag ? 1 : 0);
    }

    /**
     * Sends the bytes from offset to offset+count in chunks of at most 50, each with a 1000 ms
     * timeout, and returns offset plus the bytes sent. Example: offset 10, count 120 sends 50, 50
     * and 20 bytes and returns 130. A transfer returning 0 or less stops the loop, so the value
     * shows how far it got.
     */
    @Override
    public int WriteToPort(byte[] buffer, int offset, int count) {
        int ret;
        int len;
        int offset_et = offset;

        do {
            // send at most 50 bytes per bulk transfer
            len = 50;
            if (count <= len) {
                len = count;
            }
            byte[] dataBuffer = subBytes(buffer, offset_et, len);
            ret = mConnection.bulkTransfer(end_out, dataBuffer, len, 1000);
            if (ret > 0) {
                offset_et += ret;
                count = count - ret;
            } else {
                break;
            }
        } while (count != 0);

        return offset_et;
    }

    /**
     * Issues a vendor device-to-host control transfer (request type 0xc0) with count as its value,
     * then waits 100 ms. It then repeats bulk reads for the remaining length, appending each chunk
     * at offset_et, until count bytes have arrived; a negative result stops it, and the total so
     * far is returned.
     */
    @Override
    public int ReadFromPort(byte[] buffer, int count) {
        byte[] datainByte = new byte[count];
        // Data from this control transfer lands in buffer and is overwritten from index 0 by the
        // bulk data below.
        mConnection.controlTransfer(0xc0, 0x3, count, 0, buffer, count, 1000);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int i                   = 0;
        int j                   = 0;
        int offset_et           = 0;
        int kq;
        int one_read_len        = 0;
        while (true) {
            kq = mConnection.bulkTransfer(end_in, datainByte, count - offset_et, 1000);
            // A zero-length read leaves offset_et unchanged and the loop simply reads again.
            if (kq >= 0) {
                one_read_len = kq;
                i = offset_et;
                j = 0;
                while (i < offset_et + one_read_len) {
                    buffer[i] = datainByte[j];
                    i++;
                    j++;
                }

                offset_et += one_read_len;
                if (offset_et == count) {// can exit when recv all
                    break;
                }
            } else {
                break;
            }
        }

        return  offset_et;
    }

    /**
     * Same control request and wait as above, then a single bulk read of up to buffer.length
     * bytes; a negative result skips the copy and is returned as is.
     */
    @Override
    public int ReadFromPort(byte[] buffer) {
        byte[] datainByte = new byte[buffer.length];
        mConnection.controlTransfer(0xc0, 0x3, buffer.length, 0, buffer, buffer.length, 1000);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int l = mConnection.bulkTransfer(end_in, datainByte, datainByte.length, 1000);   // end_in

        int i;
        for (i = 0; i < l; i++) {
            buffer[i] = datainByte[i];
        }

        return l;
    }

    /**
     * Copies count bytes starting at begin into a new array; a range past the end of src throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++)
            bs[i - begin] = src[i];
        return bs;
    }

    /**
     * Receives USB_MSG_RESULT from the UsbPermission receiver, shows the success toast and sets
     * mWait.
     */
    class USBHandler extends Handler {
        public USBHandler() {
        }

        public USBHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("MyHandler", "handleMessage。。。。。。");
            switch (msg.what) {
            case UsbPermission.USB_MSG_RESULT:
                Toast.makeText(PrintModuleAdapter.mContext, "启动USB连接，连接成功", Toast.LENGTH_LONG).show();
                mWait = true;
				break;
            }
        }
    }
}

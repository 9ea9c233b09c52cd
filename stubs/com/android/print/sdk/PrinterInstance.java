// Stand-in for the printer maker's SDK class com.android.print.sdk.PrinterInstance, which can't be
// had: a small replacement written from its callers. It opens an RFCOMM (Serial Port Profile)
// socket to the printer and writes ESC/POS commands to it; text goes out in GBK.
package com.android.print.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class PrinterInstance {
    private static final String TAG = "PrinterInstance";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset ENCODING = Charset.forName("GBK");

    /** setPrinter's commands: 13 sets the alignment (0 left, 1 centre, 2 right), 1 feeds lines. */
    private static final int COMM_ALIGN = 13;
    private static final int COMM_PRINT_AND_WAKE_PAPER_BY_LINE = 1;

    private final BluetoothDevice mDevice;
    private BluetoothSocket mSocket;
    private OutputStream mOut;

    public PrinterInstance(BluetoothDevice device) {
        mDevice = device;
    }

    public boolean openConnection() {
        try {
            mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
            mOut = mSocket.getOutputStream();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "connect failed", e);
            closeConnection();
            return false;
        }
    }

    public void closeConnection() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }

    public boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    public void init() {
        send(0x1B, 0x40);
    }

    /** Character width and height multiples, 0 for normal size. */
    public void setCharacterMultiple(int width, int height) {
        send(0x1D, 0x21, (width & 0x07) << 4 | (height & 0x07));
    }

    public void setPrintModel(boolean bold, boolean doubleHeight, boolean doubleWidth, boolean underline) {
        send(0x1B, 0x21, (bold ? 0x08 : 0) | (doubleHeight ? 0x10 : 0) | (doubleWidth ? 0x20 : 0)
                | (underline ? 0x80 : 0));
    }

    public void setPrinter(int command, int value) {
        switch (command) {
            case COMM_ALIGN:
                send(0x1B, 0x61, value);
                break;
            case COMM_PRINT_AND_WAKE_PAPER_BY_LINE:
                send(0x1B, 0x64, value);
                break;
            default:
                Log.w(TAG, "unknown printer command " + command);
                break;
        }
    }

    public void printText(String text) {
        write(text.getBytes(ENCODING));
    }

    public void printTable(Table table) {
        printText(table.getTableText());
    }

    public void cutPaper() {
        send(0x1D, 0x56, 0x42, 0x00);
    }

    private void send(int... command) {
        byte[] bytes = new byte[command.length];
        for (int i = 0; i < command.length; i++) {
            bytes[i] = (byte) command[i];
        }
        write(bytes);
    }

    private void write(byte[] bytes) {
        try {
            mOut.write(bytes);
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }
}

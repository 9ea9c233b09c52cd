package demo.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A printer port. The stream ports (Bluetooth, network, serial) share the stream handling here;
 * USBPort overrides all of it. A read returns what arrived within READ_WAIT_MS, 0 when nothing did.
 */
public abstract class PortObjects
{
	public static final int READ_WAIT_MS = 100;

	protected boolean mPortOpened = false;
	private Closeable mChannel;
	private InputStream mInput;
	private OutputStream mOutput;

	public boolean IsConnected()
	{
		return mPortOpened;
	}

	/*
	 * func:打开端口 param: portSettings: String 端口信息 return: int 打开成功为1，否则为0
	 */
	public abstract int OpenPort(String portSettings);

	/*
	 * func:以通道的输入输出流打开端口 return: int 始终为1
	 */
	protected int OpenStreams(Closeable channel, InputStream input, OutputStream output)
	{
		mChannel = channel;
		mInput = input;
		mOutput = output;
		mPortOpened = true;
		return 1;
	}

	public int ClosePort()
	{
		mPortOpened = false;
		try
		{
			if (mChannel != null)
				mChannel.close();
		}
		catch (IOException e)
		{
			Log.d("PortObjects", "close: " + e.getMessage());
		}
		return 1;
	}

	/*
	 * return: int 写入的字节数，失败时为0
	 */
	public int WriteToPort(byte[] buffer, int offset, int count)
	{
		try
		{
			mOutput.write(buffer, offset, count);
			mOutput.flush();
			return count;
		}
		catch (IOException e)
		{
			Log.d("PortObjects", "write: " + e.getMessage());
			return 0;
		}
	}

	/*
	 * return: int 读到的字节数，最多count个
	 */
	public int ReadFromPort(byte[] buffer, int count)
	{
		int nRead = 0;
		long end = System.currentTimeMillis() + READ_WAIT_MS;
		try
		{
			while (nRead < count)
			{
				int nReady = mInput.available();
				if (nReady > 0)
					nRead += mInput.read(buffer, nRead, Math.min(nReady, count - nRead));
				else if (System.currentTimeMillis() < end)
					Thread.sleep(1);
				else
					break;
			}
		}
		catch (IOException | InterruptedException e)
		{
			Log.d("PortObjects", "read: " + e.getMessage());
		}
		return nRead;
	}

	public int ReadFromPort(byte[] buffer)
	{
		return ReadFromPort(buffer, buffer.length);
	}
}

package demo.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A serial printer, reached through the device file named, such as /dev/ttyS1, set up beforehand.
 */
public class SerialPort extends PortObjects
{
	@Override
	public int OpenPort(String portSettings)
	{
		try
		{
			RandomAccessFile device = new RandomAccessFile(portSettings, "rw");
			return OpenStreams(device, new FileInputStream(device.getFD()), new FileOutputStream(device.getFD()));
		}
		catch (IOException e)
		{
			Log.d("SerialPort", "open " + portSettings + ": " + e.getMessage());
			return 0;
		}
	}
}

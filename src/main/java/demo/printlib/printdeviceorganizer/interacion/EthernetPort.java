/*
 * Opens a stream port over TCP, splitting the settings at the last colon, so "host:9100" gives
 * host "host" and port 9100.
 */
package demo.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A network printer, reached over TCP at "host:port".
 */
public class EthernetPort extends PortObjects
{
	public static final int CONNECT_TIMEOUT_MS = 3000;

	@Override
	public int OpenPort(String portSettings)
	{
		int nColon = portSettings.lastIndexOf(':');
		Socket socket = new Socket();
		try
		{
			// Waits up to CONNECT_TIMEOUT_MS. A non-numeric port (NumberFormatException) or an
			// out-of-range one is an IllegalArgumentException, caught below like a failed connect.
			socket.connect(new InetSocketAddress(portSettings.substring(0, nColon),
					Integer.parseInt(portSettings.substring(nColon + 1))), CONNECT_TIMEOUT_MS);
			return OpenStreams(socket, socket.getInputStream(), socket.getOutputStream());
		}
		catch (IOException | IllegalArgumentException e)
		{
			Log.d("EthernetPort", "open " + portSettings + ": " + e.getMessage());
			return 0;
		}
	}
}

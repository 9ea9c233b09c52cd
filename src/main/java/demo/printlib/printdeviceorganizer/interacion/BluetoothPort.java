/*
 * Opens a stream port to a device given by MAC address, through an RFCOMM socket from the default
 * adapter.
 */
package demo.printlib.printdeviceorganizer.interacion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * A Bluetooth printer, reached over RFCOMM (Serial Port Profile) at its MAC address.
 */
public class BluetoothPort extends PortObjects
{
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	@Override
	public int OpenPort(String portSettings)
	{
		try
		{
			BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(portSettings)
					.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			return OpenStreams(socket, socket.getInputStream(), socket.getOutputStream());
		}
		catch (IOException | IllegalArgumentException e)
		{
			Log.d("BluetoothPort", "open " + portSettings + ": " + e.getMessage());
			// An invalid address, which getRemoteDevice rejects with IllegalArgumentException, or
			// a failed connect returns here before OpenStreams, so IsConnected stays false.
			return 0;
		}
	}
}

package demo.printlib.printdeviceorganizer.command;

import android.content.Context;

/**
 * The application's context, which the ports need for system services; the application sets it
 * before connecting.
 */
public class PrintModuleAdapter
{
	public static Context mContext;
}

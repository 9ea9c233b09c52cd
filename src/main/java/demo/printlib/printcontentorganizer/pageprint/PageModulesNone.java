/*
 * Writes each command from nStart onward separately and adds up their lengths.
 */
package demo.printlib.printcontentorganizer.pageprint;

import demo.printlib.printdeviceorganizer.interacion.PortObjects;

import java.util.ArrayList;

/**
 * TM_NONE: each command is written as it was queued.
 */
public class PageModulesNone extends PageModules
{
	public PageModulesNone(PortObjects port, ArrayList<byte[]> queue)
	{
		super(port, queue);
	}

	@Override
	public int SendPage(int nStart)
	{
		int nSent = 0;
		for (int i = nStart; i < mCommands.size(); i++)
		{
			byte[] cCommand = mCommands.get(i);
			// Empty commands are skipped. A failed write returns 0 even when earlier commands
			// already went out.
			if (cCommand.length > 0 && Write(cCommand, 0, cCommand.length) == 0)
			{
				return 0;
			}
			nSent += cCommand.length;
		}
		return nSent;
	}
}

/*
 * Joins the commands from nStart onward into one buffer and sends it with a single Write.
 */
package demo.printlib.printcontentorganizer.pageprint;

import demo.printlib.printdeviceorganizer.interacion.PortObjects;

import java.util.ArrayList;

/**
 * TM_DT_V1: the whole page is written at once.
 */
public class PageModulesDTV1 extends PageModules
{
	public PageModulesDTV1(PortObjects port, ArrayList<byte[]> queue)
	{
		super(port, queue);
	}

	@Override
	public int SendPage(int nStart)
	{
		byte[] cPage = GetPageBuffer(nStart);
		// An empty page reports 0, the same as a short write.
		return cPage.length == 0 ? 0 : Write(cPage, 0, cPage.length);
	}
}

package demo.printlib.printcontentorganizer.pageprint;

import demo.printlib.printdeviceorganizer.interacion.PortObjects;

import java.util.ArrayList;

/**
 * TM_DT_V2: the page is written in blocks of BLOCK_SIZE bytes, stopping at a block that fails.
 */
public class PageModulesDTV2 extends PageModules
{
	public static final int BLOCK_SIZE = 512;

	public PageModulesDTV2(PortObjects port, ArrayList<byte[]> queue)
	{
		super(port, queue);
	}

	@Override
	public int SendPage(int nStart)
	{
		byte[] cPage = GetPageBuffer(nStart);
		for (int nOffset = 0; nOffset < cPage.length; nOffset += BLOCK_SIZE)
		{
			if (Write(cPage, nOffset, Math.min(BLOCK_SIZE, cPage.length - nOffset)) == 0)
			{
				return 0;
			}
		}
		return cPage.length;
	}
}

package demo.printlib.printcontentorganizer.pageprint;

import demo.printlib.printdeviceorganizer.interacion.PortObjects;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * A page ready to send: it takes the queued commands over, leaving the queue empty for the next
 * page, and can send them again.
 */
public abstract class PageModules
{
	protected final PortObjects mPort;
	protected final ArrayList<byte[]> mCommands;

	protected PageModules(PortObjects port, ArrayList<byte[]> queue)
	{
		mPort = port;
		mCommands = new ArrayList<byte[]>(queue);
		queue.clear();
	}

	/*
	 * func:发送页面 param: nStart: int 从第几条指令开始 return: int 发送的字节数，未发送时为0
	 */
	public abstract int SendPage(int nStart);

	protected byte[] GetPageBuffer(int nStart)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = nStart; i < mCommands.size(); i++)
		{
			out.write(mCommands.get(i), 0, mCommands.get(i).length);
		}
		return out.toByteArray();
	}

	/*
	 * func:写入一块数据 return: int 全部写入时为其长度，否则为0
	 */
	protected int Write(byte[] cData, int nOffset, int nLen)
	{
		return mPort.WriteToPort(cData, nOffset, nLen) >= nLen ? nLen : 0;
	}
}

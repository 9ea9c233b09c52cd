/*
 * Drives one printer model over one port. The constructor loads the model's capabilities from
 * configuration. ConnectDevice picks a Bluetooth, network, USB or serial port from the shape of
 * the device string, opens it and may run a model-specific identity handshake. A page begins with
 * setPageStart, which creates the command queue and either queues a start command or sets up a
 * graphic canvas; SendCommand adds to that queue. setPageEnd or setRotate then renders the canvas,
 * appends a closing command and passes the queue to a page sender chosen by transfer mode, while
 * the status queries talk to the port directly.
 */
package demo.printlib.printdeviceorganizer.command;

import android.text.format.Time;
import android.util.Log;

import demo.printlib.export.demoPrinter;
import demo.printlib.export.preDefiniation;
import demo.printlib.printcontentorganizer.ascii.PrintTextCmds;
import demo.printlib.printcontentorganizer.graphic.PrintDrawGraphic;
import demo.printlib.printcontentorganizer.pageprint.PageModules;
import demo.printlib.printcontentorganizer.pageprint.PageModulesDTV1;
import demo.printlib.printcontentorganizer.pageprint.PageModulesDTV2;
import demo.printlib.printcontentorganizer.pageprint.PageModulesNone;
import demo.printlib.printdeviceorganizer.interacion.BluetoothPort;
import demo.printlib.printdeviceorganizer.interacion.EthernetPort;
import demo.printlib.printdeviceorganizer.interacion.PortObjects;
import demo.printlib.printdeviceorganizer.interacion.SerialPort;
import demo.printlib.printdeviceorganizer.interacion.USBPort;
import demo.printlib.printutil.Utils;
import demo.printlib.printutil.XMLParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

/**
 * 初始化一个打印实例
 * 
 */

public class PrintModules
{
	// 设备类型
	private static final int DT_BLUETOOTH = 0;
	/**
	 * Codes returned by DeviceTypeFromName and switched on in ConnectDevice; only their
	 * distinctness matters.
	 */
	private static final int DT_NETWORK = 1;
	private static final int DT_USB = 2;
	private static final int DT_SERIAL = 3;

	/**
	 * Key for every configuration lookup and every GetCommandBuffer call; setPageStart also checks
	 * it for "LP" to choose a parameter order.
	 */
	private String m_pcPrinterName;

	/**
	 * Null until ConnectDevice creates a port for a supported interface, and reset to null by
	 * CloseDevice; most public methods return early while it is null.
	 */
	private PortObjects m_objPort;
	/**
	 * Set only by the compress branch of setPageStart(boolean, ...) and cleared at the start of
	 * every such call; setPageEnd and setRotate render it only when it is non-null.
	 */
	public PrintDrawGraphic m_graPrint;
	private PrintTextCmds m_cmdTextBuffer;
	private PrintConfigure m_objConfig;
	/**
	 * Ordered byte commands for the current page; null until setPageStart(boolean, ...) creates
	 * it, so SendCommand and setPageStart(int, ...) depend on that call having run first.
	 * setPageEnd and setRotate pass this same list to the page sender.
	 */
	private ArrayList<byte[]> m_cmdQueue;

	/**
	 * Result of the last identity query: 2 on a match, 0 when the write failed, 1 on no match or
	 * timeout. makeQueryStatus(int, int, int, int) drains stale input before writing unless this
	 * is 2.
	 */
	private int state = 2;
	/**
	 * True when the page was opened with a nonzero height; only then do setPageEnd and setRotate
	 * append their closing command.
	 */
	private boolean mPageOpen = false;
	/**
	 * When true, the next render uses GetBuffer1; both render paths reset it to false afterwards.
	 */
	public boolean photo = false;

	/**
	 * Fields of the device string split on ';' by ConnectDevice; GetPrinterV3 compares the key
	 * against element 0, the port part.
	 */
	String[] portCheck;
	/**
	 * Four challenge values chosen by makeQueryStatus(false, ...) and reused when it is called
	 * with true.
	 */
	Integer[] cmdParas;

	/**
	 * Page sender from the last setPageEnd or setRotate; setPageSend resends through it, so it
	 * needs one of those to have run.
	 */
	PageModules pm = null;

	/**
	 * Last ';' field of the device string, used as the key for the v3 and v4 checks; it keeps its
	 * earlier value when a later device string has no ';'.
	 */
	String check = null;

	public String getPrintName()
	{
		return m_pcPrinterName;
	}

	/**
	 * Capabilities read once per instance. Each GetSupport test is a substring match on the stored
	 * text, so with an interface entry of "bluetooth,usb", GetSupportInterface("usb") is true.
	 */
	private class PrintConfigure
	{
		public int mPrintWidth;
		public String mPageMode;
		public String mPaperSource;
		public String mInterface;
		public String mGraphic;
		public String mCheck;
		public String mStretch;

		public PrintConfigure()
		{
			XMLParser objParser = new XMLParser();
			objParser.SetParserType(XMLParser.ParserType.PT_CONFIG);
			// Integer.parseInt throws NumberFormatException if the page width entry is not a whole
			// number, which aborts construction of PrintModules.
			mPrintWidth = Integer.parseInt(objParser.GetXMLText(m_pcPrinterName, "pagewidth"));
			mPageMode = objParser.GetXMLText(m_pcPrinterName, "pagemode");
			mPaperSource = objParser.GetXMLText(m_pcPrinterName, "paper");
			mInterface = objParser.GetXMLText(m_pcPrinterName, "interface");
			mGraphic = objParser.GetXMLText(m_pcPrinterName, "praphic");
			mCheck = objParser.GetXMLText(m_pcPrinterName, "check");
			mStretch = objParser.GetXMLText(m_pcPrinterName, "stretch");
		}

		public boolean GetSupportPageMode(String pcMode)
		{
			return mPageMode.contains(pcMode);
		}

		public boolean GetSupportPaperSource(String pcPaper)
		{
			return mPaperSource.contains(pcPaper);
		}

		public boolean GetSupportInterface(String pcInterface)
		{
			return mInterface.contains(pcInterface);
		}

		public boolean GetSupportGraphic(String pcGraphic)
		{
			return mGraphic.contains(pcGraphic);
		}

		public boolean GetSupportCheck(String pcCheck)
		{
			return mCheck.contains(pcCheck);
		}
	}

	/*
	 * func:模块构造函数 param: PrintName: String 打印机名称 return: null
	 */
	public PrintModules(String PrintName)
	{
		m_pcPrinterName = PrintName;
		m_objPort = null;
		m_cmdTextBuffer = new PrintTextCmds();
		// Must come after the name is assigned, because PrintConfigure reads m_pcPrinterName from
		// this outer instance to look up its entries.
		m_objConfig = new PrintConfigure();
		m_cmdQueue = null;
	}

	/*
	 * func:将字符串转为字节数组 param: strINPUT: String 待转换的字符串 strEncoding: String 字符集类型 return:
	 * 转换后的字符串字节数组
	 */
	public byte[] GetStringBuffer(String strINPUT, String strEncoding)
	{
		// Returns null for a null input or encoding. An unsupported encoding prints the stack
		// trace and also returns null.
		if (strINPUT == null || strEncoding == null)
		{
			return null;
		}
		try
		{
			return (strINPUT.getBytes(strEncoding));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * func:根据端口信息判断设备类型 param: strName: String 端口信息 return: int 打印设备类型
	 */
	private int DeviceTypeFromName(String strName)
	{
		int DevType;
		int nDot = 0; // ② 判断端口有多少个点
		int nColon = 0; // ③ 判断端口有多少个：
		// The "/dev" test runs first, so "/dev/usb0" counts as serial. Only all-lower and
		// all-upper spellings match, so "Usb0" falls through to the dot and colon count.
		if (strName.contains("/dev") || strName.contains("/DEV")) // ① 判断是否包含/dev目录
		{
			DevType = DT_SERIAL;
		}
		else if (strName.contains("usb") || strName.contains("USB"))
		{
			DevType = DT_USB;
		}
		else
		{
			for (int i = 0; i < strName.length(); i++)
			{
				if (strName.charAt(i) == '.')
					nDot++;
				if (strName.charAt(i) == ':')
					nColon++;
			}
			if (nDot == 3 && nColon == 1) // 端口有三个点一个：判定为网络打印机
			{
				DevType = DT_NETWORK;
			}
			else
			{
				DevType = DT_BLUETOOTH;
			}
		}
		return DevType;
	}

	/*
	 * func:连接打印机 param: String strDevice 端口信息，可以为蓝牙MAC地址，串口名称，USB名称，IP地址 return:
	 * int 端口打开结果，校验失败时为0
	 */
	public int ConnectDevice(String strDevice)
	{
		int nRet = 0;
		String strNew = strDevice;

		// For "00:11:22:33:44:55;0A0B" the port part is "00:11:22:33:44:55" and the check key is
		// "0A0B"; with several ';' fields the key is the last one.
		if (strDevice.contains(";"))
		{
			portCheck = strDevice.split(";");
			strNew = portCheck[0];
			check = portCheck[portCheck.length - 1];
		}
		int nDeviceType = DeviceTypeFromName(strNew); // 调用该方法将根据端口信息获得设备类型
		// Cleared before the switch so that an interface the configuration does not list leaves no
		// port; nRet then stays 0.
		m_objPort = null;
		switch (nDeviceType) // 判断设备类型，根据XML文件中设备的类型声明相应的物理端口
		{
		case DT_BLUETOOTH: // 初始化蓝牙物理端口
			if (m_objConfig.GetSupportInterface("bluetooth")) // 根据XML文件中的设备类型声明实例化蓝牙对象
			{
				m_objPort = new BluetoothPort();
			}
			break;
		case DT_NETWORK: // 初始化网络物理端口
			if (m_objConfig.GetSupportInterface("ethernet")) // 根据XML文件中的设备类型声明实例化网络对象
			{
				m_objPort = new EthernetPort();
			}
			break;
		case DT_SERIAL: // 初始化串口物理端口
			if (m_objConfig.GetSupportInterface("serial")) // 根据XML文件中的设备类型声明实例化串口对象
			{
				m_objPort = new SerialPort();
			}
			break;
		case DT_USB: // 初始化USB物理端口
			if (m_objConfig.GetSupportInterface("usb")) // 根据XML文件中的设备类型声明实例化USB对象
			{
				m_objPort = new USBPort();
			}
			break;
		default:
			m_objPort = null;
			break;
		}
		if (m_objPort != null)
		{
			nRet = m_objPort.OpenPort(strNew);
		}
		// The identity check runs only when OpenPort returned 1. The v2 check is skipped once the
		// shared demoPrinter.verify flag is true and sets it on success. v3 runs on every connect.
		// v4 is skipped when the flag is true but does not set it. A failed check closes the port
		// and returns 0.
		if (nRet == 1)
		{
			if (m_objConfig.GetSupportCheck("v2"))
			{
				if (demoPrinter.verify == false)
				{
					if (GetPrinterV2() == false)
					{
						m_objPort.ClosePort();
						return 0;
					}
					else
						demoPrinter.verify = true;
				}
			}
			else if (m_objConfig.GetSupportCheck("v3"))
			{
				if (GetPrinterV3(check) == false)
				{
					m_objPort.ClosePort();
					return 0;
				}
			}
			else if (m_objConfig.GetSupportCheck("v4"))
			{
				if (demoPrinter.verify == false)
				{
					if (GetPrinterV4(check) == false)
					{
						m_objPort.ClosePort();
						return 0;
					}
				}
			}

		}
		return nRet;
	}

	/*
	 * func:关闭打印机 param: null return: int 关闭结果，未连接时为0
	 */
	public int CloseDevice()
	{
		// Clearing the field makes later queue, send and query calls take their early-return path
		// until ConnectDevice runs again.
		int nRet = 0;
		if (m_objPort != null)
		{
			nRet = m_objPort.ClosePort();
			m_objPort = null;
		}
		return nRet;
	}

	/*
	 * func:发送参数型指令 param: pcCMD: String 指令类型 pnPARAM: Integer[] 指令参数 pcData: String 指令字符串
	 * pcEncoding: String 字符集类型 return: int 参数型指令加入队列时为1，否则为0
	 */
	public int SendCommand(String pcCMD, Integer[] pnPARAM, String pcData, String pcEncoding)
	{
		// Returns 1 only when a named command was built and queued. With pcCMD null, pcData is
		// encoded and queued raw but the result stays 0. An unsupported encoding prints a trace
		// and queues nothing.
		int nQueueSize = 0;

		if (m_objPort == null)
		{
			return nQueueSize;
		}
		byte[] cCMDArray = null; // 命令数据
		if (pcCMD != null) // 参数型打印命令
		{
			cCMDArray = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, pcCMD, pnPARAM, pcData, pcEncoding); // 解析出待发送打印命令形式
			if (cCMDArray != null)
			{
				m_cmdQueue.add(cCMDArray);
				nQueueSize = 1;
			}
		}
		else
		// 普通打印命令
		{
			try
			{
				m_cmdQueue.add(pcData.getBytes(pcEncoding));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return nQueueSize;
	}

	/*
	 * func:发送复合型指令 param: pcCMD: String 指令类型 pnPARAMArray: ArrayList<String> 指令参数
	 * pcData: String 指令字符 return: int 指令加入队列时为1，否则为0
	 */
	public int SendCommand(String pcCMD, ArrayList<String> pnPARAMArray, String pcData)
	{
		// Variant for commands whose parameters are strings. A null pcCMD or an unbuilt command
		// queues nothing and returns 0.
		int nQueueSize = 0;
		if (m_objPort == null)
		{
			return nQueueSize;
		}
		byte[] cCMDArray = null; // 命令数据
		if (pcCMD != null)
		{
			cCMDArray = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, pcCMD, pnPARAMArray, pcData);
			if (cCMDArray != null)
			{
				m_cmdQueue.add(cCMDArray);
				nQueueSize = 1;
			}
		}
		return nQueueSize;
	}

	/*
	 * func:设置标签打印尺寸 param: nWidth: int 标签宽度 nHeight: int 标签高度 nRight: int 标签右边距离 nLeft:
	 * int 标签左边距离 return: int 宽或高为0时为0，否则为1
	 */
	public int setPageStart(int nWidth, int nHeight, int nRight, int nLeft)
	{
		// A zero width or height returns 0 and queues nothing; otherwise it returns 1 even when
		// the configuration yields no command.
		if ((nWidth == 0) | (nHeight == 0))
		{
			return 0;
		}

		Integer[] nParams = new Integer[8];

		// Each value is split into a low byte and a high byte. A width of 576 gives 576 % 256 = 64
		// and 576 / 256 = 2.
		nParams[0] = nRight % 256;
		nParams[1] = nRight == 0 ? 0 : nRight / 256;

		nParams[2] = nLeft % 256;
		nParams[3] = nLeft != 0 ? nLeft / 256 : 0;

		nParams[4] = nWidth % 256;
		nParams[5] = nWidth / 256;

		nParams[6] = nHeight % 256;
		nParams[7] = nHeight / 256;

		byte[] cCMDArray = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, "labelstartpage", nParams, null, null); // 获取语句相应的字节流数据

		if (cCMDArray != null)
		{
			m_cmdQueue.add(cCMDArray);
		}

		return 1;
	}

	/*
	 * func:打印页面格式设置 param: compress: boolean 是否以图形方式打印 nAreaWidth: int 打印标签的实际宽度
	 * nAreaHeight: int 打印标签的实际高度 nLeft: int 标签左边距离 nTop: int 标签上边距离 return: int 始终为1
	 */
	public int setPageStart(boolean compress, int nAreaWidth, int nAreaHeight, int nLeft, int nTop)
	{
		// Picks one of three page modes. A zero height queues the text-mode start and leaves the
		// page closed. compress queues the same start and creates a graphic canvas. Anything else
		// queues a page start with the area size. Returns 1 in every case.
		byte[] cCMDArray = null;
		Integer[] nParams;
		m_graPrint = null;
		if (m_cmdQueue == null) // 生成命令队列
		{
			m_cmdQueue = new ArrayList<byte[]>();
		}
		if (nAreaHeight == 0)
		{
			mPageOpen = false;
			cCMDArray = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, "labelstartascii", null, null, null);
			if (cCMDArray != null)
			{
				m_cmdQueue.add(cCMDArray);
			}
		}
		else if (compress)
		{
			mPageOpen = true;
			cCMDArray = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, "labelstartascii", null, null, null);
			if (cCMDArray != null)
			{
				m_cmdQueue.add(cCMDArray);
			}
			float fStretchWidth = 1, fStretchHeight = 1;
			// An entry of "1.5,2" gives horizontal 1.5 and vertical 2. split needs both fields, or
			// index 1 throws ArrayIndexOutOfBoundsException; a non-numeric field throws
			// NumberFormatException.
			if (m_objConfig.mStretch != null)
			{
				String[] strStretchArray = m_objConfig.mStretch.split(",");
				fStretchWidth = Float.parseFloat(strStretchArray[0]);
				fStretchHeight = Float.parseFloat(strStretchArray[1]);
			}
			m_graPrint = PrintDrawGraphic.GetInterfaceObject(nAreaWidth, nAreaHeight, fStretchWidth, fStretchHeight);// 打印面积，水平拉升比例，垂直拉升比例
		}
		else
		{
			mPageOpen = true;
			// Model names containing "LP" take left, height, top and width in that order; every
			// other model takes only width and height.
			if (m_pcPrinterName.contains("LP"))
			{
				nParams = new Integer[4];
				nParams[0] = nLeft;
				nParams[1] = nAreaHeight;
				nParams[2] = nTop;
				nParams[3] = nAreaWidth;
			}
			else
			{
				nParams = new Integer[2];
				nParams[0] = nAreaWidth;
				nParams[1] = nAreaHeight;
			}
			cCMDArray = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, "labelstartpage", nParams, null, null);
			if (cCMDArray != null)
			{
				m_cmdQueue.add(cCMDArray);
			}
		}

		return 1;
	}

	/*
	 * func:设定发送页面的模式 param: eTransferMode: TransferMode 打印数据的传送模式 sEnd: String
	 * 标记的语言 return: int 发送成功为1，否则为0
	 */
	public int setPageEnd(preDefiniation.TransferMode eTransferMode, String sEnd)
	{
		// Returns 0 without sending when there is no queue or the port is absent or disconnected.
		byte[] cCMDArray = null;
		int nResultSize = 0;
		if (m_cmdQueue == null || m_objPort == null || m_objPort.IsConnected() == false)
		{
			return nResultSize;
		}
		Log.v("acme", "开始进入setpage方法");
		if (m_graPrint != null)
		{
			int nGraphicIndex = 1;

			// The first graphic version found in the fixed order v1, v2, v3, v4, v5, v6, v9 wins.
			// An entry "v3,v5" gives 3, and an entry matching none of them keeps 1.
			if (m_objConfig.GetSupportGraphic("v1"))
				nGraphicIndex = 1;
			else if (m_objConfig.GetSupportGraphic("v2"))
				nGraphicIndex = 2;
			else if (m_objConfig.GetSupportGraphic("v3"))
				nGraphicIndex = 3;
			else if (m_objConfig.GetSupportGraphic("v4"))
				nGraphicIndex = 4;
			else if (m_objConfig.GetSupportGraphic("v5"))
				nGraphicIndex = 5;
			else if (m_objConfig.GetSupportGraphic("v6"))
				nGraphicIndex = 6;
			else if (m_objConfig.GetSupportGraphic("v9"))
				nGraphicIndex = 9;

			if (photo == true)
				cCMDArray = m_graPrint.GetBuffer1(nGraphicIndex);
			else if (nGraphicIndex == 5)
			{
				cCMDArray = null;
				// Version 5 writes through the port itself via GetBuffer2 and queues nothing.
				m_graPrint.GetBuffer2(nGraphicIndex, m_objPort, eTransferMode.getValue());
			}
			else
				cCMDArray = m_graPrint.GetBuffer(nGraphicIndex);

			photo = false;

			if (cCMDArray != null)
			{
				m_cmdQueue.add(cCMDArray);
			}
		}
		Log.v("acme", "mPrintConfigure.GetSupportGraphic结束");
		// sEnd names the configured closing command. It is looked up even for a closed page but
		// queued only when mPageOpen is set.
		cCMDArray = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, sEnd, null, null, null);
		Log.v("acme", "GetCommandBuffer结束");
		if (mPageOpen)
		{
			if (cCMDArray != null)
			{
				m_cmdQueue.add(cCMDArray);
			}
		}
		// TM_NONE and any unlisted mode both use PageModulesNone. Each call builds a new sender
		// over the same queue.
		switch (eTransferMode)
		{
		case TM_DT_V1:
			pm = new PageModulesDTV1(m_objPort, m_cmdQueue);// 调用打印机接口实例化出一个打印模块
			Log.v("acme", "经过了一个switch结束，TM_DT_V1");
			break;
		case TM_DT_V2:
			pm = new PageModulesDTV2(m_objPort, m_cmdQueue);
			Log.v("acme", "经过了一个switch结束,TM_DT_V2");
			break;
		case TM_NONE:
			pm = new PageModulesNone(m_objPort, m_cmdQueue);
			Log.v("acme", "经过了一个switch结束，TM_NONE");
			break;
		default:
			pm = new PageModulesNone(m_objPort, m_cmdQueue);
			Log.v("acme", "经过了一个switch结束,default");
			break;
		}
		Log.v("acme", "经过了一个switch结束");
		// SendPage(0) returning nonzero maps to 1; zero maps to 0.
		if (pm.SendPage(0) != 0)
		{
			nResultSize = 1;
			Log.v("acme", "又经过了一个switch结束，default");
		}
		else
		{
			Log.v("acme", "又经过了一个switch结束，0");
		}
		return nResultSize;

	}

	/*
	 * func:重新发送当前页面 param: void return: int 发送成功为1，否则为0
	 */
	public int setPageSend()
	{
		// Resends through the last page sender with whatever queue it holds. pm starts null, so a
		// prior setPageEnd or setRotate is required.
		int nResultSize = 0;
		if (pm.SendPage(0) != 0)
		{
			nResultSize = 1;
		}
		return nResultSize;
	}

	/*
	 * func:获取V2打印机标识 param: void return: boolean 标识是否正确
	 */
	private boolean GetPrinterV2()
	{
		// Drains pending input, writes the challenge from PrintPort, waits 100 ms and needs at
		// least 8 reply bytes. The reply is deciphered twice, then m_btCode[0..3] must equal bytes
		// 7, 6, 5 and 4 of the result. A short reply returns false, and an interrupted sleep
		// leaves false.
		PrintPort objPort = new PrintPort(); // 设备端口
		byte[] cEncipherCode = objPort.GetEncipherCodeV2(); // 打印机加密指令
		byte[] cBTRecive = new byte[16];
		byte[] cData = new byte[256];
		byte[] cLinkVerify1 = new byte[8];
		byte[] cLinkVerify2 = new byte[8]; // 加密数据缓存
		boolean bResult = false;
		try
		{
			m_objPort.ReadFromPort(cData); // 清缓存
			m_objPort.WriteToPort(cEncipherCode, 0, cEncipherCode.length); // 发送指令
			Log.d("ACMELIB",Utils.byte2HexStr(cEncipherCode, cEncipherCode.length) );
			Thread.sleep(100);
			if (m_objPort.ReadFromPort(cBTRecive, 8) < 8)
				return false;
			objPort.DecipherFromJNI(cBTRecive, cLinkVerify1);
			objPort.DecipherFromJNI(cLinkVerify1, cLinkVerify2); // 比对数据
			bResult = true; // 获取指令加密，比对
			for (int i = 0; i < 4; i++)
			{
				if (objPort.m_btCode[i] != cLinkVerify2[7 - i])
				{
					bResult = false;
					break;
				}
			}
			return bResult;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		return bResult;
	}

	/*
	 * func:获取V1打印机标识 param: void return: boolean 标识是否正确
	 */
	private boolean GetPrinterV1()
	{
		// Same handshake shape as GetPrinterV2, without the drain and with a single decipher pass.
		// The reply must be exactly 8 bytes.
		PrintPort objPort = new PrintPort(); // 新建设备端口
		byte[] cEncipherCode = objPort.GetEncipherCodeV1();
		// 打印机加密指令
		byte[] cBTRecive = new byte[8];
		byte[] cLinkVerify1 = new byte[8];
		boolean bResult = false; // 是否正确，默认为错误
		try
		{
			m_objPort.WriteToPort(cEncipherCode, 0, cEncipherCode.length); // 发送指令
			Thread.sleep(100);
			if (m_objPort.ReadFromPort(cBTRecive, 8) == 8)
			{
				objPort.DecipherFromJNI(cBTRecive, cLinkVerify1);
				bResult = true;
			}
			else
				return bResult;
			for (int i = 0; i < 4; i++)
			{
				if (objPort.m_btCode[i] != cLinkVerify1[7 - i])
				{
					bResult = false;
					break;
				}
			}
			return bResult;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		return bResult;
	}

	/*
	 * func:根据打印机类型返回缓存区有效数据 param: pData: byte[] 存储返回数据 dwMilliseconds: long 最大等待时间 return:
	 * int 缓存中有效数据长度
	 */
	public int directReceive(byte[] pData, long dwMilliseconds)
	{
		// Returns 0 when there is no port. Otherwise it returns how many bytes were gathered,
		// which can be below pData.length when the passes run out.
		if (m_objPort == null)
		{ // 判断端口是否为空
			return 0;
		}
		int len = 0;
		byte[] cRead = new byte[pData.length];
		// Makes dwMilliseconds / 10 reads, so 1000 gives 100 reads and anything under 10 gives
		// none. There is no sleep here, so the time per pass depends on ReadFromPort alone. Each
		// read asks only for what pData still lacks and is appended after what came before.
		for (int i = 0; i < dwMilliseconds / 10; i++)
		{ // 读满pData时停止读取数据
			int nRead = m_objPort.ReadFromPort(cRead, pData.length - len);
			System.arraycopy(cRead, 0, pData, len, nRead);
			len += nRead;
			if (len == pData.length)
				break;
		}
		return len;
	}

	/**
	 * Drains input, writes the opening sequence, waits 1 s and reads up to 10 bytes. It then
	 * writes the query with nType as its third byte, waits another second and reads the reply. The
	 * finally block writes the closing sequence on every exit after the port check, early returns
	 * included. Returns 1 for an unknown type, a short reply or a caught exception.
	 */
	public int makeQueryPrinterStatus(int nType)
	{
		if (m_objPort == null)
			return 1;
		byte[] cData = new byte[256];
		m_objPort.ReadFromPort(cData); // 清缓存
		byte[] cCMDReset = new byte[] { 29, 26, 27, 28, 29, 77, 79, 68, 69, 0 };
		byte[] cCMDQueryCMD = new byte[] { 29, (byte) 132, 2 };
		byte[] cCMDQueryEnd = new byte[] { 29, 26, 27, 28, 29, 77, 79, 68, 69, 2 };

		byte[] cCMDReturn = new byte[] { '1', '1', '6', '0', '0', '0', 0 };
		int iRet;

		try
		{
			m_objPort.WriteToPort(cCMDReset, 0, 10);
			Thread.sleep(1000);
			m_objPort.ReadFromPort(cData,10);
			Log.d("read",new String(cData, "gb2312")+ "-----clearRecv1");
			switch (nType)
			{
			case 2:
			{
				cCMDQueryCMD[2] = 2;
				iRet = m_objPort.WriteToPort(cCMDQueryCMD, 0, 3); // 用于指定发送目标打印机状态信息
				Thread.sleep(1000);
				Log.d("read",new String(cData, "gb2312")+ "-----clearRecv2");
				if (iRet > 0)
				{
					byte[] cEnable = new byte[12];
					iRet = m_objPort.ReadFromPort(cEnable, 12);
					if (iRet >= 7) // 读取到至少7个字节时，判断打印机返回的数据是否与期望值匹配
					{
						Log.d("read",iRet + "-----iRet");
						// iRet counts down from the number of bytes read, so the seven expected
						// bytes are matched against the last seven received. With 9 bytes read,
						// positions 6..0 meet cEnable[8]..cEnable[2].
						for (int i = 6; i >= 0; i--)
						{
							// Only a mismatch at position 5 changes the result: if that byte is
							// the digit '3', the method returns 3. Mismatches elsewhere still end
							// in 0.
							if (cCMDReturn[i] != cEnable[--iRet])
							{
								// 第6位不符时返回该位的数字
								if (i == 5)
									return cEnable[iRet] - '0';
							}
						}
						return 0;
					}
				}
				break;
			}
			case 3:
			{
				cCMDQueryCMD[2] = 3;
				iRet = m_objPort.WriteToPort(cCMDQueryCMD, 0, 3); // 用于指定发送目标打印机状态信息
				Thread.sleep(1000);
				Log.d("read",new String(cData, "gb2312")+ "-----clearRecv2");
				if (iRet > 0)
				{
					iRet = 2;
					byte[] cEnable = new byte[2];
					if (m_objPort.ReadFromPort(cEnable, iRet) >= 2)
					{
						int sedai = cEnable[0] * 256 + cEnable[1] & 0xff;
						Log.d("read",sedai + "-------sedai -----");
						// Unsigned big-endian value of the two bytes: 0x01 and 0x2C give 1 * 256 +
						// 44 = 300.
						return (cEnable[0] & 0xff) * 256 + (cEnable[1] & 0xff);
					}
				}
				break;
			}
			case 4:
			{
				cCMDQueryCMD[2] = 4;
				iRet = m_objPort.WriteToPort(cCMDQueryCMD, 0, 3); // 用于指定发送目标打印机状态信息
				Thread.sleep(1000);
				Log.d("read",new String(cData, "gb2312")+ "-----clearRecv2");
				if (iRet > 0)
				{
					iRet = 4;
					byte[] cEnable = new byte[4];
					if (m_objPort.ReadFromPort(cEnable, iRet) >= iRet) // 读取的数据不少于所需要的数据
					{
						// Four zero bytes return 0. Otherwise the bytes are echoed back in a
						// seven-byte command and returned big-endian: 00 00 01 02 gives 258, and a
						// top byte of 0x80 or more makes the int negative.
						for (int i = 0; i < iRet; i++)
						{
							if (cEnable[i] != 0x00)
							{
								byte[] Mac = { 29, (byte) 132, 6, cEnable[0],
										cEnable[1], cEnable[2], cEnable[3] };
								m_objPort.WriteToPort(Mac, 0, 7);
								int a = 0;
								for (int j = 0; j < cEnable.length; j++)
								{
									a += (cEnable[j] & 0xff) << (8 * ((cEnable.length - 1) - j));
								}
								return a;
							}
						}
						return 0;
					}
				}
				break;
			}
			default:
				return 1;
			}
			return 1;

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		finally
		{
			m_objPort.WriteToPort(cCMDQueryEnd,0, 10);
		}

		return 1;
	}

	/*
	 * func:获取打印机基本状态信息 param: void return: int 打印机状态标识
	 */
	public int makeQueryPrinterStatus()
	{
		// Query and expected reply come from configuration; without either it returns 1. It also
		// returns 1 when the write fails or the reply is short. Otherwise it returns 0, or 3 when
		// the first differing byte holds 0x72.
		if (m_objPort == null)
			return 1;
		byte[] cData = new byte[256];
		int ret = 1;
		m_objPort.ReadFromPort(cData); // 清缓存
		byte[] cCMDQueryCMD = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, "status", null, null, null); // 获取打印机返回值的标识符
		byte[] cCMDReturn = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, "statusreply", null, null, null); // 获取期望的打印机返回值
		if (cCMDQueryCMD == null) // 如果标识符为空
			return ret;
		if (cCMDReturn == null) // 如果打印机返回值为空
			return ret;
		byte[] cEnable = new byte[cCMDReturn.length * 2];
		if (m_objPort.WriteToPort(cCMDQueryCMD, 0, cCMDQueryCMD.length) > 0) // 检测打印机连接是否正常
		{
			if (m_objPort.ReadFromPort(cEnable, cCMDReturn.length) >= cCMDReturn.length)
			{
				Log.d("read",cEnable[0] + "-----dataRecv[0]");
				ret = 0;
				for (int i = 0; i < cCMDReturn.length && i <= cCMDReturn.length; i++) // 判断打印机返回值是否与期望值设定相同
				{
					if (cCMDReturn[i] != cEnable[i])
					{
						if (cEnable[i] == 0x72)
						{
							ret = 3;
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	public int makeQueryStatus(boolean bInput, int nTimeOut)
	{
		// With bInput false, a new challenge is sent. nextInt(95) + 32 gives values 32 to 126.
		// Returns 1 without a port and 0 when the write fails. With bInput true, the challenge
		// from an earlier false call is reused, so cmdParas must already be set.
		if (bInput == false)
		{

			Random rand = new Random();
			Time t = new Time();
			t.setToNow();

			int a1 = rand.nextInt(95)+32;
			int a2 = rand.nextInt(95)+32;
			int a3 = rand.nextInt(95)+32;
			int a4 = rand.nextInt(95)+32;
			if (m_objPort == null)
				return 1;

			cmdParas = new Integer[4]; 
			cmdParas[0] = a1;
			cmdParas[1] = a2;
			cmdParas[2] = a3;
			cmdParas[3] = a4;

			byte[] cEnable = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, "id", cmdParas, null, null); // 获取语句相应的字节流数据
			if (cEnable != null)
			{
				state = m_objPort.WriteToPort(cEnable, 0, cEnable.length); // 将指令发送给打印机
				if (state <= 0)
				{
					state = 0;
					return state;
				}
			}
		}

		// Values 65, 66, 67 and 68 give "553465666768". Reply bytes are appended as their decimal
		// values, so the match is on those digits rather than on characters.
		String verify = "5534" + String.valueOf(cmdParas[0]) + String.valueOf(cmdParas[1])
				+ String.valueOf(cmdParas[2]) + String.valueOf(cmdParas[3]);
		String received = "";
		byte[] buf = new byte[14];
		// bak keeps every byte received: at most 7 a pass.
		byte[] bak = new byte[7 * Math.max(0, nTimeOut / 500)];

		int n = 0;
		int zero = 0;
		// Polls nTimeOut / 500 times with a 50 ms sleep each. 3000 gives 6 polls, and anything
		// under 500 gives none and returns 1. An interrupted sleep does not stop the loop.
		for (int i = 0; i < nTimeOut / 500; i++)
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				state = 4;
			}

			int nRet = m_objPort.ReadFromPort(buf, 7);

			if (nRet != 0)
			{
				n = 0;
				for (int j = zero; j < zero + nRet; j++)
				{
					bak[j] = buf[n];
					received = received + buf[n++];
				}
			}
			zero = zero + nRet;

			// The text is checked only once more than 6 bytes have arrived in total; a match
			// returns 2.
			if (zero > 6)
			{
				if (received.contains(verify))
				{
					state = 2;
					return state;
				}
			}
		}

		state = 1;
		return state;

	}

	/*
	 * func:获取打印机的提示识别码 param: int nDC1 指令固定参数码1 int nDC2 指令固定参数码2 int nDC3 指令固定参数码3
	 * int nDC4 指令固定参数码4 return: int 提示识别码允许标识
	 */
	public int makeQueryStatus(int nDC1, int nDC2, int nDC3, int nDC4)
	{
		// Drains input first unless the last query matched, then writes the id command with the
		// caller's four values and reads up to 7 bytes. A match returns 2. A mismatch falls back
		// to makeQueryPrinterStatus() and returns its 0, 1 or 3. A failed write or a missing
		// command returns 1.
		if (m_objPort == null)
			return 1;

		Integer[] nParams = new Integer[4];
		nParams[0] = nDC1;
		nParams[1] = nDC2;
		nParams[2] = nDC3;
		nParams[3] = nDC4;

		byte[] cEnable = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, "id", nParams, null, null); // 获取语句相应的字节流数据
		String verify = "5534" + String.valueOf(nParams[0])
				+ String.valueOf(nParams[1]) + String.valueOf(nParams[2]) + String.valueOf(nParams[3]);

		if (cEnable != null)
		{
			byte[] buf = new byte[14];
			if (state != 2)
				m_objPort.ReadFromPort(buf);
			state = m_objPort.WriteToPort(cEnable, 0, cEnable.length); // 发送数据
			if (state > 0)
			{
				state = m_objPort.ReadFromPort(buf, 7); // 读取数据
				String received = "";
				// All 14 buffer bytes are appended, so unread positions add "0" digits after the
				// reply.
				for (int i = 0; i < 14; i++)
				{
					received = received + buf[i];
				}
				Log.d("read",received + "-----" + verify);
				if (received.contains(verify))
				{
					state = 2;
					return state;

				}
				else
				{
					state = makeQueryPrinterStatus();
					return state;
				}
			}
			else
			{
				state = 1;
				return state;
			}
		}
		state = 1;
		return state;

	}

	/*
	 * func:发送直接的打印数据 param: cData byte[] 数据 nStart: int 数据起始的偏移位 nLen: int 数据长度 return:
	 * int 发送的数据长度
	 */
	public int DirectData(final byte[] cData, int nStart, int nLen)
	{
		// Writes at once and bypasses the queue. There is no null check here, so a port must be
		// connected.
		return m_objPort.WriteToPort(cData, nStart, nLen); // 发送数据
	}

	/*
	 * func:获取V3打印机标识 param: str: String 校验串 return: boolean 标识是否正确
	 */
	private boolean GetPrinterV3(String str)
	{
		PrintPort objPort = new PrintPort(); // 端口设备
		byte[] cEncipherCode = { 0x1B, 'v' }; // 打印机加密指令
		byte[] cLinkVerify1 = new byte[48];
		byte[] cLinkVerify2 = new byte[9]; // 加密数据缓存
		int esc;
		boolean bResult = false;
		// Returns false when there is no key or the key ends with the port part of the device
		// string.
		if (str == null || (str != null && str.endsWith(portCheck[0]))) {
			return bResult;
		}
		else
			bResult = true;
		byte[] btSn = Utils.stringToHex(str); // 打印机密码
		try
		{
			m_objPort.WriteToPort(cEncipherCode, 0, 2); // 发送指令
			Thread.sleep(100);
			esc = m_objPort.ReadFromPort(cLinkVerify1, 48);
			if (esc == 48)
			{
				objPort._Decipher1(btSn, cLinkVerify2);
				// i runs from 47 down to 39, so reply bytes 46..38 are compared with deciphered
				// bytes 8..0. In effect reply bytes 38 to 46 must equal the nine deciphered key
				// bytes in order. The comparison runs only when exactly 48 bytes arrived.
				for (int i = 47; i > 38; i--)
				{
					if (cLinkVerify1[i - 1] != cLinkVerify2[i - 39])
					{
						bResult = false;
						break;
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		return bResult;

	}

	/*
	 * func:获取V4打印机标识 param: str: String 校验串 return: boolean 标识是否正确
	 */
	private boolean GetPrinterV4(String str)
	{
		PrintPort objPort = new PrintPort(); // 端口设备
		byte[] cEncipherCode = { 0x1B, '@', 0x1D, (byte) 0x80, 0x01 }; // 打印机加密指令
		byte[] cLinkVerify1 = new byte[17];
		byte[] cLinkVerify2 = new byte[12]; // 加密数据缓存
		int esc;
		boolean bResult = true;
		// A null or empty key fails at once. Otherwise the five-byte request is written, and
		// exactly 17 reply bytes are needed. The first 12 must equal the deciphered key, and a
		// short reply or a caught exception returns false.
		if ((str == null) || str.equals(""))
		{
			return false;
		}
		byte btSn[] = Utils.stringToHex(str); // 打印机密码
		try
		{
			m_objPort.WriteToPort(cEncipherCode, 0, 5); // 发送指令
			Thread.sleep(100);
			esc = m_objPort.ReadFromPort(cLinkVerify1, 17);
			if (esc == 17)
			{
				objPort._Decipher1(btSn, cLinkVerify2);
				for (int i = 0; i < 12; i++)
				{
					if (cLinkVerify1[i] != cLinkVerify2[i])
					{
						bResult = false;
						break;
					}

				}
			}
			else
				return false;
		}
		catch (InterruptedException e)
		{
			bResult = false;
			e.printStackTrace();
		}
		catch (IndexOutOfBoundsException e)
		{
			bResult = false;
			e.printStackTrace();
		}
		return bResult;
	}

	/*
	 * func:直接发送数据，当前不做任何处理 param: data byte[] 待发送数据
	 * return: int 始终为0
	 */
	public int directSend(byte[] data)
	{
		return 0;
	}

	/*
	 * func: 设置旋转打图参数
	 */
	public int setRotate(preDefiniation.TransferMode eTransferMode)
	{
		// Renders the canvas the same way as setPageEnd, but always closes with the configured
		// "labelrotate" command. It then sends through a new page sender, where TM_NONE and
		// unlisted modes share PageModulesNone.
		int nResultSize = 0;
		byte[] command = null;
		if (m_cmdQueue == null || m_objPort == null || m_objPort.IsConnected() == false)
		{
			return nResultSize;
		}
		if (m_graPrint != null)
		{
			int nGraphicIndex = 1;

			if (m_objConfig.GetSupportGraphic("v1"))
				nGraphicIndex = 1;
			else if (m_objConfig.GetSupportGraphic("v2"))
				nGraphicIndex = 2;
			else if (m_objConfig.GetSupportGraphic("v3"))
				nGraphicIndex = 3;
			else if (m_objConfig.GetSupportGraphic("v4"))
				nGraphicIndex = 4;
			else if (m_objConfig.GetSupportGraphic("v5"))
				nGraphicIndex = 5;
			else if (m_objConfig.GetSupportGraphic("v6"))
				nGraphicIndex = 6;
			else if (m_objConfig.GetSupportGraphic("v9"))
				nGraphicIndex = 9;

			if (photo == true)
				command = m_graPrint.GetBuffer1(nGraphicIndex);
			else if (nGraphicIndex == 5)
			{
				command = null;
				m_graPrint.GetBuffer2(nGraphicIndex, m_objPort, eTransferMode.getValue());

			}
			else
				command = m_graPrint.GetBuffer(nGraphicIndex);

			photo = false;

			if (command != null)
			{
				m_cmdQueue.add(command);
			}
		}

		command = m_cmdTextBuffer.GetCommandBuffer(m_pcPrinterName, "labelrotate", null, null, null); // 获取语句相应的字节流数据
		if ((mPageOpen && (command != null)))
		{
			m_cmdQueue.add(command);
			Log.v("ACME",
					"设置旋转xml返回长度为" + command.length);
		}
		Log.v("ACME",
				"设置旋转xml返回为空");

		switch (eTransferMode)
		{
		case TM_DT_V1:
			pm = new PageModulesDTV1(m_objPort, m_cmdQueue);
			break;
		case TM_DT_V2:
			pm = new PageModulesDTV2(m_objPort, m_cmdQueue);
			break;
		case TM_NONE:
		default:
			pm = new PageModulesNone(m_objPort, m_cmdQueue);
			break;
		}
		if (pm.SendPage(0) != 0)
		{
			nResultSize = 1;
		}
		return nResultSize;
	}
}

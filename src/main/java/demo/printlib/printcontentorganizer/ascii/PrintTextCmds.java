package demo.printlib.printcontentorganizer.ascii;

import demo.printlib.printutil.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Builds a model's commands from its command set: hex bytes, with %N for parameter N as one byte,
 * %Nw for it as two bytes (low, high), 0 when the call gives none, and %s for the data.
 */
public class PrintTextCmds
{
	private static final String DEFAULT_ENCODING = "GB2312";

	private final XMLParser mParser = new XMLParser();

	public PrintTextCmds()
	{
		mParser.SetParserType(XMLParser.ParserType.PT_COMMAND);
	}

	/*
	 * func:生成参数型指令 param: pcPrintName: String 打印机名称 pcCMD: String 指令类型 pnPARAM: Integer[]
	 * 指令参数 pcData: String 指令字符串 pcEncoding: String 字符集类型 return: byte[] 指令字节，打印机无此指令时为null
	 */
	public byte[] GetCommandBuffer(String pcPrintName, String pcCMD, Integer[] pnPARAM, String pcData, String pcEncoding)
	{
		String strTemplate = mParser.GetXMLText(pcPrintName, pcCMD);
		if (strTemplate == null)
		{
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String strToken : strTemplate.split("\\s+"))
		{
			if (strToken.equals("%s"))
			{
				if (pcData != null)
				{
					try
					{
						byte[] cData = pcData.getBytes(pcEncoding == null ? DEFAULT_ENCODING : pcEncoding);
						out.write(cData, 0, cData.length);
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
						return null;
					}
				}
			}
			else if (strToken.startsWith("%"))
			{
				boolean bWord = strToken.endsWith("w");
				int nIndex = Integer.parseInt(strToken.substring(1, strToken.length() - (bWord ? 1 : 0)));
				int nValue = pnPARAM != null && nIndex < pnPARAM.length ? pnPARAM[nIndex] : 0;
				out.write(nValue);
				if (bWord)
				{
					out.write(nValue >> 8);
				}
			}
			else
			{
				out.write(Integer.parseInt(strToken, 16));
			}
		}
		return out.toByteArray();
	}

	/*
	 * func:生成复合型指令，参数以十进制文字给出 param: pcPrintName: String 打印机名称 pcCMD: String 指令类型
	 * pnPARAMArray: ArrayList<String> 指令参数 pcData: String 指令字符串(GB2312) return: byte[] 指令字节
	 */
	public byte[] GetCommandBuffer(String pcPrintName, String pcCMD, ArrayList<String> pnPARAMArray, String pcData)
	{
		Integer[] pnPARAM = new Integer[pnPARAMArray == null ? 0 : pnPARAMArray.size()];
		for (int i = 0; i < pnPARAM.length; i++)
		{
			pnPARAM[i] = Integer.valueOf(pnPARAMArray.get(i).trim());
		}
		return GetCommandBuffer(pcPrintName, pcCMD, pnPARAM, pcData, DEFAULT_ENCODING);
	}
}

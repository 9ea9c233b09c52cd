package demo.printlib.printutil;

public class Utils
{
	/*
	 * func:十六进制字符串转为字节数组 param: str: String 如 "1B40" 或 "1B 40" return: byte[]
	 */
	public static byte[] stringToHex(String str)
	{
		String hex = str.replace(" ", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/*
	 * func:字节数组转为十六进制字符串 param: b: byte[] 数据 len: int 转换的长度 return: String 如 "1B 40"
	 */
	public static String byte2HexStr(byte[] b, int len)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++)
		{
			if (i > 0)
				sb.append(' ');
			sb.append(String.format("%02X", b[i] & 0xff));
		}
		return sb.toString();
	}
}

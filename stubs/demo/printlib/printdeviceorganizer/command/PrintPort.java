// Stand-in for the printer maker's identity check (PrintPort), which lives in its native library:
// that library can't be had and hides its code, so nothing here enciphers or deciphers. The
// request is empty and no reply is deciphered (V1, V2 read zeros against a code that is not zero;
// V3, V4 read random bytes), so no printer's answer matches and a model asking for check v2, v3 or
// v4 is refused.
package demo.printlib.printdeviceorganizer.command;

import java.security.SecureRandom;
import java.util.Arrays;

public class PrintPort
{
	public byte[] m_btCode = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

	public byte[] GetEncipherCodeV1()
	{
		return new byte[0];
	}

	public byte[] GetEncipherCodeV2()
	{
		return new byte[0];
	}

	public void DecipherFromJNI(byte[] in, byte[] out)
	{
		Arrays.fill(out, (byte) 0);
	}

	public void _Decipher1(byte[] key, byte[] out)
	{
		new SecureRandom().nextBytes(out);
	}
}

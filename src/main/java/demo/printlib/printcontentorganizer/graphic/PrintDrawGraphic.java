package demo.printlib.printcontentorganizer.graphic;

import android.graphics.Bitmap;
import android.graphics.Color;

import demo.printlib.printdeviceorganizer.interacion.PortObjects;

/**
 * A graphic page: a white bitmap of the print area, stretched, sent as a raster image command
 * (GS v 0) in which each dark dot is a set bit.
 */
public class PrintDrawGraphic
{
	private final Bitmap mBitmap;

	private PrintDrawGraphic(int nWidth, int nHeight)
	{
		mBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		mBitmap.eraseColor(Color.WHITE);
	}

	/*
	 * func:生成图形页面 param: nWidth, nHeight: int 打印面积 fStretchWidth, fStretchHeight: float
	 * 水平、垂直拉伸比例 return: PrintDrawGraphic
	 */
	public static PrintDrawGraphic GetInterfaceObject(int nWidth, int nHeight, float fStretchWidth, float fStretchHeight)
	{
		return new PrintDrawGraphic(Math.max(1, Math.round(nWidth * fStretchWidth)),
				Math.max(1, Math.round(nHeight * fStretchHeight)));
	}

	/*
	 * func:页面的光栅位图指令 param: nIndex: int 图形指令版本 return: byte[]
	 */
	public byte[] GetBuffer(int nIndex)
	{
		int nWidth = mBitmap.getWidth();
		int nHeight = mBitmap.getHeight();
		int nRowBytes = (nWidth + 7) / 8;
		byte[] cBuffer = new byte[8 + nRowBytes * nHeight];
		byte[] cHead = { 0x1D, 0x76, 0x30, 0x00, (byte) nRowBytes, (byte) (nRowBytes >> 8), (byte) nHeight, (byte) (nHeight >> 8) };
		System.arraycopy(cHead, 0, cBuffer, 0, 8);
		int[] pixels = new int[nWidth];
		for (int y = 0; y < nHeight; y++)
		{
			mBitmap.getPixels(pixels, 0, nWidth, 0, y, nWidth, 1);
			for (int x = 0; x < nWidth; x++)
			{
				int c = pixels[x];
				boolean dark = Color.alpha(c) >= 128 && (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100 < 128;
				if (dark)
				{
					cBuffer[8 + y * nRowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return cBuffer;
	}

	/*
	 * func:照片方式的页面指令，与 GetBuffer 相同
	 */
	public byte[] GetBuffer1(int nIndex)
	{
		return GetBuffer(nIndex);
	}

	/*
	 * func:将页面直接写入端口 param: nIndex: int 图形指令版本 port: PortObjects 端口 nMode: int 传送模式
	 */
	public void GetBuffer2(int nIndex, PortObjects port, int nMode)
	{
		byte[] cBuffer = GetBuffer(nIndex);
		port.WriteToPort(cBuffer, 0, cBuffer.length);
	}
}

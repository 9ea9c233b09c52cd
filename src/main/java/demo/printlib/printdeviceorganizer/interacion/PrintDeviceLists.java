package demo.printlib.printdeviceorganizer.interacion;

/**
 * The USB printers that the library accepts, by vendor and product id.
 */
public class PrintDeviceLists
{
	private static final int[][] VALID_USB = { { 0x0483, 0x5720 }, { 0x0416, 0x5011 } };

	public static boolean getValidUSB(int vendorId, int productId)
	{
		for (int[] ids : VALID_USB)
		{
			if (ids[0] == vendorId && ids[1] == productId)
				return true;
		}
		return false;
	}
}

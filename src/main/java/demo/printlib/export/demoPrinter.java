package demo.printlib.export;

/**
 * Set once a printer has passed the identity check, so that PrintModules does not ask again.
 */
public class demoPrinter
{
	public static boolean verify = false;
}

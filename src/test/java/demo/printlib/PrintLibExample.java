/*
 * The test asserts nothing: each return code and the received bytes are only written to standard
 * output, for reading. The page calls run in the order PrintModules needs: connect, setPageStart,
 * commands, setPageEnd, then queries and CloseDevice. The try-with-resources closes the
 * NetworkPrinterStandIn even when a call throws.
 */
package demo.printlib;

import com.facebook.react.bridge.ReactApplicationContext;
import com.melrerix.minikshopmobileapp.MainApplicationTest;

import demo.printlib.export.preDefiniation.TransferMode;
import demo.printlib.printdeviceorganizer.command.PrintModules;
import demo.printlib.printutil.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Prints a text page and a label page on the network printer stand-in through PrintModules, then
 * asks the printer for its paper status, printing each result and the bytes the printer received.
 * Run: mvn -q test -Dtest=PrintLibExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrintLibExample {
  @Test
  public void run() throws Exception {
    // Called only for its effects; the returned module map is not used.
    MainApplicationTest.startModules(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn()) {
      PrintModules print = new PrintModules("RG-P80");
      System.out.println("printer " + print.getPrintName() + ", ConnectDevice(" + printer.address() + ") -> "
          + print.ConnectDevice(printer.address()));
      // Height 0 gives a standard-mode page, as PrintModulesTest shows for TM_NONE.
      print.setPageStart(false, 576, 0, 0, 0);
      print.SendCommand("align", new Integer[] {1}, null, null);
      print.SendCommand("text", null, "Minik Shop", "GB2312");
      System.out.println("text page: setPageEnd(TM_NONE) -> " + print.setPageEnd(TransferMode.TM_NONE, "labelend"));
      // A nonzero height opens page mode, so this page carries its own area and ends with the
      // print command.
      print.setPageStart(false, 400, 240, 0, 0);
      print.SendCommand("text", null, "Label 42", "GB2312");
      System.out.println("label page: setPageEnd(TM_DT_V1) -> " + print.setPageEnd(TransferMode.TM_DT_V1, "labelend"));
      // The printer answers the bytes 10 04 04 with 72, which PrintModulesTest expects to make
      // makeQueryPrinterStatus return 3.
      printer.answer(Utils.stringToHex("10 04 04"), Utils.stringToHex("72"));
      System.out.println("makeQueryPrinterStatus() with the paper out -> " + print.makeQueryPrinterStatus());
      byte[] received = printer.received();
      System.out.println("the printer received: " + Utils.byte2HexStr(received, received.length));
      System.out.println("CloseDevice() -> " + print.CloseDevice());
    }
  }
}

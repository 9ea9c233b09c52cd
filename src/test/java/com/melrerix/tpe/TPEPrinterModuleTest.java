/*
 * Tests TPEPrinterModule under Robolectric by taking it from the map that
 * MainApplicationTest.startModules returns, keyed by module name, and turning system power on
 * before each test. Methods that answer asynchronously get a Result, which collects the values
 * they resolve in call order, so one Result can record a whole sequence of calls. Printing is
 * checked through ShadowLog: each entry logged under the tag "TPEPrinter" is one printed line, and
 * the entries are joined back into the page.
 */
package com.melrerix.tpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.melrerix.minikshopmobileapp.AppExample;
import com.melrerix.minikshopmobileapp.MainApplicationTest;
import com.melrerix.minikshopmobileapp.MainApplicationTest.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TPEPrinterModuleTest {
  private TPEPrinterModule module;

  @Before
  public void startApp() {
    module = (TPEPrinterModule) MainApplicationTest.startModules(
        new ReactApplicationContext(RuntimeEnvironment.getApplication())).get("TPEPrinterModule");
    // Every test therefore starts with the printer powered; statusFollowsThePower turns it off
    // itself.
    module.setSystemPower(1, new Result());
  }

  private String printed(JavaOnlyMap receipt) {
    // Clearing first means only the lines logged by this print call are returned.
    ShadowLog.clear();
    module.print(receipt);
    return ShadowLog.getLogsForTag("TPEPrinter").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
  }

  @Test
  public void initPrinterResolvesPrintInitsAnswer() {
    Result result = new Result();
    module.initPrinter(3, result);
    assertEquals(List.of(PrinterModule.PRINTER_READY), result.values);
  }

  @Test
  public void statusFollowsThePower() {
    Result result = new Result();
    module.setSystemPower(0, result);
    module.checkStatus(result);
    module.initPrinter(3, result);
    module.setSystemPower(1, result);
    module.checkStatus(result);
    // Values in call order: power off resolves 0, checkStatus without power gives
    // PRINTER_NO_POWER, initPrinter without power gives it too, power on resolves 0, and
    // checkStatus then gives PRINTER_READY.
    assertEquals(List.of(0, PrinterModule.PRINTER_NO_POWER, PrinterModule.PRINTER_NO_POWER, 0, PrinterModule.PRINTER_READY),
        result.values);
  }

  @Test
  public void receiptIsLaidOutOn32ColumnsThenPrinted() {
    // Each line fits 32 columns and centred fields get equal padding, so "FAC-0042" (8 characters)
    // gets (32 - 8) / 2 = 12 spaces; a product name too long for its column goes on over the next
    // line, "Chocolate crois" then "sant" padded to 32.
    assertEquals("\n\n            FAC-0042\n\n           Minik Shop\n        12 rue des Lilas\n"
        + "       +33 1 23 45 67 89\n\nCashier: Alice\nDate: 2026-12-17 10:30\nCustomer: Bob\n\n"
        + "Payment: Card\n      Transaction: TX-981\n           Type: Sale\n\n"
        + "Chocolate crois     3 x 4.50 EUR\nsant                            \n"
        + "Espresso            2 x 7.00 EUR\n        Total: 11.50 EUR\n           Thank you!",
        printed(AppExample.receipt()));
    // Cleared again so the assertion below sees only what start logs, which is nothing.
    ShadowLog.clear();
    Result result = new Result();
    module.start(result);
    assertEquals(List.of(true), result.values);
    assertEquals(List.of(), ShadowLog.getLogsForTag("TPEPrinter"));
  }

  @Test
  public void longPriceGoesOnRightAlignedUnderAShortName() {
    JavaOnlyMap receipt = AppExample.receipt();
    // "12 x 1234567.89" is 15 characters, which with "Tea" and its padding fills all 32 columns,
    // so " EUR" no longer fits and goes on the next line right-aligned: 29 spaces and "EUR".
    JavaOnlyMap tea = JavaOnlyMap.of("name", "Tea", "quantity", 12, "price", "1234567.89");
    JavaOnlyMap withTea = JavaOnlyMap.of("products", JavaOnlyArray.of(tea));
    // The new receipt keeps the example's header and footer strings but lists the tea as its only
    // product.
    for (String key : new String[] {"number", "society", "address", "phone", "currency", "mode", "transaction", "type", "thanks"}) {
      withTea.putString(key, receipt.getString(key));
    }
    assertTrue(printed(withTea).contains("\nTea              12 x 1234567.89\n                             EUR\n"));
  }

  @Test
  public void modeSetToNullPrintsNoModeLine() {
    JavaOnlyMap receipt = AppExample.receipt();
    receipt.putString("mode", "null");
    assertEquals(List.of("Customer: Bob", "", "      Transaction: TX-981"),
        List.of(printed(receipt).split("\n")).subList(10, 13));
  }
}

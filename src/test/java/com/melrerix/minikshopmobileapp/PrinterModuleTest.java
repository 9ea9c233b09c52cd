package com.melrerix.minikshopmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.melrerix.minikshopmobileapp.MainApplicationTest.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PrinterModuleTest {
  private static final String ADDRESS = "00:11:22:33:44:55";
  private Application app;
  private BluetoothAdapter adapter;
  private BluetoothDevice printer;
  private ReactApplicationContext context;
  private PrinterModule module;

  @Before
  public void startApp() {
    app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    printer = adapter.getRemoteDevice(ADDRESS);
    shadowOf(printer).setName("Receipt printer");
    shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
    context = new ReactApplicationContext(app);
    module = (PrinterModule) MainApplicationTest.startModules(context).get("PrinterModule");
    module.initBluetoothAdapter(new Result());
  }

  /** Idles the main looper, where the operation's handler codes arrive, until the printer is connected. */
  static void awaitConnected(PrinterModule module) throws InterruptedException {
    Result connected = new Result();
    for (int i = 0; i < 500 && !connected.values.contains(true); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
      module.checkPrinterConnexion(connected);
    }
  }

  /** What the job writes to the device's RFCOMM socket, read while it writes. */
  static String printed(BluetoothDevice device, Runnable job) throws Exception {
    InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    AtomicBoolean done = new AtomicBoolean();
    Thread reader = new Thread(() -> {
      try {
        while (!done.get() || sink.available() > 0) {
          if (sink.available() > 0) {
            bytes.write(sink.read());
          }
        }
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    });
    reader.start();
    job.run();
    done.set(true);
    reader.join();
    return new String(bytes.toByteArray(), Charset.forName("GBK"));
  }

  private List<String> events() {
    shadowOf(Looper.getMainLooper()).idle();
    List<String> events = new ArrayList<>();
    for (Object[] call : context.jsCalls) {
      events.add(call[1] + " " + call[2]);
    }
    return events;
  }

  private String connectAndPrint(JavaOnlyMap receipt) throws Exception {
    module.openConn();
    module.connectToDevice(ADDRESS);
    awaitConnected(module);
    return printed(printer, () -> module.printInvoice(receipt));
  }

  @Test
  public void constantsNameTheSixEvents() {
    assertEquals(Set.of("scanStarted", "scanFinished", "NEW_DEVICE_FOUND", "DEVICE_CONNECTED", "DEVICE_DISCONNECTED",
        "DEVICE_CONNECT_STATE_CHANGE"), Set.copyOf(module.getConstants().values()));
  }

  @Test
  public void adapterSupportAndState() {
    Result result = new Result();
    module.initBluetoothAdapter(result);
    module.isBluetoothEnable(result);
    shadowOf(adapter).setEnabled(false);
    module.isBluetoothEnable(result);
    assertEquals(List.of("Bluetooth supported", true, false), result.values);
  }

  @Test
  public void bondedDevicesAreListedByNameAndAddress() {
    Result result = new Result();
    module.getBondedDevices(result);
    shadowOf(adapter).setBondedDevices(Set.of(printer));
    module.getBondedDevices(result);
    assertEquals("[[], [{name=Receipt printer, address=" + ADDRESS + "}]]", result.values.toString());
  }

  @Test
  public void scanReportsFoundDevicesThenItsEnd() {
    module.startScanning(new Result());
    assertTrue(adapter.isDiscovering());
    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    assertEquals(List.of("NEW_DEVICE_FOUND {name=Receipt printer, address=" + ADDRESS + "}", "scanFinished true"),
        events());
  }

  @Test
  public void connectionChangesReachJavaScript() {
    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
    assertEquals(List.of("DEVICE_CONNECT_STATE_CHANGE {type=DEVICE_CONNECTED, address=" + ADDRESS + "}",
        "DEVICE_CONNECT_STATE_CHANGE {type=DEVICE_DISCONNECTED, address=" + ADDRESS + "}",
        "DEVICE_CONNECT_STATE_CHANGE {type=DEVICE_DISCONNECTED}"), events());
  }

  @Test
  public void connectedPrinterPrintsTheReceipt() throws Exception {
    String sent = connectAndPrint(AppExample.receipt());
    Result result = new Result();
    module.checkPrinterConnexion(result);
    module.getDeviceState(ADDRESS, result);
    assertEquals(List.of(true, BluetoothDevice.BOND_BONDED), result.values);
    for (String line : new String[] {"FAC-0042\n\n", "\u001b!\u0008Minik Shop\n", "Cashier: Alice\n",
        "Customer: Bob\n\n", "Payment: Card\n", "Transaction: TX-981\n", "Type: Sale\n",
        "Chocolate croi   3x     4.50 EUR\n         ssant                  \n",
        "      Espresso   2x     7.00 EUR\n",
        "\u001b!\u0008\u001ba\u0002" + " ".repeat(34) + "\nTotal:        11.50 EUR           \n",
        "Thank you!\n\n\n\n\u001bd\u0002\u001dVB\u0000"}) {
      assertTrue(line, sent.contains(line));
    }
    assertTrue(sent.startsWith("\u001b@\u001d!\u0000\n\n\u001ba\u0001"));
  }

  @Test
  public void receiptLeavesOutTransactionLinesSetToNull() throws Exception {
    JavaOnlyMap receipt = AppExample.receipt();
    receipt.putString("mode", "null");
    receipt.putString("transaction", "null");
    receipt.putString("type", "null");
    String sent = connectAndPrint(receipt);
    assertTrue(sent.contains("Customer: Bob\n\n\n"));
    assertFalse(sent.contains("Payment") || sent.contains("Transaction") || sent.contains("Type"));
  }

  @Test
  public void failedConnectionPrintsNothing() throws Exception {
    printer.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
    module.openConn();
    module.connectToDevice(ADDRESS);
    for (int i = 0; i < 500 && ShadowLog.getLogsForTag("PrinterModule").stream().noneMatch(l -> l.msg.equals("connect failed...")); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Result result = new Result();
    module.checkPrinterConnexion(result);
    assertEquals(List.of(false), result.values);
    assertEquals("", printed(printer, () -> module.printInvoice(AppExample.receipt())));
  }

  @Test
  public void operationReportsConnectedThenClosed() {
    List<Integer> codes = new ArrayList<>();
    BluetoothOperation operation = new BluetoothOperation(app, new Handler(Looper.getMainLooper(), msg -> codes.add(msg.what)));
    operation.open(ADDRESS, false);
    assertTrue(operation.getPrinter().isConnected());
    operation.close();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of(BluetoothOperation.CONNECTED, BluetoothOperation.CONNECT_CLOSED), codes);
    assertFalse(operation.getPrinter().isConnected());
  }
}

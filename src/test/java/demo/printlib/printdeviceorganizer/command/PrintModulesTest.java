/*
 * Tests PrintModules, mostly for model "RG-P80", by comparing the exact bytes a
 * NetworkPrinterStandIn receives with ESC/POS sequences written out in hex. A page is built with
 * setPageStart, then SendCommand calls, and is sent by setPageEnd or setRotate; connect calls
 * return 1 on success and 0 on refusal. Bytes reach the printer asynchronously, so reads go
 * through awaitReceived, which polls, and replies the printer must send after a query come from
 * sendAfter or answer threads. Robolectric shadows stand in for Bluetooth and USB, and a temporary
 * file path is used for the serial port.
 */
package demo.printlib.printdeviceorganizer.command;

import static demo.printlib.export.preDefiniation.TransferMode.TM_DT_V1;
import static demo.printlib.export.preDefiniation.TransferMode.TM_DT_V2;
import static demo.printlib.export.preDefiniation.TransferMode.TM_NONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.melrerix.minikshopmobileapp.MainApplicationTest;

import demo.printlib.NetworkPrinterStandIn;
import demo.printlib.printutil.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrintModulesTest {
  /** The text page: standard mode, bold on, "Hello". */
  private static final byte[] TEXT_PAGE = Utils.stringToHex("1B40 1B4501 48656C6C6F");
  /**
   * Both are made fresh for each test and closed after it.
   */
  private NetworkPrinterStandIn printer;
  private PrintModules print;

  @Before
  public void startApp() throws Exception {
    MainApplicationTest.startModules(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    printer = new NetworkPrinterStandIn();
    print = new PrintModules("RG-P80");
  }

  @After
  public void stopPrinter() throws Exception {
    // Runs after every test, even a failed one, so no connection or listening printer carries over
    // to the next test.
    print.CloseDevice();
    printer.close();
  }

  private byte[] awaitReceived(int length) throws InterruptedException {
    // Polls up to 300 times every 10 ms, about 3 seconds, and returns whatever arrived even if
    // short, so a failed assertion shows the bytes that did come.
    for (int i = 0; i < 300 && printer.received().length < length; i++) {
      Thread.sleep(10);
    }
    return printer.received();
  }

  /** Sends bytes from another thread once the printer has received the given count and a wait has passed. */
  private Thread sendAfter(int received, long waitMs, byte[] bytes) {
    // Runnable cannot throw checked exceptions, so failures are wrapped unchecked below.
    Thread thread = new Thread(() -> {
      try {
        awaitReceived(received);
        Thread.sleep(waitMs);
        printer.send(bytes);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    thread.start();
    return thread;
  }

  private static UsbManager usbManager() {
    return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
  }

  private static UsbInterface printerInterface() {
    // Bulk IN endpoint 0x81 and OUT endpoint 0x01, each with 64-byte packets, on an interface of
    // the USB printer class.
    UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
    UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
    UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
    usbInterface.setEndpoints(new Parcelable[] {in, out});
    return usbInterface;
  }

  /** A USB printer of a maker that PrintDeviceLists accepts. */
  private static UsbDevice usbPrinter(UsbInterface... interfaces) {
    // Called with no interfaces it makes a configuration without any, which
    // usbPrinterIsNotOpenedWithoutPermissionOrAnInterface uses.
    UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
    configuration.setInterfaces(interfaces);
    return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "maker", "printer",
        "1.0", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
  }

  /**
   * Width 576 and height 0 make a standard-mode page; bold 1 and "Hello" become TEXT_PAGE, and the
   * return is setPageEnd's, 1 when sent and 0 with no device open.
   */
  private int sendTextPage(PrintModules print) {
    print.setPageStart(false, 576, 0, 0, 0);
    print.SendCommand("bold", new Integer[] {1}, null, null);
    print.SendCommand(null, null, "Hello", "GB2312");
    return print.setPageEnd(TM_NONE, "labelend");
  }

  @Test
  public void textPageReachesTheNetworkPrinterAndIsSentAgain() throws Exception {
    assertEquals(1, print.ConnectDevice(printer.address()));
    assertEquals(1, sendTextPage(print));
    assertArrayEquals(TEXT_PAGE, awaitReceived(TEXT_PAGE.length));
    // setPageSend sends the last page again, so the printer then holds two copies back to back.
    assertEquals(1, print.setPageSend());
    assertEquals(new String(TEXT_PAGE) + new String(TEXT_PAGE), new String(awaitReceived(2 * TEXT_PAGE.length)));
  }

  @Test
  public void commandsAreBuiltFromTheModelsCommandSet() throws Exception {
    print.ConnectDevice(printer.address());
    print.setPageStart(false, 576, 0, 0, 0);
    // An unknown command name returns 0 and adds nothing: the page below has no bytes for it.
    assertEquals(0, print.SendCommand("nosuchcommand", new Integer[] {1}, null, null));
    // The parameters map to 1D6850 (height 80 = 0x50), 1D7702 (width 2), and 1D6B49 with 73 = 0x49
    // and length 4, followed by "{B42" as 7B423432.
    assertEquals(1, print.SendCommand("barcode", new ArrayList<>(List.of("80", "2", "73", "4")), "{B42"));
    // GB2312 encodes the two characters as C4E3 BAC3, and the line ends with 0A.
    assertEquals(1, print.SendCommand("text", null, "\u4f60\u597d", "GB2312"));
    print.setPageEnd(TM_DT_V1, "labelend");
    byte[] page = Utils.stringToHex("1B40 1D6850 1D7702 1D6B4904 7B423432 C4E3BAC3 0A");
    assertArrayEquals(page, awaitReceived(page.length));
  }

  @Test
  public void labelPageOpensPageModeAndEndsWithThePrintCommand() throws Exception {
    print.ConnectDevice(printer.address());
    // Height 400 opens page mode (1B4C) with area 1B57: x 0, y 0, width 576 = 0x0240 and height
    // 400 = 0x0190, low byte first; the page ends with 0C.
    print.setPageStart(false, 576, 400, 0, 0);
    print.SendCommand("text", null, "A", "GB2312");
    assertEquals(1, print.setPageEnd(TM_DT_V1, "labelend"));
    byte[] label = Utils.stringToHex("1B4C 1B57 0000 0000 4002 9001 410A 0C");
    assertArrayEquals(label, awaitReceived(label.length));
  }

  @Test
  public void labelModelsPageStartCarriesRightLeftWidthAndHeight() throws Exception {
    print = new PrintModules("RG-L80");
    print.ConnectDevice(printer.address());
    print.setPageStart(false, 384, 0, 0, 0);
    // A width of 0 is refused with 0.
    assertEquals(0, print.setPageStart(0, 200, 16, 8));
    // The page is 320 wide and 200 high at x 16, y 8: 1B57 1000 0800 4001 C800, and this call
    // opens page mode although the page was started with height 0.
    assertEquals(1, print.setPageStart(320, 200, 16, 8));
    print.SendCommand("text", null, "Lot 5", "GB2312");
    print.setPageEnd(TM_DT_V1, "labelend");
    byte[] page = Utils.stringToHex("1B40 1B4C 1B57 1000 0800 4001 C800 4C6F742035 0A");
    assertArrayEquals(page, awaitReceived(page.length));
  }

  @Test
  public void graphicPageIsSentAsARasterImageInBlocks() throws Exception {
    print.ConnectDevice(printer.address());
    // 16 dots wide is 16 / 8 = 2 bytes per row and 2 rows high, hence 1D7630 mode 00, 0200, 0200
    // and 2 x 2 = 4 blank bytes, then 0C.
    print.setPageStart(true, 16, 2, 0, 0);
    assertEquals(1, print.setPageEnd(TM_DT_V2, "labelend"));
    byte[] graphic = Utils.stringToHex("1B40 1D7630 00 0200 0200 00000000 0C");
    assertArrayEquals(graphic, awaitReceived(graphic.length));
  }

  @Test
  public void rotatedPageEndsWithTheRotateCommand() throws Exception {
    print.ConnectDevice(printer.address());
    print.setPageStart(false, 8, 8, 0, 0);
    // setRotate sends the page in place of setPageEnd, adding 1B5401 before the closing 0C.
    assertEquals(1, print.setRotate(TM_NONE));
    byte[] page = Utils.stringToHex("1B4C 1B57 0000 0000 0800 0800 1B5401 0C");
    assertArrayEquals(page, awaitReceived(page.length));
  }

  @Test
  public void samePageReachesBluetoothUsbAndSerialPorts() throws Exception {
    // Bluetooth needs this permission granted before a MAC address can be connected.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    String mac = "00:11:22:33:44:66";
    assertEquals(1, print.ConnectDevice(mac));
    sendTextPage(print);
    // Reads the bytes the shadowed RFCOMM socket for that device was given.
    InputStream bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        .createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
    assertArrayEquals(TEXT_PAGE, bluetooth.readNBytes(TEXT_PAGE.length));
    print.CloseDevice();

    // The final true grants USB permission for the device; the name "usb" makes ConnectDevice look
    // for a USB printer.
    shadowOf(usbManager()).addOrUpdateUsbDevice(usbPrinter(printerInterface()), true);
    assertEquals(1, print.ConnectDevice("usb"));
    sendTextPage(print);
    // The open connection is reached by reflection through PrintModules's private m_objPort field
    // and that port's mConnection.
    UsbDeviceConnection connection = ReflectionHelpers.getField(ReflectionHelpers.getField(print, "m_objPort"), "mConnection");
    assertArrayEquals(TEXT_PAGE, shadowOf(connection).getOutgoingDataStream().readNBytes(TEXT_PAGE.length));
    print.CloseDevice();
    // closing released the interface: the connection takes no more data
    assertEquals(-1, connection.bulkTransfer(null, new byte[1], 1, 0));

    // A path ending in dev/ttyS1 under a temporary folder, whose parent folders are made first, is
    // opened as a serial port, so the page lands in that file.
    File serial = new File(Files.createTempDirectory("serial").toFile(), "dev/ttyS1");
    serial.getParentFile().mkdirs();
    assertEquals(1, print.ConnectDevice(serial.getPath()));
    sendTextPage(print);
    assertArrayEquals(TEXT_PAGE, Files.readAllBytes(serial.toPath()));
  }

  @Test
  public void usbPrinterIsNotOpenedWithoutPermissionOrAnInterface() {
    // Permission false: the connect is refused.
    shadowOf(usbManager()).addOrUpdateUsbDevice(usbPrinter(printerInterface()), false);
    assertEquals(0, print.ConnectDevice("usb"));
    // Permission granted but the device has no interface: refused as well.
    shadowOf(usbManager()).addOrUpdateUsbDevice(usbPrinter(), true);
    assertEquals(0, print.ConnectDevice("usb"));
    print.setPageStart(false, 576, 0, 0, 0);
    // With nothing connected the page cannot be sent, so setPageEnd returns 0.
    assertEquals(0, print.setPageEnd(TM_NONE, "labelend"));
  }

  @Test
  public void modelAskingForCheckV2IsRefused() {
    // Refused for this model even though the printer is listening.
    assertEquals(0, new PrintModules("RG-P80V2").ConnectDevice(printer.address()));
  }

  @Test
  public void statusQueriesReadThePrintersReply() throws Exception {
    // Before any connection this query returns 1.
    assertEquals(1, print.makeQueryPrinterStatus());
    print.ConnectDevice(printer.address());
    // Reply 0x12 to 10 04 04 gives 0, and reply 0x72 gives 3.
    printer.answer(Utils.stringToHex("100404"), Utils.stringToHex("12"));
    assertEquals(0, print.makeQueryPrinterStatus());
    printer.answer(Utils.stringToHex("100404"), Utils.stringToHex("72"));
    assertEquals(3, print.makeQueryPrinterStatus());
    // The two-byte reply is read high byte first: 0x01 * 256 + 0x2C = 300.
    printer.answer(new byte[] {29, (byte) 132, 3}, new byte[] {0x01, 0x2C});
    assertEquals(300, print.makeQueryPrinterStatus(3));
    // This query's reply is a zero-terminated ASCII string.
    printer.answer(new byte[] {29, (byte) 132, 2}, new byte[] {'1', '1', '6', '0', '0', '3', 0});
    assertEquals(3, print.makeQueryPrinterStatus(2));
    // Four bytes high first: 0, 0, 1, 0 is 0x00000100 = 256.
    printer.answer(new byte[] {29, (byte) 132, 4}, new byte[] {0, 0, 1, 0});
    assertEquals(256, print.makeQueryPrinterStatus(4));
    byte[] end = {29, 26, 27, 28, 29, 77, 79, 68, 69, 2};
    // No length is awaited for these bytes, so a fixed wait lets them arrive before the last ten
    // are compared.
    Thread.sleep(200);
    byte[] received = printer.received();
    assertArrayEquals(end, Arrays.copyOfRange(received, received.length - 10, received.length));
  }

  @Test
  public void identifierQueryMatchesTheChallengeItSent() throws Exception {
    print.ConnectDevice(printer.address());
    // a reply that never matches, three passes long
    Thread noise = sendAfter(6, 0, new byte[21]);
    // The query is 6 bytes; the noise reply never matches, and the call then returns 1.
    assertEquals(1, print.makeQueryStatus(false, 5000));
    noise.join();
    // Bytes received so far, so the answer thread below can find the second query after them.
    int asked = printer.received().length;
    Thread answer = new Thread(() -> {
      try {
        // Bytes 2 to 5 of the new 6-byte query are its challenge, and a reply of 55, 34, the
        // challenge and 0 makes the call return 2.
        byte[] id = Arrays.copyOfRange(awaitReceived(asked + 6), asked + 2, asked + 6);
        printer.send(new byte[] {55, 34, id[0], id[1], id[2], id[3], 0});
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    answer.start();
    assertEquals(2, print.makeQueryStatus(false, 5000));
    answer.join();
    printer.answer(Utils.stringToHex("1D49 41424344"), new byte[] {55, 34, 65, 66, 67, 68, 0});
    // This form sends 1D49 and the four given bytes as the challenge, so echoing 65 to 68 back
    // gives 2.
    assertEquals(2, print.makeQueryStatus(65, 66, 67, 68));
  }

  @Test
  public void rawDataGoesBothWays() throws Exception {
    print.ConnectDevice(printer.address());
    // Offset 1 and length 3 send bytes 1, 2 and 3 and return the count, 3.
    assertEquals(3, print.DirectData(new byte[] {9, 1, 2, 3, 9}, 1, 3));
    assertArrayEquals(new byte[] {1, 2, 3}, awaitReceived(3));
    printer.send(new byte[] {7, 8});
    // The third byte comes 300 ms after the printer has 3 bytes, inside the 1000 ms that
    // directReceive waits, so the buffer fills from two arrivals.
    Thread rest = sendAfter(3, 300, new byte[] {9});
    byte[] reply = new byte[3];
    assertEquals(3, print.directReceive(reply, 1000));
    rest.join();
    assertArrayEquals(new byte[] {7, 8, 9}, reply);
    // directSend returns 0 here.
    assertEquals(0, print.directSend(reply));
    assertArrayEquals(new byte[] {(byte) 0xC4, (byte) 0xE3}, print.GetStringBuffer("\u4f60", "GB2312"));
    // An encoding Java does not know gives null, not an exception.
    assertEquals(null, print.GetStringBuffer("\u4f60", "no-such-encoding"));
  }
}

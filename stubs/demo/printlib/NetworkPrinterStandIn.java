// Stand-in for a network printer, for tries and tests: it listens on loopback, keeps every byte it
// receives, and sends back the bytes it is given, at once (send) or when the bytes received so far
// end with a given request (answer; a later answer to the same request replaces it).
package demo.printlib;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkPrinterStandIn implements Closeable {
  private final ServerSocket mServer;
  private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
  private final Map<String, byte[]> mAnswers = new LinkedHashMap<>();
  private OutputStream mClient;

  public NetworkPrinterStandIn() throws IOException {
    mServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(this::serve, "network printer stand-in");
    thread.setDaemon(true);
    thread.start();
  }

  /** The port string that PrintModules.ConnectDevice takes: "127.0.0.1:port". */
  public String address() {
    return mServer.getInetAddress().getHostAddress() + ":" + mServer.getLocalPort();
  }

  public synchronized byte[] received() {
    return mReceived.toByteArray();
  }

  public synchronized void answer(byte[] request, byte[] reply) {
    mAnswers.put(new String(request, StandardCharsets.ISO_8859_1), reply);
  }

  public synchronized void send(byte[] reply) throws IOException {
    mClient.write(reply);
    mClient.flush();
  }

  private void serve() {
    try {
      while (true) {
        try (Socket socket = mServer.accept()) {
          synchronized (this) {
            mClient = socket.getOutputStream();
          }
          InputStream in = socket.getInputStream();
          byte[] buffer = new byte[4096];
          for (int n; (n = in.read(buffer)) > 0; ) {
            received(buffer, n);
          }
        }
      }
    } catch (IOException e) {
      // closed
    }
  }

  private synchronized void received(byte[] buffer, int n) throws IOException {
    mReceived.write(buffer, 0, n);
    String all = mReceived.toString(StandardCharsets.ISO_8859_1);
    for (Map.Entry<String, byte[]> answer : mAnswers.entrySet()) {
      if (all.endsWith(answer.getKey())) {
        send(answer.getValue());
      }
    }
  }

  @Override
  public void close() throws IOException {
    mServer.close();
  }
}

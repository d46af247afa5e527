/*
 * Tests PushedImage against a throwaway server from serve, which sends a status text ending in a
 * zero byte and then frames. Each frame is a 4-byte length, least significant byte first, followed
 * by that many bytes. frame and concat build the byte parts, and each separate serve argument
 * arrives a second after the one before. The tests cover frames read until end of stream, a length
 * split across writes, Stop ending a blocked GetImage, refused statuses and unsigned length bytes.
 */
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Image;
import java.awt.Window;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;

public class PushedImageTest
{
  // Answers one client with the given parts, a second apart, then closes the connection.
  static URL serve(final byte[]... answer) throws Exception
  {
    // Port 0 lets the system pick a free port, which the returned URL reads back.
    final ServerSocket server = new ServerSocket(0);
    new Thread() {
      public void run() {
        // Only one client is accepted, and closing both sockets after the last part gives the
        // client end of stream.
        try (ServerSocket s = server; Socket client = s.accept()) {
          // Discards the request up to its first '\n' before answering.
          while (client.getInputStream().read() != '\n') {}
          OutputStream out = client.getOutputStream();
          for (int i = 0; i < answer.length; i++) {
            if (i > 0) Thread.sleep(1000);
            out.write(answer[i]);
            out.flush();
          }
        } catch (Exception e) {
        }
      }
    }.start();
    return new URL("http://localhost:" + server.getLocalPort() + "/");
  }

  static byte[] frame(byte[] image)
  {
    int n = image.length;
    // For n = 300 the prefix is 0x2C, 0x01, 0, 0; copyOf pads with zeros to 4 + n, and arraycopy
    // then fills in the image.
    byte[] b = Arrays.copyOf(new byte[] {(byte)n, (byte)(n >> 8), (byte)(n >> 16), (byte)(n >> 24)}, 4 + n);
    System.arraycopy(image, 0, b, 4, n);
    return b;
  }

  static byte[] concat(byte[]... parts)
  {
    byte[] all = new byte[0];
    for (byte[] p : parts) {
      int at = all.length;
      all = Arrays.copyOf(all, at + p.length);
      System.arraycopy(p, 0, all, at, p.length);
    }
    return all;
  }

  @Test
  public void readsFramesAfterAcceptedStatusUntilEndOfStream() throws Exception
  {
    byte[] small = {(byte)0xFF, (byte)0xD8, 1, 2, 3};
    byte[] large = new byte[200000];
    // The seed fixes the bytes, and 200000 needs the third length byte: 0x40, 0x0D, 0x03, 0.
    new java.util.Random(1).nextBytes(large);
    PushedImage pi = new PushedImage(serve(concat("4.0 \0".getBytes("US-ASCII"), frame(small), frame(large))));
    assertTrue(pi.connect());
    assertNotNull(pi.GetImage());
    assertArrayEquals(small, pi.byteBuffer);
    assertNotNull(pi.GetImage());
    assertArrayEquals(large, pi.byteBuffer);
    // The server closed after the second frame, so the next GetImage returns null.
    assertNull(pi.GetImage());
  }

  @Test
  public void readsLengthPrefixSplitAcrossPackets() throws Exception
  {
    byte[] image = new byte[300];
    byte[] framed = frame(image);
    // The first packet holds the status and one length byte; the other three arrive a second
    // later.
    PushedImage pi = new PushedImage(serve(concat("4.0 \0".getBytes("US-ASCII"), Arrays.copyOf(framed, 1)),
        Arrays.copyOfRange(framed, 1, framed.length)));
    assertTrue(pi.connect());
    assertNotNull(pi.GetImage());
    assertArrayEquals(image, pi.byteBuffer);
  }

  @Test
  public void stopEndsGetImageBlockedWaitingForFrame() throws Exception
  {
    // As a separate part, the frame comes a second after the status, so GetImage is still waiting
    // when Stop runs at about 200 ms.
    final PushedImage pi = new PushedImage(serve("4.0 \0".getBytes("US-ASCII"), frame(new byte[] {1, 2, 3})));
    assertTrue(pi.connect());
    final Image[] got = {null};
    Thread reader = new Thread() {
      public void run() {
        got[0] = pi.GetImage();
      }
    };
    reader.start();
    Thread.sleep(200);
    pi.Stop();
    reader.join();
    assertNull(got[0]);
  }

  @Test
  public void refusesStatusWithoutZeroByte() throws Exception
  {
    // The status ends in '\n' instead of a zero byte.
    assertFalse(new PushedImage(serve("4.0 \n".getBytes("US-ASCII"))).connect());
  }

  @Test
  public void refusesVersionBelowFourWithErrorBox() throws Exception
  {
    final AtomicBoolean boxShown = new AtomicBoolean();
    // Every 100 ms, disposes any showing Dialog and records that one was shown.
    Thread closer = new Thread() {
      public void run() {
        while (!boxShown.get()) {
          for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing()) {
              boxShown.set(true);
              w.dispose();
            }
          }
          try { Thread.sleep(100); } catch (InterruptedException e) { return; }
        }
      }
    };
    closer.start();
    assertFalse(new PushedImage(serve("3.0 \0".getBytes("US-ASCII"))).connect());
    assertTrue(boxShown.get());
    closer.interrupt();
  }

  @Test
  public void fourByteToIntReadsBytesAbove127AsUnsigned()
  {
    // 0xFF + 0x80 * 256 + 1 * 65536 = 255 + 32768 + 65536 = 98559; read as signed, the first two
    // bytes would be -1 and -128.
    assertEquals(98559, new PushedImage(null).FourByteToInt(new byte[] {(byte)0xFF, (byte)0x80, 1, 0}));
  }
}

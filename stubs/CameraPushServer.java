/*
 * Stand-in for the camera server, not the real one: a small push server for trying the applet.
 * It listens on a port on this machine and serves one client at a time: it reads the request line
 * the applet sends, answers the version status followed by a zero byte, then pushes the JPEG files
 * named on its command line in turn, each framed by its length in 4 bytes (least significant
 * first), pausing a second before each frame, until the client closes.
 *
 * java stubs/CameraPushServer.java [--version 4.0] [--frames N] PORT FILE.jpg...
 *   --version  the status to answer (default 4.0; below 4 the applet refuses it)
 *   --frames   send N frames, then close the stream (default: no limit)
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CameraPushServer {
  public static void main(String[] args) throws Exception {
    String version = "4.0";
    int frames = -1, a = 0;
    for (; args[a].startsWith("--"); a += 2) {
      if (args[a].equals("--version")) version = args[a + 1];
      else if (args[a].equals("--frames")) frames = Integer.parseInt(args[a + 1]);
    }
    ServerSocket server = new ServerSocket(Integer.parseInt(args[a++]), 5, InetAddress.getLoopbackAddress());
    byte[][] jpegs = new byte[args.length - a][];
    for (int i = 0; i < jpegs.length; i++) jpegs[i] = Files.readAllBytes(Paths.get(args[a + i]));
    System.out.println("Pushing " + jpegs.length + " file(s) on port " + server.getLocalPort());
    for (;;) {
      try (Socket s = server.accept()) {
        InputStream in = s.getInputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {}
        OutputStream out = s.getOutputStream();
        out.write((version + " ").getBytes("US-ASCII"));
        out.write(0);
        out.flush();
        for (int n = 0; ; n++) {
          Thread.sleep(1000);
          if (n == frames) break;
          byte[] jpeg = jpegs[n % jpegs.length];
          int len = jpeg.length;
          out.write(new byte[] {(byte) len, (byte) (len >> 8), (byte) (len >> 16), (byte) (len >> 24)});
          out.write(jpeg);
          out.flush();
        }
        System.out.println("Closed the stream after " + frames + " frame(s)");
      } catch (IOException e) {
        System.out.println("Client gone: " + e);
      }
    }
  }
}

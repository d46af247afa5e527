/*
 * Runs the applet in a frame against a one-shot local server that pushes a "4.1" status and one
 * framed JPEG, with the browser side faked by dynamic proxies. The context proxy queues every
 * showStatus text, and the stub supplies the code base, the context and the parameters. The test
 * expects "0 Bytes/second" as the first status, and after stop it checks that PushedImage's socket
 * is closed.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class JavaCamPushTest
{
  @Test
  public void startReadsPushedStreamAndHandsRateToHost() throws Exception
  {
    final BlockingQueue<String> status = new ArrayBlockingQueue<String>(10);
    final AppletContext context = (AppletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AppletContext.class}, (proxy, method, args) -> {
          if (method.getName().equals("showStatus")) status.offer((String)args[0]);
          return null;
        });
    // The image bytes come from target/loading.jpg, so that file must exist when the test runs.
    final URL stream = PushedImageTest.serve(PushedImageTest.concat("4.1 \0".getBytes("US-ASCII"),
        PushedImageTest.frame(java.nio.file.Files.readAllBytes(new File("target/loading.jpg").toPath()))));
    AppletStub stub = (AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AppletStub.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "isActive": return true;
            case "getCodeBase": return new File("target/").toURI().toURL();
            case "getAppletContext": return context;
            // Only "URL" gets the stream address; any other parameter name gets "true".
            case "getParameter": return args[0].equals("URL") ? stream.toString() : "true";
            default: return null;
          }
        });
    JavaCamPush applet = new JavaCamPush();
    applet.setStub(stub);
    Frame frame = new Frame();
    frame.add(applet);
    frame.setSize(320, 240);
    frame.setVisible(true);
    try {
      applet.init();
      applet.start();
      // poll returns null after ten seconds without a status, so the assertion fails instead of
      // waiting forever.
      assertEquals("0 Bytes/second", status.poll(10, TimeUnit.SECONDS));
      applet.stop();
      // pushedImage is read by reflection because the test has no other way to reach it.
      Field pushedImage = JavaCamPush.class.getDeclaredField("pushedImage");
      pushedImage.setAccessible(true);
      assertTrue(((PushedImage)pushedImage.get(applet)).socket.isClosed());
    } finally {
      // Runs in finally so that a failed assertion still stops the applet before the frame is
      // disposed.
      applet.stop();
      frame.dispose();
    }
  }
}

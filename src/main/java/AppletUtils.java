/*
 * Opens a new visible frame and shows a modal error dialog over it, which blocks the caller until
 * the dialog closes.
 */
import java.applet.Applet;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;

public class AppletUtils
{
  public static void Error(Applet a)
  {
    Frame frame = new Frame();
    Dialog dlg = new Dialog(frame,"JavaCamPush Error", true);
    frame.setVisible(true);

    dlg.add("North", new Label("Hello!"));
    dlg.show();  
  }

}

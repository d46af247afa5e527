/*
 * Builds and shows a modal, fixed-size About box: a read-only text area with the version and the
 * two applet parameters, above an Ok button. Each constructor calls BuildDialog, and its final
 * show() blocks, so the constructor returns only after Ok or the close box has run EndDialog.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class About extends Dialog implements ActionListener 
{
  /**
   * Inserted into the Version line of the text. The applet's main prints its own, separate version
   * string.
   */
  String strVersion = "2.0";
  
  public void EndDialog(){
  	setVisible(false);
    dispose();
  }
  
  public void BuildDialog()
  {
    Container c;
    Button button;
    TextArea ta = new TextArea(11, 40);
    ta.setEditable(false);
    ta.setBackground(SystemColor.info);
    String strText;
    strText = "Webcam32 JavaCamPush\n";
    strText += "\n";
    strText += "Server Push streaming applet for Webcam32\n";
    strText += "Version: "+strVersion+"\n";
    strText += "\n";
    strText += "Mail: author@webcam-site.example\n";
    strText += "Web: http://www.webcam-site.example/webcam32\n";
    strText += "\n";
    strText += "Parameters:\n";
    strText += "URL\t\tURL of Webcam32 remote access port\n";
    strText += "VisibleStatus\ttrue to display streaming status\n";
    ta.setText(strText);
    addWindowListener(new WindowAdapter(){ public void windowClosing(WindowEvent e){ EndDialog(); } });
    this.add("North", ta);
    c = new Panel(new FlowLayout());
    button = new Button("Ok");
    c.add(button);
    this.add("South", c);
    button.addActionListener(this);
    this.pack();
    this.setResizable(false);
    this.show();
  }
 
  
  public About(Applet a)
  {  
      // The owner is the frame that holds the applet, found by walking up its parents.
      // ComponentUtils returns null when that top component is not a Frame.
      super(ComponentUtils.getTopLevelParent(a), "About", true);
      BuildDialog();
  }
  public About()
  {
      super(new Frame(),"About", true);
      BuildDialog();
  }
  
  
  public void actionPerformed(ActionEvent e) 
  {
    EndDialog();
  }
}

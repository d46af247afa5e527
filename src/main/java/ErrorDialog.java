/*
 * Shows a modal error box with a fixed title label above the message and an Ok button below. The
 * constructor shows the box itself, so creating one blocks the calling thread until Ok or the
 * close box calls EndDialog.
 */
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ErrorDialog extends Dialog implements ActionListener
{
  public void EndDialog(){
  	setVisible(false);
    dispose();
    getOwner().dispose();
  }
  static class Line extends Canvas
  {
    final ErrorDialog owner;
    public void paint(Graphics g)
    {
       g.drawLine(0,0,0,getSize().width);
    }
    Line(ErrorDialog dlg)
    {
      owner = dlg;
    }
  }
 
  
  
  public ErrorDialog(String strError)
  {
      // A fresh Frame is the owner, so the box needs no applet reference and can be raised from
      // the applet's stream thread, as PushedImage.connect does.
      super(new Frame(), "Error", true);
      
      Container cPanelButtons = new Panel(new FlowLayout()),
                cPanelMessage = new Panel(new GridLayout(0,1));
      cPanelMessage.add(new Label("JavaCamPush"));
      cPanelMessage.add(new MultiLine(strError));
      
      this.add("North", cPanelMessage);
      Button b = new Button("Ok");
      cPanelButtons.add(b);
      b.addActionListener(this);
      this.add("South", cPanelButtons);
      
      addWindowListener(new WindowAdapter(){
      	public void windowClosing(WindowEvent e){
        	EndDialog();
        }
      });
           
      pack();
      setResizable(false);
      show();    
  }
  
  public void actionPerformed(ActionEvent e) 
  {
    EndDialog();
  }
  
}

/*
 * Applet that shows each image a camera server pushes through PushedImage, scaled to fill the
 * applet. init reads the URL and VisibleStatus parameters and builds the popup menu. start creates
 * a fresh PushedImage and a worker thread, whose run loop fetches images until the stream ends or
 * the applet goes inactive. The worker and the UI share the image and thread fields, and
 * isWebcamThreadRunning decides both the status dot colour and which of Restart and Stop the popup
 * enables.
 */
import java.applet.Applet;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

////////////////////////////////////////////
// Java Applet to read a pushed image stream from Webcam32 and display it

public class JavaCamPush extends Applet implements Runnable, ActionListener, ItemListener
{

  private Image image = null, imageLoading;
  private Thread thread;
  private URL streamUrl;
  private PushedImage pushedImage; 
	PopupMenu popup;
  static class MenuPopupListener extends MouseAdapter { 
  	public void mousePressed(MouseEvent e)
    {
    	if (e.isPopupTrigger()) {
    	  HandlePopup(e);
      }
    }
    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
    	  HandlePopup(e);
      }
    }
    public void  HandlePopup(MouseEvent e) { 
      // Items 0 and 1 are Restart and Stop, in the order CreateMenu adds them. A running stream
      // therefore allows only Stop, and a finished one only Restart.
      if (owner.isWebcamThreadRunning() ) {
      	owner.popup.getItem(0).setEnabled(false);
        owner.popup.getItem(1).setEnabled(true);
      }else{
      	owner.popup.getItem(0).setEnabled(true);
        owner.popup.getItem(1).setEnabled(false);
      }
    owner.popup.show(e.getComponent(), e.getX(), e.getY());
	}
		JavaCamPush owner;
	    MenuPopupListener(JavaCamPush d) {
    	  owner = d;
	    }
	
	}
	
	public void stop() 
  {
    if (thread!=null){
    	thread.stop();
      thread = null;
    }
    if (pushedImage!=null){
    	pushedImage.Stop();
    }
  }


  private boolean bShowVisibleStatus = false;

  public boolean isWebcamThreadRunning() {
    if (thread == null){
    	return false;
    }
  	return thread.isAlive();
  }
  
  public void paint(Graphics g)
  {
    if (image!=null){
			// Compose the frame and the status indicator off-screen,
			// then copy the result to the screen.
			Image theImage = createImage(getSize().width, getSize().height);
			Graphics offScreenGraphics = theImage.getGraphics();
			offScreenGraphics.drawImage(
				image, 
				0, 
				0, 
				getSize().width, 
				getSize().height, 
				this);
			// The status dot is red while the worker thread is alive and yellow once it has ended.
			if (bShowVisibleStatus) {
			  if (isWebcamThreadRunning() ){
			  	offScreenGraphics.setColor(Color.red);
        } else {
          offScreenGraphics.setColor(Color.yellow);   
        }
        offScreenGraphics.fillOval(0, 0, 20, 20);
      }
			g.drawImage(
				theImage,
				0, 
				0, 
				getSize().width, 
				getSize().height, 
				this);    
    }else{
    	// With no image, this falls back to later.jpg from the code base and schedules another
    	// paint to draw it.
    	try{
        image = getImage(getCodeBase(), "later.jpg");
      	repaint();
      }
      catch(Exception e){
      }
    }
  }

  public void itemStateChanged(ItemEvent ie) {
        bShowVisibleStatus = 
            ie.getStateChange() == ItemEvent.SELECTED;
            // Repaints at once, so the dot appears or disappears without waiting for the next
            // frame.
            paint(getGraphics());
  }


  public void destroy(){
    if (thread!=null){
      thread.stop();
      thread=null;
    }
  }


  public void drawWebcamImage(){
    if (image!=null){
      // First ensure that the image we JUST downloaded is fully downloaded!
      MediaTracker mt = new MediaTracker(this);
      mt.addImage(image, 0);
      try {
        mt.waitForAll();
      } catch (Exception e){
      }



      paint(getGraphics());
    }
    
    // The rate is shown in whole units by integer division. For example, 5000 bytes per second
    // shows as 4 KBytes/second, since 5000/1024 is 4.
    if (bShowVisibleStatus){
    	int i = pushedImage.GetRate();
      if (i < 1024){
        showStatus(""+i+" Bytes/second");
      } else {
        if (i < 1048576){
          showStatus(""+(i/1024)+" KBytes/second");
        }else{
        	showStatus(""+(i/1048576)+" MBytes/second");
        }
      }
    }
  }


  public static void main(String[] args)
  {
    System.out.println("Webcam32's JavaCamPush: V1.0 beta");
  }

   public void actionPerformed(ActionEvent ae){
    // The == test matches only because CreateMenu sets these same string literals as action
    // commands, and identical literals are one interned object.
    if (ae.getActionCommand() == "about"){
      new About(this);
      return;
    }
    if (ae.getActionCommand() == "restart"){
    	restart();
      return;
    }
    if (ae.getActionCommand() == "stop"){
    	pushedImage.Stop();
      return;
    }    
  }
public void start() {
    pushedImage = new PushedImage(streamUrl);
    // The connection handshake runs in run on this new thread, not on the UI thread.
    thread = new Thread(this, "JavaCamPush");
    thread.start();
  }
  public void CreateMenu()
  {addMouseListener(new JavaCamPush.MenuPopupListener(this));
        popup = new PopupMenu("JavaCam");
        MenuItem mi;
        popup.add(mi = new MenuItem("Restart"));
        mi.addActionListener(this);
        mi.setActionCommand("restart");
        popup.add(mi = new MenuItem("Stop"));
        mi.addActionListener(this);
        mi.setActionCommand("stop");
        CheckboxMenuItem cmi;
        popup.add(cmi = new CheckboxMenuItem("Status", bShowVisibleStatus));
        cmi.addItemListener(this);
        popup.addSeparator();
        popup.add(mi = new MenuItem("About"));
        mi.addActionListener(this);
        mi.setActionCommand("about");
       
        add(popup);

  }
    private void restart() {
  	if (thread!=null){
    	thread.stop();
      try {
      	// Waits at most two seconds for the old thread, then stop clears the field and start opens
      	// a new connection.
      	thread.join(2000);
      }catch(Exception e){
      }
    }
    stop();
    start();  
  }


  
	public void finalize() {
    if (thread!=null){
    	thread.destroy();
    }
  }

  
  
  public void run()
  {
    // If connect fails, the first GetImage call errors inside its own catch and returns null, so
    // the loop ends at once.
    pushedImage.connect();

     for(;;){
       if (isActive() == false){ // If we can't see what we are doing, no point in transferring the images!
       	return; // This is the normal way out!
       }
       Image tempImage = pushedImage.GetImage();
       if (tempImage == null){ // No more images!
         break;
       }
       image = tempImage;
       drawWebcamImage(); // Display the image just received
     }
     
     // If the loading picture is still showing, no frame ever arrived, so this switches to
     // later.jpg.
     if (image == imageLoading){
      image = getImage(getCodeBase(), "later.jpg");
     }

    // Clearing the field before the final draw makes isWebcamThreadRunning false. The dot then
    // turns yellow and the popup enables Restart.
    thread = null;

    drawWebcamImage();
  }
 
  public void init()
  {
    imageLoading = getImage(getCodeBase(), "loading.jpg"); 
    image = imageLoading;
    setBackground(Color.white);
    String strUrl = getParameter("URL");
    String str = getParameter("VisibleStatus");    
    if (str != null) {
    	// Boolean.valueOf gives true only for "true" in any letter case; any other value turns the
    	// status display off.
    	bShowVisibleStatus = Boolean.valueOf(str).booleanValue();
    }
    try{
      streamUrl = new URL(strUrl);
    }
    catch(MalformedURLException e){
      // A null parameter also lands in this catch and gets its own message. In either case
      // streamUrl stays null.
      if (strUrl == null){
        new ErrorDialog("No URL for Webcam32 supplied");
      }else{
      	new ErrorDialog("Invalid URL format \""+strUrl+"\"");
      }  
    }
    CreateMenu();
  }
  
  
}

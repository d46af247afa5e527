/*
 * Client side of a push protocol over a plain socket. connect opens the socket, sends a one-line
 * request and checks a short numeric status line. After that, each GetImage call reads one image
 * framed by a four-byte little-endian length and decodes it. GetRate reports throughput from byte
 * and time totals that GetImage accumulates and connect resets. connect and GetImage are
 * synchronized on the instance; Stop is not, so it can close the socket under a blocked GetImage.
 */
import java.awt.Image;
import java.awt.Toolkit;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

// Reads a stream of length-prefixed images from a Webcam32 connection.

public class PushedImage
{
  volatile Socket socket = null;
  byte[] byteBuffer;
  InputStream input = null;
  URL url;
  long iTotalTimeReading = 0, iTotalBytesRead = 0;
  public PushedImage(URL url1)
  {
    url = url1;
  }
  

    public void Stop()
  {
    try {
      if (socket == null) return;
      socket.close();
    }
    catch (Exception e) {
    }
  }
  
  
  public synchronized Image GetImage()
  {
    
    Image i = null;
    byte[] b = new byte[4];
    try {
      // The prefix may arrive in pieces, so this reads until all four bytes are in. End of stream
      // before or within it gives null, which the applet's run loop treats as the last image.
      for (int iGot = 0, iPart; iGot < 4; iGot += iPart){
        if ((iPart = input.read(b, iGot, 4 - iGot)) == -1){
          return null;
        }
      }
      int iLength = FourByteToInt(b), iSize = 0;
      if (iLength < 0){
        throw new IOException("Invalid image length: " + iLength);
      }
      // The buffer grows as the image data arrives, up to the announced length.
      byteBuffer = new byte[Math.min(iLength, 65536)];
      int iRead;
      do {
        if (iSize == byteBuffer.length && iSize < iLength){
          // The buffer doubles but never past the announced length. For 200000 bytes it goes
          // 65536, then 131072, then 200000.
          byte[] grown = new byte[(int)Math.min(iLength, 2L * byteBuffer.length)];
          System.arraycopy(byteBuffer, 0, grown, 0, iSize);
          byteBuffer = grown;
        }
      	Date d = new Date();
        // Only time spent blocked in read is counted, so GetRate measures transfer and leaves out
        // decoding and drawing.
        iRead = input.read(byteBuffer, iSize, byteBuffer.length - iSize);        
        iTotalTimeReading += (new Date().getTime() - d.getTime());
        iSize += iRead;
        iTotalBytesRead += iRead;
      }while (iRead > 0 && iSize < iLength);
      i = Toolkit.getDefaultToolkit().createImage(byteBuffer);
    }
    catch (UnknownHostException e) {
      System.out.println(e.toString());
    }
    catch (IOException e) {
      System.out.println(e.toString());
    }catch(Exception e){
    	System.out.println("Unexpected: "+e.toString());
    }
    // Any failure is printed and returns null, which ends the caller's loop the same way as end of
    // stream.
    return i;
  }

  public int GetRate()
  {
    // Below one second of total read time the rate is 0. Otherwise time is cut to whole seconds,
    // so 300000 bytes over 2500 ms gives 300000/2 = 150000.
    if (iTotalTimeReading < 1000) return 0;
    return (int)(iTotalBytesRead / (iTotalTimeReading / 1000));
  }

  public void DumpToFile()
  {
    // Reads until the buffer is full or the stream ends, then writes all 64 KB of the buffer to a
    // fixed local file. Errors are ignored.
    byte[] buf = new byte[1024 * 64];
    int iTotal = 0, iRead = 0;
      
    try{
      do {
        iRead = input.read(buf, iTotal, buf.length - iTotal);
        iTotal = iTotal + iRead;
      }while (iRead > 0);
      
      FileOutputStream fos = new FileOutputStream("F:\\data.out");
      fos.write(buf);
      fos.close();
    }catch(Exception e){
    	
    }
   
    		
  }
  
  /**
   * Decodes a little-endian int with b[0] lowest, adding 256 to negative bytes to map them to
   * 0..255. So {0x10, 0x27, 0, 0} gives 39*256+16 = 10000. A top byte of 0x80 or more gives a
   * negative result, which GetImage rejects.
   */
  public int FourByteToInt(byte[] b){
    int iLength = 0;
    if (b[3] < 0){
    	iLength = iLength + (256 + b[3]);
    }else{
    	iLength = iLength + b[3];
    }
    iLength = iLength << 8;
    if (b[2] < 0){
    	iLength = iLength + (256 + b[2]);
    }else{
    	iLength = iLength + b[2];
    }
    iLength = iLength << 8;
    if (b[1] < 0){
    	iLength = iLength + (256 + b[1]);
    }else{
    	iLength = iLength + b[1];
    }
    iLength = iLength << 8;
    if (b[0] < 0){
    	iLength = iLength + (256 + b[0]);
    }else{
    	iLength = iLength + b[0];
    }
    return iLength;
  }

  public synchronized boolean connect()
  {
    iTotalTimeReading = 0;
    iTotalBytesRead = 0;   
    boolean bSuccess = false;
   try
    {
      Stop();
      socket = new Socket(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
      PrintWriter out = new PrintWriter(socket.getOutputStream());
      out.write("GET /video/javacampush WEBCAM32/1.0\n");
      out.flush();
      input = socket.getInputStream();
      bSuccess = true;
      String strBuf = ""; 
      int iBody = 0;
      int iCount = 0;
      int iHeaders[] = new int[3];
      int iHeader = 0;
      
      // Read the status line: up to three numbers separated by '.' or ' ',
      // terminated by a zero byte or end of stream.
      
      try{
        // Each '.' or ' ' parses the text before it, so "4.1 " followed by 0 stores 4 and 1.
        // Digits after the last separator are never parsed, and an empty piece makes parseInt
        // throw.
        do {
          iBody = input.read();
          if (iBody == -1){
          	iBody = 0;    // This is OK - we understand how to deal with it!
          }
          if (iBody > 31 && iBody < 127){
            if (iBody == 46 || iBody == 32){
            	if (iHeader < 3){
              	iHeaders[iHeader] = Integer.parseInt(strBuf);
                strBuf = "";
                iHeader++;
              }
            }else{
            	strBuf = strBuf + (char)iBody;
            }  
          }
        } while (++iCount < 20 &&  iBody > 31  &&  iBody < 127);
        // The loop reads at most 20 bytes and stops at the first byte outside printable ASCII.
        // Only a zero byte or end of stream is accepted as the end, so any other control byte, or
        // text still printable after 20 bytes, fails.
        if (iBody != 0){
          throw new Exception("Too short!");
        }
        if (iHeaders[0] < 4){
          new ErrorDialog("Wrong version of Webcam32");
          throw new Exception("Wrong version of Webcam32");
        }
      }catch(Exception e){
      	// Handshake failures close the socket and return false; only the version check also shows
      	// a dialog.
      	socket.close();
        System.out.println("EEK!! "+e.toString());
        return false;
      }
    }
    catch (UnknownHostException e)
    {
    // These catches run only for errors before the input stream is obtained, so bSuccess is still
    // false here.
    new ErrorDialog(e.toString());
    }
    catch (ConnectException e)
    {
    new ErrorDialog("Could not connect to Webcam32\n"+e.toString());
    }
    catch(IOException e)
    {
    new ErrorDialog(e.toString());
    }
    catch(Exception e)
    {
      new ErrorDialog(e.toString());
    }

    return bSuccess;
  }
}

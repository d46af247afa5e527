/**
 * Writes one debug message as a line to standard output.
 */
public class CDebug {
  public static void Debug(String msg){
  	System.out.println(msg);
  }
}

/*
 * Walks up a component's parent chain to its root, and returns that root only if it is a Frame,
 * otherwise null.
 */
import java.awt.Component;
import java.awt.Frame;

public class ComponentUtils {
  public static Frame getTopLevelParent(Component c){
    Component top = c;
    while (top.getParent()!=null){
    	top = top.getParent();
    }
    if (top instanceof Frame){
    	return (Frame)top;
    }
    return null;
  }
}

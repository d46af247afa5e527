/*
 * Shows a message as a column of labels, one for each piece of the text between '\n' characters,
 * so ErrorDialog can show a reason on its own line under the message.
 */
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

public class MultiLine extends Panel
{
  public MultiLine(String strText)
  {
    super(new GridLayout(0,1));
    String[] strLines = strText.split("\n");
    for (int i = 0; i < strLines.length; i++){
      add(new Label(strLines[i]));
    }
  }
}

/*
 * A form that shows a titled help text with one command; any command hands the display back to the
 * owning GameLoop. The title and text become the label and body of a single StringItem.
 */
package First;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HelpForm extends Form implements CommandListener
{
    private StringItem body;
    private GameLoop owner;
   
    public HelpForm(GameLoop owner, String title, String text)
    {
        super("帮助");
        this.owner = owner;
        try
		{
			buildBody(title, text);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void buildBody(String title, String text) throws Exception 
    {
        body = new StringItem(title, text);
        setCommandListener(this);
        addCommand(new Command("了解", Command.CANCEL, 1));
        append(body);
    }
    
    public void commandAction(Command command, Displayable display)
    {
        // Every command, whichever it is, just returns to the owner screen.
        owner.showScreen(owner);
    }
}

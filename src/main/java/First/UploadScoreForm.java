/*
 * An end-of-game form that shows the score, lets the player edit the nickname and phone (prefilled
 * from ProfileForm's static fields), and choose server or local ranking. Confirming writes these
 * back to the shared statics and submits the score through GameMenu; cancelling returns to the
 * menu without recording anything.
 */
package First;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class UploadScoreForm extends Form implements CommandListener 
{
	private StringItem scoreItem;
	private GameMenu owner = null;
	private TextField nameField, phoneField;
	private ChoiceGroup modeGroup;
	private Command okCommand;
	private int score = 0;

    public UploadScoreForm(GameMenu owner, int score) 
    {
        super("上传积分");
        this.owner = owner;
        this.score = score;
        try
		{
			this.scoreItem = new StringItem("", "您的得分:" + this.score + "分");
			// Nickname is limited to 8 characters and phone to 12 digits.
			nameField = new TextField("您的昵称:", ProfileForm.nickname, 8, TextField.ANY);
			phoneField = new TextField("您的手机号:", ProfileForm.phoneNumber, 12, TextField.NUMERIC);
			modeGroup = new ChoiceGroup("排行方式", Choice.EXCLUSIVE);
			modeGroup.append("上传到服务器", null);
			modeGroup.append("保存在本地", null);
			// Index 0 is preselected when Game.uploadToServer is set. Confirming writes the choice
			// back to that flag, and submitScore branches on it.
			modeGroup.setSelectedIndex((Game.uploadToServer ? 0 : 1), true);
			setCommandListener(this);
			okCommand = new Command("确定", Command.STOP, 1);
			addCommand(okCommand);
			addCommand(new Command("取消", Command.CANCEL, 1));
			append(this.scoreItem);
			append(this.nameField);
			append(this.phoneField);
			append(this.modeGroup);
        }
        catch (Exception e) {}
    }
	
	public void commandAction(Command command, Displayable display) 
	{
		// Any command other than the confirm command simply returns to the menu.
		if(command != this.okCommand)
		{
			owner.showScreen(owner);
		}
		else
		{
			ProfileForm.phoneNumber = phoneField.getString();
			ProfileForm.nickname = nameField.getString();
			Game.uploadToServer = modeGroup.getSelectedIndex() == 0;
			// getString yields a non-null nickname, so submitScore treats this as a real entry; an
			// empty nickname gets a default name in local mode.
			owner.submitScore(ProfileForm.nickname, this.score);
		}
	}
}

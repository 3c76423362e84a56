/*
 * A GameLoop canvas that runs the main menu and the card game under it, and persists settings plus
 * a ten-entry local ranking. Menu choices come back from handleKeyInput as action codes and either
 * open another screen or start a round on the Game controller. The game only advances while the
 * menu stage is inactive. When a game ends, an UploadScoreForm calls back into submitScore.
 * loadState and saveState share one record layout in the record store (key names, sound flag,
 * phone, nickname, upload flag, then ten name/score pairs), so the two must keep the same field
 * order.
 */
package First;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class GameMenu extends GameLoop
{
	private String[] menuItems;
	private String[] _keyNames;
	private String[] _actionLabels;
	private int score = 0;
	private String _recordStoreName = "first";
	private Game controller;
	/**
	 * Ranking kept in descending score order by insertScore; an empty name marks a free slot, and
	 * free slots stay after the occupied ones.
	 */
	private int _rankScores[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private String _rankNames[] = { "", "", "", "", "", "", "", "", "", "" };
	/**
	 * These codes are compared against the value handleKeyInput returns; 0 there means the key was
	 * not a menu action and it falls through to game controls.
	 */
	public static final int MENU_NEW_GAME = 1;
	public static final int MENU_SETTINGS = 2;
	public static final int MENU_HELP = 3;
	public static final int MENU_RANKING = 4;
	public static final int MENU_EXPRESS = 5;
	public static final int MENU_EXIT = 6;

	public GameMenu(CatMID mid)
	{
		super(mid);
		menuItems = new String[] {
				"\u65B0\u6E38\u620F", "\u8BBE\u7F6E",
				"\u5E2E\u52A9", "\u6392\u884C\u699C",
				"\u6E38\u620F\u5FEB\u8F66", "\u9000\u51FA"
		};
		_keyNames = new String[] { "\u2190", "\u2192", "\u2191", "\u2193" };
		_actionLabels = new String[] { "\u5DE6\u79FB\u52A8", "\u53F3\u79FB\u52A8", "\u9009\u62E9", "\u53D6\u6D88" };
		try
		{
			// Runs before the menu and Game exist, overwriting the default key names and ranking
			// with any stored values.
			loadState();
			super.stage = new Menu(menuItems, false, Menu.POSITION_CENTER);
			super.delay = 60;
			controller = new Game();
		} catch (Exception _ex)
		{
		}
	}

	/**
	 * When updateGame reports the game over, the score is read after reset and handed to the
	 * upload form; otherwise serviceRepaints forces the frame to be painted before the next tick.
	 */
	protected void update()
	{
		if (super.stage.isActive())
			return;
		if (controller.updateGame())
		{
			reset();
			score = controller.getPlayerScore();
			showScreen(new UploadScoreForm(this, score));
		} else
		{
			repaint();
			serviceRepaints();
		}
	}

	protected void paint(Graphics g)
	{
		// The game is drawn underneath unless the menu stage sits at the origin; super.paint then
		// draws the stage on top.
		if (!super.stage.isAtOrigin(g))
			controller.paintGame(g);
		super.paint(g);
	}

	private void showHelp()
	{
		showScreen(new HelpForm(
				this,
				"",
				"\u3010\u63cf\u8ff0\u3011\n\u4e89\u4e0a\u6e38\u6251\u514b\u6e38\u620f\u7684\u624b\u673a\u7248\u672c\u3002\n\u3010\u89c4\u5219\u3011 \n\u7531\u73a9\u5bb6\u548c\u4e09\u4e2a\u5176\u4ed6\u73a9\u5bb6\u5bf9\u6297\u3002\u4e00\u5e45\u6251\u514b\u724c54\u5f20\uff0c\u5168\u90e8\u6293\u5b8c\u540e\uff0c\u4e0a\u8f6e\u7684\u4e0a\u6e38\u5148\u51fa\u724c\uff0c\u7b2c\u4e00\u4e2a\u73a9\u5bb6\u53ef\u4ee5\u51fa\u5355\u4e2a\uff0c\u5bf9\uff0c\u4e09\u4e2a\uff0c\u70b8\u5f39\u3002\u540e\u9762\u7684\u73a9\u5bb6\u53ef\u4ee5\u2018\u5927\u2019\u6216\u2018\u8fc7\u2019\uff0c5\uff0c10\uff0cK\u4e3a\u5206\uff0c\u6700\u540e\u6700\u5927\u7684\u73a9\u5bb6\u5f97\u8be5\u8f6e\u7684\u5206\uff0c\u5e76\u5148\u51fa\u4e0b\u4e00\u8f6e\u724c\u3002\u4e00\u5c40\u4e2d\u6700\u5148\u51fa\u5b8c\u724c\u7684\u4e3a\u4e0a\u6e38\uff0c\u5956\u52b120\u5206\uff0c\u6700\u540e\u51fa\u5b8c\u7684\u4e3a\u4e0b\u6e38\uff0c\u7f5a20\u5206\u30026\u4ed8\u724c\u4e3a\u4e00\u8f6e\uff0c\u73a9\u5bb6\u6210\u7ee9\u53ef\u4ee5\u4e0a\u4f20\u7f51\u7edc\u79ef\u5206\u699c\u3002\n\u3010\u64cd\u4f5c\u3011\n\u5de6\u529f\u80fd\u952e\u5f39\u51fa\u6e38\u620f\u83dc\u5355\uff0c\u53f3\u529f\u80fd\u952e\u6682\u505c/\u6062\u590d\u6e38\u620f\u3002\n\u6309\u5de6\u3001\u53f3\u952e\u79fb\u52a8\u6307\u793a\u5149\u6807\uff0c\u6309\u4e0a\u952e\u9009\u62e9\u8981\u51fa\u7684\u724c\uff0c\u518d\u6309\u4e00\u6b21\u51fa\u724c\uff0c\u6309\u4e0b\u952e\u53d6\u6d88\u521a\u624d\u9009\u62e9\u7684\u724c\u3002\n\u201c\u8bbe\u7f6e\u201d\u83dc\u5355\u73a9\u5bb6\u53ef\u4ee5\u91cd\u65b0\u914d\u7f6e\u6309\u952e\u3002\n\u201c\u6e38\u620f\u5feb\u8f66\u201d\u53ef\u4ee5\u4e0a\u4f20\u79ef\u5206\uff0c\u5e76\u53ef\u67e5\u770b\u7f51\u7edc\u6392\u884c\u699c\u3002\n\u3010\u63d0\u793a\u3011\n\u5982\u679c\u89c9\u5f97\u8fd9\u4e2a\u6e38\u620f\u8fd8\u4e0d\u9519\u522b\u5fd8\u4e86\u901a\u8fc7\u201c\u6e38\u620f\u5feb\u8f66\u201d\u63a8\u8350\u7ed9\u597d\u53cb\uff0c\u53ef\u4ee5\u83b7\u5f97\u989d\u5916\u7684\u661f\u661f\u5154\u6e38\u620f\u79ef\u5206\u3002"));
	}

	protected void keyPressed(int keyCode)
	{
		int act = super.handleKeyInput(keyCode);
		switch (act)
		{
		case MENU_NEW_GAME:
			reset();
			// busy-wait for 300 ms before starting the round
			long start = System.currentTimeMillis();
			while (start + 300 > System.currentTimeMillis())
			{
			}
			// Starts a fresh round only after reset and the delay, then restarts the loop.
			controller.nextRound(true);
			beginRunning();
			break;

		case MENU_HELP:
			pause();
			showHelp();
			break;

		case MENU_RANKING:
			pause();
			submitScore(null, 0);
			break;

		case MENU_EXPRESS:
			pause();
			showExpress();
			break;

		case MENU_EXIT:
			saveState();
			CatMID.exitApp();
			break;

		case MENU_SETTINGS:
			pause();
			showSettings();
			break;
		}
		// Only keys that produced no menu action reach the game controls below.
		if (act != 0)
			return;
		switch (keyCode)
		{
		case KEY_SOFT_RIGHT:
			switch (super.state)
			{
			// The right soft key starts the first round straight from the initial state, without
			// going through the menu.
			case STATE_INIT:
				controller.nextRound(true);
				beginRunning();
				break;

			default:
				break;
			}
			repaint();
			break;

		default:
			// Keys are matched by their platform name against the configured names; the matching
			// index, which lines up with _actionLabels, is the action passed to the game. For
			// example, a key whose name equals _keyNames[2] calls handleAction(2).
			String actionName = getKeyName(keyCode).toUpperCase();
			for (int i = 0; i < _keyNames.length; i++)
				if (_keyNames[i].equals(actionName))
				{
					controller.handleAction(i);
					break;
				}

			break;
		}
	}

	private void showSettings()
	{
		try
		{
			KeyConfigCanvas keyConfig = new KeyConfigCanvas(this);
			keyConfig.setLabels(_actionLabels, _keyNames);
			showScreen(keyConfig);
		} catch (Exception _ex)
		{
		}
	}

	private void showExpress()
	{
		ProfileForm express = new ProfileForm(super.midlet, this);
		showScreen(express);
		express.open(null, "");
	}

	/**
	 * A null name means the ranking was opened from the menu, so nothing is recorded. On the
	 * server path, the page type carries the score only when a name is given: a score of 85 sends
	 * "SC=85". On the local path, an empty name is replaced by a default before insertion.
	 */
	public void submitScore(String myname, int score)
	{
		// Game.uploadToServer selects the server page here. When it is off, the score goes into the
		// local ranking instead.
		if (Game.uploadToServer)
		{
			saveState();
			String type = "";
			if (myname != null)
				type = "SC=" + String.valueOf(score);
			ProfileForm express = new ProfileForm(super.midlet, this);
			showScreen(express);
			express.open(ProfileForm.SCORE_PAGE, type);
		} else
		{
			if (myname != null)
			{
				if (myname.length() == 0)
					myname = "\u73A9\u5BB6";
				insertScore(score, myname);
			}
			saveState();
			showScreen(new RankScreen(_rankNames, _rankScores, this));
		}
	}

	/**
	 * Scans from the top, skipping occupied slots with a higher score. At the first empty slot it
	 * writes directly; at the first occupied slot whose score is not higher it shifts the rest
	 * down one (dropping slot 9) and writes there. For example, with 90, 70, 50, inserting 70
	 * lands at index 1 and pushes the old 70 to index 2. It returns -1 when ten entries all beat
	 * the score.
	 */
	private byte insertScore(int score, String name)
	{
		byte m = -1;
		for (byte i = 0; i < 10; i++)
		{
			if (_rankNames[i].length() != 0)
			{
				if (score < _rankScores[i])
					continue;
				for (int j = 9; j > i; j--)
				{
					_rankScores[j] = _rankScores[j - 1];
					_rankNames[j] = _rankNames[j - 1];
				}
			}

			m = i;
			_rankScores[m] = score;
			_rankNames[m] = name;
			break;
		}

		return m;
	}

	void loadState()
	{
		DataInputStream dataInput = null;
		try
		{
			RecordStore store = RecordStore.openRecordStore(_recordStoreName, true);
			// Record IDs start at 1; only the first non-empty record is read, then the loop
			// breaks.
			for (int i = 1; i < store.getNextRecordID(); i++)
			{
				if (store.getRecordSize(i) <= 0)
					continue;
				byte bytes[] = store.getRecord(i);
				if (bytes == null)
					continue;
				ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes, 0, bytes.length);
				dataInput = new DataInputStream(byteInput);
				try
				{
					// If the record is shorter than expected, the inner catch keeps whatever
					// fields were already read and leaves the rest at their previous values.
					for (int j = 0; j < _keyNames.length; j++)
						_keyNames[j] = dataInput.readUTF();

					KeyConfigCanvas.soundOn = dataInput.readBoolean();
					ProfileForm.phoneNumber = dataInput.readUTF();
					ProfileForm.nickname = dataInput.readUTF();
					Game.uploadToServer = dataInput.readBoolean();
					for (int j = 0; j < 10; j++)
					{
						_rankNames[j] = dataInput.readUTF();
						_rankScores[j] = dataInput.readInt();
					}

				} catch (Exception _ex)
				{
				}
				dataInput.close();
				break;
			}

			store.closeRecordStore();
		} catch (Exception _ex)
		{
		}
	}

	/**
	 * Serialises everything first, then deletes the whole store and recreates it with one record,
	 * so loadState's first-record read sees the latest state.
	 */
	void saveState()
	{
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(byteOutput);
		try
		{
			try
			{
				for (int j = 0; j < _keyNames.length; j++)
					dataOutput.writeUTF(_keyNames[j]);

				dataOutput.writeBoolean(KeyConfigCanvas.soundOn);
				dataOutput.writeUTF(ProfileForm.phoneNumber);
				dataOutput.writeUTF(ProfileForm.nickname);
				dataOutput.writeBoolean(Game.uploadToServer);
				for (int i = 0; i < 10; i++)
				{
					dataOutput.writeUTF(_rankNames[i]);
					dataOutput.writeInt(_rankScores[i]);
				}

				RecordStore.deleteRecordStore(_recordStoreName);
			} catch (Exception _ex)
			{
			}
			dataOutput.close();
			byte bytes[] = byteOutput.toByteArray();
			RecordStore store = RecordStore.openRecordStore(_recordStoreName, true);
			store.addRecord(bytes, 0, bytes.length);
			store.closeRecordStore();
		} catch (Exception _ex)
		{
		}
	}
}

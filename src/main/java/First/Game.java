package First;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Four players in a fixed array. Index 0 is the one driven by handleAction and is painted after
 * the others.
 */
public class Game {


	// ----------------------------------------------------------------------------
	public Game() throws Exception {
		// Images and tones load here, so a missing resource throws out of the constructor.
		titleImage = Image.createImage("/tk.png");
		tileImage = Image.createImage("/cc.png");

		sndHit = new Sound(melodyHit, Sound.FORMAT_TONE);
		sndWin = new Sound(melodyWin, Sound.FORMAT_TONE);
		sndLose = new Sound(melodyLose, Sound.FORMAT_TONE);

		board = new CardDeck();

		cards[0] = new CardPile(this.board, false, "<你>", 0);
		cards[1] = new CardPile(this.board, true, "萍萍", 1);
		cards[2] = new CardPile(this.board, true, "歪歪", 2);
		cards[3] = new CardPile(this.board, true, "皮皮", 3);

		ranking = new TrickTable();

	}

	// ----------------------------------------------------------------------------
	void playHitSound() {
		// The three sounds never overlap. A request made while any of them is playing is dropped,
		// not queued.
		if (!KeyConfigCanvas.soundOn) {
			return;
		}
		if (sndHit.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndWin.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndLose.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		sndHit.setGain(240);
		sndHit.play(1);
	}

	// ----------------------------------------------------------------------------
	void playWinSound() {
		if (!KeyConfigCanvas.soundOn) {
			return;
		}
		if (sndHit.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndWin.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndLose.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		sndWin.setGain(240);
		sndWin.play(1);
	}

	// ----------------------------------------------------------------------------
	void playLoseSound() {
		if (!KeyConfigCanvas.soundOn) {
			return;
		}
		if (sndHit.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndWin.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndLose.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		sndLose.setGain(240);
		sndLose.play(1);
	}

	// ----------------------------------------------------------------------------
	void drawMessage(String msg, Graphics g) {

		int xPos = 64;
		int yPos = 64;

		g.drawImage(this.titleImage, xPos, yPos, Graphics.HCENTER
				| Graphics.VCENTER);

		int xBox = xPos - ((titleImage.getWidth() >> 1) - 3);
		int yBox = yPos - ((titleImage.getHeight() >> 1) - 3);

		g.setColor(0);
		final Font saveFont = g.getFont();
		g.setFont(font);
		g.drawString(msg, xBox, yBox, Graphics.LEFT | Graphics.TOP);
		g.setFont(saveFont);
	}

	// ----------------------------------------------------------------------------
	int getFirstCardStatus() {
		return cards[0].getScore();
	}

	// ----------------------------------------------------------------------------
	void nextRound(boolean newGame) {

		this.gameOver = false;

		// A new game resets turn order and the round count. Otherwise round goes up by one and
		// reset(false) is passed to each player.
		if (newGame) {
			cursor = 0;
			selected = 0;
			this.active = true;
			this.round = 0;
		}

		this.board.reset();
		this.round++;

		firstPick = -1;
		lastPick = 0;

		// Messages last messageDuration calls of updateGame. The text is the phase label plus
		// "(maxRounds/round)", e.g. "(6/1)" in the first round. Past the last round the text is
		// not rebuilt.
		this.messageTimer = this.messageDuration;
		if (round <= this.maxRounds) {
			message = "" + CardDeck.actionLabels[this.board.getPhase()] + "("
					+ this.maxRounds + "/" + this.round + ")";
		}

		for (int i = 0; i < cards.length; i++) {
			cards[i].reset(newGame);
		}
		playLoseSound();
	}

	// ----------------------------------------------------------------------------
	int countFinished() {
		// Also leaves lastPick at the highest index still holding cards. With three finished, that
		// is the one player left.
		int finished = 0;

		for (int i = 0; i < cards.length; i++) {
			if (cards[i].getCardCount() <= 0) {
				finished++;
			} else {
				lastPick = i;
			}
		}

		return finished;
	}

	// ----------------------------------------------------------------------------
	boolean updateGame() {
		// Returns true only when the game is over and the last message has run out.
		for (int i = 0; i < cards.length; i++) {
			cards[i].tick();
		}
		this.ranking.animate(cards);

		// Phases advance only when no message is showing, so each message holds up play for its
		// whole duration.
		if (this.messageTimer > 0) {
			--this.messageTimer;
		} else {
			if (this.gameOver) {
				return true;
			}
			switch (this.board.getPhase()) {
			case 0:
				// -----------------------------------------------------------------------------------------
				// 准备
				if (this.board.advancePhase()) {
					this.messageTimer = messageDuration;
					this.message = CardDeck.actionLabels[this.board.getPhase()];
				}
				break;

			case 1:
				// -----------------------------------------------------------------------------------------
				// 为对手自动发牌
				if (!cards[cursor].takeFromDeck()) {
					this.messageTimer = messageDuration;
					this.message = ""
							+ cards[selected].getLabel()
							+ CardDeck.actionLabels[this.board.getPhase()];
					this.ranking.startRound(selected);
					cards[selected].activate();
					playWinSound();
				}
				// `````````````````````````````````````````````````````````````````````````````````````````
				// 发到所有牌手为止
				if ((cursor + 1) < cards.length) {
					cursor++;
				} else {
					cursor = 0;
				}
				break;

			case 2:
				// -----------------------------------------------------------------------------------------
				// 击打
				{
					// Read before resolve, so it tells whether this player had no cards before the
					// turn.
					boolean lastTime = cards[selected].getCardCount() == 0;

					if (cards[selected].resolve(this.ranking)) {

						// Records only the first player to empty their hand in this round.
						if (firstPick == -1) {
							// -------------------------------------------------------------------------------------
							// 如果这一局第一个走完牌的人
							if (cards[selected].getCardCount() <= 0) {
								firstPick = selected;
							}
						}

						// Three finished players end the round: the first gets +20, the last
						// holder gets -20, and the phase moves to 4.
						if (countFinished() >= 3) {
							// -------------------------------------------------------------------------------------
							// 最后一个人有牌
							cards[firstPick].addBonus(20);
							cards[lastPick].addBonus(-20);
							messageTimer = this.messageDuration;
							message = "" + this.cards[firstPick].getLabel()
									+ "上游";
							board.setPhase(4);
							cursor = firstPick;
							selected = lastPick;
							playWinSound();
						} else {

							if (!lastTime) {
								this.message = "";
								this.messageTimer = messageDuration >> 1;
							}

							if ((selected + 1) < cards.length) {
								selected++;
							} else {
								selected = 0;
							}
							// The hit sound plays only when the turn comes back to player 0 while
							// that player still holds cards.
							if ((selected == 0)
									&& (cards[selected].getCardCount() > 0)) {
								playHitSound();
							}
							cards[selected].activate();

							// The turn is back at the trick leader, who gets the table points.
							if (selected == this.ranking.getLeader()) {
								// -------------------------------------------------------------------------------------
								// 如果领先的一方出现
								messageTimer = this.messageDuration;
								message = ""
										+ cards[selected].getLabel()
										+ ((this.ranking.getPoints() > 0) ? "得分"
												: "最大");
								cards[selected].addBonus(this.ranking
										.getPoints());
								this.ranking.startAnimation(
										cards[selected].getOriginX(),
										cards[selected].getOriginY(), selected);
								playWinSound();
							}

						}
					}
				}
				break;

			case 4:
				// -----------------------------------------------------------------------------------------
				// 每轮结束后启动下一轮
				this.nextRound(false);
				// nextRound has already counted up, so once round 6 ends the round reads 7 and the
				// game ends.
				if (this.round > this.maxRounds) {
					this.gameOver = true;
				}
				break;
			}

		}
		return false;

	}

	// ----------------------------------------------------------------------------
	void paintGame(Graphics g) {
		// -----------------------------------------------------------------------------------------
		// 背景
		g.setColor(0x4f00);
		// Drawn for a 128x128 screen. Tiles start at 2 and step by the image size plus a 1-pixel
		// gap.
		g.fillRect(0, 0, 128, 128);
		for (int x = 2; x < 128; x += tileImage.getWidth() + 1) {
			for (int y = 2; y < 128; y += tileImage.getHeight() + 1) {
				g.drawImage(tileImage, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}

		g.setFont(font);

		// -----------------------------------------------------------------------------------------
		// 画牌
		board.paintDeal(g);

		// -----------------------------------------------------------------------------------------
		// 画对手的牌
		if (active) {

			for (int i = 1; i < cards.length; i++) {
				cards[i].paint(g);
			}
			// -----------------------------------------------------------------------------------------
			// 1墩记负
			if (board.getPhase() == 2) {
				ranking.drawTable(g);
			}
			
			// -----------------------------------------------------------------------------------------
			// 画玩家信息
			cards[0].paint(g);
		}

		// -----------------------------------------------------------------------------------------
		// 信息
		if ((this.messageTimer > 0) && (message.length() > 0)) {
			drawMessage(this.message, g);
		} else if (gameOver) {
			drawMessage("游戏结束", g);
		}

	}

	// ----------------------------------------------------------------------------
	void handleAction(int action) {

		// While a message shows, keys are ignored unless it is player 0's turn.
		if ((this.messageTimer > 0) && (this.selected != 0)) {
			return;
		}

		cards[0].handleKey(action, this.ranking);
	}

	private Image titleImage, tileImage;
	
	
    private boolean gameOver = false;

	private Sound sndHit, sndWin, sndLose;

	private byte[] melodyHit = { 2, 74, 58, 64, 4, 0, 21, 28, 78, -124, 32, 66,
			-120, 49, 66, 16, 33, 68, -106, -96, 0 };

	private byte[] melodyWin = { 2, 74, 58, 64, 4, 0, 17, 38, 70, 36, 98, 70,
			-124, 32, 66, -120, 35, 0, 0 };

	private byte[] melodyLose = { 2, 74, 58, 64, 4, 0, 17, 28, -126, 44, 39, 2,
			-112, 45, 3, 16, 55, 0, 0 };

	public static boolean soundEnabled = true;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	// ----------------------------------------------------------------------------
	// 玩家/牌
	private CardDeck board;
	
	private CardPile[] cards = { null, null, null, null };

	// ----------------------------------------------------------------------------
	// 显示信息
	private String message = "";

	// ----------------------------------------------------------------------------
	private int cursor = 0;
	private int selected = 0;
	// ----------------------------------------------------------------------------
	// 第一个出完牌的人
	private int firstPick = 0;
	private int lastPick = 0;

	// ----------------------------------------------------------------------------
	// 当前局
	private int round = 0;

	// ----------------------------------------------------------------------------
	// 总轮数
	private int maxRounds = 6;

	// ----------------------------------------------------------------------------
	// 消息显示时间
	private int messageTimer = 0;
	// ----------------------------------------------------------------------------
	// 消息显示的时间
	private int messageDuration = 12;

	// ----------------------------------------------------------------------------
	// 是否已开始游戏
	private boolean active = false;

	private TrickTable ranking;

}

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{

	MainMIDlet midlet;
	static boolean enabled = true;
	static boolean debugMode = false;

	static boolean paused = false;

	static int screenWidth = 360;

	static int screenHeight = 320;

	/**
	 * Derived once at class load from 360 x 320, giving 180 and 160. Changing screenWidth or
	 * screenHeight later does not update these.
	 */
	static int centerX = screenWidth / 2;

	static int centerY = screenHeight / 2;

	static int cameraX = centerX;

	static int cameraY = -centerY;
	
	long frameDelay = 80L;

	int animFrame = 0;

	public static final byte STATE_LOGO = 0;

	public static final byte STATE_TITLE = 1;

	public static final byte STATE_LOADING = 2;

	public static final byte STATE_PLAY = 3;

	public static final byte STATE_PLAY_ALT = 4;

	public static final byte STATE_RESULT = 5;

	public static final byte STATE_CONTINUE_PROMPT = 6;

	public static final byte STATE_WIN = 7;

	public static final byte STATE_INTRO_END = 8;

	public static final byte STATE_STAGE_SELECT = 9;

	public static final byte STATE_HELP = 10;

	public static final byte STATE_FADE = 11;

	/**
	 * The canvas starts in state 8.
	 */
	int state = 8;

	/**
	 * Values 48..57 are the character codes of '0'..'9'. KEY_T holds 84, the code of 'T'.
	 */
	public static final byte KEY_0 = 48;

	public static final byte KEY_1 = 49;

	public static final byte KEY_2 = 50;

	public static final byte KEY_3 = 51;

	public static final byte KEY_4 = 52;

	public static final byte KEY_T = 84;

	public static final byte KEY_6 = 54;

	public static final byte KEY_7 = 55;

	public static final byte KEY_8 = 56;

	public static final byte KEY_9 = 57;

	public static final byte KEY_SOFT_LEFT = -1;

	public static final byte KEY_SOFT_RIGHT = -2;

	public static final byte KEY_UP = -3;

	public static final byte KEY_DOWN = -4;

	public static final byte KEY_LEFT = -5;

	public static final byte KEY_RIGHT = -6;

	public static final byte KEY_FIRE = -7;

	public int keyAction;

	Font font;

	Image logoImage;

	Image musicIcon;

	Image titleImage;

	Image bottomImage = null;

	Image[] digitImages = new Image[10];

	Image[] buttonImages = new Image[4];

	int[] tileCounts = new int[6];

	MenuScreen loadedScreen;

	int loadedPercent;

	int bgmIndex;

	SoundPlayer soundPlayer;

	int fadeColor = 0;

	int fadeStep;

	Sprite sprite;

	int levelIndex;

	int selectedItem = -1;

	int frameCount;

	Dialog bar;

	int coins;

	int[] charWidths = new int[4];

	int levelHeight = 200;

	int world;

	int level;

	Sprite[] sprites;

	Hero currentLevel;

	Hero backdrop;

	Actor player;

	boolean gameOver;

	Sprite gameUi;

	Sprite effectSprite;

	int bonusScore;

	int[] gameUiBounds;

	int[] hudRect2;

	int lastKey = -1;

	int cursorSpeed = 6;

	int comboCount = 0;

	int cursorY = 0;

	Dialog dialog = null;

	Sprite enemySprite;

	int enemyAnim;

	Vector enemies;

	Vector activeSprites;

	Random random;

	int leftBound;

	int caseIndex;

	int gotoFlag;

	int deaths2;

	Sprite digitSprite;

	int digitAnim;

	int comboTimer;

	int comboLevel = 0;

	/**
	 * Starts at screenWidth so the combo panel begins off-screen to the right.
	 */
	int slideX = screenWidth;

	int comboTicks;

	boolean keysEnabled;

	int markAnim;

	int shotCount;

	boolean running = true;

	int overlayTimer = 0;

	int cellSize = 10;

	boolean finished;

	int fadeDone;

	boolean levelComplete;

	int dialogIndex;

	int chainCount;

	Actor boss;

	int hitCount2;

	Vector bullets;

	boolean bossShake;

	boolean bossFlag;

	int bossAnim;

	Sprite bossSprite;

	int bossFrame;

	int bossHits;

	int bossPhase;

	int lives = 3;

	Actor boss2;

	boolean hasMagnet;

	boolean hasSpeedBoost;

	boolean fireHeld;

	boolean hasRage;

	boolean flashActive;

	int flashX;

	int flashY;

	int flashAnim;

	int camMinX;

	int camMaxX;

	int camMinY;

	int curtainTop = -centerY;

	int curtainBottom = screenHeight;

	boolean bonusShown;

	int stageTimeLimit;

	int pixelX;

	boolean specialActive;

	int specialAnim;

	Profile profile;

	boolean saved;

	int savedScore;

	boolean fullScreen = false;

	int dropTimer;

	int bossDefeats;

	int comboCount2 = 0;

	int extraCounter;

	int baseSpeed = screenWidth;

	boolean menuRequested = false;

	int hitCount;

	int endX;

	int endY;

	int deaths;

	boolean hidden;

	/**
	 * Loads images and music, then starts the thread last, so run() sees midlet and profile
	 * already set.
	 */
	public GameCanvas(MainMIDlet midlet)
	{
		setFullScreenMode(true);
		titleImage = ImageLoader.load("/other/MAIN.png");
		musicIcon = ImageLoader.load("/other/music.png");
		bottomImage = ImageLoader.load("/other/006.png");
		DataFile dataFile = new DataFile();
		dataFile.open("/LogoData");
		for (int i = 0; i < digitImages.length; i++)
		{
			digitImages[i] = dataFile.getImage(i);
		}

		dataFile.open("/button");
		for (int i = 0; i < buttonImages.length; i++)
		{
			buttonImages[i] = dataFile.getImage(i);
		}
		DataFile menuFile = new DataFile();
		menuFile.open("/menuData");
		Sprite menuSprite = new Sprite(menuFile, 0);
		loadedScreen = new MenuScreen(menuSprite, midlet);
		soundPlayer = new SoundPlayer();
		soundPlayer.play("/mid/tiger.mid", 1);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		this.midlet = midlet;
		profile = new Profile("KangRi");
		new Thread((Runnable)this).start();
	}

	protected void paint(Graphics g)
	{
		g.setColor(0);
		// The fill is 640 tall, twice screenHeight, because the on-screen buttons are drawn below
		// the 320-px game area.
		g.fillRect(0, 0, screenWidth, 640);
		g.setFont(font);
		// "press OK to continue" overlay, drawn above the on-screen buttons
		if (hidden)
		{
			g.setColor(16777215);
			g.fillRect(0, 0, screenWidth, 320);
			g.setColor(0);
			g.drawString("\u89e6\u6478\u786e\u5b9a\u952e\u7ee7\u7eed\uff01", centerX, centerY, 17);
			g.drawImage(buttonImages[2], 5, screenHeight + 5, 0);
			g.drawImage(buttonImages[3], screenWidth - 5 - buttonImages[3].getWidth(), screenHeight + 5, 0);
			g.drawImage(buttonImages[1], screenWidth - buttonImages[1].getWidth() + 20, 640 - buttonImages[1].getHeight() - 70, 0);
			g.drawImage(buttonImages[0], (screenWidth - buttonImages[0].getWidth()) / 2 - 50, screenHeight + (screenHeight - buttonImages[0].getHeight()) / 2 + 30, 0);
			return;
		}
		g.drawImage(buttonImages[2], 5, screenHeight + 5, 0);
		g.drawImage(buttonImages[3], screenWidth - 5 - buttonImages[3].getWidth(), screenHeight + 5, 0);
		g.drawImage(buttonImages[1], screenWidth - buttonImages[1].getWidth() + 20, 640 - buttonImages[1].getHeight() - 70, 0);
		g.drawImage(buttonImages[0], (screenWidth - buttonImages[0].getWidth()) / 2 - 50, screenHeight + (screenHeight - buttonImages[0].getHeight()) / 2 + 30, 0);
		switch (state)
		{
		case 0:
			// The logo shows for animFrame 0..11 and a blank screen for 12..23. From 24 on, the
			// state moves to 8.
			if (animFrame < 12)
			{
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(logoImage, centerX, centerY, 3);
			}
			else if (animFrame < 24)
			{
				drawEmpty(g);
			}
			else
			{
				drawEmpty(g);
				setState((byte)8);
			}
			break;
		case 1:
			g.drawImage(titleImage, centerX, centerY, 3);
			loadedScreen.paint(g);
			// When the fade finishes, the title image and menu screen are dropped. State 9 reloads
			// the image when menuRequested is set.
			if (finished)
			{
				paintFade(g);
				if (fadeDone == 1)
				{
					titleImage = null;
					loadedScreen = null;
					finished = false;
					fadeDone = 0;
					soundPlayer.stop();
					soundPlayer.play("/mid/0.mid", -1);
					setState((byte)2);
				}
			}
			break;
		case 2:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			g.fillRect(0, screenHeight - 40, screenWidth, 4);
			// The clip limits the red fill to the first loadedPercent pixels, and the full clip is
			// restored right after.
			g.setClip(0, screenHeight - 40, loadedPercent, 4);
			ImageLoader.fillBar(g, 16711680, 0, screenHeight - 40, screenWidth, 4, 1);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(16446917);
			g.drawRect(0, screenHeight - 40, screenWidth - 1, 4);
			// loadedPercent counts filled pixels, 0..screenWidth, not percent. At 180 of 360 the
			// label shows 50.
			int percent = loadedPercent * 100 / screenWidth;
			g.drawString(new StringBuffer().append("\u52a0\u8f7d\u4e2d ...  ").append(percent).append("  % ").toString(), screenWidth / 2 - 30, screenHeight - 70, 0);

			// A LevelData is built on every paint to read stageNames. world must index that array,
			// and the level number is shown 1-based.
			if (this.bgmIndex == 1 || this.bgmIndex == 2)
			{
				g.setColor(16711680);
				LevelData levelData = new LevelData();
				String label = new StringBuffer().append("\u3010  ").append(levelData.stageNames[world]).append("   -   ").append(level + 1).append("  \u3011").toString();
				g.drawString(label, centerX - font.stringWidth(label) / 2, centerY, 0);
			}
			break;
		
		case 3:
		case 4:
			currentLevel.draw(g);
			for (int i = 0; i < activeSprites.size(); i++)
			{
				Actor actor = (Actor)activeSprites.elementAt(i);
				actor.draw(g);
				// The overhead effect plays once, for frames 0..2. Its sprite row and height
				// offset depend on player.type.
				if (actor.type == 5 && actor.frame < 3)
				{
					if (player.type == 16)
					{
						if (actor.facing == 0)
						{
							enemySprite.draw(actor.x - cameraX, actor.y - cameraY - 50, 0, actor.frame, 2, g);
						}
						else
						{
							enemySprite.draw(actor.x - cameraX, actor.y - cameraY - 50, 0, actor.frame, 0, g);
						}
					}
					else if (player.type == 21)
					{
						if (actor.facing == 0)
						{
							enemySprite.draw(actor.x - cameraX, actor.y - cameraY - 50, 4, actor.frame, 2, g);
						}
						else
						{
							enemySprite.draw(actor.x - cameraX, actor.y - cameraY - 50, 4, actor.frame, 0, g);
						}
					}
					else if (player.type == 12 || player.type == 20 || player.type == 26)
					{
						if (actor.facing == 0)
						{
							enemySprite.draw(actor.x - cameraX, actor.y - cameraY - 50, 3, actor.frame, 2, g);
						}
						else
						{
							enemySprite.draw(actor.x - cameraX, actor.y - cameraY - 50, 3, actor.frame, 0, g);
						}
					}
					else if (actor.facing == 0)
					{
						enemySprite.draw(actor.x - cameraX, actor.y - cameraY - 40, 2, actor.frame, 2, g);
					}
					else
					{
						enemySprite.draw(actor.x - cameraX, actor.y - cameraY - 40, 2, actor.frame, 0, g);
					}

					actor.frame++;
				}
				if (actor.type == 5)
				{
					// The rising marks move up 8 px per paint as riseTicks grows.
					effectSprite.draw(actor.x - 6 - cameraX, actor.y - cameraY - actor.riseTicks * 8, 31, 0, g);
					effectSprite.draw(actor.x - 2 - cameraX, actor.y - cameraY - actor.riseTicks * 8, 32, 0, g);
					effectSprite.draw(actor.x + 8 - cameraX, actor.y - cameraY - actor.riseTicks * 8, 26, 0, g);
					actor.riseTicks++;
					if (actor.status == 2)
					{
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(1114112);
						g.fillRect(actor.x - 20 - cameraX, actor.y - 65 - cameraY, 35, 3);
						g.setColor(16711680);
						int hpWidth = 0;
						if (actor.hp > 0)
						{
							// While an enemy has any health, its bar is at least 3 px wide so it
							// stays visible. With hp 5 of maxHp 100, 35 * 5 / 100 = 1, which is
							// raised to 3. At hp 0 or below the width is 0.
							hpWidth = actor.hp * 35 / actor.maxHp > 3 ? actor.hp * 35 / actor.maxHp : 3;
						}
						g.fillRect(actor.x - 20 - cameraX, actor.y - 65 - cameraY, hpWidth, 3);
					}
				}
			}
			// The effect runs bossAnim 0..5, then both flags clear. When both flags are set,
			// bossShake's frame is the one drawn.
			if (bossShake || bossFlag)
			{
				effectSprite.draw(player.x - 6 - cameraX, player.y - cameraY - bossAnim * 8, 30, 0, g);
				if (bossShake)
				{
					effectSprite.draw(player.x - 2 - cameraX, player.y - cameraY - bossAnim * 8, 34, 0, g);
				}
				else if (bossFlag)
				{
					effectSprite.draw(player.x - 2 - cameraX, player.y - cameraY - bossAnim * 8, 47, 0, g);
				}
				effectSprite.draw(player.x + 8 - cameraX, player.y - cameraY - bossAnim * 8, 37, 0, g);
				effectSprite.draw(player.x + 12 - cameraX, player.y - cameraY - bossAnim * 8, 35, 0, g);
				bossAnim++;
				if (bossAnim > 5)
				{
					bossAnim = 0;
					bossShake = false;
					bossFlag = false;
				}
			}

			// money counter, drawn digit by digit from the right
			int score = bonusScore;
			int scoreX = screenWidth - 20;
			// The do-while draws at least one digit, so a score of 0 still shows "0". Digit frames
			// start at index 10 of effectSprite, and each digit sits 10 px left of the previous
			// one.
			do
			{
				int digit = score % 10;
				score /= 10;
				effectSprite.draw(scoreX, 12, digit + 10, 0, g);
				scoreX -= 10;
			}
			while (score > 0);
			g.setColor(16510609);
			g.drawString("\u91d1\u94b1", scoreX - 15 - 10 - 30, 8, 0);
			g.drawString("\u91d1\u94b1", scoreX - 16 - 10 - 30, 7, 0);
			g.setColor(16777215);
			g.drawString("\u91d1\u94b1", scoreX - 16 - 10 - 30, 8, 0);
			gameUi.draw(0, 0, 0, 0, g);
			gameUi.draw(gameUiBounds[0], gameUiBounds[1], 1, 0, g);
			gameUi.draw(hudRect2[0], hudRect2[1], 2, 0, g);
			g.setColor(0);
			if (player.hp >= 0)
			{
				// The black bar covers the lost share of health from the right end. With maxHp
				// 100, hp 25 and a bar 80 wide, 60 px are blacked out. maxHp must not be zero, and
				// a negative hp skips the cover.
				int hpWidth = (player.maxHp - player.hp) * gameUiBounds[2] / player.maxHp;
				g.fillRect(gameUiBounds[0] + gameUiBounds[2] - hpWidth, gameUiBounds[1], hpWidth, gameUiBounds[3]);
			}
			// Same scheme for the time bar: the unused time, (timeLimit - timeUsed) / timeLimit of
			// the width, is blacked out from the right. timeLimit must not be zero.
			int timeWidth = (player.timeLimit - player.timeUsed) * gameUiBounds[2] / player.timeLimit;
			g.fillRect(hudRect2[0] + hudRect2[2] - timeWidth, hudRect2[1], timeWidth, hudRect2[3]);
			bossSprite.draw(0, screenHeight, 8, 0, g);
			for (int lifeIndex = 0; lifeIndex < lives; lifeIndex++)
			{
				bossSprite.draw(30 + 30 * lifeIndex, screenHeight - 30, 6, 0, g);
			}
			// every 5000 money buys an extra life
			if (bonusScore >= 5000)
			{
				bossSprite.draw(player.x - cameraX, player.y - cameraY, 1, bossFrame, 0, g);
				bossFrame++;
				if (bossFrame > 4)
				{
					bossFrame = 0;
					lives++;
					bonusScore -= 5000;
					bossDefeats++;
				}
			}
			if (player.type == 21 && player.step < 4)
			{
				enemySprite.draw(player.x - cameraX, player.y - cameraY - 40, 1, enemyAnim, 0, g);
				enemyAnim++;
				if (enemyAnim > 3)
				{
					enemyAnim = 0;
				}
			}
			if (flashActive)
			{
				sprites[2].draw(flashX - cameraX, flashY - cameraY, 22, flashAnim, 0, g);
				flashAnim++;
				if (flashAnim > 6)
				{
					flashActive = false;
					flashAnim = 0;
				}
			}
			if (comboLevel > 0)
			{
				g.setColor(2996140);
				g.fillRect(slideX, 26, 80, 3);
				// Counts 1..9 draw one digit and 10 or more draw two. digitAnim stops at frame 2.
				if (comboTimer > 0 && comboTimer < 10)
				{
					digitSprite.draw(slideX - 10, 70, 0, 0, g);
					digitSprite.draw(slideX - 10, 70, comboTimer, digitAnim, 0, g);
					digitAnim++;
					if (digitAnim > 2)
					{
						digitAnim = 2;
					}
				}
				else if (comboTimer >= 10)
				{
					digitSprite.draw(slideX - 10, 70, 0, 0, g);
					digitSprite.draw(slideX - 30, 70, comboTimer / 10, digitAnim, 0, g);
					digitSprite.draw(slideX - 10, 70, comboTimer % 10, digitAnim, 0, g);
					digitAnim++;
					if (digitAnim > 2)
					{
						digitAnim = 2;
					}
				}
				// slide the panel in, then back out to the right edge
				if (comboLevel == 1)
				{
					slideX -= 20;
					if (slideX <= screenWidth - 80)
					{
						slideX = screenWidth - 80;
					}
				}
				else
				{
					slideX += 20;
					if (slideX >= screenWidth)
					{
						slideX = screenWidth;
						comboTimer = 0;
						comboLevel = 0;
						comboTicks = 0;
					}
				}
			}
			// The marker shows only when deaths2 equals the third entry of the config for the
			// current world, level and gotoFlag.
			if (deaths2 == LevelData.config[world][level][gotoFlag][2])
			{
				gameUi.draw(caseIndex - 20 - cameraX, centerY + 30, 1, markAnim, 0, g);
				markAnim++;
				if (markAnim > 8)
				{
					markAnim = 0;
				}
			}
			// boss health bar on the boss stages
			if (world == 0 && level == 2 && gotoFlag == 1)
			{
				g.setColor(0);
				g.fillRect(40, screenHeight - 16, 200, 16);
				g.setColor(16776960);
				g.fillRect(41, screenHeight - 15, 198, 14);
				g.setColor(16711680);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setColor(0);
				// The clip exposes only the lost share of the red bar, which the black fill then
				// covers from the left. With hp 30 of maxHp 120, 196 - 49 = 147 px turn black and
				// 49 px of red remain. The clip is left in place for whatever paints next.
				g.setClip(42, screenHeight - 14, 196 - boss.hp * 196 / boss.maxHp, 12);
				g.fillRect(42, screenHeight - 14, 196, 12);
			}
			else if (world == 1 && level == 1 && gotoFlag == 1)
			{
				g.setColor(0);
				g.fillRect(40, screenHeight - 16, 200, 16);
				g.setColor(16776960);
				g.fillRect(41, screenHeight - 15, 198, 14);
				g.setColor(16711680);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setColor(0);
				g.setClip(42, screenHeight - 14, 196 - boss.hp * 196 / boss.maxHp, 12);
				g.fillRect(42, screenHeight - 14, 196, 12);
				bossSprite.draw(screenWidth, screenHeight, 14, 0, g);
			}
			else if (world == 3 && level == 2 && gotoFlag == 1)
			{
				g.setColor(0);
				g.fillRect(40, screenHeight - 16, 200, 16);
				g.setColor(16776960);
				g.fillRect(41, screenHeight - 15, 198, 14);
				g.setColor(16711680);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setColor(0);
				g.setClip(42, screenHeight - 14, 196 - boss.hp * 196 / boss.maxHp, 12);
				g.fillRect(42, screenHeight - 14, 196, 12);
				bossSprite.draw(screenWidth, screenHeight, 15, 0, g);
			}
			else if (world == 4 && level == 1 && gotoFlag == 1)
			{
				g.setColor(0);
				g.fillRect(40, screenHeight - 16, 200, 16);
				g.setColor(16776960);
				g.fillRect(41, screenHeight - 15, 198, 14);
				g.setColor(16711680);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setColor(0);
				g.setClip(42, screenHeight - 14, 196 - boss.hp * 196 / boss.maxHp, 12);
				g.fillRect(42, screenHeight - 14, 196, 12);
				bossSprite.draw(screenWidth, screenHeight, 13, 0, g);
			}
			else if (world == 5 && level == 1 && gotoFlag == 1)
			{
				g.setColor(0);
				g.fillRect(40, screenHeight - 16, 200, 16);
				g.setColor(16776960);
				g.fillRect(41, screenHeight - 15, 198, 14);
				g.setColor(16711680);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setColor(0);
				g.setClip(42, screenHeight - 14, 196 - boss.hp * 196 / boss.maxHp, 12);
				g.fillRect(42, screenHeight - 14, 196, 12);
			}
			if (world == 5 && specialActive)
			{
				sprites[2].draw(stageTimeLimit - cameraX, pixelX - cameraY, 23, specialAnim, 0, g);
				specialAnim++;
				if (specialAnim > 17)
				{
					specialAnim = 0;
					specialActive = false;
				}
			}
			if (state == 4)
			{
				paintMenu(g);
			}
			if (running)
			{
				drawFrame(g);
			}
			if (levelComplete)
			{
				paintWipe(g);
			}
			break;
		case 6:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			g.drawString("\u662f\u5426\u7ee7\u7eed\u6e38\u620f\uff1f", centerX, centerY, 17);
			g.drawString("\u5426", 0, screenHeight - 4, 36);
			g.drawString("\u662f", screenWidth, screenHeight - 4, 40);
			break;
		case 7:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			g.drawString("\u6e38\u620f\u80dc\u5229", centerX, centerY, 17);
			g.drawString("\u8bf7\u8fd4\u56de\u4e3b\u83dc\u5355", centerX, centerY + 20, 17);
			g.drawString("\u8fd4\u56de", screenWidth, screenHeight - 4, 40);
			break;
		case 8:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(digitImages[9], (screenWidth - digitImages[9].getWidth()) / 2, 20, 0);
			g.drawImage(bottomImage, (screenWidth - bottomImage.getWidth()) / 2, (screenHeight - bottomImage.getHeight()) * 3 / 4, 0);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(musicIcon, centerX, screenHeight - 30, 3);
			break;
		case 9:
			if (menuRequested)
			{
				titleImage = ImageLoader.load("/other/MAIN.png");
				menuRequested = false;
			}
			g.setColor(9468024);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(titleImage, 0, 0, 0);
			sprite.draw(centerX, centerY, 0, 0, g);
			// Outside world 0, a row is drawn only when levelIndex is that world's first stage
			// (row 2) or second stage (row 0, or row 1 in world 1). Any other pairing draws just
			// the base frame.
			if (world == 0)
			{
				sprite.draw(centerX, centerY, 0, coins, 0, g);
			}
			else if (world == 1)
			{
				if (levelIndex == 1)
				{
					sprite.draw(centerX, centerY, 2, coins, 0, g);
				}
				else if (levelIndex == 2)
				{
					sprite.draw(centerX, centerY, 1, coins, 0, g);
				}
			}
			else if (world == 2)
			{
				if (levelIndex == 3)
				{
					sprite.draw(centerX, centerY, 2, coins, 0, g);
				}
				else if (levelIndex == 4)
				{
					sprite.draw(centerX, centerY, 0, coins, 0, g);
				}
			}
			else if (world == 3)
			{
				if (levelIndex == 5)
				{
					sprite.draw(centerX, centerY, 2, coins, 0, g);
				}
				else if (levelIndex == 6)
				{
					sprite.draw(centerX, centerY, 0, coins, 0, g);
				}
			}
			else if (world == 4)
			{
				if (levelIndex == 7)
				{
					sprite.draw(centerX, centerY, 2, coins, 0, g);
				}
				else if (levelIndex == 8)
				{
					sprite.draw(centerX, centerY, 0, coins, 0, g);
				}
			}
			else if (world == 5)
			{
				if (levelIndex == 9)
				{
					sprite.draw(centerX, centerY, 2, coins, 0, g);
				}
				else if (levelIndex == 10)
				{
					sprite.draw(centerX, centerY, 0, coins, 0, g);
				}
			}
			else if (world == 6)
			{
				if (levelIndex == 11)
				{
					sprite.draw(centerX, centerY, 2, coins, 0, g);
				}
			}
			if (levelIndex < 12)
			{
				// reveal the story text row by row, then show it scrolling
				if (selectedItem == 0)
				{
					// Rows 0..frameCount%4 are drawn, so the page grows by one row each time
					// frameCount advances. Glyph index frameCount/4*4+row keeps a page of four:
					// with frameCount 6, rows 0..2 draw glyphs 4, 5 and 6.
					for (int row = 0; row < frameCount % 4 + 1; row++)
					{
						if (frameCount < bar.textLength)
						{
							g.setClip(100, 200 + 20 * row, charWidths[row], 20);
							// A row's clip widens 10 px per paint until it reaches 160, which
							// takes 16 paints from 0. It is then bumped to 180, so the row
							// finishes exactly once and frameCount advances only once. When the
							// last row finishes, the text goes to scrolling mode.
							if (charWidths[row] < 160)
							{
								charWidths[row] += 10;
							}
							else if (charWidths[row] == 160)
							{
								charWidths[row] = 180;
								if (row < 3)
								{
									frameCount++;
								}
								else
								{
									selectedItem = 1;
								}
							}
							bar.outlineColor = 5920558;
							bar.fillColor = 5898240;
	
							// The glyph is drawn twice in the darker colours, offset by one pixel,
							// and then once on top. The default colours are restored afterwards
							// for the next row.
							bar.drawGlyph(g, 101, 200 + 20 * row, frameCount / 4 * 4 + row);
							bar.drawGlyph(g, 100, 201 + 20 * row, frameCount / 4 * 4 + row);
							bar.fillColor = 16711680;
							bar.outlineColor = 16777215;
							bar.drawGlyph(g, 100, 200 + 20 * row, frameCount / 4 * 4 + row);
						}
						else
						{
							selectedItem = 1;
						}
					}
				}
				else if (selectedItem == 1)
				{
					// In scrolling mode the text's y comes from levelHeight. The clip keeps it
					// inside the 260 x 80 box, and levelHeight is reset to 200 when this screen
					// fades out.
					g.setClip(100, 200, 260, 80);
					bar.outlineColor = 5920558;
					bar.fillColor = 5898240;
					bar.drawRow(g, 101, levelHeight, 20, 0);
					bar.drawRow(g, 100, levelHeight + 1, 20, 0);
					bar.outlineColor = 16777215;
					bar.fillColor = 16711680;
					bar.drawRow(g, 100, levelHeight, 20, 0);
				}
			}
			g.setColor(16777215);
			g.setClip(0, 0, screenWidth, screenHeight);
			// When the fade finishes, the screen starts stage 0 of the chosen world. bgmIndex 1
			// makes the loading screen show the stage label.
			if (finished)
			{
				paintFade(g);
				if (fadeDone == 1)
				{
					fadeDone = 0;
					finished = false;
					levelHeight = 200;
					sprite = null;
					bar = null;
					level = 0;
					running = true;
					shotCount = 0;
					overlayTimer = 0;
					soundPlayer.stop();
					soundPlayer.play("/mid/1.mid", -1);
					bgmIndex = 1;
					setState((byte)2);
				}
			}
			break;
		case 10:
			drawIntro(g);
			break;
		case 11:
			g.drawImage(logoImage, 0, 0, 0);
			break;
		}
	}
}

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	public static final byte STATE_LOADING = 3;
	public static final byte STATE_GAME_OVER = -4;

	static boolean enabled = true;
	static int screenWidth = 360;
	static int cameraX = originX;
	static int cameraY = -originY;
	private static final int KEY_LEFT = -3;
	private static final int KEY_RIGHT = -4;
	private static final int KEY_FIRE = -5;

	Font Flabel;

	Image[] digitImages = new Image[10];

	MenuScreen loadedScreen;

	int bgmIndex;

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

	Actor player;
	boolean gameOver;

	Sprite gameUi;
	Sprite effectSprite;

	int bonusScore = 0;
	int[] gameUiBounds;
	int[] hudRect2;

	int lastKey = -1;

	int cursorSpeed = 6;

	int comboCount = 0;

	int cursorY = 0;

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

	int slideX = screenWidth;
	int comboTicks;
	boolean keysEnabled;
	int markAnim;
	int shotCount;

	boolean running = true;
	int cellSize = 10;

	Actor boss;
	Vector bullets;
	boolean bossShake;
	boolean bossFlag;

	Sprite bossSprite;
	int lives = 3;

	Actor boss2;

	boolean hasMagnet;
	boolean hasSpeedBoost;
	boolean fireHeld;
	boolean hasRage;
	int stageTimeLimit;
	int dropAcc;
	Profile hud;
	int realProgress;
	int baseSpeed = screenWidth;

	/**
	 * bgmIndex selects the setup. 0 loads the UI data and releases the digit images and loaded
	 * screen. 1 builds a level from scratch. 2 builds a level using values from hud.
	 */
	public void setupState() {
		LevelData levelData = new LevelData();
		// One DataFile is reused for every resource. Each Sprite is built straight after its own
		// load call, so each load/construct pair must stay together and in this order.
		DataFile data = new DataFile();

		switch (bgmIndex) {
		case 0:
			data.load("/UIData");
			sprite = new Sprite(data, 0);
			// The dialog text is chosen by levelIndex, not by world and level.
			bar = new Dialog(levelData.dialogTexts[levelIndex], Flabel, 180, 0);
			if (digitImages != null) {
				for (int n = 0; n < digitImages.length; n++) {
					digitImages[n] = null;
				}
			}
			// Each element is cleared before the array reference is dropped, and case 0 also drops
			// loadedScreen.
			digitImages = null;
			loadedScreen = null;
			hasMagnet = false;
			hasSpeedBoost = false;
			fireHeld = false;
			hasRage = false;
			boss2 = null;
			break;

		case 1:
			gotoFlag = 0;
			cameraX = 0;
			cameraY = 0;
			random = new Random();
			enemies = new Vector();
			activeSprites = new Vector();
			bullets = new Vector();
			deaths2 = 0;
			selectedItem = -1;
			frameCount = 0;
			coins = 0;
			charWidths = new int[4];
			levelHeight = 200;
			gameOver = false;
			lastKey = -1;
			cursorSpeed = 6;
			comboCount = 0;
			cursorY = 0;
			enemyAnim = 0;
			digitAnim = 0;
			comboTimer = 0;
			comboLevel = 0;
			slideX = screenWidth;
			comboTicks = 0;
			keysEnabled = false;
			markAnim = 0;
			shotCount = 0;
			// A fresh setup always starts with three lives; case 2 does not reset them here.
			lives = 3;
			data.load("/ljData");
			digitSprite = new Sprite(data, 0);
			data.load("/gameUIData");
			gameUi = new Sprite(data, 0);
			data.load("/numberData");
			effectSprite = new Sprite(data, 0);
			data.load("/txData");
			enemySprite = new Sprite(data, 0);
			data.load("/diaLogData");
			bossSprite = new Sprite(data, 0);
			gameUiBounds = new int[4];
			// The HUD rectangles come from frame 0 of gameUi as x, y, width, height. Entries 4 to
			// 7 hold two corners, so 10, 20, 60, 35 gives {10, 20, 50, 15}. hudRect2 uses entries
			// 8 to 11 the same way.
			gameUiBounds[0] = gameUi.frames[0][4];
			gameUiBounds[1] = gameUi.frames[0][5];
			gameUiBounds[2] = (gameUi.frames[0][6] - gameUi.frames[0][4]);
			gameUiBounds[3] = (gameUi.frames[0][7] - gameUi.frames[0][5]);
			hudRect2 = new int[4];
			hudRect2[0] = gameUi.frames[0][8];
			hudRect2[1] = gameUi.frames[0][9];
			hudRect2[2] = (gameUi.frames[0][10] - gameUi.frames[0][8]);
			hudRect2[3] = (gameUi.frames[0][11] - gameUi.frames[0][9]);
			// Row 0 of the actor table is the player and rows from 1 are the other actors. Column
			// 6 equal to 1 marks a boss; if several rows do, boss keeps the last one.
			int[][] iArray = levelData.actorTable[world][level];
			// Only worlds 0 to 5 are handled. Any other world leaves sprites as it was, and the
			// array length (5, 6 or 7) differs per world.
			if (world == 0) {
				sprites = new Sprite[7];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/001Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/008Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[5] = new Sprite(data, 0);
				data.load("/007Data");
				sprites[6] = new Sprite(data, 0);
			} else if (world == 1) {
				sprites = new Sprite[7];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/011Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/004Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/008Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[5] = new Sprite(data, 0);
				data.load("/009Data");
				sprites[6] = new Sprite(data, 0);
			} else if (world == 2) {
				sprites = new Sprite[5];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/012Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/007Data");
				sprites[4] = new Sprite(data, 0);
			} else if (world == 3) {
				sprites = new Sprite[6];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/013Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/004Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[5] = new Sprite(data, 0);
			} else if (world == 4) {
				sprites = new Sprite[7];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/014Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/004Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/005Data");
				sprites[5] = new Sprite(data, 0);
				data.load("/008Data");
				sprites[6] = new Sprite(data, 0);
			} else if (world == 5) {
				sprites = new Sprite[6];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/015Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/005Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/007Data");
				sprites[5] = new Sprite(data, 0);
			}
			player = new Actor(iArray[0]);
			player.canvas = this;
			player.init();
			player.maxMp = 100;
			player.mp = 100;
			if (world == 0 && level == 0) {
				sprites = new Sprite[7];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/001Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/008Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[5] = new Sprite(data, 0);
				data.load("/007Data");
				sprites[6] = new Sprite(data, 0);
			} else if (world == 1 && level == 0) {
				sprites = new Sprite[7];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/011Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/004Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/008Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[5] = new Sprite(data, 0);
				data.load("/009Data");
				sprites[6] = new Sprite(data, 0);
			} else if (world == 2 && level == 0) {
				sprites = new Sprite[5];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/012Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/007Data");
				sprites[4] = new Sprite(data, 0);
			} else if (world == 3 && level == 0) {
				sprites = new Sprite[6];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/013Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/004Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[5] = new Sprite(data, 0);
			} else if (world == 4 && level == 0) {
				sprites = new Sprite[7];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/014Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/004Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/005Data");
				sprites[5] = new Sprite(data, 0);
				data.load("/008Data");
				sprites[6] = new Sprite(data, 0);
			} else if (world == 5 && level == 0) {
				sprites = new Sprite[6];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/015Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/005Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/007Data");
				sprites[5] = new Sprite(data, 0);
			}
			currentLevel = new Hero(1, world, level, 0);
			currentLevel.game = this;
			currentLevel.updateSize();
			leftBound = LevelData.areaTable[world][level][0][0];
			caseIndex = LevelData.areaTable[world][level][0][1];
			// Only world 0 level 0 builds a new player here. Every other level keeps the player
			// created above, with MP already at 100, and overwrites its fields from row 0.
			if (world == 0 && level == 0) {
				player = new Actor(iArray[0]);
				player.canvas = this;
				player.init();
				player.maxMp = 100;
				player.mp = 100;
			} else {
				// later levels reuse the player and only reposition it
				player.id = iArray[0][0];
				// Table positions are in 16-pixel cells, so a column value of 5 places the player
				// at x = 80. Column 3 of the row is not copied.
				player.posX = (iArray[0][1] * 16);
				player.posY = (iArray[0][2] * 16);
				player.state = iArray[0][4];
				player.variant = iArray[0][5];
				player.category = iArray[0][6];
				player.group = iArray[0][7];
			}
			// The player is always added first, so it sits at index 0 of enemies.
			enemies.addElement(player);
			for (int n = 1; n < iArray.length; n++) {
				if (iArray[n][6] == 1) {
					boss = new Actor(iArray[n]);
					boss.canvas = this;
					boss.init();
					enemies.addElement(boss);
				} else {
					Actor actor = new Actor(iArray[n]);
					actor.canvas = this;
					actor.init();
					enemies.addElement(actor);
				}
			}
			// The camera and sprite lists are updated only after every actor has been added to
			// enemies.
			updateCamera();
			updateSprites();
			break;

		case 2:
			gotoFlag = 0;
			cameraX = 0;
			cameraY = 0;
			random = new Random();
			enemies = new Vector();
			activeSprites = new Vector();
			bullets = new Vector();
			deaths2 = 0;
			selectedItem = -1;
			frameCount = 0;
			coins = 0;
			charWidths = new int[4];
			levelHeight = 200;
			gameOver = false;
			lastKey = -1;
			cursorSpeed = 6;
			comboCount = 0;
			cursorY = 0;
			enemyAnim = 0;
			digitAnim = 0;
			comboTimer = 0;
			comboLevel = 0;
			slideX = screenWidth;
			comboTicks = 0;
			keysEnabled = false;
			markAnim = 0;
			shotCount = 0;
			data.load("/ljData");
			digitSprite = new Sprite(data, 0);
			data.load("/gameUIData");
			gameUi = new Sprite(data, 0);
			data.load("/numberData");
			effectSprite = new Sprite(data, 0);
			data.load("/txData");
			enemySprite = new Sprite(data, 0);
			data.load("/diaLogData");
			bossSprite = new Sprite(data, 0);
			gameUiBounds = new int[4];
			gameUiBounds[0] = gameUi.frames[0][4];
			gameUiBounds[1] = gameUi.frames[0][5];
			gameUiBounds[2] = (gameUi.frames[0][6] - gameUi.frames[0][4]);
			gameUiBounds[3] = (gameUi.frames[0][7] - gameUi.frames[0][5]);
			hudRect2 = new int[4];
			hudRect2[0] = gameUi.frames[0][8];
			hudRect2[1] = gameUi.frames[0][9];
			hudRect2[2] = (gameUi.frames[0][10] - gameUi.frames[0][8]);
			hudRect2[3] = (gameUi.frames[0][11] - gameUi.frames[0][9]);
			iArray = levelData.actorTable[world][level];
			if (world == 0) {
				sprites = new Sprite[7];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/001Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/008Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[5] = new Sprite(data, 0);
				data.load("/007Data");
				sprites[6] = new Sprite(data, 0);
			} else if (world == 1) {
				sprites = new Sprite[7];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/011Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/004Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/008Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[5] = new Sprite(data, 0);
				data.load("/009Data");
				sprites[6] = new Sprite(data, 0);
			} else if (world == 2) {
				sprites = new Sprite[5];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/012Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/007Data");
				sprites[4] = new Sprite(data, 0);
			} else if (world == 3) {
				sprites = new Sprite[6];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/013Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/004Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[5] = new Sprite(data, 0);
			} else if (world == 4) {
				sprites = new Sprite[7];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/014Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/003Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/004Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/005Data");
				sprites[5] = new Sprite(data, 0);
				data.load("/008Data");
				sprites[6] = new Sprite(data, 0);
			} else if (world == 5) {
				sprites = new Sprite[6];
				data.load("/000Data");
				sprites[0] = new Sprite(data, 0);
				data.load("/015Data");
				sprites[1] = new Sprite(data, 0);
				data.load("/002Data");
				sprites[2] = new Sprite(data, 0);
				data.load("/005Data");
				sprites[3] = new Sprite(data, 0);
				data.load("/006Data");
				sprites[4] = new Sprite(data, 0);
				data.load("/007Data");
				sprites[5] = new Sprite(data, 0);
			}
			player = new Actor(iArray[0]);
			player.canvas = this;
			player.init();
			player.hp = hud.getValues()[2];
			player.mp = hud.getValues()[3];
			// Unlike case 1, lives is not reset to 3 but taken from index 4 of the profile values.
			lives = hud.getValues()[4];
			player.maxMp = 100;
			player.hp = 100;
			player.mp = 100;
			enemies.addElement(player);
			currentLevel = new Hero(1, world, level, 0);
			currentLevel.game = this;
			currentLevel.updateSize();
			leftBound = LevelData.areaTable[world][level][0][0];
			caseIndex = LevelData.areaTable[world][level][0][1];
			for (int n = 1; n < iArray.length; n++) {
				if (iArray[n][6] == 1) {
					boss = new Actor(iArray[n]);
					boss.canvas = this;
					boss.init();
					enemies.addElement(boss);
				} else {
					Actor actor = new Actor(iArray[n]);
					actor.canvas = this;
					actor.init();
					enemies.addElement(actor);
				}
			}
			updateCamera();
			updateSprites();
			break;
		}
	}

	/**
	 * Dispatches on the player's current state, so a key only has an effect in the states listed
	 * below. 52, 54 and 48 are the MIDP KEY_NUM4, KEY_NUM6 and KEY_NUM0 codes, which act as
	 * alternatives to the directional and fire codes.
	 */
	public void handleKey(int keyCode) {
		switch (player.state) {
		case 0:
		case 1:
		case 30:
		case 31:
			if (keyCode == KEY_LEFT || keyCode == 52) {
				player.walk(0);
			} else if (keyCode == KEY_RIGHT || keyCode == 54) {
				player.walk(1);
			} else if (keyCode == KEY_FIRE || keyCode == 84) {
				// try to pick up an item the player is touching, otherwise attack
				boolean hit = false;
				// Only category 3 entries count as items. The first one that overlaps the player
				// is handled and the loop stops, so a single press picks up at most one item.
				for (int n = 0; n < activeSprites.size(); n++) {
					Actor item = (Actor) activeSprites.elementAt(n);
					if (item.category != 3) {
						continue;
					}
					item.updateBounds();
					player.updateBounds();
					if (!item.intersects(player)) {
						continue;
					}
					hit = true;
					// All four power-up flags are cleared before the item type is checked, so at
					// most one stays set. They also stay cleared when a pickup below is refused.
					hasSpeedBoost = false;
					hasMagnet = false;
					fireHeld = false;
					hasRage = false;
					if (item.state == 12) {
						player.hp += 40;
						bossShake = true;
					} else if (item.state == 13) {
						player.hp += 20;
						bossShake = true;
					} else if (item.state == 14) {
						player.hp += 40;
						bossFlag = true;
					} else if (item.state == 15) {
						player.hp += 20;
						bossFlag = true;
					} else if (item.state == 20) {
						bonusScore += 200;
					} else if (item.state == 21) {
						bonusScore += 100;
					} else if (item.state == 16) {
						// If boss2 is already in the same state, the pickup is refused. The item
						// then stays in activeSprites and the press falls through to the attack
						// actions below.
						if (boss2 != null && boss2.state == 16) {
							hit = false;
						} else {
							hasSpeedBoost = true;
						}
					} else if (item.state == 17) {
						if (boss2 != null && boss2.state == 17) {
							hit = false;
						} else {
							hasMagnet = true;
						}
					} else if (item.state == 18) {
						fireHeld = true;
					} else if (item.state == 19) {
						if (boss2 != null && boss2.state == 19) {
							hit = false;
						} else {
							hasRage = true;
						}
					}
					// Both values are capped after any pickup, so a heal of 40 at 90 of 100 HP
					// leaves the player at 100, not 130.
					if (player.hp > player.maxHp) {
						player.hp = player.maxHp;
					}
					if (player.mp > player.maxMp) {
						player.mp = player.maxMp;
					}
					if (hit) {
						// Removing at n shifts the later elements down. This cannot skip anything
						// only because the loop breaks right after.
						activeSprites.removeElementAt(n);
					}
					break;
				}
				// A pickup always plays action 25. Otherwise the attack action depends on the
				// state the press came in from, and states other than 0, 1, 30 and 31 never reach
				// here.
				if (hit) {
					player.setAction(25);
				} else if (player.state == 0) {
					player.setAction(13);
				} else if (player.state == 1) {
					player.setAction(20);
				} else if (player.state == 30) {
					player.setAction(26);
				} else if (player.state == 31) {
					player.setAction(12);
				}
			} else if (keyCode == 48 && player.mp > 30 && player.state == 0) {
				player.setAction(21);
				player.mp -= 30;
			}
			break;
		case 13:
		case 14:
		case 15:
			// In states 13 to 15, fire ends the game only after the animation has passed frame 1.
			if ((keyCode == KEY_FIRE || keyCode == 84) && player.animFrame > 1) {
				gameOver = true;
			}
			break;
		}
	}

}

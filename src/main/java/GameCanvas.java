/*
 * Runs a side-scrolling fighting game on one canvas: a background thread in run() updates the
 * current state about every frameDelay ms and then asks for a repaint, paint draws whichever
 * screen state selects, and keyPressed (which touches also reach through pointerPressed) changes
 * state and game values. setState switches screens and zeroes animFrame, which the logo, intro,
 * scene and result screens use as their clock. A level is built by setupState when the loading bar
 * reaches 80 px. During play, run() calls updatePlayer, then updateCamera, then one behaviour
 * routine per active actor chosen by its kind, world and id, and finally updateSprites, which
 * pulls newly visible actors out of queuedActors. While scenePlaying is set, that update is
 * skipped and paint hands each frame to drawScene, whose scripted steps move the camera and
 * actors, show dialogs and finally load the next world.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas. The run() loop advances the current state about every frameDelay ms and
 * repaints; key and touch input drives state changes through keyPressed. It holds the play state
 * and the per-update routines for the player and for the actors in activeActors, each driven by
 * its action number and animDone. Many fields are shared between the input, camera, spawn and
 * paint methods.
 * drawScene runs the scripted scenes as a state machine keyed by world, then level, then
 * sceneStep. panelStep, dialogTicks, dialogLine and animFrame act as sub-counters inside each
 * step.
 */
public class GameCanvas extends Canvas implements Runnable
{

	/**
	 * Owning MIDlet. It is passed to every MenuScreen built here, and the extra-games screen uses
	 * it to exit and to make a platform request.
	 */
	MainMIDlet midlet;
	static boolean enabled = true;
	/**
	 * run() loops only while this is false, so setting it true ends the game thread after the
	 * frame in progress; nothing in this class sets it.
	 */
	static boolean debugMode = false;

	/**
	 * True while music is muted. The sound prompt sets it, the pause menu toggles it, and every
	 * place that starts a new track checks it so the new track is muted again.
	 */
	static boolean soundOff = false;

	/**
	 * Screen width in pixels. The player is kept between 20 and screenWidth - 20 pixels from cameraX.
	 */
	static int screenWidth = 360;

	/**
	 * Height of the game picture. The canvas below it, down to y 640, holds the on-screen buttons,
	 * which paint draws on every frame and pointerPressed turns into key codes.
	 */
	static int screenHeight = 320;

	/**
	 * Computed once when the class loads, from the default sizes: 180 and 160. Assigning
	 * screenWidth or screenHeight later would not change these.
	 */
	static int centerX = screenWidth / 2;

	static int centerY = screenHeight / 2;

	// Camera offset in map coordinates
	static int cameraX = centerX;

	/**
	 * Starts at -centerY, that is -160, and updateCamera holds it between -screenHeight and
	 * -centerY. Actors are drawn at y - cameraY, so with -160 a map y of 0 lands 160 px below the
	 * top of the screen.
	 */
	static int cameraY = -centerY;
	
	/**
	 * drawScene sets this to 20 while the world 1 and world 2 result screens show and back to 80
	 * when they end. Other worlds leave it unchanged.
	 */
	long frameDelay = 80L;

	/**
	 * Frame counter shared by many screens. run() adds 1 per loop and wraps it to 0 after 1000,
	 * and setState and several scene steps zero it, so the logo, intro, dialogs and result screens
	 * measure their time in frames since the last reset.
	 */
	int animFrame = 0;

	/**
	 * Values held in state. paint and run() switch on them; screens change through setState,
	 * except for the continue prompt, which updatePlayer assigns directly when the last life is
	 * gone.
	 */
	public static final byte STATE_LOGO = 0;

	public static final byte STATE_TITLE = 1;

	public static final byte STATE_LOADING = 2;

	public static final byte STATE_PLAY = 3;

	public static final byte STATE_PAUSE_MENU = 4;

	public static final byte STATE_RESULT = 5;

	public static final byte STATE_CONTINUE_PROMPT = 6;

	public static final byte STATE_WIN = 7;

	public static final byte STATE_SOUND_PROMPT = 8;

	public static final byte STATE_STORY = 9;

	public static final byte STATE_INTRO = 10;

	public static final byte STATE_MORE_GAMES = 11;

	/**
	 * Current game state. The canvas starts in state 8.
	 */
	int state = STATE_SOUND_PROMPT;

	/**
	 * Character codes of the digit keys and of 'T'. The input code compares keys against these and
	 * against the Canvas KEY_NUM constants, which use the same digit values, and 'T' is accepted
	 * wherever fire confirms.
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

	/**
	 * Negative codes for the direction pad, fire and the two soft keys. pointerPressed produces
	 * exactly these codes from touches, so touches and keys follow one input path.
	 */
	public static final byte KEY_UP = -1;

	public static final byte KEY_DOWN = -2;

	public static final byte KEY_LEFT = -3;

	public static final byte KEY_RIGHT = -4;

	public static final byte KEY_FIRE = -5;

	public static final byte KEY_SOFT_LEFT = -6;

	public static final byte KEY_SOFT_RIGHT = -7;

	// Touched/active key (for onscreen controls)
	public int keyAction;

	/**
	 * Small plain system font. paint sets it on every frame, and every Dialog built in this class
	 * wraps its text with it.
	 */
	Font font;

	Image logoImage;

	/**
	 * Icon of the sound prompt; released together with logoImage and bottomImage once the player
	 * answers the prompt.
	 */
	Image musicIcon;

	/**
	 * Background of the title and story screens. It is dropped when the title fades out and when
	 * play starts, and reloaded by the story screen, the pause-menu exit, the win screen and the
	 * continue prompt.
	 */
	Image titleImage;

	/**
	 * Lower picture of the sound prompt, placed at three quarters of the free height and released
	 * when sound is chosen.
	 */
	Image bottomImage = null;

	/**
	 * Ten images read from /LogoData. Entries 0 to 8 build the intro animation in drawIntro, and
	 * entry 9 heads the sound prompt. setupState mode 0 clears every entry and then drops the
	 * array.
	 */
	Image[] logoImages = new Image[10];

	/**
	 * Four on-screen button pictures read from /button and drawn below the game picture on every
	 * paint, including the hidden view.
	 */
	Image[] buttonImages = new Image[4];

	int[] tileCounts = new int[6];

	/**
	 * Title menu. In the title state keyPressed forwards keys to it and then reads its state and
	 * cursor; it is dropped when the title fades out and rebuilt whenever the game returns to the
	 * title.
	 */
	MenuScreen menuScreen;

	/**
	 * Loading bar fill in pixels, from 0 to screenWidth. run() adds 4 per frame, calls setupState
	 * when it reaches exactly 80 and leaves the loading state once it reaches screenWidth.
	 */
	int loadProgress;

	/**
	 * Chooses what the loading screen builds and where it leads: 0 builds the story screen, 1 a
	 * fresh level, 2 a level restored from the saved profile. Any other value makes the bar refill
	 * without a state change.
	 */
	int setupMode;

	SoundPlayer soundPlayer;

	/**
	 * Colour, with alpha, that paintFade fills the screen with; paintFade picks the next one from
	 * its list after each fill.
	 */
	int fadeColor = 0;

	/**
	 * Position in paintFade's list, 0 to 8; step 8 reports the fade as done.
	 */
	int fadeStep;

	/**
	 * Artwork of the story screen, loaded from /UIData by setupState mode 0 and dropped when the
	 * story screen fades out.
	 */
	Sprite storySprite;

	/**
	 * Selects the text in LevelData.texts and the artwork row shown on the story screen. The story
	 * screen draws indices 1 and 2 for world 1, 3 and 4 for world 2 and so on, and 12 means the
	 * game is won.
	 */
	int storyIndex;

	/**
	 * State of the story text: -1 while the screen settles, 0 while rows are being revealed, 1
	 * when the page is complete and waits for confirm.
	 */
	int storyMode = -1;

	/**
	 * Line of storyText being revealed. storyLine / 4 gives the page and storyLine % 4 the last
	 * row drawn, so value 6 is page 1 with rows 0 to 2 visible.
	 */
	int storyLine;

	Dialog storyText;

	/**
	 * Counts the first frames of the story screen up to 3 in run(), and then serves as the artwork
	 * animation frame.
	 */
	int storyFrame;

	/**
	 * Clip width of each of the four rows on the story page. A row grows to 160 while it is
	 * revealed and is then set to 180, which marks it finished; a page turn replaces the array
	 * with zeros.
	 */
	int[] rowWidths = new int[4];

	/**
	 * y of the text in scroll mode. Each page turn moves it up 80, the height of four 20 px rows,
	 * so the next four lines appear in the same box.
	 */
	int storyY = 200;

	// Current world and level index
	int world;

	/**
	 * Stage inside the world. paintWipe loads the next level while it stays below 3 and otherwise
	 * wraps to 0 and moves on to the next story text.
	 */
	int level;

	/**
	 * Sprite set of the current world, rebuilt on every level setup. sprites[2] is drawn by paint
	 * and drawScene for the shot flash, the blast and the explosions, so every set needs at least
	 * three entries.
	 */
	Sprite[] sprites;

	/**
	 * The level map. paint draws it first in every play frame, and its spriteWidth and
	 * spriteHeight give the last section's right limit, the camera's vertical range and the end of
	 * several scene pans.
	 */
	Hero currentLevel;

	Hero backdrop;

	/**
	 * The player's actor. After setup it is entry 0 of queuedActors and reaches activeActors
	 * through updateSprites like any other actor, where it is drawn in y order with them.
	 */
	Actor player;

	// Set when the next combo attack was requested during the current one
	boolean comboQueued;

	/**
	 * HUD sprite from /gameUIData. Frame 0 is the HUD backdrop and also stores the HP and MP bar
	 * rectangles, frames 1 and 2 fill the bars, and frames 3 to 10 draw the pause menu.
	 */
	Sprite gameUi;

	/**
	 * Sprite from /numberData. Frames 10 to 19 are the money digits 0 to 9, and other frames form
	 * the rising effects drawn over hurt actors and over the player after a heal.
	 */
	Sprite effectSprite;

	/**
	 * Money. Defeated enemies and pickups add to it, and paint spends 5000 at a time on an extra
	 * life; the save stores it as entry 5.
	 */
	int money;

	/**
	 * HP bar rectangle as x, y, width, height, read from gameUi frame 0 by setupState; paint
	 * blacks out the lost share from its right end.
	 */
	int[] hpBar;

	/**
	 * MP bar rectangle in the same layout, read from entries 8 to 11 of gameUi frame 0.
	 */
	int[] mpBar;

	int menuMode = -1;

	int menuItem = 6;

	int comboCount = 0;

	int cursorY = 0;

	/**
	 * Help text shown by the pause menu. It is built when the help item is chosen and dropped
	 * again when help closes.
	 */
	Dialog helpDialog = null;

	/**
	 * Sprite from /txData holding the hit flashes drawn over hurt actors and the effect drawn over
	 * the player during the special move.
	 */
	Sprite hitSprite;

	/**
	 * Frame of the special move effect, cycling 0 to 3 in paint; every hit an enemy takes resets
	 * it to 0.
	 */
	int specialFrame;

	/**
	 * Actors not yet in view. updateSprites moves each into activeActors once its x lies inside
	 * the screen; actors spawned during play skip this list.
	 */
	Vector queuedActors;

	/**
	 * Actors that are updated and drawn, kept in ascending y order by updateSprites. The enemy,
	 * item, breakable and scene code add to it and remove from it, also while run() walks through
	 * it.
	 */
	Vector activeActors;

	/**
	 * Random source for enemy decisions; each level setup replaces it with a fresh instance.
	 */
	Random random;

	// Horizontal limits of the playing area
	int leftBound;

	int rightBound;

	/**
	 * Row of LevelData.bounds[world][level] in force. updateCamera moves it on when a section's
	 * kill target and its right edge are both reached, and it selects the marker condition and the
	 * boss bars in paint.
	 */
	int section;

	/**
	 * Enemies defeated in this level. It drives spawnWave, section changes and several scene
	 * triggers in run(), and is reset when a level is set up or finished.
	 */
	int kills;

	/**
	 * Sprite from /ljData holding the combo counter digits.
	 */
	Sprite digitSprite;

	/**
	 * Frame of the combo digits' animation. A hit resets it to 0, paint advances it and holds it
	 * at 2, so the digits replay their animation on each new hit.
	 */
	int digitAnim;

	/**
	 * Hits counted in the current combo. The enemy routines add 1 per hit, and paint clears it
	 * when the panel has slid back out.
	 */
	int comboHits;

	/**
	 * State of the combo panel: 0 hidden, 1 sliding in or shown, 2 sliding out. A hit sets 1;
	 * updatePlayer sets 2 once comboTicks passes 5.
	 */
	int comboPanel = 0;

	/**
	 * x of the combo panel's right side: screenWidth while hidden, screenWidth - 80 when fully
	 * shown, moved 20 px per paint between the two.
	 */
	int slideX = screenWidth;

	/**
	 * Updates since the last landed hit. comboPanel turns 2 once it passes 5.
	 */
	int comboTicks;

	/**
	 * Set true after a kill has called spawnWave; the enemy routines clear it just before that
	 * call.
	 */
	boolean waveSpawned;

	/**
	 * Frame of the marker shown when the section's kill target is met, cycling 0 to 8.
	 */
	int markAnim;

	/**
	 * Current step of the world's scripted scene in drawScene. Besides drawScene, updateCamera,
	 * keyPressed, handleHit and run() set or advance it.
	 */
	int sceneStep;

	/**
	 * While true, run() skips the play update and paint runs drawScene after drawing the level;
	 * each scene clears it to hand control back to play.
	 */
	boolean scenePlaying = true;

	/**
	 * Sub-step of the panel sequences: grow, show text, optionally more text, then shrink.
	 * drawScene only moves some of these transitions itself; the others stay put until changed
	 * elsewhere.
	 */
	int panelStep = 0;

	/**
	 * Height of the briefing panel in pixels. It grows from 10 in 30 px steps, is capped at
	 * screenHeight / 3 and shrinks again when the panel closes.
	 */
	int panelHeight = 10;

	/**
	 * Set when the title or story screen should fade out; paint then runs paintFade every frame
	 * until fadeDone becomes 1.
	 */
	boolean fadingOut;

	/**
	 * Set to 1 by paintFade on its last step; the waiting screen clears it together with
	 * fadingOut.
	 */
	int fadeDone;

	/**
	 * Set by updateCamera when the last section's kill target is met at its right edge. paint then
	 * runs paintWipe every frame, which clears it and loads the next level.
	 */
	boolean levelComplete;

	/**
	 * Leading edge of the level-end wipe, advanced 30 px per paint from 0; paintWipe resets it
	 * when it passes 360.
	 */
	int wipeX;

	// Hits taken by the player before being knocked down
	int hitsTaken;

	/**
	 * The level actor whose table row has kind 1. With several such rows the last one is kept.
	 * Scenes move and animate it, paint draws its health bar on boss stages, and handleHit or the
	 * tough-enemy routine damages it.
	 */
	Actor boss;

	/**
	 * A hurt updateToughEnemy enemy that sees this above 5 answers with its strike and clears it.
	 */
	int landedHits;

	Vector bullets;

	/**
	 * Heal effect flags. A health pickup sets one of them, paint draws the effect over the player,
	 * and both clear when it ends.
	 */
	boolean healEffect12;

	boolean healEffect14;

	/**
	 * Frame of the heal effect, 0 to 5; the effect rises 8 px per frame.
	 */
	int healEffectFrame;

	/**
	 * Sprite from /diaLogData. paint draws the bottom HUD strip, the life icons, the extra-life
	 * effect and the extra frames beside some boss bars from it.
	 */
	Sprite hudSprite;

	/**
	 * Frames since the current dialog box started. The box is drawn once this passes 3 and the
	 * value is then held at 3, which keyPressed uses to tell that the box is on screen. paint also
	 * uses it as the frame of the extra-life effect.
	 */
	int dialogTicks;

	int bossHits;

	/**
	 * Which line of a multi-line dialog is shown inside one scene step. Keys advance it in worlds
	 * 0 and 1; in world 5 time advances it.
	 */
	int dialogLine;

	/**
	 * Reviving in action 32 uses a life. A knockdown at zero health with none left sets state
	 * 6.
	 */
	int lives = 3;

	/**
	 * Item the player carries, with its remaining charges. It is kept out of activeActors; when
	 * dropped or swapped it goes back into the world as a new kind 3 actor.
	 */
	Actor heldItem;

	/**
	 * pendingItem16, pendingItem17 and pendingItem19 are pending pickups of those items, consumed
	 * when pickup action 25 ends.
	 */
	boolean pendingItem17;

	boolean pendingItem16;

	boolean pendingItem18;

	boolean pendingItem19;

	/**
	 * Shot flash of the item 19 attack. updatePlayer places it 120 px ahead of the player, and
	 * paint plays 7 frames of sprites[2] animation 22 there.
	 */
	boolean flashActive;

	int flashX;

	int flashY;

	int flashAnim;

	int explosionFrame1;

	int explosionFrame2;

	int explosionFrame3;

	/**
	 * Top edge of the upper curtain. The closing scenes set it to -centerY and move it down 10 px
	 * per paint until it reaches 0.
	 */
	int curtainTop = -centerY;

	/**
	 * Top edge of the lower curtain, set to screenHeight and moved up 10 px per paint to centerY.
	 */
	int curtainBottom = screenHeight;

	boolean bossStaggered;

	/**
	 * Map point where the blast animation is drawn and where its hit box is anchored.
	 */
	int blastX;

	int blastY;

	/**
	 * True while the blast animation plays; paint clears it after 18 frames.
	 */
	boolean blastActive;

	/**
	 * Column into sprites[2].animations[23] selecting the blast frame, reset to 0 when a blast starts.
	 */
	int blastFrame;

	/**
	 * Saved progress under one key. The code writes six values, world, level, health, mp, lives
	 * and money, and reads them back by index.
	 */
	Profile profile;

	// Temporary invincibility after being knocked down
	boolean invincible;

	/**
	 * Updates since invincible was set.
	 */
	int invincibleTicks;

	boolean fullScreen = false;

	/**
	 * Lives spent reviving during this world; the result screen counts up to it and the next world
	 * starts it at 0.
	 */
	int livesLost;

	/**
	 * Lives bought with money during this world, shown on the result screen and reset with it.
	 */
	int livesBought;

	/**
	 * Help page scroll from 0 to 4; each step moves the text up 30 px.
	 */
	int helpScroll = 0;

	/**
	 * x of the left result title, sliding right from 0 by 10 px per frame; each world's end resets
	 * it.
	 */
	int resultLeftX;

	/**
	 * Reset to screenWidth at the end of every world, alongside the other per-world counters.
	 */
	int resultRightX = screenWidth;

	/**
	 * Tells the story screen to reload titleImage on its next paint, because play releases the
	 * image.
	 */
	boolean reloadTitleImage = false;

	/**
	 * Values shown on the result screen. Each counts up one step per frame toward its target and
	 * is zeroed when the next world starts.
	 */
	int shownKills;

	int shownPoints;

	int shownLivesBought;

	int shownDeaths;

	/**
	 * True after the canvas was hidden. run() then stops updating the game, and paint shows a
	 * resume prompt until fire is pressed.
	 */
	boolean hidden;

	/**
	 * Loads the images and data needed before play, starts the intro track and then the game
	 * thread. The thread is started last, so run() begins only after midlet, profile and the
	 * images are set.
	 */
	public GameCanvas(MainMIDlet midlet)
	{
		setFullScreenMode(true);
		titleImage = ImageLoader.load("/other/MAIN.png");
		musicIcon = ImageLoader.load("/other/music.png");
		bottomImage = ImageLoader.load("/other/006.png");
		DataFile dataFile = new DataFile();
		// The logo images are taken out of the DataFile right after their load, before the same
		// object reads /button.
		dataFile.load("/LogoData");
		for (int i = 0; i < logoImages.length; i++)
		{
			logoImages[i] = dataFile.getImage(i);
		}

		dataFile.load("/button");
		for (int i = 0; i < buttonImages.length; i++)
		{
			buttonImages[i] = dataFile.getImage(i);
		}
		DataFile menuFile = new DataFile();
		menuFile.load("/menuData");
		Sprite menuSprite = new Sprite(menuFile, 0);
		// The menu is built with the midlet parameter; the midlet field itself is assigned a few
		// lines below.
		menuScreen = new MenuScreen(menuSprite, midlet);
		soundPlayer = new SoundPlayer();
		// The intro track is started with 1 as its second argument, while every in-game track in
		// this class uses -1.
		soundPlayer.play("/mid/tiger.mid", 1);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		this.midlet = midlet;
		// Profile for the save; the pause-menu exit and the continue prompt write it, and the
		// title menu reads it to continue a game.
		profile = new Profile("KangRi");
		new Thread(this).start();
	}

	/**
	 * Redraws the whole 360 x 640 canvas each frame: the top 320 px show the screen for the
	 * current state and the rest the on-screen buttons. Several screens also advance counters or
	 * switch state from here, so paint is part of the game logic, not only a view of it.
	 */
	protected void paint(Graphics g)
	{
		// The clear covers the full 640 px height so the button strip is wiped too.
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, 640);
		g.setFont(font);
		// "press OK to continue" overlay, drawn above the on-screen buttons
		if (hidden)
		{
			// The hidden view blanks the whole game picture and shows only a prompt and the
			// buttons, so a touch on the fire button can resume.
			g.setColor(16777215);
			g.fillRect(0, 0, screenWidth, 320);
			g.setColor(0);
			// Anchor 17 is TOP | HCENTER, so the prompt is centred on centerX with its top at
			// centerY.
			g.drawString("\u89e6\u6478\u786e\u5b9a\u952e\u7ee7\u7eed\uff01", centerX, centerY, 17);
			g.drawImage(buttonImages[2], 5, screenHeight + 5, 0);
			g.drawImage(buttonImages[3], screenWidth - 5 - buttonImages[3].getWidth(), screenHeight + 5, 0);
			g.drawImage(buttonImages[1], screenWidth - buttonImages[1].getWidth() + 20, 640 - buttonImages[1].getHeight() - 70, 0);
			g.drawImage(buttonImages[0], (screenWidth - buttonImages[0].getWidth()) / 2 - 50, screenHeight + (screenHeight - buttonImages[0].getHeight()) / 2 + 30, 0);
			// Nothing else is drawn while hidden; run() does not update the game in that time
			// either.
			return;
		}
		// Button strip for every state, in the same positions as in the hidden view.
		g.drawImage(buttonImages[2], 5, screenHeight + 5, 0);
		g.drawImage(buttonImages[3], screenWidth - 5 - buttonImages[3].getWidth(), screenHeight + 5, 0);
		g.drawImage(buttonImages[1], screenWidth - buttonImages[1].getWidth() + 20, 640 - buttonImages[1].getHeight() - 70, 0);
		g.drawImage(buttonImages[0], (screenWidth - buttonImages[0].getWidth()) / 2 - 50, screenHeight + (screenHeight - buttonImages[0].getHeight()) / 2 + 30, 0);
		switch (state)
		{
		case STATE_LOGO:
			// The logo shows for 12 frames, then two frames... the screen stays blank until frame
			// 24 and then switches to the sound prompt; animFrame counts from the last setState.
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
				setState(STATE_SOUND_PROMPT);
			}
			break;
		case STATE_TITLE:
			g.drawImage(titleImage, centerX, centerY, 3);
			// The menu is drawn over the title image. keyPressed sets fadingOut when the menu
			// reports a start, and the fade is then drawn on top.
			menuScreen.paint(g);
			// When the fade finishes, the title image and menu screen are dropped. State 9 reloads
			// the image when reloadTitleImage is set.
			if (fadingOut)
			{
				paintFade(g);
				if (fadeDone == 1)
				{
					titleImage = null;
					menuScreen = null;
					fadingOut = false;
					fadeDone = 0;
					// Switches to the first in-game track and enters loading with whatever
					// setupMode holds; the pause-menu and continue-prompt exits leave it at 0,
					// which leads to the story screen.
					soundPlayer.stop();
					soundPlayer.play("/mid/0.mid", -1);
					setState(STATE_LOADING);
				}
			}
			break;
		case STATE_LOADING:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			// Loading bar track, 4 px high and 40 px above the bottom of the game picture, drawn
			// full width before the progress part.
			g.fillRect(0, screenHeight - 40, screenWidth, 4);
			// The clip limits the red fill to the first loadProgress pixels, and the full clip is
			// restored right after.
			g.setClip(0, screenHeight - 40, loadProgress, 4);
			ImageLoader.fillBar(g, 16711680, 0, screenHeight - 40, screenWidth, 4, 1);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(16446917);
			g.drawRect(0, screenHeight - 40, screenWidth - 1, 4);
			// loadProgress counts filled pixels, 0..screenWidth, not percent. At 180 of 360 the
			// label shows 50.
			int percent = loadProgress * 100 / screenWidth;
			g.drawString(new StringBuffer().append("\u52a0\u8f7d\u4e2d ...  ").append(percent).append("  % ").toString(), screenWidth / 2 - 30, screenHeight - 70, 0);

			// Level loads show the stage name from LevelData.stageNames for the current world and
			// the level number counted from 1, centred on the screen.
			if (this.setupMode == 1 || this.setupMode == 2)
			{
				g.setColor(16711680);
				LevelData levelData = new LevelData();
				String label = new StringBuffer().append("\u3010  ").append(levelData.stageNames[world]).append("   -   ").append(level + 1).append("  \u3011").toString();
				g.drawString(label, centerX - font.stringWidth(label) / 2, centerY, 0);
			}
			break;
		
		case STATE_PLAY:
		case STATE_PAUSE_MENU:
			// The map is drawn first and then the actors in their y order, so actors lower on
			// screen overlap those above them; HUD and overlays follow.
			currentLevel.draw(g);
			for (int i = 0; i < activeActors.size(); i++)
			{
				Actor actor = (Actor)activeActors.elementAt(i);
				actor.draw(g);
				// The overhead effect plays once, for frames 0..2. Its sprite row and height
				// offset depend on player.action.
				if (actor.action == 5 && actor.animTick < 3)
				{
					// The row follows the player's current action: 16 uses row 0, 21 row 4, the
					// item attacks 12, 20 and 26 row 3, anything else row 2 drawn 10 px lower. The
					// last argument mirrors the effect: 2 for an actor facing dir 0 and 0
					// otherwise, the same values the enemy routines give flip.
					if (player.action == 16)
					{
						if (actor.dir == 0)
						{
							hitSprite.drawAnimation(actor.x - cameraX, actor.y - cameraY - 50, 0, actor.animTick, 2, g);
						}
						else
						{
							hitSprite.drawAnimation(actor.x - cameraX, actor.y - cameraY - 50, 0, actor.animTick, 0, g);
						}
					}
					else if (player.action == 21)
					{
						if (actor.dir == 0)
						{
							hitSprite.drawAnimation(actor.x - cameraX, actor.y - cameraY - 50, 4, actor.animTick, 2, g);
						}
						else
						{
							hitSprite.drawAnimation(actor.x - cameraX, actor.y - cameraY - 50, 4, actor.animTick, 0, g);
						}
					}
					else if (player.action == 12 || player.action == 20 || player.action == 26)
					{
						if (actor.dir == 0)
						{
							hitSprite.drawAnimation(actor.x - cameraX, actor.y - cameraY - 50, 3, actor.animTick, 2, g);
						}
						else
						{
							hitSprite.drawAnimation(actor.x - cameraX, actor.y - cameraY - 50, 3, actor.animTick, 0, g);
						}
					}
					else if (actor.dir == 0)
					{
						hitSprite.drawAnimation(actor.x - cameraX, actor.y - cameraY - 40, 2, actor.animTick, 2, g);
					}
					else
					{
						hitSprite.drawAnimation(actor.x - cameraX, actor.y - cameraY - 40, 2, actor.animTick, 0, g);
					}

					// animTick counts only while the effect plays; the enemy routines and
					// updatePlayer set it back to 0 when a new hurt begins.
					actor.animTick++;
				}
				// Hurt actors also get three rising effectSprite frames, placed 6 px left, 2 px
				// left and 8 px right of the actor and lifted 8 px per paint.
				if (actor.action == 5)
				{
					effectSprite.drawFrame(actor.x - 6 - cameraX, actor.y - cameraY - actor.riseTicks * 8, 31, 0, g);
					effectSprite.drawFrame(actor.x - 2 - cameraX, actor.y - cameraY - actor.riseTicks * 8, 32, 0, g);
					effectSprite.drawFrame(actor.x + 8 - cameraX, actor.y - cameraY - actor.riseTicks * 8, 26, 0, g);
					actor.riseTicks++;
					// Only kind 2 actors get the floating health bar: a 35 x 3 strip 65 px above
					// the actor, a dark background with the remaining share over it.
					if (actor.kind == 2)
					{
						// The clip is reset before the bar, so a clip left by an earlier drawing
						// call cannot hide it.
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(1114112);
						g.fillRect(actor.x - 20 - cameraX, actor.y - 65 - cameraY, 35, 3);
						g.setColor(16711680);
						int hpWidth = 0;
						if (actor.health > 0)
						{
							// While an enemy has any health, its bar is at least 3 px wide so it
							// stays visible. With health 5 of maxHealth 100, 35 * 5 / 100 = 1, which is
							// raised to 3. At hp 0 or below the width is 0.
							hpWidth = actor.health * 35 / actor.maxHealth > 3 ? actor.health * 35 / actor.maxHealth : 3;
						}
						g.fillRect(actor.x - 20 - cameraX, actor.y - 65 - cameraY, hpWidth, 3);
					}
				}
			}
			// The effect runs healEffectFrame 0..5, then both flags clear. When both flags are set,
			// healEffect12's frame is the one drawn.
			if (healEffect12 || healEffect14)
			{
				effectSprite.drawFrame(player.x - 6 - cameraX, player.y - cameraY - healEffectFrame * 8, 30, 0, g);
				if (healEffect12)
				{
					effectSprite.drawFrame(player.x - 2 - cameraX, player.y - cameraY - healEffectFrame * 8, 34, 0, g);
				}
				else if (healEffect14)
				{
					effectSprite.drawFrame(player.x - 2 - cameraX, player.y - cameraY - healEffectFrame * 8, 47, 0, g);
				}
				effectSprite.drawFrame(player.x + 8 - cameraX, player.y - cameraY - healEffectFrame * 8, 37, 0, g);
				effectSprite.drawFrame(player.x + 12 - cameraX, player.y - cameraY - healEffectFrame * 8, 35, 0, g);
				healEffectFrame++;
				if (healEffectFrame > 5)
				{
					healEffectFrame = 0;
					healEffect12 = false;
					healEffect14 = false;
				}
			}

			// money counter, drawn digit by digit from the right
			int score = money;
			int scoreX = screenWidth - 20;
			// A do-while, so a balance of 0 still draws one digit. Money 305 draws 5, 0 and 3 at x
			// 340, 330 and 320, and leaves scoreX at 310 for the label.
			do
			{
				int digit = score % 10;
				score /= 10;
				effectSprite.drawFrame(scoreX, 12, digit + 10, 0, g);
				scoreX -= 10;
			}
			while (score > 0);
			// The label is drawn at two offset positions in one colour and once on top in another,
			// giving it an outline; with scoreX 310 it sits at x 254 to 255.
			g.setColor(16510609);
			g.drawString("\u91d1\u94b1", scoreX - 15 - 10 - 30, 8, 0);
			g.drawString("\u91d1\u94b1", scoreX - 16 - 10 - 30, 7, 0);
			g.setColor(16777215);
			g.drawString("\u91d1\u94b1", scoreX - 16 - 10 - 30, 8, 0);
			// The backdrop first, then the full HP and MP bars; the code below blacks out the
			// missing part of each from its right end.
			gameUi.drawFrame(0, 0, 0, 0, g);
			gameUi.drawFrame(hpBar[0], hpBar[1], 1, 0, g);
			gameUi.drawFrame(mpBar[0], mpBar[1], 2, 0, g);
			g.setColor(0);
			if (player.health >= 0)
			{
				// The black bar covers the lost share of health from the right end. With maxHealth
				// 100, health 25 and a bar 80 wide, 60 px are blacked out. maxHealth must not be zero, and
				// a negative hp skips the cover.
				int hpWidth = (player.maxHealth - player.health) * hpBar[2] / player.maxHealth;
				g.fillRect(hpBar[0] + hpBar[2] - hpWidth, hpBar[1], hpWidth, hpBar[3]);
			}
			// Same scheme for the MP bar: the spent share, (maxMp - mp) / maxMp of
			// the width, is blacked out from the right. maxMp must not be zero.
			int mpWidth = (player.maxMp - player.mp) * mpBar[2] / player.maxMp;
			g.fillRect(mpBar[0] + mpBar[2] - mpWidth, mpBar[1], mpWidth, mpBar[3]);
			// Bottom HUD strip at the top of the button area, then one icon per life, 30 px apart
			// from x 30, just above it.
			hudSprite.drawFrame(0, screenHeight, 8, 0, g);
			for (int lifeIndex = 0; lifeIndex < lives; lifeIndex++)
			{
				hudSprite.drawFrame(30 + 30 * lifeIndex, screenHeight - 30, 6, 0, g);
			}
			// every 5000 money buys an extra life
			if (money >= 5000)
			{
				// The effect plays over the player while dialogTicks runs 0 to 4; on the fifth
				// paint with money still at 5000 or more the life is granted and the counter
				// restarts. Money 12000 therefore buys two lives over ten paints and keeps 2000.
				hudSprite.drawAnimation(player.x - cameraX, player.y - cameraY, 1, dialogTicks, 0, g);
				dialogTicks++;
				if (dialogTicks > 4)
				{
					dialogTicks = 0;
					lives++;
					money -= 5000;
					livesBought++;
				}
			}
			// Special move effect over the player's head during the first four frames of action
			// 21, cycling its own 4-frame counter.
			if (player.action == 21 && player.frame < 4)
			{
				hitSprite.drawAnimation(player.x - cameraX, player.y - cameraY - 40, 1, specialFrame, 0, g);
				specialFrame++;
				if (specialFrame > 3)
				{
					specialFrame = 0;
				}
			}
			// Shot flash placed by updatePlayer; it plays frames 0 to 6 and then turns itself off.
			if (flashActive)
			{
				sprites[2].drawAnimation(flashX - cameraX, flashY - cameraY, 22, flashAnim, 0, g);
				flashAnim++;
				if (flashAnim > 6)
				{
					flashActive = false;
					flashAnim = 0;
				}
			}
			// Combo panel: a bar at y 26 and the comboHits digits at y 70. comboPanel 1 slides it
			// in and 2 slides it out.
			if (comboPanel > 0)
			{
				g.setColor(2996140);
				g.fillRect(slideX, 26, 80, 3);
				if (comboHits > 0 && comboHits < 10)
				{
					// digitSprite frame 0 is drawn under the digit, then the animation row named
					// by the digit itself: 7 hits draw row 7.
					digitSprite.drawFrame(slideX - 10, 70, 0, 0, g);
					digitSprite.drawAnimation(slideX - 10, 70, comboHits, digitAnim, 0, g);
					digitAnim++;
					if (digitAnim > 2)
					{
						digitAnim = 2;
					}
				}
				else if (comboHits >= 10)
				{
					// Two digits: tens at slideX - 30 and units at slideX - 10, so 23 hits draw
					// row 2 and then row 3.
					digitSprite.drawFrame(slideX - 10, 70, 0, 0, g);
					digitSprite.drawAnimation(slideX - 30, 70, comboHits / 10, digitAnim, 0, g);
					digitSprite.drawAnimation(slideX - 10, 70, comboHits % 10, digitAnim, 0, g);
					digitAnim++;
					if (digitAnim > 2)
					{
						digitAnim = 2;
					}
				}
				// slide the panel in, then back out to the right edge
				if (comboPanel == 1)
				{
					// From 360, four paints of 20 px reach 280, where the panel rests until
					// comboPanel turns 2.
					slideX -= 20;
					if (slideX <= screenWidth - 80)
					{
						slideX = screenWidth - 80;
					}
				}
				else
				{
					// Sliding out clears the combo state once the panel is back at the edge, so
					// the next hit starts a fresh count at 1.
					slideX += 20;
					if (slideX >= screenWidth)
					{
						slideX = screenWidth;
						comboHits = 0;
						comboPanel = 0;
						comboTicks = 0;
					}
				}
			}
			// The marker shows only when kills equals the third entry of the config for the
			// current world, level and section.
			if (kills == LevelData.bounds[world][level][section][2])
			{
				// The marker sits 20 px left of the section's right limit, close to where
				// updateCamera waits for the player (more than rightBound - 40) to open the next
				// section.
				gameUi.drawAnimation(rightBound - 20 - cameraX, centerY + 30, 1, markAnim, 0, g);
				markAnim++;
				if (markAnim > 8)
				{
					markAnim = 0;
				}
			}
			// boss health bar on the boss stages
			if (world == 0 && level == 2 && section == 1)
			{
				g.setColor(0);
				g.fillRect(40, screenHeight - 16, 200, 16);
				g.setColor(16776960);
				g.fillRect(41, screenHeight - 15, 198, 14);
				g.setColor(16711680);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setColor(0);
				// The clip exposes only the lost share of the red bar, which the black fill then
				// covers from the left. With health 30 of maxHealth 120, 196 - 49 = 147 px turn black and
				// 49 px of red remain. The full clip is restored for whatever paints next.
				g.setClip(42, screenHeight - 14, 196 - boss.health * 196 / boss.maxHealth, 12);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setClip(0, 0, screenWidth, screenHeight);
			}
			else if (world == 1 && level == 1 && section == 1)
			{
				g.setColor(0);
				g.fillRect(40, screenHeight - 16, 200, 16);
				g.setColor(16776960);
				g.fillRect(41, screenHeight - 15, 198, 14);
				g.setColor(16711680);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setColor(0);
				g.setClip(42, screenHeight - 14, 196 - boss.health * 196 / boss.maxHealth, 12);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setClip(0, 0, screenWidth, screenHeight);
				hudSprite.drawFrame(screenWidth, screenHeight, 14, 0, g);
			}
			else if (world == 3 && level == 2 && section == 1)
			{
				g.setColor(0);
				g.fillRect(40, screenHeight - 16, 200, 16);
				g.setColor(16776960);
				g.fillRect(41, screenHeight - 15, 198, 14);
				g.setColor(16711680);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setColor(0);
				g.setClip(42, screenHeight - 14, 196 - boss.health * 196 / boss.maxHealth, 12);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setClip(0, 0, screenWidth, screenHeight);
				hudSprite.drawFrame(screenWidth, screenHeight, 15, 0, g);
			}
			else if (world == 4 && level == 1 && section == 1)
			{
				g.setColor(0);
				g.fillRect(40, screenHeight - 16, 200, 16);
				g.setColor(16776960);
				g.fillRect(41, screenHeight - 15, 198, 14);
				g.setColor(16711680);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setColor(0);
				g.setClip(42, screenHeight - 14, 196 - boss.health * 196 / boss.maxHealth, 12);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setClip(0, 0, screenWidth, screenHeight);
				hudSprite.drawFrame(screenWidth, screenHeight, 13, 0, g);
			}
			else if (world == 5 && level == 1 && section == 1)
			{
				g.setColor(0);
				g.fillRect(40, screenHeight - 16, 200, 16);
				g.setColor(16776960);
				g.fillRect(41, screenHeight - 15, 198, 14);
				g.setColor(16711680);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setColor(0);
				g.setClip(42, screenHeight - 14, 196 - boss.health * 196 / boss.maxHealth, 12);
				g.fillRect(42, screenHeight - 14, 196, 12);
				g.setClip(0, 0, screenWidth, screenHeight);
			}
			// World 5 blast started by updateBlastBoss; it plays frames 0 to 17 at the map point
			// and then turns off.
			if (world == 5 && blastActive)
			{
				sprites[2].drawAnimation(blastX - cameraX, blastY - cameraY, 23, blastFrame, 0, g);
				blastFrame++;
				if (blastFrame > 17)
				{
					blastFrame = 0;
					blastActive = false;
				}
			}
			// Overlays come last, in this order: pause menu, scene, level-end wipe, so each covers
			// what was drawn before it.
			if (state == STATE_PAUSE_MENU)
			{
				paintMenu(g);
			}
			if (scenePlaying)
			{
				drawScene(g);
			}
			if (levelComplete)
			{
				paintWipe(g);
			}
			break;
		case STATE_CONTINUE_PROMPT:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			// Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) put the two answers over the soft
			// keys; keyPressed reads SOFT_LEFT and SOFT_RIGHT for them in this state.
			g.drawString("\u662f\u5426\u7ee7\u7eed\u6e38\u620f\uff1f", centerX, centerY, 17);
			g.drawString("\u5426", 0, screenHeight - 4, 36);
			g.drawString("\u662f", screenWidth, screenHeight - 4, 40);
			break;
		case STATE_WIN:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			// Only SOFT_RIGHT, labelled at the bottom right, leaves the win screen; it returns to
			// the title.
			g.drawString("\u6e38\u620f\u80dc\u5229", centerX, centerY, 17);
			g.drawString("\u8bf7\u8fd4\u56de\u4e3b\u83dc\u5355", centerX, centerY + 20, 17);
			g.drawString("\u8fd4\u56de", screenWidth, screenHeight - 4, 40);
			break;
		case STATE_SOUND_PROMPT:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// Intro image 9 at the top and the lower picture at three quarters of the free height;
			// SOFT_LEFT or SOFT_RIGHT answers the prompt.
			g.drawImage(logoImages[9], (screenWidth - logoImages[9].getWidth()) / 2, 20, 0);
			g.drawImage(bottomImage, (screenWidth - bottomImage.getWidth()) / 2, (screenHeight - bottomImage.getHeight()) * 3 / 4, 0);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(musicIcon, centerX, screenHeight - 30, 3);
			break;
		case STATE_STORY:
			// Play releases titleImage, so the story screen reloads it once when it is entered
			// after loading.
			if (reloadTitleImage)
			{
				titleImage = ImageLoader.load("/other/MAIN.png");
				reloadTitleImage = false;
			}
			g.setColor(9468024);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(titleImage, 0, 0, 0);
			storySprite.drawFrame(centerX, centerY, 0, 0, g);
			// Outside world 0, a row is drawn only when storyIndex is that world's first stage
			// (row 2) or second stage (row 0, or row 1 in world 1). Any other pairing draws just
			// the base frame.
			if (world == 0)
			{
				// World 0 always draws artwork row 0, whatever storyIndex holds.
				storySprite.drawAnimation(centerX, centerY, 0, storyFrame, 0, g);
			}
			else if (world == 1)
			{
				if (storyIndex == 1)
				{
					storySprite.drawAnimation(centerX, centerY, 2, storyFrame, 0, g);
				}
				else if (storyIndex == 2)
				{
					storySprite.drawAnimation(centerX, centerY, 1, storyFrame, 0, g);
				}
			}
			else if (world == 2)
			{
				if (storyIndex == 3)
				{
					storySprite.drawAnimation(centerX, centerY, 2, storyFrame, 0, g);
				}
				else if (storyIndex == 4)
				{
					storySprite.drawAnimation(centerX, centerY, 0, storyFrame, 0, g);
				}
			}
			else if (world == 3)
			{
				if (storyIndex == 5)
				{
					storySprite.drawAnimation(centerX, centerY, 2, storyFrame, 0, g);
				}
				else if (storyIndex == 6)
				{
					storySprite.drawAnimation(centerX, centerY, 0, storyFrame, 0, g);
				}
			}
			else if (world == 4)
			{
				if (storyIndex == 7)
				{
					storySprite.drawAnimation(centerX, centerY, 2, storyFrame, 0, g);
				}
				else if (storyIndex == 8)
				{
					storySprite.drawAnimation(centerX, centerY, 0, storyFrame, 0, g);
				}
			}
			else if (world == 5)
			{
				if (storyIndex == 9)
				{
					storySprite.drawAnimation(centerX, centerY, 2, storyFrame, 0, g);
				}
				else if (storyIndex == 10)
				{
					storySprite.drawAnimation(centerX, centerY, 0, storyFrame, 0, g);
				}
			}
			else if (world == 6)
			{
				if (storyIndex == 11)
				{
					storySprite.drawAnimation(centerX, centerY, 2, storyFrame, 0, g);
				}
			}
			// Text is drawn only while storyIndex is below 12, the first index past the story
			// texts.
			if (storyIndex < 12)
			{
				// reveal the story text row by row, then show it scrolling
				if (storyMode == 0)
				{
					// Rows 0..storyLine%4 are drawn, so the page grows by one row each time
					// storyLine advances. Line index storyLine/4*4+row keeps a page of four:
					// with storyLine 6, rows 0..2 draw lines 4, 5 and 6.
					for (int row = 0; row < storyLine % 4 + 1; row++)
					{
						// Once storyLine passes the last line, the page counts as complete and
						// switches to scroll mode.
						if (storyLine < storyText.lineCount)
						{
							g.setClip(100, 200 + 20 * row, rowWidths[row], 20);
							// A row's clip widens 10 px per paint until it reaches 160, which
							// takes 16 paints from 0. It is then bumped to 180, so the row
							// finishes exactly once and storyLine advances only once. When the
							// last row finishes, the text goes to scrolling mode.
							if (rowWidths[row] < 160)
							{
								rowWidths[row] += 10;
							}
							else if (rowWidths[row] == 160)
							{
								rowWidths[row] = 180;
								if (row < 3)
								{
									storyLine++;
								}
								else
								{
									storyMode = 1;
								}
							}
							storyText.textColor = 5920558;
							storyText.highlightColor = 5898240;
	
							// The line is drawn twice in the darker colours, offset by one pixel,
							// and then once on top. The default colours are restored afterwards
							// for the next row.
							storyText.drawLine(g, 101, 200 + 20 * row, storyLine / 4 * 4 + row);
							storyText.drawLine(g, 100, 201 + 20 * row, storyLine / 4 * 4 + row);
							storyText.highlightColor = 16711680;
							storyText.textColor = 16777215;
							storyText.drawLine(g, 100, 200 + 20 * row, storyLine / 4 * 4 + row);
						}
						else
						{
							storyMode = 1;
						}
					}
				}
				else if (storyMode == 1)
				{
					// In scrolling mode the text's y comes from storyY. The clip keeps it
					// inside the 260 x 80 box, and storyY is reset to 200 when this screen
					// fades out.
					g.setClip(100, 200, 260, 80);
					storyText.textColor = 5920558;
					storyText.highlightColor = 5898240;
					storyText.drawText(g, 101, storyY, 20, 0);
					storyText.drawText(g, 100, storyY + 1, 20, 0);
					storyText.textColor = 16777215;
					storyText.highlightColor = 16711680;
					storyText.drawText(g, 100, storyY, 20, 0);
				}
			}
			g.setColor(16777215);
			g.setClip(0, 0, screenWidth, screenHeight);
			// When the fade finishes, the screen starts stage 0 of the chosen world. setupMode 1
			// makes the loading screen show the stage label.
			if (fadingOut)
			{
				paintFade(g);
				if (fadeDone == 1)
				{
					fadeDone = 0;
					fadingOut = false;
					storyY = 200;
					storySprite = null;
					storyText = null;
					level = 0;
					scenePlaying = true;
					sceneStep = 0;
					panelStep = 0;
					soundPlayer.stop();
					soundPlayer.play("/mid/1.mid", -1);
					setupMode = 1;
					setState(STATE_LOADING);
				}
			}
			break;
		case STATE_INTRO:
			drawIntro(g);
			break;
		case STATE_MORE_GAMES:
			g.drawImage(logoImage, 0, 0, 0);
			break;
		}
	}

	/**
	 * setupMode selects the setup. 0 loads the UI data and releases the logo images and menu
	 * screen. 1 builds a level from scratch. 2 builds a level using values from profile.
	 */
	public void setupState() {
		// LevelData is built on each call only to read its text and actor tables.
		LevelData levelData = new LevelData();
		DataFile data = new DataFile();

		switch (setupMode) {
		case 0:
			// Mode 0 prepares the story screen: artwork, the text for storyIndex, and the release
			// of the intro and menu resources.
			data.load("/UIData");
			storySprite = new Sprite(data, 0);
			// The dialog text is chosen by storyIndex, not by world and level.
			storyText = new Dialog(levelData.texts[storyIndex], font, 180, 0);
			if (logoImages != null) {
				for (int n = 0; n < logoImages.length; n++) {
					logoImages[n] = null;
				}
			}
			// Each element is cleared before the array reference is dropped, and case 0 also drops
			// menuScreen.
			logoImages = null;
			menuScreen = null;
			// Pending and held items are cleared between worlds, so an item never carries into the
			// next story.
			pendingItem17 = false;
			pendingItem16 = false;
			pendingItem18 = false;
			pendingItem19 = false;
			heldItem = null;
			break;

		case 1:
			// Mode 1 resets the per-level counters and scene fields, loads the shared HUD sprites,
			// then the world's sprite set, the map and every actor from the level table.
			section = 0;
			cameraX = 0;
			cameraY = 0;
			random = new Random();
			queuedActors = new Vector();
			activeActors = new Vector();
			bullets = new Vector();
			kills = 0;
			storyMode = -1;
			storyLine = 0;
			storyFrame = 0;
			rowWidths = new int[4];
			storyY = 200;
			comboQueued = false;
			menuMode = -1;
			menuItem = 6;
			comboCount = 0;
			cursorY = 0;
			specialFrame = 0;
			digitAnim = 0;
			comboHits = 0;
			comboPanel = 0;
			slideX = screenWidth;
			comboTicks = 0;
			waveSpawned = false;
			markAnim = 0;
			sceneStep = 0;
			// Lives restart at 3 on every fresh level load, while mode 2 restores them from the
			// save.
			lives = 3;
			data.load("/ljData");
			digitSprite = new Sprite(data, 0);
			data.load("/gameUIData");
			gameUi = new Sprite(data, 0);
			data.load("/numberData");
			effectSprite = new Sprite(data, 0);
			data.load("/txData");
			hitSprite = new Sprite(data, 0);
			data.load("/diaLogData");
			hudSprite = new Sprite(data, 0);
			hpBar = new int[4];
			// The HUD rectangles come from frame 0 of gameUi as x, y, width, height. Entries 4 to
			// 7 hold two corners, so 10, 20, 60, 35 gives {10, 20, 50, 15}. mpBar uses entries
			// 8 to 11 the same way.
			hpBar[0] = gameUi.frames[0][4];
			hpBar[1] = gameUi.frames[0][5];
			hpBar[2] = (gameUi.frames[0][6] - gameUi.frames[0][4]);
			hpBar[3] = (gameUi.frames[0][7] - gameUi.frames[0][5]);
			mpBar = new int[4];
			mpBar[0] = gameUi.frames[0][8];
			mpBar[1] = gameUi.frames[0][9];
			mpBar[2] = (gameUi.frames[0][10] - gameUi.frames[0][8]);
			mpBar[3] = (gameUi.frames[0][11] - gameUi.frames[0][9]);
			// One row per actor. As the player code below reads them, column 0 is the id, 1 and 2
			// the tile x and y, 4 the action, 5 the variant, 6 the kind and 7 dropItem. Row 0 is
			// the player.
			int[][] actorRows = levelData.actorTable[world][level];
			// Each world has its own set; sprites[0] and sprites[2] come from the same files in
			// all of them.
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
			// owner is set before init() on every actor built in this class.
			player = new Actor(actorRows[0]);
			player.owner = this;
			player.init();
			// MP starts full, 100 of 100, on every fresh level load.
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
			// The map of this world and level; its size feeds the camera and the last section's
			// limit.
			currentLevel = new Hero(1, world, level, 0);
			currentLevel.game = this;
			currentLevel.updateSize();
			// Section 0's limits from the bounds table start as the play area.
			leftBound = LevelData.bounds[world][level][0][0];
			rightBound = LevelData.bounds[world][level][0][1];
			if (world == 0 && level == 0) {
				player = new Actor(actorRows[0]);
				player.owner = this;
				player.init();
				player.maxMp = 100;
				player.mp = 100;
			} else {
				// later levels reuse the player and only reposition it
				player.id = actorRows[0][0];
				// Table positions are in 16 px tiles: a column 1 value of 3 gives x 48.
				player.x = (actorRows[0][1] * 16);
				player.y = (actorRows[0][2] * 16);
				player.action = actorRows[0][4];
				player.variant = actorRows[0][5];
				player.kind = actorRows[0][6];
				player.dropItem = actorRows[0][7];
			}
			// The player is always added first, so it sits at index 0 of queuedActors.
			queuedActors.addElement(player);
			// Rows with kind 1 become boss; every other row is queued as an ordinary actor. Row 0
			// was handled above and is skipped.
			for (int n = 1; n < actorRows.length; n++) {
				if (actorRows[n][6] == 1) {
					boss = new Actor(actorRows[n]);
					boss.owner = this;
					boss.init();
					queuedActors.addElement(boss);
				} else {
					Actor actor = new Actor(actorRows[n]);
					actor.owner = this;
					actor.init();
					queuedActors.addElement(actor);
				}
			}
			// The camera and sprite lists are updated only after every actor has been added to
			// queuedActors.
			updateCamera();
			updateSprites();
			break;

		case 2:
			// Mode 2 repeats mode 1's resets and loads, but always rebuilds the player and takes
			// health, mp and lives from the save; money is left as it is.
			section = 0;
			cameraX = 0;
			cameraY = 0;
			random = new Random();
			queuedActors = new Vector();
			activeActors = new Vector();
			bullets = new Vector();
			kills = 0;
			storyMode = -1;
			storyLine = 0;
			storyFrame = 0;
			rowWidths = new int[4];
			storyY = 200;
			comboQueued = false;
			menuMode = -1;
			menuItem = 6;
			comboCount = 0;
			cursorY = 0;
			specialFrame = 0;
			digitAnim = 0;
			comboHits = 0;
			comboPanel = 0;
			slideX = screenWidth;
			comboTicks = 0;
			waveSpawned = false;
			markAnim = 0;
			sceneStep = 0;
			data.load("/ljData");
			digitSprite = new Sprite(data, 0);
			data.load("/gameUIData");
			gameUi = new Sprite(data, 0);
			data.load("/numberData");
			effectSprite = new Sprite(data, 0);
			data.load("/txData");
			hitSprite = new Sprite(data, 0);
			data.load("/diaLogData");
			hudSprite = new Sprite(data, 0);
			hpBar = new int[4];
			hpBar[0] = gameUi.frames[0][4];
			hpBar[1] = gameUi.frames[0][5];
			hpBar[2] = (gameUi.frames[0][6] - gameUi.frames[0][4]);
			hpBar[3] = (gameUi.frames[0][7] - gameUi.frames[0][5]);
			mpBar = new int[4];
			mpBar[0] = gameUi.frames[0][8];
			mpBar[1] = gameUi.frames[0][9];
			mpBar[2] = (gameUi.frames[0][10] - gameUi.frames[0][8]);
			mpBar[3] = (gameUi.frames[0][11] - gameUi.frames[0][9]);
			actorRows = levelData.actorTable[world][level];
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
			player = new Actor(actorRows[0]);
			player.owner = this;
			player.init();
			// Save entries 2, 3 and 4 hold health, mp and lives.
			player.health = profile.load()[2];
			player.mp = profile.load()[3];
			lives = profile.load()[4];
			// maxMp is set after mp, so a saved mp above 100 is not capped here.
			player.maxMp = 100;
			// The player is queued before the map is built; the remaining order matches mode 1.
			queuedActors.addElement(player);
			currentLevel = new Hero(1, world, level, 0);
			currentLevel.game = this;
			currentLevel.updateSize();
			leftBound = LevelData.bounds[world][level][0][0];
			rightBound = LevelData.bounds[world][level][0][1];
			for (int n = 1; n < actorRows.length; n++) {
				if (actorRows[n][6] == 1) {
					boss = new Actor(actorRows[n]);
					boss.owner = this;
					boss.init();
					queuedActors.addElement(boss);
				} else {
					Actor actor = new Actor(actorRows[n]);
					actor.owner = this;
					actor.init();
					queuedActors.addElement(actor);
				}
			}
			updateCamera();
			updateSprites();
			break;
		}
	}

	/**
	 * Dispatches on the player's current action, so a key only has an effect in the actions listed
	 * below. KEY_NUM4, KEY_NUM6 and KEY_T act as alternatives to the directional and fire codes.
	 */
	public void handleKey(int keyCode) {
		switch (player.action) {
		case 0:
		case 1:
		case 30:
		case 31:
			// Direction presses only turn the player here; walking comes from keyAction, which
			// updatePlayer reads every update.
			if (keyCode == KEY_LEFT || keyCode == KEY_NUM4) {
				player.setDir(0);
			} else if (keyCode == KEY_RIGHT || keyCode == KEY_NUM6) {
				player.setDir(1);
			} else if (keyCode == KEY_FIRE || keyCode == KEY_T) {
				// try to pick up an item the player is touching, otherwise attack
				boolean hit = false;
				// Only kind 3 entries count as items. The first one that overlaps the player
				// is handled and the loop stops, so a single press picks up at most one item.
				for (int n = 0; n < activeActors.size(); n++) {
					Actor item = (Actor) activeActors.elementAt(n);
					if (item.kind != 3) {
						continue;
					}
					item.updateHitBox();
					player.updateHitBox();
					if (!item.collidesWith(player)) {
						continue;
					}
					hit = true;
					// All pending pickups are cleared first, so at most one item is pending when
					// action 25 ends.
					pendingItem16 = false;
					pendingItem17 = false;
					pendingItem18 = false;
					pendingItem19 = false;
					// Actions 12 and 14 restore 40 health, 13 and 15 restore 20, each with one of
					// the two heal effects; 20 and 21 give 200 and 100 money. Example: health 90
					// of 100 plus 40 becomes 130 and is capped back to 100 below.
					if (item.action == 12) {
						player.health += 40;
						healEffect12 = true;
					} else if (item.action == 13) {
						player.health += 20;
						healEffect12 = true;
					} else if (item.action == 14) {
						player.health += 40;
						healEffect14 = true;
					} else if (item.action == 15) {
						player.health += 20;
						healEffect14 = true;
					} else if (item.action == 20) {
						money += 200;
					} else if (item.action == 21) {
						money += 100;
					} else if (item.action == 16) {
						// If heldItem is already in the same action, the pickup is refused. The item
						// then stays in activeActors and the press falls through to the attack
						// actions below.
						if (heldItem != null && heldItem.action == 16) {
							hit = false;
						} else {
							pendingItem16 = true;
						}
					} else if (item.action == 17) {
						if (heldItem != null && heldItem.action == 17) {
							hit = false;
						} else {
							pendingItem17 = true;
						}
					} else if (item.action == 18) {
						pendingItem18 = true;
					} else if (item.action == 19) {
						if (heldItem != null && heldItem.action == 19) {
							hit = false;
						} else {
							pendingItem19 = true;
						}
					}
					if (player.health > player.maxHealth) {
						player.health = player.maxHealth;
					}
					if (player.mp > player.maxMp) {
						player.mp = player.maxMp;
					}
					// A refused weapon is not removed, so it stays in the world for a later
					// pickup.
					if (hit) {
						activeActors.removeElementAt(n);
					}
					break;
				}
				// A pickup always plays action 25. Otherwise the attack action depends on the
				// action the press came in from, and actions other than 0, 1, 30 and 31 never reach
				// here.
				if (hit) {
					player.setAction(25);
				} else if (player.action == 0) {
					player.setAction(13);
				} else if (player.action == 1) {
					player.setAction(20);
				} else if (player.action == 30) {
					player.setAction(26);
				} else if (player.action == 31) {
					player.setAction(12);
				}
			} else if (keyCode == KEY_NUM0 && player.mp > 30 && player.action == 0) {
				player.setAction(21);
				player.mp -= 30;
			}
			break;
		case 13:
		case 14:
		case 15:
			// In actions 13 to 15, fire queues the next combo hit once the animation has passed frame 1.
			if ((keyCode == KEY_FIRE || keyCode == KEY_T) && player.frame > 1) {
				comboQueued = true;
			}
			break;
		}
	}

    /**
     * Updates the player's state machine.
     */
    public void updatePlayer() {
        // The countdown runs before the switch, so the update in which case 7 sets invincible does
        // not count. Invincibility ends once invincibleTicks passes 26, about 27 updates later.
        if (invincible) {
            invincibleTicks++;
            if (invincibleTicks > 26) {
                invincibleTicks = 0;
                invincible = false;
            }
        }
        // A landed hit sets comboTicks back to 0. Six updates without one move comboPanel to 2.
        // comboHits is not cleared here.
        if (comboHits > 0) {
            comboTicks++;
            if (comboTicks > 5) {
                comboPanel = 2;
            }
        }
        // Idle stances: 0 bare-handed, 1, 30 and 31 holding items 16, 17 and 19. Each stance has
        // its own walk action (3, 4, 28, 29) and attack action (13, 20, 26, 12).
        switch (player.action) {
            case 0:
            case 1:
            case 30:
            case 31:
                // A held direction switches the stance to its walk action. Up and down set 6 px
                // steps, left and right 10 px and turn the player; the velocity is set on the
                // update that starts the walk and kept while walking.
                if (keyAction == 2 || keyAction == 8 || keyAction == 4 || keyAction == 6) {
                    if (player.action == 0) {
                        player.setAction(3);
                    } else if (player.action == 1) {
                        player.setAction(4);
                    } else if (player.action == 30) {
                        player.setAction(28);
                    } else if (player.action == 31) {
                        player.setAction(29);
                    }
                }
                if (keyAction == 2) {
                    player.setVelocity(0, -6);
                } else if (keyAction == 8) {
                    player.setVelocity(0, 6);
                } else if (keyAction == 4) {
                    player.setDir(0);
                    player.setVelocity(-10, 0);
                } else if (keyAction == 6) {
                    player.setDir(1);
                    player.setVelocity(10, 0);
                }
                break;
            case 3:
            case 4:
            case 28:
            case 29:
                // step() runs on each walking update. Releasing the key sets keyAction to 0, which
                // ends the walk below.
                player.step();
                // keyAction 0 means no key. Each walk returns to the stance it came from, so the
                // held-item stance survives walking.
                if (keyAction == 0) {
                    if (player.action == 3) {
                        player.setAction(0);
                    } else if (player.action == 4) {
                        player.setAction(1);
                    } else if (player.action == 28) {
                        player.setAction(30);
                    } else if (player.action == 29) {
                        player.setAction(31);
                    }
                }
                break;
            // Hurt: when the animation ends the player recovers to idle or, after too many hits in
            // a row, is knocked down.
            case 5:
                if (player.animDone) {
                    // hitsTaken counts hits since the last knockdown. The sixth hurt in a row ends
                    // in knockdown 7 instead of idle.
                    if (hitsTaken > 5) {
                        hitsTaken = 0;
                        player.setAction(7);
                    } else {
                        player.setAction(0);
                    }
                    // Drop the held item
                    if (heldItem != null) {
                        // The held item is dropped as a kind 3 actor on the player's tile with its
                        // charges. Timer 9 lets run() step it two more frames with velY 4 (timer
                        // 10 and 11) before it rests at 12.
                        int[] spawnData = {2, player.x / 16, player.y / 16, 0, heldItem.action, 0, 3, 0, 0, 0, 0};
                        Actor dropped = new Actor(spawnData);
                        dropped.owner = this;
                        dropped.init();
                        dropped.charges = heldItem.charges;
                        dropped.timer = 9;
                        heldItem = null;
                        activeActors.addElement(dropped);
                    }
                }
                // Health below 0 goes straight to knockdown with health set to 0, so the revive
                // and game-over checks in action 7 see an empty bar.
                if (player.health < 0) {
                    player.health = 0;
                    hitsTaken = 0;
                    player.setAction(7);
                }
                break;
            case 6:
                // Down (6) leads to getting up (8) and then to idle.
                if (player.animDone) {
                    player.setAction(8);
                }
                break;
            case 7:
                // Knocked back, kept inside the screen
                if (player.facing == 0) {
                    player.x -= 10;
                    if (player.x - cameraX < 20) {
                        player.x = cameraX + 20;
                    }
                } else if (player.facing == 1) {
                    player.x += 10;
                    if (player.x - cameraX > screenWidth - 20) {
                        player.x = cameraX + screenWidth - 20;
                    }
                }
                if (player.animDone) {
                    // Action 6 is the default. Revive 32 replaces it when lives remain and health
                    // is gone. With no lives and no health, state becomes 6 and the player
                    // stays in 6.
                    player.setAction(6);
                    if (lives > 0) {
                        if (player.health <= 0) {
                            player.setAction(32);
                        }
                    } else if (player.health <= 0) {
                        state = STATE_CONTINUE_PROMPT;
                    }
                }
                // Knockdown also starts the invincibility window; the flag is set on the first
                // update of action 7 and counted down at the top of this method.
                if (!invincible) {
                    invincible = true;
                    invincibleTicks = 0;
                }
                break;
            case 8:
                if (player.animDone) {
                    player.setAction(0);
                }
                break;
            case 12:
                // Frame 6 of item 19's attack places the shot flash 120 px ahead of the player, at
                // its y.
                if (player.frame == 6) {
                    flashActive = true;
                    if (player.dir == 0) {
                        flashX = player.x - 120;
                    } else if (player.dir == 1) {
                        flashX = player.x + 120;
                    }
                    flashY = player.y;
                }
                // At the end of the attack the player returns to stance 31 and loses a charge; at
                // 0 charges the item is gone and the stance becomes bare-handed 0. Item 19 comes
                // with 1 charge, so one shot uses it up.
                if (player.animDone) {
                    player.setAction(31);
                    heldItem.charges--;
                    if (heldItem.charges <= 0) {
                        player.setAction(0);
                        heldItem = null;
                    }
                }
                break;
            case 13:
            case 14:
            case 15:
                if (player.animDone) {
                    // 13 leads to 14, 14 to 15 and 15 to the finisher 16 when fire was queued each
                    // time; otherwise the combo ends in idle. The flag is cleared after every
                    // step, so each hit needs its own press.
                    if (comboQueued) {
                        player.setAction(player.action + 1);
                    } else {
                        player.setAction(0);
                    }
                    comboQueued = false;
                }
                break;
            case 16:
                // The finisher ends the combo; the queue is cleared in case a press arrived during
                // it.
                if (player.animDone) {
                    player.setAction(0);
                    comboQueued = false;
                }
                break;
            case 20:
                // Item 16's attack returns to stance 1 and uses a charge per swing; its 3 charges
                // give three swings before the player is bare-handed again.
                if (player.animDone) {
                    player.setAction(1);
                    if (heldItem != null) {
                        heldItem.charges--;
                        if (heldItem.charges <= 0) {
                            player.setAction(0);
                            heldItem = null;
                        }
                    }
                }
                break;
            case 21:
                // The special move returns to idle when its animation ends; steering below still
                // runs on that last update.
                if (player.animDone) {
                    player.setAction(0);
                }
                if (player.frame > 3) {
                    // From frame 4 the special move can be steered: 12 px left or 8 px right per
                    // update, kept 20 px inside the view (340 is screenWidth - 20).
                    if (keyAction == 4) {
                        player.x -= 12;
                        if (player.x - cameraX < 20) {
                            player.x = cameraX + 20;
                        }
                    } else if (keyAction == 6) {
                        player.x += 8;
                        if (player.x - cameraX > 340) {
                            player.x = cameraX + 340;
                        }
                    }
                }
                break;
            case 25:
                // Picking up an item; a held item is dropped first
                if (player.animDone) {
                    // Only the first set flag is consumed, in the order pendingItem16, pendingItem17,
                    // pendingItem19. Any old item goes back into the world with its charges. The new
                    // one is held and is not added to activeActors. Items 16 and 17 come with 3
                    // charges and item 19 with 1.
                    if (pendingItem16) {
                        if (heldItem != null) {
                            int[] spawnData = {2, player.x / 16, player.y / 16, 0, heldItem.action, 0, 3, 0, 0, 0, 0};
                            Actor dropped = new Actor(spawnData);
                            dropped.owner = this;
                            dropped.init();
                            dropped.charges = heldItem.charges;
                            dropped.timer = 9;
                            activeActors.addElement(dropped);
                        }
                        int[] spawnData = {2, player.x / 16, player.y / 16, 0, 16, 0, 3, 0, 0, 0, 0};
                        heldItem = new Actor(spawnData);
                        heldItem.owner = this;
                        heldItem.init();
                        heldItem.charges = 3;
                        player.setAction(1);
                        pendingItem16 = false;
                    } else if (pendingItem17) {
                        if (heldItem != null) {
                            int[] spawnData = {2, player.x / 16, player.y / 16, 0, heldItem.action, 0, 3, 0, 0, 0, 0};
                            Actor dropped = new Actor(spawnData);
                            dropped.owner = this;
                            dropped.init();
                            dropped.charges = heldItem.charges;
                            dropped.timer = 9;
                            activeActors.addElement(dropped);
                        }
                        int[] spawnData = {2, player.x / 16, player.y / 16, 0, 17, 0, 3, 0, 0, 0, 0};
                        heldItem = new Actor(spawnData);
                        heldItem.owner = this;
                        heldItem.init();
                        heldItem.charges = 3;
                        player.setAction(30);
                        pendingItem17 = false;
                    } else if (pendingItem19) {
                        if (heldItem != null) {
                            int[] spawnData = {2, player.x / 16, player.y / 16, 0, heldItem.action, 0, 3, 0, 0, 0, 0};
                            Actor dropped = new Actor(spawnData);
                            dropped.owner = this;
                            dropped.init();
                            dropped.charges = heldItem.charges;
                            dropped.timer = 9;
                            activeActors.addElement(dropped);
                        }
                        int[] spawnData = {2, player.x / 16, player.y / 16, 0, 19, 0, 3, 0, 0, 0, 0};
                        heldItem = new Actor(spawnData);
                        heldItem.owner = this;
                        heldItem.init();
                        heldItem.charges = 1;
                        player.setAction(31);
                        pendingItem19 = false;
                    } else {
                        if (heldItem != null) {
                            if (heldItem.action == 16) {
                                player.setAction(1);
                            } else if (heldItem.action == 17) {
                                player.setAction(30);
                            } else if (heldItem.action == 19) {
                                player.setAction(31);
                            }
                        } else {
                            player.setAction(0);
                        }
                    }
                }
                break;
            case 26:
                // Item 17's attack follows the same charge rule as item 16, returning to stance
                // 30.
                if (player.animDone) {
                    player.setAction(30);
                    heldItem.charges--;
                    if (heldItem.charges <= 0) {
                        player.setAction(0);
                        heldItem = null;
                    }
                }
                break;
            case 32:
                // Revive with full health, using up a life
                if (player.animDone) {
                    // livesLost counts these uses. In world 2 level 0 the player resumes in action 1
                    // instead of 0.
                    player.health = player.maxHealth;
                    lives--;
                    livesLost++;
                    if (world == 2 && level == 0) {
                        player.setAction(1);
                    } else {
                        player.setAction(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * While in action 3 the actor moves by velX each update and takes damage from the player's
     * attack box. It then goes hurt 5 → knockback 7 → down 6, after which its score is added and
     * it leaves activeActors.
     */
    public void updateRunner(Actor d) {
        switch (d.action) {
            // A running actor moves by velX each update. Every update on which the player's box
            // overlaps it costs player.damage and starts its hurt animation.
            case 3:
                d.x += d.velX;
                // Both hit box updates run before the collision test, so the test uses this
                // update's positions.
                player.updateHitBox();
                d.updateHitBox();
                if (player.collidesWith(d)) {
                    d.setAction(5);
                    d.health -= player.damage;
                }
                break;
            case 5:
                if (d.animDone) {
                    d.setAction(7);
                }
                break;
            case 6:
                if (d.animDone) {
                    // A defeated runner adds its score and is removed; unlike the enemy routines
                    // it does not add to kills or call spawnWave.
                    money += d.score;
                    activeActors.removeElement(d);
                }
                break;
            case 7:
                if (d.animDone) {
                    d.setAction(6);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enemy behaviour: approaches and attacks the player.
     *
     * @param d
     */
    public void updateEnemy(Actor d) {
        // Turn around to face player
        if (d.x > player.x) {
            d.dir = 0;
            d.flip = 2;
        } else {
            d.dir = 1;
            d.flip = 0;
        }

        switch (d.action) {
            case 0:
                // After animation ends: keep moving / change direction / stop / attack
                if (d.animDone) {
                    // roll is a roll from 0 to 9, because the remainder can be negative and abs
                    // folds it back. Beyond 200 pixels, rolls 0–3 approach, 4–5 idle and 6–9 pick
                    // action 2. From 81 to 200, rolls 0–6 approach and 7–9 idle. From 41 to 80,
                    // rolls 0–1 idle, 2–4 attack with 13 if within 24 pixels vertically, and
                    // anything else approaches.
                    int roll = Math.abs(random.nextInt() % 10);
                    int difference = Math.abs(d.x - player.x);
                    if (difference > 200) {
                        if (roll < 4) {
                            if (d.x > player.x) {
                                d.setAction(3);
                                d.setVelocity(-6, 0);
                            } else if (d.x < player.x) {
                                d.setAction(3);
                                d.setVelocity(6, 0);
                            }
                            if (d.y > player.y) {
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                d.velY = 4;
                            }
                        } else if (roll < 6) {
                            d.setAction(0);
                        } else {
                            d.setAction(2);
                        }
                    } else if (difference > 80) {
                        if (roll < 7) {
                            if (d.x > player.x + 40) {
                                d.setAction(3);
                                d.setVelocity(-6, 0);
                            } else if (d.x < player.x - 40) {
                                d.setAction(3);
                                d.setVelocity(6, 0);
                            }
                            if (d.y > player.y) {
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                d.velY = 4;
                            }
                        } else {
                            d.setAction(0);
                        }
                    } else if (difference > 40) {
                        if (roll < 2) {
                            d.setAction(0);
                        } else if (roll < 5 && Math.abs(d.y - player.y) < 24) {
                            d.setAction(13);
                        } else {
                            if (d.x > player.x) {
                                d.setAction(3);
                                d.setVelocity(-6, 0);
                            } else if (d.x < player.x) {
                                d.setAction(3);
                                d.setVelocity(6, 0);
                            }
                            if (d.y > player.y) {
                                if (d.action != 3) {
                                    d.setAction(3);
                                }
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                if (d.action != 3) {
                                    d.setAction(3);
                                }
                                d.velY = 4;
                            }
                        }
                    } else {
                        if (roll < 5) {
                            if (Math.abs(d.y - player.y) < 24) {
                                if (roll < 3) {
                                    d.setAction(14);
                                } else {
                                    d.setAction(0);
                                }
                            } else {
                                d.setAction(3);
                                if (d.y > player.y) {
                                    d.velY = -4;
                                } else if (d.y < player.y) {
                                    d.velY = 4;
                                }
                            }
                        } else if (roll < 6) {
                            d.setAction(3);
                            d.setVelocity(6, 0);
                        } else if (roll < 7) {
                            d.setAction(3);
                            d.setVelocity(-6, 0);
                        } else {
                            d.setAction(0);
                        }
                    }
                }
                break;

            // Action 2 repeats with a one-half chance (rolls 0 to 4 go idle) each time its
            // animation ends.
            case 2:
                if (d.animDone) {
                    if (Math.abs(random.nextInt() % 10) < 5) {
                        d.setAction(0);
                    } else {
                        d.setAction(2);
                    }
                }
                break;

            case 3:
                // While walking, an enemy that sees the player has a 40% chance per update to
                // start attack 13; otherwise it walks until its animation ends.
                d.step();
                d.updateHitBox();
                if (d.canSee(player) && Math.abs(random.nextInt() % 10) < 4) {
                    d.setAction(13);
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                break;

            // Hurt
            case 5:
                // A hurt enemy is pushed into knockback by the finisher after frame 4, the special
                // move, or the item 16 and 19 attacks.
                if ((player.action == 16 && player.frame > 4) ||
                        player.action == 21 || player.action == 20 || player.action == 12) {
                    d.setAction(7);
                    if (player.action == 21) {
                        // The special move sends the enemy away from the player: an enemy right of
                        // the player has dir 0, so facing becomes 1 and knockback moves it right.
                        d.facing = 1 - d.dir;
                    }
                }
                // While the enemy is hurt, every update of item 19's attack takes another 60
                // health.
                if (player.action == 12) {
                    d.setAction(7);
                    d.health -= 60;
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                break;

            case 6:
                // Only a dead enemy leaves here; each one removed adds its score, counts a kill
                // and lets spawnWave check the new kill count.
                if (d.animDone) {
                    // An enemy still alive after knockback gets up through 8. Otherwise its score
                    // is added, it is removed and kills counts the kill.
                    if (d.health > 0) {
                        d.setAction(8);
                    } else {
                        // Dead: add score and remove
                        money += d.score;
                        activeActors.removeElement(d);
                        kills++;
                        waveSpawned = false;
                        if (!waveSpawned) {
                            spawnWave();
                            waveSpawned = true;
                        }
                    }
                }
                break;

            // Knocked back, kept inside the area
            case 7:
                // Knockback moves 8 px per update along facing and keeps the enemy 20 px inside
                // the section limits.
                if (d.facing == 0) {
                    d.x -= 8;
                    if (d.x < leftBound + 20) {
                        d.x = leftBound + 20;
                    }
                } else {
                    d.x += 8;
                    if (d.x > rightBound - 20) {
                        d.x = rightBound - 20;
                    }
                }
                if (d.animDone) {
                    d.setAction(6);
                }
                break;

            case 8:
                if (d.animDone) {
                    d.setAction(0);
                }
                break;

            // Attacking
            case 13:
            case 14:
                // A hit lands only on an idle or walking player, in any stance, who is not
                // invincible. facing = d.dir pushes the player away from the enemy if a knockdown
                // follows. Damage is half of d.damage rounded down, so 15 takes 7.
                if ((player.action == 0 || player.action == 3
                        || player.action == 1 || player.action == 4
                        || player.action == 28 || player.action == 29
                        || player.action == 30 || player.action == 31)
                        && d.collidesWith(player) && !invincible) {
                    player.setAction(5);
                    player.facing = d.dir;
                    player.animTick = 0;
                    player.health -= d.damage / 2;
                    hitsTaken++;
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                break;
            default:
                break;
        }

        // Only enemies idling, in action 2, walking or in attack 13 can be hit, so an enemy
        // already hurt or knocked back is not hit again by this check.
        if (d.action == 0 || d.action == 2 || d.action == 3 || d.action == 13) {
            player.updateHitBox();
            d.updateHitBox();
            // Hit by the player
            if (player.collidesWith(d)) {
                if (world == 5 && level == 1 && section == 1) {
                    boss.health -= player.damage;
                }
                // The enemy is pushed in the direction the player faces, which decides where its
                // knockback goes.
                d.facing = player.dir;
                specialFrame = 0;
                d.health -= player.damage;
                // Hits add 10 mp, capped at maxMp, except during action 21.
                if (player.action != 21) {
                    player.mp += 10;
                    if (player.mp > player.maxMp) {
                        player.mp = player.maxMp;
                    }
                }
                // Every hit opens the combo panel, counts the hit and restarts the timeout that
                // updatePlayer checks.
                comboPanel = 1;
                comboHits++;
                comboTicks = 0;
                digitAnim = 0;
                // A hit that leaves health above 0 hurts the enemy; otherwise it goes into
                // knockback and dies when action 6 ends.
                if (d.health > 0) {
                    d.setAction(5);
                } else {
                    d.setAction(7);
                    // Drop the carried item
                    if (d.dropItem > 100) {
                        // A dropItem above 100 carries an item whose action is dropItem - 100, so
                        // 116 drops item 16. The item spawns at the enemy's tile (pixels / 16, so
                        // x 200 gives 12). It is then pushed 8 pixels in the hit's direction and 4
                        // up.
                        int[] spawnData = {2, d.x / 16, d.y / 16, 0, d.dropItem - 100, 0, 3, 0, 0, 0, 0};
                        Actor actor = new Actor(spawnData);
                        actor.owner = this;
                        actor.init();
                        if (d.facing == 0) {
                            actor.setVelocity(-8, -4);
                        } else {
                            actor.setVelocity(8, -4);
                        }
                        activeActors.addElement(actor);
                    }
                }
            }
        }
    }

    /**
     * Boss damage from the player.
     *
     * @param d
     */
    public void handleHit(Actor d) {
        // Everything here runs only while the player's box overlaps the boss. Action 12 takes 100
        // health per overlapping update and sets dying. The one-time stagger needs health to be
        // exactly 600. At 0 or below the fight moves to sceneStep 2 with its timers reset and the
        // player idle.
        if (player.collidesWith(d)) {
            if (player.action == 12) {
                d.health -= 100;
                d.dying = true;
            }
            if (d.health == 600 && !bossStaggered) {
                d.setAction(7);
                bossStaggered = true;
            }
            if (d.health <= 0) {
                panelStep = 0;
                sceneStep = 2;
                animFrame = 0;
                player.setAction(0);
                scenePlaying = true;
            }
        }
    }

    /**
     * Enemy AI
     *
     * @param d
     */
    public void updateToughEnemy(Actor d) {
        // Turn around to face player
        if (d.x > player.x) {
            d.dir = 0;
            d.flip = 2;
        } else {
            d.dir = 1;
            d.flip = 0;
        }

        // This differs from updateEnemy in four ways. The far band never picks action 2, so it idles
        // 60% of the time. The 41–80 band never attacks. At close range rolls 0–1 attack with 13
        // and 2–3 with 14. Walking in view starts 13 or 14 at 20% each.
        switch (d.action) {
            case 0:
                // If animation ends: keep moving, change direction, stop moving or attack
                if (d.animDone) {
                    int roll = Math.abs(random.nextInt() % 10);
                    int difference = Math.abs(d.x - player.x);
                    if (difference > 200) {
                        if (roll < 4) {
                            if (d.x > player.x) {
                                d.setAction(3);
                                d.setVelocity(-6, 0);
                            } else if (d.x < player.x) {
                                d.setAction(3);
                                d.setVelocity(6, 0);
                            }
                            if (d.y > player.y) {
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                d.velY = 4;
                            }
                        } else {
                            d.setAction(0);
                        }
                    } else if (difference > 80) {
                        if (roll < 7) {
                            if (d.x > player.x + 40) {
                                d.setAction(3);
                                d.setVelocity(-6, 0);
                            } else if (d.x < player.x - 40) {
                                d.setAction(3);
                                d.setVelocity(6, 0);
                            }
                            if (d.y > player.y) {
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                d.velY = 4;
                            }
                        } else {
                            d.setAction(0);
                        }
                    } else if (difference > 40) {
                        if (roll < 5) {
                            d.setAction(0);
                        } else {
                            if (d.x > player.x) {
                                d.setAction(3);
                                d.setVelocity(-6, 0);
                            } else if (d.x < player.x) {
                                d.setAction(3);
                                d.setVelocity(6, 0);
                            }
                            if (d.y > player.y) {
                                if (d.action != 3) {
                                    d.setAction(3);
                                }
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                if (d.action != 3) {
                                    d.setAction(3);
                                }
                                d.velY = 4;
                            }
                        }
                    } else {
                        if (roll < 5) {
                            if (Math.abs(d.y - player.y) < 24) {
                                if (roll < 2) {
                                    d.setAction(13);
                                } else if (roll < 4) {
                                    d.setAction(14);
                                } else {
                                    d.setAction(0);
                                }
                            } else {
                                d.setAction(3);
                                if (d.y > player.y) {
                                    d.velY = -4;
                                } else if (d.y < player.y) {
                                    d.velY = 4;
                                }
                            }
                        } else if (roll < 6) {
                            d.setAction(3);
                            d.setVelocity(6, 0);
                        } else if (roll < 7) {
                            d.setAction(3);
                            d.setVelocity(-6, 0);
                        } else {
                            d.setAction(0);
                        }
                    }
                }
                break;

            // Wind-up leads to strike 15 once its animation ends.
            case 1:
                if (d.animDone) {
                    d.setAction(15);
                }
                break;

            case 3:
                // Walking in view: rolls 0 and 1 start attack 13, 2 and 3 attack 14, and the rest
                // keep walking.
                d.step();
                d.updateHitBox();
                if (d.canSee(player)) {
                    int roll = Math.abs(random.nextInt() % 10);
                    if (roll < 2) {
                        d.setAction(13);
                    } else if (roll < 4) {
                        d.setAction(14);
                    }
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                break;

            // Hurt; after enough hits it strikes back
            case 5:
                // Only the finisher after frame 4, the special move or player action 28 push this
                // enemy into knockback.
                if ((player.action == 16 && player.frame > 4) ||
                        player.action == 21 || player.action == 28) {
                    d.setAction(7);
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                // More than 5 landed hits (landedHits) turn a hurt enemy into wind-up 1, which leads
                // to knockdown strike 15.
                if (landedHits > 5) {
                    d.setAction(1);
                    landedHits = 0;
                }
                break;

            case 6:
                if (d.animDone) {
                    // Survivors get up through 8 as in updateEnemy, but here getting up leads to
                    // wind-up 1 and strike 15.
                    if (d.health > 0) {
                        d.setAction(8);
                    } else {
                        money += d.score;
                        kills++;
                        waveSpawned = false;
                        activeActors.removeElement(d);
                        if (!waveSpawned) {
                            spawnWave();
                            waveSpawned = true;
                        }
                    }
                }
                break;

            case 7:
                if (d.facing == 0) {
                    d.x -= 8;
                    if (d.x < leftBound + 20) {
                        d.x = leftBound + 20;
                    }
                } else {
                    d.x += 8;
                    if (d.x > rightBound - 20) {
                        d.x = rightBound - 20;
                    }
                }
                if (d.animDone) {
                    d.setAction(6);
                }
                break;

            case 8:
                if (d.animDone) {
                    d.setAction(1);
                }
                break;

            case 13:
            case 14:
                // Attacks land on a player who is idle or walking bare-handed or in any combo
                // step, so combos can be interrupted; the item stances are not in this list.
                if ((player.action == 0 || player.action == 3
                        || player.action == 13 || player.action == 14 || player.action == 15)
                        && d.collidesWith(player) && !invincible) {
                    player.setAction(5);
                    player.facing = d.dir;
                    player.animTick = 0;
                    player.health -= d.damage / 2;
                    hitsTaken++;
                }
                if (d.animDone) {
                    if (d.action == 13) {
                        d.setAction(0);
                    } else {
                        d.setAction(0);
                    }
                }
                break;

            // Strike that knocks the player down
            case 15:
                // Strike 15 lands whatever the player's action unless invincibility is on. It
                // knocks the player down directly and clears hitsTaken.
                if (d.collidesWith(player) && !invincible) {
                    player.setAction(7);
                    player.facing = d.dir;
                    player.animTick = 0;
                    player.health -= d.damage / 2;
                    hitsTaken = 0;
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                break;
            default:
                break;
        }

        // Same hit test as updateEnemy, except that hits give the player no mp here.
        if (d.action == 0 || d.action == 2 || d.action == 3 || d.action == 13) {
            player.updateHitBox();
            d.updateHitBox();
            // Hit by the player
            if (player.collidesWith(d)) {
                if (world == 5 && level == 1 && section == 1) {
                    boss.health -= player.damage;
                }
                d.facing = player.dir;
                specialFrame = 0;
                d.health -= player.damage;
                comboPanel = 1;
                comboHits++;
                comboTicks = 0;
                digitAnim = 0;
                // landedHits is one field, so it counts hits on every enemy run by this routine, not
                // on each enemy separately.
                landedHits++;
                if (d.health > 0) {
                    d.setAction(5);
                } else {
                    d.setAction(7);
                    // In world 1 a lethal hit adds the score at once and switches to action 16
                    // instead of knockback.
                    if (world == 1) {
                        money += d.score;
                        kills++;
                        waveSpawned = false;
                        // run() watches the boss of world 1 level 1 for action 16 to clear the
                        // field and start the end scene; in world 1 only the kind 1 actor runs
                        // this routine.
                        d.setAction(16);
                    }
                }
            }
        }
    }

    /**
     * World 5 boss: alternates actions 4 and 5, and each time action 4 ends it places a blast at
     * the player's position of that moment. The blast then knocks the player down and costs 20
     * health on an update of overlap; the action 7 check keeps it from hitting a player who is
     * already knocked down.
     */
    public void updateBlastBoss(Actor d) {
        switch (d.action) {
            case 4:
                if (d.animDone) {
                    blastX = player.x;
                    blastY = player.y;
                    blastActive = true;
                    blastFrame = 0;
                    d.setAction(5);
                }
                break;
            case 5:
                if (d.animDone) {
                    d.setAction(4);
                }
                break;
            default:
                break;
        }

        // Blast at the player's former position hurts the player
        if (blastActive && player.action != 7) {
            player.updateHitBox();
            // sprites[2].animations[23][blastFrame] picks the blast frame, and frames[frameIndex][4..7] are its
            // box edges as offsets from the blast point. Entries 2 and 3 therefore hold the right
            // and bottom edges, not a width and height. Example: blastX 100 with offsets 4 = -10
            // and 6 = 30 gives a box from x 90 to 130.
            short frameIndex = sprites[2].animations[23][blastFrame];
            int[] blastBox = new int[4];
            blastBox[0] = blastX + sprites[2].frames[frameIndex][4];
            blastBox[1] = blastY + sprites[2].frames[frameIndex][5];
            blastBox[2] = blastBox[0] + sprites[2].frames[frameIndex][6] - sprites[2].frames[frameIndex][4];
            blastBox[3] = blastBox[1] + sprites[2].frames[frameIndex][7] - sprites[2].frames[frameIndex][5];

            if (player.overlaps(player.hitBox[0], player.hitBox[1], player.hitBox[2], player.hitBox[3],
                    blastBox[0], blastBox[1], blastBox[2], blastBox[3])) {
                player.setAction(7);
                player.health -= 20;
            }
        }
    }

    /**
     * Breakable object: idle, hit, broken.
     *
     * @param d
     */
    public void updateBreakable(Actor d) {
        // Actions come in threes and action % 3 is the phase, e.g. 9 intact, 10 breaking, 11
        // broken. The object starts intact only when its table action is a multiple of 3.
        switch (d.action % 3) {
            case 0:
                d.updateHitBox();
                player.updateHitBox();
                // Any overlap with the player's box starts the breaking animation.
                if (player.collidesWith(d)) {
                    d.setAction(d.action + 1);
                }
                break;

            case 1:
                if (d.animDone) {
                    d.setAction(d.action + 1);
                }
                break;

            case 2:
                if (d.animDone) {
                    // Drop the contained item
                    if (d.dropItem > 100) {
                        // Drops item dropItem - 100 at the object's tile with timer 12. The
                        // object removes itself whether or not it held an item.
                        int[] spawnData;

                        spawnData = new int[]
                                {
                                        2, d.x / 16, d.y / 16, 0, d.dropItem - 100, 0, 3, 0, 0, 0, 0
                                };
                        Actor actor = new Actor(spawnData);

                        actor.owner = this;
                        actor.init();

                        // Timer 12 makes run() leave the dropped item where it spawned instead of
                        // stepping it.
                        actor.timer = 12;

                        activeActors.addElement(actor);

                    }
                    activeActors.removeElement(d);
                }
                break;

        }
    }

    /**
     * Pause menu input, where menuMode selects the mode: -1 is the item list, 0 the scrolling help
     * text, 1 the return-to-title confirmation. In the list, menuItem holds the selected item 6
     * to 10, which is also the gameUi frame paintMenu draws for it. 7 and 8 are the same sound
     * item, held as 7 while sound plays and as 8 while sound is off.
     */
    public void handleMenuKey(int key) {
        if (menuMode == -1) {
            // Up cycles 6, 10, 9, then 7 or 8, then back to 6. The sound slot is re-entered as 7
            // or 8 to match the current soundOff flag.
            if (key == KEY_NUM2 || key == KEY_UP) {
                if (menuItem == 6) {
                    menuItem = 10;
                } else if (menuItem == 7 || menuItem == 8) {
                    menuItem = 6;
                } else if (menuItem == 9) {
                    if (!soundOff) {
                        menuItem = 7;
                    } else {
                        menuItem = 8;
                    }
                } else if (menuItem == 10) {
                    menuItem = 9;
                }
            } else if (key == KEY_NUM8 || key == KEY_DOWN) {
                if (menuItem == 6) {
                    if (!soundOff) {
                        menuItem = 7;
                    } else {
                        menuItem = 8;
                    }
                } else if (menuItem == 7 || menuItem == 8) {
                    menuItem = 9;
                } else if (menuItem == 9) {
                    menuItem = 10;
                } else if (menuItem == 10) {
                    menuItem = 6;
                }
            } else if (key == KEY_T || key == KEY_FIRE) {
                if (menuItem == 6) {
                    // Resume returns to play; the menu modes and selection stay as they were.
                    setState(STATE_PLAY);
                } else if(menuItem == 7){
                	// Choosing the sound item while sound plays mutes by pausing the track, and
                	// the item then reads as 8.
                	if(!soundOff){
                		soundOff = !soundOff;
                		soundPlayer.pause();
                	}
                	menuItem = 8;
                }else if(menuItem == 8){
                	menuItem = 7;
                	// Mirror of the branch above: resumes only when sound is off, then the item reads as
                	// 7.
                	if (soundOff) {
                		soundOff = !soundOff;
                		soundPlayer.resume();
                	}
                } else if (menuItem == 9) {

                    // Help text is wrapped to screenWidth - 20 px. Mode 0 then owns input until
                    // KEY_SOFT_RIGHT closes it.
                    LevelData levelData = new LevelData();
                    helpDialog = new Dialog(font);
                    helpDialog.setText(levelData.helpText, screenWidth - 20, 0);
                    menuMode = 0;
                } else if (menuItem == 10) {
                    // Mode 1 asks for confirmation before leaving; paintMenu draws the question
                    // and the two soft-key labels.
                    menuMode = 1;
                }
            }
        } else if (menuMode == 0) {
            if (comboCount == 0 && key == KEY_UP) {
                // Up and down scroll the help text between 0 and 4 steps.
                helpScroll--;
                if (helpScroll < 0) {
                    helpScroll = 0;
                }
            }
            if (comboCount == 0 && key == KEY_DOWN) {
                helpScroll++;
                if (helpScroll > 4) {
                    helpScroll = 4;
                }
            }
            // Closing drops the help dialog and resets the scroll, so reopening starts at the top.
            if (comboCount == 0 && key == KEY_SOFT_RIGHT) {
                helpScroll = 0;
                comboCount = 0;
                helpDialog = null;
                menuMode = -1;
            }
        } else if (menuMode == 1) {
            if (key == KEY_SOFT_RIGHT) {
                // Progress is saved before the title assets load. The profile is created first if
                // absent, then written with the current world, level, health, mp, lives and
                // money.
                if (!profile.exists()) {
                    profile.create();
                }
                profile.save(world, level, player.health, player.mp, lives, money);
                titleImage = ImageLoader.load("/other/MAIN.png");
                DataFile dat = new DataFile();
                dat.load("/menuData");
                Sprite menuSprite = new Sprite(dat, 0);
                menuScreen = new MenuScreen(menuSprite,
                        midlet);
                // Progression counters go back to the first level and the story setup for the
                // next game.
                world = 0;
                level = 0;
                section = 0;
                setupMode = 0;
                storyIndex = 0;
                scenePlaying = true;
                setState(STATE_TITLE);
            } else if (key == KEY_SOFT_LEFT) {
                menuMode = -1;
            }
        }
    }

    /**
     * Moves queued actors whose x lies strictly inside the view into activeActors, then orders
     * activeActors by ascending y.
     */
    public void updateSprites() {
        for (int i = 0; i < queuedActors.size(); i++) {
            Actor npc = (Actor) queuedActors.elementAt(i);
            // Strictly inside: an actor at exactly cameraX or cameraX + screenWidth stays queued.
            // After a removal, i-- makes the loop look again at the element that moved into the
            // freed index.
            if ((npc.x - cameraX) > 0 && (npc.x - cameraX) < screenWidth) {
                activeActors.addElement(npc);
                queuedActors.removeElementAt(i--);
            }
        }
        // order active sprites by vertical position for drawing
        for (int i = 0; i < activeActors.size() - 1; i++) {
            for (int j = i + 1; j < activeActors.size(); j++) {
                Actor npc1 = (Actor) activeActors.elementAt(i);
                Actor npc2 = (Actor) activeActors.elementAt(j);
                if (npc1.y > npc2.y) {
                    activeActors.setElementAt(npc2, i);
                    activeActors.setElementAt(npc1, j);
                }
            }
        }
    }

    /**
     * Advances the level section when its trigger is met, then moves the camera. Each row of
     * LevelData.bounds[world][level] is read as left limit, right limit, trigger value. leftBound
     * and rightBound hold the current section's camera limits.
     */
    public void updateCamera() {
        int[][] sections = LevelData.bounds[world][level];
        // This code uses three sections for world 3 level 0 and two for every other level.
        if (world == 3 && level == 0) {
            if (section == 0) {
                // A section ends only when kills equals that row's trigger and the player is
                // within 40 px of the section's right limit, both in the same call.
                if (kills == sections[0][2]) {
                    if (player.x > (rightBound - 40)) {
                        section = 1;
                        leftBound = sections[1][0];
                        rightBound = sections[1][1];
                    }
                }
            } else if (section == 1) {
                if (kills == sections[1][2]) {
                    if (player.x > (rightBound - 40)) {
                        section = 2;
                        leftBound = sections[2][0];
                        rightBound = currentLevel.spriteWidth;
                        scenePlaying = true;
                        sceneStep = 1;
                        panelStep = 0;
                    }
                }
            } else {
                if (kills == sections[2][2]) {
                    if (player.x > (rightBound - 40)) {
                        levelComplete = true;
                    }
                }
            }
        } else {
            if (section == 0) {
                if (kills == sections[0][2]) {
                    if (player.x > (rightBound - 40)) {
                        section = 1;
                        leftBound = sections[1][0];
                        // The last section's right limit is the map's full width.
                        rightBound = currentLevel.spriteWidth;
                        // Only these levels reset scenePlaying, sceneStep and the player action when
                        // their last section opens.
                        if (world == 0 && level == 2) {
                            scenePlaying = true;
                            sceneStep = 1;
                            player.setAction(0);
                        } else if (world == 1 && level == 1) {
                            scenePlaying = true;
                            sceneStep = 1;
                            player.setAction(0);
                        } else if (world == 3 && level == 2) {
                            scenePlaying = true;
                            sceneStep = 0;
                            player.setAction(0);
                        } else if (world == 4 && level == 1) {
                            scenePlaying = true;
                            sceneStep = 0;
                            player.setAction(0);
                        } else if (world == 5 && level == 1) {
                            scenePlaying = true;
                            sceneStep = 0;
                            player.setAction(0);
                        }
                    }
                }
            } else {
                if (kills == sections[1][2]) {
                    if (player.x > (rightBound - 40)) {
                        levelComplete = true;
                    }
                }
            }
        }
        // In these actions the camera eases toward a target by at most 24 px per call and snaps
        // onto it instead of overshooting. Example: cameraX 100 with target 140 gives 124, then
        // 140.
        if (player.action == 0 || player.action == 1 || player.action == 30 || player.action == 31) {
            // Facing right the target is player.x - 60, leaving room ahead; facing left it is
            // player.x - 180, which puts the player at the screen centre.
            if (player.dir == 1) {
                if (cameraX < (player.x - 60)) {
                    cameraX += 24;
                    if (cameraX > (player.x - 60)) {
                        cameraX = player.x - 60;
                    }
                } else if (cameraX > (player.x - 60)) {
                    cameraX -= 24;
                    if (cameraX < (player.x - 60)) {
                        cameraX = player.x - 60;
                    }
                }
            } else if (player.dir == 0) {
                if (cameraX < (player.x - 180)) {
                    cameraX += 24;
                    if (cameraX > (player.x - 180)) {
                        cameraX = player.x - 180;
                    }
                } else if (cameraX > (player.x - 180)) {
                    cameraX -= 24;
                    if (cameraX < (player.x - 180)) {
                        cameraX = player.x - 180;
                    }
                }
            }
        } else if (player.action == 3 || player.action == 4 || player.action == 28 || player.action == 29) {
            // In these actions the camera moves by the player's own velocity. Horizontal movement
            // needs the player more than 60 px inside the section limits, vertical movement more
            // than 40 px inside the level height.
            if (player.x > (leftBound + 60) && player.x < (rightBound - 60)) {
                cameraX += player.velX;
            }
            if (player.y > 40 && player.y < (currentLevel.spriteHeight - 40) && world != 5) {
                cameraY += player.velY;
            }
            if (world == 5) {
                cameraY = -centerY;
            }
        }
        // This clamp runs for every state and keeps cameraX between leftBound and rightBound -
        // screenWidth. Example: rightBound 1000 caps cameraX at 640.
        if (cameraX < leftBound) {
            cameraX = leftBound;
        } else if (cameraX > rightBound - screenWidth) {
            cameraX = rightBound - screenWidth;
        }
        // Vertical limits: between -screenHeight and -centerY, -320 to -160 at the default sizes.
        if (cameraY > -centerY) {
            cameraY = -centerY;
        } else if (cameraY < -screenHeight) {
            cameraY = -screenHeight;
        }
    }

    /**
     * Spawns a wave when kills equals one of the listed values for the current world and level.
     * Each row goes to the Actor constructor as is, and column 1 is a horizontal offset from the
     * view in 16 px units. Nothing records that a wave was spawned, so each call with a matching
     * kills adds the whole wave again.
     */
    public void spawnWave() {
        int wave[][] = null;
        // Rows use the level table layout; column 6 is 2 in all of them, so every spawn is an
        // enemy.
        switch (world) {
            case 0: {
                if (level == 0) {
                    if (kills == 4 || kills == 10 || kills == 14) {
                        wave = new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                    {4, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                    {4, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}
                                };
                    }
                } else if (level == 1) {
                    if (kills == 6 || kills == 11) {
                        wave = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                    {4, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                    {4, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}
                                });
                    }
                } else if (level == 2) {
                    if (kills == 8) {
                        wave = new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 119, 48, 12, 100},
                                    {3, -2, 9, 0, 3, 0, 2, 119, 48, 12, 100},
                                    {4, 4, 4, 0, 3, 1, 2, 119, 48, 15, 100},
                                    {4, 4, 9, 0, 3, 1, 2, 119, 48, 15, 100}
                                };
                    } else if (kills == 12 || kills == 16) {
                        wave = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 119, 48, 12, 100},
                                    {3, -2, 9, 0, 3, 0, 2, 119, 48, 12, 100},
                                    {4, 4, 4, 0, 3, 1, 2, 119, 48, 15, 100},
                                    {4, 4, 9, 0, 3, 1, 2, 119, 48, 15, 100}
                                });
                    }
                }
                break;
            }
            case 1: {
                if (level == 0) {
                    if (kills == 1 || kills == 6 || kills == 10) {
                        wave = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                    {4, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                    {4, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}
                                });
                    }
                } else if (level == 1) {
                    if (kills == 4 || kills == 14 || kills == 18) {
                        wave = new int[][]{
                                    {4, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                    {4, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                    {3, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                    {3, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}
                                };
                    }
                }
                break;
            }
            case 2: {
                if (level == 1) {
                    if (kills == 4 || kills == 10 || kills == 12 || kills == 16) {
                        wave = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 15, 200},
                                    {3, -2, 9, 0, 3, 0, 2, 0, 48, 15, 200},
                                    {3, 4, 4, 0, 3, 1, 2, 0, 48, 15, 200},
                                    {3, 4, 9, 0, 3, 1, 2, 115, 96, 15, 200}
                                });
                    }
                }
                break;
            }
            case 3: {
                if (level == 0) {
                    if (kills == 2 || kills == 10 || kills == 21) {
                        wave = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                    {3, 4, 4, 0, 3, 1, 2, 113, 48, 15, 200},
                                    {5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}
                                });
                    }
                } else if (level == 1) {
                    if (kills == 4) {
                        wave = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                    {3, 4, 4, 0, 3, 1, 2, 113, 48, 15, 200},
                                    {3, 4, 9, 0, 3, 1, 2, 0, 48, 15, 200}
                                });
                    } else if (kills == 14 || kills == 16) {
                        wave = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                    {5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}
                                });
                    }
                } else if (level == 2) {
                    if (kills == 4 || kills == 6) {
                        wave = new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                    {5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}
                                };
                    }
                }
                break;
            }
            case 4: {
                if (level == 0) {
                    if (kills == 6 || kills == 12 || kills == 18 || kills == 30 || kills == 36 || kills == 42) {
                        wave = (new int[][]{
                                    {6, -2, 2, 0, 3, 0, 2, 0, 12, 8, 100},
                                    {4, -3, 4, 0, 3, 0, 2, 0, 12, 8, 100},
                                    {6, -2, 8, 0, 3, 0, 2, 0, 12, 8, 100},
                                    {6, 2, 3, 0, 3, 1, 2, 0, 12, 8, 100},
                                    {4, 3, 6, 0, 3, 1, 2, 0, 12, 8, 100},
                                    {6, 2, 8, 0, 3, 1, 2, 0, 12, 8, 100}
                                });
                    }
                } else if (level == 1) {
                    if (kills == 4 || kills == 8) {
                        wave = (new int[][]{
                                    {4, -3, 2, 0, 3, 0, 2, 0, 48, 10, 100},
                                    {4, -6, 4, 0, 3, 0, 2, 0, 48, 10, 100},
                                    {3, 2, 4, 0, 3, 1, 2, 0, 48, 12, 100},
                                    {3, 3, 8, 0, 3, 1, 2, 113, 48, 12, 100}
                                });
                    } else if (kills == 16 || kills == 18 || kills == 20) {
                        wave = (new int[][]{
                                    {5, 2, 4, 0, 3, 1, 2, 0, 60, 16, 300},
                                    {5, 3, 8, 0, 3, 1, 2, 113, 60, 16, 300}
                                });
                    }
                }
                break;
            }
            case 5: {
                if (level == 0) {
                    if (kills == 6 || kills == 12 || kills == 24 || kills == 30 || kills == 36) {
                        wave = (new int[][]{
                                    {4, -2, 2, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {4, -3, 4, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {4, -2, 8, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {3, 2, 3, 0, 3, 1, 2, 0, 60, 16, 300},
                                    {3, 3, 6, 0, 3, 1, 2, 0, 60, 16, 300},
                                    {3, 2, 8, 0, 3, 1, 2, 113, 60, 16, 300}
                                });
                    }
                } else if (level == 1) {
                    if (kills == 6 || kills == 12) {
                        wave = (new int[][]{
                                    {4, -2, 2, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {4, -3, 4, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {4, -2, 8, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {3, 2, 3, 0, 3, 1, 2, 0, 60, 16, 300},
                                    {3, 3, 6, 0, 3, 1, 2, 0, 60, 16, 300},
                                    {3, 2, 8, 0, 3, 1, 2, 112, 60, 16, 300}
                                });
                    }
                }
                break;
            }
        }
        // With no match, wave stays null and nothing spawns.
        if (wave != null) {
            for (int i = 0; i < wave.length; i++) {
                Actor npc = new Actor(wave[i]);
                npc.owner = this;
                npc.init();
                // negative offsets spawn left of the view moving right, others right of it moving left
                if (wave[i][1] < 0) {
                    // Column 1 of -2 places the enemy 32 px left of the view; 4 places it 64 px
                    // past the right edge.
                    npc.x = cameraX + wave[i][1] * 16;
                    npc.setVelocity(6, 0);
                } else {
                    npc.x = cameraX + wave[i][1] * 16 + screenWidth;
                    npc.setVelocity(-6, 0);
                }
                // Added straight to activeActors, bypassing the queuedActors queue that updateSprites
                // reads.
                activeActors.addElement(npc);
            }
        }
    }


    /**
     * Draws one fade frame with the colour chosen on the previous call and then picks the next
     * from the list. From step 0, nine calls run the whole fade, and the ninth sets fadeDone so
     * the waiting screen can switch.
     */
    public void paintFade(Graphics g) {
        ImageLoader.fillTranslucent(g, 0, 0, screenWidth, screenHeight, fadeColor);
        // step the alpha of the black overlay up each frame
        switch (fadeStep) {
            case 0: {
                fadeColor = 0;
                break;
            }
            case 1: {
                fadeColor = 570425344;
                break;
            }
            case 2: {
                fadeColor = 1140850688;
                break;
            }
            case 3: {
                fadeColor = 1711276032;
                break;
            }
            case 4: {
                fadeColor = -2013265920;
                break;
            }
            case 5: {
                fadeColor = -1442840576;
                break;
            }
            case 6: {
                fadeColor = -872415232;
                break;
            }
            case 7: {
                fadeColor = -301989888;
                break;
            }
            case 8: {
                fadeColor = 0;
                fadeStep = 0;
                fadeDone = 1;
                break;
            }
        }
        fadeStep++;
    }

    /**
     * Draws the overlay for the current handleMenuKey mode. The item list relies on menuItem being
     * a valid gameUi frame index.
     */
    public void paintMenu(Graphics g) {
        switch (menuMode) {
            // Frame 3 is the menu box, 4 or 5 the sound entry for the current setting, then the
            // highlight for the selected item.
            case -1: {
                gameUi.drawFrame(centerX, centerY, 3, 0, g);
                if (!soundOff) {
                    gameUi.drawFrame(centerX, centerY, 4, 0, g);
                } else {
                    gameUi.drawFrame(centerX, centerY, 5, 0, g);
                }
                if (menuItem == 7 || menuMode == 8) {
                    if (!soundOff) {
                        gameUi.drawFrame(centerX, centerY, 7, 0, g);
                    } else {
                        gameUi.drawFrame(centerX, centerY, 8, 0, g);
                    }
                } else {
                    gameUi.drawFrame(centerX, centerY, menuItem, 0, g);
                }
                break;
            }
            case 0: {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                g.drawString("返回", screenWidth, screenHeight - 4, 32 | 8);
                g.drawString("新兵手册", screenWidth / 2, 10, 0x1 | 16);
                // The text moves up 30 px per scroll step; at either end only the hint for the
                // direction that can still scroll is drawn.
                helpDialog.draw(g, screenWidth / 2, 40 - helpScroll * 30,
                        30, 40, screenHeight - 100, 1);
                g.setColor(0x0000ff);
                if (helpScroll == 4) {
                    g.drawString("上", 60, screenHeight - 24, 0);
                } else if (helpScroll == 0) {
                    g.drawString("下", screenWidth / 2 + 40, screenHeight - 24, 0);
                } else {
                    g.drawString("上", 60, screenHeight - 24, 0);
                    g.drawString("下", screenWidth / 2 + 40, screenHeight - 24, 0);
                }
                break;
            }
            case 1: {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                g.drawString("是否返回主菜单", centerX, centerY, 0x1 | 16);
                // Left and right labels; handleMenuKey treats KEY_SOFT_LEFT as cancel and
                // KEY_SOFT_RIGHT as confirm.
                g.drawString("否", 0, screenHeight - 4, 4 | 32);
                g.drawString("是", screenWidth, screenHeight - 4, 8 | 32);
                break;
            }
        }
    }

    /**
     * Draws black bars of fixed widths trailing wipeX, which moves right 30 px per call. The
     * 295 px bar blackens the band 105 to 400 px behind the front.
     */
    public void paintWipe(Graphics g) {
        g.setColor(0);
        g.fillRect((wipeX - 2), 0, 2, screenHeight);
        g.fillRect((wipeX - 8), 0, 4, screenHeight);
        g.fillRect((wipeX - 15), 0, 5, screenHeight);
        g.fillRect((wipeX - 40), 0, 15, screenHeight);
        g.fillRect((wipeX - 50), 0, 5, screenHeight);
        g.fillRect((wipeX - 55), 0, 2, screenHeight);
        g.fillRect((wipeX - 65), 0, 4, screenHeight);
        g.fillRect((wipeX - 85), 0, 15, screenHeight);
        g.fillRect((wipeX - 105), 0, 16, screenHeight);
        g.fillRect((wipeX - 400), 0, 295, screenHeight);
        wipeX += 30;
        // wipeX runs 0, 30, up to 390, so the switch happens on the 13th call.
        if (wipeX > 360) {
            wipeX = 0;
            section = 0;
            // Three levels per storyIndex step. Levels 0 to 2 play music 1, and after level 2 the
            // level wraps to 0, storyIndex increases and music 0 plays. Both branches enter state
            // 2.
            level += 1;
            kills = 0;
            levelComplete = false;
            if (level < 3) {
                setupMode = 1;
                soundPlayer.stop();
                soundPlayer.play("/mid/1.mid", -1);
                setState(STATE_LOADING);
            } else {
                level = 0;
                storyIndex += 1;
                setupMode = 0;
                soundPlayer.stop();
                soundPlayer.play("/mid/0.mid", -1);
                setState(STATE_LOADING);
            }
        }
    }

    // Plays the scripted scenes (briefings, dialogues, transitions) of the current world
    public void drawScene(Graphics graphics) {
        // Actors that come into view while a scene pans the camera are pulled into activeActors
        // before the scene draws.
        updateSprites();
        if (world == 0) {
            if (sceneStep == 0) {
                // Stage 0 draws this first panel 20 pixels taller than panelHeight. The other stages
                // draw their panels exactly panelHeight high.
                ImageLoader.fillTranslucent(graphics, 30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight + 20, 0x77000000);
                graphics.setColor(0xe9e93a);
                graphics.drawRect(30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight + 20);
                // The panel grows 30 per call from 10: 10, 40, 70, 100, then 130 is capped at 320
                // / 3 = 106. Text only appears once panelStep reaches 1, four calls later.
                if (panelStep == 0) {
                    panelHeight += 30;
                    // Integer division: 320 / 3 = 106. The panel top, centerY - panelHeight / 2 = 160
                    // - 53 = 107, keeps it vertically centred.
                    if (panelHeight > screenHeight / 3) {
                        panelHeight = screenHeight / 3;
                        // panelStep is not moved from 1 to 2, or from 2 to 3, anywhere in this
                        // method. The text stays up until it is advanced elsewhere.
                        panelStep = 1;
                    }
                } else if (panelStep == 1) {
                    new Dialog("#【 任务 】#/ 豫西矿场炸军车", font, (screenWidth - 80), 0)
                        .drawText(graphics, centerX, ((centerY - (panelHeight / 2)) + 20), 40, 1);
                } else if (panelStep == 2) {
                    new Dialog("#【 游戏操作 】#", font, (screenWidth - 80), 0)
                        .drawText(graphics, centerX, ((centerY - (panelHeight / 2)) + 10), 40, 1);
                    new Dialog("      触摸#2#,#4#,#6#,#8#键上下左右移动，触摸#5#键进行攻击。/      触摸#必杀技#键释放无敌的旋风斩。", font, (screenWidth - 80), 0)
                        .drawText(graphics, 40, ((centerY - (panelHeight / 2)) + 30), 30, 0);
                    // Reset on every call while panelStep is 2, so the count that step 3 tests
                    // starts from zero when step 3 begins.
                    animFrame = 0;
                } else if (panelStep == 3) {
                    (new Dialog("#【 游戏提示】#", font, (screenWidth - 80), 0)).drawText(graphics, centerX, ((centerY - (panelHeight / 2)) + 10), 40, 1);
                    (new Dialog("      五星代表主角的生命个数。", font, (screenWidth - 80), 0)).drawText(graphics, 40, ((centerY - (panelHeight / 2)) + 50), 30, 0);
                    int x = 40;
                    int y = 30;
                    // The highlight box blinks: it is drawn on two frames of every three.
                    if (this.animFrame % 3 < 2) {
                        graphics.setColor(0xff);
                        graphics.drawRect(x, y, 20, 20);
                        graphics.drawRect(x - 1, y - 1, 20 + 2, 20 + 2);
                    }
                    // animFrame was held at 0 throughout panelStep 2, so this tip stays up for 31
                    // frames.
                    if (animFrame > 30) {
                        panelStep = 4;
                    }
                } else if (panelStep == 4) {
                    panelHeight -= 30;
                    // The panel shrinks 30 px per call from 106: 76, 46, 16, then -14 ends it
                    // after four calls.
                    if (panelHeight <= 0) {
                        panelStep = 0;
                        panelHeight = 10;
                        // Ends this scene step without touching sceneStep.
                        scenePlaying = false;
                    }
                }
            } else if (sceneStep == 1) {
                updateSprites();
                if (panelStep == 0) {
                    // updateCamera starts this step when world 0 level 2 opens its last section.
                    // The camera pans right 10 px per call until it reaches the map's right edge.
                    cameraX += 10;
                    if (cameraX > currentLevel.spriteWidth - screenWidth) {
                        cameraX = currentLevel.spriteWidth - screenWidth;
                        panelStep = 1;
                    }
                } else if (panelStep == 1) {
                    if (dialogLine == 0) {
                        // dialogTicks counts up and the dialog box is drawn only once it exceeds 3.
                        // The box therefore appears on the fourth call after dialogTicks was reset
                        // to 0.
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        #鬼子#的#军车#！我要想办法炸毁它们!", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                    } else if (dialogLine == 1) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        #鬼子#身上都有#手榴弹#，正好我拿来用，嘿嘿。", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                    } else if (dialogLine == 2) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        #好小子#，那要看看你的能耐到底有多大。", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                    }
                    // Reset on every call of this step, so the panel in panelStep 2 starts from
                    // height 10 and a zero count.
                    animFrame = 0;
                    panelHeight = 10;
                } else if (panelStep == 2) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // The panel here is drawn exactly panelHeight high, and the text only appears
                    // once the height is capped at 106.
                    ImageLoader.fillTranslucent(graphics, 30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight, 0x77000000);
                    graphics.setColor(0xe9e93a);
                    graphics.drawRect(30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight);
                    panelHeight += 30;
                    if (panelHeight > screenHeight / 3) {
                        panelHeight = screenHeight / 3;
                        new Dialog("#【 过关玩法 】#/         杀死敌人，拾取手榴弹，炸毁军车，不要妄图杀死军汉。", font, 160, 0)
                            .drawText(graphics, centerX, centerY - (panelHeight / 2) + 10, 30, 1);
                    }
                    // animFrame was zeroed on every call of panelStep 1, so this panel stays about
                    // 31 frames.
                    if (animFrame > 30) {
                        panelStep = 3;
                    }
                } else if (panelStep == 3) {
                    // The camera pans back to the player and stops with the player 60 px from the
                    // left edge, as in normal play.
                    cameraX -= 10;
                    if (cameraX < player.x - 60) {
                        cameraX = player.x - 60;
                        panelStep = 0;
                        scenePlaying = false;
                    }
                }
            } else if (sceneStep == 2) {
                // An exact match, so it fires on a single call only. It resets the action of every
                // kind 0 and kind 2 actor.
                if (animFrame == 3) {
                    // Kind 0 and kind 2 actors are set idle once, on the third frame after
                    // handleHit started this step.
                    for (int i = 0; i < activeActors.size(); i++) {
                        Actor actor = (Actor) activeActors.elementAt(i);
                        if (actor.kind == 0
                            || actor.kind == 2) {
                            actor.setAction(0);
                        }

                    }
                }
                // Explosions build up over 40 frames: one at the boss for the first 20, then four
                // at once for the next 20.
                if (animFrame < 20) {
                    // Frame set 23 of sprites[2] cycles 0..17. Each of explosionFrame1, explosionFrame2 and
                    // explosionFrame3 is used as its own frame counter here.
                    sprites[2].drawAnimation(boss.x - cameraX, boss.y - cameraY + 10, 23, explosionFrame1, 0, graphics);
                    explosionFrame1++;
                    // Wraps after 17, so the cycle is 18 frames long. The same bound is used for
                    // explosionFrame2, explosionFrame3 and blastFrame.
                    if (explosionFrame1 > 17) {
                        explosionFrame1 = 0;
                    }
                } else if (animFrame < 40) {
                    sprites[2].drawAnimation(boss.x - cameraX, boss.y - cameraY + 10, 23, explosionFrame1, 0, graphics);
                    explosionFrame1++;
                    if (explosionFrame1 > 17) {
                        explosionFrame1 = 0;
                    }
                    sprites[2].drawAnimation(boss.x - cameraX - 40, boss.y - cameraY + 50, 23, explosionFrame2, 0, graphics);
                    explosionFrame2++;
                    if (explosionFrame2 > 17) {
                        explosionFrame2 = 0;
                    }
                    // Both of these share explosionFrame3, so they animate in step. x is passed unchanged
                    // while y is offset by cameraY.
                    sprites[2].drawAnimation(50, 40 - cameraY, 23, explosionFrame3, 0, graphics);
                    sprites[2].drawAnimation(150, 150 - cameraY, 23, explosionFrame3, 0, graphics);
                    explosionFrame3++;
                    if (explosionFrame3 > 17) {
                        explosionFrame3 = 0;
                    }
                } else {
                    sceneStep = 3;
                    animFrame = 0;
                    // The boss leaves activeActors, but the boss field still holds it, so
                    // sceneStep 3 and 4 keep drawing at its last position.
                    activeActors.removeElement(boss);
                    // The camera moves to every kind 2, id 5 actor it finds. If there are
                    // several, the last one in the Vector wins.
                    for (int i = 0; i < activeActors.size(); i++) {
                        Actor actor = (Actor) activeActors.elementAt(i);
                        if (actor.kind == 2
                            && actor.id == 5) {
                            // cameraX puts that actor 160 px from the left edge of the view.
                            cameraX = actor.x - 160;
                            cameraY = actor.y - 240;
                            actor.setAction(0);
                        }
                    }
                }
            } else if (sceneStep == 3) {
                sprites[2].drawAnimation(boss.x - cameraX, boss.y - cameraY + 10, 23, explosionFrame1, 0, graphics);
                explosionFrame1++;
                if (explosionFrame1 > 17) {
                    explosionFrame1 = 0;
                }
                sprites[2].drawAnimation(boss.x - cameraX - 40, boss.y - cameraY + 50, 23, explosionFrame2, 0, graphics);
                explosionFrame2++;
                if (explosionFrame2 > 17) {
                    explosionFrame2 = 0;
                }
                sprites[2].drawAnimation(50, 80 - cameraY, 23, explosionFrame3, 0, graphics);
                sprites[2].drawAnimation(150, 120 - cameraY, 23, explosionFrame3, 0, graphics);
                explosionFrame3++;
                if (explosionFrame3 > 17) {
                    explosionFrame3 = 0;
                }
                // The dialog box appears after three calls and stays while the explosions play;
                // after 19 frames the actor runs off.
                dialogTicks++;
                if (dialogTicks > 3) {
                    dialogTicks = 3;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                    graphics.setColor(0xff0000);
                    graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                    Dialog dialog = new Dialog("        #好小子#，你等着，我们走着瞧。", font, (screenWidth - 80), 0);
                    dialog.textColor = 0xffffff;
                    dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                }
                // Once animFrame passes 18, every kind 2, id 5 actor is set running to the
                // right.
                if (animFrame > 18) {
                    sceneStep = 4;
                    for (int i = 0; i < activeActors.size(); i++) {
                        Actor actor = (Actor) activeActors.elementAt(i);
                        if (actor.kind == 2
                            && actor.id == 5) {
                            actor.setAction(3);
                            actor.setDir(1);
                            // The velocity comes on top of the +4 per call that sceneStep 4 adds
                            // directly to x.
                            actor.setVelocity(18, 0);
                        }
                    }
                }
            } else if (sceneStep == 4) {
                sprites[2].drawAnimation(boss.x - cameraX, boss.y - cameraY + 10, 23, explosionFrame1, 0, graphics);
                explosionFrame1++;
                if (explosionFrame1 > 17) {
                    explosionFrame1 = 0;
                }
                sprites[2].drawAnimation(boss.x - cameraX - 40, boss.y - cameraY + 50, 23, explosionFrame2, 0, graphics);
                explosionFrame2++;
                if (explosionFrame2 > 17) {
                    explosionFrame2 = 0;
                }
                sprites[2].drawAnimation(50, 40 - cameraY, 23, explosionFrame3, 0, graphics);
                sprites[2].drawAnimation(150, 150 - cameraY, 23, explosionFrame3, 0, graphics);
                explosionFrame3++;
                if (explosionFrame3 > 17) {
                    explosionFrame3 = 0;
                }
                for (int i = 0; i < activeActors.size(); i++) {
                    Actor actor = (Actor) activeActors.elementAt(i);
                    if (actor.kind == 2
                        && actor.id == 5) {
                        actor.x += 4;
                        // Ends the step once the actor is 40 pixels past the right edge: x -
                        // cameraX >= 360 + 40 = 400.
                        if (actor.x - cameraX >= screenWidth + 40) {
                            sceneStep = 5;
                            curtainTop = -centerY;
                            curtainBottom = screenHeight;
                        }
                    }
                }
            } else if (sceneStep == 5) {
                // Curtain close: both rectangles are 160 high and move 10 per call. The curtains
                // are re-armed where this close is started, as a close leaves them at 0 and centerY.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                curtainTop += 10;
                curtainBottom -= 10;
                if (curtainTop >= 0) {
                    curtainTop = 0;
                    curtainBottom = centerY;
                    sceneStep = 6;
                    animFrame = 0;
                    activeActors.removeAllElements();
                }
            } else if (sceneStep == 6) {
                // The result screen stays for 131 frames after the curtain closed.
                paintResult(graphics);
                if (animFrame > 130) {
                    // Per-world counters are zeroed before the next world starts, so its results
                    // start from a clean slate.
                    resultLeftX = 0;
                    resultRightX = screenWidth;
                    livesLost = 0;
                    livesBought = 0;
                    shownDeaths = 0;
                    shownKills = 0;
                    shownPoints = 0;
                    shownLivesBought = 0;
                    level = 0;
                    // World 0 leads to world 1 and its story text, index 1.
                    world = 1;
                    setupMode = 0;
                    storyIndex = 1;
                    // world, level, setupMode and storyIndex are all set before setState, so the
                    // state change sees the next world's values.
                    setState(STATE_LOADING);
                }
            }
        } else if (world == 1) {
            // The world 1 briefing panel is panelHeight high, without the extra 20 that world 0 adds.
            if (sceneStep == 0) {
                ImageLoader.fillTranslucent(graphics, 30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight, 0x77000000);
                graphics.setColor(0xe9e93a);
                graphics.drawRect(30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight);
                if (panelStep == 0) {
                    panelHeight += 30;
                    if (panelHeight > screenHeight / 3) {
                        panelHeight = screenHeight / 3;
                        panelStep = 1;
                    }
                } else if (panelStep == 1) {
                    (new Dialog("#【 任务 】#/ 村外麦田救人质", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (panelHeight / 2) + 20, 40, 1);
                } else if (panelStep == 2) {
                    // keyPressed moves panelStep from 1 to 2; the panel then collapses and play
                    // starts.
                    panelHeight -= 30;
                    if (panelHeight <= 0) {
                        panelStep = 0;
                        panelHeight = 10;
                        scenePlaying = false;
                    }
                }
            } else if (sceneStep == 1) {
                // updateCamera starts this step when world 1 level 1 opens its last section; the
                // player is held idle while the camera pans.
                player.setAction(0);
                cameraX += 10;
                // rightBound serves as the right limit of this pan. The camera stops at rightBound -
                // 360.
                if (cameraX > rightBound - screenWidth) {
                    cameraX = rightBound - screenWidth;
                    sceneStep = 2;
                    // Restarting dialogTicks gives the next dialog its three-call delay.
                    dialogTicks = 0;
                }
            } else if (sceneStep == 2) {
                if (dialogLine == 0) {
                    dialogTicks++;
                    if (dialogTicks > 3) {
                        dialogTicks = 3;
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(0);
                        graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                        graphics.setColor(0xff0000);
                        graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                        Dialog dialog = new Dialog("        谁来救救我们啊~~~~~~~~~#哇哇#~~~~~~~~~~!", font, (screenWidth - 80), 0);
                        dialog.textColor = 0xffffff;
                        dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                    }
                } else if (dialogLine == 1 && ++dialogTicks > 3) {
                    dialogTicks = 3;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                    graphics.setColor(0xff0000);
                    graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                    Dialog dialog = new Dialog("        吵死啦，这小子#雷公#转世啊~快来人把他接走吧。", font, (screenWidth - 80), 0);
                    dialog.textColor = 0xffffff;
                    dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                }
            } else if (sceneStep == 3) {
                // The camera pans back until the player is 48 px from the left edge, and play
                // resumes.
                cameraX -= 10;
                if (cameraX < player.x - 48) {
                    cameraX = player.x - 48;
                    scenePlaying = false;
                }
            } else if (sceneStep == 4) {
                // run() starts this step when the boss finishes action 16; the player is walked to
                // a fixed point 80 px left of the right limit.
                updateCamera();
                // Walks the player 6 pixels per call toward x = rightBound - 80, from either side.
                if (player.x < rightBound - 80) {
                    player.setDir(1);
                    player.x += 6;
                    if (player.x > rightBound - 80) {
                        player.x = rightBound - 80;
                    }
                } else {
                    player.setDir(0);
                    player.x -= 6;
                    if (player.x < rightBound - 80) {
                        player.x = rightBound - 80;
                    }
                }
                // y is only ever lowered, by 4 per call, down to 48. A player starting above
                // that line never reaches it, and the step never advances.
                if (player.y > 48) {
                    player.y -= 4;
                    if (player.y < 48) {
                        player.y = 48;
                    }
                }
                // Every id 6 actor found gets action 3. sceneStep, the player action and
                // animFrame are set inside the loop, so they are set again for each match.
                if (player.x == rightBound - 80 && player.y == 48) {
                    for (int i = 0; i < activeActors.size(); i++) {
                        Actor actor = (Actor) activeActors.elementAt(i);
                        if (actor.id == 6) {
                            actor.setAction(3);
                            sceneStep = 5;
                            player.setAction(0);
                            animFrame = 0;
                        }
                    }
                }
                updateCamera();
            } else if (sceneStep == 5) {
                updateCamera();
                for (int i = 0; i < activeActors.size(); i++) {
                    Actor actor = (Actor) activeActors.elementAt(i);
                    if (actor.id == 6) {
                        // While this step runs, an id 6 actor whose current action is done is
                        // switched to mode 3.
                        if (actor.animDone) {
                            actor.mode = 3;
                        }
                        // An exact match on animFrame, so the spawn happens on one call only.
                        // sceneStep then moves on, so it cannot repeat.
                        if (animFrame == 8) {
                            actor.setAction(1);
                            int[] row = {
                                6,
                                43,
                                3,
                                0,
                                0,
                                1,
                                7,
                                0,
                                0,
                                0,
                                0
                            };
                            Actor bystander = new Actor(row);
                            bystander.owner = this;
                            bystander.init();
                            // The new actor has kind 7 and is added in action 2.
                            bystander.setAction(2);
                            activeActors.addElement(bystander);
                            sceneStep = 6;
                            // Returning ends this drawScene call at once, after the step changed.
                            return;
                        }
                    }
                }
            } else if (sceneStep == 6) {
                for (int i = 0; i < activeActors.size(); i++) {
                    Actor actor = (Actor) activeActors.elementAt(i);
                    if (actor.id == 6) {
                        // Id 6 actors move left 7 pixels per call. The step ends once one is
                        // more than 40 pixels past the left edge of the view.
                        actor.x -= 7;
                        if (actor.x - cameraX < -40) {
                            sceneStep = 7;
                            curtainTop = -centerY;
                            curtainBottom = screenHeight;
                        }
                    }
                }
            } else if (sceneStep == 7) {
                // The curtains close over 16 calls: the top one moves -160 to 0 and the bottom one
                // 320 to 160.
                graphics.setColor(0);
                graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                curtainTop += 10;
                curtainBottom -= 10;
                if (curtainTop >= 0) {
                    curtainTop = 0;
                    curtainBottom = centerY;
                    sceneStep = 8;
                    animFrame = 0;
                    activeActors.removeAllElements();
                    frameDelay = 20;
                }
            } else if (sceneStep == 8) {
                paintResult(graphics);
                if (animFrame > 130) {
                    resultLeftX = 0;
                    resultRightX = screenWidth;
                    livesLost = 0;
                    livesBought = 0;
                    shownDeaths = 0;
                    shownKills = 0;
                    shownPoints = 0;
                    shownLivesBought = 0;
                    level = 0;
                    // World 1 leads to world 2 and its story text, index 3.
                    world = 2;
                    setupMode = 0;
                    storyIndex = 3;
                    // frameDelay is restored before the next world begins.
                    frameDelay = 80;
                    setState(STATE_LOADING);
                }
            }
        } else if (world == 2) {
            // Level 0 and level 1 of world 2 each run their own script.
            switch (level) {
                case 0: {
                    if (sceneStep == 0) {
                        ImageLoader.fillTranslucent(graphics, 30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight, 0x77000000);
                        graphics.setColor(0xe9e93a);
                        graphics.drawRect(30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight);
                        if (panelStep == 0) {
                            panelHeight += 30;
                            if (panelHeight > screenHeight / 3) {
                                panelHeight = screenHeight / 3;
                                panelStep = 1;
                                break;
                            } else {
                                break;
                            }
                        }
                        // In this world keyPressed moves panelStep from 1 to 2 and from 2 to 3 on
                        // confirm.
                        if (panelStep == 1) {
                            (new Dialog("#【 任务 】#/ 豫西矿场炸军车", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (panelHeight / 2) + 20, 40, 1);
                            // The text stays up until panelStep is advanced outside this
                            // method.
                            break;
                        }
                        if (panelStep == 2) {
                            (new Dialog("#【 游戏提示 】#", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (panelHeight / 2) + 10, 40, 1);
                            (new Dialog("      不要放任何一个敌人通过！使用威力和距离都很大的步枪吧。", font, (screenWidth - 80), 0)).drawText(graphics, 40, centerY - (panelHeight / 2) + 30, 30, 0);
                            break;
                        }
                        if (panelStep == 3) {
                            panelHeight -= 30;
                            if (panelHeight <= 0) {
                                panelStep = 0;
                                panelHeight = 10;
                                // Unlike stages 0 and 1, the collapse moves straight on to
                                // sceneStep 1 instead of clearing scenePlaying.
                                sceneStep = 1;
                            }
                        }
                        break;
                    }
                    if (sceneStep == 1) {
                        // Pans 12 per call, faster than the 10 used in stages 0 and 1, and stops
                        // at rightBound - 360.
                        cameraX += 12;
                        if (cameraX > rightBound - screenWidth) {
                            cameraX = rightBound - screenWidth;
                            sceneStep = 2;
                        }
                        break;
                    }
                    if (sceneStep == 2) {
                        // The boss walks left 6 per call and stops 160 pixels left of rightBound.
                        boss.x -= 6;
                        if (boss.x < rightBound - 160) {
                            boss.x = rightBound - 160;
                            sceneStep = 3;
                            animFrame = 0;
                            dialogTicks = 0;
                        }
                        break;
                    }
                    if (sceneStep == 3) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        前面就是八路的#根据地#，给我杀进去，寸草不留！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        // After 21 frames the boss plays action 1 and four runners spawn 64 px
                        // past the right edge, moving left at 4 px.
                        if (animFrame > 20) {
                            animFrame = 0;
                            sceneStep = 4;
                            boss.setAction(1);
                            int[][] wave = {
                                {
                                    3,
                                    4,
                                    3,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    4,
                                    0,
                                    3,
                                    0,
                                    2,
                                    120,
                                    6,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    5,
                                    0,
                                    3,
                                    0,
                                    2,
                                    113,
                                    6,
                                    7,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    6,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                }
                            };
                            if (wave != null) {
                                for (int i = 0; i < wave.length; i++) {
                                    Actor actor = new Actor(wave[i]);
                                    actor.owner = this;
                                    actor.init();
                                    actor.x = cameraX + (wave[i][1] * 16) + screenWidth;
                                    actor.setVelocity(-4, 0);
                                    activeActors.addElement(actor);
                                }
                            }
                        }
                        break;
                    }
                    if (sceneStep == 4) {
                        // Only kind 2 actors are stepped here, so the wave moves during the scene.
                        for (int i = 0; i < activeActors.size(); i++) {
                            Actor actor = (Actor) activeActors.elementAt(i);
                            if (actor.kind == 2) {
                                actor.step();
                            }
                        }

                        // After 61 frames the camera returns and play resumes.
                        if (animFrame > 60) {
                            sceneStep = 5;
                        }
                        break;
                    }
                    // Play resumes from here. run() advances sceneStep to 6 once only two actors
                    // remain in activeActors and the player is not reviving.
                    if (sceneStep == 5) {
                        cameraX -= 12;
                        // leftBound is the lower limit of the return pan.
                        if (cameraX < leftBound) {
                            cameraX = leftBound;
                            boss.setAction(0);
                            // sceneStep stays at 5. Nothing in this method moves it to 6.
                            scenePlaying = false;
                        }
                        break;
                    }
                    // The camera pans back to the right limit for the next wave, and the boss
                    // plays action 2 there.
                    if (sceneStep == 6) {
                        cameraX += 12;
                        if (cameraX > rightBound - screenWidth) {
                            cameraX = rightBound - screenWidth;
                            sceneStep++;
                            boss.setAction(2);
                        }
                        break;
                    }
                    // Waits for the boss's animation, then starts the next dialog with fresh
                    // counters.
                    if (sceneStep == 7) {
                        if (boss.animDone) {
                            boss.setAction(0);
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 8) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        冲！冲！冲！！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        // After 21 frames six runners spawn, one per row from 2 to 7.
                        if (animFrame > 20) {
                            animFrame = 0;
                            sceneStep++;
                            boss.setAction(1);
                            int[][] wave = {
                                {
                                    3,
                                    4,
                                    2,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    3,
                                    0,
                                    3,
                                    0,
                                    2,
                                    120,
                                    6,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    4,
                                    0,
                                    3,
                                    0,
                                    2,
                                    113,
                                    6,
                                    7,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    5,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    6,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    7,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                }
                            };
                            if (wave != null) {
                                for (int i = 0; i < wave.length; i++) {
                                    Actor actor = new Actor(wave[i]);
                                    actor.owner = this;
                                    actor.init();
                                    actor.x = cameraX + (wave[i][1] * 16) + screenWidth;
                                    actor.setVelocity(-4, 0);
                                    activeActors.addElement(actor);
                                }
                            }
                        }
                        break;
                    }
                    // The runners advance for 61 frames, as in sceneStep 4.
                    if (sceneStep == 9) {
                        for (int i = 0; i < activeActors.size(); i++) {
                            Actor actor = (Actor) activeActors.elementAt(i);
                            if (actor.kind == 2) {
                                actor.step();
                            }
                        }

                        if (animFrame > 60) {
                            sceneStep++;
                        }
                        break;
                    }
                    // Same return pan as sceneStep 5. Nothing here moves sceneStep on to 11.
                    if (sceneStep == 10) {
                        cameraX -= 12;
                        if (cameraX < leftBound) {
                            cameraX = leftBound;
                            boss.setAction(0);
                            scenePlaying = false;
                        }
                        break;
                    }
                    if (sceneStep == 11) {
                        cameraX += 12;
                        if (cameraX > rightBound - screenWidth) {
                            cameraX = rightBound - screenWidth;
                            sceneStep++;
                            boss.setAction(2);
                        }
                        break;
                    }
                    if (sceneStep == 12) {
                        if (boss.animDone) {
                            boss.setAction(0);
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 13) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        八嘎！都是饭桶！别停下！给我冲！!", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            animFrame = 0;
                            sceneStep++;
                            boss.setAction(1);
                            int[][] wave = {
                                {
                                    3,
                                    4,
                                    2,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    3,
                                    0,
                                    3,
                                    0,
                                    2,
                                    120,
                                    6,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    4,
                                    0,
                                    3,
                                    0,
                                    2,
                                    113,
                                    6,
                                    7,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    5,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    6,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    7,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                }
                            };
                            if (wave != null) {
                                for (int i = 0; i < wave.length; i++) {
                                    Actor actor = new Actor(wave[i]);
                                    actor.owner = this;
                                    actor.init();
                                    actor.x = cameraX + (wave[i][1] * 16) + screenWidth;
                                    actor.setVelocity(-4, 0);
                                    activeActors.addElement(actor);
                                }
                            }
                        }
                        break;
                    }
                    if (sceneStep == 14) {
                        for (int i = 0; i < activeActors.size(); i++) {
                            Actor actor = (Actor) activeActors.elementAt(i);
                            if (actor.kind == 2) {
                                actor.step();
                            }
                        }

                        if (animFrame > 60) {
                            sceneStep++;
                        }
                        break;
                    }
                    // Same return pan again. sceneStep 16 is likewise not reached from this
                    // method.
                    if (sceneStep == 15) {
                        cameraX -= 12;
                        if (cameraX < leftBound) {
                            cameraX = leftBound;
                            boss.setAction(0);
                            scenePlaying = false;
                        }
                        break;
                    }
                    // Reached from sceneStep 15 through run() once the field is clear again.
                    if (sceneStep == 16) {
                        cameraX += 12;
                        if (cameraX > rightBound - screenWidth) {
                            cameraX = rightBound - screenWidth;
                            sceneStep++;
                            boss.setAction(2);
                            // The counters are reset here because sceneStep 17 goes straight to
                            // the retreat dialog.
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 17) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        死光啦？！暂时撤退。你滴，追上来滴不要.....", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            // After the retreat dialog the boss walks off to the right.
                            sceneStep++;
                        }
                        break;
                    }
                    if (sceneStep == 18) {
                        boss.x += 6;
                        // The boss walks right until it is 60 pixels past rightBound.
                        if (boss.x > rightBound + 60) {
                            // Switches to level 1 of this world without the curtain or result
                            // screen. The per-world counters are not reset, so they carry over.
                            setupMode = 1;
                            level = 1;
                            section = 0;
                            sceneStep = 0;
                            panelStep = 0;
                            // scenePlaying is set true again and panelStep zeroed before setState,
                            // so level 1 starts its script.
                            scenePlaying = true;
                            setState(STATE_LOADING);
                        }
                    }
                    break;
                }
                case 1: {
                    // Level 1 opens with a pan to the map's right edge to show the boss.
                    if (sceneStep == 0) {
                        cameraX += 12;
                        // Level 1 pans to the map's right edge (spriteWidth - 360) rather than to
                        // rightBound.
                        if (cameraX > currentLevel.spriteWidth - screenWidth) {
                            cameraX = currentLevel.spriteWidth - screenWidth;
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 1) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        果然追上来啦，士兵们，包围他.....", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            sceneStep++;
                        }
                        break;
                    }
                    if (sceneStep == 2) {
                        cameraX -= 12;
                        if (cameraX < leftBound) {
                            cameraX = leftBound;
                            // sceneStep stays at 2. Nothing in this method moves it on to 3.
                            scenePlaying = false;
                        }
                        break;
                    }
                    // run() moves sceneStep from 2 to 3 at 10 kills.
                    if (sceneStep == 3) {
                        cameraX += 12;
                        if (cameraX > currentLevel.spriteWidth - screenWidth) {
                            cameraX = currentLevel.spriteWidth - screenWidth;
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 4) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        他已经筋疲力尽！给我拿下！！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            sceneStep++;
                        }
                        break;
                    }
                    if (sceneStep == 5) {
                        cameraX -= 12;
                        if (cameraX < leftBound) {
                            cameraX = leftBound;
                            // sceneStep stays at 5. Nothing in this method moves it on to 6.
                            scenePlaying = false;
                        }
                        break;
                    }
                    // run() moves sceneStep from 5 to 6 at 22 kills.
                    if (sceneStep == 6) {
                        cameraX += 12;
                        if (cameraX > currentLevel.spriteWidth - screenWidth) {
                            cameraX = currentLevel.spriteWidth - screenWidth;
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 7) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        搜噶~今天到此为止~记住！大日本皇军灰肥来滴！！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            sceneStep++;
                        }
                        break;
                    }
                    if (sceneStep == 8) {
                        // The boss leaves, walking 6 px per call until 60 px past the map edge.
                        boss.x += 6;
                        if (boss.x > currentLevel.spriteWidth + 60) {
                            sceneStep++;
                        }
                        break;
                    }
                    if (sceneStep == 9) {
                        // The camera returns to the left limit and the curtains are armed for the
                        // close.
                        cameraX -= 12;
                        if (cameraX < leftBound) {
                            cameraX = leftBound;
                            sceneStep++;
                            // The curtains are re-armed before the close in sceneStep 10.
                            curtainTop = -centerY;
                            curtainBottom = screenHeight;
                        }
                        break;
                    }
                    if (sceneStep == 10) {
                        graphics.setColor(0);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = centerY;
                            sceneStep = 11;
                            animFrame = 0;
                            activeActors.removeAllElements();
                            frameDelay = 20;
                        }
                        break;
                    }
                    if (sceneStep == 11) {
                        paintResult(graphics);
                        if (animFrame > 130) {
                            resultLeftX = 0;
                            resultRightX = screenWidth;
                            livesLost = 0;
                            livesBought = 0;
                            shownDeaths = 0;
                            shownKills = 0;
                            shownPoints = 0;
                            shownLivesBought = 0;
                            level = 0;
                            // World 2 leads to world 3 and its story text, index 5.
                            world = 3;
                            setupMode = 0;
                            storyIndex = 5;
                            // frameDelay is restored before world 3 begins.
                            frameDelay = 80;
                            setState(STATE_LOADING);
                        }
                    }
                    break;
                }
            }
        } else if (world == 3) {
            switch (level) {
                case 0: {
                    if (sceneStep == 0) {
                        ImageLoader.fillTranslucent(graphics, 30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight, 0x77000000);
                        graphics.setColor(0xe9e93a);
                        graphics.drawRect(30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight);
                        if (panelStep == 0) {
                            panelHeight += 30;
                            if (panelHeight > screenHeight / 3) {
                                panelHeight = screenHeight / 3;
                                panelStep = 1;
                                break;
                            } else {
                                break;
                            }
                        }
                        // keyPressed moves panelStep from 1 to 2 on confirm.
                        if (panelStep == 1) {
                            (new Dialog("#【 任务 】#/ 赵村殿后除内奸", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (panelHeight / 2) + 20, 40, 1);
                            break;
                        }
                        if (panelStep == 2) {
                            panelHeight -= 30;
                            if (panelHeight <= 0) {
                                panelStep = 0;
                                panelHeight = 10;
                                // The world 3 briefing collapses and clears scenePlaying, with
                                // sceneStep left at 0.
                                scenePlaying = false;
                            }
                        }
                        break;
                    }
                    // updateCamera starts this step when section 2 of level 0 opens; the player is
                    // held idle during the pan.
                    if (sceneStep == 1) {
                        player.setAction(0);
                        cameraX += 12;
                        if (cameraX > currentLevel.spriteWidth - screenWidth) {
                            cameraX = currentLevel.spriteWidth - screenWidth;
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 2) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        太君，就是他！最坏最凶狠的八路就是他！！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 3) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        你滴，闪开。交他给我们，思密达！！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                            // The boss walks right 4 px per call until 20 px past the map edge and
                            // then leaves activeActors.
                            boss.setAction(3);
                            boss.setVelocity(4, 0);
                        }
                        break;
                    }
                    if (sceneStep == 4) {
                        boss.x += boss.velX;
                        if (boss.x > currentLevel.spriteWidth + 20) {
                            sceneStep++;
                            activeActors.removeElement(boss);
                        }
                        break;
                    }
                    if (sceneStep == 5) {
                        cameraX -= 12;
                        if (cameraX < leftBound) {
                            cameraX = leftBound;
                            // sceneStep stays at 5 when scenePlaying is cleared.
                            scenePlaying = false;
                        }

                    }
                    break;
                }
                case 2: {
                    // updateCamera starts this at sceneStep 0 when section 1 of level 2 opens;
                    // level 1 has no script in this switch.
                    if (sceneStep == 0) {
                        cameraX += 12;
                        if (cameraX > currentLevel.spriteWidth - screenWidth) {
                            cameraX = currentLevel.spriteWidth - screenWidth;
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 1) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        这小子太邪门~太君救命~~~~！！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 2) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        八卦~~~压路~~~！！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 3) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        先干掉#傻大个#，再收拾#汉奸#，你跑不掉的！！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            dialogTicks = 0;
                            animFrame = 0;
                            // scenePlaying is cleared but sceneStep stays 3. dialogTicks and animFrame
                            // are reset, so re-entering the step would replay its dialog.
                            scenePlaying = false;
                        }
                        break;
                    }
                    // run() moves from sceneStep 3 to 4 when the boss drops below 144 health, and
                    // from 4 to 5 below 72.
                    if (sceneStep == 4) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        太君~~~我靠~~~快来啊~~~！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            // Two id 5 enemies spawn past the right edge; in world 3, id 5 enemies
                            // run updateToughEnemy.
                            int[][] wave = {
                                {
                                    5,
                                    4,
                                    9,
                                    0,
                                    3,
                                    1,
                                    2,
                                    0,
                                    96,
                                    15,
                                    300
                                },
                                {
                                    5,
                                    4,
                                    4,
                                    0,
                                    3,
                                    1,
                                    2,
                                    0,
                                    96,
                                    15,
                                    300
                                }
                            };
                            if (wave != null) {
                                for (int i = 0; i < wave.length; i++) {
                                    Actor actor = new Actor(wave[i]);
                                    actor.owner = this;
                                    actor.init();
                                    if (wave[i][1] < 0) {
                                        actor.x = cameraX + wave[i][1] * 16;
                                        actor.setVelocity(6, 0);
                                    } else {
                                        actor.x = cameraX + (wave[i][1] * 16) + screenWidth;
                                        actor.setVelocity(-6, 0);
                                    }

                                    activeActors.addElement(actor);
                                }

                            }
                            // Spawning also clears scenePlaying and leaves sceneStep unchanged.
                            scenePlaying = false;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 5) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        太君~~~我撑不住啦~~~！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            int[][] wave = {
                                {
                                    5,
                                    4,
                                    9,
                                    0,
                                    3,
                                    1,
                                    2,
                                    0,
                                    96,
                                    15,
                                    300
                                },
                                {
                                    5,
                                    4,
                                    4,
                                    0,
                                    3,
                                    1,
                                    2,
                                    0,
                                    96,
                                    15,
                                    300
                                }
                            };
                            if (wave != null) {
                                for (int i = 0; i < wave.length; i++) {
                                    Actor actor = new Actor(wave[i]);
                                    actor.owner = this;
                                    actor.init();
                                    if (wave[i][1] < 0) {
                                        actor.x = cameraX + wave[i][1] * 16;
                                        actor.setVelocity(6, 0);
                                    } else {
                                        actor.x = cameraX + (wave[i][1] * 16) + screenWidth;
                                        actor.setVelocity(-6, 0);
                                    }

                                    activeActors.addElement(actor);
                                }

                            }
                            scenePlaying = false;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    // The curtains are re-armed where this close is started, as a close leaves them at 0
                    // and centerY.
                    if (sceneStep == 6) {
                        // run() starts this close at 20 kills in level 2.
                        graphics.setColor(0);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = centerY;
                            sceneStep = 7;
                            animFrame = 0;
                            activeActors.removeAllElements();
                        }
                        break;
                    }
                    if (sceneStep == 7) {
                        paintResult(graphics);
                        if (animFrame > 130) {
                            resultLeftX = 0;
                            resultRightX = screenWidth;
                            livesLost = 0;
                            livesBought = 0;
                            shownDeaths = 0;
                            shownKills = 0;
                            shownPoints = 0;
                            shownLivesBought = 0;
                            level = 0;
                            // World 3 leads to world 4 and its story text, index 7.
                            world = 4;
                            setupMode = 0;
                            storyIndex = 7;
                            // world 3 does not touch frameDelay around its result screen.
                            setState(STATE_LOADING);
                        }
                    }
                    break;
                }
            }
        } else if (world == 4) {
            switch (level) {
                case 0: {
                    if (sceneStep == 0) {
                        ImageLoader.fillTranslucent(graphics, 30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight, 0x77000000);
                        graphics.setColor(0xe9e93a);
                        graphics.drawRect(30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight);
                        if (panelStep == 0) {
                            panelHeight += 30;
                            if (panelHeight > screenHeight / 3) {
                                panelHeight = screenHeight / 3;
                                panelStep = 1;
                                break;
                            } else {
                                break;
                            }
                        }
                        // keyPressed moves panelStep from 1 to 2 on confirm.
                        if (panelStep == 1) {
                            (new Dialog("#【 任务 】#/ 孤身潜入追间谍", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (panelHeight / 2) + 20, 40, 1);
                            break;
                        }
                        if (panelStep == 2) {
                            panelHeight -= 30;
                            if (panelHeight <= 0) {
                                panelStep = 0;
                                panelHeight = 10;
                                // Unlike the other briefings, the collapse moves straight into the
                                // first dialog. dialogTicks and animFrame are reset so its delay
                                // runs from here.
                                sceneStep++;
                                dialogTicks = 0;
                                animFrame = 0;
                            }
                        }
                        break;
                    }
                    if (sceneStep == 1) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("      县城有敌人的重兵把守，处处危险，我最好乔装一下。", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            dialogTicks = 0;
                            animFrame = 0;
                            sceneStep++;
                        }
                        break;
                    }
                    if (sceneStep == 2) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        八路进城了~~就是他~~化成灰我都认得出！！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 3) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        哈哈，也好，省得麻烦了……", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            dialogTicks = 0;
                            animFrame = 0;
                            // The last dialog clears scenePlaying with sceneStep left at 3.
                            scenePlaying = false;
                        }

                    }
                    break;
                }
                case 1: {
                    // updateCamera starts this when section 1 of level 1 opens.
                    if (sceneStep == 0) {
                        cameraX += 12;
                        // Pans to rightBound - 360.
                        if (cameraX > rightBound - screenWidth) {
                            cameraX = rightBound - screenWidth;
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 1) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        终于追上你了，快把情报交出来！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            dialogTicks = 0;
                            animFrame = 0;
                            sceneStep++;
                        }
                        break;
                    }
                    if (sceneStep == 2) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        哼哼~你先抓到我再说~！！！", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            sceneStep++;
                            dialogTicks = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (sceneStep == 3) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("        头疼，到底哪个才是我要找的女间谍？？", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            dialogTicks = 0;
                            animFrame = 0;
                            sceneStep++;
                        }
                        break;
                    }
                    if (sceneStep == 4) {
                        cameraX -= 12;
                        if (cameraX < leftBound) {
                            cameraX = leftBound;
                            // sceneStep stays at 4. Nothing in this method moves it on to 5.
                            scenePlaying = false;
                        }
                        break;
                    }
                    // The curtains are re-armed where this close is started, as a close leaves them at 0
                    // and centerY.
                    if (sceneStep == 5) {
                        // run() starts this close at 26 kills in level 1.
                        graphics.setColor(0);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = centerY;
                            sceneStep = 6;
                            animFrame = 0;
                            activeActors.removeAllElements();
                        }
                        break;
                    }
                    if (sceneStep == 6) {
                        paintResult(graphics);
                        if (animFrame > 130) {
                            resultLeftX = 0;
                            resultRightX = screenWidth;
                            livesLost = 0;
                            livesBought = 0;
                            shownDeaths = 0;
                            shownKills = 0;
                            shownPoints = 0;
                            shownLivesBought = 0;
                            level = 0;
                            // World 4 leads to world 5 and its story text, index 9.
                            world = 5;
                            setupMode = 0;
                            storyIndex = 9;
                            setState(STATE_LOADING);
                        }
                    }
                    break;
                }
            }
        } else if (world == 5) {
            // Level 0 has no sceneStep check. The briefing panel runs whatever sceneStep holds.
            switch (level) {
                case 0: {
                    ImageLoader.fillTranslucent(graphics, 30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight, 0x77000000);
                    graphics.setColor(0xe9e93a);
                    graphics.drawRect(30, centerY - (panelHeight / 2), screenWidth - 60, panelHeight);
                    if (panelStep == 0) {
                        panelHeight += 30;
                        if (panelHeight > screenHeight / 3) {
                            panelHeight = screenHeight / 3;
                            panelStep = 1;
                            break;
                        } else {
                            break;
                        }
                    }
                    // keyPressed moves panelStep from 1 to 2 on confirm.
                    if (panelStep == 1) {
                        (new Dialog("#【 任务 】#/ 突击道场斩敌酋", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (panelHeight / 2) + 20, 40, 1);
                        break;
                    }
                    if (panelStep == 2) {
                        panelHeight -= 30;
                        if (panelHeight <= 0) {
                            panelStep = 0;
                            panelHeight = 10;
                            scenePlaying = false;
                        }
                    }
                    break;
                }
                case 1: {
                    // updateCamera starts this when level 1's last section opens; the player is
                    // held idle while the camera pans.
                    if (sceneStep == 0) {
                        player.setAction(0);
                        cameraX += 12;
                        if (cameraX > rightBound - screenWidth) {
                            cameraX = rightBound - screenWidth;
                            sceneStep = 1;
                            dialogTicks = 0;
                            animFrame = 0;
                            // dialogLine selects which of three exchanges shows within sceneStep 1.
                            dialogLine = 0;
                        }
                        break;
                    }
                    if (sceneStep == 1) {
                        // These lines advance by time, every 21 frames, not by key.
                        if (dialogLine == 0) {
                            dialogTicks++;
                            if (dialogTicks > 3) {
                                dialogTicks = 3;
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0);
                                graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                                Dialog dialog = new Dialog("        呦喜，竟然能到达这里，你是真正的勇士。和你对决是种荣誉!", font, (screenWidth - 80), 0);
                                dialog.textColor = 0xffffff;
                                dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                            }
                            if (animFrame > 20) {
                                dialogTicks = 0;
                                animFrame = 0;
                                dialogLine = 1;
                            }
                            break;
                        }
                        if (dialogLine == 1) {
                            dialogTicks++;
                            if (dialogTicks > 3) {
                                dialogTicks = 3;
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0);
                                graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                                Dialog dialog = new Dialog("        过奖过奖，承让承让。拔刀吧！", font, (screenWidth - 80), 0);
                                dialog.textColor = 0xffffff;
                                dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                            }
                            if (animFrame > 20) {
                                dialogTicks = 0;
                                animFrame = 0;
                                dialogLine = 2;
                            }
                            break;
                        }
                        if (dialogLine == 2) {
                            dialogTicks++;
                            if (dialogTicks > 3) {
                                dialogTicks = 3;
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0);
                                graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                                Dialog dialog = new Dialog("        谁说要用刀，我是用手雷滴！", font, (screenWidth - 80), 0);
                                dialog.textColor = 0xffffff;
                                dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                            }
                            if (animFrame > 20) {
                                dialogTicks = 0;
                                animFrame = 0;
                                // dialogLine is set back to 0 so later steps and scenes start from
                                // the first phase.
                                dialogLine = 0;
                                sceneStep = 2;
                                // Three enemies spawn walking left past the right edge, and boss
                                // action 4 starts its blast cycle.
                                int[][] wave = {
                                    {
                                        4,
                                        4,
                                        2,
                                        0,
                                        3,
                                        0,
                                        2,
                                        0,
                                        9000,
                                        20,
                                        0
                                    },
                                    {
                                        4,
                                        3,
                                        6,
                                        0,
                                        3,
                                        0,
                                        2,
                                        0,
                                        9000,
                                        20,
                                        0
                                    },
                                    {
                                        3,
                                        6,
                                        3,
                                        0,
                                        3,
                                        0,
                                        2,
                                        0,
                                        9000,
                                        16,
                                        0
                                    }
                                };
                                if (wave != null) {
                                    for (int i = 0; i < wave.length; i++) {
                                        Actor actor = new Actor(wave[i]);
                                        actor.owner = this;
                                        actor.init();
                                        actor.x = cameraX + (wave[i][1] * 16) + screenWidth;
                                        actor.setAction(3);
                                        actor.setVelocity(-6, 0);
                                        activeActors.addElement(actor);
                                    }
                                }
                                boss.setAction(4);
                            }
                        }
                        break;
                    }
                    if (sceneStep == 2) {
                        for (int i = 0; i < activeActors.size(); i++) {
                            Actor actor = (Actor) activeActors.elementAt(i);
                            if (actor.kind == 2) {
                                actor.step();
                            }
                        }

                        // Only kind 2 actors are stepped, for 30 calls, before the camera pans
                        // back.
                        if (animFrame > 30) {
                            sceneStep = 3;
                        }
                        break;
                    }
                    // The camera pans back until the player is 48 px from the left edge, and play
                    // resumes.
                    if (sceneStep == 3) {
                        cameraX -= 12;
                        if (cameraX < player.x - 48) {
                            cameraX = player.x - 48;
                            scenePlaying = false;
                        }
                        break;
                    }
                    // run() starts this step once the boss's health is gone.
                    if (sceneStep == 4) {
                        player.setAction(0);
                        cameraX += 12;
                        if (cameraX > rightBound - screenWidth) {
                            cameraX = rightBound - screenWidth;
                            sceneStep = 5;
                            dialogTicks = 0;
                            animFrame = 0;
                            dialogLine = 0;
                        }
                        break;
                    }
                    if (sceneStep == 5) {
                        dialogTicks++;
                        if (dialogTicks > 3) {
                            dialogTicks = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog = new Dialog("就算死也要拖着你一起！！！！!", font, (screenWidth - 80), 0);
                            dialog.textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            dialogTicks = 0;
                            animFrame = 0;
                            dialogLine = 1;
                            sceneStep = 6;
                            // The point is set in map coordinates. It is drawn at blastX - cameraX
                            // and blastY - cameraY, i.e. map (180, 240) with the defaults.
                            blastX = centerX;
                            blastY = centerY + 80;
                            // blastActive stays true for the 18 calls of this animation.
                            blastActive = true;
                        }
                        break;
                    }
                    if (sceneStep == 6) {
                        // The final blast plays once, 18 frames, then the curtains are armed and
                        // close.
                        sprites[2].drawAnimation(blastX - cameraX, blastY - cameraY, 23, blastFrame, 0, graphics);
                        blastFrame++;
                        if (blastFrame > 17) {
                            blastFrame = 0;
                            blastActive = false;
                            sceneStep = 7;
                            curtainTop = -centerY;
                            curtainBottom = screenHeight;
                        }
                        break;
                    }
                    // The curtains are re-armed where this close is started, as a close leaves them at 0
                    // and centerY.
                    if (sceneStep == 7) {
                        graphics.setColor(0);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = centerY;
                            sceneStep = 8;
                            animFrame = 0;
                            activeActors.removeAllElements();
                        }
                        break;
                    }
                    if (sceneStep == 8) {
                        paintResult(graphics);
                        if (animFrame > 130) {
                            resultLeftX = 0;
                            resultRightX = screenWidth;
                            livesLost = 0;
                            livesBought = 0;
                            shownDeaths = 0;
                            shownKills = 0;
                            shownPoints = 0;
                            shownLivesBought = 0;
                            level = 0;
                            // The next world is 6, with storyIndex 11. storyIndex has been 1, 3,
                            // 5, 7 and 9 for stages 1 to 5.
                            world = 6;
                            setupMode = 0;
                            storyIndex = 11;
                            setState(STATE_LOADING);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Draws one frame of the result screen and advances its animation, so it must be repainted
     * repeatedly. The two title strings slide in from opposite edges 10 px per frame until
     * resultLeftX reaches centerX - 40 (140); from 0 and 360 that takes 14 frames.
     */
    public void paintResult(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(16711680);
        graphics.drawString("任务", resultLeftX, centerY - 40, 0);
        graphics.drawString("完成", resultRightX, centerY - 40, 0);
        // While the titles slide in, nothing else is drawn; the totals appear once they have
        // arrived.
        if (resultLeftX < centerX - 40) {
            resultLeftX += 0xa;
            resultRightX -= 0xa;
        } else {
            graphics.setColor(16711680);
            graphics.drawString("\u6740\u6b7b\u654c\u4eba\u6570\u76ee", 100, centerY, 0);
            graphics.drawString("\u83b7\u5f97\u5956\u52b1\u79ef\u5206", 100, centerY + 20, 0);
            graphics.drawString("\u4e3b\u89d2\u6b7b\u4ea1\u6b21\u6570", 100, centerY + 40, 0);
            graphics.drawString("\u4e3b\u89d2\u7eed\u547d\u6b21\u6570", 100, centerY + 60, 0);
            graphics.setColor(16777215);
            graphics.drawString(new StringBuffer().append("").append(shownKills).toString(), 260, centerY, 0);
            graphics.drawString(new StringBuffer().append("").append(shownPoints).toString(), 260, centerY + 20, 0);
            graphics.drawString(new StringBuffer().append("").append(shownDeaths).toString(), 260, centerY + 40, 0);
            graphics.drawString(new StringBuffer().append("").append(shownLivesBought).toString(), 260, centerY + 60, 0);
            // Deaths and bought lives count up to this world's tallies; kills and points count to
            // fixed targets per world below, not to kills or money.
            if (shownDeaths < livesLost) {
                shownDeaths++;
            }
            if (shownLivesBought < livesBought) {
                shownLivesBought++;
            }
            // Count the displayed totals up towards the fixed targets of each case
            switch (world) {
                // shownPoints steps by 100 from 0, and every target is a multiple of 100, so it stops
                // exactly on the target (9800 after 98 frames).
                case 0 :
                    if (shownKills < 88) {
                        shownKills++;
                    }
                    if (shownPoints < 9800) {
                        shownPoints += 0x64;
                    }
                    break;
                case 1 :
                    if (shownKills < 57) {
                        shownKills++;
                    }
                    if (shownPoints < 7700) {
                        shownPoints += 0x64;
                    }
                    break;
                case 2 :
                    if (shownKills < 62) {
                        shownKills++;
                    }
                    if (shownPoints < 7200) {
                        shownPoints += 0x64;
                    }
                    break;
                case 3 :
                    if (shownKills < 85) {
                        shownKills++;
                    }
                    if (shownPoints < 9500) {
                        shownPoints += 0x64;
                    }
                    break;
                case 4 :
                    if (shownKills < 80) {
                        shownKills++;
                    }
                    if (shownPoints < 9000) {
                        shownPoints += 0x64;
                    }
                    break;
                case 5 :
                    if (shownKills < 78) {
                        shownKills++;
                    }
                    if (shownPoints < 8800) {
                        shownPoints += 0x64;
                    }
                    break;
                // Any other world leaves shownKills and shownPoints where they are.
                default :
                    break;
            }
        }
    }

    /**
     * Called when the canvas leaves the screen: the music pauses, and hidden makes run() skip
     * updates and paint show the resume prompt.
     */
    protected void hideNotify() {
        super.hideNotify();
        soundPlayer.pause();
        hidden = true;
    }

	// Touch regions are mapped onto the soft keys and the on-screen direction pad
	protected void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		// 0 stays when no region matches; keyPressed then leaves keyAction unchanged and no state
		// acts on it.
		int key = 0;
		if (x > 0 && x < 120 && y > 290 && y < 380) {
			key = KEY_SOFT_LEFT;
		} else if (x > 240 && x < 360 && y > 290 && y < 380) {
			key = KEY_SOFT_RIGHT;
		} else if (x > 260 && x < 360 && y > 450 && y < 550) {
			key = KEY_NUM0;
		}
		// The pad checks come after the soft keys and override them. They are 50 px cells around
		// fire at x 106 to 156, y 482 to 532, with up above it, down below it, left and right
		// beside it.
		if (x > 106 && x < 156 && y > 482 && y < 532) {
			key = KEY_FIRE;
		}
		if (x > 106 && x < 156 && y > 431 && y < 481) {
			key = KEY_UP;
		}
		if (x > 106 && x < 156 && y > 533 && y < 583) {
			key = KEY_DOWN;
		}
		if (x > 55 && x < 105 && y > 482 && y < 532) {
			key = KEY_LEFT;
		}
		if (x > 157 && x < 207 && y > 482 && y < 532) {
			key = KEY_RIGHT;
		}
		// Touches go through keyPressed, so they act exactly like key presses in every state.
		keyPressed(key);
	}

	protected void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
		// Uses the same regions as pointerPressed; keyReleased ignores which key it was and clears
		// keyAction.
		int key = 0;
		if (x > 0 && x < 120 && y > 290 && y < 380) {
			key = KEY_SOFT_LEFT;
		} else if (x > 240 && x < 360 && y > 290 && y < 380) {
			key = KEY_SOFT_RIGHT;
		} else if (x > 260 && x < 360 && y > 450 && y < 550) {
			key = KEY_NUM0;
		}
		if (x > 106 && x < 156 && y > 482 && y < 532) {
			key = KEY_FIRE;
		}
		if (x > 106 && x < 156 && y > 431 && y < 481) {
			key = KEY_UP;
		}
		if (x > 106 && x < 156 && y > 533 && y < 583) {
			key = KEY_DOWN;
		}
		if (x > 55 && x < 105 && y > 482 && y < 532) {
			key = KEY_LEFT;
		}
		if (x > 157 && x < 207 && y > 482 && y < 532) {
			key = KEY_RIGHT;
		}
		keyReleased(key);
	}

	protected void keyPressed(int key) {
		// While hidden, only KEY_FIRE is handled. It restarts the track for the current state and
		// returns, so the press is not also used as input. Mute is reapplied afterwards when sound
		// is off.
		if (hidden && key == KEY_FIRE) {
			hidden = false;
			if (state == STATE_SOUND_PROMPT) {
				soundPlayer.play("/mid/tiger.mid", 1);
			} else if (state == STATE_STORY) {
				soundPlayer.play("/mid/0.mid", -1);
			} else {
				soundPlayer.play("/mid/1.mid", -1);
			}
			if (soundOff) {
				soundPlayer.mute();
			}
			return;
		}
		// Maps digits '2','8','4','6' and the pad codes to keyAction values 2, 8, 4, 6, 5. In
		// every state, KEY_T is accepted wherever KEY_FIRE confirms.
		if (key == KEY_NUM2 || key == KEY_UP) {
			keyAction = 2;
		} else if (key == KEY_NUM8 || key == KEY_DOWN) {
			keyAction = 8;
		} else if (key == KEY_NUM4 || key == KEY_LEFT) {
			keyAction = 4;
		} else if (key == KEY_NUM6 || key == KEY_RIGHT) {
			keyAction = 6;
		} else if (key == KEY_T || key == KEY_FIRE) {
			keyAction = 5;
		}
		switch (state) {
			// Either soft key exits; SOFT_LEFT first makes a platform request and exits even if it
			// fails.
			case STATE_MORE_GAMES: {
				if (key == KEY_SOFT_RIGHT) {
					midlet.exitGame();
				} else if (key == KEY_SOFT_LEFT) {
					try {
						midlet.platformRequest("http://www.game-studio.example");
					} catch (ConnectionNotFoundException ex) {
						ex.printStackTrace();
					}
					midlet.exitGame();
				}
				break;
			}
			case STATE_SOUND_PROMPT: {
				// KEY_SOFT_LEFT turns sound off and KEY_SOFT_RIGHT keeps it on. Both drop the intro
				// images before moving on.
				if (key == KEY_SOFT_LEFT) {
					if (!soundOff) {
						soundPlayer.mute();
						soundOff = true;
					}
					logoImage = null;
					musicIcon = null;
					bottomImage = null;
					setState(STATE_INTRO);
				} else if (key == KEY_SOFT_RIGHT) {
					if (soundOff) {
						soundPlayer.unmute();
						soundOff = false;
					}
					logoImage = null;
					musicIcon = null;
					bottomImage = null;
					setState(STATE_INTRO);
				}
				break;
			}
			case STATE_STORY: {
				// While storyMode is -1, confirm does nothing; run() sets it to 0 after three
				// frames. The first confirm arms it, and the second turns the page.
				if (key == KEY_FIRE || key == KEY_T) {
					if (storyMode == 0) {
						storyMode = 1;
					} else if (storyMode == 1) {
						storyY -= 80;
						storyMode = 0;
						storyLine = storyLine / 4 * 4 + 4;
						rowWidths = new int[4];
						if (storyText.lineCount - storyLine <= 0) {
							// At the end of a text, an even storyIndex ends the scene. An odd one
							// moves straight on to the next text.
							if (storyIndex % 2 == 0) {
								setupMode = 1;
								fadingOut = true;
							} else {
								++storyIndex;
								storyMode = 0;
								storyLine = 0;
								rowWidths = new int[4];
								storyY = 200;
								if (storyIndex < 12) {
									LevelData levelData = new LevelData();
									storyText = new Dialog(
											levelData.texts[storyIndex],
											font, 180, 0);
								}
							}
						}
					}
				} else if (key == KEY_SOFT_RIGHT) {
					if (storyIndex % 2 == 0) {
						setupMode = 1;
						fadingOut = true;
					} else {
						++storyIndex;
						storyMode = 0;
						storyLine = 0;
						rowWidths = new int[4];
						storyY = 200;
						if (storyIndex < 12) {
							LevelData levelData = new LevelData();
							storyText = new Dialog(
									levelData.texts[storyIndex], font,
									180, 0);
						}
					}
				}
				if (storyIndex == 12) {
					// Index 12, past the last text, means the story is over and the game is won.
					setState(STATE_WIN);
				}
				break;
			}
			case STATE_WIN: {
				if (key == KEY_SOFT_RIGHT) {
					// Back to the title with world, level and storyIndex reset and the menu
					// rebuilt.
					storyIndex = level = world = 0;
					titleImage = ImageLoader.load("/other/MAIN.png");
					DataFile dataFile = new DataFile();
					dataFile.load("/menuData");
					Sprite menuSprite = new Sprite(dataFile, 0);
					menuScreen = new MenuScreen(menuSprite, midlet);
					scenePlaying = true;
					setState(STATE_TITLE);
				}
				break;
			}
			case STATE_CONTINUE_PROMPT: {
				if (key == KEY_SOFT_RIGHT) {
					// Either answer clears the save and rewrites it with full health before moving
					// on.
					if (!profile.isEmpty()) {
						profile.clear();
					}
					// Save layout: [0] world, [1] level, [2] health (full, as none is left), [3] mp,
					// [4] lives, [5] money. Loading in state 1 reads back only 0, 1, 4 and 5.
					profile.save(world, level, player.maxHealth, player.mp, lives, money);
					setupMode = 2;
					setState(STATE_LOADING);
				} else if (key == KEY_SOFT_LEFT) {
					if (!profile.isEmpty()) {
						profile.clear();
					}
					profile.save(world, level, player.maxHealth, player.mp, lives, money);
					titleImage = ImageLoader.load("/other/MAIN.png");
					DataFile dataFile = new DataFile();
					dataFile.load("/menuData");
					Sprite menuSprite = new Sprite(dataFile, 0);
					menuScreen = new MenuScreen(menuSprite, midlet);
					section = world = level = 0;
					setupMode = 0;
					storyIndex = 0;
					scenePlaying = true;
					setState(STATE_TITLE);
				}
				break;
			}
			case STATE_PAUSE_MENU: {
				handleMenuKey(key);
				break;
			}
			case STATE_TITLE: {
				// After the menu handles the key: state 0 starts a new game through the fade, -1
				// with cursor 3 applies the sound setting, 1 continues from the save.
				menuScreen.handleKey(key);
				if (menuScreen.state == 0) {
					fadingOut = true;
					return;
				}
				// Confirming menu entry 3 applies the current soundOff flag to the sound player.
				if (menuScreen.state == -1
						&& menuScreen.cursor == 3
						&& (key == KEY_FIRE || key == KEY_T)) {
					if (soundOff) {
						soundPlayer.mute();
					} else {
						soundPlayer.unmute();
					}
					return;
				}
				if (menuScreen.state == 1) {
					// Continue reads world, level, lives and money from the save; setupState mode
					// 2 then reads health, mp and lives again.
					if (!profile.isEmpty()) {
						world = profile.load()[0];
						level = profile.load()[1];
						lives = profile.load()[4];
						money = profile.load()[5];
						setupMode = 2;
						setState(STATE_LOADING);
					} else {
						menuScreen.state = -1;
					}
				}
				break;
			}
			case STATE_PLAY: {
				// While scenePlaying is true, a scripted scene is shown, and confirm only advances its
				// panelStep or dialogLine steps. Normal play runs with scenePlaying false.
				if (scenePlaying) {
					if (world == 0) {
						if (sceneStep == 0) {
							if ((panelStep == 1 || panelStep == 2)
									&& (key == KEY_T || key == KEY_FIRE)) {
								++panelStep;
							}
						} else if (sceneStep == 1) {
							if (panelStep == 1) {
								// Dialog lines advance only once the box is showing, that is with
								// dialogTicks held at 3.
								if (dialogTicks == 3 && (key == KEY_T || key == KEY_FIRE)) {
									dialogTicks = 0;
									++dialogLine;
									if (dialogLine > 2) {
										dialogLine = 0;
										++panelStep;
									}
								}
							}
						}
					} else if (world == 1) {
						if (sceneStep == 0) {
							if (panelStep == 1 && (key == KEY_T || key == KEY_FIRE)) {
								++panelStep;
							}
						} else if (sceneStep == 2) {
							if (dialogLine == 0) {
								if (key == KEY_T || key == KEY_FIRE) {
									dialogLine = 1;
									dialogTicks = 0;
									// The boss is set idle as the first line is dismissed.
									boss.setAction(0);
								}
							} else if (dialogLine == 1) {
								if (key == KEY_T || key == KEY_FIRE) {
									panelStep = 0;
									dialogLine = 0;
									sceneStep = 3;
									dialogTicks = 0;
								}
							}
						}
					} else if (world == 2) {
						if (sceneStep == 0 && (panelStep == 1 || panelStep == 2)
								&& (key == KEY_T || key == KEY_FIRE)) {
							++panelStep;
						}
					} else if (world == 3) {
						if (sceneStep == 0) {
							if (panelStep == 1 && (key == KEY_T || key == KEY_FIRE)) {
								++panelStep;
							}
						}
					} else if (world == 4) {
						if (sceneStep == 0) {
							if (panelStep == 1 && (key == KEY_T || key == KEY_FIRE)) {
								++panelStep;
							}
						}
					} else if (world == 5) {
						if (sceneStep == 0) {
							if (panelStep == 1 && (key == KEY_T || key == KEY_FIRE)) {
								++panelStep;
							}
						}
					}
				} else {
					// In play, handleKey acts on the player; SOFT_LEFT also opens the pause menu.
					handleKey(key);
					if (key == KEY_SOFT_LEFT) {
						setState(STATE_PAUSE_MENU);
					}
				}
				break;
			}
		}
	}

	protected void keyReleased(int key) {
		// Any release stops movement: updatePlayer ends a walk when keyAction is 0.
		keyAction = 0;
	}

	/**
	 * Game thread: one pass per frame updates the current state unless hidden, sleeps out the rest
	 * of frameDelay and requests a repaint; paint then draws the frame and advances the counters
	 * kept in paint and drawScene.
	 */
	public void run() {
		while (!debugMode) {
			long currentTimeMillis = System.currentTimeMillis();
			++animFrame;
			if (animFrame > 1000) {
				animFrame = 0;
			}
			if (!hidden) {
				switch (state) {
					case STATE_LOADING: {
						loadProgress += 4;
						// From 0, the bar reaches 80 on the 20th frame, where setup runs once, and
						// fills at 360 after 90 frames.
						if (loadProgress == 80) {
							setupState();
							break;
						}
						if (loadProgress >= screenWidth) {
							// setupMode 0 leads to the story text (state 9); 1 or 2 leads to play
							// (state 3). Any other value just restarts the count.
							if (setupMode == 0) {
								if (soundOff) {
									soundPlayer.mute();
								}
								reloadTitleImage = true;
								setState(STATE_STORY);
							} else if (setupMode == 1 || setupMode == 2) {
								if (soundOff) {
									soundPlayer.mute();
								}
								titleImage = null;
								setState(STATE_PLAY);
							}
							loadProgress = 0;
						}
						break;
					}
					case STATE_PLAY: {
						// Order: player, camera, every active actor, updateSprites, then the
						// world-specific scene triggers below.
						if (!scenePlaying) {
							updatePlayer();
							updateCamera();
							for (int idx = 0; idx < activeActors.size(); ++idx) {
								Actor actor = (Actor) activeActors
										.elementAt(idx);
								// Enemies: in worlds 0 and 3, id 5 runs updateToughEnemy; world 2
								// level 0 has runners; in world 5, id 4 runs updateToughEnemy;
								// every other enemy runs updateEnemy.
								if (actor.kind == 2) {
									if (world == 0 || world == 3) {
										if (actor.id == 5) {
											updateToughEnemy(actor);
										} else {
											updateEnemy(actor);
										}
									} else if (world == 2 && level == 0) {
										updateRunner(actor);
									} else {
										if (world == 5) {
											if (actor.id == 4) {
												updateToughEnemy(actor);
											} else {
												updateEnemy(actor);
											}
										}
										else
										{
											updateEnemy(actor);
										}
									}
								} else if (actor.kind == 1) {
									if (world == 0) {
										handleHit(actor);
									} else if (world == 1) {
										updateToughEnemy(actor);
									} else if (world == 3) {
										updateEnemy(actor);
										// Until kills reaches 15, the boss is healed to full
										// every frame. Crossing 144 and then 72 health each start
										// a scripted phase (sceneStep 4, then 5).
										if (kills < 15) {
											actor.health = actor.maxHealth;
										} else if (kills < 17 && sceneStep == 4) {
											actor.health = 144;
										} else if (kills < 19 && sceneStep == 5) {
											actor.health = 72;
										}
										if (actor.health < 144 && sceneStep == 3) {
											actor.health = 144;
											scenePlaying = true;
											sceneStep = 4;
											actor.setAction(0);
											player.setAction(0);
											animFrame = 0;
										} else if (actor.health < 72 && sceneStep == 4) {
											actor.health = 72;
											scenePlaying = true;
											sceneStep = 5;
											actor.setAction(0);
											animFrame = 0;
											player.setAction(0);
										}
									} else if (world == 4) {
										updateEnemy(actor);
									} else if (world == 5) {
										updateBlastBoss(actor);
									}
								} else if (actor.kind == 11) {
									updateBreakable(actor);
								} else if (actor.kind == 3) {
									// The timer is capped at 12. The actor moves freely for 6
									// frames, then with velY 4 until frame 12, then no longer
									// steps.
									++actor.timer;
									if (actor.timer > 12) {
										actor.timer = 12;
									}
									if (actor.timer < 6) {
										actor.step();
									} else if (actor.timer < 12) {
										actor.velY = 4;
										actor.step();
									}
								}
							}
							updateSprites();
							// In world 0 level 2's last section, actors right of x 516 are held
							// from moving above y 56, and the camera follows the same correction
							// for the kind 0 actor.
							if (world == 0 && level == 2) {
								if (section == 1) {
									for (int idx = 0; idx < activeActors.size(); ++idx) {
										Actor actor = (Actor) activeActors
												.elementAt(idx);
										if (actor.kind == 0 || actor.kind == 2
												|| actor.kind == 3) {
											if (actor.velY < 0) {
												if (actor.x > 516
														&& actor.y <= 56) {
													actor.y -= actor.velY;
													if (actor.kind == 0) {
														cameraY -= actor.velY;
													}
												}
											} else if (actor.y < 52
													&& actor.x >= 516) {
												actor.x = 516;
											}
										}
									}
								}
							}

							// boss is this level's only once its last section is open (section 1).
							// On the first frame of action 16, every kind-2 actor is knocked out;
							// when the action ends, the boss is removed and a scene starts.
							if (world == 1 && level == 1 && section == 1 && boss.action == 16) {
								if (boss.frame == 1) {
									for (int idx = 0; idx < activeActors.size(); ++idx) {
										Actor actor = (Actor) activeActors
												.elementAt(idx);
										if (actor.kind == 2) {
											actor.setAction(7);
											actor.facing = 1 - actor.dir;
											actor.health = 0;
										}
									}
								} else if (boss.animDone) {
									sceneStep = 4;
									player.setAction(3);
									activeActors.removeElement(boss);
									scenePlaying = true;
								}
							}
							// World 2 level 0: a runner past the left edge costs a life through
							// the revive action. When only two actors remain, the next scene step
							// starts.
							if (world == 2) {
								if (level == 0) {
									for (int idx = 0; idx < activeActors.size(); ++idx) {
										Actor actor = (Actor) activeActors.elementAt(idx);
										if (actor.kind == 2) {
											if (actor.x < 0) {
												player.setAction(32);
												--this.lives;
												++livesLost;
												activeActors.removeElementAt(idx);
											}
										}
									}
									if (activeActors.size() == 2
											&& player.action != 32) {
										++sceneStep;
										scenePlaying = true;
									}
								} else if (kills == 10 && sceneStep == 2) {
									++sceneStep;
									scenePlaying = true;
								} else if (kills == 22 && sceneStep == 5) {
									++sceneStep;
									scenePlaying = true;
								}
							}
							// Kill targets that close worlds 3 and 4 with the curtain scene.
							if (world == 3 && level == 2 && kills == 20) {
								sceneStep = 6;
								scenePlaying = true;
								curtainTop = -centerY;
								curtainBottom = screenHeight;
							}
							if (world == 4 && level == 1 && kills == 26) {
								sceneStep = 5;
								scenePlaying = true;
								curtainTop = -centerY;
								curtainBottom = screenHeight;
							}
							// World 5 starts its final scene once the boss's health is gone.
							if (world == 5 && level == 1 && section == 1 && boss.health <= 0) {
								sceneStep = 4;
								scenePlaying = true;
							}
						}
						break;
					}
					case STATE_STORY: {
						// The story screen waits four frames before text may start.
						if (storyMode == -1) {
							++storyFrame;
							if (storyFrame > 3) {
								storyFrame = 3;
								storyMode = 0;
							}
						}
						break;
					}
				}
			}

			// Sleep out the rest of the frame time
			long elapsed = System.currentTimeMillis()
					- currentTimeMillis;
			// Sleeps only the remainder, so a slow frame is not slowed further; frames still never
			// run faster than frameDelay.
			try {
				if (elapsed < frameDelay) {
					Thread.sleep(frameDelay - elapsed);
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			// repaint queues a paint request rather than drawing here.
			repaint();
		}
	}

	/**
	 * Draws nothing; the logo screen uses it for its blank frames.
	 */
	public void drawEmpty(Graphics g) {
	}

	/**
	 * Plays the intro: image 0 in the centre with three slots cycling images 3 to 5, each slot one
	 * image ahead of its neighbour, then settling on 6, 7 and 8. Example: at frame 16 the right
	 * slot is 16 % 3 + 3 = 4, the centre 5 and the left wraps to 3. At frame 61 the music starts
	 * and the title opens.
	 */
	public void drawIntro(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.clipRect(0, 0, screenWidth + 1, screenHeight + 1);
		g.drawImage(logoImages[0], screenWidth >> 1, screenHeight >> 1, 3);
		int rightIdx = 2;
		int centerIdx = 1;
		int leftIdx = 6;
		if (animFrame > 10) {
			rightIdx = animFrame % 3 + 3;
		}
		if (animFrame > 13) {
			if (rightIdx == 5) {
				centerIdx = 3;
			} else {
				centerIdx = rightIdx + 1;
			}
		}
		if (animFrame > 15) {
			if (centerIdx == 5) {
				leftIdx = 3;
			} else {
				leftIdx = centerIdx + 1;
			}
		}
		if (animFrame > 32) {
			centerIdx = 6;
		}
		if (animFrame > 40) {
			rightIdx = 7;
		}
		if (animFrame > 45) {
			leftIdx = 8;
		}
		g.drawImage(logoImages[leftIdx], (screenWidth >> 1) - 53,
				(screenHeight >> 1), 3);
		g.drawImage(logoImages[centerIdx], (screenWidth >> 1) - 1,
				(screenHeight >> 1), 3);
		g.drawImage(logoImages[rightIdx], (screenWidth >> 1) + 51,
				(screenHeight >> 1), 3);
		if (animFrame > 60) {
			// unmute before play, then mute again if sound is off, so the new track follows the
			// setting.
			soundPlayer.unmute();
			soundPlayer.play("/mid/1.mid", -1);
			if (soundOff) {
				soundPlayer.mute();
			}
			setState(STATE_TITLE);
		}
	}

	/**
	 * Every state change restarts animFrame, which the new screen uses as its clock.
	 */
	protected void setState(byte state) {
		this.state = state;
		animFrame = 0;
	}
}

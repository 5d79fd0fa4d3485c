/*
 * Follows the music from the start-up prompt through the title, story, play, hiding and the pause
 * menu, and then checks that progress is saved to the Profile and continued from it. The tests run
 * in name order on one shared canvas and its SoundPlayer, so each test inherits the sound setting,
 * the state and the saved values that the one before left. assertPlaying checks both that a track
 * is chosen and that its Player has reached STARTED.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sound through a game from the start-up prompt, and progress saved and continued.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundAndSaveTest
{

	static GameCanvas canvas = Phone.start();

	/**
	 * Read once, because the tests expect the canvas to keep this same SoundPlayer throughout and
	 * only swap its player field.
	 */
	static SoundPlayer sound = canvas.soundPlayer;

	static void assertPlaying(String track)
	{
		assertEquals(track, sound.track);
		assertEquals(Player.STARTED, sound.player.getState());
	}

	@Test
	public void a_theTigerPlaysAtStartAndF1TurnsSoundOff()
	{
		assertPlaying("/mid/tiger.mid");
		// Pressing -6 at the prompt sets the static soundOff flag, marks the player muted and
		// drops the Player to null.
		Phone.press(-6);
		assertTrue(GameCanvas.soundOff);
		assertTrue(sound.muted);
		assertNull(sound.player);
	}

	@Test
	public void b_theMenuTrackStaysSilentUntilTheSoundItemSwitchesItOn()
	{
		assertTrue(Phone.waitState(1, 15000));
		// Because sound is off, the title still picks its track but creates no Player for it. Each
		// OK on item 3 then switches the sound on, off and on again.
		assertEquals("/mid/1.mid", sound.track);
		assertNull(sound.player);
		Phone.menuTo(3);
		Phone.press(-5);
		assertFalse(GameCanvas.soundOff);
		assertPlaying("/mid/1.mid");
		Phone.press(-5);
		assertTrue(sound.muted);
		assertNull(sound.player);
		Phone.press(-5);
		assertPlaying("/mid/1.mid");
	}

	@Test
	public void c_continueWithNothingSavedStaysInTheMenu()
	{
		// With the profile cleared, Continue finds nothing to load, so the canvas stays in the
		// title (state 1) and the menu stays closed (state -1).
		canvas.profile.clear();
		Phone.menuTo(1);
		Phone.press(-5);
		assertEquals(1, canvas.state);
		assertEquals(-1, canvas.menuScreen.state);
	}

	@Test
	public void d_theStoryPlays0AndLevelsPlay1()
	{
		Phone.menuTo(0);
		Phone.press(-5);
		assertTrue(Phone.waitState(2, 5000));
		// Loading for the story plays 0.mid. Pressing -7 in the story loads the level, and that
		// load plays 1.mid.
		assertPlaying("/mid/0.mid");
		assertTrue(Phone.waitState(9, 15000));
		Phone.press(-7);
		assertTrue(Phone.waitState(2, 5000));
		assertPlaying("/mid/1.mid");
		assertTrue(Phone.waitState(3, 15000));
	}

	@Test
	public void e_hidingStopsTheMusicAndOkPlaysItAgain()
	{
		// Hiding releases the Player and paints a white screen. Pressing OK clears the hidden flag
		// and starts the track again.
		canvas.hideNotify();
		assertNull(sound.player);
		assertEquals(0xffffff, Phone.pixel(Phone.paint(), 5, 5));
		Phone.press(-5);
		assertFalse(canvas.hidden);
		assertPlaying("/mid/1.mid");
	}

	@Test
	public void f_thePauseMenusSoundItemStopsAndRestartsTheMusic()
	{
		Phone.skipBriefing();
		Phone.press(-6);
		// One down from the top of the pause menu reaches item 7, the sound item.
		Phone.press(-2);
		assertEquals(7, canvas.menuItem);
		Phone.press(-5);
		assertTrue(GameCanvas.soundOff);
		assertNull(sound.player);
		Phone.press(-5);
		assertFalse(GameCanvas.soundOff);
		assertPlaying("/mid/1.mid");
	}

	@Test
	public void g_returningToTheTitleFromThePauseMenuSaves()
	{
		canvas.money = 300;
		canvas.lives = 2;
		canvas.player.health = 70;
		canvas.player.mp = 40;
		Phone.press(-2);
		Phone.press(-2);
		assertEquals(10, canvas.menuItem);
		Phone.press(-5);
		Phone.press(-7);
		assertEquals(1, canvas.state);
		// The saved array is ordered as world, level, health, mp, lives and money, which is the
		// same order save takes its arguments in.
		assertArrayEquals(new int[] {0, 0, 70, 40, 2, 300}, canvas.profile.load());
	}

	@Test
	public void h_theTitlesContinueResumesTheSavedWorldLevelHealthMpLivesAndMoney()
	{
		// Continue loads these six values: the canvas goes to state 2, then to state 3 with each
		// value restored.
		canvas.profile.save(1, 1, 60, 30, 2, 700);
		Phone.menuTo(1);
		Phone.press(-5);
		assertEquals(2, canvas.state);
		assertTrue(Phone.waitState(3, 15000));
		assertEquals(1, canvas.world);
		assertEquals(1, canvas.level);
		assertEquals(60, canvas.player.health);
		assertEquals(30, canvas.player.mp);
		assertEquals(2, canvas.lives);
		assertEquals(700, canvas.money);
	}

	@Test
	public void i_bothAnswersAtTheContinuePromptSave()
	{
		Phone.skipBriefing();
		canvas.profile.clear();
		// Zero lives, zero health and action 7 lead to the continue prompt (state 6). Both answers
		// save health as 100, with mp 30 and money 700 carried over from h_. Pressing -7 resumes
		// play, while -6 returns to the title.
		canvas.lives = 0;
		canvas.player.health = 0;
		canvas.player.setAction(7);
		assertTrue(Phone.waitState(6, 5000));
		Phone.press(-7);
		assertArrayEquals(new int[] {1, 1, 100, 30, 0, 700}, canvas.profile.load());
		assertTrue(Phone.waitState(3, 15000));
		// a player who continues after losing every life comes back with full health
		assertEquals(100, canvas.player.health);

		canvas.profile.clear();
		canvas.player.health = 0;
		canvas.player.setAction(7);
		assertTrue(Phone.waitState(6, 5000));
		Phone.press(-6);
		assertEquals(1, canvas.state);
		assertArrayEquals(new int[] {1, 1, 100, 30, 0, 700}, canvas.profile.load());
	}

	@Test
	public void j_aProfileKeepsItsSixValuesUntilCleared()
	{
		// A new Profile named "test" neither exists nor holds values. After create it exists but
		// is still empty. A second save replaces the first, and clear leaves the profile both
		// empty and absent.
		Profile profile = new Profile("test");
		assertFalse(profile.exists());
		assertTrue(profile.isEmpty());
		profile.create();
		assertTrue(profile.exists());
		assertTrue(profile.isEmpty());
		profile.save(1, 2, 3, 4, 5, 6);
		profile.save(5, 2, 3, 4, 5, 6);
		assertArrayEquals(new int[] {5, 2, 3, 4, 5, 6}, profile.load());
		profile.clear();
		assertTrue(profile.isEmpty());
		assertFalse(profile.exists());
	}
}

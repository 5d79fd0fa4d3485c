/*
 * Walks the screens a player meets, from the sound prompt to the pause menu. It does this by
 * painting the shared canvas and checking single pixels against the placeholder colours. The
 * methods run in name order, and each picks up the canvas where the one before left it, so
 * reordering or removing a test shifts the state the next one starts from. The static field starts
 * the MIDlet once for this JVM, which is why the first test finds the sound prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Every screen, in the order a player meets them; the colours are those of the placeholder art.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest
{

	static GameCanvas canvas = Phone.start();

	@Test
	public void a_soundPromptShowsItsArtAndTheOnScreenButtons()
	{
		// At this point the canvas is still at the sound prompt (state 8), because no key has been
		// pressed yet.
		Image screen = Phone.paint();
		assertEquals(0x203040, Phone.pixel(screen, 100, 50));
		assertEquals(0x506070, Phone.pixel(screen, 100, 220));
		assertEquals(0x60a060, Phone.pixel(screen, 180, 290));
		assertEquals(0x404060, Phone.pixel(screen, 10, 330));
		assertEquals(0x404040, Phone.pixel(screen, 100, 500));
		assertEquals(0x604040, Phone.pixel(screen, 300, 500));
	}

	@Test
	public void b_logoAssemblesFromItsParts()
	{
		// Pressing -7 answers the prompt, which moves the canvas to state 10, the logo.
		Phone.press(-7);
		assertEquals(10, canvas.state);
		Image early = Phone.paint();
		assertEquals(0x101010, Phone.pixel(early, 5, 5));
		assertEquals(0x805810, Phone.pixel(early, 231, 160));
		// Once animFrame passes 46, the probed pixel has changed from its early colour to its
		// finished one; the logo then hands over to the title (state 1).
		assertTrue(Phone.waitFor(() -> canvas.animFrame > 46, 8000));
		Image late = Phone.paint();
		assertEquals(0x80d060, Phone.pixel(late, 231, 160));
		assertTrue(Phone.waitState(1, 8000));
	}

	@Test
	public void c_titleMenuCursorFollowsTheKeys()
	{
		Image screen = Phone.paint();
		// The cursor starts on item 0, whose highlight covers y = 130. One press of -2 moves the
		// highlight down a row to y = 152, which puts the rows 22 px apart. A press of -1 brings
		// the cursor back to 0.
		assertEquals(0x80a0ff, Phone.pixel(screen, 180, 130));
		Phone.press(-2);
		screen = Phone.paint();
		assertEquals(0x203050, Phone.pixel(screen, 180, 130));
		assertEquals(0x80a0ff, Phone.pixel(screen, 180, 152));
		Phone.press(-1);
		assertEquals(0, canvas.menuScreen.cursor);
	}

	@Test
	public void d_helpAndCreditsOpenScrollAndClose()
	{
		MenuScreen menu = canvas.menuScreen;
		for (int item = 4; item <= 5; item++)
		{
			// Items 4 and 5 open panels whose menu state equals the item number. Each paint call
			// advances the panel's animation, so six paints reach phase 1.
			Phone.menuTo(item);
			Phone.press(-5);
			assertEquals(item, menu.state);
			for (int i = 0; i < 6; i++)
			{
				Phone.paint();
			}
			assertEquals(1, menu.phase);
			assertEquals(0x405080, Phone.pixel(Phone.paint(), 170, 50));
			// Two downs and one up leave scrollStep at 1. Pressing -7 then resets it to 0 and
			// starts the close, which takes 13 paints before the menu returns to state -1.
			Phone.press(-2);
			Phone.press(-2);
			Phone.press(-1);
			assertEquals(1, menu.scrollStep);
			Phone.press(-7);
			assertEquals(0, menu.scrollStep);
			for (int i = 0; i < 13; i++)
			{
				Phone.paint();
			}
			assertEquals(-1, menu.state);
		}
	}

	@Test
	public void e_exitConfirmLeadsToMoreGames()
	{
		MenuScreen menu = canvas.menuScreen;
		// Item 6 opens the exit confirm (state 6). Pressing -6 there cancels it, and -7 goes on to
		// state 7.
		Phone.menuTo(6);
		Phone.press(-5);
		assertEquals(6, menu.state);
		assertEquals(0, Phone.pixel(Phone.paint(), 5, 5));
		Phone.press(-6);
		assertEquals(-1, menu.state);
		Phone.press(-5);
		Phone.press(-7);
		assertEquals(7, menu.state);
		assertEquals(0x603040, Phone.pixel(Phone.paint(), 10, 10));
		// more games only quits; back to the menu for the screens that follow
		menu.state = -1;
	}

	@Test
	public void f_newGameShowsTheLoadingBarThenTheStory()
	{
		Phone.menuTo(0);
		Phone.press(-5);
		assertTrue(Phone.waitState(2, 5000));
		// A loadProgress between 20 and 300 means the bar is partly filled, so its left end
		// already shows red while its right end is still white.
		assertTrue(Phone.waitFor(() -> canvas.loadProgress > 20 && canvas.loadProgress < 300, 5000));
		Image screen = Phone.paint();
		assertEquals(0xff0000, Phone.pixel(screen, 2, 281));
		assertEquals(0xffffff, Phone.pixel(screen, 355, 281));
		assertTrue(Phone.waitState(9, 10000));
		screen = Phone.paint();
		assertEquals(0x302010, Phone.pixel(screen, 300, 270));
		assertEquals(0x302010, Phone.pixel(screen, 40, 270));
	}

	@Test
	public void g_playShowsMapSkyCloudHudThenThePauseMenu()
	{
		Phone.press(-7);
		assertTrue(Phone.waitState(3, 15000));
		Phone.skipBriefing();
		// Each paint moves the cloud 4 px left, so a cloudX of 200 becomes 196.
		canvas.currentLevel.cloudX = 200;
		Image screen = Phone.paint();
		assertEquals(0xf0f0f0, Phone.pixel(screen, 250, 35));
		assertEquals(196, canvas.currentLevel.cloudX);
		assertEquals(0x6080c0, Phone.pixel(screen, 340, 100));
		assertEquals(0x706040, Phone.pixel(screen, 340, 250));
		assertEquals(0xe02020, Phone.pixel(screen, 61, 10));
		assertEquals(0x2040e0, Phone.pixel(screen, 61, 24));
		assertEquals(0xffffff, Phone.pixel(screen, 343, 15));
		assertEquals(0xffd000, Phone.pixel(screen, 30, 290));
		assertEquals(0xffd000, Phone.pixel(screen, 90, 290));
		// Gold at x = 30 and x = 90 but not at x = 120 checks how many life icons the HUD draws.
		assertFalse("lives " + canvas.lives, 0xffd000 == Phone.pixel(screen, 120, 290));

		Phone.press(-6);
		assertEquals(4, canvas.state);
		screen = Phone.paint();
		assertEquals(0x6060c0, Phone.pixel(screen, 100, 95));
		assertEquals(0x40c040, Phone.pixel(screen, 250, 130));
		// The pause highlight moves from y = 95 to y = 155 over two downs, which puts its rows 30
		// px apart.
		Phone.press(-2);
		Phone.press(-2);
		assertEquals(0x6060c0, Phone.pixel(Phone.paint(), 100, 155));
	}

	@Test
	public void h_theBossHealthBarLeavesThePauseMenuWhole()
	{
		Phone.level(1, 1, false);
		// With section set to 1, the highlighted pause row must still paint at (100, 95), in the
		// same colour g_ found.
		canvas.section = 1;
		Phone.press(-6);
		assertEquals(4, canvas.state);
		assertEquals(0x6060c0, Phone.pixel(Phone.paint(), 100, 95));
	}
}

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts MainMIDlet in MicroEmulator's headless host, as the phone would, and
 * drives its canvas with the canvas's own key methods. Each test class runs in its own JVM, so
 * each starts from the sound prompt.
 */
class Phone
{

	static GameCanvas canvas;

	static GameCanvas start()
	{
		if (canvas == null)
		{
			Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "360", "640", "MainMIDlet"});
			waitFor(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas, 10000);
			canvas = (GameCanvas)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
		return canvas;
	}

	static void press(int key)
	{
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	/**
	 * Holds key down for ms milliseconds.
	 */
	static void hold(int key, int ms)
	{
		canvas.keyPressed(key);
		sleep(ms);
		canvas.keyReleased(key);
		sleep(200);
	}

	static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits up to ms milliseconds for condition; false if it never held.
	 */
	static boolean waitFor(BooleanSupplier condition, int ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			sleep(20);
		}
		return true;
	}

	/**
	 * Moves the title menu's cursor down to item.
	 */
	static void menuTo(int item)
	{
		for (int i = 0; i < 7 && canvas.menuScreen.cursor != item; i++)
		{
			press(-2);
		}
		if (canvas.menuScreen.cursor != item)
		{
			throw new AssertionError("the menu cursor did not reach " + item);
		}
	}

	static boolean waitState(int state, int ms)
	{
		return waitFor(() -> canvas.state == state, ms);
	}

	/**
	 * Reads a world's opening briefing through with OK, as a player would.
	 */
	static void skipBriefing()
	{
		if (!waitFor(() -> canvas.panelStep == 1, 5000))
		{
			throw new AssertionError("no briefing");
		}
		press(-5);
		press(-5);
		if (!waitFor(() -> !canvas.scenePlaying, 10000))
		{
			throw new AssertionError("the briefing did not end");
		}
	}

	/**
	 * Paints the canvas into a 360 x 640 image, as the phone's screen would show it.
	 */
	static Image paint()
	{
		Image image = Image.createImage(360, 640);
		canvas.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/**
	 * From the start: answers the sound prompt and waits for the title menu.
	 */
	static GameCanvas title()
	{
		start();
		if (canvas.state == 8)
		{
			press(-7);
		}
		if (!waitState(1, 15000))
		{
			throw new AssertionError("no title menu");
		}
		return canvas;
	}

	/**
	 * Starts the game and, if it is still at the start-up prompt or logo, goes on to the title.
	 */
	static GameCanvas ready()
	{
		start();
		return canvas.state == 8 || canvas.state == 10 ? title() : canvas;
	}

	/**
	 * Loads a level as the story screen's end does for level 0 of a world; scene says whether
	 * its opening scene runs. Returns once play (state 3) shows.
	 */
	static GameCanvas level(int world, int level, boolean scene)
	{
		ready();
		canvas.world = world;
		canvas.level = level;
		canvas.storyIndex = 2 * world;
		canvas.scenePlaying = scene;
		canvas.sceneStep = 0;
		canvas.panelStep = 0;
		canvas.setupMode = 1;
		canvas.setState((byte)2);
		if (!waitState(3, 20000))
		{
			throw new AssertionError("the level did not load");
		}
		return canvas;
	}
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It builds the game canvas once and shows it.
 */
public class MainMIDlet extends MIDlet
{

	GameCanvas canvas;

	protected void startApp()
	{
		if (canvas == null)
		{
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	/**
	 * Ends the game: the MIDlet is destroyed and the phone is told so.
	 */
	public void exitGame()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}

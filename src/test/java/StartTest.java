/*
 * Starts MainMIDlet and checks that the game canvas is the current screen, at the sound prompt
 * (state 8). It then exits through the title's last item, so the current MIDlet is no longer the
 * canvas's own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{

	@Test
	public void startsWithTheGameCanvasCurrentThenExitsFromTheMenu()
	{
		GameCanvas canvas = Phone.start();
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
		assertSame(canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
		assertEquals(8, canvas.state);

		Phone.title();
		// Six downs move the cursor from item 0 to item 6, the exit confirm.
		for (int i = 0; i < 6; i++)
		{
			Phone.press(-2);
		}
		Phone.press(-5);
		assertEquals(6, canvas.menuScreen.state);
		Phone.press(-7);
		assertEquals(7, canvas.menuScreen.state);
		Phone.press(-7);
		assertNotSame(canvas.midlet, MIDletBridge.getCurrentMIDlet());
	}
}

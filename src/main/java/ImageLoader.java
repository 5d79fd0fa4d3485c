import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image loading and the fills the screens draw with.
 */
public class ImageLoader
{

	public static Image load(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Blends a rectangle of colour argb over what is drawn, by its alpha.
	 */
	public static void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb)
	{
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++)
		{
			pixels[i] = argb;
		}
		g.drawRGB(pixels, 0, w, x, y, w, h, true);
	}

	/**
	 * Fills a bar with colour rgb; style 1, the one the loading screen uses, is solid.
	 */
	public static void fillBar(Graphics g, int rgb, int x, int y, int w, int h, int style)
	{
		g.setColor(rgb);
		g.fillRect(x, y, w, h);
	}
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frames and animations of one pack. The pack holds, from entry first on, the frame table,
 * the animation table and the images. A frame row is: image index (-1 for none), the image's
 * x and y offset from the draw point, 0, then boxes of four (x1, y1, x2, y2) relative to the
 * draw point: the body box in 4..7 and, on attacking frames, the attack box in 8..11. An
 * animation row lists frame indices, one per step.
 */
public class Sprite
{

	short[][] frames;

	short[][] animations;

	Image[] images;

	public Sprite(DataFile data, int first)
	{
		frames = data.getShortTable(first);
		animations = data.getShortTable(first + 1);
		images = new Image[data.count - first - 2];
		for (int i = 0; i < images.length; i++)
		{
			images[i] = data.getImage(first + 2 + i);
		}
	}

	/**
	 * Transform 0 draws the frame as it is; 2 mirrors it about the draw point.
	 */
	public void drawFrame(int x, int y, int frame, int transform, Graphics g)
	{
		short[] row = frames[frame];
		if (row[0] < 0)
		{
			return;
		}
		Image image = images[row[0]];
		if (transform == 2)
		{
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x - row[1] - image.getWidth(), y + row[2], Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.drawImage(image, x + row[1], y + row[2], Graphics.TOP | Graphics.LEFT);
		}
	}

	public void drawAnimation(int x, int y, int animation, int step, int transform, Graphics g)
	{
		drawFrame(x, y, animations[animation][step], transform, g);
	}
}

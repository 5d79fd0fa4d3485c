/*
 * Checks that a TileLayer built from the /tileData pack draws its 3 x 2 grid, offset by the
 * camera, with empty cells left unpainted.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class TileLayerTest
{

	@Test
	public void drawsTheGridOfAPackWithEmptyCellsLeftBlank()
	{
		Phone.start();
		// Builds a 32 x 32 tileset of four 16 px tiles, numbered left to right and then top to
		// bottom: red, green, blue, yellow.
		Image tileset = Image.createImage(32, 32);
		Graphics g = tileset.getGraphics();
		int[] colours = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00};
		for (int i = 0; i < 4; i++)
		{
			g.setColor(colours[i]);
			g.fillRect(i % 2 * 16, i / 2 * 16, 16, 16);
		}
		DataFile data = new DataFile();
		data.load("/tileData");
		TileLayer layer = new TileLayer(data, tileset);
		assertEquals(48, layer.pixelWidth);
		assertEquals(32, layer.pixelHeight);

		Image screen = Image.createImage(360, 320);
		Graphics s = screen.getGraphics();
		s.setColor(0);
		s.fillRect(0, 0, 360, 320);
		// A negative camera shifts the drawing origin to (100, 50). Each probe is taken 8 px
		// inside a cell, so x = 108, 124 and 140 hit the three columns and y = 58 and 74 hit the
		// two rows.
		GameCanvas.cameraX = -100;
		GameCanvas.cameraY = -50;
		layer.drawTiles(s);
		assertEquals(0xff0000, Phone.pixel(screen, 108, 58));
		assertEquals(0, Phone.pixel(screen, 124, 58));
		assertEquals(0x00ff00, Phone.pixel(screen, 140, 58));
		assertEquals(0x0000ff, Phone.pixel(screen, 108, 74));
		assertEquals(0xffff00, Phone.pixel(screen, 124, 74));
		assertEquals(0, Phone.pixel(screen, 140, 74));
	}
}

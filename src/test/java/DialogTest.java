/*
 * Checks Dialog's wrapping and colouring against the small system font, then drives the title
 * menu, story, briefing and pause menu through Phone and inspects painted frames. render() and
 * blank() draw onto a black 360 by 120 image. ink() and extent() find where pixels of a colour
 * landed, and scrolledUp() compares rows shifted by an offset. The tests share one static canvas
 * and run in name order, because e to h pick up wherever the previous test left the game: title
 * menu, story, the briefing of the level the story leads to, then its pause menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Dialog's wrapping and drawing, then the panels, story and scenes that draw through it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogTest
{

	static GameCanvas canvas = Phone.start();

	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * The wrap tests assume every ideograph they use has this width, so wrap points fall at
	 * multiples of it.
	 */
	static int cjk = font.charWidth('一');

	/**
	 * Draws with draw on black and returns the image.
	 */
	static Image render(Dialog dialog, int lineHeight, int align, int x)
	{
		Image image = blank();
		dialog.drawText(image.getGraphics(), x, 0, lineHeight, align);
		return image;
	}

	static Image blank()
	{
		Image image = Image.createImage(360, 120);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 360, 120);
		return image;
	}

	/**
	 * True when rgb is colour drawn over black at a quarter or more of full strength, as the
	 * font's smoothed edges draw it.
	 */
	static boolean ink(int rgb, int colour)
	{
		// The strongest channel of colour sets alpha as the pixel's share of it; every channel
		// must then lie within 24 of colour times alpha. Example: colour 0xff0000 and pixel
		// 0x800000 give alpha 128/255, about 0.5, and pass, while pixel 0x808080 fails on green
		// (128 against 0).
		int top = Math.max(colour >> 16 & 255, Math.max(colour >> 8 & 255, colour & 255));
		int shift = (colour >> 16 & 255) == top ? 16 : (colour >> 8 & 255) == top ? 8 : 0;
		double alpha = (rgb >> shift & 255) / (double)top;
		for (int s = 0; s <= 16; s += 8)
		{
			if (Math.abs((rgb >> s & 255) - (colour >> s & 255) * alpha) > 24)
			{
				return false;
			}
		}
		// Faint edge pixels below a quarter strength do not count as ink.
		return alpha >= 0.25;
	}

	/**
	 * The columns, from x0 to x1, and rows, from y0 to y1, that hold ink of colour rgb:
	 * {left, right, top, bottom}, or {-1, -1, -1, -1} when none.
	 */
	static int[] extent(Image image, int rgb, int x0, int x1, int y0, int y1)
	{
		int[] box = {-1, -1, -1, -1};
		for (int y = y0; y < y1; y++)
		{
			for (int x = x0; x < x1; x++)
			{
				if (ink(Phone.pixel(image, x, y), rgb))
				{
					// Rows are scanned top-down, so the top is kept from the first hit, the bottom
					// is updated by each later hit, and the left takes the minimum over all rows.
					box[0] = box[0] < 0 ? x : Math.min(box[0], x);
					box[1] = Math.max(box[1], x);
					box[2] = box[2] < 0 ? y : box[2];
					box[3] = y;
				}
			}
		}
		return box;
	}

	/**
	 * True when rows y0..y1 of after show what rows y0 + dy..y1 + dy of before showed.
	 */
	static boolean scrolledUp(Image before, Image after, int y0, int y1, int dy)
	{
		int[] was = new int[360];
		int[] now = new int[360];
		for (int y = y0; y < y1; y++)
		{
			// Row y + dy of before must exist, so y1 + dy may not pass the image height.
			before.getRGB(was, 0, 360, 0, y + dy, 360, 1);
			after.getRGB(now, 0, 360, 0, y, 360, 1);
			for (int x = 0; x < 360; x++)
			{
				if (was[x] != now[x])
				{
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void a_wrapsAtTheWidthMeasuredWithTheFontBetweenAnyTwoCharacters()
	{
		// Four ideographs fill exactly 4 × cjk, so the fifth breaks; one pixel less fits only
		// three.
		Dialog dialog = new Dialog("一二三四五六七八九十", font, 4 * cjk, 0);
		assertEquals(3, dialog.lineCount);
		assertArrayEquals(new String[] {"一二三四", "五六七八", "九十"}, dialog.lines);
		dialog.setText("一二三四五六", 4 * cjk - 1, 0);
		assertArrayEquals(new String[] {"一二三", "四五六"}, dialog.lines);
	}

	@Test
	public void b_slashBreaksAndHashesDrawTheirWordsInTheHighlightColour()
	{
		Dialog dialog = new Dialog(font);
		// Line two is "#丙丁#戊", which is red over its first two characters and white over the
		// third, while line one holds no red at all.
		dialog.setText("甲乙/#丙丁#戊", 300, 0);
		assertEquals(2, dialog.lineCount);
		Image image = render(dialog, 30, 0, 0);
		assertTrue(extent(image, 0xff0000, 0, 2 * cjk, 30, 60)[0] >= 0);
		assertEquals(-1, extent(image, 0xff0000, 2 * cjk + 1, 3 * cjk, 30, 60)[0]);
		assertTrue(extent(image, 0xffffff, 2 * cjk + 1, 3 * cjk, 30, 60)[0] >= 0);
		assertEquals(-1, extent(image, 0xff0000, 0, 360, 0, 30)[0]);

		// Traced, this gives "#一二", "三四#" and "五"; the middle line starts inside the highlight
		// through marked[], so it is red although its own first '#' comes last.
		dialog.setText("#一二三四#五", 2 * cjk, 0);
		image = render(dialog, 30, 0, 0);
		assertTrue(extent(image, 0xff0000, 0, 2 * cjk, 30, 60)[0] >= 0);
		assertTrue(extent(image, 0xffffff, 0, cjk, 60, 90)[0] >= 0);
	}

	@Test
	public void c_linesAreCentredOnXOrStartAtIt()
	{
		Dialog dialog = new Dialog("一二三四", font, 300, 0);
		int[] centred = extent(render(dialog, 30, 1, 180), 0xffffff, 0, 360, 0, 30);
		// Centred ink must straddle 180 within 2 px; left-aligned ink must start within half a
		// character of x.
		assertTrue(Math.abs((centred[0] + centred[1]) / 2 - 180) <= 2);
		int[] left = extent(render(dialog, 30, 0, 100), 0xffffff, 0, 360, 0, 30);
		assertTrue(left[0] >= 100 && left[0] < 100 + cjk / 2);
	}

	@Test
	public void d_drawKeepsToItsBandAndDrawLineToOneLine()
	{
		Dialog dialog = new Dialog("一/二/三/四", font, 300, 0);
		Image image = blank();
		// Lines sit at y 0, 20, 40 and 60; with band 20 to 60 only the second and third fit
		// wholly.
		dialog.draw(image.getGraphics(), 10, 0, 20, 20, 40, 0);
		assertEquals(-1, extent(image, 0xffffff, 0, 360, 0, 20)[0]);
		assertTrue(extent(image, 0xffffff, 0, 360, 20, 40)[0] >= 0);
		assertTrue(extent(image, 0xffffff, 0, 360, 40, 60)[0] >= 0);
		assertEquals(-1, extent(image, 0xffffff, 0, 360, 60, 120)[0]);

		Image line = blank();
		dialog.drawLine(line.getGraphics(), 10, 0, 2);
		Image third = blank();
		new Dialog("三", font, 300, 0).drawText(third.getGraphics(), 10, 0, 20, 0);
		assertTrue(scrolledUp(third, line, 0, 120, 0));
	}

	@Test
	public void e_helpAndCreditsScroll30PixelsAStepInsideTheirBand()
	{
		Phone.title();
		MenuScreen menu = canvas.menuScreen;
		for (int item = 4; item <= 5; item++)
		{
			Phone.menuTo(item);
			Phone.press(-5);
			for (int i = 0; i < 7; i++)
			{
				Phone.paint();
			}
			Image before = Phone.paint();
			Phone.press(-2);
			Image after = Phone.paint();
			// After one press of -2, rows 70 to 210 must show what lay 30 px lower, and the band
			// below 260 must stay free of text left of x 340.
			assertTrue(extent(before, 0xffffff, 0, 360, 60, 90)[0] >= 0);
			assertTrue(scrolledUp(before, after, 70, 210, 30));
			assertEquals(-1, extent(after, 0xffffff, 0, 340, 260, 290)[0]);
			Phone.press(-7);
			for (int i = 0; i < 13; i++)
			{
				Phone.paint();
			}
		}
	}

	@Test
	public void f_theStoryRevealsRowByRowAndOkTurnsItsPagesToTheEnd()
	{
		Phone.menuTo(0);
		Phone.press(-5);
		assertTrue(Phone.waitState(9, 20000));
		assertTrue(canvas.storyText.lineCount > 4);
		// In mode 0 row 0 gains width while row 1 is still 0; when storyLine reaches 1, row 1 is
		// narrower than 180, so it is revealed gradually.
		assertTrue(Phone.waitFor(() -> canvas.storyMode == 0 && canvas.rowWidths[0] > 0, 5000));
		assertEquals(0, canvas.rowWidths[1]);
		assertTrue(Phone.waitFor(() -> canvas.storyLine == 1, 5000));
		assertTrue(canvas.rowWidths[1] < 180);
		assertTrue(Phone.waitFor(() -> canvas.storyMode == 1, 10000));
		assertEquals(3, canvas.storyLine);
		Image page = Phone.paint();
		assertTrue(extent(page, 0xffffff, 100, 360, 260, 280)[0] >= 0);
		Phone.press(-5);
		assertEquals(4, canvas.storyLine);
		assertEquals(0, canvas.storyMode);
		Phone.press(-5);
		Phone.press(-5);
		assertTrue(canvas.fadingOut);
		assertTrue(Phone.waitState(2, 5000));
	}

	@Test
	public void g_aBriefingShowsItsMissionTitleCentred()
	{
		assertTrue(Phone.waitState(3, 20000));
		assertTrue(Phone.waitFor(() -> canvas.panelStep == 1, 5000));
		int top = GameCanvas.centerY - canvas.panelHeight / 2 + 20;
		// The red mission title in the 20 px band below the panel top must be centred on 180
		// within 2 px and start right of x 40.
		int[] title = extent(Phone.paint(), 0xff0000, 0, 360, top, top + 20);
		assertTrue(title[0] > 40);
		assertTrue(Math.abs((title[0] + title[1]) / 2 - 180) <= 2);
		Phone.skipBriefing();
	}

	@Test
	public void h_thePauseMenusHelpScrolls()
	{
		Phone.press(-6);
		Phone.press(-1);
		// Two presses of -1 land on item 9, whose help must show red text.
		Phone.press(-1);
		assertEquals(9, canvas.menuItem);
		Phone.press(-5);
		Image before = Phone.paint();
		assertTrue(extent(before, 0xff0000, 0, 360, 40, 260)[0] >= 0);
		Phone.press(-2);
		assertTrue(scrolledUp(before, Phone.paint(), 40, 220, 30));
		for (int i = 0; i < 6; i++)
		{
			Phone.press(-2);
		}
		// Seven downs in all stop at a scroll of 4.
		assertEquals(4, canvas.helpScroll);
		Phone.press(-7);
		assertEquals(-1, canvas.menuMode);
	}
}

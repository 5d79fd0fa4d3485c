import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into lines no wider than a given width, measured with the font's own character
 * widths, so a line may break between any two characters. '/' starts a new line, and words
 * between two '#' are drawn in highlightColor while the rest is drawn in textColor.
 */
public class Dialog
{

	Font font;

	String[] lines = new String[0];

	/**
	 * Whether each line starts inside a #...# highlight.
	 */
	boolean[] marked = new boolean[0];

	int lineCount;

	int textColor = 16777215;

	int highlightColor = 16711680;

	public Dialog(Font font)
	{
		this.font = font;
	}

	public Dialog(String text, Font font, int width, int start)
	{
		this(font);
		setText(text, width, start);
	}

	/**
	 * Wraps text from character start on.
	 */
	public void setText(String text, int width, int start)
	{
		Vector rows = new Vector();
		Vector marks = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		boolean mark = false;
		boolean lineMark = false;
		for (int i = start; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '#')
			{
				mark = !mark;
				line.append(c);
				continue;
			}
			int w = font.charWidth(c);
			if (c == '/' || (lineWidth + w > width && lineWidth > 0))
			{
				rows.addElement(line.toString());
				marks.addElement(new Boolean(lineMark));
				line = new StringBuffer();
				lineWidth = 0;
				lineMark = mark;
				if (c == '/')
				{
					continue;
				}
			}
			line.append(c);
			lineWidth += w;
		}
		rows.addElement(line.toString());
		marks.addElement(new Boolean(lineMark));
		lineCount = rows.size();
		lines = new String[lineCount];
		marked = new boolean[lineCount];
		for (int i = 0; i < lineCount; i++)
		{
			lines[i] = (String)rows.elementAt(i);
			marked[i] = ((Boolean)marks.elementAt(i)).booleanValue();
		}
	}

	/**
	 * Draws every line, lineHeight apart; align 1 centres each line on x, 0 starts it at x.
	 */
	public void drawText(Graphics g, int x, int y, int lineHeight, int align)
	{
		for (int i = 0; i < lineCount; i++)
		{
			drawLine(g, x, y + i * lineHeight, i, align);
		}
	}

	/**
	 * Draws the lines that lie wholly inside the band from top to top + height.
	 */
	public void draw(Graphics g, int x, int y, int lineHeight, int top, int height, int align)
	{
		for (int i = 0; i < lineCount; i++)
		{
			int lineY = y + i * lineHeight;
			if (lineY >= top && lineY + lineHeight <= top + height)
			{
				drawLine(g, x, lineY, i, align);
			}
		}
	}

	/**
	 * Draws line n alone, starting at x.
	 */
	public void drawLine(Graphics g, int x, int y, int n)
	{
		drawLine(g, x, y, n, 0);
	}

	void drawLine(Graphics g, int x, int y, int n, int align)
	{
		String line = lines[n];
		g.setFont(font);
		if (align == 1)
		{
			x -= width(line) / 2;
		}
		boolean mark = marked[n];
		int from = 0;
		for (int i = 0; i <= line.length(); i++)
		{
			if (i == line.length() || line.charAt(i) == '#')
			{
				String part = line.substring(from, i);
				g.setColor(mark ? highlightColor : textColor);
				g.drawString(part, x, y, Graphics.TOP | Graphics.LEFT);
				x += font.stringWidth(part);
				mark = !mark;
				from = i + 1;
			}
		}
	}

	int width(String line)
	{
		int w = 0;
		for (int i = 0; i < line.length(); i++)
		{
			if (line.charAt(i) != '#')
			{
				w += font.charWidth(line.charAt(i));
			}
		}
		return w;
	}
}

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * One resource pack, read whole by load(). A pack is a short entry count followed by the
 * entries, each a kind byte and its data: 0 an image (int length, then PNG bytes), 1 a byte
 * table and 2 a short table (short row count, then per row a short length and the values), 3 an
 * int array (short length, then the values). One object is reused for many loads; each load
 * replaces the entries of the last.
 */
public class DataFile
{

	Object[] entries = new Object[0];

	int count;

	public void load(String path)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(path);
			DataInputStream data = new DataInputStream(in);
			count = data.readShort();
			entries = new Object[count];
			for (int i = 0; i < count; i++)
			{
				switch (data.readByte())
				{
				case 0:
					byte[] png = new byte[data.readInt()];
					data.readFully(png);
					entries[i] = Image.createImage(png, 0, png.length);
					break;
				case 1:
					byte[][] bytes = new byte[data.readShort()][];
					for (int row = 0; row < bytes.length; row++)
					{
						bytes[row] = new byte[data.readShort()];
						data.readFully(bytes[row]);
					}
					entries[i] = bytes;
					break;
				case 2:
					short[][] shorts = new short[data.readShort()][];
					for (int row = 0; row < shorts.length; row++)
					{
						shorts[row] = new short[data.readShort()];
						for (int n = 0; n < shorts[row].length; n++)
						{
							shorts[row][n] = data.readShort();
						}
					}
					entries[i] = shorts;
					break;
				case 3:
					int[] ints = new int[data.readShort()];
					for (int n = 0; n < ints.length; n++)
					{
						ints[n] = data.readInt();
					}
					entries[i] = ints;
					break;
				}
			}
			data.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public Image getImage(int i)
	{
		return (Image)entries[i];
	}

	public byte[][] getByteTable(int i)
	{
		return (byte[][])entries[i];
	}

	public short[][] getShortTable(int i)
	{
		return (short[][])entries[i];
	}

	public int[] getArray(int i)
	{
		return (int[])entries[i];
	}
}

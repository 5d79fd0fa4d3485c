/*
 * Stores and reads back six progress values in one record of a record store named at construction.
 * save() writes them as six big-endian ints through a DataOutputStream, adding the record when the
 * store has none and overwriting record 1 otherwise. load() reads them back in the same order. It
 * returns null when the store is missing, holds no record, or a read fails. isEmpty() is just
 * load() returning null. Record-store and IO failures are printed and swallowed, so callers see
 * null or no effect rather than an exception.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saved progress in a record store of the given name: one record of six ints, world, level,
 * health, mp, lives and money.
 */
public class Profile
{

	String name;

	public Profile(String name)
	{
		this.name = name;
	}

	public boolean exists()
	{
		String[] names = RecordStore.listRecordStores();
		// listRecordStores returns null when the suite owns no stores, so the loop checks for null
		// before reading the length.
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (names[i].equals(name))
			{
				return true;
			}
		}
		return false;
	}

	public void create()
	{
		try
		{
			// Opening with create true makes the store if it is absent, and closing at once leaves
			// it with no record, so isEmpty() stays true until save().
			RecordStore.openRecordStore(name, true).closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True when nothing is saved.
	 */
	public boolean isEmpty()
	{
		// A record shorter than 24 bytes makes readInt fail inside load(), so it also counts as
		// empty.
		return load() == null;
	}

	public void clear()
	{
		try
		{
			// Deleting a store that does not exist throws, which this check avoids.
			if (exists())
			{
				RecordStore.deleteRecordStore(name);
			}
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	public void save(int world, int level, int health, int mp, int lives, int money)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(world);
			out.writeInt(level);
			out.writeInt(health);
			out.writeInt(mp);
			out.writeInt(lives);
			out.writeInt(money);
			// Six ints of four bytes each make a 24-byte record.
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(record, 0, record.length);
			}
			else
			{
				// In a fresh store the first added record gets ID 1, which this overwrite and
				// load()'s getRecord(1) rely on.
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The six saved values, or null when nothing is saved.
	 */
	public int[] load()
	{
		if (!exists())
		{
			return null;
		}
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] record = store.getNumRecords() == 0 ? null : store.getRecord(1);
			store.closeRecordStore();
			if (record == null)
			{
				return null;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			int[] values = new int[6];
			for (int i = 0; i < values.length; i++)
			{
				// The read order must match save(): world, level, health, mp, lives, money.
				values[i] = in.readInt();
			}
			return values;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}

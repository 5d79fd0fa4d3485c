import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI track from the jar at a time. A device that cannot play leaves the game
 * silent and running.
 */
public class SoundPlayer
{

	Player player;

	String track;

	int loops;

	/**
	 * Sound off: set by mute(), kept across play() until unmute().
	 */
	boolean muted;

	/**
	 * Replaces what plays with the track at path, played loops times (-1 for ever).
	 */
	public void play(String path, int loops)
	{
		stop();
		track = path;
		this.loops = loops;
		if (!muted)
		{
			start();
		}
	}

	void start()
	{
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream(track), "audio/midi");
			player.setLoopCount(loops);
			player.start();
		}
		catch (Exception e)
		{
			player = null;
		}
	}

	public void stop()
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
	}

	/**
	 * Stops the current track; resume() starts it again.
	 */
	public void pause()
	{
		stop();
	}

	public void resume()
	{
		stop();
		if (track != null && !muted)
		{
			start();
		}
	}

	public void mute()
	{
		muted = true;
		stop();
	}

	/**
	 * Clears sound-off and, if it was set, starts the current track again.
	 */
	public void unmute()
	{
		if (muted)
		{
			muted = false;
			resume();
		}
	}
}

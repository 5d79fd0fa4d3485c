import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelDataTest
{

	static GameCanvas canvas;

	static int held;

	/**
	 * Keeps key down, releasing the last one for a few updates first, as a thumb would.
	 */
	static void hold(int key)
	{
		if (held != key)
		{
			if (held != 0)
			{
				canvas.keyReleased(held);
				Phone.sleep(200);
			}
			held = key;
			if (key != 0)
			{
				canvas.keyPressed(key);
			}
		}
	}

	/**
	 * One move of a player who walks up to the nearest standing enemy and strikes it, and
	 * walks on to the right when none is left. The player stays invincible: this plays the
	 * tables, not the player's skill.
	 */
	static void fight()
	{
		Actor player = canvas.player;
		player.health = player.maxHealth;
		canvas.invincible = true;
		canvas.invincibleTicks = 0;
		Actor target = null;
		for (int i = 0; i < canvas.activeActors.size(); i++)
		{
			Actor actor = (Actor)canvas.activeActors.elementAt(i);
			if (actor.kind == 2 && actor.action != 6 && actor.action != 7
					&& (target == null || Math.abs(actor.x - player.x) < Math.abs(target.x - player.x)))
			{
				target = actor;
			}
		}
		if (target == null)
		{
			hold(-4);
			return;
		}
		int dy = Math.max(48, Math.min(152, target.y)) - player.y;
		int dx = target.x + (player.x < target.x ? -30 : 30) - player.x;
		if (Math.abs(dy) > 6)
		{
			hold(dy < 0 ? -1 : -2);
		}
		else if (Math.abs(dx) > 12)
		{
			hold(dx < 0 ? -3 : -4);
		}
		else
		{
			hold(0);
			if (player.dir != (target.x < player.x ? 0 : 1))
			{
				Phone.press(target.x < player.x ? -3 : -4);
			}
			Phone.press(-5);
			Phone.sleep(120);
		}
	}

	@Test
	public void worldOneLevelZeroPlaysThroughItsSectionsToTheWipe()
	{
		canvas = Phone.level(1, 0, false);
		long end = System.currentTimeMillis() + 240000;
		int kills = 0;
		while (canvas.level == 0 && System.currentTimeMillis() < end)
		{
			kills = Math.max(kills, canvas.kills);
			if (canvas.state == 3 && !canvas.scenePlaying)
			{
				fight();
			}
			Phone.sleep(40);
		}
		assertEquals(1, canvas.level);
		// the last section ended on its kill trigger, counting the waves the kills brought
		assertEquals(LevelData.bounds[1][0][1][2], kills);
		assertTrue(Phone.waitState(3, 15000));
		assertEquals(0, canvas.kills);
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The world 5 boss's blast, in world 5 level 1 as the level loads it.
 */
public class BlastTest
{

	@Test
	public void theBlastLandsWhereThePlayerStoodSoOnlyAPlayerWhoStaysIsHurt()
	{
		GameCanvas canvas = Phone.level(5, 1, false);
		Actor player = canvas.player;
		Actor boss = canvas.boss;
		// held still, the stretch is cleared but for the player and the boss, who aims at once
		canvas.setState((byte)5);
		Phone.sleep(200);
		canvas.activeActors.removeAllElements();
		canvas.activeActors.addElement(player);
		canvas.activeActors.addElement(boss);
		canvas.queuedActors.removeAllElements();
		player.x = 200;
		player.y = 96;
		player.health = 100;
		boss.x = 320;
		boss.y = 96;
		boss.setAction(4);
		canvas.setState((byte)3);
		for (int stays = 0; stays <= 1; stays++)
		{
			assertTrue(Phone.waitFor(() -> canvas.blastActive, 8000));
			if (stays == 0)
			{
				Phone.hold(-2, 600);
			}
			assertTrue(Phone.waitFor(() -> !canvas.blastActive, 5000));
			// each overlap outside knockback costs 20
			assertEquals(stays == 0, player.health == 100);
		}
	}
}

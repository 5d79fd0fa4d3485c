/*
 * Drives a running game in world 0 level 0 with simulated key presses and checks the actor state
 * that results. Before each test, arrange() pauses the game, strips the stage to the player alone,
 * resets lives, held item and player stats, and resumes state 3. spawn() then adds actors built
 * from eleven-value rows in Actor's row layout, placed at the player's depth. The canvas is static
 * and shared, so each test depends on arrange() undoing what the previous one left. Most checks
 * poll with Phone.waitFor, since results appear over later updates rather than at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Fights in world 0 level 0, each arranged on a cleared stretch of the map.
 */
public class ActorTest
{

	static GameCanvas canvas = Phone.level(0, 0, false);

	Actor player;

	/**
	 * Holds the game still (state 5 neither updates nor paints), clears every actor but the
	 * player, and sets the player up at (200, 96) facing right. kills is set past every wave
	 * and section trigger of the level.
	 */
	@Before
	public void arrange()
	{
		canvas.setState((byte)5);
		// Lets any update already under way finish before the actor lists are edited.
		Phone.sleep(200);
		player = canvas.player;
		canvas.activeActors.removeAllElements();
		canvas.activeActors.addElement(player);
		canvas.queuedActors.removeAllElements();
		canvas.kills = 30;
		canvas.lives = 3;
		canvas.heldItem = null;
		canvas.invincible = false;
		player.x = 200;
		player.y = 96;
		player.health = 100;
		player.mp = 100;
		player.setDir(1);
		player.setAction(0);
		canvas.setState((byte)3);
	}

	Actor spawn(int[] row, int x)
	{
		Actor actor = new Actor(row);
		actor.owner = canvas;
		actor.init();
		// init() placed the actor from the row's tiles (0, 0); x is then overridden and y copied
		// from the player, so the depth gap is 0, inside canSee's 24 px band.
		actor.x = x;
		actor.y = player.y;
		canvas.activeActors.addElement(actor);
		return actor;
	}

	/**
	 * Returns the first active actor of kind 3, or null when there is none.
	 */
	Actor item()
	{
		for (int i = 0; i < canvas.activeActors.size(); i++)
		{
			Actor actor = (Actor)canvas.activeActors.elementAt(i);
			if (actor.kind == 3)
			{
				return actor;
			}
		}
		return null;
	}

	@Test
	public void walksFourWaysAndTheCameraFollows()
	{
		int cameraX = GameCanvas.cameraX;
		// Key -4 must move the player right by more than 30 px and carry the camera along; -3, -1
		// and -2 are then checked for left, up and down.
		Phone.hold(-4, 600);
		assertTrue(player.x > 230);
		assertTrue(GameCanvas.cameraX > cameraX);
		int x = player.x;
		cameraX = GameCanvas.cameraX;
		Phone.hold(-3, 600);
		assertTrue(player.x < x - 30);
		assertTrue(GameCanvas.cameraX < cameraX);
		Phone.hold(-1, 400);
		assertTrue(player.y < 96);
		int y = player.y;
		Phone.hold(-2, 400);
		assertTrue(player.y > y);
	}

	@Test
	public void fireChainsTheComboOnlyWhenPressedAgainInTime()
	{
		Phone.press(-5);
		assertEquals(13, player.action);
		for (int next = 14; next <= 16; next++)
		{
			int action = next - 1;
			// The wait for frame above 1 makes the next press land mid-animation, so the loop
			// chains actions 13, 14, 15 and 16.
			assertTrue(Phone.waitFor(() -> player.action == action && player.frame > 1, 3000));
			Phone.press(-5);
			assertTrue(Phone.waitFor(() -> player.action != action, 3000));
			assertEquals(next, player.action);
		}
		assertTrue(Phone.waitFor(() -> player.action == 0, 3000));
		// A lone press with no follow-up lets action 13 run out back to 0.
		Phone.press(-5);
		assertEquals(13, player.action);
		assertTrue(Phone.waitFor(() -> player.action != 13, 3000));
		assertEquals(0, player.action);
	}

	@Test
	public void theSpecialNeedsMoreThan30Mp()
	{
		player.mp = 30;
		// With exactly 30 mp, key 48 does nothing; with 31 it starts action 21 and leaves 1, so
		// the special costs 30.
		Phone.press(48);
		assertEquals(0, player.action);
		player.mp = 31;
		Phone.press(48);
		assertEquals(21, player.action);
		assertEquals(1, player.mp);
	}

	@Test
	public void enemiesApproachAttackAndHurtThePlayer()
	{
		// Enemy row: health 48, damage 12, score 100, placed 150 px ahead, beyond canSee's 60 px,
		// so it has to approach.
		Actor enemy = spawn(new int[] {3, 0, 0, 0, 0, 0, 2, 0, 48, 12, 100}, player.x + 150);
		assertTrue(Phone.waitFor(() -> player.health < 100, 30000));
		assertTrue(Math.abs(enemy.x - player.x) < 100);
		// each landed attack costs half the enemy's damage
		assertEquals(0, (100 - player.health) % 6);
	}

	@Test
	public void aHitKnocksTheEnemyBackAndDownItDropsItsItemAndTheKillPays()
	{
		// dropItem 112 is above 100, so the enemy carries item 12, which the last assert reads as
		// the dropped item's action; it stands 30 px behind, hence setDir(0).
		Actor enemy = spawn(new int[] {3, 0, 0, 0, 0, 0, 2, 112, 20, 12, 100}, player.x - 30);
		player.setDir(0);
		int money = canvas.money;
		for (int i = 0; i < 10 && enemy.health > 0; i++)
		{
			Phone.press(-5);
			Phone.waitFor(() -> player.action == 0, 2000);
		}
		assertEquals(0, enemy.health);
		assertTrue(Phone.waitFor(() -> !canvas.activeActors.contains(enemy), 5000));
		// The enemy's score of 100 goes to money, and kills rises from the 30 arrange() set to 31.
		assertEquals(money + 100, canvas.money);
		assertEquals(31, canvas.kills);
		assertEquals(12, item().action);
	}

	@Test
	public void fireOnAnItemPicksItUp()
	{
		player.health = 50;
		// Item rows carry their item type in c4: 12 restores 40 health (50 to 90), starts action
		// 25 and leaves only the player.
		spawn(new int[] {2, 0, 0, 0, 12, 0, 3, 0, 0, 0, 0}, player.x);
		Phone.press(-5);
		assertEquals(90, player.health);
		assertEquals(25, player.action);
		assertEquals(1, canvas.activeActors.size());

		int money = canvas.money;
		assertTrue(Phone.waitFor(() -> player.action == 0, 3000));
		spawn(new int[] {2, 0, 0, 0, 20, 0, 3, 0, 0, 0, 0}, player.x);
		Phone.press(-5);
		assertEquals(money + 200, canvas.money);

		assertTrue(Phone.waitFor(() -> player.action == 0, 3000));
		// Item 16 is held with 3 charges; each shot is action 20, and the third empties the hand.
		spawn(new int[] {2, 0, 0, 0, 16, 0, 3, 0, 0, 0, 0}, player.x);
		Phone.press(-5);
		assertTrue(Phone.waitFor(() -> player.action == 1, 3000));
		assertEquals(3, canvas.heldItem.charges);
		for (int shot = 3; shot > 0; shot--)
		{
			Phone.press(-5);
			assertEquals(20, player.action);
			assertTrue(Phone.waitFor(() -> player.action != 20, 3000));
		}
		assertEquals(0, player.action);
		assertNull(canvas.heldItem);
	}

	@Test
	public void aGrenadeThrownAtTheWorldZeroBossHurtsIt()
	{
		// Item 19 is held with one charge and thrown as action 12; the boss, with 1000 health,
		// must lose a whole number of hundreds.
		Actor boss = spawn(new int[] {6, 0, 0, 0, 0, 0, 1, 0, 1000, 0, 1000}, player.x + 120);
		spawn(new int[] {2, 0, 0, 0, 19, 0, 3, 0, 0, 0, 0}, player.x);
		Phone.press(-5);
		assertTrue(Phone.waitFor(() -> player.action == 31, 3000));
		assertEquals(1, canvas.heldItem.charges);
		Phone.press(-5);
		assertEquals(12, player.action);
		assertTrue(Phone.waitFor(() -> player.action == 0, 3000));
		assertNull(canvas.heldItem);
		assertTrue(boss.health < 1000);
		assertEquals(0, boss.health % 100);
	}

	@Test
	public void breakablesBreakAndDropTheirItem()
	{
		// Kind 11 with dropItem 120 breaks through action 7 and leaves item 20.
		Actor crate = spawn(new int[] {2, 0, 0, 0, 6, 0, 11, 120, 0, 0, 0}, player.x + 30);
		Phone.press(-5);
		assertTrue(Phone.waitFor(() -> crate.action == 7, 3000));
		assertTrue(Phone.waitFor(() -> !canvas.activeActors.contains(crate), 5000));
		assertEquals(20, item().action);
	}

	@Test
	public void repeatedHitsKnockThePlayerDownAndALifeRevivesIt()
	{
		// Health, hitsTaken and action 5 are set while paused, so no update sees only part of the
		// change.
		canvas.setState((byte)5);
		Phone.sleep(200);
		player.health = 0;
		canvas.hitsTaken = 6;
		player.setAction(5);
		canvas.setState((byte)3);
		assertTrue(Phone.waitFor(() -> player.action == 7, 3000));
		assertTrue(Phone.waitFor(() -> player.action == 32, 3000));
		assertTrue(Phone.waitFor(() -> player.action == 0, 3000));
		// The knockdown runs 7, then 32, then 0, costing one life and restoring health to 100.
		assertEquals(2, canvas.lives);
		assertEquals(100, player.health);
	}

	@Test
	public void noLivesAndNoHealthBringTheContinuePrompt()
	{
		canvas.lives = 0;
		player.health = 0;
		player.setAction(7);
		assertTrue(Phone.waitState(6, 5000));
		// The prompt is painted before key -7, which must bring play back to state 3.
		Phone.paint();
		Phone.press(-7);
		assertTrue(Phone.waitState(3, 20000));
	}
}

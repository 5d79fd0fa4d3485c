import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Plain slips the code once had, each set up as the step before it leaves the game.
 */
public class SlipsTest
{

	static GameCanvas canvas;

	/**
	 * Holds the game still while a scene step is set up, then lets it run.
	 */
	static void scene(int sceneStep)
	{
		canvas.setState((byte)5);
		Phone.sleep(200);
		canvas.section = 1;
		canvas.scenePlaying = true;
		canvas.sceneStep = sceneStep;
		canvas.dialogTicks = 0;
		canvas.setState((byte)3);
	}

	static boolean dialogBoxShows()
	{
		return Phone.waitFor(() -> Phone.pixel(Phone.paint(), 19, 130) == 0xff0000, 1500);
	}

	@Test
	public void theTwoDialogStepsThatNeverCountedDialogTicksShowTheirLine()
	{
		canvas = Phone.level(0, 2, false);
		scene(3);
		assertTrue(dialogBoxShows());

		canvas = Phone.level(1, 1, false);
		scene(2);
		canvas.dialogLine = 1;
		assertTrue(dialogBoxShows());

		// the result screen after it starts the next world's counts from zero
		canvas.shownLivesBought = 5;
		canvas.livesBought = 5;
		canvas.sceneStep = 8;
		assertTrue(Phone.waitFor(() -> canvas.world == 2, 15000));
		assertEquals(0, canvas.shownLivesBought);
	}

	@Test
	public void curtainClosesThatFollowAnotherStillAnimate()
	{
		int[][] levels = {{0, 2}, {3, 2}, {4, 1}, {5, 1}};
		for (int i = 0; i < levels.length; i++)
		{
			canvas = Phone.level(levels[i][0], levels[i][1], false);
			canvas.curtainTop = 0;
			canvas.curtainBottom = GameCanvas.centerY;
			canvas.section = 1;
			if (canvas.world == 0)
			{
				scene(4);
				// the boss's man (id 5) comes into view and runs off its right edge
				GameCanvas.cameraX = 540;
			}
			else if (canvas.world == 3)
			{
				canvas.kills = 20;
			}
			else if (canvas.world == 4)
			{
				canvas.kills = 26;
			}
			else
			{
				scene(6);
				canvas.blastFrame = 17;
			}
			int close = canvas.world == 0 || canvas.world == 4 ? 5 : canvas.world == 3 ? 6 : 7;
			assertTrue(Phone.waitFor(() -> canvas.sceneStep == close, 5000));
			assertTrue(canvas.curtainTop < -GameCanvas.centerY / 2);
			assertTrue(Phone.waitFor(() -> canvas.sceneStep == close + 1, 5000));
		}
	}

	@Test
	public void theLoopRunsOnWhenTheWipeRaisesTheLevelBeforeItsBossLoads()
	{
		for (int world = 1; world <= 5; world += 4)
		{
			canvas = Phone.level(world, 0, false);
			// as after a continued save: level 0 has no boss; the wipe raises level, then loads
			canvas.boss = null;
			canvas.level = 1;
			Phone.sleep(300);
			int frame = canvas.animFrame;
			assertTrue(Phone.waitFor(() -> canvas.animFrame != frame, 2000));
		}
	}

	static void assertWrappedAt180(Dialog storyText, int text)
	{
		String story = new LevelData().texts[text];
		assertArrayEquals(new Dialog(story, canvas.font, 180, 0).lines, storyText.lines);
		// wrapped at screenWidth - 60, the first line would run past the 180 px clip
		assertTrue(storyText.width(new Dialog(story, canvas.font, 300, 0).lines[0]) > 180);
	}

	@Test
	public void laterStoryTextsWrapAt180LikeTheFirst()
	{
		canvas = Phone.ready();
		canvas.world = 1;
		canvas.storyIndex = 3;
		canvas.setupMode = 0;
		canvas.setState((byte)2);
		assertTrue(Phone.waitState(9, 15000));
		assertTrue(Phone.waitFor(() -> canvas.storyMode == 0, 3000));
		Phone.press(-5);
		Phone.press(-5);
		assertEquals(4, canvas.storyIndex);
		assertWrappedAt180(canvas.storyText, 4);

		canvas.storyIndex = 5;
		Phone.press(-7);
		assertEquals(6, canvas.storyIndex);
		assertWrappedAt180(canvas.storyText, 6);
	}
}

/*
 * Plays the game window from the keyboard. Each test opens the menu, presses ENTER to start a
 * round on TestKit.MAP, and keeps the Single, its Brain and both players. Player fields are
 * changed through TestKit.onEdt, on the event dispatch thread, and results are polled with waitFor
 * because the round keeps running while the test checks it. The teardown disposes every frame.
 */
package adai.abc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/** The game window, played from the keyboard on TestKit.MAP. */
public class SingleTest
{
	@ClassRule
	public static TestKit files = new TestKit();

	private Single game;
	private Brain brain;
	private Player one, two;

	@Before
	public void start() throws Exception
	{
		TestKit.writeMap(TestKit.MAP);
		new Bomberman();
		TestKit.tap(KeyEvent.VK_ENTER);
		game = TestKit.game();
		brain = TestKit.get(game, "brain");
		one = brain.player[0];
		two = brain.player[1];
		// Assigned once the round has started, so a bomb waits 60 seconds unless a test shortens
		// this.
		Brain.TIME_TO_EXPLODE = 60000;
	}

	@After
	public void close()
	{
		for (Frame frame : Frame.getFrames())
			frame.dispose();
	}

	@Test
	public void aHeldKeyMovesThePlayerByItsShoeUntilAWall() throws Exception
	{
		// With shoe 4, every step is 4, so y stays a multiple of 4.
		TestKit.onEdt(() -> one.shoe = 4);
		TestKit.press(KeyEvent.VK_D);
		TestKit.waitFor(() -> one.y > 0);
		assertEquals(0, one.y % 4);
		// D moves player one in +y until the soft wall at (0,3) stops it at y 80; the 200 ms pause
		// shows that it stays there.
		TestKit.waitFor(() -> one.y == 80);
		Thread.sleep(200);
		assertEquals(80, one.y);
		assertEquals(0, one.x);
		TestKit.release(KeyEvent.VK_D);
	}

	@Test
	public void aSpecialKeyPlantsTheRemainingBombsInALineAhead()
	{
		TestKit.onEdt(() -> one.bomb_remain = two.bomb_remain = 3);
		// Key 2 plants all three of player one's bombs, down rows 0 to 2 of column 0, while O
		// plants a single bomb for player two at (12,14), so four bombs are listed.
		TestKit.press(KeyEvent.VK_2);
		TestKit.press(KeyEvent.VK_O);
		TestKit.waitFor(() -> one.bomb_remain == 0 && two.bomb_remain == 2);
		for (int x=0; x!=3; x++)
			assertEquals(0, brain.bomb_map[x][0].owner);
		assertNull(brain.bomb_map[3][0]);
		assertEquals(1, brain.bomb_map[12][14].owner);
		assertEquals(4, brain.bomb_list.size());
	}

	@Test
	public void holdingYMarksTheCellsThePlantedBombWillHit()
	{
		TestKit.onEdt(() -> one.fire = 3);
		TestKit.press(KeyEvent.VK_1);
		TestKit.waitFor(() -> brain.bomb_map[0][0] != null);
		// Y is pressed only once the bomb exists, so the marks come from it.
		TestKit.press(KeyEvent.VK_Y);
		TestKit.waitFor(() -> brain.aim_map[0][0] == 1);
		TestKit.release(KeyEvent.VK_Y);
		// Three cells down, and to the right up to and with the soft wall at (0,3).
		int[][] marked = new int[13][15];
		marked[0] = new int[] {1,1,1,1,0,0,0,0,0,0,0,0,0,0,0};
		marked[1][0] = marked[2][0] = marked[3][0] = 1;
		assertTrue(Arrays.deepEquals(marked, brain.aim_map));
	}

	@Test
	public void fCyclesTheFrameMarks()
	{
		// Each F press advances frame_mode from 0 to 1 to 2 and back to 0.
		for (int mode : new int[] {1, 2, 0})
		{
			TestKit.tap(KeyEvent.VK_F);
			assertEquals(mode, (int) TestKit.get(game, "frame_mode"));
		}
	}

	@Test
	public void theReverseItemSwapsThatPlayersKeysForFiveSeconds()
	{
		// Player one stands on (0,0), so the reverse item is picked up at once and the cell is
		// cleared.
		TestKit.onEdt(() -> brain.map[0][0] = Brain.NUM_SIX);
		TestKit.waitFor(() -> one.reversed);
		assertEquals(0, brain.map[0][0]);
		assertFalse(two.reversed);
		TestKit.press(KeyEvent.VK_A);
		// Reversed, A moves player one in +y.
		TestKit.waitFor(() -> one.y > 0);
		TestKit.release(KeyEvent.VK_A);

		// Taking 5.1 seconds off the game clock ends the reversal, since it is measured against
		// time_remain; A then moves in -y.
		TestKit.onEdt(() -> brain.time_remain -= 5.1f);
		TestKit.waitFor(() -> !one.reversed);
		int y = one.y;
		TestKit.press(KeyEvent.VK_A);
		TestKit.waitFor(() -> one.y < y);
		TestKit.release(KeyEvent.VK_A);
	}

	@Test
	public void aFlameKillsThePlayersInItAndEndsTheRound()
	{
		// Player two stands two cells below player one, inside the reach of a fire-2 bomb planted
		// at (0,0) by key 1.
		TestKit.onEdt(() -> {two.x = 0; two.y = 2*40; one.fire = 2;});
		Brain.TIME_TO_EXPLODE = 100;
		TestKit.press(KeyEvent.VK_1);
		TestKit.waitFor(() -> !one.alive && !two.alive && (boolean) TestKit.get(game, "end"));
	}

	@Test
	public void theTimerCountsDownFrom300AndAtZeroBothDie()
	{
		TestKit.waitFor(() -> brain.time_remain < 299.8f);
		assertTrue(brain.time_remain > 290);
		assertTrue(one.alive && two.alive);
		// At zero both players die and the game's end flag is set.
		TestKit.onEdt(() -> brain.time_remain = 0);
		TestKit.waitFor(() -> !one.alive && !two.alive && (boolean) TestKit.get(game, "end"));
	}
}

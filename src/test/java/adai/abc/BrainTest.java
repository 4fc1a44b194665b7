/*
 * Checks Brain's rules directly, with no windows. Each test starts from TestKit.MAP with no
 * config.ini, builds a Brain, then calls movePlayer and plant or edits map, bomb_map and the
 * player fields and reads the result. Brain's settings are static and a constructor resets them
 * from config.ini or its defaults, so tests assign them after new Brain(). Explosions and melting
 * finish after plant returns, so those tests poll with TestKit.waitFor.
 */
package adai.abc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/** The rules, on TestKit.MAP unless a test writes its own. */
public class BrainTest
{
	@ClassRule
	public static TestKit files = new TestKit();

	private static final Path CONFIG = Paths.get("config.ini");

	@Before
	public void defaults() throws Exception
	{
		TestKit.writeMap(TestKit.MAP);
		// With no file, each Brain writes the defaults and takes them, so static values changed by
		// an earlier test are reset.
		Files.deleteIfExists(CONFIG);
	}

	@Test
	public void configIsReadClampedAndRewrittenSkippingMalformedLines() throws Exception
	{
		Files.write(CONFIG, Arrays.asList("init_fire:20", "init_bomb:0", "init_shoe:8", "max_fire:3",
				"max_bomb:120", "max_shoe:x", "no colon", "prob_six:7", "time_to_explode:-5"));
		// Set beforehand to show that a malformed max_shoe line leaves this value alone until
		// init_shoe raises it.
		Brain.MAX_SHOE = 7;
		Brain brain = new Brain();
		int[] inForce = {Brain.INIT_FIRE, Brain.INIT_BOMB, Brain.INIT_SHOE, Brain.MAX_FIRE, Brain.MAX_BOMB,
				Brain.MAX_SHOE, Brain.PROB_SIX, Brain.TIME_TO_EXPLODE};
		// Traced: init_fire 20 is cut to 15 and max_fire 3 is raised to match it; init_bomb 0
		// becomes 1; max_bomb 120 becomes 99; max_shoe keeps 7 and is raised to init_shoe 8;
		// time_to_explode -5 becomes 3000. The lines "max_shoe:x" and "no colon" are skipped.
		assertArrayEquals(new int[] {15, 1, 8, 15, 99, 8, 7, 3000}, inForce);
		assertEquals(15, brain.player[0].fire);
		List<String> written = Files.readAllLines(CONFIG);
		// The rewrite gives 14 lines for the 9 read: one per setting, so skipped lines are dropped
		// and absent settings are added.
		assertEquals(14, written.size());
		assertTrue(written.containsAll(Arrays.asList("init_fire:15", "init_bomb:1", "max_shoe:8", "prob_six:7", "time_to_explode:3000")));
	}

	@Test
	public void aMissingConfigIsWrittenWithItsDefaults() throws Exception
	{
		Brain.MAX_FIRE = 7;
		Brain.PROB_BOMB = 15;
		new Brain();
		// Missing file: the constructor overrides both values assigned above and writes them out.
		assertEquals(11, Brain.MAX_FIRE);
		assertEquals(20, Brain.PROB_BOMB);
		assertTrue(Files.readAllLines(CONFIG).containsAll(Arrays.asList("max_fire:11", "prob_fire:20", "prob_shoe:20")));
	}

	@Test
	public void theMapGivesTheCellsAndTheSpawns() throws Exception
	{
		String[] rows = TestKit.MAP.clone();
		rows[0] = "0!12TBSs34000@0";
		rows[12] = "000000000000000";
		TestKit.writeMap(rows);
		Brain brain = new Brain();
		// Digits 0 to 2 keep their value and letters keep their char code, while '!', '@', '3' and
		// '4' become 0.
		assertArrayEquals(new int[] {0,0,1,2,'T','B','S','s',0,0,0,0,0,0,0}, brain.map[0]);
		// x follows the row and y the column, 40 per cell: '!' in column 1 gives y 40, and '@' in
		// row 0, column 13 gives x 0, y 520. Row 12 is cleared so that MAP's own '@' is gone.
		assertEquals(40, brain.player[0].y);
		assertEquals(0, brain.player[1].x);
		assertEquals(13*40, brain.player[1].y);
	}

	@Test
	public void aBadMapGivesTheFallbackWrittenBack() throws Exception
	{
		// A single 4-character row is rejected; the fallback map is used and written back as 13
		// rows, with player 2 in row 12 (x 480).
		TestKit.writeMap("0000");
		Brain brain = new Brain();
		assertArrayEquals(new int[] {0,1,2,1,0,1,2,1,2,1,2,1,2,1,0}, brain.map[1]);
		assertArrayEquals(new int[15], brain.map[12]);
		List<String> written = Files.readAllLines(Paths.get("maps/1.map"));
		assertEquals(13, written.size());
		assertEquals("012101212121210", written.get(1));
		assertEquals(480, brain.player[1].x);
	}

	@Test
	public void wallsBlockAndACornerSlidesThePlayerIntoTheOpening()
	{
		Brain brain = new Brain();
		Player p = brain.player[0];
		brain.map[1][1] = 1;
		p.x = 10;
		// Direction 0 moves in +y. At x 10 the player overlaps rows 0 and 1; the wall at (1,1)
		// blocks, and the open (0,1) slides x 4 toward row 0, giving 6.
		brain.movePlayer(0, 0, 0, 4);
		assertEquals(6, p.x);
		assertEquals(0, p.y);
		p.x = 0;
		p.y = 80;
		// At y 80 the soft wall of MAP at (0,3) blocks outright.
		brain.movePlayer(0, 0, 0, 4);
		assertEquals(80, p.y);
	}

	@Test
	public void itemsRaiseTheirPowerUpToTheMaximum()
	{
		Brain brain = new Brain();
		Brain.MAX_FIRE = 2;
		Brain.MAX_BOMB = 2;
		Brain.MAX_SHOE = 4;
		Player p = brain.player[0];
		p.x = 80;
		p.fire = p.bomb_max = p.bomb_remain = 1;
		p.shoe = 3;
		// Moving 40 each time walks columns 1 to 9 of row 2; each item appears twice, so the
		// second copy must hit the cap, e.g. fire goes 1, 2, then stays 2.
		int[] items = {0, 5, 5, 6, 6, 7, 7, 8, 0, 0};
		brain.map[2] = Arrays.copyOf(items, 15);
		for (int i=0; i!=9; i++)
			brain.movePlayer(0, 0, 0, 40);
		assertArrayEquals(new int[] {2, 2, 2, 4}, new int[] {p.fire, p.bomb_max, p.bomb_remain, p.shoe});
		assertTrue(p.over_wall);
		assertArrayEquals(new int[15], brain.map[2]);
	}

	@Test
	public void aBombIsRefusedOnABombOnAWallOrWithNoneLeft()
	{
		Brain brain = new Brain();
		// Set after construction, so the planted bomb stays for the whole test.
		Brain.TIME_TO_EXPLODE = 60000;
		Player p = brain.player[0];
		p.bomb_remain = 2;
		// 1 means planted; the second call is refused because a bomb already sits in the cell.
		assertEquals(1, brain.plant(0));
		assertEquals(0, brain.plant(0));
		p.x = 80;
		brain.map[2][0] = 2;
		assertEquals(0, brain.plant(0));
		brain.map[2][0] = 0;
		p.bomb_remain = 0;
		assertEquals(0, brain.plant(0));
		assertEquals(1, brain.bomb_list.size());
	}

	@Test
	public void aBombBlocksItsPlayerOnceSteppedOffIt()
	{
		Brain brain = new Brain();
		Brain.TIME_TO_EXPLODE = 60000;
		Player p = brain.player[0];
		p.y = 40;
		brain.plant(0);
		// Direction 2 is -y. While the player still overlaps the bomb cell it can move back and
		// forth, 40 to 36 to 40.
		brain.movePlayer(2, 2, 0, 4);
		brain.movePlayer(0, 0, 0, 4);
		assertEquals(40, p.y);
		brain.movePlayer(0, 0, 0, 40);
		// Once the player has stepped fully off the bomb to y 80, the bomb blocks the way back.
		brain.movePlayer(2, 2, 0, 4);
		assertEquals(80, p.y);
	}

	@Test
	public void flamesStopAtWallsMeltSoftOnesKillTheOwnerAndSetOffBombs()
	{
		Brain brain = new Brain();
		Player p = brain.player[0];
		brain.map[6][5] = 1;
		brain.map[7][6] = 'T';
		brain.map[5][6] = 2;
		// With PROB_FIRE at 100, the melting soft wall at (5,6) must leave a fire item, which the
		// last wait checks.
		Brain.PROB_FIRE = 100;
		Brain.TIME_FOR_MELTING = 1000;
		p.x = 6*40;
		p.y = 8*40;
		p.bomb_remain = 2;
		Brain.TIME_TO_EXPLODE = 60000;
		brain.plant(0);
		p.y = 6*40;
		p.fire = 2;
		Brain.TIME_TO_EXPLODE = 50;
		brain.plant(0);
		// 4 marks a soft wall that is melting.
		TestKit.waitFor(() -> brain.map[5][6] == 4);
		// Right: the flame reaches the bomb at (6,8), whose own flame of 1 goes on to (6,9).
		assertTrue(brain.map[6][7] < 0 && brain.map[6][8] < 0 && brain.map[6][9] < 0);
		assertEquals(0, brain.map[6][10]);
		assertNull(brain.bomb_map[6][8]);
		// The hard wall, the tree and the melting soft wall stop it.
		assertArrayEquals(new int[] {1, 0, 'T', 0, 0}, new int[] {brain.map[6][5], brain.map[6][4], brain.map[7][6], brain.map[8][6], brain.map[4][6]});
		assertFalse(p.alive);
		// Both bombs return to their owner once they have exploded, including the first bomb, set
		// off early.
		assertEquals(2, p.bomb_remain);
		TestKit.waitFor(() -> brain.map[5][6] == Brain.NUM_FIRE);
	}

	@Test
	public void anOverWallBombsFlamePassesSoftWallsThatMeltToNothing()
	{
		Brain brain = new Brain();
		Player p = brain.player[0];
		brain.map[5][0] = 2;
		// All item chances are 0, so the melted wall leaves nothing behind.
		Brain.PROB_FIRE = Brain.PROB_BOMB = Brain.PROB_SHOE = Brain.PROB_OVER = Brain.PROB_SIX = 0;
		Brain.TIME_FOR_MELTING = 1000;
		Brain.TIME_TO_EXPLODE = 10;
		p.x = 4*40;
		p.fire = 2;
		p.over_wall = true;
		brain.plant(0);
		TestKit.waitFor(() -> brain.map[6][0] < 0);
		// The flame went on to (6,0), past the soft wall, which is still melting.
		assertEquals(4, brain.map[5][0]);
		TestKit.waitFor(() -> brain.map[5][0] == 0);
	}
}

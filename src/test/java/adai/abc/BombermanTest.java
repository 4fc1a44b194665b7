/*
 * Drives the menu window as a player would, through TestKit. Each test writes TestKit.MAP, starts
 * the program through Bomberman.main and takes the newest frame as the menu. Keys go to whichever
 * component holds the focus, so the tests wait for the focus to reach the menu or a Single before
 * they type. The teardown disposes every frame so the next test opens its own. Ending the program
 * is checked in a child JVM that runs this class's main, because System.exit there would end the
 * test JVM itself.
 */
package adai.abc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/** The menu window: the start, its keys, and the way back from a round. */
public class BombermanTest
{
	/**
	 * Saves config.ini and maps/1.map before the class runs and puts them back afterwards, so the
	 * map written in start does not outlive these tests.
	 */
	@ClassRule
	public static TestKit files = new TestKit();

	private Bomberman menu;

	@Before
	public void start() throws Exception
	{
		TestKit.writeMap(TestKit.MAP);
		Bomberman.main(new String[0]);
		// The last entry of Frame.getFrames is taken as the frame that main has just created.
		menu = (Bomberman) Frame.getFrames()[Frame.getFrames().length-1];
	}

	@After
	public void close()
	{
		// Closes game windows as well as the menu, so neither the focus nor getFrames can reach a
		// window left behind by an earlier test.
		for (Frame frame : Frame.getFrames())
			frame.dispose();
	}

	@Test
	public void mainOpensTheMenuWithTheFocusOnIt()
	{
		assertTrue(menu.isShowing());
		assertEquals("Bomberman^.<", menu.getTitle());
		assertTrue(TestKit.focus() instanceof Bomberman.MenuPanel);
	}

	@Test
	public void upAndDownMoveTheCursorAndWrapAround()
	{
		int[] keys = {KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_UP, KeyEvent.VK_UP};
		// Starting from 0, UP wraps to 1 and DOWN from 1 wraps to 0, so these values require a
		// two-entry menu in which each key flips select.
		int[] select = {1, 0, 1, 0, 1};
		for (int i=0; i!=keys.length; i++)
		{
			TestKit.tap(keys[i]);
			assertEquals(select[i], (int) TestKit.get(menu, "select"));
		}
	}

	@Test
	public void aDeathEndsTheRoundAndThreeSecondsLaterTheMenuStartsAFreshOne()
	{
		TestKit.tap(KeyEvent.VK_ENTER);
		Single first = TestKit.game();
		assertFalse(menu.isVisible());
		Brain brain = TestKit.get(first, "brain");
		long death = System.currentTimeMillis();
		// Runs through invokeAndWait, so the death is in place before the clock check starts
		// counting.
		TestKit.onEdt(() -> brain.player[1].alive = false);
		TestKit.waitFor(() -> TestKit.focus() instanceof Bomberman.MenuPanel);
		// A margin of 100 ms below three seconds allows for clock granularity.
		assertTrue(System.currentTimeMillis() - death > 2900);
		assertFalse(first.isVisible());

		// Two DOWNs take the cursor from 0 to 1 and back to 0, and SPACE must then start a round
		// just as ENTER did.
		TestKit.tap(KeyEvent.VK_DOWN);
		TestKit.tap(KeyEvent.VK_DOWN);
		TestKit.tap(KeyEvent.VK_SPACE);
		Single second = TestKit.game();
		assertNotSame(first, second);
		Brain fresh = TestKit.get(second, "brain");
		// A second round must bring a new Brain with both players alive and the clock near its
		// start.
		assertTrue(fresh.player[0].alive && fresh.player[1].alive && fresh.time_remain > 290);
	}

	/** Run in a child JVM: chooses the second option as a player does. */
	public static void main(String[] args) throws Exception
	{
		Bomberman.main(args);
		TestKit.tap(KeyEvent.VK_DOWN);
		TestKit.tap(KeyEvent.VK_ENTER);
		// If the second option ends the program, the child never wakes from this sleep; otherwise
		// exit status 3 tells the parent test that it did not end.
		Thread.sleep(10000);
		System.exit(3);
	}

	@Test
	public void theSecondOptionEndsTheProgram() throws Exception
	{
		String java = System.getProperty("java.home")+File.separator+"bin"+File.separator+"java";
		// The child runs this class's main using this JVM's java binary and class path; its output
		// is discarded so that it never blocks on a full pipe.
		Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), getClass().getName())
				.redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		assertTrue(child.waitFor(30, TimeUnit.SECONDS));
		// Status 0 rather than 3 shows that the program ended on its own, before main's fallback
		// exit.
		assertEquals(0, child.exitValue());
	}
}

/*
 * Plays sounds/explode.mp3 on the Sound thread, waiting up to 10 s, and requires silence on
 * System.out and a completed JLayer Player.
 */
package adai.abc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Sound through JLayer, on the stand-in sound card of the README's test command. */
public class SoundTest
{
	@Test
	public void aSoundPlaysItsFileToTheEnd() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		Sound sound;
		try
		{
			sound = new Sound("sounds/explode.mp3");
			sound.start();
			sound.join(10000);
		}
		finally
		{
			// Restored in finally, so a failing Sound never leaves later output captured.
			System.setOut(out);
		}
		assertEquals("", printed.toString());
		javazoom.jl.player.Player player = TestKit.get(sound, "player");
		assertTrue(player.isComplete());
	}
}

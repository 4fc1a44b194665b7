package adai.abc;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;

/**
 * Test helpers: as a class rule it puts config.ini and maps/1.map back as they were; it types keys
 * into the component that has the keyboard focus, as a player does, and waits for what follows.
 */
public class TestKit extends ExternalResource
{
	/** Open ground; player 1 at the top left with a soft wall three cells to the right, player 2 at the bottom right. */
	public static final String[] MAP = {"!00200000000000", "000000000000000", "000000000000000",
			"000000000000000", "000000000000000", "000000000000000", "000000000000000", "000000000000000",
			"000000000000000", "000000000000000", "000000000000000", "000000000000000", "00000000000000@"};

	private final Map<Path, byte[]> saved = new HashMap<>();

	@Override
	protected void before() throws IOException
	{
		for (String name : new String[] {"config.ini", "maps/1.map"})
		{
			Path path = Paths.get(name);
			saved.put(path, Files.exists(path) ? Files.readAllBytes(path) : null);
		}
	}

	@Override
	protected void after()
	{
		try
		{
			for (Map.Entry<Path, byte[]> file : saved.entrySet())
			{
				if (file.getValue() == null)
					Files.deleteIfExists(file.getKey());
				else
					Files.write(file.getKey(), file.getValue());
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void writeMap(String... rows) throws IOException
	{
		Files.write(Paths.get("maps/1.map"), Arrays.asList(rows));
	}

	public static void waitFor(BooleanSupplier condition)
	{
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); )
		{
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {Thread.sleep(10);} catch (InterruptedException e) {}
		}
	}

	public static void onEdt(Runnable task)
	{
		try {SwingUtilities.invokeAndWait(task);}
		catch (Exception e) {throw new RuntimeException(e);}
	}

	public static Component focus()
	{
		waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != null);
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	public static void press(int key)
	{
		type(KeyEvent.KEY_PRESSED, key);
	}

	public static void release(int key)
	{
		type(KeyEvent.KEY_RELEASED, key);
	}

	public static void tap(int key)
	{
		press(key);
		release(key);
	}

	private static void type(int id, int key)
	{
		Component owner = focus();
		onEdt(() -> owner.dispatchEvent(new KeyEvent(owner, id, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED)));
	}

	/** The game window that is showing, once it shows and has the focus. */
	public static Single game()
	{
		waitFor(() -> SwingUtilities.getWindowAncestor(focus()) instanceof Single);
		return (Single) SwingUtilities.getWindowAncestor(focus());
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name)
	{
		try
		{
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}
}

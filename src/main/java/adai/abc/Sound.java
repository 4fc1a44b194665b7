/*
 * Loads an MP3 file into a JLayer player at construction and logs the failure if loading fails;
 * starting the thread plays it, and close stops it.
 */
package adai.abc;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

import javazoom.jl.decoder.JavaLayerException;

public class Sound extends Thread
{
	private javazoom.jl.player.Player player;
	public Sound(String filename)
	{
		BufferedInputStream buffer=null;
		try
		{
			buffer=new BufferedInputStream(new FileInputStream(filename));
			player=new javazoom.jl.player.Player(buffer);
		}
		catch(Exception e)
		{
			System.out.println("Failed to load"+"\""+filename+"\"");
			try{if(buffer!=null)buffer.close();}
			catch(Exception e1){}
		}
	}
	
	public void close()
	{
		if(player!=null)
			player.close();
	}
	
	public void run()
	{
		// play() blocks until the file ends; any exception, including from a player left null by a
		// failed load, is swallowed.
		try{player.play();}
		catch(JavaLayerException e){}
		catch(Exception e){}
	}
}

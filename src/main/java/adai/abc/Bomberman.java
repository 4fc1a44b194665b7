/*
 * Opens a fixed 800x600 window with a two-entry menu and starts background music on its own
 * thread. MenuPanel redraws itself continuously and places the selection arrow from the shared
 * select index. MenuInput moves that index with the arrow keys and calls enter on Enter or Space.
 * The first entry hands this frame to Single, hides the menu and closes the music; the second ends
 * the process. main also prints both players' key bindings to the console.
 */
package adai.abc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Bomberman extends JFrame
{

	public static final int NUM_OF_OPTIONS=2;
	private int select;
	private MenuInput menu=new MenuInput();
	/**
	 * Static so that enter can check it; it is cleared when building the background Sound throws,
	 * and start() and close() are then skipped.
	 */
	public static boolean isSoundVersion=true;
	public static final String bg_music="sounds/bg.mp3";
	private Sound start;
	public static void main(String[] args)
	{
		new Bomberman();
		System.out.println("------------------------------");//30
		System.out.println("Player 1 (the left-top one):");
		System.out.println("Move Up    -> W");
		System.out.println("Move Down  -> S");
		System.out.println("Move Left  -> A");
		System.out.println("Move Right -> D");
		System.out.println("Plant Bomb -> 1");
		System.out.println("------------------------------");//30
		System.out.println("Player 2 (the right-bottom one):");
		System.out.println("Move Up    -> Arrow Up");
		System.out.println("Move Down  -> Arrow Down");
		System.out.println("Move Left  -> Arrow Left");
		System.out.println("Move Right -> Arrow Right");
		System.out.println("Plant Bomb -> Enter");
		System.out.println("------------------------------");//30
	}
	public Bomberman()
	{	
		try
		{//能不能播放音乐
			start=new Sound(bg_music);
		}
		catch(Exception e)
		{
			isSoundVersion=false;
		}
		if(isSoundVersion)
			start.start();
		this.setTitle("Bomberman^.<");  
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setSize(new Dimension(800,600));
        this.setResizable(false);
        this.setLocationRelativeTo(null);
        this.getContentPane().setLayout(new BorderLayout());
        MenuPanel panel=new MenuPanel();
        this.getContentPane().add(panel);
        this.setVisible(true);
	}
	public class MenuPanel extends JPanel
	{
		public MenuPanel()
		{
			// Without focus the panel would receive no key events for MenuInput.
			this.setFocusable(true);
			this.addKeyListener(menu);
		}
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			this.setBackground(Color.white);
			g.drawImage(new ImageIcon("images/background.pic").getImage(),0,0,this);
			g.drawImage(new ImageIcon("images/b.pic").getImage(),30,100,this);
			g.drawImage(new ImageIcon("images/multiplay.pic").getImage(),500,300,this);
			g.drawImage(new ImageIcon("images/exit.pic").getImage(),500,370,this); 
			// Arrow y is 305+select*65: index 0 gives 305, beside the multiplay image at 300, and
			// index 1 gives 370, beside exit.
			g.drawImage(new ImageIcon("images/select.pic").getImage(),450,305+select*65,this);
			
			// Sleeping 10 ms and then requesting another repaint keeps the panel redrawing in a
			// loop, so a change to select shows up without the key listener calling repaint.
			try {Thread.sleep(10);} catch (Exception e){};
			this.repaint();
		}
	}

	private class MenuInput implements KeyListener
	{
		public void keyPressed(KeyEvent e)
		{
			if (e.getKeyCode() == KeyEvent.VK_UP)
				select = (select+NUM_OF_OPTIONS-1)%NUM_OF_OPTIONS;
			if (e.getKeyCode() == KeyEvent.VK_DOWN)
				select = (select + 1)%NUM_OF_OPTIONS;
			if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)
				enter(select);
		}

		public void keyReleased(KeyEvent e) { }
		public void keyTyped(KeyEvent e) { }
	}
	
	public void enter(int select)
	{
		switch (select)
		{
		case 0:
			new Single(this,false);
			this.setVisible(false);
			if(Bomberman.isSoundVersion)
				this.start.close();
			break;
		case 1:
			System.exit(0);
			break;
		}
	}
}

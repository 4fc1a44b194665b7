/*
 * Runs the game state for a two-player bomb-laying grid game: a 13×15 cell map, the two players'
 * pixel positions, and the bombs and timers on that map. The constructor reads tuning values from
 * config.ini into static fields, then fills the map and start positions from maps/1.map, and
 * writes defaults back when either file is missing or unreadable. Callers drive play through
 * movePlayer, plant and plant_all, and movePlayer tests cells with isWall. Each planted bomb gets
 * its own Timer that calls explode, which passes each cell in its four arms to melt; melt can set
 * off further bombs. The map and bomb_map are touched both by callers and by timer threads, and
 * plant and explode are synchronized on the Brain.
 */
package adai.abc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Brain
{
	/**
	 * Index d gives the cell step for direction d as movePlayer numbers them: 0 raises y (down), 1
	 * raises x (right), 2 lowers y (up), 3 lowers x (left).
	 */
	public static final int[] DIR_X = {0, 1, 0, -1};
	public static final int[] DIR_Y = {1, 0, -1, 0};

	/**
	 * The map is indexed [x cell][y cell], so MAP_ROW (13) bounds the cell reached from a pixel x
	 * and MAP_COL (15) the cell reached from a pixel y; with 40-pixel blocks, movePlayer keeps a
	 * player's top-left x in 0..480 and y in 0..560.
	 */
	public static final int MAP_COL = 15;
	public static final int MAP_ROW =13;
	public static final int BLOCK_WIDTH = 40;
	public static final int BLOCK_HEIGHT = 40;

	/**
	 * Item codes stored in map cells: melt places them, and movePlayer collects codes 5 through 8
	 * from the cell under a player's centre.
	 */
	public static final int NUM_FIRE = 5;
	public static final int NUM_BOMB = 6;
	public static final int NUM_SHOE = 7;
	public static final int NUM_OVER = 8;
	public static final int NUM_SIX = 9;

	  /**
	   * These tuning values are static, and config() overwrites them from config.ini on each
	   * construction.
	   */
	  public static int TIME_TO_EXPLODE = 3000; // 炸弹爆炸所需时间
	  public static int TIME_FOR_MELTING = 350; // 墙毁坏所需时间

	  public static int INIT_FIRE = 1;
 	  public static int INIT_BOMB = 1;
 	  public static int INIT_SHOE = 3;
      public static boolean INIT_OVER  = false;

	  public static int MAX_FIRE = 7;
	  public static int MAX_SHOE = 7;
	  public static int MAX_BOMB = 99;

	  /**
	   * Percent weights for melt's item roll, taken in this order from a 1..100 draw; whatever the
	   * weights leave below 100 yields no item.
	   */
	  public static int PROB_FIRE = 15;
	  public static int PROB_BOMB = 15;
	  public static int PROB_SHOE = 15;
	  public static int PROB_OVER = 1;
	  public static int PROB_SIX = 1;

	/**
	 * bomb_list and bomb_map hold the same live bombs: plant adds to both and explode removes from
	 * both.
	 */
	public ArrayList<Bomb> bomb_list;
	public Bomb bomb_map[][];
	public int[][] bg_map=	//背景地图
	{
		{0,0,0,0,0,0,1,2,1,0,0,0,0,0,0},
		{0,0,0,0,0,0,1,2,1,0,0,0,0,0,0},
		{0,0,0,0,0,0,3,3,3,0,0,0,0,0,0},
		{0,0,0,0,0,0,1,2,1,0,0,0,0,0,0},
		{0,0,0,0,0,0,1,2,1,0,0,0,0,0,0},
		{0,0,0,0,0,0,1,2,1,0,0,0,0,0,0},
		{0,0,0,0,0,0,1,2,1,0,0,0,0,0,0},
		{0,0,0,0,0,0,1,2,1,0,0,0,0,0,0},
		{0,0,0,0,0,0,1,2,1,0,0,0,0,0,0},
		{0,0,0,0,0,0,1,2,1,0,0,0,0,0,0},
		{0,0,0,0,0,0,3,3,3,0,0,0,0,0,0},
		{0,0,0,0,0,0,1,2,1,0,0,0,0,0,0},
		{0,0,0,0,0,0,1,2,1,0,0,0,0,0,0}
	};

	/**
	 * Cell codes as the code uses them: 0 open, 1 solid and stops fire, 2 soft and melts, 4
	 * melting, 5–9 items, negative values flames, 'T' a wall that stops fire, 'S' and 's' walls
	 * that melt, 'B' passable.
	 */
	public int[][] map;				//地图
	public int[][] aim_map;
	/**
	 * One Timer per cell; plant and melt put a new Timer in the slot each time they schedule.
	 */
	public Timer[][] bomb_timer;	//炸弹定时器数组
	public Timer[][] melting;		//墙消解定时器数组
	public float time_remain = 300;
	public Player[] player;
	public Timer remainer;
	public Date now;
    /**
     * One flag per key, in the order of user_defined_title in config(), set when config.ini
     * supplied that key.
     */
    private boolean[] user_defined=new boolean[14];

	private Random random;
	/**
	 * Read buffer shared by config() and loadMap().
	 */
	private String line;
	private ServerSocket serverSocket;
	private Socket socket;
    private ObjectOutputStream oos;

	/**
	 * The order matters: config() sets the static values first, and loadMap may create players
	 * from '!' and '@'. The fallback players are placed in opposite corners only when the map
	 * named none; (480, 560) is the largest top-left that movePlayer's clamps allow.
	 */
	public Brain()
	{
		map = new int[MAP_ROW][MAP_COL];
		aim_map = new int[MAP_ROW][MAP_COL];
		bomb_timer = new Timer[MAP_ROW][MAP_COL];
		melting = new Timer[MAP_ROW][MAP_COL];

		player = new Player[2];
		remainer = new Timer();
		time_remain = 300;
		now = new Date();
		random = new Random();

		config();

		loadMap("maps/1.map");

		if (player[0] == null) player[0] = new Player(0, 0);
		if (player[1] == null) player[1] = new Player(480, 560);

		bomb_list = new ArrayList<Bomb>();
		bomb_map = new Bomb[MAP_ROW][MAP_COL];
	}

	/**
	 * Each "key:value" line sets the matching field. A line with no colon, a non-integer value or
	 * an unknown key is skipped, because the index or parse error is caught per line. After
	 * clamping, the whole file is rewritten, so the next run reads the normalised values.
	 */
	private void config()
	{
		File f = new File("config.ini");
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(f));
			String [] user_defined_title = {"init_fire", "init_bomb", "init_shoe", "init_over", "max_fire",
					"max_bomb", "max_shoe", "prob_fire", "prob_bomb", "prob_shoe", "prob_over", "prob_six",
					"time_to_explode", "time_for_melting"};
			int [] user_defined_value =	{INIT_FIRE, INIT_BOMB, INIT_SHOE, INIT_OVER?1:0, MAX_FIRE,
					MAX_BOMB, MAX_SHOE, PROB_FIRE, PROB_BOMB, PROB_SHOE, PROB_OVER, PROB_SIX,
					TIME_TO_EXPLODE, TIME_FOR_MELTING};

			while((line=br.readLine())!=null)
			{
				// The limit of 2 keeps any further colons in the value, which then fails to parse
				// and drops the line.
				String[] parts = line.split(":", 2);
				try
				{
					int value = Integer.parseInt(parts[1]);
					if (parts[0].equals("init_fire"))
					{
						INIT_FIRE=value;
						user_defined[0]=true;
					}
					else if (parts[0].equals("init_bomb"))
					{
						INIT_BOMB=value;
						user_defined[1]=true;
					}
					else if (parts[0].equals("init_shoe"))
					{
						INIT_SHOE=value;
						user_defined[2]=true;
					}
					else if (parts[0].equals("init_over"))
					{
						INIT_OVER=(value!=0);
						user_defined[3]=true;
					}
					else if (parts[0].equals("max_fire"))
					{
						MAX_FIRE=value;
						user_defined[4]=true;
					}
					else if (parts[0].equals("max_bomb"))
					{
						MAX_BOMB=value;
						user_defined[5]=true;
					}
					else if (parts[0].equals("max_shoe"))
					{
						MAX_SHOE=value;
						user_defined[6]=true;
					}
					else if (parts[0].equals("prob_fire"))
					{
						PROB_FIRE=value;
						user_defined[7]=true;
					}
					else if (parts[0].equals("prob_bomb"))
					{
						PROB_BOMB=value;
						user_defined[8]=true;
					}
					else if (parts[0].equals("prob_shoe"))
					{
						PROB_SHOE=value;
						user_defined[9]=true;
					}
					else if (parts[0].equals("prob_over"))
					{
						PROB_OVER=value;
						user_defined[10]=true;
					}
					else if (parts[0].equals("prob_six"))
					{
						PROB_SIX=value;
						user_defined[11]=true;
					}
					else if (parts[0].equals("time_to_explode"))
					{
						TIME_TO_EXPLODE=value;
						user_defined[12]=true;
					}
					else if (parts[0].equals("time_for_melting"))
					{
						TIME_FOR_MELTING=value;
						user_defined[13]=true;
					}
				}
				catch(Exception e){}
			}
			br.close();

			// Clamping example: init_fire:20 with max_fire:3 gives INIT_FIRE 15, then MAX_FIRE is
			// raised to 15 because a max is never left below its init value.
			if(INIT_FIRE<1) INIT_FIRE=1;
			if (INIT_FIRE>15) INIT_FIRE=15;
			if (INIT_BOMB<1) INIT_BOMB=1;
			if (INIT_BOMB>99) INIT_BOMB=99;
			if (INIT_SHOE<1) INIT_SHOE=1;
			if (INIT_SHOE>10) INIT_SHOE=10;

			if (MAX_FIRE<INIT_FIRE) MAX_FIRE=INIT_FIRE;
			if (MAX_FIRE>15) MAX_FIRE=15;
			if (MAX_BOMB<INIT_BOMB) MAX_BOMB=INIT_BOMB;
			if (MAX_BOMB>99) MAX_BOMB=99;
			if (MAX_SHOE<INIT_SHOE) MAX_SHOE=INIT_SHOE;
			if (MAX_SHOE>10) MAX_SHOE=10;

			// Only negative times fall back to the defaults; zero is kept.
			if (TIME_TO_EXPLODE<0) TIME_TO_EXPLODE=3000;
			if (TIME_FOR_MELTING<0) TIME_FOR_MELTING=350;

			for (int i=0; i!=14; i++)
			{
				if (user_defined[i])
					System.out.print("[User-defined] ");
				else
					System.out.print("[Default-init] ");
				System.out.println(user_defined_title[i]+":"+user_defined_value[i]);
			}

			try
			{
				// Writes back in the same key:value format the reader parses.
				PrintStream ps = new PrintStream(new FileOutputStream(f));
				ps.println("init_fire:" + INIT_FIRE);
				ps.println("init_bomb:" + INIT_BOMB);
				ps.println("init_shoe:" + INIT_SHOE);
				ps.println("init_over:" + (INIT_OVER ?1:0));

				ps.println("max_fire:" + MAX_FIRE);
				ps.println("max_bomb:" + MAX_BOMB);
				ps.println("max_shoe:" + MAX_SHOE);

				ps.println("prob_fire:" + PROB_FIRE);
				ps.println("prob_bomb:" + PROB_BOMB);
				ps.println("prob_shoe:" + PROB_SHOE);
				ps.println("prob_over:" + PROB_OVER);
				ps.println("prob_six:" + PROB_SIX);

				ps.println("time_to_explode:" + TIME_TO_EXPLODE);
				ps.println("time_for_melting:" + TIME_FOR_MELTING);

				ps.close();

			} catch (FileNotFoundException e) {e.printStackTrace();}

		}
		catch(FileNotFoundException e)
		{
			// With no config.ini, each field is assigned as it is written, so the values in memory
			// match the new file. These defaults differ from the field initialisers: MAX_FIRE is
			// 11 and the three main weights are 20.
			try
			{
				PrintStream ps = new PrintStream(new FileOutputStream(f));
				ps.println("init_fire:" + (INIT_FIRE=1));
				ps.println("init_bomb:" + (INIT_BOMB=1));
				ps.println("init_shoe:" + (INIT_SHOE=3));
				ps.println("init_over:" + (0));
				INIT_OVER = false;

				ps.println("max_fire:" + (MAX_FIRE=11));
				ps.println("max_bomb:" + (MAX_BOMB=99));
				ps.println("max_shoe:" + (MAX_SHOE=7));

				ps.println("prob_fire:" + (PROB_FIRE=20));
				ps.println("prob_bomb:" + (PROB_BOMB=20));
				ps.println("prob_shoe:" + (PROB_SHOE=20));
				ps.println("prob_over:" + (PROB_OVER=1));
				ps.println("prob_six:" + (PROB_SIX=1));

				ps.println("time_to_explode:" + (TIME_TO_EXPLODE=3000));
				ps.println("time_for_melting:" + (TIME_FOR_MELTING=350));
				ps.close();

			} catch (FileNotFoundException e1) {e1.printStackTrace();}
		}
		catch(IOException e) {e.printStackTrace();}
	}

	/**
	 * Each line is one x row of 15 characters. '!' and '@' mark the two players' start cells,
	 * which are multiplied by 40 to give pixels. Digits are stored as they are, except 3 and 4,
	 * which become 0, and 'T', 'B', 'S' and 's' keep their char code. The method returns 0 when
	 * the file was read and -1 when the built-in map was used. A missing file, a line shorter than
	 * 15, a non-digit character or more than 13 lines each take the fallback.
	 */
	private int loadMap(String file)
	{
		try (BufferedReader br = new BufferedReader(new FileReader(file)))
		{
			int x = 0;

			while ((line = br.readLine()) != null)
			{
				for (int y = 0; y != MAP_COL; y++)
				{
					if (line.substring(y, y + 1).equals("!"))
					{
						map[x][y] = 0;
						player[0] = new Player(x*BLOCK_WIDTH, y*BLOCK_HEIGHT);
					}
					else if (line.substring(y, y + 1).equals("@"))
					{
						map[x][y] = 0;
						player[1] = new Player(x*BLOCK_WIDTH, y*BLOCK_HEIGHT);
					}
					else if (line.substring(y, y + 1).equals("T"))
					{
						map[x][y] = 'T';
					}
					else if (line.substring(y, y+1).equals("B"))
					{
						map[x][y] = 'B';
					}
					else if (line.substring(y, y+1).equals("S"))
					{
						map[x][y] = 'S';
					}
					else if (line.substring(y, y+1).equals("s"))
					{
						map[x][y] = 's';
					}
					else
					{
						map[x][y] = Integer.parseInt(line.substring(y, y + 1));
						if (map[x][y] == 3 || map[x][y] == 4) map[x][y] = 0;
					}
				}

				x++;
			}
			return 0;
		} catch (Exception e)
		{
			System.err.println(e.toString());

			// The fallback has 11 rows, so copying it into a fresh 13×15 array leaves rows 11 and
			// 12 open. Replacing the whole array discards any rows read before the failure, but
			// player positions read by then stay. Writing the map back in the reader's digit
			// format lets the next run load it without falling back.
			int[][] defaultMap =
			{
				{0,0,2,2,0,2,2,2,0,2,2,2,2,0,0,},
				{0,1,2,1,0,1,2,1,2,1,2,1,2,1,0,},
				{2,2,2,2,2,0,2,2,2,2,2,2,2,0,2,},
				{0,1,2,1,2,1,2,1,0,1,2,1,0,1,2,},
				{2,0,0,2,0,0,0,0,0,0,2,0,2,2,0,},
				{2,1,2,1,0,1,0,1,0,1,2,1,0,1,0,},
				{2,2,0,2,2,2,0,0,2,0,0,2,2,2,2,},
				{0,1,2,1,2,1,2,1,2,1,0,1,0,1,0,},
				{2,0,0,2,2,2,2,0,0,2,2,2,2,2,2,},
				{0,1,2,1,0,1,2,1,2,1,2,1,2,1,0,},
				{0,0,0,0,0,0,0,2,2,2,2,2,2,0,0,}
			};
			map = new int[MAP_ROW][MAP_COL];
			for (int i=0; i!=defaultMap.length; i++)
				map[i] = Arrays.copyOf(defaultMap[i], MAP_COL);
			for (int i=0; i!=MAP_ROW; i++)
			{
				for (int j=0; j!=MAP_COL; j++)
					System.out.printf("%d ", map[i][j]);
				System.out.println();
			}

			System.err.println("Map has been initialized.");

			try
			{
				PrintStream ps = new PrintStream(new FileOutputStream(file));
				for (int i=0; i!=MAP_ROW; i++)
				{
					for (int j=0; j!=MAP_COL; j++)
						ps.printf("%d", map[i][j]);
					ps.println();
				}
				ps.close();
				return -1;
			} catch (Exception e1){e1.printStackTrace();}

			return -1;
		}
	}

	/**
	 * Returns true for off-grid cells, codes 1–4, 'T', 'S' and 's'. A bomb cell blocks unless a
	 * player flagged as on it is still there. Each call clears the flag of every player whose
	 * centre cell differs, and nothing in this class sets the flag again, so once a player steps
	 * off a bomb it blocks like a wall. While either flag stays set, the bomb is open to both
	 * players.
	 */
	private boolean isWall(int i, int j)
	{
		try
		{
			if(i < 0 || i >= MAP_ROW || j < 0 || j >= MAP_COL) return true;
			if (map[i][j]>=1 && map[i][j]<=4) return true;
			if (map[i][j]=='T') return true;
			if (map[i][j]=='S') return true;
			if (map[i][j]=='s') return true;

			if (bomb_map[i][j] != null)
			{
				for (int k=0; k!=2; k++)
				{
					// Adding 20 finds the cell under the player's centre; for example, x=75 gives
					// 95/40 = 2.
					if ((player[k].x+20)/BLOCK_WIDTH!=i || (player[k].y+20)/BLOCK_HEIGHT!=j)
						bomb_map[i][j].playerIsOn[k] = false;
				}
				if (bomb_map[i][j].playerIsOn[0]==true || bomb_map[i][j].playerIsOn[1]==true)
				{
					return false;
				}
				else return true;
			}
			else
				return false;

		}
		catch (NullPointerException e)
		{
			// A null array reports the cell as open.
			System.err.println("map == null");
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Plants the player's remaining bombs in a line, from the cell under the player's centre one
	 * cell at a time in the facing direction, until no bomb is left or the next cell is a wall.
	 */
	public void plant_all(int n)
	{
		int x = (player[n].x+20)/BLOCK_WIDTH, y = (player[n].y+20)/BLOCK_HEIGHT;
		int f = player[n].face_direction;
		do
		{
			// The private plant refuses a 1 or 2 cell, an occupied cell or an empty stock. The
			// loop tests the next cell with isWall, so an off-grid cell, a wall or an earlier bomb
			// nobody stands on ends the line. Example: a centre in cell (3,2) facing 1 with three
			// bombs plants at (3,2), (4,2) and (5,2).
			plant(n, x, y);
			x += DIR_X[f];
			y += DIR_Y[f];
		}
		while (player[n].bomb_remain > 0 && isWall(x, y) == false);
	}

	/**
	 * r is the facing to store, f the direction to move (numbered as in DIR_X/DIR_Y), n the player
	 * index and s the step in pixels. The sliding branches call this method again with the same r
	 * and a side direction, so the player keeps facing the blocked way while shifting toward the
	 * opening.
	 */
	public void movePlayer(int r, int f, int n, int s)
	{
		try
		{
			if (player[n] == null) return;
			if (player[n].alive == false) return;

			//五个定点
			int top_right_x = player[n].x + BLOCK_WIDTH - 1, top_right_y = player[n].y + 0; //右上角
			int bottom_right_x = player[n].x + BLOCK_WIDTH - 1, bottom_right_y = player[n].y + BLOCK_HEIGHT - 1; //右下角
			int center_x = player[n].x + BLOCK_WIDTH/2, center_y = player[n].y + BLOCK_HEIGHT/2; //中间
			int top_left_x = player[n].x + 0, top_left_y = player[n].y + 0; //左上角
			int bottom_left_x = player[n].x + 0, bottom_left_y = player[n].y + BLOCK_HEIGHT - 1; //左下角


			int i = center_x/BLOCK_WIDTH;
			int j = center_y/BLOCK_HEIGHT;

			//若经过道具所在的方格，则获得道具
			switch (map[i][j])
			{
			case NUM_FIRE:
				player[n].useItem(NUM_FIRE); new Sound("sounds/ohoh.mp3").start(); break;
			case NUM_BOMB:
				player[n].useItem(NUM_BOMB); new Sound("sounds/ohoh.mp3").start(); break;
			case NUM_SHOE:
				player[n].useItem(NUM_SHOE); new Sound("sounds/ohoh.mp3").start(); 
				// A shoe also adds one pixel to this call's own step.
				s++;
				break;
			case NUM_OVER:
				player[n].over_wall = true; new Sound("sounds/ohoh.mp3").start(); break;
			}
			// Only codes 5–8 are cleared, after the switch above has applied them.
			if (map[i][j] >= NUM_FIRE && map[i][j] <= NUM_OVER)
			{
				map[i][j] = 0;
			}

			player[n].face_direction = r;

			switch (f)
			{
			case 0: //向下
	  		    // Both bottom corners are probed one pixel below. When that fails, points 25
	  		    // pixels in from each side decide: if both are still over a wall, the player only
	  		    // turns; otherwise the player slides toward the open cell. A slide therefore needs
	  		    // the box to be within 25 pixels of lining up with that cell. Example: with x=70,
	  		    // the lower cell at x index 1 blocked and index 2 open, the inner probes at 84 and
	  		    // 95 both lie in index 2, so the right slide runs with to_edge 10.
	  		    if (isWall((bottom_left_x)/BLOCK_WIDTH, (bottom_left_y+1)/BLOCK_HEIGHT) == false && isWall((bottom_right_x)/BLOCK_WIDTH, (bottom_right_y+1)/BLOCK_HEIGHT) == false)
				{
					player[n].y += s;

					// The downward probe treats y cell 15 as off-grid, so this cap only acts when
					// a step overshoots: y=550 with s=15 would reach 565 and is held at 560.
					if (player[n].y>(MAP_COL-1)*BLOCK_HEIGHT) player[n].y=(MAP_COL-1)*BLOCK_HEIGHT;

				}
				else if (isWall((bottom_left_x+25)/BLOCK_WIDTH, (bottom_left_y+1)/BLOCK_HEIGHT) == true && isWall((bottom_right_x-25)/BLOCK_WIDTH, (bottom_right_y+1)/BLOCK_HEIGHT) == true)
				{
					player[n].face_direction = 0;
					break;
				}
				else if (isWall((bottom_left_x)/BLOCK_WIDTH, (bottom_left_y+1)/BLOCK_HEIGHT) == false && isWall((bottom_right_x)/BLOCK_WIDTH, (bottom_right_y+1)/BLOCK_HEIGHT) == true)
				{
					//向左方向滑动
					int to_edge=bottom_left_x%BLOCK_WIDTH;
					// The sideways step is capped at the distance to the cell edge, so the slide
					// stops once the box lines up with the opening. For example, bottom_left_x = 53 gives
					// to_edge = 13.
					if (to_edge<s) s=to_edge;
					movePlayer(0,3,n,s);
				}
				else if (isWall((bottom_left_x)/BLOCK_WIDTH, (bottom_left_y+1)/BLOCK_HEIGHT) == true && isWall((bottom_right_x)/BLOCK_WIDTH, (bottom_right_y+1)/BLOCK_HEIGHT) == false)
				{
					//向右方向滑动
					int to_edge=BLOCK_WIDTH-(bottom_left_x%BLOCK_WIDTH);
					if (to_edge<s) s=to_edge;
					movePlayer(0,1,n,s);
				}
				break;

			case 1: //向右
				if (isWall((top_right_x+1)/BLOCK_WIDTH, (top_right_y)/BLOCK_HEIGHT) == false && isWall((bottom_right_x+1)/BLOCK_WIDTH, (bottom_right_y)/BLOCK_HEIGHT) == false)
				{
					player[n].x += s;

					// Caps x at 480, the top-left of the last x cell.
					if (player[n].x>(MAP_ROW-1)*BLOCK_WIDTH) player[n].x=(MAP_ROW-1)*BLOCK_WIDTH;

				}
				else if (isWall((top_right_x+1)/BLOCK_WIDTH, (top_right_y+25)/BLOCK_HEIGHT) == true && isWall((bottom_right_x+1)/BLOCK_WIDTH, (bottom_right_y-25)/BLOCK_HEIGHT) == true)
				{
					player[n].face_direction = 1;
					break;
				}
				else if (isWall((top_right_x+1)/BLOCK_WIDTH, (top_right_y)/BLOCK_HEIGHT) == false && isWall((bottom_right_x+1)/BLOCK_WIDTH, (bottom_right_y)/BLOCK_HEIGHT) == true)
				{
					//向上方向滑动
					int to_edge=bottom_right_y%BLOCK_HEIGHT;
					// bottom_right_y is y+39, so to_edge+1 is the distance back to the cell's top
					// edge; for example, y=53 gives 92%40 = 12, a step of 13, and a landing at
					// y=40.
					if (to_edge<s) s=to_edge+1;
					movePlayer(1,2,n,s);
				}
				else if (isWall((top_right_x+1)/BLOCK_WIDTH, (top_right_y)/BLOCK_HEIGHT) == true && isWall((bottom_right_x+1)/BLOCK_WIDTH, (bottom_right_y)/BLOCK_HEIGHT) == false)
				{
					//向下方向滑动
					int to_edge=BLOCK_WIDTH-(top_right_y%BLOCK_HEIGHT);
					if (to_edge<s) s=to_edge;
					movePlayer(1,0,n,s);
				}
				break;

			case 2: //向上
				if (isWall((top_left_x)/BLOCK_WIDTH, (top_left_y-1)/BLOCK_HEIGHT) == false && isWall((top_right_x)/BLOCK_WIDTH, (top_right_y-1)/BLOCK_HEIGHT) == false)
				{
					player[n].y -= s;

					// In Java, -1/40 is 0, so at y=0 the upward probe reads row 0 rather than an
					// off-grid cell; this clamp is what stops the player at 0.
					if (player[n].y<0) player[n].y=0;

				}
				else if (isWall((top_left_x+25)/BLOCK_WIDTH, (top_left_y-1)/BLOCK_HEIGHT) == true && isWall((top_right_x-25)/BLOCK_WIDTH, (top_right_y-1)/BLOCK_HEIGHT) == true)
				{
					player[n].face_direction = 2;
					break;
				}
				else if (isWall((top_left_x)/BLOCK_WIDTH, (top_left_y-1)/BLOCK_HEIGHT) == false && isWall((top_right_x)/BLOCK_WIDTH, (top_right_y-1)/BLOCK_HEIGHT) == true)
				{
					//向左方向滑动
					int to_edge=top_left_x%BLOCK_WIDTH;
					if (to_edge<s) s=to_edge;
					movePlayer(2,3,n,s);
				}
				else if (isWall((top_left_x)/BLOCK_WIDTH, (top_left_y-1)/BLOCK_HEIGHT) == true && isWall((top_right_x)/BLOCK_WIDTH, (top_right_y-1)/BLOCK_HEIGHT) == false)
				{
					//向右方向滑动
					int to_edge=BLOCK_WIDTH-(top_left_x%BLOCK_WIDTH);
					if (to_edge<s) s=to_edge;
					movePlayer(2,1,n,s);
				}
				break;

			case 3: //向左
				if (isWall((top_left_x-1)/BLOCK_WIDTH, (top_left_y)/BLOCK_HEIGHT) == false && isWall((bottom_left_x-1)/BLOCK_WIDTH, (bottom_left_y)/BLOCK_HEIGHT) == false)
				{
					player[n].x -= s;

					// As with y, the leftward probe at x=0 reads cell 0, and this clamp holds the
					// player at 0.
					if (player[n].x<0) player[n].x=0;

				}
				else if (isWall((top_left_x-1)/BLOCK_WIDTH, (top_left_y+25)/BLOCK_HEIGHT) == true && isWall((bottom_left_x-1)/BLOCK_WIDTH, (bottom_left_y-25)/BLOCK_HEIGHT) == true)
				{
					player[n].face_direction = 3;
					break;
				}
				else if (isWall((top_left_x-1)/BLOCK_WIDTH, (top_left_y)/BLOCK_HEIGHT) == false && isWall((bottom_left_x-1)/BLOCK_WIDTH, (bottom_left_y)/BLOCK_HEIGHT) == true)
				{
					//向上方向滑动
					int to_edge=bottom_left_y%BLOCK_HEIGHT;
					if (to_edge<s) s=to_edge+1;
					movePlayer(3,2,n,s);
				}
				else if (isWall((top_left_x-1)/BLOCK_WIDTH, (top_left_y)/BLOCK_HEIGHT) == true && isWall((bottom_left_x-1)/BLOCK_WIDTH, (bottom_left_y)/BLOCK_HEIGHT) == false)
				{
					//向下方向滑动
					int to_edge=BLOCK_HEIGHT-(top_left_y%BLOCK_HEIGHT);
					if (to_edge<s) s=to_edge;
					movePlayer(3,0,n,s);
				}
				break;
			}
		}
		catch (Exception e)
		{
			// An index error from a probe or from the centre-cell lookup ends the move with only
			// this message.
			System.out.printf("Exception caught!!");
		}
	}

	/**
	 * Handles one cell reached by fire. A soft wall (2, 's', 'S') becomes 4, which isWall treats
	 * as solid and which stops the arm of a bomb without over; after TIME_FOR_MELTING it turns
	 * into 0 or an item. A cell holding a bomb sets that bomb off at once. Any other cell except 4
	 * gets a flame value that is cleared after the same delay, which also erases an item lying
	 * there.
	 */
	private void melt(final int x, final int y)
	{
		if (map[x][y] == 2 || map[x][y] == 's' || map[x][y] == 'S' )
		{
			map[x][y] = 4;
			// Cancelling first keeps only the latest timer, so the cell clears TIME_FOR_MELTING
			// after the most recent hit.
			if (melting[x][y] != null)
				melting[x][y].cancel();
			melting[x][y] = new Timer();
			melting[x][y].schedule(new TimerTask()
			{
				public void run()
				{
					map[x][y] = 0;
					// Example with the weights written for a missing config.ini (20, 20, 20, 1,
					// 1): a draw of 1–20 gives fire, 21–40 bomb, 41–60 shoe, 61 over, 62 six, and
					// 63–100 nothing.
					int rand = random.nextInt(100) + 1;
					rand -= PROB_FIRE;
					if (rand <= 0)
					{
						map[x][y] = NUM_FIRE;
					} else
					{
						rand -= PROB_BOMB;
						if (rand <= 0)
						{
							map[x][y] = NUM_BOMB;
						} else
						{
							rand -= PROB_SHOE;
							if (rand <= 0)
							{
								map[x][y] = NUM_SHOE;
							} else
							{
								rand -= PROB_OVER;
								if (rand <= 0)
								{
									map[x][y] = NUM_OVER;
								} else
								{
									rand -= PROB_SIX;
									if (rand <= 0)
									{
										map[x][y] = NUM_SIX;
									}
								}
							}
						}
					}
				}
			}, TIME_FOR_MELTING);
		} else if (map[x][y] != 4)
		{

			if (bomb_map[x][y] != null)
			{
				// Cancelling the fuse and calling explode directly chains the blast; if the fuse
				// task has already run, explode's null check makes this call return at once.
				bomb_timer[x][y].cancel();
				explode(x, y);
			} else
			{
				// Writes -1, or -2 if the cell already held -1. Because explode melts its own
				// centre once per arm, a centre that starts at 0 goes -1, -2, -1, -2.
				if (map[x][y] == -1) map[x][y]--; else map[x][y] = -1;
				if (melting[x][y] != null)
					melting[x][y].cancel();
				melting[x][y] = new Timer();
				melting[x][y].schedule(new TimerTask()
				{
					public void run()
					{
						map[x][y] = 0;
					}
				}, TIME_FOR_MELTING);
			}
		}
	}

	/**
	 * Reads the bomb's power, owner and over flag, then clears the bomb from bomb_map and
	 * bomb_list, so a repeat call returns early. The owner gets the bomb back and dies if their
	 * centre cell is the bomb's; only the owner is checked. Each of the four arms runs from the
	 * centre (j=0) out to fire cells. An arm stops before a grid edge, a 1 or a 'T', and stops
	 * after a cell that is 4 once melted, unless the bomb has over. Example: fire 2 at (5,5)
	 * covers (5,5), (6,5) and (7,5) in direction 1.
	 */
	private synchronized void explode(final int x, final int y)
	{
		if(bomb_map[x][y] == null) return;
		int i, j;
		int fire = bomb_map[x][y].fire;
		int n = bomb_map[x][y].owner;
		boolean over = bomb_map[x][y].over;

		// Clearing the cell before the arms run keeps melt on the centre from finding a live bomb
		// and calling explode on it again.
		bomb_list.remove(bomb_map[x][y]);
		bomb_map[x][y] = null;
		player[n].bomb_remain++;

		if((player[n].x+20)/BLOCK_WIDTH == x && (player[n].y+20)/BLOCK_HEIGHT == y)
		{
			player[n].alive = false;
		}

		for (i = 0; i != 4; i++)
		{
			for (j = 0; j <= fire; j++)
			{
				if (x + j*DIR_X[i] >= MAP_ROW || x + j*DIR_X[i] < 0) break;
				if (y + j*DIR_Y[i] >= MAP_COL || y + j*DIR_Y[i] < 0) break;
				if (map[x + j*DIR_X[i]][y + j*DIR_Y[i]] == 1) break;
				if (map[x + j*DIR_X[i]][y + j*DIR_Y[i]] == 'T') break;

				melt(x + j*DIR_X[i], y + j*DIR_Y[i]);
				if (map[x + j*DIR_X[i]][y + j*DIR_Y[i]] == 4 && over == false) break;
			}
		}
		
		new Sound("sounds/explode.mp3").start();
	}

	/**
	 * Uses the cell under the player's centre (pixel + 20, divided by 40). Returns 1 if a bomb was
	 * placed and 0 if the plant was refused.
	 */
	public int plant(int n)
	{
		return plant(n,(player[n].x+20)/BLOCK_WIDTH,(player[n].y+20)/BLOCK_HEIGHT);
	}

	/**
	 * Refuses a 1 or 2 cell, an empty stock or an occupied cell. The bomb is built from the
	 * owner's current fire and over_wall and from time_remain. Its task calls explode after
	 * TIME_TO_EXPLODE milliseconds, and any exception in that timer thread is discarded.
	 */
	private synchronized int plant(int n, final int x, final int y)
	{
		if (map[x][y] == 1 || map[x][y] == 2) return 0;
		if (player[n].bomb_remain == 0) return 0;
		if (bomb_map[x][y] != null) return 0;

		Bomb b = new Bomb(n, player[n].fire, player[n].over_wall, time_remain);
		bomb_map[x][y] = b;
		bomb_list.add(b);
		player[n].bomb_remain--;

		// melt cancels the Timer stored here to set the bomb off early.
		bomb_timer[x][y] = new Timer();
		bomb_timer[x][y].schedule(new TimerTask()
		{
			public void run()
			{
				try
				{
					explode(x,y);
				}
				catch (Exception e) { }
        	}
    	}, TIME_TO_EXPLODE);

		return 1;
	}
}

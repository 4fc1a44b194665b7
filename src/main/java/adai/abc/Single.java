/*
 * Runs a two-player grid game in one window, with the game logic driven from painting.
 * `paintComponent` first calls `control`, which applies the held-key flags to the shared `Brain`
 * (moves, bomb plants, deaths, the key-reversal pickup). It then draws the map in layers: borders,
 * ground, objects, bombs, players, the parts that overlap them, and a status panel and clock.
 * `GameInput` only sets and clears the per-player key flags that `control` reads on the next
 * frame. Painting sleeps 30 ms and calls `repaint` again until a player is dead, then `close`
 * hands control back to `main` after a delay.
 */
package adai.abc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Single extends JFrame {

	/**
	 * Window size in pixels; the board and status panels are laid out with fixed pixel offsets
	 * inside it.
	 */
	public static final int SCREEN_WIDTH = 800;
	public static final int SCREEN_HEIGHT = 720;
	/**
	 * Seconds a reversal pickup keeps a player's direction keys swapped, measured against the
	 * falling `brain.time_remain`.
	 */
	public static final int TIME_FOR_OPPISITE = 5;

	/**
	 * Shared image table read by index in `paintComponent`; the trailing numbers are the indices
	 * those draw calls use, so entries must not be reordered.
	 */
	public static Image[] images = {
		(new ImageIcon("images/out_block.pic")).getImage(), // 0
		(new ImageIcon("images/grass1.png")).getImage(), // 1
		(new ImageIcon("images/grass2.png")).getImage(), // 2
		(new ImageIcon("images/road1.png")).getImage(), // 3
		(new ImageIcon("images/road2.png")).getImage(), // 4
		(new ImageIcon("images/road3.png")).getImage(), // 5
		(new ImageIcon("images/fire.pic")).getImage(), // 6
		(new ImageIcon("images/tree_big_down_40.png")).getImage(), // 7
		(new ImageIcon("images/tree_40.png")).getImage(), // 8
		(new ImageIcon("images/house_blue_down_40.png")).getImage(), // 9
		(new ImageIcon("images/box_movable_40.png")).getImage(), // 10
		(new ImageIcon("images/square1.png")).getImage(), // 11
		(new ImageIcon("images/square2.png")).getImage(), // 12
		(new ImageIcon("images/block_C.pic")).getImage(), // 13
		(new ImageIcon("images/fire_max_500000.png")).getImage(), // 14
		(new ImageIcon("images/fire_max_500001.png")).getImage(), // 15
		(new ImageIcon("images/fire_max_500002.png")).getImage(), // 16
		(new ImageIcon("images/fire_max_500003.png")).getImage(), // 17
		(new ImageIcon("images/fire_max_500004.png")).getImage(), // 18
		(new ImageIcon("images/fire_max_500005.png")).getImage(), // 19
		(new ImageIcon("images/fire_max_500006.png")).getImage(), // 20
		(new ImageIcon("images/fire_max_500007.png")).getImage(), // 21
		(new ImageIcon("images/fire_max_500008.png")).getImage(), // 22
		(new ImageIcon("images/fire_max_500009.png")).getImage(), // 23
		(new ImageIcon("images/fire_max_500010.png")).getImage(), // 24
		(new ImageIcon("images/fire_max_500011.png")).getImage(), // 25
		(new ImageIcon("images/item_bomb3.pic")).getImage(), // 26
		(new ImageIcon("images/item_leg_2.pic")).getImage(), // 27
		(new ImageIcon("images/item_overwall.pic")).getImage(), // 28
		(new ImageIcon("images/item_nuke.pic")).getImage(), // 29
		(new ImageIcon("images/bomb1.pic")).getImage(), // 30
		(new ImageIcon("images/num1.png")).getImage(), // 31
		(new ImageIcon("images/num2.png")).getImage(), // 32
		(new ImageIcon("images/num3.png")).getImage(), // 33
		(new ImageIcon("images/num4.png")).getImage(), // 34
		(new ImageIcon("images/num5.png")).getImage(), // 35
		(new ImageIcon("images/num6.png")).getImage(), // 36
		(new ImageIcon("images/num7.png")).getImage(), // 37
		(new ImageIcon("images/num8.png")).getImage(), // 38
		(new ImageIcon("images/num9.png")).getImage(), // 39
		(new ImageIcon("images/num0.png")).getImage(), //40
		(new ImageIcon("images/ch_old_right.pic")).getImage(), //41
		(new ImageIcon("images/ch_old_down.pic")).getImage(), //42
		(new ImageIcon("images/ch_old_left.pic")).getImage(), //43
		(new ImageIcon("images/ch_old_up.pic")).getImage(), //44
		(new ImageIcon("images/die.pic")).getImage(), //45
		(new ImageIcon("images/box_movable_up_40.png")).getImage(), //46
		(new ImageIcon("images/house_blue_up_40.png")).getImage(), //47
		(new ImageIcon("images/tree_big_up_40.png")).getImage(), //48
		(new ImageIcon("images/aim3.gif")).getImage(), // 49
		(new ImageIcon("1.pic")).getImage(), // 50
		(new ImageIcon("2.pic")).getImage(), // 51
		(new ImageIcon("3.pic")).getImage(), // 52
		(new ImageIcon("4.pic")).getImage(), // 53
		(new ImageIcon("5.pic")).getImage(), // 54
		(new ImageIcon("6.pic")).getImage(), // 55
		(new ImageIcon("7.pic")).getImage(), // 56
		(new ImageIcon("8.pic")).getImage(), // 57
		(new ImageIcon("9.pic")).getImage(), // 58
		(new ImageIcon("0.pic")).getImage(), // 59
		(new ImageIcon("images/frame.pic")).getImage(), // 60
		(new ImageIcon("images/ch_old.pic")).getImage(), // 61
		(new ImageIcon("images/ch_bomb.pic")).getImage(), // 62
		(new ImageIcon("images/ch_shoe.pic")).getImage(), // 63
		(new ImageIcon("images/ch_fire.pic")).getImage(), // 64
		(new ImageIcon("images/square1_up.png")).getImage(), // 65
		(new ImageIcon("images/square2_up.png")).getImage(), // 66

	};

	// 操作キーKeyEvent
	// {Player1, Player2}
	public int[] KEY_UP 		=	{KeyEvent.VK_W, 	KeyEvent.VK_UP };
	/**
	 * Key codes per player, index 0 and 1; `reverseKey` swaps entries in place, so these hold the
	 * current mapping rather than a fixed one.
	 */
	public int[] KEY_DOWN 		=	{KeyEvent.VK_S, 	KeyEvent.VK_DOWN };
	public int[] KEY_LEFT		=	{KeyEvent.VK_A, 	KeyEvent.VK_LEFT };
	public int[] KEY_RIGHT 		=	{KeyEvent.VK_D, 	KeyEvent.VK_RIGHT };
	public int[] KEY_SPACE 		=	{KeyEvent.VK_1, 	KeyEvent.VK_ENTER };
	/**
	 * Indexed [special key][player]: each player has two keys that both trigger `plant_all`.
	 */
	public int[][] KEY_SPECIAL 	=	{{KeyEvent.VK_2, 	KeyEvent.VK_O }, { KeyEvent.VK_3,	KeyEvent.VK_P }};

	private Bomberman main;
	private Brain brain;
	/**
	 * `end` becomes true once `control` sees a dead player; `closed` makes `close` act only on its
	 * first call.
	 */
	private boolean end, closed=false;
	/**
	 * `frame_mode` cycles 0..2 and adds grid-frame overlays; `aim_mode` is nonzero only while Y is
	 * held and turns on the blast preview.
	 */
	private int frame_mode, aim_mode;
	private Sound dead, start;
	/**
	 * When `connect_mode` is set, `paintComponent` runs no game logic until `start_game` is true.
	 */
	private boolean start_game = false;
	private boolean connect_mode;
	/**
	 * Set after the countdown task is scheduled, so the task is scheduled only once.
	 */
	private boolean init=false;

	/**
	 * Held-key flags per player, written by `GameInput` on the event thread and read by `control`
	 * during painting.
	 */
	private boolean[] key_right = new boolean[2];
	private boolean[] key_down = new boolean[2];
	private boolean[] key_left = new boolean[2];
	private boolean[] key_up = new boolean[2];
	private boolean[] key_space = new boolean[2];
	private boolean[][] key_special = new boolean[2][2];

	/**
	 * Builds the state and the window; the background sound starts before the window is shown, and
	 * `setVisible` ends the constructor so painting, and with it the game loop, begins.
	 */
	public Single(Bomberman main, boolean connect_mode){

		if(Bomberman.isSoundVersion){
			start=new Sound("sounds/bg.mp3");
			start.start();
			dead=new Sound("sounds/dead.mp3");
		}
		this.main = main;
		this.connect_mode = connect_mode;
		brain = new Brain();
		end = false;
		frame_mode = 0;

		setTitle("Bomberman^.<");
		setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		setSize(new Dimension(SCREEN_WIDTH, SCREEN_HEIGHT));
		setResizable(false);
		setLocationRelativeTo(null);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new GamePanel());

		setVisible(true);
	}
	
	/**
	 * Called from `paintComponent` once `end` is set; the `closed` guard keeps a second call from
	 * scheduling another timer or replaying the sound.
	 */
	public void close(){
		try{
			if(closed)return;
			closed=true;
			// Both sounds exist only in the sound version, matching the constructor.
			if(Bomberman.isSoundVersion){
				start.close();
				dead.start();
			}
			// Waits 3000 ms before hiding this window and showing main, then ends the timer's thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				public void run(){
					setVisible(false);
					main.setVisible(true);
					main.setFocusable(true);
					timer.cancel();
				}
			},3000);
		}catch(Exception e){}
	}

	/**
	 * Drawing surface that owns keyboard focus and runs the game step on each paint.
	 */
	public class GamePanel extends JPanel {
		public GamePanel() {
			setFocusable(true);
			addKeyListener(new GameInput());
		}

		/**
		 * One game step. For each player, a death recorded earlier sets `end`, and once time runs
		 * out both players are marked dead, so the game ends on the following step. Movement
		 * follows a fixed priority (right, down, left, up): with two keys held, only the first in
		 * that order moves.
		 */
		public void control(){
			for(int i=0; i!=2; i++){
				if (!brain.player[i].alive) end = true;
				if (brain.time_remain <= 0)	brain.player[i].alive = false;
				
				if(brain.player[i].alive){
					if(key_right[i])	 brain.movePlayer(0, 0, i, brain.player[i].shoe);
					else if(key_down[i]) brain.movePlayer(1, 1, i, brain.player[i].shoe);
					else if(key_left[i]) brain.movePlayer(2, 2, i, brain.player[i].shoe);
					else if(key_up[i])	 brain.movePlayer(3, 3, i, brain.player[i].shoe);
					// Space and special flags are cleared after acting, so holding the key plants
					// once per press rather than once per frame.
					if(key_space[i]){
						brain.plant(i);
						key_space[i] = false;
					}
					for(int j=0; j!=2; j++){
						if(key_special[j][i]){
							brain.plant_all(i);
							key_special[j][i] = false;
						}
					}
				}
			}
			// Checks the cell under each player's centre: adding 20 to the pixel position before
			// dividing picks the cell holding most of the player, e.g. x=55 gives (55+20)/40=1 if
			// `BLOCK_WIDTH` is 40.
			for(int i=0; i!=2; i++){
				// Negative map values are the cells drawn as fire below; standing in one kills the
				// player.
				if(brain.map[(brain.player[i].x+20)/Brain.BLOCK_WIDTH][(brain.player[i].y+20)/Brain.BLOCK_HEIGHT] < 0)	brain.player[i].alive = false;
				// Picking up `NUM_SIX` consumes the item and swaps the keys only if they aren't
				// already swapped, since a second swap would undo the first. A repeat pickup just
				// restarts the timer.
				if(brain.map[(brain.player[i].x+20)/Brain.BLOCK_WIDTH][(brain.player[i].y+20)/Brain.BLOCK_HEIGHT] == Brain.NUM_SIX){
					(new Sound("sounds/ohoh.mp3")).start();
					brain.map[(brain.player[i].x+20)/Brain.BLOCK_WIDTH][(brain.player[i].y+20)/Brain.BLOCK_HEIGHT] = 0;
					if(!brain.player[i].reversed){
						reverseKey(i);
					}
					brain.player[i].reversed = true;
					brain.player[i].reverse_time = brain.time_remain;
				}
				// Time counts down, so elapsed time is `reverse_time - time_remain`; with
				// `reverse_time` 80.0 the keys swap back once `time_remain` falls below 75.0.
				if(brain.player[i].reversed && (brain.player[i].reverse_time - brain.time_remain > TIME_FOR_OPPISITE)){
					reverseKey(i);
					brain.player[i].reversed = false;
					brain.player[i].reverse_time = -1;

				}
			}
		}
		
		@Override
		public void paintComponent(Graphics g) {
			// The logic step runs before drawing so each frame shows the state after this step's
			// input.
			super.paintComponent(g);
			setBackground(Color.black);
			
			if(!connect_mode || start_game){
				control();
				if(!init){
					// Starts the clock: every 10 ms it takes 0.01 from `time_remain`, so the value
					// counts down in seconds; it is cancelled when the game ends.
					brain.remainer.schedule(new TimerTask(){
						public void run(){
							if(brain.time_remain>0)brain.time_remain-=0.01;
						}
					}, brain.now, 10);
					init = true;
				}
			}
			
			int OFFSET_HORI = 95;
			int OFFSET_VERT = 100;

			// Border tiles for the top row and left column (index -1); the bottom and right edges
			// are drawn last so they cover anything drawn past the board.
			for(int i=-1; i!=14; i++){
				for(int j=-1; j!=16; j++){
					if(i==-1 || j==-1){
						g.drawImage(images[0], OFFSET_HORI+40*j, OFFSET_VERT-10+40*i, this);
					}
				}
			}
			// Ground layer: value 0 gives a checkerboard, e.g. cell (2,3) has (2+3)%2+1=2 and uses
			// grass2, and any other value picks the road image of that number.
			for(int i=0; i!=Brain.MAP_ROW; i++){
				for(int j=0; j!=Brain.MAP_COL; j++){
					switch(brain.bg_map[i][j]){
						case 0:
							g.drawImage((new ImageIcon("images/grass"+(((i+j)%2)+1)+".png")).getImage(), OFFSET_HORI+40*j, OFFSET_VERT+40*i, this);
							break;
						default:
							g.drawImage((new ImageIcon("images/road"+brain.bg_map[i][j]+".png")).getImage(), OFFSET_HORI+40*j, OFFSET_VERT+40*i, this);
							break;
					}
				}
			}
			// Object layer. Cells are drawn column by column, top row first, so images that stick
			// upward by their negative y offsets are covered by the row below.
			for(int j=0; j!=Brain.MAP_COL; j++){
				for(int i=0; i!=Brain.MAP_ROW; i++){
					// Fire is five overlapping tiles shifted by ±10 px so it spreads past the cell
					// edges.
					if(brain.map[i][j]<0){
						g.drawImage(images[6], OFFSET_HORI-10+40*j, OFFSET_VERT-10+40*i, this);
						g.drawImage(images[6], OFFSET_HORI-10+40*j, OFFSET_VERT+10+40*i, this);
						g.drawImage(images[6], OFFSET_HORI+10+40*j, OFFSET_VERT-10+40*i, this);
						g.drawImage(images[6], OFFSET_HORI+10+40*j, OFFSET_VERT+10+40*i, this);
						g.drawImage(images[6], OFFSET_HORI+40*j, OFFSET_VERT+40*i, this);
					}
					switch(brain.map[i][j]){
						case 'S':
							g.drawImage(images[11], OFFSET_HORI+40*j, OFFSET_VERT+40*i-8, this);
							break;
						case 's':
							g.drawImage(images[12], OFFSET_HORI+40*j, OFFSET_VERT+40*i-8, this);
							break;
						case 'B':
							g.drawImage(images[8], OFFSET_HORI+40*j, OFFSET_VERT+40*i-13, this);
							break;
						case 'T':
							g.drawImage(images[7], OFFSET_HORI+40*j, OFFSET_VERT+40*i, this);
							break;
						case 1:
							g.drawImage(images[9], OFFSET_HORI+40*j, OFFSET_VERT+40*i+10, this);
							break;
						case 2:
							g.drawImage(images[10], OFFSET_HORI+40*j, OFFSET_VERT+40*i-6, this);
							break;
						case 4:
							g.drawImage(images[13], OFFSET_HORI+40*j, OFFSET_VERT+40*i, this);
							break;
						case Brain.NUM_FIRE:
							// Animated frame chosen from the clock: `time_remain` 12.34 gives
							// (int)123.4 % 12 = 3, so `images[17]`; the frame changes every 0.1 s
							// and cycles through 12 images.
							g.drawImage(images[14+((int)(brain.time_remain*10)%12)], OFFSET_HORI+40*j, OFFSET_VERT+40*i-5, 40, 45, this);
							break;
						//items
						case Brain.NUM_BOMB:
							g.drawImage(images[26], OFFSET_HORI+40*j, OFFSET_VERT+40*i, this);
							break;
						case Brain.NUM_SHOE:
							g.drawImage(images[27], OFFSET_HORI+40*j, OFFSET_VERT+40*i, this);
							break;
						case Brain.NUM_OVER:
							g.drawImage(images[28], OFFSET_HORI+40*j, OFFSET_VERT+40*i, this);
							break;
						case Brain.NUM_SIX:
							g.drawImage(images[29], OFFSET_HORI+40*j, OFFSET_VERT+40*i, this);
							break;
					}
					// Bombs are hidden on 'B' cells; the second image is the owner's label, chosen
					// by `owner`.
					if(brain.bomb_map[i][j]!=null && brain.map[i][j]!='B'){
						g.drawImage(images[30], OFFSET_HORI+40*j, OFFSET_VERT-15+40*i, this);
						g.drawImage((new ImageIcon("images/"+brain.bomb_map[i][j].owner+""+1+".pic")).getImage(), OFFSET_HORI+40*j, OFFSET_VERT-14+40*i, this);
					}
				}
			}
			// Player layer. Positions are applied swapped on screen: `y` plus the vertical offset
			// gives the screen x and `x` plus the horizontal offset gives the screen y, matching
			// the map's [row][column] order where `x` selects the row.
			for(int i=0; i!=2; i++){
				int s, t;
				s = (brain.player[i].x+20)/Brain.BLOCK_WIDTH;
				t = (brain.player[i].y+20)/Brain.BLOCK_HEIGHT;
				if(brain.player[i].alive){
					// A player on a 'B' cell is not drawn at all.
					if(brain.map[s][t]!='B'){
						int face = brain.player[i].face_direction;
						// While reversed the sprite faces the opposite way: (face+2)%4 maps 0↔2
						// and 1↔3.
						if(brain.player[i].reversed){
							face = (face+2)%4;
						}
						switch(face){
							case 0:
								g.drawImage(images[41], OFFSET_VERT-5+brain.player[i].y, OFFSET_HORI+brain.player[i].x, this);
								break;
							case 1:
								g.drawImage(images[42], OFFSET_VERT-5+brain.player[i].y, OFFSET_HORI+brain.player[i].x, this);
								break;
							case 2:
								g.drawImage(images[43], OFFSET_VERT-5+brain.player[i].y, OFFSET_HORI+brain.player[i].x, this);
								break;
							case 3:
								g.drawImage(images[44], OFFSET_VERT-5+brain.player[i].y, OFFSET_HORI+brain.player[i].x, this);
								break;
						}
						// Redraws a 'B' in the row below over the player so that object appears in
						// front; the bounds test keeps `s+1` inside the map.
						if((brain.player[i].x+20)/Brain.BLOCK_WIDTH+1<Brain.MAP_ROW && brain.map[s+1][t]=='B'){
							g.drawImage(images[8], OFFSET_HORI+40*t, OFFSET_VERT+40*(s+1)-13, this);
						}
					}
				}else{
					g.drawImage(images[45], OFFSET_VERT-5+brain.player[i].y, OFFSET_HORI+brain.player[i].x, this);
				}
			}
			// Upper layer drawn after the players: the top parts of tall objects, so players
			// standing behind them are partly hidden.
			for(int j=0; j!=Brain.MAP_COL; j++){
				for(int i=0; i!=Brain.MAP_ROW; i++){
					switch(brain.map[i][j]){
						case 'S':
							g.drawImage(images[65], OFFSET_HORI+40*j, OFFSET_VERT+40*i-8, this);
							break;
						case 's':
							g.drawImage(images[66], OFFSET_HORI+40*j, OFFSET_VERT+40*i-8, this);
							break;
						case 'T':
							g.drawImage(images[48], OFFSET_HORI+40*j+5, OFFSET_VERT+40*i-20, this);
							break;
						case 1:
							g.drawImage(images[47], OFFSET_HORI+40*j, OFFSET_VERT+40*i-18, this);
							break;
						case 2:
							g.drawImage(images[46], OFFSET_HORI+40*j, OFFSET_VERT+40*i-7, this);
							break;
					}
				}
			}
			// Blast preview while Y is held; `aim_set` rebuilds `aim_map` each frame before it is
			// read.
			if(aim_mode!=0){
				aim_set();
				for(int i=0; i!=Brain.MAP_ROW; i++){
					for(int j=0; j!=Brain.MAP_COL; j++){
						if(brain.aim_map[i][j]>0)
							g.drawImage(images[49], OFFSET_HORI+3+40*j, OFFSET_VERT+3+40*i, this);
					}
				}
			}
			// Status panel positions, index 0 on the left and 1 on the right.
			int[] offset_status_hori = {0, 745};
			int[] offset_status_vert = {80, 420};
			int[] offset_status_num_hori = {30, 775};
			int[] offset_status_num_vert = {110, 450};

			for(int i=0; i!=2; i++){
				// Player number label drawn over the sprite, skipped on 'B' cells like the sprite
				// itself.
				if(brain.map[(brain.player[i].x+20)/Brain.BLOCK_WIDTH][(brain.player[i].y+20)/Brain.BLOCK_HEIGHT]!='B'){
					g.drawImage((new ImageIcon("images/"+(i+1)+".pic")).getImage(), OFFSET_HORI+brain.player[i].y, OFFSET_VERT+brain.player[i].x, this);
				}
				// Frame overlay: mode 1 marks the player's grid cell, and mode 2 also marks the
				// exact pixel position.
				if(frame_mode>0){
					g.drawImage(images[60], OFFSET_HORI+((brain.player[i].y+20)/Brain.BLOCK_HEIGHT)*40, OFFSET_VERT+((brain.player[i].x+20)/Brain.BLOCK_WIDTH)*40, this);
				}
				if(frame_mode>1){
					g.drawImage(images[60], OFFSET_HORI+brain.player[i].y, OFFSET_VERT+brain.player[i].x, this);
				}
				g.drawImage(images[61], offset_status_hori[i], offset_status_vert[i], this);
				g.drawImage(images[62], offset_status_hori[i], offset_status_vert[i]+50, this);
				g.drawImage(images[63], offset_status_hori[i], offset_status_vert[i]+100, this);
				g.drawImage(images[64], offset_status_hori[i], offset_status_vert[i]+150, this);
				g.drawImage((new ImageIcon("images/"+(i+1)+".pic")).getImage(), offset_status_num_hori[i], offset_status_num_vert[i], this);
				// Stats are shown as two digits, tens then units; e.g. `bomb_remain` 12 loads
				// images for 1 and 2.
				g.drawImage((new ImageIcon("images/"+brain.player[i].bomb_remain/10+".pic")).getImage(), offset_status_num_hori[i]-15, offset_status_num_vert[i]+50, this);
				g.drawImage((new ImageIcon("images/"+brain.player[i].bomb_remain%10+".pic")).getImage(), offset_status_num_hori[i], offset_status_num_vert[i]+50, this);
				g.drawImage((new ImageIcon("images/"+brain.player[i].shoe/10+".pic")).getImage(), offset_status_num_hori[i]-15, offset_status_num_vert[i]+100, this);
				g.drawImage((new ImageIcon("images/"+brain.player[i].shoe%10+".pic")).getImage(), offset_status_num_hori[i], offset_status_num_vert[i]+100, this);
				g.drawImage((new ImageIcon("images/"+brain.player[i].fire/10+".pic")).getImage(), offset_status_num_hori[i]-15, offset_status_num_vert[i]+150, this);
				g.drawImage((new ImageIcon("images/"+brain.player[i].fire%10+".pic")).getImage(), offset_status_num_hori[i], offset_status_num_vert[i]+150, this);
				if(brain.player[i].over_wall)
					g.drawImage(images[28], offset_status_hori[i], offset_status_vert[i]-40, this);
				// Reversal indicator: steady for the first 4 seconds, then shown only when
				// (int)(elapsed*10) is even, so it blinks every 0.1 s. The digit beside it is the
				// seconds left, truncated: elapsed 1.3 gives (int)3.7 = 3.
				if(brain.player[i].reversed){
					if(brain.player[i].reverse_time - brain.time_remain < 4){
						g.drawImage(images[29], offset_status_hori[i], offset_status_vert[i]+210, this);
					}else{
						if(((int)((brain.player[i].reverse_time - brain.time_remain) * 10))%2 == 0)
							g.drawImage(images[29], offset_status_hori[i], offset_status_vert[i]+210, this);
					}
					g.drawImage((new ImageIcon("images/"+(int)(TIME_FOR_OPPISITE - (brain.player[i].reverse_time - brain.time_remain)) + ".pic")).getImage(), offset_status_num_hori[i], offset_status_num_vert[i]+210, this);
				}
			}
			// Bottom row and right column borders (indices 13 and 15), drawn last to cover
			// anything drawn past the board's edge.
			for(int i=-1; i!=14; i++){
				for(int j=-1; j!=16; j++){
					if(i==13 || j==15){
						g.drawImage(images[0], OFFSET_HORI+40*j, OFFSET_VERT-10+40*i, this);
					}
				}
			}
			int TIME_OFFSET_HORI = 362;
			int TIME_OFFSET_VERT = 10;
			// Clock as m:ss plus hundredths. The cast binds before `/` and `%`: with 125.37, the
			// digits are 125/60=2, 5/10=0, 5%10=5, then (int)(5.37*10%10)=3 and
			// (int)(5.37*100%10)=7.
			g.drawImage((new ImageIcon("images/"+(int)brain.time_remain/60+".pic")).getImage(), TIME_OFFSET_HORI, TIME_OFFSET_VERT, this);
			g.drawImage((new ImageIcon("images/"+(int)brain.time_remain%60/10+".pic")).getImage(), TIME_OFFSET_HORI+17, TIME_OFFSET_VERT, this);
			g.drawImage((new ImageIcon("images/"+(int)brain.time_remain%60%10+".pic")).getImage(), TIME_OFFSET_HORI+17+15, TIME_OFFSET_VERT, this);
			g.drawImage((new ImageIcon("images/"+(int)(brain.time_remain%60*10%10)+".pic")).getImage(), TIME_OFFSET_HORI+17+15+17, TIME_OFFSET_VERT, this);
			g.drawImage((new ImageIcon("images/"+(int)(brain.time_remain%60*100%10)+".pic")).getImage(), TIME_OFFSET_HORI+17+15+17+15, TIME_OFFSET_VERT, this);
			// The 30 ms pause between frames sets the game speed, since each paint runs one
			// `control` step.
			try{
				Thread.sleep(30);
			}catch(Exception e){
				e.printStackTrace();
			}

			// The loop stops here: without another `repaint`, `control` is not called again; the
			// clock task is cancelled at the same time.
			if(end){
				close();
				brain.remainer.cancel();
			}else{
				repaint();
			}
		}

		/**
		 * Turns key events into flags only; no game state changes here, so input takes effect on
		 * the next paint.
		 */
		private class GameInput implements KeyListener {

			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_Y)	aim_mode = 1;
				for(int i=0; i!=2; i++){
					// In connect mode, player 0 is skipped, so only player 1's keys (the arrows,
					// Enter, O, P) act in this window.
					if(connect_mode && i==0)continue;
					// Movement keys form one else-if chain per player, but space and the special
					// keys are tested separately, so they can be set by the same event.
					if		(e.getKeyCode()==KEY_UP[i])	    key_up[i] = true;
					else if	(e.getKeyCode()==KEY_DOWN[i])	key_down[i] = true;
					else if	(e.getKeyCode()==KEY_LEFT[i])	key_left[i] = true;
					else if	(e.getKeyCode()==KEY_RIGHT[i])	key_right[i] = true;
					// Space is set on press only and never cleared on release; `control` clears it
					// after planting.
					if		(e.getKeyCode()==KEY_SPACE[i])	key_space[i] = true;
					if		(e.getKeyCode()==KEY_SPECIAL[0][i])	key_special[0][i] = true;
					if		(e.getKeyCode()==KEY_SPECIAL[1][i])	key_special[1][i] = true;
				}

			}

			@Override
			public void keyReleased(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_Y)	aim_mode=0;
				for(int i=0; i!=2; i++){
					if(connect_mode && i==0)continue;
					if		(e.getKeyCode()==KEY_UP[i])	    key_up[i] = false;
					else if	(e.getKeyCode()==KEY_DOWN[i])	key_down[i] = false;
					else if	(e.getKeyCode()==KEY_LEFT[i])	key_left[i] = false;
					else if	(e.getKeyCode()==KEY_RIGHT[i])	key_right[i] = false;
					if		(e.getKeyCode()==KEY_SPECIAL[0][i])	key_special[0][i] = false;
					if		(e.getKeyCode()==KEY_SPECIAL[1][i])	key_special[1][i] = false;
					// The F step sits inside the player loop, so it runs once per loop pass that
					// isn't skipped: (f+2)%3 gives 0→2→1 per pass. With both players active, two
					// passes make it (f+1)%3 (0→1→2); in connect mode, one pass gives 0→2→1.
					if		(e.getKeyCode()==KeyEvent.VK_F)		frame_mode = (frame_mode+2)%3;
				}
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}

		}
	}

	/**
	 * Fills `aim_map` with every cell that a bomb on the board can reach. From each bomb it walks
	 * four directions for `fire`+1 steps, starting at the bomb cell itself. It stops before
	 * leaving the map or reaching a cell of value 1 or 'T', and stops after marking a cell of
	 * value 2 unless that bomb's `over` is set. Example: `fire` 2 with nothing in the way marks
	 * the bomb cell plus two cells each way.
	 */
	private void aim_set(){
		// Cleared first so cells from bombs that have since exploded are not left marked.
		for(int x=0; x!=Brain.MAP_ROW; x++)
			for(int y=0; y!=Brain.MAP_COL; y++)
				brain.aim_map[x][y]=0;
		for(int x=0; x!=Brain.MAP_ROW; x++){
			for(int y=0; y!=Brain.MAP_COL; y++){
				if(brain.bomb_map[x][y]==null)continue;
				for(int j=0; j!=4; j++){
					for(int i=0; i!=brain.bomb_map[x][y].fire+1; i++){
						if(		x+Brain.DIR_X[j]*i>=Brain.MAP_ROW ||
								x+Brain.DIR_X[j]*i<0 ||
								y+Brain.DIR_Y[j]*i>=Brain.MAP_COL ||
								y+Brain.DIR_Y[j]*i<0 ||
								brain.map[x+Brain.DIR_X[j]*i][y+Brain.DIR_Y[j]*i] == 1 ||
								brain.map[x+Brain.DIR_X[j]*i][y+Brain.DIR_Y[j]*i] == 'T' )
							break;
						brain.aim_map[x+Brain.DIR_X[j]*i][y+Brain.DIR_Y[j]*i]=1;
						if(brain.map[x+Brain.DIR_X[j]*i][y+Brain.DIR_Y[j]*i]==2 && !brain.bomb_map[x][y].over)
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Swaps up with down and left with right in this player's key codes, so calling it twice
	 * restores the mapping. The held flags are cleared first so a key held across the swap doesn't
	 * keep moving the player the old way.
	 */
	public void reverseKey(int i){
		key_up[i] = key_down[i] = key_right[i] = key_left[i] = false;
		int tmp = KEY_UP[i];
		KEY_UP[i] = KEY_DOWN[i];
		KEY_DOWN[i] = tmp;
		tmp = KEY_RIGHT[i];
		KEY_RIGHT[i] = KEY_LEFT[i];
		KEY_LEFT[i] = tmp;
	}
}

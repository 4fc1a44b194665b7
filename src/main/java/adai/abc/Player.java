/*
 * Holds one player's key bindings, pixel and grid position, facing, life and power-up levels. The
 * constructor derives the grid cell from the pixel position and takes starting values from Brain
 * constants. clone rebuilds a copy through that constructor, and useItem raises the stat matching
 * an item number, capped by Brain's maximums.
 */
package adai.abc;

public class Player implements Cloneable
{

	public int KEY_UP;
	public int KEY_DOWN;
	public int KEY_LEFT;
	public int KEY_RIGHT;
	public int KEY_SPACE;
	public int KEY_SPECIAL;
	public int fire;
	public int bomb_max;
	public int bomb_remain;
	public int shoe;
	public int face_direction;
	public int x;//头指针的像素坐标，左上角是0，0
	public int y;
	public int i;//头指针所在的方格坐标，左上角是0，0
	public int j;
	public boolean alive;
	public boolean over_wall;//吃了over后会变成true
	public boolean reversed;//逆向
	public float reverse_time;//逆向持续时间
	
	public static final int FACE_RIGHT = 0;
	public static final int FACE_DOWN = 1;
	public static final int FACE_LEFT = 2;
	public static final int FACE_UP = 3;
	
	public Player(int x,int y)
	{
		this.x=x;
		this.y=y;
		// The cell is taken from the point 20 pixels right of and below the head pointer, divided
		// by the block size.
		this.i=(x+20)/Brain.BLOCK_WIDTH;
		this.j=(y+20)/Brain.BLOCK_HEIGHT;
		this.fire=Brain.INIT_FIRE;
		this.bomb_max=Brain.INIT_BOMB;
		this.bomb_remain=Brain.INIT_BOMB;
		this.shoe=Brain.INIT_SHOE;
		this.face_direction=FACE_DOWN;
		this.alive=true;
		this.reversed=false;
		this.reverse_time=-1;
		this.over_wall=Brain.INIT_OVER;
	}
	
	public Player clone()
	{
		// Going through the constructor recomputes i and j from x and y rather than copying them.
		Player p=new Player(this.x,this.y);
		p.fire=this.fire;
		p.bomb_max=this.bomb_max;
		p.bomb_remain=this.bomb_remain;
		p.shoe=this.shoe;
		p.face_direction=this.face_direction;
		p.alive=this.alive;
		p.reversed=this.reversed;
		p.reverse_time=this.reverse_time;
		p.over_wall=this.over_wall;
		return p;
	}
	
	public int useItem(int item_number)
	{
		switch(item_number)
		{
		case Brain.NUM_FIRE://火力道具
			this.fire++;
			if(this.fire>Brain.MAX_FIRE)
				this.fire=Brain.MAX_FIRE;
			break;
		case Brain.NUM_BOMB://炸弹道具
			// At the cap the item has no effect; otherwise both the limit and the bombs currently
			// available rise by one.
			if(this.bomb_max>=Brain.MAX_BOMB)
				return 0;
			this.bomb_max++;
			this.bomb_remain++;
			break;
		case Brain.NUM_SHOE://速度道具
			this.shoe++;
			if(this.shoe>Brain.MAX_SHOE)
				this.shoe=Brain.MAX_SHOE;
			break;
		case Brain.NUM_OVER://穿越道具
			this.over_wall=true;
			break;
		}
		return 0;//无惩罚 
	}
}

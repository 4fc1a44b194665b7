/*
 * Record of one placed bomb: owner, blast range, pass-through flag, plant time, and which players
 * stand on it.
 */
package adai.abc;

public class Bomb
{
	int owner;//哪个玩家放置的这个bomb
	int fire;//火力大小
	boolean over;//是否可以走出去
	float plant_time;//放置时刻
	boolean[] playerIsOn= {true,true};//玩家是否在这个bomb上
	
	public Bomb(int owner,int fire,boolean over,float plant_time)
	{
		this.owner=owner;
		this.fire=fire;
		this.over=over;
		this.plant_time=plant_time;
	}
}

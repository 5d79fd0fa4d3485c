/*
 * Draws one sprite-based scene layer chosen by mode: mode 5 draws a single camera-offset frame,
 * mode 1 draws walking or attacking animations chosen by action, and any other mode draws a fixed
 * backdrop frame, a scrolling cloud image and a camera-offset frame. The game field must be
 * assigned before draw or updateSize is called, since both reach the sprites and camera through
 * it; cloudX, walkTick and attackTick carry animation state from one draw call to the next.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

	public class Hero
	{
		int index,mode,frame;//index精灵序号，mode模式,frame帧
		GameCanvas game;
		Image cloud;
		int spriteWidth=0;
		int spriteHeight=0;
		int walkTick;
		/**
		 * Each draw outside modes 1 and 5 moves the cloud left by 4 plus the player's velX, and
		 * once it passes -360 it restarts at 240; with velX 0 it goes 120, 116, 112 and so on.
		 */
		int cloudX=120;
		int attackTick;
		int action;//动作：0行走，1攻击
		/**
	 	* 构造
		*/
		 public Hero(int index,int mode,int frame,int action)
		{	
			this.index=index;
			this.mode=mode;
			this.frame=frame;
			cloud=ImageLoader.load("/other/yun.png");//云
			this.action=action;
		}
			/**
	 	* 更新与sprite同尺寸
		*/
	public void updateSize()
	{
		// Frame rows keep edges in columns 4 to 7, so width is column 6 minus column 4 and height
		// is column 7 minus column 5. Mode 1 reads row 6+frame*8 (frame 1 gives row 14), and the
		// other modes read row 2+frame (frame 1 gives row 3).
		if(mode!=1)
		{//取当前帧的宽高
			spriteWidth=game.sprites[index].frames[2+frame][6]-game.sprites[index].frames[2+frame][4];
			spriteHeight=game.sprites[index].frames[2+frame][7]-game.sprites[index].frames[2+frame][5];					
		}
		else
		{
			spriteWidth=game.sprites[index].frames[6+(frame)*8][6]-game.sprites[index].frames[6+(frame)*8][4];
			spriteHeight=game.sprites[index].frames[6+(frame)*8][7]-game.sprites[index].frames[6+(frame)*8][5];		
		}

	}
	public void draw(Graphics g)
	{
		if(mode==5)
		{
			game.sprites[index].drawFrame(
				-game.cameraX, 
				-game.cameraY, 
				2+frame, 0, g);						
		}
		else if(mode!=1)
		{
			game.sprites[index].drawFrame(
				0, 
				0, 
				1, 0, g);						
			g.drawImage(cloud,cloudX,0,0);
			//云朵移动
			cloudX-=(4+game.player.velX);
			if(cloudX<-360)
			cloudX=240;		
			game.sprites[index].drawFrame(
				-game.cameraX, 
				-game.cameraY, 
				2+frame, 0 ,g);									
		}
		else
		{
			if(action==0)
			{
				game.sprites[index].drawFrame(
					0, 
					0, 
					1, 0, g);						
				game.sprites[index].drawFrame(
					0-game.cameraX, 
					0-game.cameraY+10, 
					2, 0 ,g);		
				game.sprites[index].drawAnimation(
					0-game.cameraX, 
					0-game.cameraY+10, 
					2+frame*5, walkTick, 0  ,g);									
				//走时增加
				walkTick++;
				if(walkTick>15)
				walkTick=0;
				//增加模式标志
				if(mode==0)
				{
					game.sprites[index].drawFrame(
						0-game.cameraX, 
						0-game.cameraY, 
						6, 0  ,g);									
				}			
				else if(mode==1)
				{
					game.sprites[index].drawFrame(
						0-game.cameraX, 
						0-game.cameraY, 
						14, 0  ,g);									
				}						
			}
			else if(action==1)
			{//攻击
				game.sprites[index].drawAnimation(
					0-game.cameraX, 
					0-game.cameraY, 
					4+frame*5, attackTick, 0 ,g);									
				//攻击时增加
				attackTick++;
				if(attackTick>28)
				attackTick=0;
			}
		}
		
		
	
	}
	
	
}

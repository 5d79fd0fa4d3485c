import javax.microedition.lcdui.Graphics;

/**
 * A player, enemy, boss, item or breakable, built from one row of an actor table: c0 sprite
 * index, c1/c2 tile x/y, c3 unused, c4 first action, c5 variant, c6 kind (0 player, 1 boss,
 * 2 enemy, 3 item, 11 breakable), c7 dropItem (above 100 carries item dropItem - 100), c8
 * health, c9 damage, c10 score.
 */
public class Actor
{

	int[] row;

	GameCanvas owner;

	int id;

	int x;

	int y;

	int action;

	/**
	 * Step within the current action's animation, advanced by draw().
	 */
	int frame;

	/**
	 * The current action's animation has played through.
	 */
	boolean animDone;

	int animTick;

	int riseTicks;

	int kind;

	int variant;

	int dropItem;

	int health;

	int maxHealth;

	int damage;

	int score;

	int mp;

	int maxMp;

	/**
	 * Look direction, 0 left and 1 right; flip is the matching draw transform.
	 */
	int dir = 1;

	int flip = 0;

	/**
	 * Direction that knockback (action 7) moves along.
	 */
	int facing;

	int velX;

	int velY;

	/**
	 * Item pop and fall counter.
	 */
	int timer;

	int charges;

	boolean dying;

	int mode;

	/**
	 * Body box x1, y1, x2, y2 in map pixels, as of the last updateHitBox().
	 */
	int[] hitBox = new int[4];

	public Actor(int[] row)
	{
		this.row = row;
	}

	/**
	 * Sets the actor up from its row; owner must be set first.
	 */
	public void init()
	{
		id = row[0];
		x = row[1] * 16;
		y = row[2] * 16;
		variant = row[5];
		kind = row[6];
		dropItem = row[7];
		maxHealth = row[8];
		health = maxHealth;
		damage = row[9];
		score = row[10];
		setAction(row[4]);
		updateHitBox();
	}

	public void setAction(int a)
	{
		frame = 0;
		action = a;
		animDone = false;
		animTick = 0;
		riseTicks = 0;
	}

	public void setDir(int d)
	{
		dir = d;
		flip = d == 0 ? 2 : 0;
	}

	public void setVelocity(int vx, int vy)
	{
		velX = vx;
		velY = vy;
	}

	/**
	 * Moves by the velocity. The player stays on the map, inside the section the camera holds.
	 */
	public void step()
	{
		x += velX;
		y += velY;
		if (kind == 0)
		{
			x = Math.max(owner.leftBound + 20, Math.min(x, owner.rightBound - 20));
			y = Math.max(48, Math.min(y, owner.currentLevel.spriteHeight - 8));
		}
	}

	short[] currentFrame()
	{
		Sprite sprite = owner.sprites[id];
		short[] steps = sprite.animations[action];
		// draw() runs on the paint thread, so frame may have moved on since action was set
		return sprite.frames[steps[Math.min(frame, steps.length - 1)]];
	}

	/**
	 * Fills hitBox from the current frame's body box, mirrored when the actor looks left.
	 */
	public void updateHitBox()
	{
		short[] box = currentFrame();
		setBox(hitBox, box, 4);
	}

	void setBox(int[] out, short[] box, int k)
	{
		if (flip == 2)
		{
			out[0] = x - box[k + 2];
			out[2] = x - box[k];
		}
		else
		{
			out[0] = x + box[k];
			out[2] = x + box[k + 2];
		}
		out[1] = y + box[k + 1];
		out[3] = y + box[k + 3];
	}

	/**
	 * True when this actor's attack box, which only attacking frames carry, overlaps a's body
	 * box as it stands now.
	 */
	public boolean collidesWith(Actor a)
	{
		short[] box = currentFrame();
		if (box.length < 12)
		{
			return false;
		}
		int[] attack = new int[4];
		setBox(attack, box, 8);
		a.updateHitBox();
		return overlaps(attack[0], attack[1], attack[2], attack[3], a.hitBox[0], a.hitBox[1], a.hitBox[2], a.hitBox[3]);
	}

	public boolean overlaps(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2)
	{
		return ax1 < bx2 && bx1 < ax2 && ay1 < by2 && by1 < ay2;
	}

	/**
	 * True when a stands within 60 px ahead of this actor and within 24 px in depth.
	 */
	public boolean canSee(Actor a)
	{
		int dx = a.x - x;
		return Math.abs(a.y - y) < 24 && (dir == 1 ? dx >= 0 && dx < 60 : dx <= 0 && dx > -60);
	}

	/**
	 * Draws the current step of the action's animation at the camera-relative position, then
	 * advances it; after the last step animDone is set and the animation starts over.
	 */
	public void draw(Graphics g)
	{
		Sprite sprite = owner.sprites[id];
		int shown = action;
		int steps = sprite.animations[shown].length;
		int step = Math.min(frame, steps - 1);
		sprite.drawAnimation(x - GameCanvas.cameraX, y - GameCanvas.cameraY, shown, step, flip, g);
		if (step + 1 >= steps)
		{
			frame = 0;
			animDone = true;
		}
		else
		{
			frame = step + 1;
		}
	}
}

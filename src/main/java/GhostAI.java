import javax.microedition.lcdui.Graphics;

/**
 * One ghost. Positions are pixels wrapped to 0..255 like the player's; tile centres sit where
 * (pos & 7) == 4, and the tile follows each boundary crossed. releaseState 0 waits in the house,
 * 2 or 3 walks out through the door, 1 is outside. Eaten ghosts (eyes) head for the door, go in
 * and come out normal again. FruitAI moves with the same move(), through its own retarget().
 */
public class GhostAI {
	/** The tile above the door, where ghosts leave and eyes go back in. */
	private static final int DOOR_X = 128;
	private static final int OUTSIDE_Y = 100;
	private static final int HOUSE_Y = 124;
	private static final int EYES_SPRITE = 9;
	/** Scatter corner of each ghost, in tiles. */
	private static final int[][] corners = {{29, 0}, {2, 0}, {29, 31}, {2, 31}};
	private static final int[] startX = {128, 128, 112, 144};

	public Maze maze;
	public byte index;
	public int posX, posY;
	public int tileX, tileY;
	public int lastTileX, lastTileY;
	public int stepX, stepY;
	public int prevStepX, prevStepY;
	public byte direction, desiredDirection;
	public int drawX, drawY;
	public int bounceFrame;
	public int sprite;
	public int eaten;
	public boolean frightened;
	public boolean caught;
	public boolean reversePending;
	public int releaseState;
	public int speed, frightenedSpeed, tunnelSpeed, scatterLength, chaseLength;
	public int modeTimer, turnCounter, stepCounter, modeCounter, speedCounter, blinkCounter, homeCounter;

	public GhostAI(byte index, Maze maze) {
		this.index = index;
		this.maze = maze;
		this.sprite = 2 * index + 1;
	}

	/**
	 * Back to the start: ghost 0 above the door heading left, the others in the house. The speed
	 * masks stay as loadLevel set them.
	 */
	public void reset() {
		posX = startX[index];
		posY = index == 0 ? OUTSIDE_Y : HOUSE_Y;
		tileX = lastTileX = posX >> 3;
		tileY = lastTileY = posY >> 3;
		direction = desiredDirection = (byte) (index == 0 ? 0 : 3);
		stepX = prevStepX = Maze.directions[direction][0];
		stepY = prevStepY = Maze.directions[direction][1];
		sprite = 2 * index + 1;
		eaten = 0;
		frightened = false;
		reversePending = false;
		releaseState = 0;
		bounceFrame = 0;
	}

	public void clearState() {
		modeTimer = 0;
		turnCounter = 0;
		stepCounter = 0;
		modeCounter = 0;
		speedCounter = 0;
		blinkCounter = 0;
		homeCounter = 0;
		caught = false;
		frightened = false;
	}

	/**
	 * Once a frame: a ghost waiting in the house bobs up and down.
	 */
	public void update() {
		if (releaseState == 0) {
			homeCounter = (homeCounter + 1) & 15;
			posY = HOUSE_Y - 4 + (homeCounter < 8 ? homeCounter : 16 - homeCounter);
		}
	}

	/**
	 * Once a fixed step, before anyone moves: a pending reversal turns a ghost outside round, and
	 * eyes that reach the tile above the door start walking in.
	 */
	public void decideDirection() {
		if (reversePending) {
			reversePending = false;
			if (releaseState == 1 && eaten == 0) {
				direction ^= 2;
				stepX = -stepX;
				stepY = -stepY;
			}
		}
		if (eaten == 1 && releaseState == 1 && tileY == OUTSIDE_Y >> 3 && (tileX == 15 || tileX == 16)) {
			releaseState = 2;
		}
	}

	/**
	 * Moves one pixel on the fixed steps that the ghost's step mask shares with releaseMask.
	 */
	public void advance() {
		GameSettings settings = maze.game.settings;
		int mask = speed;
		if (eaten == 1) {
			mask = -1;
		} else if (maze.isTunnelColumn(tileX)) {
			mask = tunnelSpeed;
		} else if (frightened) {
			mask = frightenedSpeed;
		} else if (index == 0 && settings.bonus2Done) {
			mask = chaseLength;
		} else if (index == 0 && settings.bonus1Done) {
			mask = scatterLength;
		}
		if ((mask & settings.releaseMask) == 0) {
			return;
		}
		if (releaseState == 1) {
			move();
			tileX &= 31;
		} else if (releaseState != 0) {
			walkDoor();
		}
	}

	/**
	 * Walks to the door column, then in to the middle of the house (eyes) or out above the door.
	 */
	private void walkDoor() {
		int targetY = eaten == 1 ? HOUSE_Y : OUTSIDE_Y;
		if (posX != DOOR_X) {
			posX += posX < DOOR_X ? 1 : -1;
		} else if (posY != targetY) {
			posY += posY < targetY ? 1 : -1;
		} else if (eaten == 1) {
			eaten = 0;
			frightened = false;
		} else {
			releaseState = 1;
			direction = 0;
			stepX = Maze.directions[0][0];
			stepY = Maze.directions[0][1];
		}
		tileX = posX >> 3;
		tileY = posY >> 3;
	}

	/**
	 * One pixel along the step. A tile boundary is crossed when the low bits become 0 moving
	 * forward or 7 moving back. At a tile centre outside the tunnel columns the next step is
	 * chosen.
	 */
	public void move() {
		posX = (posX + stepX) & 255;
		posY = (posY + stepY) & 255;
		if ((stepX > 0 && (posX & 7) == 0) || (stepX < 0 && (posX & 7) == 7)) {
			tileX += stepX;
		}
		if ((stepY > 0 && (posY & 7) == 0) || (stepY < 0 && (posY & 7) == 7)) {
			tileY += stepY;
		}
		// the fruit's exit lies one column past the right edge, 32; further out the column comes
		// round again, as the position does, so a fruit that passes through a tunnel turns again
		if (tileX < 0 || tileX > 32) {
			tileX &= 31;
		}
		if ((posX & 7) == 4 && (posY & 7) == 4 && !maze.isTunnelColumn(tileX)) {
			retarget();
		}
	}

	/**
	 * The way on from a tile centre: eyes head for the door, frightened ghosts wander, the others
	 * scatter to their corner while releaseStage is even and chase while it is odd.
	 */
	public void retarget() {
		GameSettings settings = maze.game.settings;
		PuckmanAI player = settings.pacman;
		int[] step;
		if (eaten == 1) {
			step = maze.chooseChaseDirection(tileX, tileY, direction, 16, OUTSIDE_Y >> 3);
		} else if (frightened) {
			step = maze.chooseRandomDirection(tileX, tileY, direction);
		} else {
			int targetX = corners[index][0];
			int targetY = corners[index][1];
			if ((settings.releaseStage & 1) != 0) {
				// each ghost chases its own point: the player, ahead of it, behind it, or the
				// player from afar and its corner up close
				int ahead = index == 1 ? 4 : index == 2 ? -4 : 0;
				int distance = maze.distanceSquared(tileX, tileY, player.tileX, player.tileY);
				if (index != 3 || distance > 64) {
					targetX = player.tileX + ahead * player.dirDx;
					targetY = player.tileY + ahead * player.dirDy;
				}
			}
			step = maze.chooseChaseDirection(tileX, tileY, direction, targetX, targetY);
		}
		stepX = step[0];
		stepY = step[1];
		direction = (byte) step[2];
	}

	/**
	 * Steps the animation frame on every fourth call.
	 */
	public void stepFrame() {
		stepCounter++;
		bounceFrame = (stepCounter >> 2) & 1;
	}

	/**
	 * Redraws the maze under the box drawn last.
	 */
	public void paintBody(Graphics g) {
		maze.drawMazeRegion(g, drawX - 1, drawY - 1, 14, 14);
	}

	/**
	 * Draws the catch score while this ghost is being eaten, the eyes facing its way when eaten,
	 * else its sprite, clipped to the 196-pixel playfield.
	 */
	public void paint(Graphics g) {
		GameSettings settings = maze.game.settings;
		int[] pos = maze.tileToScreen(posX, posY);
		drawX = pos[0] - 6;
		drawY = pos[1] - 6;
		int left = ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1;
		int clipX = Math.max(drawX, left);
		g.setClip(clipX, drawY, Math.min(drawX + 12, left + 196) - clipX, 12);
		if (settings.eatingGhost == index + 1) {
			g.drawImage(settings.sprites[maze.bonusSprite], pos[0], pos[1], Graphics.HCENTER | Graphics.VCENTER);
		} else if (eaten == 1) {
			g.drawImage(settings.sprites[EYES_SPRITE], drawX - direction * 12, drawY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(settings.sprites[sprite], drawX - bounceFrame * 12, drawY, Graphics.TOP | Graphics.LEFT);
		}
	}
}

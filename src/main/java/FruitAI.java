/*
 * Drives the bonus fruit, a GhostAI subclass that calls the inherited move but steers toward a
 * fixed list of tile corners instead of a chase target. trySpawn starts a fruit at 70 and 170
 * eaten dots, picking its kind from the level, an edge to enter from and an exit point. update
 * advances the corner index on arrival and, after the exit, clears fruitKind and queues event 16.
 * retarget feeds the current corner to Maze.chooseChaseDirection, and updateTimer drives the
 * two-frame bounce that paint uses.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class FruitAI extends GhostAI {

	private byte cornerIndex;
	private int frameTimer;
	/**
	 * Tile targets visited in order; row 3 is the exit and is rewritten by each spawn, and rows 0
	 * and 2 name the same tile.
	 */
	private final byte[][] bonusCorners;
	/**
	 * A row is chosen by level while the level is below 7, otherwise at random.
	 */
	public final int[][] fruitTable;

	public FruitAI(byte type, Maze maze) {
		super(type, maze);
		this.bonusCorners = new byte[][]{
				{11, 0x12}, 
				{0x14, 0x0C}, 
				{11, 0x12},
				{0, 0}
		};
		// fruit image, fruit kind, score image
		this.fruitTable = new int[][]{
				{7, 6, 12},
				{0x37, 7, 15}, 
				{0x22, 8, 17},
				{0x35, 9, 19},
				{0, 0x0A, 13},
				{0x28, 0x0B, 16},
				{1, 0x0C, 18}
		};
		this.cornerIndex = 0;
	}

	/**
	 * Puts the fruit at the first spawn point of maze 0 moving in direction 2; tile coordinates
	 * are pixel coordinates divided by 8.
	 */
	public void reset() {
		this.modeTimer = 0;
		this.posX = maze.game.settings.spawnPoints[0][0][0];
		this.posY = maze.game.settings.spawnPoints[0][0][2];
		this.tileX = (this.lastTileX = this.posX >> 3);
		this.tileY = (this.lastTileY = this.posY >> 3);
		this.direction = (this.desiredDirection = 2);
		this.frameTimer = 0;
		this.stepX = (this.prevStepX = Maze.directions[this.direction][0]);
		this.stepY = (this.prevStepY = Maze.directions[this.direction][1]);
	}

	public void clearState() {
		this.modeTimer = 0;
		this.turnCounter = 0;
		this.stepCounter = 0;
		this.modeCounter = 0;
		this.speedCounter = 0;
		this.blinkCounter = 0;
		this.homeCounter = 0;
		this.modeTimer = 0;
		this.caught = false;
		this.frightened = false;
	}

	public void update() {
		// on reaching the current corner head for the next one; after the last the fruit leaves
		if (this.tileX == this.bonusCorners[this.cornerIndex][0] && this.tileY == this.bonusCorners[this.cornerIndex][1]) {
			// Index 3 is the exit row, so arriving there ends the fruit's run and rewinds the
			// index for the next spawn.
			if (this.cornerIndex < 3) {
				++this.cornerIndex;
			} else {
				this.cornerIndex = 0;
				maze.game.settings.fruitKind = 0;
				maze.game.queueEvent(16, false, null);
			}
		}
		// The fruit stands still unless releaseMask has a bit of 0x22222222 set, though the corner
		// check above still runs.
		if ((0x22222222 & maze.game.settings.releaseMask) == 0x0) {
			return;
		}
		this.move();
	}

	public void retarget() {
		final int[] scratch = new int[3];
		final byte targetX = this.bonusCorners[this.cornerIndex][0];
		final byte targetY = this.bonusCorners[this.cornerIndex][1];
		// chooseChaseDirection returns x step, y step and direction code in that order.
		final int[] step = maze.chooseChaseDirection(this.tileX, this.tileY, this.direction, targetX, targetY);
		this.stepX = step[0];
		this.stepY = step[1];
		this.direction = (byte) step[2];
	}

	public void trySpawn() {
		// Spawns only while pacman.state is 0 and no fruit is active; each dot count fires once,
		// guarded by its shown flag.
		if (maze.game.settings.pacman.state == 0) {
			if (maze.game.settings.fruitKind != 0x0) {
				return;
			}
			boolean spawn = false;
			if (maze.game.settings.dotsEaten == 70) {
				if (!maze.game.settings.firstFruitShown) {
					maze.game.settings.firstFruitShown = true;
					spawn = true;
				}
			} else if (maze.game.settings.dotsEaten == 170 && !maze.game.settings.secondFruitShown) {
				maze.game.settings.secondFruitShown = true;
				spawn = true;
			}
			if (spawn) {
				this.cornerIndex = 0;
				int fruitIndex = maze.game.settings.level;
				final Random random = new Random();
				// From level 7 up the fruit is any of the seven rows at random.
				if (fruitIndex >= 7) {
					fruitIndex = Math.abs(random.nextInt()) % 7;
				}
				// This first lane pick chooses the entry row; it is drawn again below for the
				// exit.
				int lane = Math.abs(random.nextInt()) & 0x1;
				// enter from the left or the right edge
				if ((Math.abs(random.nextInt()) & 0x1) == 0x0) {
					this.tileX = 2;
					this.posX = 16;
					this.direction = (this.desiredDirection = 2);
				} else {
					this.tileX = 31;
					this.posX = 252;
					this.direction = (this.desiredDirection = 0);
				}
				this.tileY = maze.game.settings.spawnPoints[maze.game.settings.mazeIndex][lane][2];
				this.stepX = (this.prevStepX = Maze.directions[this.direction][0]);
				this.stepY = (this.prevStepY = Maze.directions[this.direction][1]);
				// (tileY - 32) << 3, plus 4: for tileY 40 that is 8 << 3 = 64, plus 4 = 68.
				this.posY = ((this.tileY - 32 << 3) + 4);
				lane = (Math.abs(random.nextInt()) & 0x1);
				if ((Math.abs(random.nextInt()) & 0x1) == 0x0) {
					// Exit column 0 or 32 puts the last corner at the left or right edge.
					this.bonusCorners[3][0] = 0;
				} else {
					this.bonusCorners[3][0] = 32;
				}
				this.bonusCorners[3][1] = maze.game.settings.spawnPoints[maze.game.settings.mazeIndex][lane][2];
				maze.game.settings.fruitImage = this.fruitTable[fruitIndex][0];
				maze.game.settings.fruitKind = this.fruitTable[fruitIndex][1];
				maze.game.settings.scoreImage = this.fruitTable[fruitIndex][2];
			}
		}
	}

	public void updateTimer() {
		// frameTime is 50 ms per loop pass, so from 150 the timer reaches 0 on the third call and
		// bounceFrame flips about every third frame.
		this.frameTimer = (int) (this.frameTimer - SystemData.frameTime);
		if (this.frameTimer <= 0) {
			this.frameTimer = 150;
			this.bounceFrame ^= 1;
		}
	}

	public void paint(Graphics g) {
		final int[] screenPos = maze.tileToScreen(this.posX, this.posY);
		// gap is the free space in a 13-pixel cell; the sprite is raised by half of it and, on
		// bounce frame 1, lowered by all of it. Height 11 gives gap 2: up 1, then down 2 on the
		// bounce frame.
		final int gap = 13 - maze.game.settings.sprites[maze.game.settings.fruitImage].getHeight();
		screenPos[1] -= gap >> 1;
		screenPos[1] += gap * this.bounceFrame;
		this.drawX = screenPos[0] - 6;
		this.drawY = screenPos[1] - 6;
		// clip the sprite to the 196 pixel wide playfield
		int cut = 0;
		int clipX = this.drawX;
		// The playfield starts at (screen width - 196) / 2: 22 in the 240 layout, 62 in the 320
		// one. Left of it, cut columns are trimmed and the clip starts at the edge; on the right,
		// drawX 210 in the 240 layout gives cut 12 - (218 - 210) = 4, so 8 columns show.
		if (this.drawX < (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1) {
			cut = ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1) - this.drawX;
			clipX = (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1;
		} else if (this.drawX > ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1) + 196 - 12) {
			cut = 12 - (((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1) + 196 - this.drawX);
		}
		g.setClip(clipX, this.drawY, 12 - cut, 12);
		// Anchor 2 | 4 is VCENTER | LEFT, so screenPos[1] is the sprite's vertical middle.
		g.drawImage(maze.game.settings.sprites[maze.game.settings.fruitImage], this.drawX, screenPos[1], 2 | 4);
	}

	public void paintBox(Graphics g) {
		// Redraws the maze under the fruit's last 12 by 12 box, using the drawX and drawY that
		// paint stored.
		maze.drawMazeRegion(g, this.drawX, this.drawY, 12, 12);
	}

	public void paintIcon(Graphics g) {
		final int[] screenPos = maze.tileToScreen(this.posX, this.posY);
		maze.drawSprite(g, maze.game.settings.scoreImage, screenPos[0], screenPos[1]);
	}

	public void paintScore(Graphics g) {
		final int width = maze.game.settings.sprites[maze.game.settings.scoreImage].getWidth();
		final int height = maze.game.settings.sprites[maze.game.settings.scoreImage].getHeight();
		// Clears an area the size of the score sprite at the fruit's position, then queues event
		// 0.
		maze.clearTile(this.posX, this.posY, width, height);
		maze.game.queueEvent(0, true, null);
	}
}

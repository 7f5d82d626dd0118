/*
 * Moves the player character through an 8-pixel tile grid, reads latched keys or, in demo mode,
 * steers itself, picks up dots, energizers and fruit, runs the death sequence and draws the
 * sprite. updateState latches keys and advances the animation frame or the death phases. move
 * steps the position from the keys, or hands off to advance when settings.demoMode is set, and
 * advance picks turns with Maze.chooseChaseDirection. Steps outside the tunnel end in
 * checkCollisions, which edits the shared grid and settings and sets pauseTicks to hold off later
 * moves. paint redraws the maze over the union of the current box and the box paintPacman last
 * drew, and caches the position that paintPacman then reuses.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class PuckmanAI
{
    public Maze mapComponent;
    private Random random = new Random();
    /**
     * Tile coordinates of the next demo-mode path node. They advance by stepDx/stepDy at each
     * tile-centre turn and are handed to chooseChaseDirection.
     */
    private int pathX;
    private int pathY;
    /**
     * Step vector for desiredDirection; copied into dirDx/dirDy only once the turn is allowed.
     */
    private int stepDx;
    private int stepDy;
    private int drawX;
    private int drawY;
    private int prevDrawX;
    private int prevDrawY;
    /**
     * Number of move calls still to skip; move only proceeds when this is -1.
     */
    private int pauseTicks;
    /**
     * Last key bits seen; kept for about 66 time units after release so a turn pressed slightly
     * early still takes effect.
     */
    private int keyState;
    private int turnTimer;
    private int phaseTimer;
    private int lastDirection = -1;
    /**
     * Grid index of the neighbour in each direction, indexed by direction, kept in step with
     * currentCell. The bookkeeping in move shows that a tileX step shifts the index by 32 and a
     * tileY step shifts it by 1.
     */
    private short[] adjacentCells = new short[4];
    private short currentCell;
    private byte animCounter = 0;
    private byte desiredDirection;
    /**
     * Set by paint so paintPacman skips recomputing the screen position; paintPacman clears it
     * again.
     */
    private boolean positionCached;
    private boolean inTunnel;
    private boolean pendingReverse;
    private boolean blocked = false;
    private boolean turnPending = false;
    /**
     * Pixel position wrapped to 0..255; posX & 7 == 4 (likewise for Y) marks a tile centre.
     */
    public int posX;
    public int posY;
    public int tileX;
    public int tileY;
    public int dirDx;
    public int dirDy;
    public int moveReadyMask;
    public int moveReadyMaskAlt;
    public int eatenCount;
    /**
     * Even values move horizontally and odd values vertically; the tile tracking in move treats 2
     * as raising posX and 1 as raising posY.
     */
    public byte direction;
    public byte frame = 1;
    public byte state = 0;
    public int deathPhase;
    public boolean useAltMask;

    public PuckmanAI(Maze maze)
    {
	mapComponent = maze;
    }

    /**
     * Resets movement and state variables to their default values.
     */
    public void reset()
    {
	posX = 0;
	posY = 0;
	tileX = 0;
	tileY = 0;
	dirDx = 0;
	dirDy = 0;
	direction = 2;
	desiredDirection = 2;
	pathX = 0;
	pathY = 0;
	stepDx = 0;
	stepDy = 0;
	useAltMask = false;
	inTunnel = false;
	pendingReverse = false;
	moveReadyMask = 0;
	moveReadyMaskAlt = 0;
	// 0 here makes the first move call only count down to -1.
	pauseTicks = 0;
	eatenCount = 0;
    }

    /**
     * Initializes position, animation and direction for a new round.
     */
    public void initPosition()
    {
	positionCached = false;
	this.state = 0;
	this.deathPhase = 0;
	// Wait before the death animation starts; each update subtracts SystemData.frameTime.
	this.phaseTimer = 960;
	// Pixel (128,196) is tile (16,24): 128 / 8 = 16 with 128 & 7 = 0, so it sits on a tile edge
	// horizontally, while 196 & 7 = 4 centres it vertically.
	this.posX = 128;
	this.posY = 196;
	this.pathX = 16;
	this.tileX = 16;
	this.pathY = 24;
	this.tileY = 24;
	this.currentCell = (short) this.mapComponent.tileIndex(this.tileX,
		this.tileY);
	// Neighbours are rebuilt from scratch because move otherwise only shifts them one step at a
	// time.
	this.adjacentCells[3] = (short) (this.currentCell - 1);
	this.adjacentCells[2] = (short) (this.currentCell + 32);
	this.adjacentCells[0] = (short) (this.currentCell - 32);
	this.adjacentCells[1] = (short) (this.currentCell + 1);
	this.dirDx = this.stepDx = Maze.directions[2][0];
	this.dirDy = this.stepDy = Maze.directions[2][1];
	this.direction = 2;
	this.desiredDirection = 2;
	this.turnTimer = 0;
	this.keyState = 0;
    }

    /** Advances Pac-Man's death animation through its phases. */
    public void updateDeathAnimation()
    {
	// Phase 0 waits out the 960 start delay, phase 1 plays the animation in 66-unit frames, and
	// phase 2 waits one more frame, then costs a life and advances settings.state.
	switch (this.deathPhase) {
	case 0:
	    this.phaseTimer = (int) (this.phaseTimer - SystemData.frameTime);
	    if (this.phaseTimer <= 0) {
		if (SystemData.canvas != null)
		    SystemData.canvas.setLabels(null, null);
		// vibrate blocks the caller for the vibration's length when vibration is on, so
		// stopVibration below runs after it.
		SystemData.soundEngine.vibrate();
		SystemData.soundEngine.playSound(4);
		this.deathPhase = 1;
		this.phaseTimer = 66;
		this.frame = 0;
		this.animCounter = 0;
		SystemData.soundEngine.stopVibration();
	    }
	    break;
	case 1:
	    this.phaseTimer = (int) (this.phaseTimer - SystemData.frameTime);
	    if (this.phaseTimer <= 0) {
		// frame cycles 0..3 while animCounter counts steps; on the 11th step (11 > 10) the frame
		// is forced to 0 and the phase moves on.
		this.frame = (byte) (this.frame + 1);
		this.animCounter = (byte) (this.animCounter + 1);
		this.phaseTimer = 66;
		if (this.frame == 4)
		    this.frame = 0;
		if (this.animCounter > 10) {
		    this.frame = 0;
		    this.deathPhase += 1;
		    this.phaseTimer = 66;
		}
	    }
	    break;
	case 2:
	    this.phaseTimer = (int) (this.phaseTimer - SystemData.frameTime);
	    if (this.phaseTimer <= 0) {
		this.mapComponent.game.settings.lives--;
		for (int i = 0; i < 4; i++) {
		    this.mapComponent.game.settings.ghosts[i].stepCounter = 0;
		    this.mapComponent.game.settings.ghosts[i].homeCounter = 0;
		}
		this.mapComponent.game.queueEvent(16, true, null);
		this.mapComponent.game.settings.state += 1;
	    }
	}
    }

    /** Updates Pac-Man state each tick, handling input and animation. */
    public void updateState()
    {
	switch (this.state) {
	case 0:
	    // 0x1540F covers every key bit move reads. A fresh press wins over a held key; with
	    // neither, keyState survives until turnTimer has counted down past zero.
	    if ((SystemData.keysPressed & 0x1540F) != 0) {
		this.turnTimer = 66;
		this.keyState = SystemData.keysPressed;
	    } else if ((SystemData.keysHeld & 0x1540F) != 0) {
		this.turnTimer = 66;
		this.keyState = SystemData.keysHeld;
	    } else if (this.turnTimer < 0) {
		this.keyState = 0;
	    } else {
		this.turnTimer = ((int) (this.turnTimer - SystemData.frameTime));
	    }
	    // The frame cycles 0,1,2 while moving. When move has stopped at a wall after a key-driven
	    // turn, the frame is set once to 0, or to 1 when facing 2 or 1.
	    if (!this.blocked) {
		this.frame = (byte) (this.frame + 1);
		if (this.frame == 3)
		    this.frame = 0;
	    } else if (this.turnPending) {
		this.frame = 0;
		if ((this.direction == 2) || (this.direction == 1)) {
		    this.frame = (byte) (this.frame + 1);
		}
		this.turnPending = false;
	    }
	    break;
	case 1:
	    updateDeathAnimation();
	}
    }

    public void move()
    {
	// After eating, checkCollisions sets 1 or 6 here, which gives 2 or 7 skipped calls (for 1:
	// 1→0→-1, then it moves).
	if (this.pauseTicks != -1) {
	    this.pauseTicks -= 1;
	    return;
	}
	// Movement happens only on ticks where releaseMask shares a bit with this object's mask; the
	// alt mask takes over once an energizer sets useAltMask.
	if (this.useAltMask) {
	    if ((this.moveReadyMaskAlt & this.mapComponent.game.settings.releaseMask) == 0)
		return;
	} else if ((this.moveReadyMask & this.mapComponent.game.settings.releaseMask) == 0)
	    return;
	this.eatenCount = this.mapComponent.game.settings.dotsEaten;
	// Columns 0-2 and 29 and up count as tunnel, where posX may wrap across 255/0 and the one-step
	// neighbour tracking is bypassed.
	this.inTunnel = ((this.tileX < 3) || (this.tileX >= 29));
	if (!this.mapComponent.game.settings.demoMode) {
	    this.blocked = false;
	    // Inside the tunnel only the two horizontal key groups are read, and they turn at once
	    // without a wall check.
	    if (this.inTunnel) {
		if ((this.keyState & 0x4) != 0) {
		    this.direction = 2;
		    this.dirDx = Maze.directions[2][0];
		    this.dirDy = Maze.directions[2][1];
		} else if ((this.keyState & 0x8) != 0) {
		    this.direction = 0;
		    this.dirDx = Maze.directions[0][0];
		    this.dirDy = Maze.directions[0][1];
		}
	    } else {
		boolean forceStraight = false;
		// Key priority is direction 2, then 0, then 3, then 1. With no key held, the wanted
		// direction is the current one and forceStraight lets a wall ahead stop the runner.
		if (((this.keyState & 0x4) == 0)
			&& ((this.keyState & 0x1000) == 0)) {
		    if (((this.keyState & 0x8) == 0)
			    && ((this.keyState & 0x4000) == 0)) {
			if (((this.keyState & 0x1) == 0)
				&& ((this.keyState & 0x400) == 0)) {
			    if (((this.keyState & 0x2) == 0)
				    && ((this.keyState & 0x10000) == 0)) {
				this.stepDx = this.dirDx;
				this.stepDy = this.dirDy;
				this.desiredDirection = this.direction;
				forceStraight = true;
			    } else {
				this.desiredDirection = 1;
				this.stepDx = Maze.directions[1][0];
				this.stepDy = Maze.directions[1][1];
				this.turnPending = true;
			    }
			} else {
			    this.desiredDirection = 3;
			    this.stepDx = Maze.directions[3][0];
			    this.stepDy = Maze.directions[3][1];
			    this.turnPending = true;
			}
		    } else {
			this.desiredDirection = 0;
			this.stepDx = Maze.directions[0][0];
			this.stepDy = Maze.directions[0][1];
			this.turnPending = true;
		    }
		} else {
		    this.desiredDirection = 2;
		    this.stepDx = Maze.directions[2][0];
		    this.stepDy = Maze.directions[2][1];
		    this.turnPending = true;
		}
		// A grid value of 192 or more counts as wall. An open wanted direction is taken at once,
		// even off the tile centre; the centring nudge further down then pulls the cross axis back
		// to 4.
		if (this.mapComponent.game.settings.grid[this.adjacentCells[this.desiredDirection]] >= 192) {
		    // The wanted turn is walled off; stop only if the way ahead is blocked too
		    if ((this.mapComponent.game.settings.grid[this.adjacentCells[this.direction]] >= 192)
			    || (forceStraight)) {
			// A stop happens only at the tile centre along the axis of travel. Example: moving
			// horizontally at posX 130 (130 & 7 = 2), it keeps stepping until 132. A walled turn
			// with the road ahead open just continues, and keyState retries it next tick.
			if ((this.direction & 1) != 1) {
			    if ((this.posX & 0x7) == 4) {
				this.blocked = true;
				return;
			    }
			} else if ((this.posY & 0x7) == 4) {
			    this.blocked = true;
			    return;
			}
		    }
		} else {
		    this.dirDx = this.stepDx;
		    this.dirDy = this.stepDy;
		    this.direction = this.desiredDirection;
		}
	    }
	    this.posX += this.dirDx;
	    this.posY += this.dirDy;
	    // Masking keeps both coordinates in 0..255, so a step below 0 lands on 255.
	    this.posX &= 255;
	    this.posY &= 255;
	    // Tile coordinates are recomputed from pixels because a wrap breaks the one-step
	    // bookkeeping; tunnel steps never reach checkCollisions.
	    if (this.inTunnel) {
		int position[] = this.mapComponent.toTileCoords(this.posX, this.posY);
		this.tileX = position[0];
		this.tileY = position[1];
		this.currentCell = (short) this.mapComponent.tileIndex(this.tileX,
			this.tileY);
		this.adjacentCells[3] = (short) (this.currentCell - 1);
		this.adjacentCells[2] = (short) (this.currentCell + 32);
		this.adjacentCells[0] = (short) (this.currentCell - 32);
		this.adjacentCells[1] = (short) (this.currentCell + 1);
		this.inTunnel = false;
		return;
	    }
	    // A tile change is detected on the entry pixel: moving toward higher coordinates the low
	    // bits roll to 0, toward lower ones to 7. Example: posY 200→199 gives 7, so tileY drops
	    // from 25 to 24 and every neighbour index moves by 1.
	    int tmpPosX = this.posX & 0x7;
	    int tmpPosY = this.posY & 0x7;
	    if ((this.direction & 0x1) != 0) {
		if ((this.direction & 0x2) != 0) {
		    if (tmpPosY == 7) {
			this.tileY -= 1;
			this.adjacentCells[1] = this.currentCell;
			this.currentCell = this.adjacentCells[3];
			this.adjacentCells[3] = (short) (this.adjacentCells[3] - 1);
			this.adjacentCells[2] = (short) (this.adjacentCells[2] - 1);
			this.adjacentCells[0] = (short) (this.adjacentCells[0] - 1);
		    }
		} else if (tmpPosY == 0) {
		    this.tileY += 1;
		    this.adjacentCells[3] = this.currentCell;
		    this.currentCell = this.adjacentCells[1];
		    this.adjacentCells[1] = (short) (this.adjacentCells[1] + 1);
		    this.adjacentCells[2] = (short) (this.adjacentCells[2] + 1);
		    this.adjacentCells[0] = (short) (this.adjacentCells[0] + 1);
		}
		// Cornering: the cross-axis coordinate is nudged one pixel per step toward the tile centre
		// 4.
		if (tmpPosX < 4)
		    this.posX += 1;
		if (tmpPosX > 4)
		    this.posX -= 1;
	    } else {
		if ((this.direction & 0x2) != 0) {
		    if (tmpPosX == 0) {
			this.tileX += 1;
			this.adjacentCells[0] = this.currentCell;
			this.currentCell = this.adjacentCells[2];
			this.adjacentCells[2] = (short) (this.adjacentCells[2] + 32);
			this.adjacentCells[3] = (short) (this.currentCell - 1);
			this.adjacentCells[1] = (short) (this.currentCell + 1);
		    }
		} else if (tmpPosX == 7) {
		    this.tileX -= 1;
		    this.adjacentCells[2] = this.currentCell;
		    this.currentCell = this.adjacentCells[0];
		    this.adjacentCells[0] = (short) (this.adjacentCells[0] - 32);
		    this.adjacentCells[3] = (short) (this.currentCell - 1);
		    this.adjacentCells[1] = (short) (this.currentCell + 1);
		}
		if (tmpPosY < 4)
		    this.posY += 1;
		if (tmpPosY > 4)
		    this.posY -= 1;
	    }
	    checkCollisions();
	} else advance();
    }

    /** Moves Pac-Man along a computer-chosen path, turning at tile centres. */
    private void advance()
    {
	// Turns are only considered at the tile centre along the current axis of travel; elsewhere the
	// runner just steps.
	if (this.dirDy != 0) {
	    if ((this.posY & 0x7) == 4)
		advanceWithTurn();
	    else
		stepForward();
	} else if ((this.posX & 0x7) == 4)
	    advanceWithTurn();
	else
	    stepForward();
    }

    private void advanceWithTurn()
    {
	// In tunnel columns the previous choice of step and direction is repeated, while pathX/pathY
	// still advance by it.
	if (!this.mapComponent.isTunnelColumn(this.tileX))
	    chooseTargetDirection();
	this.pathX += this.stepDx;
	this.pathY += this.stepDy;
	this.dirDx = this.stepDx;
	this.dirDy = this.stepDy;
	this.direction = this.desiredDirection;
	stepForward();
    }

    private void stepForward()
    {
	this.posX += this.dirDx;
	this.posY += this.dirDy;
	this.posX &= 255;
	this.posY &= 255;
	// Unlike the keyed branch, the tile and neighbours are recomputed from pixels on every step.
	int position[] = this.mapComponent.toTileCoords(this.posX, this.posY);
	this.tileX = position[0];
	this.tileY = position[1];
	this.currentCell = (short) this.mapComponent.tileIndex(this.tileX,
		this.tileY);
	this.adjacentCells[3] = (short) (this.currentCell - 1);
	this.adjacentCells[2] = (short) (this.currentCell + 32);
	this.adjacentCells[0] = (short) (this.currentCell - 32);
	this.adjacentCells[1] = (short) (this.currentCell + 1);
	checkCollisions();
    }

    private void chooseTargetDirection()
    {
	// While ghost 0 is frightened the target is ghost 1's tile; otherwise it is ghost 1's tile
	// reflected through this one. Example: at tileX 10 with ghost 1 at 14, the target x is 20 - 14
	// = 6.
	if (this.mapComponent.game.settings.ghosts[0].frightened) {
	    int path[] = this.mapComponent.chooseChaseDirection(this.pathX, this.pathY,
		    this.desiredDirection,
		    this.mapComponent.game.settings.ghosts[1].tileX,
		    this.mapComponent.game.settings.ghosts[1].tileY);
	    this.stepDx = path[0];
	    this.stepDy = path[1];
	    this.desiredDirection = (byte) path[2];
	} else {
	    int path[] = this.mapComponent.chooseChaseDirection(this.pathX, this.pathY,
		    this.desiredDirection, (this.tileX << 1)
			    - this.mapComponent.game.settings.ghosts[1].tileX,
		    (this.tileY << 1) - this.mapComponent.game.settings.ghosts[1].tileY);
	    this.stepDx = path[0];
	    this.stepDy = path[1];
	    this.desiredDirection = (byte) path[2];
	}
    }

    private void checkCollisions()
    {
	// Fruit is taken on a tile match alone while fruitKind is nonzero; clearing fruitKind prevents
	// a second award.
	if ((this.mapComponent.game.settings.fruitKind != 0)
		&& (this.tileX == this.mapComponent.game.settings.fruit.tileX)
		&& (this.tileY == this.mapComponent.game.settings.fruit.tileY)) {
	    this.mapComponent.awardScore(this.mapComponent.game.settings.fruitKind);
	    this.mapComponent.game.settings.fruitKind = 0;
	    this.mapComponent.game.queueEvent(16, false, null);
	    this.mapComponent.game.queueEvent(7, false, null);
	    this.mapComponent.game.scheduleTask(new Task(2, 2000));
	    SystemData.soundEngine.playSound(5);
	}
	// Clear any pause; only a dot eaten below sets a new one.
	this.pauseTicks = -1;
	int cellType = this.mapComponent.game.settings.grid[this.currentCell];
	// Cell 16 scores with index 0 and pauses 1; cell 20 scores with index 1, pauses 6 and starts
	// the frightened mode below.
	if ((cellType == 16) || (cellType == 20)) {
	    int x = this.posX;
	    int y = this.posY;
	    int type = -1;
	    int direction;
	    // The erase box is offset from the pixel position by the direction of travel, chosen by
	    // comparing dirDx/dirDy with Maze.directions. In case 3 on loadedScreen 2 at tileY 10, a
	    // larger 10x14 box is used unless the previous erase was also case 3.
	    if (this.dirDx == Maze.directions[0][0]) {
		direction = 0;
		y -= 4;
		this.mapComponent.fillTile(x, y, 7, 7, 0);
	    } else if (this.dirDx == Maze.directions[2][0]) {
		direction = 1;
		x += 8;
		y -= 4;
		this.mapComponent.fillTile(x, y, 7, 7, 0);
	    } else if (this.dirDy == Maze.directions[3][1]) {
		direction = 2;
		x += 4;
		y -= 8;
		this.mapComponent.fillTile(x, y, 7, 7, 0);
	    } else {
		direction = 3;
		x += 4;
		if ((direction == this.lastDirection)
			|| (this.mapComponent.loadedScreen != 2) || (this.tileY != 10))
		    this.mapComponent.fillTile(x, y, 7, 7, 0);
		else
		    this.mapComponent.fillTile(x + 3, y - 7, 10, 14, 0);
	    }
	    this.lastDirection = direction;
	    this.mapComponent.game.settings.dotsEaten += 1;
	    // 64 is neither 16 nor 20, so the cell cannot be eaten twice.
	    this.mapComponent.game.settings.grid[this.currentCell] = 64;
	    this.mapComponent.awardScore(cellType == 16 ? 0 : 1);
	    this.pauseTicks = (cellType == 16 ? 1 : 6);
	    this.mapComponent.incrementGhostCounter();
	    this.mapComponent.updateBonusFlags();
	    if (this.pauseTicks == 6) {
		this.mapComponent.game.queueEvent(27, true, null);
		this.mapComponent.game.settings.frightenedTimer = this.mapComponent.game.settings.fruitTimeout;
		this.mapComponent.game.settings.pacman.useAltMask = true;
		this.mapComponent.game.settings.pacman.pendingReverse = true;
		for (int i = 0; i < 4; i++) {
		    this.mapComponent.game.settings.ghosts[i].frightened = true;
		    this.mapComponent.game.settings.ghosts[i].reversePending = true;
		}
		this.mapComponent.game.settings.roundIndex = 0;
		this.mapComponent.game.settings.modeTimer = 0;
		for (int i = 0; i < 4; i++)
		    this.mapComponent.game.settings.ghosts[i].sprite = 17;
		// Snapshot of the grid value at each of the maze's four energizer positions, taken after
		// this cell was set to 64.
		for (int i = 0; i < 4; i++) {
		    int cell = this.mapComponent.tileIndex(
			    this.mapComponent.energizerPositions[this.mapComponent.game.settings.mazeIndex][i][0],
			    this.mapComponent.energizerPositions[this.mapComponent.game.settings.mazeIndex][i][1]);
		    this.mapComponent.game.settings.energizerCells[i] = this.mapComponent.game.settings.grid[cell];
		}
	    }
	}
    }

    public void paint(Graphics graphics)
    {
	// The screen box is 12x12 around the point from tileToScreen. The redraw covers the union of
	// this box and the previous one, plus 1 pixel on each side. Example: prevDrawX 100 and drawX
	// 102 give x 100 and width 14, so 99..114 is redrawn.
	int position[] = this.mapComponent.tileToScreen(this.posX, this.posY);
	this.drawX = (position[0] - 6);
	this.drawY = (position[1] - 6);
	this.positionCached = true;
	int x;
	int width = 12;
	if (this.drawX == this.prevDrawX)
	    x = this.drawX;
	else if (this.drawX > this.prevDrawX) {
	    x = this.prevDrawX;
	    width += this.drawX - this.prevDrawX;
	} else {
	    x = this.drawX;
	    width += this.prevDrawX - this.drawX;
	}
	int y;
	int height = 12;
	if (this.drawY == this.prevDrawY)
	    y = this.drawY;
	else if (this.drawY > this.prevDrawY) {
	    y = this.prevDrawY;
	    height += this.drawY - this.prevDrawY;
	} else {
	    y = this.drawY;
	    height += this.prevDrawY - this.drawY;
	}
	this.mapComponent.drawMazeRegion(graphics, x - 1, y - 1, width + 2, height + 2);
    }

    public void paintPacman(Graphics graphics)
    {
	// Nothing is drawn while a ghost is being eaten or during the last death phase.
	if ((this.mapComponent.game.settings.eatingGhost != 0) || (this.deathPhase == 2))
	    return;
	// Facing 0..3 selects sprite 38, 35, 37 or 39. When state is nonzero and deathPhase has passed
	// 0, sprite 36 itself is drawn.
	int frame = 36;
	if ((this.state == 0) || (this.deathPhase == 0)) {
	    switch (this.direction) {
	    case 0:
		frame += 2;
		break;
	    case 1:
		frame--;
		break;
	    case 2:
		frame++;
		break;
	    case 3:
		frame += 3;
	    }
	}
	if (!this.positionCached) {
	    int position[] = this.mapComponent.tileToScreen(this.posX, this.posY);
	    this.drawX = (position[0] - 6);
	    this.drawY = (position[1] - 6);
	}
	this.positionCached = false;
	// The box drawn now becomes the previous box that paint erases next time.
	this.prevDrawX = this.drawX;
	this.prevDrawY = this.drawY;
	int width = 0;
	int x = this.prevDrawX;
	// The playfield is 196 pixels wide and centred: its left edge is (320 - 196) >> 1 = 62 on wide
	// or rotated screens, else 22. Near either edge, width counts the sprite pixels that fall
	// outside and shrinks the clip; a sprite wholly outside returns early.
	if (this.prevDrawX < (((SystemData.isWideScreen) || (SystemData.isRotated) ? 320
		: 240) - 196 >> 1)) {
	    if (this.prevDrawX - 1 + 14 < (((SystemData.isWideScreen)
		    || (SystemData.isRotated) ? 320 : 240) - 196 >> 1))
		return;
	    width = (((SystemData.isWideScreen) || (SystemData.isRotated) ? 320
		    : 240) - 196 >> 1) - this.prevDrawX;
	    x = ((SystemData.isWideScreen) || (SystemData.isRotated) ? 320
		    : 240) - 196 >> 1;
	} else if (this.prevDrawX > (((SystemData.isWideScreen)
		|| (SystemData.isRotated) ? 320 : 240) - 196 >> 1) + 196 - 12) {
	    if (this.prevDrawX - 1 > (((SystemData.isWideScreen)
		    || (SystemData.isRotated) ? 320 : 240) - 196 >> 1) + 196)
		return;
	    width = 12 - ((((SystemData.isWideScreen) || (SystemData.isRotated) ? 320
		    : 240) - 196 >> 1) + 196 - this.prevDrawX);
	}
	// One-pixel correction so the clip, which starts at x - 1, begins exactly on the edge.
	// Example: a 240 screen with prevDrawX 18 gives width 4 and x 22, then x 23 and width 5, so
	// the clip runs from 22 and is 9 wide.
	if (x - 1 < (((SystemData.isWideScreen) || (SystemData.isRotated) ? 320
		: 240) - 196 >> 1)) {
	    x++;
	    width++;
	}
	// Same correction at the right edge: prevDrawX 210 on a 240 screen gives width 4, then 5, so
	// the clip covers 209..217 and stops at the edge 218.
	if (x - 1 + (12 - width + 2) > ((((SystemData.isWideScreen)
		|| (SystemData.isRotated) ? 320 : 240) - 196 >> 1) + 196))
	    width++;
	graphics.setClip(x - 1, this.prevDrawY - 1, 12 - width + 2, 14);
	// The image is a strip of 14-pixel cells, and shifting it left by frame * 14 puts the wanted
	// cell under the clip. The VCENTER | LEFT anchor centres it vertically on drawY + 6.
	graphics.drawImage(this.mapComponent.game.settings.sprites[frame],
		this.prevDrawX - (this.frame * 14) - 1, this.drawY + 7 - 1, 0x2 | 0x4);
    }
}

/*
 * Drives a booted game frame by frame through the Phone helpers and checks ghost and fruit
 * movement. The tests cover a released ghost leaving by the door into open tiles, a frightened
 * ghost caught and returning as eyes, the timing of the scatter phase, and the fruit's route along
 * its lane and round through the tunnel. The ghosts not under test are passed to Phone.hold.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GhostTest {
    private PacManScreen game;
    private GameSettings settings;

    @Before
    public void play() throws Exception {
        Phone.bootStopped();
        game = Phone.playing();
        settings = game.settings;
    }

    /**
     * The column is masked so that the fruit's exit column 32 reads as column 0, since 32 & 31 =
     * 0.
     */
    private boolean open(int tileX, int tileY) {
        return settings.grid[(tileX & 31) * 32 + tileY] < 192;
    }

    @Test
    public void aGhostLetOutWalksThroughTheDoorIntoTheCorridors() {
        for (int i = 0; i < 3; i++) {
            Phone.hold(settings.ghosts[i]);
        }
        GhostAI ghost = settings.ghosts[3];
        assertEquals(0, ghost.releaseState);
        // State 3 starts walkDoor: the ghost moves to x 128 and then up to y 100, which is tile
        // row 100 >> 3 = 12.
        ghost.releaseState = 3;
        assertTrue(Phone.until(game, 200, () -> ghost.releaseState == 1));
        assertEquals(12, ghost.tileY);
        for (int frame = 0; frame < 40; frame++) {
            Phone.frames(game, 1);
            assertTrue(open(ghost.tileX, ghost.tileY));
        }
        // After forty frames it has left the tile above the door, (16, 12), since 128 >> 3 = 16.
        assertFalse(ghost.tileX == 16 && ghost.tileY == 12);
    }

    @Test
    public void aFrightenedGhostCaughtScoresAndGoesHomeAsEyes() {
        for (int i = 1; i < 4; i++) {
            Phone.hold(settings.ghosts[i]);
        }
        // Code 20 at tile (17, 24) is what turns the ghosts frightened soon after; JoinsTest
        // checks this too.
        settings.grid[17 * 32 + 24] = 20;
        assertTrue(Phone.until(game, 50, () -> settings.ghosts[0].frightened));
        Phone.frames(game, 5);
        int score = settings.score;
        GhostAI ghost = settings.ghosts[0];
        // Putting the ghost on the player's pixel and tile makes the next frame a catch.
        ghost.posX = settings.pacman.posX;
        ghost.posY = settings.pacman.posY;
        ghost.tileX = settings.pacman.tileX;
        ghost.tileY = settings.pacman.tileY;
        ghost.direction = 0;
        ghost.stepX = -1;
        ghost.stepY = 0;
        Phone.frames(game, 1);
        assertEquals(1, settings.eatingGhost);
        assertEquals(score + 20, settings.score);
        // A fatal touch sets player state 1 in JoinsTest, so state 0 here shows the catch did not
        // kill the player.
        assertEquals(0, settings.pacman.state);
        assertTrue(Phone.until(game, 60, () -> ghost.eaten == 1));
        // The eyes walk in to y 124, where walkDoor clears eaten and frightened, and then the
        // ghost walks out again to row 12.
        assertTrue(Phone.until(game, 600, () -> ghost.eaten == 0));
        assertFalse(ghost.frightened);
        assertTrue(Phone.until(game, 200, () -> ghost.releaseState == 1));
        assertEquals(12, ghost.tileY);
    }

    @Test
    public void theScatterPhaseTurnsOnceEvery750Milliseconds() {
        for (int i = 0; i < 4; i++) {
            Phone.hold(settings.ghosts[i]);
        }
        int turns = 0;
        for (int frame = 0; frame < 30; frame++) {
            boolean scatter = settings.scatterPhase;
            Phone.frames(game, 1);
            if (scatter != settings.scatterPhase) {
                turns++;
            }
        }
        // 30 frames of 50 ms make 1500 ms, so a flip every 750 ms gives exactly two.
        assertEquals(2, turns);
    }

    @Test
    public void theFruitLeavesItsLaneForItsFirstCorner() {
        for (int i = 0; i < 4; i++) {
            Phone.hold(settings.ghosts[i]);
        }
        FruitAI fruit = settings.fruit;
        // before it shows, the fruit's tiles follow its pixels from the round's start
        assertEquals(fruit.posX >> 3, fruit.tileX);
        assertEquals(fruit.posY >> 3, fruit.tileY);
        // One short of 70, so the next dot eaten brings the fruit.
        settings.dotsEaten = 69;
        assertTrue(Phone.until(game, 50, () -> settings.fruitKind != 0));
        assertTrue(Phone.until(game, 4000, () -> {
            assertTrue(settings.fruitKind != 0);
            assertTrue(fruit.tileX < 0 || fruit.tileX > 31 || open(fruit.tileX, fruit.tileY));
            // The column may stand outside 0..31 only at the lane's ends; every other tile the
            // fruit passes must be open.
            return fruit.tileX == 11 && fruit.tileY == 18;
        }));
    }

    @Test
    public void aFruitThatRunsIntoATunnelComesRoundAndTurnsAgain() {
        for (int i = 0; i < 4; i++) {
            Phone.hold(settings.ghosts[i]);
        }
        FruitAI fruit = settings.fruit;
        settings.dotsEaten = 69;
        assertTrue(Phone.until(game, 50, () -> settings.fruitKind != 0));
        // heading left through the left edge of its lane, on the way to its first corner
        fruit.posX = 4;
        fruit.tileX = 0;
        fruit.direction = 0;
        fruit.stepX = -1;
        fruit.stepY = 0;
        assertTrue(Phone.until(game, 400, () -> fruit.tileX == 27));
    }
}

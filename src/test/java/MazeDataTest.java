/*
 * Checks every maze layout with a depth-first flood fill over its 32 by 32 grid from one open
 * cell, treating grid values below 192 as passable. It then asserts that each dot or energizer
 * cell (16 or 20) was reached, that their count equals settings.boardEnd, that both door cells are
 * walls and that a cell inside the house stays unreached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MazeDataTest {

    /** Every dot and energizer of each layout can be reached from the start; the house cannot. */
    @Test
    public void everyDotIsReachableAndTheDoorIsClosed() throws Exception {
        Phone.bootStopped();
        GameSettings settings = Phone.newGame().settings;
        Maze maze = settings.pacman.mapComponent;
        for (int layout = 0; layout < 4; layout++) {
            settings.mazeIndex = layout;
            maze.clearBoard(true);
            maze.loadScreen(layout, 0);
            maze.buildMazeImage();
            int[] grid = settings.grid;
            boolean[] reached = new boolean[1024];
            int[] todo = new int[1024];
            int count = 0;
            // A cell index is the first coordinate times 32 plus the second: 16 * 32 + 24 = 536,
            // and 536 >> 5 = 16 and 536 & 31 = 24 recover the two coordinates.
            todo[count++] = 16 * 32 + 24;
            reached[16 * 32 + 24] = true;
            while (count > 0) {
                int cell = todo[--count];
                for (int dir = 0; dir < 4; dir++) {
                    int next = maze.tileIndex((cell >> 5) + Maze.directions[dir][0], (cell & 31) + Maze.directions[dir][1]);
                    // Each cell is marked before it is pushed, so it enters the stack at most once
                    // and the 1024 slots cannot overflow.
                    if (!reached[next] && grid[next] < 192) {
                        reached[next] = true;
                        todo[count++] = next;
                    }
                }
            }
            int collectibles = 0;
            for (int cell = 0; cell < 1024; cell++) {
                if (grid[cell] == 16 || grid[cell] == 20) {
                    collectibles++;
                    assertTrue("layout " + layout + " cell " + cell, reached[cell]);
                }
            }
            assertEquals(settings.boardEnd, collectibles);
            assertTrue(grid[15 * 32 + 13] >= 192 && grid[16 * 32 + 13] >= 192);
            assertFalse(reached[15 * 32 + 15]);
        }
    }
}

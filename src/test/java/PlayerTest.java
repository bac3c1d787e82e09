/*
 * Loads small levels through Game.start, drives 48 ms updates through Game.step with typed key
 * words, then checks fields of the player, the units and the static state in World and Input. That
 * state is shared between tests, so each test reloads a level first.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

/** The jobs of Player, driven as Game drives them, then the rules they rest on. */
public class PlayerTest {

    /**
     * Game.start resets World but not Input.blockInput, which the blocked-poll test sets, so load
     * clears it here.
     */
    private static Player load(boolean scrolling, boolean attack, String... rows) {
        Input.blockInput = false;
        Game.start(Arrays.asList(rows), scrolling, attack);
        return World.player;
    }

    /**
     * Each call is one update, so n calls add 48 * n ms to every stateTimer.
     */
    private static void steps(String keys, int n) {
        for(int i = 0; i < n; i++) Game.step(keys);
    }

    @Test
    public void startsIdleFacingRightUntilResetInput() {
        // P sits in column 1 of row 0, so its centre is 1 * 12 + 6 = 18 and 0 * 12 + 6 = 6.
        Player p = load(false, false, "0P0");
        assertEquals(18, p.x);
        assertEquals(6, p.y);
        assertEquals(0, p.state);
        assertEquals(1, p.facing);
        assertEquals(3, p.lives);
        steps("left", 1);
        assertEquals(16, p.x);
        // After resetInput, a held left no longer moves the player from 16.
        p.resetInput();
        steps("left", 1);
        assertEquals(16, p.x);
    }

    @Test
    public void walksDiagonallySlowerAndStopsAtWalls() {
        // The player starts at 18, 18. One diagonal update at 363 per axis moves it one pixel on
        // each axis. Up-left ends at 6, 6, the minX and minY that start sets.
        Player p = load(false, false, "0000", "0P01", "0000");
        steps("down right", 1);
        assertEquals(363, p.velocityX);
        assertEquals(363, p.velocityY);
        assertEquals(19, p.x);
        assertEquals(19, p.y);
        steps("right", 10);
        assertEquals(29, p.x);
        steps("up left", 30);
        assertEquals(6, p.x);
        assertEquals(6, p.y);
    }

    @Test
    public void runsWithFireInTheFacingDirection() {
        Player p = load(false, false, "P000");
        steps("fire", 2);
        assertEquals(1024, p.velocityX);
        assertEquals(14, p.x);
    }

    @Test
    public void slidesOnIce() {
        // Once right is released, the ice slide loses 128 per update: 512, 384, 256, 128, then 0,
        // when the state drops back to 0.
        Player p = load(false, false, "P5555555");
        steps("right", 4);
        assertEquals(512, p.velocityX);
        steps("", 1);
        assertEquals(384, p.velocityX);
        assertEquals(1, p.state);
        steps("", 3);
        assertEquals(0, p.velocityX);
        assertEquals(0, p.state);
    }

    @Test
    public void slidesDownLedgesSidewaysPushingUnitsAndClimbsUp() {
        // R starts in column 2 at x = 30, so ending at 32 means the sideways slide pushed it 2
        // pixels.
        Player p = load(false, false, "0P00", "04R0", "0400", "0000");
        Unit r = World.units[0];
        steps("down", 2);
        assertEquals(3, p.state);
        steps("right", 2);
        assertEquals(22, p.x);
        assertEquals(32, r.x);
        steps("left", 1);
        assertEquals(20, p.x);
        steps("", 3);
        assertEquals(0, p.state);
        steps("up", 12);
        assertEquals(1, p.state);
        assertEquals(-256, p.velocityY);
    }

    @Test
    public void actionPlaysAndJumpsOverWallsFromEdges() {
        // The 2 tile is an edge, and the 6 tile beyond it is spikes. Landing at x = 38 puts the
        // player past the spikes, and its lives stay at 3.
        Player p = load(false, false, "P2600");
        steps("action", 1);
        assertEquals(4, p.state);
        assertEquals(12, p.anim);
        steps("", 5);
        steps("right", 8);
        assertEquals(14, p.x);
        steps("action", 1);
        assertEquals(2, p.state);
        steps("", 6);
        assertEquals(0, p.state);
        assertEquals(38, p.x);
        assertEquals(3, p.lives);
    }

    @Test
    public void actionStunsKindFourUnitAndCarriesItsTarget() {
        // R is kind 4 with T as its target. The action leaves R stunned in state 6 facing -x, with
        // T moved onto R and marked carried.
        load(false, false, "PR0T");
        steps("right", 1);
        steps("action", 1);
        Unit r = World.units[0], t = World.units[1];
        assertEquals(6, r.state);
        assertEquals(3, r.facing);
        assertEquals(r.x, t.x);
        assertTrue(t.carried);
    }

    @Test
    public void hazardsHurtHoldThenSpareThePlayer() {
        // World.onHazard only takes a life when the state is not 13. Standing on spikes during
        // state 13 therefore costs nothing, but after the hold ends, one more update costs a life.
        Player p = load(false, false, "P66");
        steps("right", 4);
        assertEquals(2, p.lives);
        assertEquals(13, p.state);
        steps("left", 4);
        assertEquals(13, p.state);
        assertEquals(12, p.x);
        steps("", 17);
        assertEquals(0, p.state);
        assertEquals(2, p.lives);
        steps("", 1);
        assertEquals(1, p.lives);
        p = load(false, false, "P7");
        p.lives = 1;
        steps("right", 4);
        assertTrue(World.gameOver);
    }

    @Test
    public void walkInDropsLandsOnUnitAndReturns() {
        // R sits at 42, 42. The drop stops at R's y and stuns it, and the walk-in returns to the
        // starting row, y = 6.
        Player p = load(true, false, "P00000000000", "000000000000", "000000000000", "000R00000000",
            "000000000000", "000000000000", "000000000000", "000000000000");
        steps("action", 1);
        assertEquals(8, p.state);
        assertEquals(9, p.x);
        steps("", 8);
        assertEquals(9, p.state);
        assertEquals(42, p.y);
        assertEquals(6, World.units[0].state);
        steps("", 5);
        assertEquals(10, p.state);
        steps("", 10);
        assertEquals(7, p.state);
        assertEquals(6, p.y);
    }

    @Test
    public void attackRepeatsItsAnimation() {
        // The attack animation finishes once 200 ms have passed, then restarts on the next update
        // while the state stays 12.
        Player p = load(false, true, "P0");
        steps("", 6);
        assertEquals(32, p.anim);
        steps("", 4);
        assertTrue(p.isAnimDone());
        steps("", 1);
        assertFalse(p.isAnimDone());
        assertEquals(12, p.state);
    }

    @Test
    public void directionsCombineAndOppositeKeysCancel() {
        // direction() indexes (dy + 1) * 3 + dx + 1. For example, up-left gives 0 → 4, and
        // left-right gives 4 → -1.
        load(false, false, "P");
        String[] keys = {"up", "right", "down", "left", "up left", "up right", "down left", "down right", "",
            "left right", "up down action"};
        int[] expected = {0, 1, 2, 3, 4, 5, 6, 7, -1, -1, -1};
        for(int i = 0; i < keys.length; i++) {
            Input.typed = keys[i];
            Input.poll();
            assertEquals(keys[i], expected[i], Input.direction());
        }
        assertTrue(Input.isMovePressed());
        assertTrue(Input.isActionPressed());
    }

    @Test
    public void blockedPollDropsDirectionsAndCountsHoldTime() {
        // resetInput leaves poll reporting no keys until setKeyMap installs map 0 again.
        load(false, false, "P").resetInput();
        Input.typed = "up fire action";
        Input.poll();
        assertFalse(Input.isActionPressed() || World.fireHeld);
        Input.setKeyMap(3, 0);
        Input.blockInput = true;
        Input.poll();
        Input.poll();
        assertEquals(2, Input.holdTime);
        assertFalse(Input.isMovePressed());
        assertTrue(Input.isActionPressed() && World.fireHeld);
        Input.blockInput = false;
        Input.poll();
        assertEquals(0, Input.holdTime);
        assertTrue(Input.isMovePressed());
    }

    @Test
    public void wallsAndTheOutsideBlockAndTheCameraStaysInside() {
        // In canMove(1, 13, …), the box's right edge at 24 reaches the wall in column 2. A left of
        // -1 falls in column -1, and a top of 13 reaches row 2; both lie outside the map, so they
        // count as wall.
        Player p = load(false, false, "P01", "000");
        assertTrue(Input.canMove(1, 12, 0, 12, 12));
        assertFalse(Input.canMove(1, 13, 0, 12, 12));
        assertFalse(Input.canMove(3, -1, 0, 12, 12));
        assertFalse(Input.canMove(2, 0, 13, 12, 12));
        p.x = 5;
        assertFalse(Input.isFree(p));
        // For the two-row map, 500 - 48 is clamped to 24 - 96 and then to 0. The 20-column map
        // clamps 440 to 240 - 120 = 120.
        World.centerOn(0, 0);
        assertEquals(0, World.cameraLeft);
        World.centerOn(500, 500);
        assertEquals(0, World.cameraTop);
        World.map = new String[] {"00000000000000000000"};
        World.centerOn(500, 0);
        assertEquals(120, World.cameraLeft);
    }

    @Test
    public void timersEndAnimationsAndAttackHit() {
        // With hitTimer 2, the first update sets attackHit and leaves 1. The second still sets it
        // and leaves 0, and it ends the animation at exactly 200 ms.
        Unit u = new Unit();
        u.playAnim(5, false);
        u.hitTimer = 2;
        u.updateTimers(199);
        assertFalse(u.isAnimDone());
        assertTrue(u.attackHit);
        u.updateTimers(1);
        assertTrue(u.isAnimDone() && u.attackHit);
        u.updateTimers(48);
        assertFalse(u.attackHit);
        assertEquals(0, u.hitTimer);
    }
}

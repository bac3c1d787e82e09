/**
 * A unit on the map: the base of {@link Player} and of every other unit.
 *
 * x and y are the centre of the unit. Every sprite here is one 12x12 tile, and the hitbox,
 * relative to x and y, is that box. Every animation is 4 frames of 50 ms.
 */
public class Unit {

    public int x, y;
    public int width = 12, height = 12;
    /**
     * With the centre at x, the box covers x-6 through x+5.
     */
    public int hitboxX = -6, hitboxY = -6, hitboxW = 12, hitboxH = 12;
    /** Where the body is drawn; it moves with the unit. */
    public int bodyX, bodyY;
    /** 4 is a unit that the player's action stuns. */
    public int kind;
    public int state;
    /** 0 up, 1 +x, 2 down, 3 -x. */
    public int facing;
    public int lives;
    /** The animation playing. */
    public int anim;
    /** Milliseconds in the current state. */
    public int stateTimer;
    /** Updates left while attackHit is true. */
    public int hitTimer;
    public boolean attackHit;
    /** Set once the unit has been moved onto the unit that targets it. */
    public boolean carried;
    /** The y that the walk-in returns to. */
    public int returnY;
    /** The unit that this one carries when it is stunned. */
    public Unit target;
    public int[] path;
    public int pathIndex;
    /** The sprite group in use. */
    public int animGroup;
    /** Milliseconds since the animation started. */
    private int animTime;

    /** Sets up sprite group {@code group}; each group here has one variant. */
    public void initAnimGroup(int group, int variant) {
        // variant is not stored.
        animGroup = group;
    }

    public void setAnimGroup(int group) {
        animGroup = group;
    }

    public void playAnim(int id, boolean loop) {
        playAnim(id, loop, 0);
    }

    /** Starts animation id; transform 2 is mirrored, 0 as drawn. */
    public void playAnim(int id, boolean loop, int transform) {
        // loop and transform are not stored; replaying restarts the 200 ms count.
        anim = id;
        animTime = 0;
    }

    /** All 4 frames of the animation have been shown. */
    public boolean isAnimDone() {
        // 4 frames of 50 ms. The result stays true until the next playAnim.
        return animTime >= 200;
    }

    /**
     * Advances the animation and stateTimer by dt milliseconds. hitTimer counts down by one each
     * update, and attackHit is true while it is above 0.
     */
    public void updateTimers(int dt) {
        animTime += dt;
        stateTimer += dt;
        // Read before the decrement: hitTimer 2 gives attackHit true for two updates and false on
        // the third, leaving hitTimer at 0.
        attackHit = hitTimer > 0;
        if(attackHit) hitTimer--;
    }

    public void setPosition(int x, int y) {
        // The body moves with the position.
        this.x = bodyX = x;
        this.y = bodyY = y;
    }

    /** The unit's box meets the box at left, top of size w, h. */
    public boolean overlaps(int left, int top, int w, int h) {
        // Strict comparisons: boxes that only share an edge do not overlap.
        return left < x + hitboxX + hitboxW && x + hitboxX < left + w
            && top < y + hitboxY + hitboxH && y + hitboxY < top + h;
    }

    /** A plain unit only runs its timers. */
    public void update(int dt) {
        updateTimers(dt);
    }
}

/**
 * The keypad, and the collision tests that movement asks of it.
 *
 * There is no keypad here: {@link Game} hands over each typed line, and its words are the keys
 * held during that update. Button n is the bit 16&lt;&lt;n: 1 right, 2 left, 3 down, 4 up.
 */
public final class Input {

    static final int RIGHT = 32, LEFT = 64, DOWN = 128, UP = 256, ACTION = 16777216;
    /** direction() by (down - up + 1) * 3 + (right - left + 1). */
    private static final int[] DIRECTIONS = {4, 0, 5, 3, -1, 1, 6, 2, 7};

    /** While set, poll drops the direction keys and counts holdTime. */
    public static boolean blockInput;
    /** Polls in a row with blockInput set. */
    public static int holdTime;
    /** The screen's height. */
    public static int screenBottom = World.viewHeight;
    /** The line typed for this update. */
    static String typed = "";
    /** The key map in use, -1 for none. */
    private static int keyMap = -1;
    private static int keys;

    /** Key map 0 maps the typed words to the buttons, and fire to World.fireHeld. */
    public static void setKeyMap(int owner, int map) {
        // owner is not stored; any map but 0 makes poll read no key.
        keyMap = map;
    }

    /** Takes the key map away: poll then reports no key. */
    public static void clearKeyMap(int owner, int map) {
        // Clears whatever map is set, whatever owner or map is passed.
        keyMap = -1;
    }

    /** Reads this update's keys from the typed line. */
    public static void poll() {
        // Keys last a single update: this reset also wipes anything pressButton added.
        keys = 0;
        World.fireHeld = false;
        if(keyMap == 0) {
            // An empty line splits to one empty word; empty, unknown and upper-case words match no
            // key.
            for(String word : typed.trim().split("\\s+")) {
                if(word.equals("right")) keys |= RIGHT;
                else if(word.equals("left")) keys |= LEFT;
                else if(word.equals("down")) keys |= DOWN;
                else if(word.equals("up")) keys |= UP;
                else if(word.equals("action")) keys |= ACTION;
                else if(word.equals("fire")) World.fireHeld = true;
            }
        }
        // Only the directions are dropped; action and fire still count, and holdTime restarts at 0
        // on the first unblocked poll.
        if(blockInput) {
            keys &= ~(RIGHT|LEFT|DOWN|UP);
            holdTime++;
        } else holdTime = 0;
    }

    /** Adds button n to this update's keys. */
    public static void pressButton(int n) {
        // n 1..4 give the directions; ACTION is 16<<20.
        keys |= 16<<n;
    }

    /** Removes the keys in mask from this update's keys. */
    public static void clearPress(int mask) {
        keys &= ~mask;
    }

    /**
     * 0 up, 1 right, 2 down, 3 left, 4 up-left, 5 up-right, 6 down-left, 7 down-right, -1 none.
     * Opposite keys cancel.
     */
    public static int direction() {
        int dx = ((keys & RIGHT) != 0 ? 1 : 0) - ((keys & LEFT) != 0 ? 1 : 0);
        int dy = ((keys & DOWN) != 0 ? 1 : 0) - ((keys & UP) != 0 ? 1 : 0);
        // Up-left gives dx -1, dy -1, index 0, value 4; no key gives index 4, value -1.
        return DIRECTIONS[(dy + 1) * 3 + dx + 1];
    }

    public static boolean isMovePressed() {
        return (keys & (RIGHT|LEFT|DOWN|UP)) != 0;
    }

    public static boolean isActionPressed() {
        return (keys & ACTION) != 0;
    }

    /** The box at left, top of size w, h touches no wall tile. */
    public static boolean canMove(int dir, int left, int top, int w, int h) {
        // floorDiv sends pixel -1 to tile -1, which is outside and counts as wall. The last pixel
        // is left+w-1: left 12, w 12 covers tile 1 only, left 13 reaches tile 2. dir does not
        // change the result.
        for(int ty = Math.floorDiv(top, 12); ty <= Math.floorDiv(top + h - 1, 12); ty++)
            for(int tx = Math.floorDiv(left, 12); tx <= Math.floorDiv(left + w - 1, 12); tx++)
                if(World.tileAt(tx, ty) == 1) return false;
        return true;
    }

    /** u's box at its position touches no wall tile. */
    public static boolean isFree(Unit u) {
        return canMove(u.facing, u.x + u.hitboxX, u.y + u.hitboxY, u.hitboxW, u.hitboxH);
    }

    /** Another unit overlaps u's box. */
    public static boolean isBlocked(Unit u) {
        // Skips u by identity; the player is not in units, so only units are tested.
        for(Unit other : World.units)
            if(other != u && other.overlaps(u.x + u.hitboxX, u.y + u.hitboxY, u.hitboxW, u.hitboxH))
                return true;
        return false;
    }
}

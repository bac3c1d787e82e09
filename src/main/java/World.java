/**
 * The level, its camera and what happens in it.
 *
 * The map holds one character per 12-pixel tile: 0 floor, 1 wall, 2 edge jumped toward +x,
 * 3 edge jumped toward -x, 4 ledge, 5 ice, 6 spikes, 7 hazard; a letter stands on floor.
 * There is no speaker here: a sound or music id is printed as given.
 */
public final class World {

    public static Player player;
    /** Every unit but the player, in the level's reading order. */
    public static Unit[] units = {};
    /** The fire key is held; set by Input.poll. */
    public static boolean fireHeld;
    /** The walk-in: the screen scrolls toward +x. */
    public static boolean scrolling;
    public static boolean inAttackMode;
    /** Set by triggerEnd once the player has no lives left. */
    static boolean gameOver;
    public static int scrollDivisor = 16;
    public static int runDivisor = 12;
    public static int cameraLeft, cameraTop;
    public static int viewWidth = 120, viewHeight = 96;
    /** Keeps the player in minX..maxX, minY..maxY: the map, inset by half a tile. */
    public static boolean boundsOn;
    public static int minX, maxX, minY, maxY;
    /** The map, one string per row of tiles. */
    static String[] map = {};

    /** The code of tile tx, ty; outside the map counts as wall. */
    public static int tileAt(int tx, int ty) {
        // Row length is checked per row, so a short row is wall past its end.
        if(ty < 0 || ty >= map.length || tx < 0 || tx >= map[ty].length()) return 1;
        char c = map[ty].charAt(tx);
        // Only digits 0-7 are codes; any other character is floor.
        return c >= '0' && c <= '7' ? c - '0' : 0;
    }

    /** The code of the tile under pixel x, y. */
    public static int terrainAt(int x, int y) {
        return tileAt(x / 12, y / 12);
    }

    /** Pixel x, y is on a ledge. */
    public static boolean isSolid(int x, int y) {
        return terrainAt(x, y) == 4;
    }

    public static boolean isSlippery(int tx, int ty) {
        return tileAt(tx, ty) == 5;
    }

    public static boolean isSpikes(int tx, int ty) {
        return tileAt(tx, ty) == 6;
    }

    public static boolean isHazard(int tx, int ty) {
        return tileAt(tx, ty) == 7;
    }

    /** Centres the camera on x, y, kept inside the map. */
    public static void centerOn(int x, int y) {
        // max is applied last, so a map narrower than the view gives 0. 20 tiles are 240 px, so
        // left is at most 240-120 = 120.
        cameraLeft = Math.max(0, Math.min(x - viewWidth / 2, map[0].length() * 12 - viewWidth));
        cameraTop = Math.max(0, Math.min(y - viewHeight / 2, map.length * 12 - viewHeight));
    }

    /** Moves each unit that overlaps the player by dx, dy. */
    public static void nudge(int dx, int dy) {
        // Each unit is tested against the player's box once; a moved unit is not tested again
        // against the others.
        for(Unit u : units)
            if(u.overlaps(player.x + player.hitboxX, player.y + player.hitboxY, player.hitboxW, player.hitboxH))
                u.setPosition(u.x + dx, u.y + dy);
    }

    /** Hurts the player unless already held: one life less, and state 13. */
    public static void onHazard() {
        // State 13 guards the loss, so staying on a hazard costs one life until the state changes.
        // The end of the game is left to triggerEnd.
        if(player.state != 13) {
            player.lives--;
            player.state = 13;
        }
    }

    /** The game is over once the player has no lives left. */
    public static void triggerEnd() {
        // Lives at or below 0 end the game; only start clears gameOver.
        if(player.lives <= 0) gameOver = true;
    }

    public static void playSound(int id) {
        System.out.println("sound " + id);
    }

    public static void playMusic(int id) {
        System.out.println("music " + id);
    }
}

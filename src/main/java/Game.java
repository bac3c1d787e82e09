import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Starts the game: {@code java -cp target/classes Game [LEVEL-FILE] [scrolling] [attack]}.
 *
 * There is no screen or keypad here. Each line of standard input is one update of 48 ms, and its
 * words are the keys held during it; after each update the player and every unit are printed.
 */
public final class Game {

    public static void main(String[] args) throws IOException {
        List<String> words = Arrays.asList(args);
        List<String> level;
        // Only args[0] can name a level file, and only when it is not a mode word; otherwise the
        // bundled /level.txt is read.
        if(args.length > 0 && !args[0].equals("scrolling") && !args[0].equals("attack"))
            level = Files.readAllLines(Paths.get(args[0]));
        else
            level = new BufferedReader(new InputStreamReader(Game.class.getResourceAsStream("/level.txt")))
                .lines().collect(Collectors.toList());
        // The mode words count wherever they appear, args[0] included.
        start(level, words.contains("scrolling"), words.contains("attack"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // gameOver is tested before each read, so no line is consumed once the game has ended; end
        // of input also stops the loop.
        for(String line; !World.gameOver && (line = in.readLine()) != null; )
            step(line);
        if(World.gameOver) System.out.println("game over");
        World.player.resetInput();
    }

    /**
     * Loads the level, one string per row, and creates the player at P with 3 lives: in state 7,
     * the walk-in, while scrolling, or in state 12, the attack, in attack mode. R is a unit of kind 4
     * with 1 life, and T a plain unit that is the target of the last R read before it.
     */
    static void start(List<String> level, boolean scrolling, boolean attack) {
        World.map = level.toArray(new String[0]);
        // Tile centres sit at t*12+6, so keeping the centre half a tile inside the map gives
        // bounds 6..size*12-6; a 3x1 map gives maxX 30, maxY 6.
        World.minX = World.minY = 6;
        // Width comes from the first row alone, so every row is taken to be as long as it.
        World.maxX = level.get(0).length() * 12 - 6;
        World.maxY = level.size() * 12 - 6;
        World.boundsOn = true;
        World.scrolling = scrolling;
        World.inAttackMode = attack;
        World.gameOver = false;
        List<Unit> units = new ArrayList<>();
        // A T binds to the nearest R before it in reading order; a T with no R before it finds
        // owner null.
        Unit owner = null;
        for(int ty = 0; ty < level.size(); ty++)
            for(int tx = 0; tx < level.get(ty).length(); tx++) {
                char c = level.get(ty).charAt(tx);
                if("PRT".indexOf(c) < 0) continue;
                // The player is kept in World.player, never in units, and a later P replaces an
                // earlier one.
                Unit u = c == 'P' ? new Player() : new Unit();
                u.setPosition(tx * 12 + 6, ty * 12 + 6);
                if(c == 'P') {
                    World.player = (Player) u;
                    u.lives = 3;
                    if(scrolling) u.state = 7;
                    // Set after the walk-in state, so attack mode wins when both flags are given.
                    if(attack) u.state = 12;
                } else if(c == 'R') {
                    u.kind = 4;
                    u.lives = 1;
                    owner = u;
                    units.add(u);
                } else if(c == 'T') {
                    owner.target = u;
                    units.add(u);
                }
            }
        World.units = units.toArray(new Unit[0]);
    }

    /** Runs one update with the keys of a typed line and prints the player and every unit. */
    static void step(String keys) {
        // Input.poll reads typed, so it is set before any update runs.
        Input.typed = keys;
        Player p = World.player;
        // The player moves first, so the units' updates see its new position.
        p.update(48);
        for(Unit u : World.units) u.update(48);
        System.out.println("player x=" + p.x + " y=" + p.y + " state=" + p.state + " facing=" + p.facing
            + " anim=" + p.anim + " vx=" + p.velocityX + " vy=" + p.velocityY + " lives=" + p.lives);
        for(int i = 0; i < World.units.length; i++) {
            Unit u = World.units[i];
            System.out.println("unit " + i + " kind=" + u.kind + " x=" + u.x + " y=" + u.y + " state=" + u.state
                + " facing=" + u.facing + " anim=" + u.anim);
        }
    }
}

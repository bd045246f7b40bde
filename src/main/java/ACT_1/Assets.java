package ACT_1;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Images, texts, sound and the data tables of the game. Tables are Java arrays; images are PNG
 * resources (loadImage("a/b") reads "/a/b.png"), the longer texts are UTF-8 resources under
 * /text/, and the music is one silent tune under /sound/. Tables read as [stage], [stage + 20]
 * or [stage + 40] hold stages 0 to 3: 1 is the street, 2 the tower (vertical, last), 3 the
 * arena; 0 is padding. The tables that are not indexed by stage (generatorData, sectionMaps,
 * sectionStarts, mapTiles, dialogs) hold the stage last loaded by beginLoading.
 */
public class Assets {
    /**
     * 0 while loading, 2 once drawLoading has finished the bar.
     */
    static int loadStatus;
    static boolean soundOn;

    // ------------------------------------------------------------------ images

    /**
     * [3] is the logo on the logo screen, then the tile sheet of the current stage (32-pixel
     * cells).
     */
    static Image[] commonImages = new Image[4];
    /**
     * [0] side bracket, [1] rule, [2] left half of the menu backdrop, [3] title, [4] a quarter of
     * the backdrop of the prompts, settings and help.
     */
    static Image[] menuImages = new Image[5];
    /**
     * [0] dialog portraits, [1] power-up bar, [2] go arrow.
     */
    static Image[] hudImages = new Image[3];
    static Image[] storyImages = new Image[2];
    /**
     * [0] loading bar, [1] title of the stage being loaded.
     */
    static Image[] loadingImages = new Image[2];
    /**
     * [1] HUD frame, [2] health and energy bars, also the sheet of the charge pad (object 39).
     */
    static Image[] images = new Image[3];
    /**
     * [0] inventory icons, 20x20 each.
     */
    static Image[] propImages = new Image[1];
    /**
     * One sheet per sprite set: 0 player, 1 to 3 enemy kinds 0 to 2, 4 sparks.
     */
    static Image[] spriteImages = new Image[5];
    static Image[] decorImages = new Image[1];
    static Image[] foregroundImages = new Image[1];
    static Image groundImage;
    /**
     * Drawn only where skyInfo[stage] is 2 (the street).
     */
    static Image skyImage;
    /**
     * Drawn only on stage 6, which does not exist, so it stays null.
     */
    static Image cloudImage;
    /**
     * The "goods1" sheet: props, item icons and the shots.
     */
    static Image goodsImage;
    /**
     * Hazard frames (Panel kind 24) and the crusher column (stage object 38).
     */
    static Image image;
    /**
     * Bomb frames (Panel kind 34) and the pillars (stage object 34).
     */
    static Image overlayImage;
    private static Image defaultTitle;

    // ------------------------------------------------------------------ texts

    static final String[] texts = {
        "Yes", "No", "Back", "Toggle", "Press any key", "Turn sound on?", "Exit the game?", "On", "Off", "Sound",
        "", "", "", "", "", "", "", "", "", "",
        "Retry", "The End", "Quit", "", "", "Next:", "", "", "", "",
        "", "Go", "", "Press # to leave", "", "Menu"
    };
    /**
     * 0 to 3 the main menu, 4 unused, 5 to 8 the pause menu.
     */
    static final String[] menuItems = { "Story", "Help", "Settings", "Exit", "", "Resume", "Sound", "Help", "Quit" };
    static final String[] stageNames = { "", "Old Town", "Tower", "Arena" };
    static final String[] stageIntros = { "Night falls on the old town. Take the streets back." };
    /**
     * Read from /text/0.txt to /text/8.txt by loadResources: 0 credits, 3 instructions, 5 story, 6
     * ending, 7 item help (11 lines), 8 about. 1, 2 and 4 are not shipped and stay empty.
     */
    static final String[] textFiles = { "", "", "", "", "", "", "", "", "" };

    // ------------------------------------------------------------------ stages

    /**
     * 18 bytes per stage. 1: 0 = last stage. 2, 3, 4, 5: decoration, object, foreground and
     * trigger set. 6: 1 = map stored row by row. 7: 2 = lightning. 10, 11, 12, 13: hazard,
     * dialog, prop and animated-tile set. 14: not -1 = vertical auto-scroll. 15: not -1 = arena.
     * 17: -1 = fenced. -1 in a set byte means none; 0, 8, 9 and 16 are not read.
     */
    static final byte[] stageInfo = {
        // bytes 0 to 17 of each stage
        0, 1, -1, -1, -1, -1, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, 0, 0, // 0 padding
        0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, 0, -1, // 1 street
        0, 0, -1, -1, -1, -1, 1, 0, 0, 0, -1, -1, 1, -1, 0, -1, 0, 0, // 2 tower
        0, 1, -1, -1, -1, -1, 0, 0, 0, 0, -1, -1, -1, -1, -1, 1, 0, 0, // 3 arena
    };
    /**
     * Map width in pixels.
     */
    static final short[] stageWidths = { 240, 1536, 240, 256 };
    /**
     * [stage] height of the walkable lane, [stage + 20] its top y.
     */
    static final short[] stageStartY = {
        80, 80, 80, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        130, 130, 130, 130, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * [stage] -1 = no tile map; [stage + 20] rows (columns on a vertical map); [stage + 40] y
     * offset of every tile.
     */
    static final byte[] mapInfo = {
        -1, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        0, 10, 8, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * [stage] -1 = no sky, 1 = a band of skyColors[stage], 2 = that band and skyImage; [stage +
     * 20] y of skyImage; [stage + 40] height of the band. Empty map cells show the sky.
     */
    static final byte[] skyInfo = {
        -1, 2, -1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        0, 56, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 96, 0, 96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    static final int[] skyColors = { 0, 7910630, 0, 15114340 };

    // ------------------------------------------------------------------ maps

    /**
     * Street map blocks: 8 columns of 10 tiles each, column by column. Rows 0 to 2 are empty
     * (sky), row 3 is the kerb, -1 is tile 1 mirrored.
     */
    private static final byte[] STREET_A = {
        0, 0, 0, 2, 1, 1, 1, 1, 1, 1, 0, 0, 0, 2, 1, 1, 1, 1, 1, 1,
        0, 0, 0, 2, 1, -1, 1, 1, -1, 1, 0, 0, 0, 2, 1, 1, 1, 1, 1, 1,
        0, 0, 0, 2, 1, 1, 1, 1, 1, 1, 0, 0, 0, 2, -1, 1, 1, -1, 1, 1,
        0, 0, 0, 2, 1, 1, 1, 1, 1, 1, 0, 0, 0, 2, 1, 1, 1, 1, 1, 1
    };
    private static final byte[] STREET_B = {
        0, 0, 0, 2, 1, 1, 1, 1, 1, 1, 0, 0, 0, 2, 1, 1, -1, 1, 1, 1,
        0, 0, 0, 2, 1, 1, 1, 1, 1, 1, 0, 0, 0, 2, 1, 1, 1, 1, 1, -1,
        0, 0, 0, 2, 1, 1, 1, 1, 1, 1, 0, 0, 0, 2, 1, -1, 1, 1, 1, 1,
        0, 0, 0, 2, 1, 1, 1, 1, 1, 1, 0, 0, 0, 2, 1, 1, 1, -1, 1, 1
    };
    /**
     * Tower map blocks: 10 rows of 8 tiles each, row by row; walls (2) on both sides, and across
     * the top row of B, which is the top section.
     */
    private static final byte[] TOWER_A = {
        2, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 2, 2, 1, -1, 1, 1, -1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 2,
        2, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, -1, -1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 2,
        2, 1, -1, 1, 1, -1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 2
    };
    private static final byte[] TOWER_B = {
        2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 2, 2, 1, -1, 1, 1, -1, 1, 2,
        2, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, -1, -1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 2,
        2, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 2
    };
    /**
     * Arena map: 8 columns of 10 tiles, column by column, sky in rows 0 to 2.
     */
    private static final byte[] ARENA = {
        0, 0, 0, 2, 2, 1, 1, 1, 1, 2, 0, 0, 0, 2, 1, 1, 1, 1, 1, 2,
        0, 0, 0, 2, 1, 1, -1, 1, 1, 2, 0, 0, 0, 2, 1, 1, 1, 1, 1, 2,
        0, 0, 0, 2, 1, 1, 1, 1, 1, 2, 0, 0, 0, 2, 1, -1, 1, 1, 1, 2,
        0, 0, 0, 2, 1, 1, 1, 1, 1, 2, 0, 0, 0, 2, 2, 1, 1, 1, 1, 2
    };
    /**
     * Per stage (0 is padding, a copy of 1): which block each section draws, and where each
     * section starts in tiles along the scroll axis (the last entry is the map length).
     */
    private static final byte[][] STAGE_SECTION_MAPS = { { 0, 1, 0, 1, 0, 1 }, { 0, 1, 0, 1, 0, 1 }, { 1, 0 }, { 0 } };
    private static final byte[][] STAGE_SECTION_STARTS = {
        { 0, 8, 16, 24, 32, 40, 48 }, { 0, 8, 16, 24, 32, 40, 48 }, { 0, 10, 20 }, { 0, 8 }
    };
    private static final byte[][][] STAGE_MAP_TILES = {
        { STREET_A, STREET_B }, { STREET_A, STREET_B }, { TOWER_A, TOWER_B }, { ARENA }
    };

    static byte[] sectionMaps = STAGE_SECTION_MAPS[1];
    static byte[] sectionStarts = STAGE_SECTION_STARTS[1];
    static byte[][] mapTiles = STAGE_MAP_TILES[1];
    /**
     * Animated tiles; no stage uses them (stageInfo byte 13 is -1 everywhere).
     */
    static final byte[][][] tileAnims = {};

    // ------------------------------------------------------------------ scenery (set 0 = street)

    /**
     * Decoration image ids (1-based, 0 = the previous image), world x and bottom y.
     */
    static final byte[][] decorIds = { { 1, 0, 0, 0, 0 } };
    static final short[][] decorX = { { 120, 460, 800, 1140, 1400 } };
    static final short[][] decorY = { { 130, 130, 130, 130, 130 } };
    /**
     * Foreground posts, standing on the bottom screen edge.
     */
    static final byte[][] foregroundIds = { { 1, 0, 0 } };
    static final short[][] foregroundX = { { 380, 900, 1350 } };

    // ------------------------------------------------------------------ spawn records

    /**
     * Enemy generators, 14 shorts each: 0 kind, 1 (stats arg 7), 2 x, 3 height, 4 y, 5 (stats arg
     * 5), 6 1 = boss, 7 0 once / 1 keep one alive / 2 timed adds, 8 (stats arg 6), 9 guard, 10
     * power, 11 health, 12 variant, 13 activation: the x the right screen edge reaches, or on the
     * vertical stage the cameraY it scrolls down to (so sorted by it descending there). Record 0
     * is also the template of scripted units (stage objects 36 and 37), so it starts on the
     * ground.
     */
    private static final short[][] STAGE_GENERATORS = {
        {},
        {
            0, 3, 330, 0, 160, -1, 0, 0, 0, 0, 1, 60, 0, 300, // brawler, walks in
            2, 3, 370, -100, 150, -1, 0, 1, 0, 0, 1, 40, 0, 700, // shooter left behind the player
            0, 3, 860, -100, 190, -1, 0, 2, 0, 0, 1, 60, 0, 900, // brawler, more every 500 ticks
            0, 3, 1000, -100, 140, -1, 0, 0, 0, 0, 1, 60, 0, 1050, // brawler
            1, 3, 1360, -150, 170, -1, 1, 0, 0, 2, 3, 300, 0, 1400 // boss
        },
        {
            0, 3, 180, 0, 150, -1, 0, 0, 0, 0, 1, 60, 0, 320,
            2, 3, 200, -100, 200, -1, 0, 0, 0, 0, 1, 40, 0, 240,
            0, 3, 60, -100, 180, -1, 0, 2, 0, 0, 1, 60, 0, 160,
            0, 3, 200, -100, 140, -1, 0, 0, 0, 0, 1, 60, 0, 80,
            1, 3, 160, -150, 170, -1, 1, 0, 0, 2, 3, 300, 0, 20 // boss near the top
        },
        {
            0, 3, 200, 0, 160, -1, 0, 0, 0, 0, 1, 60, 0, 60,
            2, 3, 230, -100, 140, -1, 0, 0, 0, 0, 1, 40, 0, 120,
            0, 3, 30, -100, 190, -1, 0, 2, 0, 0, 1, 60, 0, 200
        }
    };
    static short[] generatorData = STAGE_GENERATORS[1];

    /**
     * Triggers, 13 shorts each: 0 target stage, 1 x, 2 height (also the cameraY to reach), 3 y, 4
     * width, 5 height of the area to stand in, 6 to 10 the checkpoint (player x + 50, cameraX,
     * generator, trigger and dialog index), 11 1 = only once no enemy is left, 12 1 = ask first.
     */
    static final short[][] triggerData = { { 3, 1150, 0, 130, 40, 80, 100, 0, 0, 0, 0, 1, 1 } };
    static final short[][] triggerMarks = { { 1150, 130 } };
    /**
     * Containers, 4 shorts each: x, y, unused, the item inside (1 heal, 2 to 4 books, 5 score, 6
     * and 7 weapons). Set 1 is the tower's.
     */
    static final short[][] propData = {
        { 300, 150, 0, 1, 420, 190, 0, 2, 540, 160, 0, 3, 660, 180, 0, 4, 780, 150, 0, 5, 900, 190, 0, 6, 1000, 170, 0, 7 },
        { 80, 150, 0, 1, 170, 190, 0, 5 }
    };
    /**
     * Hazards, 5 shorts each: spawn x, placed x, y, 0 left / 1 right / 2 in place, speed.
     */
    static final short[][] hazardData = { { 540, 520, 175, 2, 1 } };
    /**
     * Stage objects, 5 shorts each: x, height, y, type 32 to 39, extra (34 group, 36 event row,
     * 37 animTable row).
     */
    static final short[][] objectData = {
        {
            340, 0, 150, 32, 0, // enemy trap
            440, 0, 110, 36, 1, // ambush: three units walk in from x 413
            600, 0, 150, 34, 0, // pillar group 0
            720, 0, 160, 35, 0, // bomb drop
            820, 0, 170, 37, 0, // runners from both edges
            960, -30, 120, 38, 0, // crusher, retracts to -30
            1080, 0, 180, 39, 0 // charge pad
        }
    };
    /**
     * Members of a type-34 group, 3 shorts each: dx, dy, ticks before it shows.
     */
    static final short[][] objectGroups = { { 0, 0, 0, 40, 30, 6, 80, 10, 12 } };
    /**
     * Player x at which each dialog of the set opens, ascending.
     */
    static final short[][] dialogTriggers = { { 150 } };
    /**
     * Dialog entries: a speaker digit (0 left, 1 or 2 right) and up to three lines.
     */
    private static final String[][][] STAGE_DIALOGS = {
        {},
        {
            {
                "0Where is everyone?\nThe street is empty.",
                "1You came back!\nThe gangs took the district.\nNobody goes out at night.",
                "0Then I take it back,\none street at a time."
            }
        },
        {},
        {}
    };
    static String[][] dialogs = STAGE_DIALOGS[1];

    // ------------------------------------------------------------------ fighting and objects

    /**
     * Width and height of enemy kinds 0 to 2.
     */
    static final short[][] enemySizes = { { 30, 56 }, { 40, 76 }, { 30, 56 } };
    /**
     * Result screen: [0] to [3] thresholds of the stage tallies, [4] to [7] the bonus amounts.
     */
    static final short[] bonusTable = { 5, 100, 120, 0, 1, 1, 1, 20 };
    /**
     * Per sprite set, attacks 0 to 4: base damage at [n * 2], stun at [n * 2 + 1].
     */
    static final short[][] attackTable = {
        { 10, 4, 12, 4, 18, 15, 16, 10, 30, 15 },
        { 14, 5, 14, 5, 14, 5, 14, 5, 14, 5 },
        { 24, 8, 24, 8, 24, 8, 24, 8, 24, 8 },
        { 10, 4, 10, 4, 10, 4, 10, 4, 10, 4 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
    };
    /**
     * Attack boxes {x, y, w, h} relative to posX (forward) and posY, per set and attack: the
     * player's 0 jab, 1 kick, 2 finisher, 3 low-health rush, 4 spin (both sides).
     */
    static final int[][][] hitBoxes = {
        { { 0, -12, 32, 14 }, { 0, -12, 34, 14 }, { -4, -14, 40, 18 }, { -10, -14, 48, 18 }, { -34, -16, 68, 20 } },
        { { 0, -12, 30, 14 } },
        { { 0, -14, 40, 18 } },
        { { 0, -12, 24, 14 } },
        { { 0, 0, 0, 0 } }
    };
    /**
     * Body width per set, keeping the player inside the map.
     */
    static final short[][] widths = { { 30 }, { 30 }, { 40 }, { 30 }, { 0 } };
    /**
     * Height change per knock-down frame: up and back down, summing to 0 with or without the first
     * entry (a knock-down from the hurt state starts at frame 1).
     */
    static final byte[][] steps = { { 0, -10, -8, -4, 4, 8, 10, 0 } };
    private static final short[] NO_ZONE = { 0, 0 };
    /**
     * Per Panel kind, a {w, h} box: hazards (kind 24) leave play once theirs is off screen.
     */
    static final short[][] zoneTable = {
        NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE,
        NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE, NO_ZONE,
        { 27, 23 }
    };
    private static final short[][] NO_SUPPLY = { { 0, 0, 0, 0, 0, 0 } };
    /**
     * Per Panel kind: [kind][0][4] damage and [5] stun; kind 10 is the enemy shot.
     */
    static final short[][][] supplyTable = {
        NO_SUPPLY, NO_SUPPLY, NO_SUPPLY, NO_SUPPLY, NO_SUPPLY, NO_SUPPLY, NO_SUPPLY, NO_SUPPLY, NO_SUPPLY, NO_SUPPLY,
        { { 0, 0, 0, 0, 18, 10 } }
    };
    /**
     * Damage of Panel types 7 to 9 at [type - 7].
     */
    static final short[] damageTable = { 20, 25, 30 };
    /**
     * Three values per stage-object type 32 to 39, all 0.
     */
    static final short[][] statTable = new short[40][3];
    /**
     * Stage object 37: {tick 0 to 29, side (0 left, 1 right), y} for each runner.
     */
    static final short[][] animTable = { { 4, 0, 150, 12, 1, 190, 20, 0, 170 } };

    // ------------------------------------------------------------------ sprite sets

    /**
     * Player and enemy frame rectangles {sx, sy, w, h} by id - 1: 1 torso, 2 legs, 3 legs apart,
     * 4 arm, 5 lying body, 6 leaning torso, 7 bent legs, 8 head, 9 raised arm, 10 kicking leg.
     */
    private static final short[][] BODY_RECTS = {
        { 0, 0, 18, 26 }, { 0, 0, 14, 18 }, { 0, 0, 24, 18 }, { 0, 0, 20, 6 }, { 0, 0, 44, 12 },
        { 0, 0, 22, 22 }, { 0, 0, 22, 10 }, { 0, 0, 12, 12 }, { 0, 0, 6, 20 }, { 0, 0, 24, 8 }
    };
    /**
     * Poses: groups of {sheet, frame id, dx, dy} facing right, dy up from the feet. 0 stand, 1
     * breathe, 2 and 3 walk, 4 wind-up, 5 punch, 6 uppercut, 7 kick, 8 hurt, 9 lying, 10 crouch,
     * 11 arm out (shooting), 12 legs tucked (in the air), 13 both arms out (spin).
     */
    private static final short[][] BODY_POSES = {
        { 0, 8, -6, -56, 0, 1, -9, -44, 0, 2, -7, -18 },
        { 0, 8, -6, -55, 0, 1, -9, -43, 0, 2, -7, -18 },
        { 0, 8, -5, -56, 0, 1, -8, -44, 0, 3, -12, -18 },
        { 0, 8, -7, -56, 0, 1, -10, -44, 0, 2, -7, -18 },
        { 0, 8, -10, -55, 0, 1, -12, -43, 0, 3, -12, -18 },
        { 0, 8, -4, -56, 0, 1, -7, -44, 0, 3, -12, -18, 0, 4, 9, -40 },
        { 0, 8, -4, -58, 0, 1, -7, -46, 0, 3, -12, -18, 0, 9, 8, -64 },
        { 0, 8, -9, -56, 0, 1, -11, -44, 0, 2, -9, -18, 0, 10, 4, -16 },
        { 0, 8, -16, -52, 0, 6, -14, -40, 0, 2, -7, -18 },
        { 0, 8, -34, -12, 0, 5, -22, -12 },
        { 0, 8, -6, -44, 0, 6, -11, -32, 0, 7, -11, -10 },
        { 0, 8, -6, -56, 0, 1, -9, -44, 0, 2, -7, -18, 0, 4, 9, -36 },
        { 0, 8, -6, -56, 0, 1, -9, -44, 0, 7, -11, -18 },
        { 0, 8, -6, -56, 0, 1, -9, -44, 0, 3, -12, -18, 0, 4, 9, -40, 0, 4, -29, -40 }
    };
    /**
     * The heavy enemy (kind 1): the same parts and poses, larger.
     */
    private static final short[][] HEAVY_RECTS = {
        { 0, 0, 26, 36 }, { 0, 0, 20, 24 }, { 0, 0, 32, 24 }, { 0, 0, 28, 8 }, { 0, 0, 60, 16 },
        { 0, 0, 30, 30 }, { 0, 0, 30, 14 }, { 0, 0, 16, 16 }, { 0, 0, 8, 28 }, { 0, 0, 32, 10 }
    };
    private static final short[][] HEAVY_POSES = {
        { 0, 8, -8, -76, 0, 1, -13, -60, 0, 2, -10, -24 },
        { 0, 8, -8, -75, 0, 1, -13, -59, 0, 2, -10, -24 },
        { 0, 8, -7, -76, 0, 1, -12, -60, 0, 3, -16, -24 },
        { 0, 8, -9, -76, 0, 1, -14, -60, 0, 2, -10, -24 },
        { 0, 8, -14, -75, 0, 1, -17, -59, 0, 3, -16, -24 },
        { 0, 8, -5, -76, 0, 1, -10, -60, 0, 3, -16, -24, 0, 4, 13, -54 },
        { 0, 8, -5, -78, 0, 1, -10, -62, 0, 3, -16, -24, 0, 9, 12, -90 },
        { 0, 8, -12, -76, 0, 1, -15, -60, 0, 2, -12, -24, 0, 10, 6, -22 },
        { 0, 8, -22, -70, 0, 6, -19, -54, 0, 2, -10, -24 },
        { 0, 8, -46, -16, 0, 5, -30, -16 },
        { 0, 8, -8, -58, 0, 6, -15, -44, 0, 7, -15, -14 },
        { 0, 8, -8, -76, 0, 1, -13, -60, 0, 2, -10, -24, 0, 4, 13, -50 },
        { 0, 8, -8, -76, 0, 1, -13, -60, 0, 7, -15, -24 }
    };
    /**
     * Sparks: 1 to 3 squares of growing size, 4 a chip. Poses 0 to 2 one square, 3 and 4
     * scattered chips.
     */
    private static final short[][] SPARK_RECTS = { { 0, 0, 8, 8 }, { 0, 0, 16, 16 }, { 0, 0, 24, 24 }, { 0, 0, 6, 6 } };
    private static final short[][] SPARK_POSES = {
        { 0, 1, -4, -4 },
        { 0, 2, -8, -8 },
        { 0, 3, -12, -12 },
        { 0, 4, -9, -6, 0, 4, 3, -8, 0, 4, -3, 0 },
        { 0, 4, -16, -14, 0, 4, 10, -16, 0, 4, -14, 4, 0, 4, 8, 2 }
    };

    private static final byte[] STAND = { 0 };
    /**
     * Player poses per state: 0 idle, 1 walk, 2 shoot, 4 hurt, 5 knocked down (as long as
     * steps[0]), 6 down, 7 drop-in, 8 charge, 9 to 12 combo hits, 13 low-health rush, 14 spin, 15
     * pick-up, 16 rush at low health, 24 run, 25 dash attack; the others stand.
     */
    private static final byte[][] PLAYER_FRAMES = {
        { 0, 0, 0, 1, 1, 1 }, { 2, 2, 3, 3 }, { 11, 11, 11, 0 }, STAND, { 8, 8, 8, 8 },
        { 8, 12, 12, 9, 9, 9, 9, 10 }, { 9 }, { 12 }, { 10, 10, 12, 12, 12, 12 }, { 4, 5, 5, 0 },
        { 4, 7, 7, 0 }, { 4, 4, 6, 6, 0 }, { 10, 6, 6, 0 }, { 13, 13, 13, 13, 13, 13 }, { 13, 5, 13, 5, 13, 5 },
        { 10, 10, 0 }, { 12, 13, 12, 13, 12, 13 }, STAND, STAND, STAND, STAND, STAND, STAND, STAND, { 2, 3 },
        { 12, 7, 7, 7, 12 }
    };
    /**
     * Enemy poses per state: 0 idle, 1 walk, 2 attack (the hit lands on the middle frame), 3 as
     * idle, 4 hurt, 5 knocked down, 6 dying, 7 dropping in.
     */
    private static final byte[][] BRAWLER_FRAMES = {
        { 0, 0, 1, 1 }, { 2, 2, 3, 3 }, { 4, 4, 5, 5, 0 }, STAND, { 8, 8, 8, 8 }, { 8, 12, 12, 9, 9, 9, 9, 9, 9, 10 },
        { 9 }, { 12 }
    };
    private static final byte[][] HEAVY_FRAMES = {
        { 0, 0, 1, 1 }, { 2, 2, 3, 3 }, { 4, 4, 4, 5, 5, 5, 0 }, STAND, { 8, 8, 8, 8 },
        { 8, 12, 12, 9, 9, 9, 9, 9, 9, 10 }, { 9 }, { 12 }
    };
    private static final byte[][] SHOOTER_FRAMES = {
        { 0, 0, 1, 1 }, { 2, 2, 3, 3 }, { 10, 11, 11, 11, 0 }, STAND, { 8, 8, 8, 8 },
        { 8, 12, 12, 9, 9, 9, 9, 9, 9, 10 }, { 9 }, { 12 }
    };
    /**
     * Spark kinds: 1 hit burst, 3 container break; 0 and 2 are short flashes.
     */
    private static final byte[][] SPARK_FRAMES = { { 0, 1, 0 }, { 0, 1, 2, 1 }, { 1, 2 }, { 3, 3, 4, 4 } };

    /**
     * [set][state] pose sequence, one pose per animation frame.
     */
    static final byte[][][] frames = { PLAYER_FRAMES, BRAWLER_FRAMES, HEAVY_FRAMES, SHOOTER_FRAMES, SPARK_FRAMES };
    /**
     * [set][pose] pieces {sheet, frame id, dx, dy}.
     */
    static final short[][][] animData = { BODY_POSES, BODY_POSES, HEAVY_POSES, BODY_POSES, SPARK_POSES };
    /**
     * [set][frame id - 1] {sx, sy, w, h} in spriteImages[set].
     */
    static final short[][][] frameRects = { BODY_RECTS, BODY_RECTS, HEAVY_RECTS, BODY_RECTS, SPARK_RECTS };
    /**
     * GameCanvas copies animData[0][i + 7][2] into it when a new game starts.
     */
    static final short[] actionFrames = new short[4];
    /**
     * The player's hit frames, one row per attack, indexed by frame: 0 combo 1, 1 combo 2, 2 combo
     * 3, 3 combo 4 and the dash attack, 4 the rush, 6 combo 1 charged, 7 dash attack charged, 8
     * the frame that fires a shot. Row 5 is not used.
     */
    static final byte[][][] flags = {
        {
            { 0, 1, 0, 0 }, { 0, 1, 0, 0, 0 }, { 0, 0, 1, 0, 0 }, { 0, 0, 1, 0, 0 }, { 0, 0, 0, 1, 0, 0 }, { 0 },
            { 0, 0, 1, 0, 0 }, { 0, 0, 1, 0, 0 }, { 0, 1, 0, 0 }
        }
    };
    /**
     * The player with a weapon: 0 to 2 idle per weapon kind, 3 to 5 walk, 6 shoot (as long as
     * flags[0][8]).
     */
    static final byte[][] sprites = { { 11, 11, 0, 0 }, { 11, 11, 0, 0 }, { 11, 11, 0, 0 }, { 2, 2, 3, 3 },
        { 2, 2, 3, 3 }, { 2, 2, 3, 3 }, { 11, 11, 11, 0 } };
    /**
     * The charged player: 0 idle, 1 walk, 2 run, 3 combo hits, 4 hurt, 5 dash attack, 6 pick-up.
     */
    static final byte[][] charFrames = { { 13, 13, 0, 0 }, { 2, 2, 3, 3 }, { 2, 3 }, { 4, 5, 6, 6, 0 }, { 8, 8, 8, 8 },
        { 12, 7, 7, 7, 12 }, { 10, 10, 13 } };
    /**
     * Scripted player path of stage s at [s + 1]: states (0 idle, 1 walk, 9 attack) in the first
     * half, directions (0 left, 1 right, 2 and 3 up, 4 and 5 down) in the second. One more
     * direction closes the row: steer reads it with the state -1 that ends the path. Only the arena
     * (stage 3) has one.
     */
    static final byte[][] tiles = {
        {}, {}, {}, {},
        {
            0, 1, 1, 1, 9, 9, 0, 1, 1, 9, 1, 1, 1, 9, 9, 0, 1, 1, 1, 9, 0, 1, 1, 9,
            9, 1, 1, 0, 9, 1, 9, 1, 9, 0, 1, 1, 9, 9, 0, 1, 9, 1, 9, 1, 9, 0, 9, 0,
            1, 1, 1, 1, 1, 1, 1, 3, 3, 1, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
            1, 2, 2, 1, 1, 4, 0, 0, 0, 0, 1, 1, 1, 1, 1, 3, 1, 5, 0, 0, 0, 1, 1, 1,
            1
        }
    };
    /**
     * Another path (states, directions, then a third unused part of the same length) for
     * Actor.moveAlongPath.
     */
    static final byte[] script = { 0, 1, 1, 1, 0, 0 };

    // ------------------------------------------------------------------ work

    private static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Graphics.drawRegion transforms for the game's codes 0 plain, 1 mirror, 2 flip, 3 both.
     */
    private static final int[] TRANSFORMS = {
        javax.microedition.lcdui.game.Sprite.TRANS_NONE, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
        javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, javax.microedition.lcdui.game.Sprite.TRANS_ROT180
    };
    private static final Random RANDOM = new Random();
    private static Player tune;
    private static boolean tuneFailed;

    public Assets() {
    }

    void loadLogo() {
        commonImages[3] = loadImage("logo");
    }

    /**
     * Text files and every image drawn before a stage loads; the tables are built in.
     */
    void loadResources() {
        for (int i = 0; i < textFiles.length; i++) {
            textFiles[i] = readText("/text/" + i + ".txt");
        }
        images[1] = loadImage("hud/frame");
        images[2] = loadImage("hud/bars");
        hudImages[0] = loadImage("hud/portraits");
        hudImages[1] = loadImage("hud/promote");
        hudImages[2] = loadImage("hud/arrow");
        storyImages[0] = loadImage("story/story0");
        storyImages[1] = loadImage("story/story1");
        loadingImages[0] = loadImage("loading");
        defaultTitle = loadImage("title");
        loadingImages[1] = defaultTitle;
        propImages[0] = loadImage("props");
        goodsImage = loadImage("goods1");
        image = loadImage("objects/image");
        overlayImage = loadImage("objects/overlay");
        for (int i = 0; i < spriteImages.length; i++) {
            spriteImages[i] = loadImage("sprites/set" + i);
        }
    }

    void loadMenuImages() {
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = loadImage("mainmenu/M" + i);
        }
    }

    /**
     * For a stage load (loadTarget STATE_GAME) loads stage nextStage at once; any other load shows
     * the common title.
     */
    void beginLoading(int newState, int subState) {
        if (GameCanvas.loadTarget == GameCanvas.STATE_GAME) {
            loadStage(GameCanvas.nextStage);
        } else {
            loadingImages[1] = defaultTitle;
        }
    }

    void loadStageTitle() {
        loadingImages[1] = stageTitle(GameCanvas.nextStage);
    }

    /**
     * The title picture of stage s.
     */
    private static Image stageTitle(int s) {
        return loadImage("stage/title" + s);
    }

    /**
     * Images of stage s, and its generators, map and dialogs in the tables that are not indexed
     * by stage. The sky picture, decorations and foreground are loaded only for a stage that
     * draws them.
     */
    private void loadStage(int s) {
        loadingImages[1] = stageTitle(s);
        commonImages[3] = loadImage("stage/tiles" + s);
        groundImage = loadImage("stage/ground" + s);
        if (skyInfo[s] == 2) {
            skyImage = loadImage("stage/sky" + s);
        }
        if (stageInfo[s * 18 + 2] != -1) {
            decorImages[0] = loadImage("stage/decor" + s);
        }
        if (stageInfo[s * 18 + 4] != -1) {
            foregroundImages[0] = loadImage("stage/fore" + s);
        }
        generatorData = STAGE_GENERATORS[s];
        sectionMaps = STAGE_SECTION_MAPS[s];
        sectionStarts = STAGE_SECTION_STARTS[s];
        mapTiles = STAGE_MAP_TILES[s];
        dialogs = STAGE_DIALOGS[s];
    }

    static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            System.out.println("load image " + name + ": " + e);
            return null;
        }
    }

    /**
     * A UTF-8 text resource, or "" when it is missing.
     */
    private static String readText(String path) {
        try {
            InputStream in = Assets.class.getResourceAsStream(path);
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            System.out.println("read text " + path + ": " + e);
            return "";
        }
    }

    /**
     * Splits on '\n' and drops '\r'; a final newline adds no empty line.
     */
    static String[] splitLines(String text) {
        if (text == null) {
            return new String[0];
        }
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            count--;
        }
        String[] lines = new String[count];
        int start = 0;
        for (int n = 0; n < count; n++) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.indexOf('\r') >= 0) {
                StringBuffer kept = new StringBuffer(line.length());
                for (int i = 0; i < line.length(); i++) {
                    if (line.charAt(i) != '\r') {
                        kept.append(line.charAt(i));
                    }
                }
                line = kept.toString();
            }
            lines[n] = line;
            start = end + 1;
        }
        return lines;
    }

    // ------------------------------------------------------------------ drawing

    /**
     * Copies the source rectangle (sx, sy, w, h) of img to (dx, dy), top-left anchored, with the
     * game's transform t: 0 plain, 1 mirrored, 2 flipped, 3 both.
     */
    static void drawRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy, int t, Image img) {
        g.drawRegion(img, sx, sy, w, h, TRANSFORMS[t], dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A bar w pixels wide; nothing when w <= 0.
     */
    static void drawBar(Graphics g, int sx, int sy, int w, int h, int dx, int dy, int t, Image img) {
        if (w <= 0) {
            return;
        }
        drawRegion(g, sx, sy, w, h, dx, dy, t, img);
    }

    /**
     * Small text drawn at four one-pixel offsets in outline, then in color. align 1 centres it on
     * the screen (x is ignored), 0 draws it at x.
     */
    static void drawText(Graphics g, String text, int x, int y, int color, int outline, int align) {
        if (text == null) {
            return;
        }
        g.setFont(FONT);
        if (align == 1) {
            x = (GameCanvas.SCREEN_WIDTH - FONT.stringWidth(text)) / 2;
        }
        int anchor = Graphics.TOP | Graphics.LEFT;
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * White text outlined in black at x, y; every style draws the same (the HUD passes 3).
     */
    static void drawText(Graphics g, String text, int x, int y, int style) {
        drawText(g, text, x, y, 16777215, 0, 0);
    }

    /**
     * Full-screen backdrop: menuImages[4] mirrored into the four quarters, or a dark fill before
     * it is loaded.
     */
    static void drawBackground(Graphics g) {
        g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
        if (menuImages[4] == null) {
            g.setColor(2635856);
            g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
            return;
        }
        for (int i = 0; i < 4; i++) {
            drawRegion(g, 0, 0, 120, 160, i % 2 * 120, i / 2 * 160, i, menuImages[4]);
        }
    }

    /**
     * Whether the rectangle overlaps the 240x320 screen.
     */
    static boolean isOnScreen(int x, int y, int w, int h) {
        return x < GameCanvas.SCREEN_WIDTH && x + w > 0 && y < GameCanvas.SCREEN_HEIGHT && y + h > 0;
    }

    static int random() {
        return RANDOM.nextInt();
    }

    // ------------------------------------------------------------------ sound (the int arguments are call-site trace ids)

    /**
     * The one player over the silent tune, created on first use; null when the device has no
     * audio.
     */
    private static Player tunePlayer() {
        if (tune == null && !tuneFailed) {
            try {
                InputStream in = Assets.class.getResourceAsStream("/sound/tune.wav");
                tune = Manager.createPlayer(in, "audio/x-wav");
                tune.realize();
                tune.prefetch();
            } catch (Exception e) {
                System.out.println("sound: " + e);
                tune = null;
                tuneFailed = true;
            }
        }
        return tune;
    }

    /**
     * Turns sound on and loops the tune.
     */
    static void playMusic(int traceId) {
        soundOn = true;
        try {
            Player player = tunePlayer();
            if (player != null) {
                player.stop();
                player.setLoopCount(-1);
                player.start();
            }
        } catch (Exception e) {
            System.out.println("play music: " + e);
        }
    }

    /**
     * Stops playback; off also turns sound off, otherwise it is only paused (while hidden).
     */
    static void setSound(boolean off, int traceId) {
        if (off) {
            soundOn = false;
        }
        try {
            if (tune != null) {
                tune.stop();
            }
        } catch (Exception e) {
            System.out.println("set sound: " + e);
        }
    }

    /**
     * Plays the tune once when sound is on.
     */
    static void playSound(int traceId) {
        if (!soundOn) {
            return;
        }
        try {
            Player player = tunePlayer();
            if (player != null) {
                player.stop();
                player.setMediaTime(0);
                player.setLoopCount(1);
                player.start();
            }
        } catch (Exception e) {
            System.out.println("play sound: " + e);
        }
    }
}

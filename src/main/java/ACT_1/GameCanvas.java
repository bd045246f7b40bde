/*
 * Runs the whole game on one full-screen MIDP canvas whose own thread loops in run: each pass
 * reads the latest key in updateInput, advances the current screen in updateFrame, then repaints
 * and sleeps out the rest of frameDelay. gameState picks the top-level screen; inside STATE_GAME,
 * mode picks the in-game screen and pauseState the pause submenu. setState writes all three and
 * loads what some screens need; resumeFromInterrupt also restores gameState. Nearly all data is
 * static: fixed object pools are allocated once, cleared per stage by resetPools, and filled by
 * the spawn methods as the camera reaches records in the Assets tables; updateGame moves them and
 * drawObjects paints them in depth order. Counters such as cursor, timer, phase, animOffset and
 * slideOffset are shared by many screens, so each screen resets them on entry.
 */
package ACT_1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	/**
	 * Top-level screen, one of the STATE_ values; -1 before the constructor runs. run keeps
	 * looping only while it is 0 or more, so setState(-1, ...) from the exit prompt ends the
	 * thread and destroys the app.
	 */
	static int gameState = -1;
	static final int STATE_EXIT_CONFIRM = 0;
	static final int STATE_LOGO = 1;
	static final int STATE_SOUND_PROMPT = 2;
	static final int STATE_SPLASH = 3;
	static final int STATE_MENU = 4;
	static final int STATE_LOADING = 5;
	static final int STATE_GAME = 6;
	static final int STATE_EXIT = 7;
	static final int STATE_FADE_OUT = 8;
	static final int STATE_PAUSED = 9;
	/**
	 * Menu sub-screen shown while gameState is STATE_MENU, one of the MENU_ values, or -1 for the
	 * main list. drawGame and drawScene also read it and skip the HUD when it is 1.
	 */
	static int savedState = -1;
	static final int MENU_STORY = 0;
	static final int MENU_SETTINGS = 2;
	static final int MENU_HELP = 1;
	static final int MENU_ABOUT = 5;
	static final int MENU_EXIT = 3;
	static int helpPage = 0;
	static final int HELP_LIST = 0;
	static final int HELP_INSTRUCTIONS = 1;
	static final int HELP_GOODS = 2;
	static final int HELP_ABOUT = 3;
	static final int ENABLED = 1;
	/**
	 * In-game screen, one of the MODE_ values; only meaningful while gameState is STATE_GAME, and
	 * written only by setState.
	 */
	static int mode = -1;
	static final int MODE_PLAY = 0;
	static final int MODE_PAUSE = 1;
	static final int MODE_CHECKPOINT = 2;
	static final int MODE_DIALOG = 3;
	static final int MODE_BOSS_DOWN = 4;
	static final int MODE_RESULT = 5;
	static final int MODE_GAME_OVER = 6;
	static final int MODE_IDLE = 7;
	static final int MODE_WIPE = 8;
	static final int MODE_ENDING = 10;
	static final int MODE_STAGE_INTRO = 11;
	/**
	 * Pause submenu, one of the PAUSE_ values, or -1 while the four-item pause list is shown;
	 * drawPauseMenu sets it from savedCursorValue once the closing animation ends.
	 */
	static int pauseState = -1;
	static final int PAUSE_RESUME = 0;
	static final int PAUSE_SOUND = 1;
	static final int PAUSE_HELP = 2;
	static final int PAUSE_QUIT = 3;
	static int pendingState = -1;
	/**
	 * Cursor row recorded when a menu or pause item is confirmed. updateSelectionAnim and
	 * drawPauseMenu use it as the sub-screen number, and the back keys restore cursor from it so
	 * the list reopens on the same row.
	 */
	static int savedCursorValue;
	static Assets assets = new Assets();
	static Actor player = new Actor();
	/**
	 * Fixed pools; a slot is free when its state is -1 and findFreeIndex hands out the lowest free
	 * slot. The nine pools listed by sortObjects hold 109 slots, which with the player fills the
	 * 110-entry sort arrays exactly, so enlarging any of them also needs those arrays enlarged.
	 */
	static Enemy[] enemies = new Enemy[20];
	static Panel[] playerShots = new Panel[8];
	static Panel[] enemyShots = new Panel[8];
	static Panel[] particles = new Panel[15];
	static Panel[] hazards = new Panel[10];
	static Prize[] props = new Prize[8];
	static Prize[] triggers = new Prize[3];
	static StageScreen[] stageObjects = new StageScreen[20];
	static Effects[] pickupEffects = new Effects[10];
	static Effects[] extraEffects = new Effects[10];
	/**
	 * Ten generator rows of five ints: [0] is -1 when the row is free and 0 while it runs, [1] the
	 * kind from record field 7, [2] a step or frame counter, [3] the record index and [4] the
	 * enemy slot it last filled.
	 */
	static int[][] generators = new int[10][5];
	static final int SCREEN_WIDTH = 240;
	static final int SCREEN_HEIGHT = 320;
	static final int TILE_WIDTH = 32;
	static final int TILE_HEIGHT = 32;
	static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static final Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * 1 when stageInfo field 6 is 1. Then the tile data is stored row by row and mapInfo[20 +
	 * stage] gives the column count; otherwise it is stored column by column and that entry gives
	 * the row count.
	 */
	static byte verticalMap;
	/**
	 * Latest key, reduced by keyPressed to a small code: 0 to 9 for the digits with 2, 4, 6 and 8
	 * also used for the four directions and 5 for fire, 10 and 11 for the two soft keys, 12 for
	 * pound, 13 for star, -1 for none.
	 */
	static int currentKey;
	static int stage;
	/**
	 * Shared selection index: the main menu, pause list, help list, game-over choice, inventory
	 * slot and dialog entry count all use it, which is why each of those screens resets it on
	 * entry.
	 */
	static int cursor;
	static int frameCounter;
	/**
	 * World x of the left screen edge. The spawn methods compare cameraX + 240, the right edge,
	 * with each record's x to decide when it comes into play.
	 */
	static int cameraX;
	static int cameraY;
	static int depthOffset;
	static int mapWidth;
	/**
	 * Camera position of the last drawMap call. drawMap, fillSky and drawSkyImage use the
	 * difference from the current camera to move the cached map image and repaint only the newly
	 * exposed strip.
	 */
	static int prevCameraX;
	static int prevCameraY;
	/**
	 * Screen that checkTransition opens when loading ends: STATE_MENU or STATE_GAME, reset to -1
	 * afterwards.
	 */
	static int loadTarget;
	static Graphics bufferGraphics;
	static Graphics backGraphics;
	/**
	 * Two 240 by 320 off-screen images created on first use by initRenderBuffers; bufferImage
	 * holds the tile map drawn so far, backImage is scratch space for moving it.
	 */
	static Image bufferImage;
	static Image backImage;
	/**
	 * General frame counter reused by the logo, splash, loading bar, wipes, result, pause and
	 * intro screens; each of them resets it when it starts or finishes.
	 */
	static int timer;
	static byte stageFlag;
	static byte[] stageFlags = new byte[5];
	static boolean transitioning;
	static boolean inventoryOpen;
	static boolean selectionDone;
	static boolean showGoArrow;
	static boolean hudHidden;
	static byte tileAnimFrame;
	static byte tileAnimTick;
	static int nextStage;
	/**
	 * Stage clock read by getTimeUsed; 1 and 60 mean no time used yet, and both are reset at each
	 * stage start and after each lost life.
	 */
	static byte timerMinutes;
	static byte timerSeconds;
	/**
	 * Occupied enemy slots, recounted by updateGame every frame after the enemies update. Zero
	 * unlocks the camera in updateCamera and lets triggers that wait for a cleared screen appear.
	 */
	static byte enemyCount;
	static byte arrowFrame;
	/**
	 * Step inside a multi-frame sequence: dialog, result and ending each count through their own
	 * phases and set it back to 0 when they finish.
	 */
	static byte phase;
	/**
	 * Enemy slot of the most recently spawned boss; read only while bossActive is true.
	 */
	static byte bossIndex = -1;
	static boolean bossActive;
	/**
	 * How initLevelEntities places the player: 0 for a fresh start with full stats, 1 to resume at
	 * the checkpoint stored in checkpointData, 2 to enter the next stage keeping health and stats.
	 */
	static byte spawnMode;
	static int animOffset;
	/**
	 * y of the first line of the credits or ending text; 320 starts it just below the screen.
	 */
	static int scrollY = 320;
	static int slideOffset;
	/**
	 * Horizontal camera limits. On stages whose stageInfo field 17 is -1, updateCamera keeps the
	 * minimum 100 pixels behind the camera and locks the maximum to the current right edge while
	 * enemies remain.
	 */
	static int cameraMinX;
	static int cameraMaxX;
	static int viewWidth = 240;
	/**
	 * Five values copied from a trigger record fields 6 to 10 and used when spawnMode is 1: the
	 * player x (placed 50 pixels before it), the camera x, then the generator, trigger and dialog
	 * spawn indices.
	 */
	static int[] checkpointData = new int[5];
	/**
	 * Per-stage tallies indexed by the STAT_ constants; pickBonusStat compares them with
	 * Assets.bonusTable after a boss falls, and spawnMode 2 clears them.
	 */
	static int[] stats = new int[4];
	static String[] textLines;
	static String stageTitle;
	/**
	 * gameState saved when the canvas is hidden, or -1 when no interruption is pending; the check
	 * in hideNotify stops a second hide from overwriting it with STATE_PAUSED.
	 */
	static int stateBeforePause = -1;
	static int pauseBlink;
	static int idleTimer;
	/**
	 * When set, pressing pound in play on stages with stageInfo field 15 set returns to the main
	 * menu instead of starting stage 2.
	 */
	static boolean pendingExit;
	static int idleCount;
	/**
	 * False until the first 0 press after the inventory opens; that press only opens it and later
	 * presses step the cursor through slots 0 to 7.
	 */
	static boolean inventoryKeyHeld;
	static int bonusCounter = 0;
	static boolean stageFiveActive;
	static int propSpawnIndex;
	static byte hazardSpawnIndex;
	static int specialObjectY = 0;
	/**
	 * Path cursors of Actor.steer and Actor.moveAlongPath, and the level index StageScreen 36 reports.
	 */
	static int tilePos;
	static int scriptPos;
	static int currentLevel;
	static byte objectSpawnIndex;
	static byte triggerSpawnIndex;
	static byte generatorSpawnIndex = 0;
	static final int STAT_HITS = 0;
	static final int STAT_DAMAGE = 1;
	static final int STAT_TIME = 2;
	static final int STAT_KILLS = 3;
	static final int STAT_COUNT = 4;
	static int triggerDataOffset = 0;
	static boolean effectFlag;
	static byte fadeCounter;
	static byte dialogIndex = 0;
	static final int[] starX = { 20, 50, 80, 110, 140 };
	static final int[] starY = { 20, 60, 20, 60, 20 };
	static int bonusX = 0;
	static int bonusY = 0;
	static int bonusTimer;
	static int bonusFrame = 0;
	static int scrollOffset = 0;
	static int bannerX;
	static int bannerLimit = 240;
	static int bannerStep = 0;
	static int[] menuLineY = { 56, 76, 96, 116, 115 };
	static final byte[] shakeOffsets = { 3, 0, -3, 0, 2, 0, -2, 0, 1, 0, -1, 0 };
	/**
	 * Starts on the final 0. drawGround advances it by one per frame and holds it at the
	 * end, so setting it lower replays the remaining offsets.
	 */
	static int shakeIndex = 11;
	/**
	 * Visible tile range from updateVisibleTiles; the last column and row are exclusive bounds for
	 * drawTiles.
	 */
	static int firstCol;
	static int lastCol;
	static int firstRow;
	static int lastRow;
	byte blinkToggle = 0;
	/**
	 * Parallel arrays filled by sortObjects: slot index, object type code, and y used as draw
	 * depth; one entry for the player and each pool slot.
	 */
	static int[] sortIndex = new int[110];
	static int[] sortType = new int[110];
	static int[] sortDepth = new int[110];
	/**
	 * Entries filled by sortObjects; the bubble sort then counts it down as its pass length, so
	 * drawCount keeps the real total.
	 */
	static int sortCount;
	static int drawCount;
	static int flashTimer;
	/**
	 * y of the highlight bar for each of the four pause items, indexed by cursor.
	 */
	int[] pauseCursorY = { 112, 132, 152, 172 };
	static boolean storyFirstImage = true;
	static int storyScrollY = 320;
	static int colorIndex = 0;
	static int[] blinkColors = { 16771584, 16722861, 3604224 };
	static int textOffsetY = -20;
	static int textLineHeight = 12;
	/**
	 * Typewriter state for drawTypewriter: one more character shows every second call, and
	 * drawLoading resets both counters when a load completes.
	 */
	static int typeTick = 0;
	static int typeLength = 0;
	static int typeDelay = 0;
	/**
	 * Index into Assets.stageIntros for each stage number, used to time the stage intro screen;
	 * every entry is 0, so each stage waits on the length of intro 0.
	 */
	static int[] stageTitleIndex = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	static String[] dialogLines;
	static int dialogX = 0;
	static int portraitX = 0;
	static int portraitFrame = 0;
	static int dialogScroll = 0;
	/**
	 * Dialog typewriter state: characters shown of the current line, which line of the entry is
	 * being typed, and which group of three lines is on screen.
	 */
	static int dialogChars = 0;
	static int dialogLine = 0;
	static int dialogPage = 0;
	/**
	 * Six frames of eight inventory slot offsets from the player position. Frames 0 to 4 fan the
	 * slots out while the inventory opens or closes; frame 5 is the final ring, where slot i sits
	 * at [5][i].
	 */
	static int[][] slotOffsetX = { { -13, -13, -13, -10, -10, -6, -6, -6 },
			{ -18, -18, -18, -10, -10, -1, -1, -1 }, { -28, -28, -28, -10, -10, 9, 9, 9 },
			{ -32, -32, -32, -10, -10, 12, 12, 12 }, { -37, -37, -37, -10, -10, 17, 17, 17 },
			{ -10, 25, 25, 25, -10, -45, -45, -45 } };
	static int[][] slotOffsetY = { { -25, -25, -22, -25, -22, -25, -25, -22 }, { -30, -25, -16, -30, -16, -30, -25, -16 },
			{ -40, -25, -6, -40, -6, -40, -25, -6 }, { -45, -23, -1, -45, -1, -45, -23, -1 },
			{ -57, -20, 12, -57, 12, -57, -20, 12 }, { -67, -67, -27, 16, 16, 16, -27, -67 } };
	/**
	 * Inventory animation: slotFrame indexes slotOffsetX and slotOffsetY, slotTick counts frames
	 * since the inventory opened.
	 */
	static int slotFrame = 0;
	static int slotTick = 0;
	static boolean inventoryClosing;
	/**
	 * Prop ids in the order of the icon columns in propImages[0]; drawInventoryIcons uses a prop's
	 * position here as its column, and an id not listed ends on column 5.
	 */
	static byte[] propIcons = { 3, 4, 2, 7, 6 };
	static String promoteText;
	static int promoteBarY = 0;
	static int promoteWidth = 0;
	static int promoteColor = -1;
	String pickupText;
	static int pickupTick = 0;
	static int pickupX = 0;
	static int pickupY = 0;
	static int pickupColor = 0;
	static boolean showPickup;
	static byte extraFlag = 0;
	static byte spareFlag = 0;
	static int spareCounter = 0;
	static int spareValue;
	String[] helpWords;
	/**
	 * Goods help state: which of the two sheets is shown, the slide offset in pixels, and the
	 * slide direction (0 still, 1 sliding left, 2 sliding right).
	 */
	int helpSheet = 0;
	int helpSlide = 0;
	int helpSlideDir = 0;
	/**
	 * Per goods page, records of six shorts: source x, y, width and height in goodsImage, then
	 * destination x and y. Page 0 holds five records and page 1 four, of which drawGoodsPage draws
	 * the first two.
	 */
	static final short[][] goodsIconRects = {
			{ 32, 0, 25, 14, 17, 42, 32, 14, 25, 14, 16, 72, 32, 28, 25, 14, 19, 104, 57, 26, 30, 5, 12, 137, 32,
					42, 31, 7, 14, 165 },
			{ 57, 0, 14, 9, 21, 63, 0, 26, 16, 15, 21, 91, 1, 45, 15, 10, 25, 124, 78, 27, 11, 15, 28, 149 } };
	String[] instructionLines;
	int instructionScroll;
	static byte arrowBlink;
	/**
	 * Mutually exclusive power-ups set by useProp; drawPromoteBar shows whichever is on, and a
	 * lost life or a new stage clears all three.
	 */
	static boolean speedUp;
	static boolean attackUp;
	static boolean defenseUp;
	/**
	 * Ammo of the last weapon prop stored by collideWithProps; useProp 6 and 7 load it into the
	 * player when that weapon is used.
	 */
	static int pendingAmmo = 0;
	static int pickupType;
	/**
	 * Target length of one frame in milliseconds; checkBossDefeated raises it to slow the defeat
	 * sequence and updateBossDown restores it.
	 */
	static int frameDelay = 70;
	boolean running = true;
	/**
	 * run skips a frame only when running and keyDirty are both false; keyPressed sets keyDirty
	 * and each processed frame clears it.
	 */
	boolean keyDirty = true;

	/**
	 * Starts on the logo screen, whose first frames in updateFrame load the resources and allocate
	 * the pools.
	 */
	GameCanvas() {
		setFullScreenMode(true);
		setState(STATE_LOGO, 0, -1, 0);
		stage = 1;
		nextStage = 1;
	}

	/**
	 * Called when the canvas is hidden. The current screen is saved and STATE_PAUSED shown, where
	 * updateFrame keeps the sound off and the next key press returns through resumeFromInterrupt.
	 */
	public void hideNotify() {
		if (stateBeforePause == -1) {
			stateBeforePause = gameState;
			setState(STATE_PAUSED, -1, -1, 1);
		}
	}

	/**
	 * Restores the screen saved by hideNotify and clears the key, so the key that woke the game is
	 * not also acted on in that screen.
	 */
	static final void resumeFromInterrupt() {
		gameState = stateBeforePause;
		stateBeforePause = -1;
		currentKey = -1;
		if (Assets.soundOn) {
			Assets.playMusic(3);
		}
	}

	/**
	 * Several raw codes map to each logical key: two sets of negative platform codes, the small
	 * positive codes equal to the Canvas game-action values, and the keypad digits, so 2, 4, 6 and
	 * 8 act as directions on any handset. Any other key clears currentKey.
	 */
	public void keyPressed(int keyCode) {
		keyDirty = true;
		switch (keyCode) {
		case -22:
		case -5:
		case KEY_NUM5:
			currentKey = 5;
			break;
		case -21:
		case -7:
			currentKey = 11;
			break;
		case -20:
		case -6:
			currentKey = 10;
			break;
		case -13:
		case -4:
		case 5:
		case KEY_NUM6:
			currentKey = 6;
			break;
		case -12:
		case -3:
		case 2:
		case KEY_NUM4:
			currentKey = 4;
			break;
		case -11:
		case -2:
		case 6:
		case KEY_NUM8:
			currentKey = 8;
			break;
		case -10:
		case -1:
		case 1:
		case KEY_NUM2:
			currentKey = 2;
			break;
		case KEY_POUND:
			currentKey = 12;
			break;
		case KEY_STAR:
			currentKey = 13;
			break;
		case KEY_NUM0:
			currentKey = 0;
			break;
		case KEY_NUM1:
			currentKey = 1;
			break;
		case KEY_NUM3:
			currentKey = 3;
			break;
		case KEY_NUM7:
			currentKey = 7;
			break;
		case KEY_NUM9:
			currentKey = 9;
			break;
		default:
			currentKey = -1;
			break;
		}
	}

	/**
	 * Any release clears the key, whichever key it was, so holding one key and releasing another
	 * stops input.
	 */
	public void keyReleased(int keyCode) {
		currentKey = -1;
	}

	/**
	 * Tile ids are 1-based and laid out left to right in rows of count tiles, so id % count minus
	 * one is the column, with an exact multiple meaning the last column. With count 8, id 9 gives
	 * column 0 (x 0) and id 16 column 7 (x 224). The sign is dropped; drawTile mirrors negative
	 * ids itself.
	 */
	static final int tileSourceX(int index, int count) {
		if (Math.abs(index) % count == 0) {
			return (count - 1) * TILE_WIDTH;
		}
		return (Math.abs(index) % count - 1) * TILE_WIDTH;
	}

	/**
	 * Row companion of tileSourceX under the same 1-based layout: with count 8, id 9 gives 9 / 8 =
	 * 1, y 32, and id 16, an exact multiple, gives 16 / 8 - 1 = 1, also y 32.
	 */
	static final int tileSourceY(int index, int count) {
		if (Math.abs(index) % count != 0) {
			return Math.abs(index) / count * TILE_HEIGHT;
		}
		return (Math.abs(index) / count - 1) * TILE_HEIGHT;
	}

	/**
	 * Moves cursor down one row and wraps to step once limit is reached, so stepTowardMax(0, 3)
	 * runs 0, 1, 2, 3, 0 over a four-item list.
	 */
	static final void stepTowardMax(int step, int limit) {
		cursor = cursor < limit ? ++cursor : step;
	}

	/**
	 * Moves cursor up one row and wraps to step below limit, so stepTowardMin(3, 0) runs 3, 2, 1,
	 * 0, 3.
	 */
	static final void stepTowardMin(int step, int limit) {
		cursor = cursor > limit ? --cursor : step;
	}

	/**
	 * True when at least one enemy slot is occupied.
	 */
	boolean hasActiveCells() {
		int count = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].state != -1) {
				count++;
			}
		}
		if (count == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Only stages whose stageInfo field 17 is -1 lock the camera to fights. There the minimum
	 * trails 100 pixels behind, so the player cannot walk far back; when no enemies remain and no
	 * StageScreen sequence runs, the maximum opens to the map end and the go arrow shows; when
	 * enemies return, the maximum locks to the current right edge.
	 */
	static final void updateCamera(int speed) {
		if (Assets.stageInfo[stage * 18 + 17] == -1) {
			if (cameraX - cameraMinX > 100) {
				cameraMinX = cameraX - 100;
			}
			if (cameraMinX < 0) {
				cameraMinX = 0;
			}
			if (enemyCount == 0 && !StageScreen.inSequence) {
				cameraMaxX = mapWidth;
				showGoArrow = true;
			} else if (cameraMaxX == mapWidth) {
				cameraMaxX = cameraX + 240;
				showGoArrow = false;
			} else {
				showGoArrow = false;
			}
			// Stages 2, 3 and 12 hide the go arrow in the last 360 pixels of the map.
			if ((stage == 2 || stage == 3 || stage == 12) && cameraX >= mapWidth - 360) {
				showGoArrow = false;
			}
		}
		switch (nextStage) {
		default:
			int target;
			// Facing 0 puts the player at screen x 120, the centre; the other facing puts it at x
			// 56. The target is clamped to the current limits before the camera moves toward it.
			if (player.facing == 0) {
				target = player.posX - 120;
			} else {
				target = player.posX - 56;
			}
			if (target < cameraMinX) {
				target = cameraMinX;
			} else if (target > cameraMaxX - 240) {
				target = cameraMaxX - 240;
			}
			// The camera moves speed pixels per frame until it is within 9 of the target, then
			// snaps. From 100 toward 150 at speed 12 it runs 112, 124, 136, 148, then snaps to
			// 150.
			if (Math.abs(cameraX - target) > 9) {
				if (cameraX > target) {
					cameraX -= speed;
				} else {
					cameraX += speed;
				}
			} else {
				cameraX = target;
			}
			// Final clamp to the map so the screen never shows past either end, whatever the
			// limits allowed.
			if (cameraX <= 0) {
				cameraX = 0;
			} else if (cameraX >= mapWidth - 240) {
				cameraX = mapWidth - 240;
			}
			return;
		}
	}

	final void updateInput() {
		switch (gameState) {
		// Exit prompt: confirm sets gameState to -1, which ends run and destroys the app; 11 goes
		// back to the main menu.
		case STATE_EXIT_CONFIRM:
			switch (currentKey) {
			case 5:
			case 10:
				setState(-1, -1, -1, 19);
				Assets.playSound(11);
				break;
			case 11:
				setState(STATE_MENU, -1, -1, 20);
				break;
			default:
				break;
			}
			break;
		// Sound prompt: 10 starts the music and 11 continues silently; both go on to the splash.
		case STATE_SOUND_PROMPT:
			switch (currentKey) {
			case 10:
				Assets.playMusic(4);
				setState(STATE_SPLASH, -1, -1, 2);
				break;
			case 11:
				setState(STATE_SPLASH, -1, -1, 3);
				break;
			default:
				break;
			}
			break;
		case STATE_MENU:
			// Any key, or any open sub-screen, resets the idle timer.
			if ((currentKey != -1 || savedState != -1) && idleTimer != 0) {
				idleTimer = 0;
			}
			// Main list keys act only when no sub-screen is open. Confirm stores the row in
			// savedCursorValue and sets selectionDone, which updateSelectionAnim turns into the
			// sub-screen on the next frame; it also resets the inventory, charge limit and first
			// stage each time.
			if (savedState == -1) {
				switch (currentKey) {
				case 2:
					stepTowardMin(3, 0);
					timer = 0;
					break;
				case 5:
				case 10:
					nextStage = 1;
					initInventory();
					Actor.chargeLimit = 80;
					savedCursorValue = cursor;
					selectionDone = true;
					transitioning = true;
					break;
				case 8:
					stepTowardMax(0, 3);
					timer = 0;
					break;
				default:
					break;
				}
			}
			// Sub-screen keys are handled after the list, but a confirm on the list leaves
			// savedState at -1 this frame, so one press is not handled twice.
			switch (savedState) {
			case MENU_STORY:
				switch (currentKey) {
				// Confirm or back skips the story and goes straight to the first stage intro.
				case 5:
				case 11:
					storyScrollY = 320;
					storyFirstImage = true;
					setState(STATE_GAME, MODE_STAGE_INTRO, -1, 4);
					break;
				case 8:
					// Down speeds up the story scroll by 3 pixels on top of the 1 from
					// updateStoryScroll.
					storyScrollY -= 3;
					break;
				default:
					break;
				}
				break;
			case MENU_HELP:
				handleMenuHelpKey(currentKey);
				break;
			case MENU_SETTINGS:
				switch (currentKey) {
				// Confirm calls Assets.setSound when sound is on and starts music track 5
				// otherwise; 11 returns to the list on the row that opened the settings.
				case 5:
				case 10:
					if (Assets.soundOn) {
						Assets.setSound(true, 8);
					} else {
						Assets.playMusic(5);
					}
					break;
				case 11:
					setState(STATE_MENU, -1, -1, 5);
					scrollY = 320;
					slideOffset = 0;
					cursor = savedCursorValue;
					break;
				default:
					break;
				}
				break;
			case MENU_EXIT:
				// The exit row opens the exit prompt on the first frame its sub-screen is active,
				// whatever key is held.
				setState(STATE_EXIT_CONFIRM, -1, -1, 11);
				break;
			case MENU_ABOUT:
				if (currentKey == 11) {
					setState(STATE_MENU, -1, -1, 10);
					scrollY = 320;
					slideOffset = 0;
					cursor = savedCursorValue;
				}
				break;
			default:
				break;
			}
			break;
		case STATE_GAME:
			switch (mode) {
			case MODE_PLAY:
				// Play ignores keys while a wipe runs. Stages with stageInfo field 15 set steer
				// the player by path and use pound to leave; other stages route keys through
				// handleEvent, 11 to pause, 0 for the inventory and pound to use the selected
				// prop.
				if (!transitioning) {
					if (Assets.stageInfo[stage * 18 + 15] != -1) {
						player.steer(currentKey);
						if (currentKey == 12) {
							spawnMode = 0;
							transitioning = true;
							timer = 0;
							animOffset = 0;
							slideOffset = 0;
							if (pendingExit) {
								pendingExit = false;
								player.state = 0;
								loadTarget = STATE_MENU;
								stageTitle = Assets.texts[35];
								setState(STATE_LOADING, 1, -1, 12);
							} else {
								// Pound without pendingExit wipes to stage 2 with spawnMode 0, so
								// that stage starts fresh.
								nextStage = 2;
								setState(STATE_GAME, MODE_WIPE, -1, 13);
							}
						}
					} else {
						player.handleEvent(currentKey);
						if (currentKey == 11) {
							setState(STATE_GAME, MODE_PAUSE, -1, 14);
							timer = 0;
						}
						if (currentKey == 0) {
							inventoryOpen = true;
							if (inventoryKeyHeld) {
								stepTowardMax(0, 7);
							}
							inventoryKeyHeld = true;
							// Releasing the key here makes each 0 press count once instead of
							// repeating every frame.
							keyReleased(currentKey);
						}
						if (currentKey == 12 && inventoryOpen) {
							// Uses the prop under the cursor, then removes it and starts the
							// closing animation. Slot 0 holds -1 unless something fills it, so on
							// that slot useProp only logs and removeSelectedProp does nothing.
							useProp(player.inventory[cursor]);
							removeSelectedProp();
							inventoryClosing = true;
							inventoryKeyHeld = false;
							keyReleased(currentKey);
						}
					}
				}
				break;
			case MODE_PAUSE:
				// The pause list works like the main list: confirm stores the row and sets
				// selectionDone, and drawPauseMenu plays the closing animation before setState
				// applies the row as pauseState.
				if (pauseState == -1) {
					switch (currentKey) {
					case 2:
						stepTowardMin(3, 0);
						break;
					case 5:
					case 10:
						savedCursorValue = cursor;
						selectionDone = true;
						transitioning = true;
						break;
					case 8:
						stepTowardMax(0, 3);
						break;
					default:
						break;
					}
				}
				switch (pauseState) {
				case PAUSE_SOUND:
					switch (currentKey) {
					case 5:
					case 10:
						if (Assets.soundOn) {
							Assets.setSound(true, 9);
						} else {
							Assets.playMusic(6);
						}
						break;
					// Back from the pause sound screen returns to the pause list on the row it
					// came from.
					case 11:
						setState(STATE_GAME, MODE_PAUSE, -1, 15);
						cursor = savedCursorValue;
						break;
					default:
						break;
					}
					break;
				case PAUSE_HELP:
					switch (helpPage) {
					case HELP_LIST:
						handlePauseHelpListKey(currentKey);
						break;
					case HELP_INSTRUCTIONS:
						handleInstructionsKey(currentKey);
						break;
					case HELP_GOODS:
						handleGoodsPageKey(currentKey);
						break;
					case HELP_ABOUT:
						switch (currentKey) {
						case 11:
							setSubState(HELP_LIST);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			// Checkpoint prompt: confirm adds the time used and wipes to the stage already stored
			// in nextStage; 11 returns to play, and the trigger that raised the prompt is already
			// freed.
			case MODE_CHECKPOINT:
				switch (currentKey) {
				case 5:
				case 10:
					setState(STATE_GAME, MODE_WIPE, -1, 18);
					transitioning = true;
					stats[STAT_TIME] += getTimeUsed();
					break;
				case 11:
					setState(STATE_GAME, MODE_PLAY, -1, 17);
					break;
				default:
					break;
				}
				break;
			case MODE_DIALOG:
				// Any key during phase 1 either completes the entry by jumping to its last line
				// fully typed, or, when typing is done, starts the next entry; updateDialog ends
				// the dialog once cursor reaches the entry count.
				if (phase == 1 && currentKey != -1) {
					if (dialogChars < dialogLines[dialogLine].length()) {
						dialogLine = dialogLines.length - 1;
						dialogChars = dialogLines[dialogLine].length();
					} else {
						dialogLine = 0;
						dialogChars = 0;
						cursor++;
					}
				}
				break;
			case MODE_GAME_OVER:
				switch (currentKey) {
				case 2:
					stepTowardMin(1, 0);
					break;
				case 5:
				case 10:
					// Row 1 returns to the menu through the loading screen; row 0 replays the
					// stage intro with full health and two spare lives.
					if (cursor == 1) {
						stage = 1;
						loadTarget = STATE_MENU;
						setState(STATE_LOADING, 5, -1, 39);
						break;
					}
					setState(STATE_GAME, MODE_STAGE_INTRO, -1, 4);
					player.health = player.getMaxHealth();
					player.lives = 2;
					break;
				case 8:
					stepTowardMax(0, 1);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case STATE_PAUSED:
			if (currentKey != -1) {
				resumeFromInterrupt();
			}
			break;
		default:
			break;
		}
		// Keys are released after one frame everywhere except in STATE_GAME while mode is
		// MODE_PLAY or the player is in state 1, so only play sees a held key on every frame.
		if (player.state != 1 && mode != MODE_PLAY || gameState != STATE_GAME) {
			keyReleased(currentKey);
		}
	}

	/**
	 * Reads currentKey directly; both callers pass that same value, so keyIndex and currentKey
	 * agree.
	 */
	private void handleMenuHelpKey(int keyIndex) {
		switch (helpPage) {
		case HELP_LIST:
			handleMenuHelpListKey(currentKey);
			break;
		case HELP_INSTRUCTIONS:
			handleInstructionsKey(currentKey);
			break;
		case HELP_GOODS:
			handleGoodsPageKey(currentKey);
			break;
		case HELP_ABOUT:
			switch (currentKey) {
			case 11:
				setSubState(HELP_LIST);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Left and right start a 240-pixel slide toward the other goods sheet; a press during a slide
	 * is ignored until updateHelpScroll sets the direction back to 0.
	 */
	private void handleGoodsPageKey(int keyIndex) {
		switch (keyIndex) {
		case 4:
			if (helpSlideDir == 0) {
				helpSlide = 0;
				helpSlideDir = 1;
			}
			break;
		case 6:
			if (helpSlideDir == 0) {
				helpSlide = 0;
				helpSlideDir = 2;
			}
			break;
		case 11:
			setSubState(HELP_LIST);
			break;
		default:
			break;
		}
	}

	private void handleInstructionsKey(int keyIndex) {
		switch (keyIndex) {
		case 11:
			setSubState(HELP_LIST);
			break;
		default:
			break;
		}
	}

	/**
	 * Same list as handleMenuHelpListKey, but Back and row 3 return to the pause list instead of
	 * the main menu.
	 */
	private void handlePauseHelpListKey(int keyIndex) {
		switch (keyIndex) {
		case 2:
			stepTowardMin(3, 0);
			break;
		case 5:
		case 10:
			switch (cursor) {
			case 0:
				setSubState(HELP_INSTRUCTIONS);
				break;
			case 1:
				setSubState(HELP_GOODS);
				break;
			case 2:
				setSubState(HELP_ABOUT);
				break;
			case 3:
				setState(STATE_GAME, MODE_PAUSE, -1, 16);
				break;
			default:
				break;
			}
			break;
		case 8:
			stepTowardMax(0, 3);
			break;
		case 11:
			setState(STATE_GAME, MODE_PAUSE, -1, 16);
			break;
		default:
			break;
		}
	}

	private void handleMenuHelpListKey(int keyIndex) {
		switch (keyIndex) {
		case 2:
			stepTowardMin(3, 0);
			break;
		case 5:
		case 10:
			switch (cursor) {
			case 0:
				setSubState(HELP_INSTRUCTIONS);
				break;
			case 1:
				setSubState(HELP_GOODS);
				break;
			case 2:
				setSubState(HELP_ABOUT);
				break;
			case 3:
				setState(STATE_MENU, -1, -1, 7);
				break;
			default:
				break;
			}
			break;
		case 8:
			stepTowardMax(0, 3);
			break;
		case 11:
			setState(STATE_MENU, -1, -1, 7);
			break;
		default:
			break;
		}
	}

	/**
	 * Vertical stages scroll the camera upward every frame. The target and floor depend on
	 * stageInfo field 14: 40 and 14 when it is 1, otherwise 28 and 3, so once at the floor the
	 * camera stays there.
	 */
	static final void scrollStageUp() {
		if (Assets.stageInfo[stage * 18 + 14] == 1) {
			scrollCameraUp(40);
			if (cameraY < 14) {
				cameraY = 14;
			}
		} else {
			scrollCameraUp(28);
			if (cameraY < 3) {
				cameraY = 3;
			}
		}
	}

	/**
	 * The step grows with distance from the top: with target 28, cameraY 5 moves 1, 15 moves 2, 25
	 * moves 3 and 100 moves 4, so the climb slows as it nears the top. When nextStage is 14 the
	 * steps are 4, 5, 6 and 8.
	 */
	static final void scrollCameraUp(int target) {
		if (cameraY < target - 20) {
			if (nextStage != 14) {
				cameraY--;
			} else {
				cameraY -= 4;
			}
		} else if (cameraY < target - 10) {
			if (nextStage != 14) {
				cameraY -= 2;
			} else {
				cameraY -= 5;
			}
		} else if (cameraY < target) {
			if (nextStage != 14) {
				cameraY -= 3;
			} else {
				cameraY -= 6;
			}
		} else if (nextStage != 14) {
			cameraY -= 4;
		} else {
			cameraY -= 8;
		}
	}

	/**
	 * Each state loads what its screen draws: the logo image, the menu images, the loading job,
	 * the pause help background or the ending text. subState is the menu sub-screen or game mode,
	 * and pauseSubState matters only for MODE_PAUSE.
	 */
	static final void setState(int newState, int subState, int pauseSubState, int reason) {
		gameState = newState;
		switch (gameState) {
		case STATE_LOGO:
			assets.loadLogo();
			break;
		case STATE_SOUND_PROMPT:
			assets.loadMenuImages();
			break;
		case STATE_MENU:
			savedState = subState;
			switch (savedState) {
			// The main list always reopens on row 0 with a fresh spawn mode.
			case -1:
				cursor = 0;
				spawnMode = 0;
				break;
			case MENU_HELP:
				helpPage = HELP_LIST;
				break;
			default:
				break;
			}
			break;
		case STATE_LOADING:
			Assets.loadStatus = 0;
			assets.beginLoading(newState, subState);
			timer = 0;
			break;
		case STATE_GAME:
			mode = subState;
			switch (mode) {
			case MODE_PAUSE:
				pauseState = pauseSubState;
				switch (pauseState) {
				case PAUSE_HELP:
					cursor = 0;
					helpPage = HELP_LIST;
					Assets.menuImages[4] = Assets.loadImage("mainmenu/M4");
					break;
				default:
					break;
				}
				break;
			case MODE_ENDING:
				textLines = Assets.splitLines(Assets.textFiles[6]);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens one help page and loads its text; the goods page also loads its image the first time.
	 * HELP_LIST puts the cursor back on the first row.
	 */
	void setSubState(int subState) {
		switch (subState) {
		case HELP_LIST:
			cursor = 0;
			helpPage = HELP_LIST;
			break;
		case HELP_INSTRUCTIONS:
			instructionScroll = 0;
			instructionLines = Assets.splitLines(Assets.textFiles[3]);
			helpPage = HELP_INSTRUCTIONS;
			break;
		case HELP_GOODS:
			helpWords = Assets.splitLines(Assets.textFiles[7]);
			System.out.println("goodWords == null ? " + (helpWords == null));
			if (Assets.goodsImage == null) {
				Assets.goodsImage = Assets.loadImage("goods1");
			}
			helpPage = HELP_GOODS;
			break;
		case HELP_ABOUT:
			helpWords = Assets.splitLines(Assets.textFiles[8]);
			helpPage = HELP_ABOUT;
			break;
		default:
			break;
		}
	}

	static final void updateStageExtras() {
	}

	static final void clearStageExtras() {
	}

	/**
	 * Run by checkTransition after a stage has loaded: clears the camera, clock, boss, spawn
	 * cursors and flags, then makes nextStage the current stage and resets the pools.
	 */
	static final void resetLevel() {
		cameraX = 0;
		cameraY = 0;
		prevCameraX = 0;
		prevCameraY = 0;
		hudHidden = false;
		viewWidth = 240;
		cursor = 0;
		// With these values getTimeUsed returns 0.
		timerMinutes = 1;
		timerSeconds = 60;
		bossActive = false;
		enemyCount = 0;
		generatorSpawnIndex = 0;
		propSpawnIndex = 0;
		triggerSpawnIndex = 0;
		hazardSpawnIndex = 0;
		objectSpawnIndex = 0;
		stageFlag = 0;
		dialogIndex = 0;
		StageScreen.inSequence = false;
		for (int i = 0; i < stageFlags.length; i++) {
			stageFlags[i] = 0;
		}
		stage = nextStage;
		mapWidth = Assets.stageWidths[stage];
		cameraX = 0;
		// resetPools runs initLevelEntities, which for spawnMode 1 restores cameraX and the spawn
		// cursors from checkpointData, so it must follow the zeroing above; the limits below then
		// use that restored camera.
		resetPools();
		if (Assets.stageInfo[stage * 18 + 17] != -1) {
			cameraMinX = 0;
			cameraMaxX = mapWidth;
			showGoArrow = false;
		} else {
			cameraMaxX = mapWidth;
			cameraMinX = cameraX;
		}
		if (Assets.stageInfo[stage * 18 + 6] == 1) {
			verticalMap = 1;
		} else {
			verticalMap = 0;
		}
		if (Assets.stageInfo[stage * 18 + 14] != -1) {
			// Vertical stages start at the bottom of the map: the end row of the last section
			// times 32, minus one screen. An end row of 40 gives 1280 - 320 = 960.
			cameraY = Assets.sectionStarts[Assets.sectionMaps.length] * TILE_HEIGHT - SCREEN_HEIGHT;
			prevCameraY = cameraY;
		}
	}

	/**
	 * Acts once the loading screen reports loadStatus 2. loadTarget STATE_MENU returns to the main
	 * menu; STATE_GAME starts the stage in nextStage.
	 */
	static final void checkTransition() {
		if (Assets.loadStatus == 2) {
			switch (loadTarget) {
			case STATE_MENU:
				setState(STATE_MENU, -1, -1, 22);
				transitioning = false;
				break;
			case STATE_GAME:
				setState(STATE_GAME, MODE_PLAY, -1, 21);
				resetLevel();
				// Only stages with a tile map build the off-screen map buffers.
				if (Assets.mapInfo[stage] != -1) {
					initRenderBuffers();
				}
				// Starting with transitioning set makes drawGame play the wipe-in and updateInput
				// ignore play keys until it ends.
				transitioning = true;
				break;
			default:
				break;
			}
			loadTarget = -1;
			Actor.charged = false;
			timer = 0;
			animOffset = 0;
			Assets.loadStatus = 0;
			if (stage == 5) {
				stageFiveActive = true;
			} else {
				stageFiveActive = false;
			}
		}
	}

	/**
	 * Run once on the logo screen. Every slot must exist before any pool is reset, searched or
	 * drawn, since all of them read the slots' state.
	 */
	static final void allocatePools() {
		for (int i = 0; i < enemies.length; i++) {
			enemies[i] = new Enemy();
		}
		for (int i = 0; i < playerShots.length; i++) {
			playerShots[i] = new Panel();
		}
		for (int i = 0; i < enemyShots.length; i++) {
			enemyShots[i] = new Panel();
		}
		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Panel();
		}
		for (int i = 0; i < hazards.length; i++) {
			hazards[i] = new Panel();
		}
		for (int i = 0; i < props.length; i++) {
			props[i] = new Prize();
		}
		for (int i = 0; i < triggers.length; i++) {
			triggers[i] = new Prize();
		}
		for (int i = 0; i < stageObjects.length; i++) {
			stageObjects[i] = new StageScreen();
		}
		for (int i = 0; i < pickupEffects.length; i++) {
			pickupEffects[i] = new Effects();
		}
		for (int i = 0; i < extraEffects.length; i++) {
			extraEffects[i] = new Effects();
		}
	}

	/**
	 * Clears every pool for a new stage and frees all generator rows ([0] = -1, the rest 0), after
	 * placing the player through initLevelEntities.
	 */
	static final void resetPools() {
		initLevelEntities();
		for (int i = 0; i < generators.length; i++) {
			for (int j = 0; j < generators[i].length; j++) {
				if (j == 0) {
					generators[i][j] = -1;
				} else {
					generators[i][j] = 0;
				}
			}
		}
		for (int i = 0; i < enemies.length; i++) {
			enemies[i].state = -1;
		}
		for (int i = 0; i < playerShots.length; i++) {
			playerShots[i].state = -1;
		}
		for (int i = 0; i < enemyShots.length; i++) {
			enemyShots[i].state = -1;
		}
		for (int i = 0; i < hazards.length; i++) {
			hazards[i].state = -1;
		}
		for (int i = 0; i < particles.length; i++) {
			particles[i].state = -1;
		}
		for (int i = 0; i < props.length; i++) {
			props[i].state = -1;
		}
		for (int i = 0; i < triggers.length; i++) {
			triggers[i].state = -1;
		}
		for (int i = 0; i < stageObjects.length; i++) {
			stageObjects[i].state = -1;
		}
		for (int i = 0; i < pickupEffects.length; i++) {
			pickupEffects[i].state = -1;
		}
		for (int i = 0; i < extraEffects.length; i++) {
			extraEffects[i].state = -1;
		}
	}

	static final void initLevelEntities() {
		switch (spawnMode) {
		case 0:
			// Copies one value per action from animData entries 7 onward into actionFrames.
			for (int i = 0; i < Assets.actionFrames.length; i++) {
				Assets.actionFrames[i] = Assets.animData[0][i + 7][2];
			}
			if (stage != 0) {
				// The start height is half of stageStartY[stage] plus stageStartY[stage + 20]; the
				// table holds two 20-entry halves. Stage 0 starts at x 10, all others at x -50.
				player.init(0, -50, 0, (Assets.stageStartY[stage] >> 1) + Assets.stageStartY[stage + 20], 0, 0);
			} else {
				player.init(0, 10, 0, (Assets.stageStartY[stage] >> 1) + Assets.stageStartY[stage + 20], 0, 0);
			}
			// A fresh start refills health and energy and resets lives, armor, score and weapon;
			// stages with stageInfo field 15 set begin at rank 41.
			player.setStats(0, 1, player.getMaxHealth(), player.getMaxHealth() * 100, -2, 0, 2, 0, 4, 8, 0);
			player.startSlide(5, 0);
			player.combo = 0;
			player.lives = 2;
			player.armor = 0;
			player.energy = 0;
			player.totalScore = 0L;
			if (Assets.stageInfo[stage * 18 + 15] == 1) {
				player.rank = 41;
			} else {
				player.rank = 0;
			}
			player.weaponActive = false;
			break;
		case 1:
			player.init(0, checkpointData[0] - 50, 0, (Assets.stageStartY[stage] >> 1) + Assets.stageStartY[stage + 20],
					0, 0);
			// Resuming keeps health, power, guard and speed and restores the camera and spawn
			// cursors where the checkpoint trigger left them.
			player.setStats(0, 1, player.health, player.getMaxHealth(), -2, 0, 2, 0, player.power, player.guard,
					player.speed);
			cameraX = checkpointData[1];
			prevCameraX = cameraX;
			cameraMinX = cameraX - 100;
			generatorSpawnIndex = (byte) checkpointData[2];
			triggerSpawnIndex = (byte) checkpointData[3];
			dialogIndex = (byte) checkpointData[4];
			player.startSlide(5, 2);
			break;
		case 2:
			// Entering the next stage keeps health and stats but clears the stage tallies used for
			// the bonus.
			player.init(0, -50, 0, (Assets.stageStartY[stage] >> 1) + Assets.stageStartY[stage + 20], 0, 0);
			player.setStats(0, 1, player.health, player.getMaxHealth(), -2, 0, 2, 0, player.power, player.guard,
					player.speed);
			player.startSlide(5, 4);
			for (int i = 0; i < stats.length; i++) {
				stats[i] = 0;
			}
			break;
		default:
			break;
		}
		// Every mode clears the blinking state and makes the player visible.
		player.blinking = false;
		player.blinkTimer = 0;
		player.visible = true;
	}

	/**
	 * Prop records are four shorts: x, the second coordinate, a third field, and the prop value.
	 * They are consumed in order as soon as x is within the right screen edge, so the table must
	 * be sorted by x; a full pool leaves the rest for a later frame.
	 */
	static final void spawnProps() {
		byte type = Assets.stageInfo[stage * 18 + 12];
		if (propSpawnIndex < Assets.propData[type].length >> 2) {
			int next;
			do {
				if (cameraX + 240 < Assets.propData[type][propSpawnIndex << 2]) {
					return;
				}
				int index = findFreeIndex(props);
				if (index != -1) {
					Prize.spawn(Assets.propData[type][propSpawnIndex << 2], 0,
							Assets.propData[type][(propSpawnIndex << 2) + 1], 0);
					// The value is written to the slot findFreeIndex returned, so Prize.spawn has
					// to fill that same first free slot.
					props[index].value = Assets.propData[type][(propSpawnIndex << 2) + 3];
					propSpawnIndex++;
				} else {
					return;
				}
				next = propSpawnIndex;
			} while (next < Assets.propData[type].length >> 2);
		}
	}

	/**
	 * Hazard records are five shorts consumed in the same x order as props; a full pool or a
	 * record still past the right edge stops the loop until a later frame.
	 */
	static final void spawnHazards() {
		byte type = Assets.stageInfo[stage * 18 + 10];
		if (hazardSpawnIndex < Assets.hazardData[type].length / 5) {
			byte next;
			do {
				if (cameraX + 240 < Assets.hazardData[type][hazardSpawnIndex * 5]) {
					return;
				}
				int index = findFreeIndex(hazards);
				if (index == -1) {
					return;
				}
				initHazard(index, hazardSpawnIndex, type);
				hazardSpawnIndex++;
				next = hazardSpawnIndex;
			} while (next < Assets.hazardData[type].length / 5);
		}
	}

	/**
	 * Stage objects use five shorts per record: x at [0], type at [3], and a type-specific extra
	 * value at [4]. Types 32 to 39 choose how the object is built, and each record is consumed
	 * once it is built; a record of another type is skipped.
	 */
	static final void spawnStageObjects() {
		byte type = Assets.stageInfo[stage * 18 + 3];
		if (type != -1) {
			short[] data = Assets.objectData[type];
			int count = data.length / 5;
			if (objectSpawnIndex < count) {
				do {
					int base = objectSpawnIndex * 5;
					if (cameraX + 240 < data[base]) {
						return;
					}
					switch (data[base + 3]) {
					case 32: {
						int index = findFreeIndex(stageObjects);
						if (index != -1) {
							initStageObject(index, objectSpawnIndex, type);
							objectSpawnIndex++;
						}
						break;
					}
					case 34: {
						// A group record places several objects at once from objectGroups triples
						// (x offset, y offset, countdown); the record is consumed even when the
						// pool fills partway through the group.
						short group = data[base + 4];
						for (int i = 0; i < Assets.objectGroups[group].length / 3; i++) {
							int index = findFreeIndex(stageObjects);
							if (index == -1) {
								break;
							}
							int x = data[base] + Assets.objectGroups[group][i * 3];
							int y = data[base + 2] + Assets.objectGroups[group][i * 3 + 1];
							stageObjects[index].init(index, x, data[base + 1], y, data[base + 3], 0);
							stageObjects[index].setAction(0);
							stageObjects[index].countdown = Assets.objectGroups[group][i * 3 + 2];
						}
						objectSpawnIndex++;
						break;
					}
					case 35: {
						int index = findFreeIndex(stageObjects);
						if (index != -1) {
							stageObjects[index].init(index, data[base], data[base + 1], data[base + 2], data[base + 3], 0);
							stageObjects[index].setAction(1);
							objectSpawnIndex++;
						}
						break;
					}
					case 36: {
						int index = findFreeIndex(stageObjects);
						if (index != -1) {
							stageObjects[index].init(index, data[base], data[base + 1], data[base + 2], data[base + 3], 0);
							stageObjects[index].setAction(1);
							stageObjects[index].sequenceIndex = data[base + 4];
							stageObjects[index].eventTimer = 0;
							stageObjects[index].triggered = false;
							stageObjects[index].depth = data[base + 1];
							stageObjects[index].frameCounter = 0;
							objectSpawnIndex++;
						}
						break;
					}
					case 37: {
						int index = findFreeIndex(stageObjects);
						if (index != -1) {
							stageObjects[index].init(index, data[base], data[base + 1], data[base + 2], data[base + 3], 0);
							stageObjects[index].animSet = data[base + 4];
							stageObjects[index].setState(37);
							objectSpawnIndex++;
						}
						break;
					}
					case 38: {
						int index = findFreeIndex(stageObjects);
						// specialObjectY is taken from the record even when no slot is free and
						// the record waits.
						specialObjectY = data[base + 1];
						if (index != -1) {
							stageObjects[index].init(index, data[base], data[base + 1], data[base + 2], data[base + 3], 0);
							stageObjects[index].setAction(5);
							objectSpawnIndex++;
						}
						break;
					}
					case 39: {
						int index = findFreeIndex(stageObjects);
						if (index != -1) {
							stageObjects[index].init(index, data[base], data[base + 1], data[base + 2], data[base + 3], 0);
							stageObjects[index].setAction(4);
							objectSpawnIndex++;
						}
						break;
					}
					default:
						objectSpawnIndex++;
						break;
					}
					// A full pool leaves the record for a later frame.
					if (objectSpawnIndex * 5 == base) {
						return;
					}
				} while (objectSpawnIndex < count);
			}
		}
	}

	/**
	 * Triggers use 13 shorts per record: [0] target stage, [1] to [3] position, [4] width, [5]
	 * height, [6] to [10] checkpoint data, [11] 1 to wait until no enemies remain, [12] 1 to ask
	 * before leaving.
	 */
	static final void spawnTriggers() {
		byte type = Assets.stageInfo[stage * 18 + 5];
		if (triggerSpawnIndex < Assets.triggerData[type].length / 13) {
			do {
				if (cameraX + 240 < Assets.triggerData[type][triggerSpawnIndex * 13 + 1]
						|| cameraY > Assets.triggerData[type][triggerSpawnIndex * 13 + 2]) {
					return;
				}
				if (Assets.triggerData[type][triggerSpawnIndex * 13 + 11] == 1) {
					// this trigger only appears once every enemy is gone
					if (enemyCount != 0) {
						return;
					}
					int index = findFreeIndex(triggers);
					if (index != -1) {
						initTrigger(index, triggerSpawnIndex, type);
						triggerSpawnIndex++;
					} else {
						return;
					}
				} else {
					int index = findFreeIndex(triggers);
					if (index != -1) {
						initTrigger(index, triggerSpawnIndex, type);
						triggerSpawnIndex++;
					} else {
						return;
					}
				}
			} while (triggerSpawnIndex < Assets.triggerData[type].length / 13);
		}
	}

	/**
	 * Claims the first free generator row for a record and returns its number, or -1 when all ten
	 * rows are busy, which makes spawnFromGenerators retry the same record next frame.
	 */
	static final byte initGenerator(int generatorIndex) {
		for (int i = 0; i < generators.length; i++) {
			if (generators[i][0] == -1) {
				generators[i][3] = generatorIndex;
				generators[i][1] = Assets.generatorData[generatorIndex * 14 + 7];
				generators[i][2] = 0;
				generators[i][0] = 0;
				return (byte) i;
			}
		}
		return -1;
	}

	/**
	 * checkTriggers reads the record back through triggers[i].value and the destination through
	 * targetStage, so configure must leave dataIndex and record field 0 there.
	 */
	static final void initTrigger(int index, int dataIndex, int type) {
		int offset = dataIndex * 13;
		triggers[index].setup(index, Assets.triggerData[type][offset + 1], Assets.triggerData[type][offset + 2],
				Assets.triggerData[type][offset + 3], 21, 0);
		triggers[index].configure(0, dataIndex, Assets.triggerData[type][offset], -1, 0, 0);
	}

	static final void initHazard(int index, int dataIndex, int type) {
		hazards[index].init(index, Assets.hazardData[type][dataIndex * 5], 0, Assets.hazardData[type][dataIndex * 5 + 2],
				24, 0);
		hazards[index].init(Assets.hazardData[type][dataIndex * 5 + 4], 30, Assets.hazardData[type][dataIndex * 5 + 3],
				-1);
		// Field 0 only decides when the hazard spawns; field 1 is where it is actually placed.
		hazards[index].posX = Assets.hazardData[type][dataIndex * 5 + 1];
	}

	static final void initStageObject(int index, int dataIndex, int type) {
		stageObjects[index].init(index, Assets.objectData[type][dataIndex * 5], Assets.objectData[type][dataIndex * 5 + 1],
				Assets.objectData[type][dataIndex * 5 + 2], Assets.objectData[type][dataIndex * 5 + 3], 0);
		stageObjects[index].setState(0);
	}

	/**
	 * Generator records are 14 shorts with field 13 as the spawn threshold: vertical stages start
	 * a record once cameraY has climbed to or above it, other stages once the right screen edge
	 * reaches it. Any exception is logged and the frame goes on.
	 */
	static final void spawnFromGenerators() {
		try {
			if (generatorSpawnIndex < Assets.generatorData.length / 14) {
				byte next;
				if (Assets.stageInfo[stage * 18 + 14] != -1) {
					do {
						if (cameraY > Assets.generatorData[generatorSpawnIndex * 14 + 13]) {
							return;
						}
						if (initGenerator(generatorSpawnIndex) != -1) {
							generatorSpawnIndex++;
						} else {
							return;
						}
						next = generatorSpawnIndex;
					} while (next < Assets.generatorData.length / 14);
					return;
				}
				do {
					if (cameraX + 240 < Assets.generatorData[generatorSpawnIndex * 14 + 13]) {
						return;
					}
					if (initGenerator(generatorSpawnIndex) != -1) {
						generatorSpawnIndex++;
					} else {
						return;
					}
					next = generatorSpawnIndex;
				} while (next < Assets.generatorData.length / 14);
			}
		} catch (Exception e1) {
			System.out.println("Generator_Generate_Update error " + e1);
		}
	}

	static final void updateGenerator(int generator) {
		int despawnDistance = 300;
		int respawnDelay = 500;
		// Kind 0 fills one enemy slot once and frees the row at once, whether or not a slot was
		// free.
		switch (generators[generator][1]) {
		case 0: {
			int index = findFreeIndex(enemies);
			if (index != -1) {
				generators[generator][4] = index;
				initGeneratedUnit(index, generators[generator][3], 0);
			}
			generators[generator][0] = -1;
			break;
		}
		// Kind 1 keeps one unit alive: it respawns it in the same slot when it dies, and gives up,
		// removing the unit, once the player is 300 or more pixels to its right.
		case 1:
			switch (generators[generator][2]) {
			case 0: {
				int index = findFreeIndex(enemies);
				if (index == -1) {
					generators[generator][0] = -1;
					break;
				}
				generators[generator][4] = index;
				initGeneratedUnit(index, generators[generator][3], 1);
				generators[generator][2]++;
				break;
			}
			default:
				if (player.posX - enemies[generators[generator][4]].posX >= despawnDistance) {
					generators[generator][0] = -1;
					enemies[generators[generator][4]].state = -1;
				}
				if (enemies[generators[generator][4]].state == -1 && generators[generator][0] != -1) {
					initGeneratedUnit(generators[generator][4], generators[generator][3], 2);
				}
				break;
			}
			break;
		// Kind 2 first spawns while fewer than 19 enemies exist, then counts frames and every 500
		// frames adds a unit when fewer than 3 enemies are left; at the normal 70 ms frame that is
		// about 35 seconds. Its counter restarts at 1.
		case 2:
			switch (generators[generator][2]) {
			case 0:
				if (enemyCount < enemies.length - 1) {
					int index = findFreeIndex(enemies);
					if (index == -1) {
						generators[generator][0] = -1;
					} else {
						generators[generator][4] = index;
						initGeneratedUnit(index, generators[generator][3], 3);
						generators[generator][2]++;
					}
				}
				break;
			default:
				if (player.posX - enemies[generators[generator][4]].posX >= despawnDistance) {
					generators[generator][0] = -1;
					enemies[generators[generator][4]].state = -1;
				}
				generators[generator][2]++;
				if (generators[generator][2] >= respawnDelay && enemyCount < 3) {
					int index = findFreeIndex(enemies);
					if (index != -1) {
						generators[generator][4] = index;
						initGeneratedUnit(index, generators[generator][3], 4);
					}
					generators[generator][2] = 1;
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds an enemy from generator record fields: 2 to 4 give the position, 0 and 12 go to init,
	 * 11 is both current and maximum health. A record with field 6 set to 1 becomes the boss and
	 * sets bossIndex and bossActive.
	 */
	static final void initGeneratedUnit(int index, int generatorIndex, int phase) {
		enemies[index].init(index, Assets.generatorData[generatorIndex * 14 + 2], Assets.generatorData[generatorIndex * 14 + 3],
				Assets.generatorData[generatorIndex * 14 + 4], Assets.generatorData[generatorIndex * 14],
				Assets.generatorData[generatorIndex * 14 + 12]);
		enemies[index].setStats(7, 0, Assets.generatorData[generatorIndex * 14 + 11],
				Assets.generatorData[generatorIndex * 14 + 11], Assets.generatorData[generatorIndex * 14 + 5],
				Assets.generatorData[generatorIndex * 14 + 8], Assets.generatorData[generatorIndex * 14 + 1],
				Assets.generatorData[generatorIndex * 14 + 7], Assets.generatorData[generatorIndex * 14 + 10],
				Assets.generatorData[generatorIndex * 14 + 9], 0);
		if (Assets.stageInfo[stage * 18 + 15] != -1) {
			enemies[index].generatorId = (byte) generatorIndex;
		}
		if (Assets.generatorData[generatorIndex * 14 + 6] == 1) {
			enemies[index].boss = true;
			enemies[index].speed = 2;
			bossIndex = (byte) index;
			bossActive = true;
		} else {
			enemies[index].boss = false;
			enemies[index].speed = 0;
		}
	}

	/**
	 * Like initGeneratedUnit but at a given position and action; behavior 8 gets 1 health. Returns
	 * null when every enemy slot is taken.
	 */
	static final Enemy spawnEnemy(int dataIndex, int behavior, int x, int y, int action) {
		int index = findFreeIndex(enemies);
		if (index == -1) {
			return null;
		}
		enemies[index].init(index, x, Assets.generatorData[dataIndex * 14 + 3], y, Assets.generatorData[dataIndex * 14],
				Assets.generatorData[dataIndex * 14 + 12]);
		enemies[index].setStats(action, 0, Assets.generatorData[dataIndex * 14 + 11],
				Assets.generatorData[dataIndex * 14 + 11], -1, Assets.generatorData[dataIndex * 14 + 8], 3,
				Assets.generatorData[dataIndex * 14 + 7], Assets.generatorData[dataIndex * 14 + 10],
				Assets.generatorData[dataIndex * 14 + 9], 0);
		if (Assets.stageInfo[stage * 18 + 15] != -1) {
			enemies[index].generatorId = (byte) dataIndex;
		}
		enemies[index].behavior = behavior;
		if (behavior == 8) {
			enemies[index].health = 1;
		}
		enemies[index].walked = 0;
		if (Assets.generatorData[dataIndex * 14 + 6] == 1) {
			enemies[index].boss = true;
			enemies[index].speed = 2;
			bossIndex = (byte) index;
			bossActive = true;
		} else {
			enemies[index].boss = false;
			enemies[index].speed = 0;
		}
		return enemies[index];
	}

	/**
	 * Seconds used from the stage clock: minutes 1 and seconds 60 give 0, minutes 0 and seconds 30
	 * give 60 + 30 = 90.
	 */
	static final int getTimeUsed() {
		return (1 - timerMinutes) * 60 + 60 - timerSeconds;
	}

	/**
	 * Runs first in updateGame: starts generators, then checks triggers, the boss and dialog
	 * points, then player death, each of which may switch mode before the rest of the frame runs.
	 */
	static final void updateGameFrame() {
		spawnFromGenerators();
		if (Assets.stageInfo[stage * 18 + 5] != -1) {
			checkTriggers();
		}
		if (bossActive) {
			checkBossDefeated();
		}
		if (Assets.stageInfo[stage * 18 + 11] != -1 && !transitioning) {
			checkDialogTriggers();
		}
		handlePlayerDeath();
	}

	static final void handlePlayerDeath() {
		// Each death with a life left respawns the player in place with full health, 18 frames of
		// blinking during which hitPlayer ignores hits, no power-ups or weapon, and a fresh clock.
		// Starting with 2 lives, the third death ends the game.
		if (player.state == 6 && player.health <= 0) {
			if (player.lives > 0) {
				player.lives--;
				player.init(0, player.posX, -200, player.posY, 0, 0);
				player.setStats(7, player.facing, player.getMaxHealth(), player.getMaxHealth(), -2, 0, 2, 0, player.power,
						player.guard, player.speed);
				player.blinking = true;
				player.blinkTimer = 18;
				speedUp = false;
				attackUp = false;
				defenseUp = false;
				player.weaponActive = false;
				stats[STAT_TIME] += getTimeUsed();
				timerMinutes = 1;
				timerSeconds = 60;
				// Enemies on screen are knocked down, lose 10 health and are stunned 30 frames
				// longer; every enemy turns to face the player.
				for (int i = 0; i < enemies.length; i++) {
					if (enemies[i].posX + Assets.enemySizes[enemies[i].kind][0] > cameraX
							&& enemies[i].posX < cameraX + 240 && enemies[i].isAlive()) {
						enemies[i].setAction(4);
						enemies[i].health -= 10;
						enemies[i].stunTime += 30;
						enemies[i].stunTimer = 0;
						enemies[i].hitCount = 0;
						enemies[i].setFloor(Assets.stageStartY[stage + 20]);
					}
					if (enemies[i].posX > player.posX) {
						enemies[i].facing = 0;
					} else {
						enemies[i].facing = 1;
					}
				}
			} else {
				setState(STATE_GAME, MODE_GAME_OVER, -1, 23);
				transitioning = true;
			}
		}
	}

	/**
	 * Finds the first live trigger whose rectangle holds the player (edges included), copies its
	 * checkpoint data and frees it. Field 12 set to 1 asks first; otherwise the wipe starts at
	 * once. spawnMode 1 makes the next stage resume from the checkpoint.
	 */
	static final boolean checkTriggers() {
		byte type = Assets.stageInfo[stage * 18 + 5];
		for (int i = 0; i < triggers.length; i++) {
			triggers[i].idle();
			if (triggers[i].state != -1) {
				int offset = triggers[i].value * 13;
				// Stored for drawGame, which looks up field 12 of the last checked record.
				triggerDataOffset = offset;
				short width = Assets.triggerData[type][offset + 4];
				short height = Assets.triggerData[type][offset + 5];
				if (isPlayerInRect(triggers[i].posX, triggers[i].posY, width, height)) {
					for (int j = 0; j < 5; j++) {
						checkpointData[j] = Assets.triggerData[type][offset + 6 + j];
					}
					triggers[i].state = -1;
					if (Assets.triggerData[type][offset + 12] == 1) {
						setState(STATE_GAME, MODE_CHECKPOINT, -1, 24);
					} else {
						setState(STATE_GAME, MODE_WIPE, -1, 25);
						transitioning = true;
						stats[STAT_TIME] += getTimeUsed();
					}
					spawnMode = 1;
					nextStage = triggers[i].targetStage;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Once the boss reaches 0 health, every other occupied enemy is knocked down, has its health
	 * set to 0 and is stunned, and the game enters MODE_BOSS_DOWN with the time used added to the
	 * tallies.
	 */
	static final boolean checkBossDefeated() {
		if (enemies[bossIndex].health <= 0) {
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i].state != -1) {
					if (enemies[i].isAlive()) {
						enemies[i].setAction(4);
					}
					enemies[i].health -= enemies[i].health;
					enemies[i].stunTime += 30;
					enemies[i].hitCount = 0;
					enemies[i].counter = 0;
				}
			}
			setState(STATE_GAME, MODE_BOSS_DOWN, -1, 26);
			stats[STAT_TIME] += getTimeUsed();
			// 200 ms frames slow the defeat sequence to about 5 frames per second; updateBossDown sets
			// it back to 70.
			frameDelay = 200;
			timer = 0;
			return true;
		}
		return false;
	}

	/**
	 * Same precondition as checkBossDefeated: bossIndex must name a valid slot.
	 */
	static final void drawBossHealthBar(Graphics graphics) {
		enemies[bossIndex].drawHealthBar(graphics, 1);
	}

	/**
	 * Order per frame: spawning and checks, vertical scroll, props, generators, player, enemies
	 * (recounting enemyCount before triggers read it), then the remaining pools and the camera.
	 * step only records how far the frame got, for the log on an exception.
	 */
	static final void updateGame() {
		int step = 0;
		try {
			updateGameFrame();
			if (Assets.stageInfo[stage * 18 + 14] != -1 && !transitioning) {
				scrollStageUp();
			}
			if (Assets.stageInfo[stage * 18 + 12] != -1) {
				spawnProps();
			}
			for (int i = 0; i < generators.length; i++) {
				if (generators[i][0] != -1) {
					updateGenerator(i);
				}
			}
			if (player.state != -1) {
				player.update();
			}
			enemyCount = 0;
			step = 100;
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i].state != -1) {
					enemies[i].update();
					enemyCount++;
				}
			}
			step = 1000;
			if (Assets.stageInfo[stage * 18 + 5] != -1) {
				spawnTriggers();
			}
			if (Assets.stageInfo[stage * 18 + 10] != -1) {
				spawnHazards();
			}
			step = 1;
			try {
				spawnStageObjects();
			} catch (Exception e1) {
				System.out.println("ex55555555555555555555555 = " + e1);
			}
			step = 2;
			for (int i = 0; i < particles.length; i++) {
				if (particles[i].state != -1) {
					particles[i].update();
				}
			}
			step = 4;
			for (int i = 0; i < playerShots.length; i++) {
				if (playerShots[i].state != -1) {
					playerShots[i].update();
				}
			}
			step = 5;
			for (int i = 0; i < enemyShots.length; i++) {
				if (enemyShots[i].state != -1) {
					enemyShots[i].update();
				}
			}
			step = 6;
			for (int i = 0; i < props.length; i++) {
				if (props[i].state != -1) {
					props[i].idle();
				}
			}
			step = 7;
			try {
				for (int i = 0; i < stageObjects.length; i++) {
					if (stageObjects[i].state != -1) {
						stageObjects[i].update();
					}
				}
			} catch (Exception e1) {
				System.out.println("e555555555555555555x1 = " + e1);
			}
			step = 8;
			if (Assets.stageInfo[stage * 18 + 10] != -1) {
				for (int i = 0; i < hazards.length; i++) {
					if (hazards[i].state != -1) {
						hazards[i].update();
					}
				}
			}
			step = 10;
			// The camera does not follow while the player is in state 4.
			if (player.state != 4) {
				updateCamera(10 + player.speed);
			}
			step = 11;
			if (Assets.stageInfo[stage * 18 + 15] != -1) {
				updateStageExtras();
			}
			step = 12;
			// A camera at y 2 or -2 flips to the other value each frame, giving a 4-pixel vertical
			// shake.
			if (cameraY == 2) {
				cameraY = -2;
			} else if (cameraY == -2) {
				cameraY = 2;
			}
		} catch (Exception e1) {
			System.out.println("game_update: " + e1 + " debug = " + step);
		}
	}

	/**
	 * Returns the first free slot (state -1), or -1 when the pool is full. Works on any array of
	 * Sprite subclasses.
	 */
	static final int findFreeIndex(Sprite[] pool) {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i].state == -1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clears the power-ups and player flags, then loads the stage in nextStage; checkTransition
	 * starts it when loading ends.
	 */
	static final void startStage(int unused) {
		speedUp = false;
		attackUp = false;
		defenseUp = false;
		Actor.charged = false;
		Actor.pausing = false;
		loadTarget = STATE_GAME;
		stageTitle = Assets.stageNames[nextStage];
		setState(STATE_LOADING, 3, -1, 27);
	}

	static final void onIdle() {
	}

	/**
	 * dialogTriggers lists x positions in order; when the player passes the next one, dialogIndex
	 * moves on and a dialog opens with the player stopped.
	 */
	static final void checkDialogTriggers() {
		byte type = Assets.stageInfo[stage * 18 + 11];
		if (dialogIndex < Assets.dialogTriggers[type].length) {
			if (player.posX >= Assets.dialogTriggers[type][dialogIndex]) {
				dialogIndex++;
				animOffset = 0;
				phase = 0;
				cursor = 0;
				setState(STATE_GAME, MODE_DIALOG, -1, 28);
				player.setAction(0);
			}
		}
	}

	static final void updateDialog() {
		switch (phase) {
		// Phase 0 is a delay: animOffset climbs by 20 to 240, twelve frames, before text shows.
		case 0:
			if (animOffset < 240) {
				animOffset += 20;
			}
			if (animOffset >= 240) {
				animOffset = 0;
				phase = 1;
			}
			break;
		case 1:
			// dialogIndex was already advanced by checkDialogTriggers, hence the - 1. cursor counts
			// the entries read.
			if (cursor == Assets.dialogs[dialogIndex - 1].length) {
				animOffset = 240;
				cursor = 0;
				phase = 2;
				break;
			}
			animOffset = 0;
			break;
		case 2:
			animOffset = 0;
			phase = 0;
			setState(STATE_GAME, MODE_PLAY, -1, 29);
			break;
		default:
			break;
		}
	}

	/**
	 * Enemies keep updating and any still alive start dying; the result screen opens once the boss
	 * slot is free, with the player refilled and the stat bonus applied.
	 */
	static final void updateBossDown() {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].state != -1) {
				enemies[i].update();
				if (enemies[i].isAlive()) {
					enemies[i].startDeath(enemies[i].health, 30);
				}
			}
		}
		switch (enemies[bossIndex].state) {
		case -1:
			player.weaponActive = false;
			// The rank is held one below maxRank after a boss.
			if (player.rank == player.maxRank()) {
				player.rank = player.maxRank() - 1;
			}
			setState(STATE_GAME, MODE_RESULT, -1, 30);
			timer = 0;
			player.health = player.getMaxHealth();
			player.energy = player.getMaxEnergy();
			player.state = 0;
			applyStatBonus();
			break;
		// A boss in state 6 restores the normal 70 ms frame time that checkBossDefeated slowed.
		case 6:
			frameDelay = 70;
			break;
		default:
			player.update();
			break;
		}
	}

	/**
	 * Assets.bonusTable holds four thresholds at 0 to 3 and the matching rewards at 4 to 7; the
	 * chosen stat picks armor, power, speed or score.
	 */
	static final void applyStatBonus() {
		byte bonus = pickBonusStat();
		switch (bonus) {
		case 0:
			player.armor = (byte) (player.armor + Assets.bonusTable[bonus + 4]);
			break;
		case 1:
			player.power = player.power + Assets.bonusTable[bonus + 4];
			break;
		case 2:
			player.speed = player.speed + Assets.bonusTable[bonus + 4];
			break;
		case 3:
			player.addScore(0, Assets.bonusTable[bonus + 4], 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in a fixed priority, so only the first match is rewarded: stats[3] below its
	 * threshold, then damage, time and hits above theirs. For example, damage and time both over
	 * their limits gives 1, power. No match gives -1, no reward.
	 */
	static final byte pickBonusStat() {
		if (stats[3] < Assets.bonusTable[3]) {
			return 3;
		}
		if (stats[STAT_DAMAGE] > Assets.bonusTable[1]) {
			return 1;
		}
		if (stats[STAT_TIME] > Assets.bonusTable[2]) {
			return 2;
		}
		if (stats[STAT_HITS] > Assets.bonusTable[0]) {
			return 0;
		}
		return -1;
	}

	/**
	 * The default branch counts phase up once per frame to 6, then the result waits 15 more
	 * frames. The last stage (stageInfo field 1 equal to 0) goes to the ending; others go to the
	 * next stage intro with spawnMode 2.
	 */
	static final void updateResult() {
		switch (phase) {
		case 6:
			if (timer >= 15) {
				if (Assets.stageInfo[stage * 18 + 1] == 0) {
					setState(STATE_GAME, MODE_ENDING, -1, 31);
					scrollY = 320;
				} else {
					// When nextStage is 5 the count skips a stage: stage 5 continues at 7.
					if (nextStage != 5) {
						nextStage = stage + 1;
					} else {
						nextStage = stage + 2;
					}
					setState(STATE_GAME, MODE_STAGE_INTRO, -1, 32);
					spawnMode = 2;
					timer = 0;
					animOffset = 0;
					slideOffset = 0;
					cursor = 0;
				}
				phase = 0;
				// -1 here becomes 0 after the increment below, so the next result starts from
				// zero.
				timer = -1;
			}
			timer++;
			break;
		default:
			phase++;
			break;
		}
	}

	/**
	 * Phase 0 slides slideOffset to 70 in steps of 3 (24 frames), phase 1 moves the text up one
	 * pixel per frame from 320 to 87, phase 2 slides back to -3 and loads the main menu. timer
	 * cycles 0 to 7 to index the eight title colours in drawEnding.
	 */
	static final void updateEnding() {
		switch (phase) {
		case 0:
			slideOffset += 3;
			if (slideOffset >= 70) {
				slideOffset = 70;
				phase = 1;
			}
			if (timer < 8) {
				timer++;
			}
			if (timer == 8) {
				timer = 0;
			}
			break;
		case 1:
			scrollY--;
			if (scrollY <= 87) {
				phase = 2;
			}
			if (timer < 8) {
				timer++;
			}
			if (timer == 8) {
				timer = 0;
			}
			if (animOffset == scrollY) {
				break;
			}
			animOffset = scrollY;
			break;
		case 2:
			slideOffset = slideOffset - 3 < -3 ? -3 : slideOffset - 3;
			if (slideOffset == -3) {
				stage = 1;
				speedUp = false;
				attackUp = false;
				defenseUp = false;
				loadTarget = STATE_MENU;
				stageTitle = Assets.texts[35];
				setState(STATE_LOADING, 5, -1, 33);
				scrollY = 320;
				timer = 0;
				animOffset = 0;
				phase = 0;
			}
			break;
		default:
			break;
		}
	}

	final void updateFrame() {
		switch (gameState) {
		case STATE_LOGO:
			// Resources load on frame 2, after the logo has been painted; the sound prompt follows
			// at frame 30.
			if (timer == 2) {
				assets.loadResources();
				allocatePools();
			}
			if (timer >= 30) {
				setState(STATE_SOUND_PROMPT, -1, -1, 34);
				timer = 0;
				Assets.loadStatus = 0;
				break;
			}
			if (timer < 30) {
				timer++;
			}
			break;
		case STATE_SPLASH:
			updateSplash();
			break;
		case STATE_MENU:
			switch (savedState) {
			case MENU_STORY:
				updateStoryScroll();
				break;
			case MENU_HELP:
				updateHelp();
				break;
			case MENU_ABOUT:
				// drawCredits stops moving scrollY once the last line is near the top, so an
				// unchanged value between frames means the credits have ended and the menu
				// returns.
				if (slideOffset == scrollY) {
					slideOffset = 0;
					scrollY = 320;
					setState(STATE_MENU, -1, -1, 35);
					break;
				}
				slideOffset = scrollY;
				break;
			default:
				updateSelectionAnim();
				break;
			}
			break;
		case STATE_LOADING:
			checkTransition();
			break;
		case STATE_GAME:
			switch (mode) {
			case MODE_PLAY:
				updateGame();
				break;
			case MODE_PAUSE:
				switch (pauseState) {
				// Resume returns to play on the frame the pause closing animation applies it.
				case PAUSE_RESUME:
					setState(STATE_GAME, MODE_PLAY, -1, 37);
					cursor = 0;
					arrowFrame = 0;
					break;
				case PAUSE_HELP:
					try {
						updateHelp();
					} catch (Exception e1) {
						System.out.println("helpState = HELP_HALL; update error ex = " + e1);
					}
					break;
				case PAUSE_QUIT:
					stage = 1;
					loadTarget = STATE_MENU;
					stageTitle = Assets.texts[35];
					setState(STATE_LOADING, 4, -1, 38);
					cursor = 0;
					break;
				default:
					break;
				}
				break;
			case MODE_DIALOG:
				updateDialog();
				break;
			case MODE_BOSS_DOWN:
				updateBossDown();
				break;
			case MODE_RESULT:
				updateResult();
				break;
			case MODE_IDLE:
				blinkToggle++;
				if (blinkToggle > 1) {
					blinkToggle = 0;
				}
				break;
			case MODE_WIPE:
				// drawWipeOut clears transitioning when the screen is fully black; only then is
				// the next stage loaded.
				if (!transitioning) {
					startStage(3);
				}
				break;
			case MODE_ENDING:
				updateEnding();
				break;
			case MODE_STAGE_INTRO: {
				// show the stage intro long enough to read it
				int wait = Assets.stageIntros[stageTitleIndex[nextStage]].length() * 2 + 10;
				if (timer > wait) {
					loadTarget = STATE_GAME;
					assets.loadStageTitle();
					stageTitle = Assets.stageNames[nextStage];
					setState(STATE_LOADING, 2, -1, 36);
					new StageSetup().prepare();
					new StageSetup().apply();
				}
				break;
			}
			default:
				break;
			}
			break;
		// animOffset rises by 10 to 120, selectionDone marks the turn, then it falls back to 0 and
		// the game enters STATE_EXIT.
		case STATE_FADE_OUT:
			if (!selectionDone) {
				animOffset += 10;
				if (animOffset > 120) {
					animOffset = 120;
				}
				if (animOffset == 120) {
					selectionDone = true;
				}
				break;
			}
			animOffset -= 10;
			if (animOffset < -10) {
				animOffset = 0;
			}
			if (animOffset == 0) {
				setState(STATE_EXIT, -1, -1, 40);
				fadeCounter = 0;
				selectionDone = false;
			}
			break;
		case STATE_PAUSED:
			// The sound is switched off on every frame spent on the interrupted screen.
			if (Assets.soundOn) {
				Assets.setSound(false, 10);
			}
			break;
		default:
			break;
		}
	}

	private void updateHelp() {
		switch (helpPage) {
		case HELP_GOODS:
			updateHelpScroll();
			break;
		default:
			break;
		}
	}

	/**
	 * A slide moves 10 pixels per frame and ends after 24 frames, flipping between the two sheets.
	 */
	private void updateHelpScroll() {
		switch (helpSlideDir) {
		case 1:
			helpSlide -= 10;
			if (helpSlide <= -240) {
				helpSlide = 0;
				helpSlideDir = 0;
				helpSheet = (helpSheet + 1) % 2;
			}
			break;
		case 2:
			helpSlide += 10;
			if (helpSlide >= 240) {
				helpSlide = 0;
				helpSlideDir = 0;
				helpSheet = (helpSheet + 1) % 2;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Black stripes part from the screen centre: the first two frames hold, then timer grows 8 per
	 * frame and the wipe ends at 120, fifteen frames later, clearing transitioning so play input
	 * resumes.
	 */
	static final void drawWipeIn(Graphics graphics) {
		int thin = 1;
		int center = 120;
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(center - 1 - thin - timer, 0, thin, 320);
		graphics.fillRect(center + 1 + timer, 0, thin, 320);
		int medium = 4;
		graphics.fillRect(center - 10 - medium - timer, 0, medium, 320);
		graphics.fillRect(center + 10 + timer, 0, medium, 320);
		int wide = 5;
		graphics.fillRect(center - 19 - wide - timer, 0, wide, 320);
		graphics.fillRect(center + 19 + timer, 0, wide, 320);
		int edge = center - 27 - timer;
		graphics.fillRect(0, 0, edge, 320);
		graphics.fillRect(center + 27 + timer, 0, edge, 320);
		if (animOffset > 1) {
			timer += 8;
		} else {
			animOffset++;
		}
		if (timer >= center) {
			transitioning = false;
			animOffset = 0;
			timer = 0;
		}
	}

	/**
	 * Black stripes close in from both edges by 8 pixels per frame. Once timer reaches 116 the
	 * next frame fills the screen, clears transitioning and sets timer to -8, which the final
	 * increment brings back to 0 for the next wipe.
	 */
	static final void drawWipeOut(Graphics graphics) {
		int thin = 1;
		int center = 120;
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		if (timer >= center - 4) {
			if (animOffset >= 1) {
				graphics.fillRect(0, 0, 240, 320);
				transitioning = false;
				animOffset = -1;
				timer = -8;
			}
			animOffset++;
		}
		graphics.fillRect(timer, 0, thin, SCREEN_HEIGHT);
		graphics.fillRect(240 - timer, 0, thin, 320);
		int medium = 4;
		graphics.fillRect(-10 + timer, 0, medium, 320);
		graphics.fillRect(250 - timer, 0, medium, 320);
		int wide = 5;
		graphics.fillRect(-19 + timer, 0, wide, 320);
		graphics.fillRect(259 - timer, 0, wide, 320);
		int edge = -27 + timer;
		graphics.fillRect(0, 0, edge, 320);
		graphics.fillRect(267 - timer, 0, edge, 320);
		timer += 8;
	}

	/**
	 * drawSplash also increments timer, so it advances two per frame and the splash ends after
	 * about 26 frames.
	 */
	static final void updateSplash() {
		if (timer > 50) {
			setState(STATE_MENU, -1, -1, 41);
			timer = 0;
		}
		timer++;
	}

	/**
	 * The menu box opens from the middle: the clip widens by 3 pixels per count and the two side
	 * images move apart until they stop at x 70 and 167, the same places drawMainMenu uses, so the
	 * change of screen is seamless.
	 */
	static final void drawSplash(Graphics graphics) {
		int right = 85 + timer;
		int left = 75 - timer;
		int clampedRight = right < 120 ? right : 120;
		int clampedLeft = left > 40 ? left : 40;
		graphics.drawImage(Assets.menuImages[2], 0, 0, 20);
		Assets.drawRegion(graphics, 0, 0, 120, 320, 120, 0, 1, Assets.menuImages[2]);
		graphics.setClip(clampedLeft + 45, 120, 3 * timer + 7, 102);
		graphics.setColor(9252398);
		graphics.fillRect(81, 128, 86, 86);
		graphics.setColor(16255241);
		graphics.fillRect(86, 128, 90, 18);
		graphics.setColor(16777215);
		graphics.setFont(smallFont);
		for (int i = 0; i < 4; i++) {
			graphics.drawString(Assets.menuItems[i], 86, 128 + i * 20, 20);
		}
		graphics.drawImage(Assets.menuImages[1], 86, 120, 0);
		graphics.drawImage(Assets.menuImages[1], 86, 212, 0);
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(Assets.menuImages[0], clampedLeft + 30, 120, 20);
		Assets.drawRegion(graphics, 0, 0, 15, 102, clampedRight + 47, 120, 1, Assets.menuImages[0]);
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(Assets.menuImages[3], 35, 20, 20);
		timer++;
	}

	/**
	 * Tiles the image across the screen and shifts it left by speed each call, wrapping at the
	 * image width; scrollOffset is shared by every caller.
	 */
	static void drawScrollingBackground(Graphics graphics, Image image, int speed, int y1) {
		try {
			int width = image.getWidth();
			int count = 240 / width + 2;
			graphics.setClip(0, -5, 240, 340);
			for (int i = 0; i < count; i++) {
				graphics.drawImage(image, i * width - scrollOffset, y1, 20);
			}
			scrollOffset += speed;
			if (scrollOffset >= width) {
				scrollOffset = 0;
			}
		} catch (Exception e1) {
			System.out.println("error is drawactive " + e1);
		}
	}

	/**
	 * The story text rises one pixel per frame: the second image shows after 100 frames and the
	 * first stage intro starts after 150.
	 */
	static void updateStoryScroll() {
		storyScrollY--;
		if (storyScrollY < 220) {
			storyFirstImage = false;
		}
		if (storyScrollY < 170) {
			setState(STATE_GAME, MODE_STAGE_INTRO, -1, 4);
			storyFirstImage = true;
			storyScrollY = 320;
		}
	}

	/**
	 * Opens the sub-screen chosen on the main list; savedCursorValue is used directly as the MENU_
	 * value, so the list rows must keep the order story, help, settings, exit.
	 */
	static final void updateSelectionAnim() {
		if (selectionDone) {
			selectionDone = false;
			transitioning = false;
			timer = 0;
			cursor = 0;
			switch (savedCursorValue) {
			case 0:
				setState(STATE_MENU, savedCursorValue, -1, 42);
				break;
			case 1:
				setState(STATE_MENU, savedCursorValue, 0, 42);
				break;
			case 2:
				setState(STATE_MENU, savedCursorValue, -1, 42);
				break;
			case 5:
				textLines = Assets.splitLines(Assets.textFiles[0]);
				setState(STATE_MENU, savedCursorValue, -1, 42);
				break;
			default:
				setState(STATE_MENU, savedCursorValue, -1, 42);
				break;
			}
		}
	}

	static final void drawMainMenu(Graphics graphics) {
		graphics.drawImage(Assets.menuImages[2], 0, 0, 20);
		Assets.drawRegion(graphics, 0, 0, 120, 320, 120, 0, 1, Assets.menuImages[2]);
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(Assets.menuImages[3], 35, 20, 20);
		graphics.setColor(9252398);
		graphics.fillRect(81, 128, 86, 86);
		graphics.setColor(16255241);
		graphics.fillRect(86, 128 + cursor * 20, 90, 18);
		graphics.setColor(16777215);
		graphics.setFont(smallFont);
		for (int i = 0; i < 4; i++) {
			graphics.drawString(Assets.menuItems[i], 86, 128 + i * 20, 20);
		}
		graphics.drawImage(Assets.menuImages[1], 86, 120, 0);
		graphics.drawImage(Assets.menuImages[1], 86, 212, 0);
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(Assets.menuImages[0], 70, 120, 20);
		Assets.drawRegion(graphics, 0, 0, 15, 102, 167, 120, 1, Assets.menuImages[0]);
	}

	/**
	 * The ground image repeats along the bottom edge in step with the camera (its x shift is
	 * cameraX modulo the image width) and moves with the current shake offset; stage 6 scrolls it
	 * on its own instead.
	 */
	static final void drawGround(Graphics graphics) {
		int width = Assets.groundImage.getWidth();
		int count = 240 / width + 2;
		int shift = cameraX % width;
		if (shift < 0) {
			shift = 0;
		}
		graphics.setClip(0, 0, 240, 320);
		byte shake = shakeOffsets[shakeIndex];
		for (int i = -1; i < count + 1; i++) {
			if (nextStage != 6) {
				graphics.drawImage(Assets.groundImage, i * width - shift + shake, SCREEN_HEIGHT + shake + 12, 36);
			}
		}
		if (nextStage == 6) {
			drawScrollingBackground(graphics, Assets.groundImage, 4, 128);
		}
		shakeIndex++;
		if (shakeIndex > shakeOffsets.length - 1) {
			shakeIndex = shakeOffsets.length - 1;
		}
	}

	/**
	 * Each id chooses an image: n above 0 uses image n - 1 as is, -n uses image n - 1 mirrored,
	 * and 0 repeats the previous image. For example -3 draws image 2 mirrored. Decoration y is the
	 * bottom edge of the image.
	 */
	static final void drawDecorations(Graphics graphics) {
		int imageIndex = 0;
		byte type = Assets.stageInfo[stage * 18 + 2];
		graphics.setClip(0, 0, 240, 320);
		for (int i = 0; i < Assets.decorIds[type].length; i++) {
			byte id = Assets.decorIds[type][i];
			if (id < 0) {
				imageIndex = id + 1;
			} else if (id > 0) {
				imageIndex = id - 1;
			}
			int width = Assets.decorImages[Math.abs(imageIndex)].getWidth();
			int height = Assets.decorImages[Math.abs(imageIndex)].getHeight();
			int sx = toScreenX(Assets.decorX[type][i]);
			short sy = Assets.decorY[type][i];
			if (Assets.isOnScreen(sx, sy, width, height)) {
				if (id < 0) {
					imageIndex = -imageIndex;
					graphics.clipRect(0, 0, 240, 320);
					graphics.drawRegion(Assets.decorImages[imageIndex], 0, 0, width, height, 2, sx, sy - height, 20);
				} else {
					graphics.drawImage(Assets.decorImages[imageIndex], sx, sy, 36);
				}
			}
		}
	}

	/**
	 * Same id rule as drawDecorations, but every foreground image sits on the bottom edge of the
	 * screen.
	 */
	static final void drawForeground(Graphics graphics) {
		int imageIndex = 0;
		byte type = Assets.stageInfo[stage * 18 + 4];
		graphics.setClip(0, 0, 240, 320);
		for (int i = 0; i < Assets.foregroundIds[type].length; i++) {
			byte id = Assets.foregroundIds[type][i];
			if (id < 0) {
				imageIndex = id + 1;
			} else if (id > 0) {
				imageIndex = id - 1;
			}
			int width = Assets.foregroundImages[Math.abs(imageIndex)].getWidth();
			int height = Assets.foregroundImages[Math.abs(imageIndex)].getHeight();
			int sx = toScreenX(Assets.foregroundX[type][i]);
			int sy = 320 - height;
			if (Assets.isOnScreen(sx, sy, width, height)) {
				if (id < 0) {
					imageIndex = -imageIndex;
					graphics.clipRect(0, 0, 240, 320);
					graphics.drawRegion(Assets.foregroundImages[imageIndex], 0, 0, width, height, 2, sx, sy, 20);
				} else {
					graphics.drawImage(Assets.foregroundImages[imageIndex], sx, sy, 20);
				}
			}
		}
	}

	/**
	 * The range rounds outward to whole tiles: cameraX 40 gives columns 1 to 9 (280 / 32 = 8,
	 * remainder 24, so one more). It is then clamped to the map's size.
	 */
	static final void updateVisibleTiles() {
		firstCol = cameraX / TILE_WIDTH;
		if (firstCol < 0) {
			firstCol = 0;
		}
		firstRow = cameraY / TILE_HEIGHT;
		if (firstRow < 0) {
			firstRow = 0;
		}
		lastCol = (cameraX + SCREEN_WIDTH) / TILE_WIDTH;
		if ((cameraX + SCREEN_WIDTH) % TILE_WIDTH != 0) {
			lastCol++;
		}
		lastRow = (cameraY + SCREEN_HEIGHT) / TILE_HEIGHT;
		if ((cameraY + SCREEN_HEIGHT) % TILE_HEIGHT != 0) {
			lastRow++;
		}
		byte rows = Assets.mapInfo[20 + stage];
		if (verticalMap == 1) {
			if (lastCol > rows) {
				lastCol = rows;
			}
		} else {
			if (lastCol > Assets.sectionStarts[Assets.sectionMaps.length]) {
				lastCol = Assets.sectionStarts[Assets.sectionMaps.length];
			}
			if (lastRow > rows) {
				lastRow = rows;
			}
		}
	}

	/**
	 * Creates both buffers once and paints the whole visible map, so drawMap afterwards only has
	 * to fill the edges the camera uncovers.
	 */
	static final void initRenderBuffers() {
		if (bufferImage == null) {
			bufferImage = Image.createImage(240, 320);
			bufferGraphics = bufferImage.getGraphics();
		}
		if (backImage == null) {
			backImage = Image.createImage(240, 320);
			backGraphics = backImage.getGraphics();
		}
		updateVisibleTiles();
		drawTiles(firstCol, firstRow, lastCol, lastRow);
	}

	static final void drawMap(Graphics graphics) {
		updateVisibleTiles();
		bufferGraphics.setClip(0, 0, 240, 320);
		// shift the previous frame by the camera movement, then redraw only the uncovered strips
		if (cameraX < prevCameraX) {
			backGraphics.drawImage(bufferImage, -240, 0, 20);
			bufferGraphics.drawImage(backImage, prevCameraX + 240 - cameraX, prevCameraY - cameraY, 20);
			backGraphics.drawImage(bufferImage, 0, 0, 20);
			bufferGraphics.drawImage(backImage, prevCameraX - cameraX, prevCameraY - cameraY, 20);
		} else {
			backGraphics.drawImage(bufferImage, 0, 0, 20);
			bufferGraphics.drawImage(backImage, prevCameraX - cameraX, prevCameraY - cameraY, 20);
			backGraphics.drawImage(bufferImage, -240, 0, 20);
			bufferGraphics.drawImage(backImage, prevCameraX + 240 - cameraX, prevCameraY - cameraY, 20);
		}
		if (prevCameraX < cameraX) {
			drawTiles((prevCameraX + SCREEN_WIDTH) / TILE_WIDTH, firstRow, lastCol, lastRow);
		} else if (prevCameraX > cameraX) {
			drawTiles(firstCol, firstRow, prevCameraX / TILE_WIDTH + 1, lastRow);
		}
		if (prevCameraY < cameraY) {
			drawTiles(firstCol, (prevCameraY + SCREEN_HEIGHT) / TILE_HEIGHT, lastCol, lastRow);
		} else if (prevCameraY > cameraY) {
			drawTiles(firstCol, firstRow, lastCol, prevCameraY / TILE_HEIGHT + 1);
		}
		byte shake = shakeOffsets[shakeIndex];
		graphics.drawImage(bufferImage, shake, shake, 20);
		if (Assets.stageInfo[stage * 18 + 13] != -1) {
			drawAnimatedTiles(graphics);
		}
		prevCameraX = cameraX;
		prevCameraY = cameraY;
	}

	/**
	 * The map is split into sections: sectionMaps lists a tile array per section and sectionStarts
	 * the first column (or row) of each. The walk starts in the section holding startCol and moves
	 * to the next one when it passes the end of the current array.
	 */
	static final void drawTiles(int startCol, int startRow, int endCol, int endRow) {
		if (Assets.skyInfo[stage] != -1) {
			fillSky(bufferGraphics);
			if (Assets.skyInfo[stage] == 2) {
				try {
					drawSkyImage(bufferGraphics);
				} catch (Exception e1) {
					System.out.println("draw say = " + e1);
				}
			}
		}
		if (verticalMap == 1) {
			int section = findSection(startRow, Assets.sectionMaps, Assets.sectionStarts);
			int localRow = startRow - Assets.sectionStarts[section];
			byte columns = Assets.mapInfo[20 + stage];
			byte offsetY = Assets.mapInfo[(20 << 1) + stage];
			for (int row = startRow; row < endRow; row++) {
				byte map = Assets.sectionMaps[section];
				int rowBase = localRow * columns;
				int screenY = toScreenY(row * TILE_HEIGHT) + offsetY;
				for (int col = startCol; col < endCol; col++) {
					byte tile = Assets.mapTiles[map][rowBase + col];
					int screenX = col * TILE_WIDTH - cameraX;
					drawTile(bufferGraphics, screenX, screenY, tile);
				}
				localRow++;
				if (localRow > Assets.mapTiles[map].length / columns - 1) {
					localRow = 0;
					if (section < Assets.sectionMaps.length - 1) {
						section++;
					}
				}
			}
		} else {
			int section = findSection(startCol, Assets.sectionMaps, Assets.sectionStarts);
			int localCol = startCol - Assets.sectionStarts[section];
			byte rows = Assets.mapInfo[20 + stage];
			byte offsetY = Assets.mapInfo[(20 << 1) + stage];
			for (int col = startCol; col < endCol; col++) {
				byte map = Assets.sectionMaps[section];
				int colBase = localCol * rows;
				int screenX = col * TILE_WIDTH - cameraX;
				for (int row = startRow; row < endRow; row++) {
					// Horizontal maps are stored column by column, so a tile sits at localCol *
					// rows + row.
					byte tile = Assets.mapTiles[map][colBase + row];
					int screenY = toScreenY(row * TILE_HEIGHT) + offsetY;
					drawTile(bufferGraphics, screenX, screenY, tile);
				}
				localCol++;
				if (localCol > Assets.mapTiles[map].length / rows - 1) {
					localCol = 0;
					if (section < Assets.sectionMaps.length - 1) {
						section++;
					}
				}
			}
		}
	}

	/**
	 * Fills only the strip of sky colour the camera uncovered, or the whole sky band when the
	 * camera has not moved.
	 */
	static final void fillSky(Graphics graphics) {
		int dx = prevCameraX - cameraX;
		int dy = prevCameraY - cameraY;
		byte skyHeight = Assets.skyInfo[(20 << 1) + stage];
		graphics.setColor(Assets.skyColors[stage]);
		if (dx > 0) {
			graphics.fillRect(0, 0, dx, skyHeight);
		} else if (dx < 0) {
			graphics.fillRect(240 + dx, 0, Math.abs(dx), skyHeight);
		}
		if (dy > 0) {
			graphics.fillRect(0, 0, 240, dy);
		}
		if (dx == 0 && dy == 0) {
			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, skyHeight);
		}
	}

	/**
	 * The sky image repeats horizontally; a strip that crosses the image's right edge is drawn as
	 * two pieces, one from each end of the image.
	 */
	static final void drawSkyImage(Graphics graphics) {
		int width = Assets.skyImage.getWidth();
		int height = Assets.skyImage.getHeight();
		byte skyY = Assets.skyInfo[20 + stage];
		int offset = prevCameraX % width;
		int dx = prevCameraX - cameraX;
		if (dx > 0) {
			if (dx > offset) {
				Assets.drawRegion(graphics, 0, 0, offset, height, dx - offset, skyY, 0, Assets.skyImage);
				Assets.drawRegion(graphics, width - (dx - offset), 0, dx - offset, height, 0, skyY, 0, Assets.skyImage);
			} else {
				Assets.drawRegion(graphics, cameraX % width, 0, dx, height, 0, skyY, 0, Assets.skyImage);
			}
		} else if (dx < 0) {
			if (Math.abs(dx) > width - offset) {
				Assets.drawRegion(graphics, offset, 0, width - offset, height, 240 - Math.abs(dx), skyY, 0,
						Assets.skyImage);
				Assets.drawRegion(graphics, 0, 0, Math.abs(dx) - (width - offset), height,
						240 - Math.abs(dx) + (width - offset), skyY, 0, Assets.skyImage);
			} else {
				Assets.drawRegion(graphics, offset, 0, Math.abs(dx), height, 240 - Math.abs(dx), skyY, 0,
						Assets.skyImage);
			}
		} else if (stage != 15 && stage != 16) {
			graphics.drawImage(Assets.skyImage, 0, skyY, 20);
		} else {
			graphics.drawImage(Assets.skyImage, 30, skyY, 20);
		}
	}

	static final void drawTile(Graphics graphics, int x, int y, int tile) {
		// Only ids from -64 to 64 are static tiles; 65 to 127 are animated and drawn by
		// drawAnimatedTiles, and 0 draws nothing.
		if ((tile > -65 || tile < -127) && tile >= -64 && tile <= 64) {
			int srcX = tileSourceX(Math.abs(tile), Assets.commonImages[3].getWidth() / TILE_WIDTH);
			int srcY = tileSourceY(Math.abs(tile), Assets.commonImages[3].getWidth() / TILE_WIDTH);
			// negative tile ids are drawn mirrored
			if (tile < 0) {
				Assets.drawRegion(graphics, srcX, srcY, TILE_WIDTH, TILE_HEIGHT, x, y, 1, Assets.commonImages[3]);
			} else if (tile > 0) {
				Assets.drawRegion(graphics, srcX, srcY, TILE_WIDTH, TILE_HEIGHT, x, y, 0, Assets.commonImages[3]);
			}
		}
	}

	/**
	 * Returns the last section whose start is at or below position. With starts 0, 10, 25,
	 * position 12 stops at section 2 and returns 1. A position past the final start, or an
	 * exception, returns 0.
	 */
	static final byte findSection(int position, byte[] sections, byte[] starts) {
		byte section;
		try {
			section = 0;
			while (true) {
				if (section > sections.length) {
					return 0;
				}
				if (position < starts[section]) {
					break;
				}
				section++;
			}
		} catch (Exception e1) {
			System.out.println("getColRow error------------" + e1);
			return 0;
		}
		return (byte) (section - 1);
	}

	/**
	 * Animated tiles are not cached: each frame every row of the visible columns is scanned and
	 * tiles 65 to 127 are drawn over the map image. Only the column-by-column layout is read here.
	 */
	static final void drawAnimatedTiles(Graphics graphics) {
		int startCol = cameraX / TILE_WIDTH;
		if (startCol < 0) {
			startCol = 0;
		}
		int endCol = (cameraX + SCREEN_WIDTH) / TILE_WIDTH + 1;
		if (endCol > Assets.sectionStarts[Assets.sectionStarts.length - 1]) {
			endCol = Assets.sectionStarts[Assets.sectionStarts.length - 1];
		}
		byte rows = Assets.mapInfo[20 + stage];
		int startRow = 0;
		byte endRow = rows;
		int section = findSection(startCol, Assets.sectionMaps, Assets.sectionStarts);
		int localCol = startCol - Assets.sectionStarts[section];
		for (int col = startCol; col < endCol; col++) {
			int screenX = toScreenX(col * TILE_WIDTH);
			int colBase = localCol * rows;
			for (int row = startRow; row < endRow; row++) {
				byte tile = Assets.mapTiles[Assets.sectionMaps[section]][colBase + row];
				int screenY = toScreenY(row * TILE_HEIGHT) + Assets.mapInfo[(20 << 1) + stage];
				if (tile >= 65 && tile <= 127) {
					drawAnimatedTile(graphics, tile, screenX, screenY);
				}
			}
			localCol++;
			if (localCol > Assets.mapTiles[Assets.sectionMaps[section]].length / rows - 1) {
				localCol = 0;
				if (section < Assets.sectionMaps.length - 1) {
					section++;
				}
			}
		}
	}

	/**
	 * Tile 65 + k plays animation k of the stage's set. tileAnimTick counts calls rather than
	 * frames, so the frame advances once every ten animated tiles drawn and the speed depends on
	 * how many are on screen.
	 */
	static final void drawAnimatedTile(Graphics graphics, int tile, int x, int y) {
		byte type = Assets.stageInfo[stage * 18 + 13];
		int length = Assets.tileAnims[type][Math.abs(tile) % 65].length;
		byte frame = Assets.tileAnims[type][Math.abs(tile) % 65][tileAnimFrame % length];
		int srcX = tileSourceX(frame, Assets.commonImages[3].getWidth() / TILE_WIDTH);
		int srcY = tileSourceY(frame, Assets.commonImages[3].getWidth() / TILE_WIDTH);
		if (frame > 0) {
			Assets.drawRegion(graphics, srcX, srcY, TILE_WIDTH, TILE_HEIGHT, x, y, 0, Assets.commonImages[3]);
		} else if (frame < 0) {
			Assets.drawRegion(graphics, srcX, srcY, TILE_WIDTH, TILE_HEIGHT, x, y, 1, Assets.commonImages[3]);
		}
		if (tileAnimTick % 10 == 0) {
			tileAnimFrame++;
			if (tileAnimFrame >= 100) {
				tileAnimFrame = 0;
			}
			tileAnimTick = 0;
		}
		tileAnimTick++;
	}

	/**
	 * Four nested outlines in fresh random colours each call.
	 */
	static void drawRainbowRect(Graphics graphics, int x, int y, int width, int height) {
		int[] rgb = new int[3];
		for (int i = 0; i < 4; i++) {
			rgb[0] = Math.abs(Assets.random() % 255);
			rgb[1] = Math.abs(Assets.random() % 255);
			rgb[2] = Math.abs(Assets.random() % 255);
			graphics.setColor(rgb[1], rgb[0], rgb[2]);
			graphics.drawRect(x - i, y - i, width + i * 2, height + i * 2);
		}
		graphics.setClip(0, 0, 240, 320);
	}

	static void setSortEntry(int slot, int index, int type, int depth) {
		sortIndex[slot] = index;
		sortType[slot] = type;
		sortDepth[slot] = depth;
	}

	/**
	 * Type codes used by drawObjects: 0 player, 1 enemy, 2 player shot, 3 enemy shot, 4 prop, 6
	 * stage object, 7 hazard, 9 particle, 10 and 11 effects.
	 */
	static void sortObjects() {
		sortCount = 0;
		setSortEntry(sortCount, player.index, 0, player.posY);
		sortCount++;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].state != -1) {
				setSortEntry(sortCount, enemies[i].index, 1, enemies[i].posY);
				sortCount++;
			}
		}
		for (int i = 0; i < playerShots.length; i++) {
			if (playerShots[i].state != -1) {
				setSortEntry(sortCount, playerShots[i].index, 2, playerShots[i].posY);
				sortCount++;
			}
		}
		for (int i = 0; i < enemyShots.length; i++) {
			if (enemyShots[i].state != -1) {
				setSortEntry(sortCount, enemyShots[i].index, 3, enemyShots[i].posY);
				sortCount++;
			}
		}
		for (int i = 0; i < props.length; i++) {
			if (props[i].state != -1) {
				setSortEntry(sortCount, props[i].index, 4, props[i].posY);
				sortCount++;
			}
		}
		for (int i = 0; i < stageObjects.length; i++) {
			if (stageObjects[i].state != -1) {
				switch (stageObjects[i].kind) {
				case 32:
					setSortEntry(sortCount, stageObjects[i].index, 6, stageObjects[i].posY);
					break;
				default:
					setSortEntry(sortCount, stageObjects[i].index, 6, stageObjects[i].posY);
					break;
				}
				sortCount++;
			}
		}
		for (int i = 0; i < hazards.length; i++) {
			if (hazards[i].state != -1) {
				setSortEntry(sortCount, hazards[i].index, 7, hazards[i].posY);
				sortCount++;
			}
		}
		for (int i = 0; i < particles.length; i++) {
			if (particles[i].state != -1) {
				setSortEntry(sortCount, particles[i].index, 9, particles[i].posY);
				sortCount++;
			}
		}
		for (int i = 0; i < pickupEffects.length; i++) {
			if (pickupEffects[i].state != -1) {
				setSortEntry(sortCount, pickupEffects[i].index, 10, pickupEffects[i].posY);
				sortCount++;
			}
		}
		for (int i = 0; i < extraEffects.length; i++) {
			if (extraEffects[i].state != -1) {
				setSortEntry(sortCount, extraEffects[i].index, 11, extraEffects[i].posY);
				sortCount++;
			}
		}
		drawCount = sortCount;
		// bubble sort by depth so nearer objects are drawn last
		while (--sortCount != 0) {
			for (int i = 0; i < sortCount; i++) {
				// Equal depths are swapped too, so objects at the same y do not keep their order
				// between frames.
				if (sortDepth[i] >= sortDepth[i + 1]) {
					int type = sortType[i];
					sortType[i] = sortType[i + 1];
					sortType[i + 1] = type;
					int index = sortIndex[i];
					sortIndex[i] = sortIndex[i + 1];
					sortIndex[i + 1] = index;
					int depth = sortDepth[i];
					sortDepth[i] = sortDepth[i + 1];
					sortDepth[i + 1] = depth;
				}
			}
		}
	}

	static final void drawObjects(Graphics graphics) {
		sortObjects();
		int i = 0;
		try {
			for (i = 0; i < drawCount; i++) {
				switch (sortType[i]) {
				case 0:
					player.paintActor(graphics);
					break;
				case 1:
					enemies[sortIndex[i]].render(graphics);
					break;
				case 2:
					playerShots[sortIndex[i]].paint(graphics);
					break;
				case 3:
					enemyShots[sortIndex[i]].paint(graphics);
					break;
				case 4:
					props[sortIndex[i]].render(graphics);
					break;
				case 6:
					stageObjects[sortIndex[i]].paint(graphics);
					break;
				case 7:
					hazards[sortIndex[i]].paint(graphics);
					break;
				case 9:
					particles[sortIndex[i]].paint(graphics);
					break;
				case 10:
					pickupEffects[sortIndex[i]].draw(graphics);
					break;
				case 11:
					extraEffects[sortIndex[i]].draw(graphics);
					break;
				default:
					break;
				}
			}
		} catch (Exception e1) {
			System.out.println("dddddddddddddddddd ex = " + e1 + " object_type[i] = " + sortType[i]);
		}
	}

	/**
	 * Layers in order: map, ground, decorations, objects, foreground, boss bar, go arrow, HUD,
	 * inventory, hints on stages 1 and 2, pickup label, power-up bar, then the wipe or the footer
	 * text. Each part of the map drawing fails alone and is logged.
	 */
	final void drawGame(Graphics graphics) {
		try {
			try {
				if (Assets.mapInfo[stage] != -1) {
					drawMap(graphics);
				}
			} catch (Exception e1) {
				System.out.println("draw map error ex1 = " + e1);
			}
			if (Assets.mapInfo[stage] == -1) {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 240, 320);
			}
			if (stage == 6) {
				drawScrollingBackground(graphics, Assets.cloudImage, 4, 0);
			}
			drawGround(graphics);
			if (Assets.stageInfo[stage * 18 + 2] != -1) {
				drawDecorations(graphics);
			}
			if (Assets.stageInfo[stage * 18 + 5] != -1) {
				if (Assets.triggerData[Assets.stageInfo[stage * 18 + 5]][triggerDataOffset + 12] != -1) {
				}
			}
			drawObjects(graphics);
			if (Assets.stageInfo[stage * 18 + 4] != -1) {
				drawForeground(graphics);
			}
			if (bossActive) {
				drawBossHealthBar(graphics);
			}
			if (showGoArrow) {
				drawGoArrow(graphics);
			}
			if (savedState != 1) {
				player.paintHud(graphics);
			}
			if (inventoryOpen) {
				drawInventory(graphics);
			}
			if (nextStage < 3 && nextStage > 0) {
				graphics.setClip(0, 0, 240, 320);
				drawHints(graphics);
			}
			if (showPickup) {
				drawPickupText(graphics);
			}
			// The power-up bar width goes back to 0 whenever no power-up is active.
			if (!attackUp && !speedUp && !defenseUp) {
				promoteWidth = 0;
			} else {
				drawPromoteBar(graphics);
			}
			if (transitioning) {
				drawWipeIn(graphics);
			} else {
				if (!hudHidden) {
				}
				if (Assets.stageInfo[stage * 18 + 15] != -1) {
					graphics.setClip(0, 0, 240, 320);
					if (slideOffset % 2 == 0) {
						Assets.drawText(graphics, Assets.texts[33], 58, 306, 16777215, 970223, 0);
					} else {
						Assets.drawText(graphics, Assets.texts[33], 58, 306, 16777215, 8657028, 0);
					}
				}
			}
		} catch (Exception e1) {
			System.out.println("game_draw: " + e1);
		}
	}

	/**
	 * The box holds x at [0], a y made of [1] plus [2], then width and height at [3] and [4].
	 */
	final void drawDebugRect(Graphics graphics, int[] box) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(16711680);
		graphics.drawRect(toScreenX(box[0]), box[1] + box[2], box[3], box[4]);
	}

	/**
	 * Opens like the splash at twice its speed; after a confirm the clip narrows over 15 frames,
	 * then the chosen row is applied as pauseState and the counters reset, timer to -1 so the
	 * final increment leaves 0.
	 */
	final void drawPauseMenu(Graphics graphics) {
		drawScene(graphics);
		int right = 85 + timer * 2;
		int left = 75 - timer * 2;
		int clampedRight = right < 120 ? right : 120;
		int clampedLeft = left > 40 ? left : 40;
		graphics.setFont(smallFont);
		if (!selectionDone) {
			graphics.setClip(clampedLeft + 42, 108, 6 * timer + 25, 85);
		} else {
			graphics.setClip(75 + slideOffset * 2, 108, 75 - slideOffset * 4 + 26, 85);
		}
		graphics.setColor(9252398);
		graphics.fillRect(85, 108, 95, 85);
		graphics.setColor(16255241);
		graphics.fillRect(90, pauseCursorY[cursor], 85, 20);
		graphics.setColor(16777215);
		for (int i = 0; i < 4; i++) {
			graphics.drawString(Assets.menuItems[i + 5], 91, 109 + 21 * i, 20);
		}
		graphics.setClip(0, 0, 240, 320);
		if (!selectionDone) {
			graphics.drawImage(Assets.menuImages[0], clampedLeft + 32, 100, 20);
			Assets.drawRegion(graphics, 0, 0, 15, 102, clampedRight + 60, 100, 1, Assets.menuImages[0]);
		}
		if (selectionDone) {
			slideOffset++;
			graphics.setClip(70 + slideOffset, 100, 95 - slideOffset, 102);
			graphics.drawImage(Assets.menuImages[0], 40 + slideOffset * 2 + 32, 100, 20);
			int rightX = 120 - slideOffset * 2 + 58;
			Assets.drawRegion(graphics, 0, 0, 15, 102, rightX, 100, 1, Assets.menuImages[0]);
			if (slideOffset == 15) {
				setState(STATE_GAME, MODE_PAUSE, savedCursorValue, 43);
				selectionDone = false;
				transitioning = false;
				slideOffset = 0;
				timer = -1;
				animOffset = 0;
			}
		}
		timer++;
	}

	/**
	 * Two lines open 6 pixels per frame to 54; after that the cursor line blinks between the two
	 * lineColors entries, and after a confirm the chosen item flashes for 7 frames before it is
	 * applied as pauseState.
	 */
	final void drawPauseMenuBar(Graphics graphics) {
		int[] lineColors = { 4358214, -1 };
		drawScene(graphics);
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 105 - animOffset, 240, animOffset * 2);
		graphics.setColor(16777215);
		graphics.drawLine(0, 104 - animOffset, 240, 104 - animOffset);
		graphics.drawLine(0, 105 + animOffset, 240, 105 + animOffset);
		if (animOffset < 54) {
			animOffset += 6;
		} else {
			if (lineColors[timer] != -1 && !selectionDone) {
				graphics.setColor(lineColors[timer]);
				graphics.drawLine(0, 75 + cursor * 20, 93, 75 + cursor * 20);
				graphics.drawLine(145, 75 + cursor * 20, 240, 75 + cursor * 20);
			}
			graphics.setFont(smallFont);
			if (selectionDone) {
				for (int i = 0; i < 4; i++) {
					if (i != cursor) {
						graphics.setColor(5927514);
						graphics.drawString(Assets.menuItems[5 + i], 120, 69 + i * 20, 17);
					}
					if (slideOffset % 2 == 0 && i == cursor) {
						Assets.drawText(graphics, Assets.menuItems[5 + i], 64, 69 + i * 20, 12254138, 0, 1);
					}
				}
			} else {
				for (int i = 0; i < 4; i++) {
					if (i == cursor) {
						Assets.drawText(graphics, Assets.menuItems[5 + i], 64, 69 + i * 20, 12254138, 0, 1);
					} else {
						graphics.setColor(5927514);
						graphics.drawString(Assets.menuItems[5 + i], 120, 69 + i * 20, 17);
					}
				}
			}
			if (selectionDone) {
				slideOffset++;
				if (slideOffset == 7) {
					setState(STATE_GAME, MODE_PAUSE, savedCursorValue, 43);
					selectionDone = false;
					transitioning = false;
					slideOffset = 0;
					timer = -1;
					animOffset = 0;
				}
			}
			timer++;
			if (timer == lineColors.length) {
				timer = 0;
			}
		}
	}

	/**
	 * Eight empty slots (-1); addProp fills slots 1 and up.
	 */
	static void initInventory() {
		byte[] sizes = { 8, 8, 8 };
		player.inventory = new byte[sizes[0]];
		for (int i = 0; i < player.inventory.length; i++) {
			player.inventory[i] = -1;
		}
	}

	/**
	 * The story text is split again on every call, and the second clip replaces the first, so only
	 * the band from y 276 down shows text.
	 */
	static void drawStory(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		if (storyFirstImage) {
			graphics.drawImage(Assets.storyImages[0], 0, 0, 20);
		} else {
			graphics.drawImage(Assets.storyImages[1], 0, 0, 20);
		}
		textLines = Assets.splitLines(Assets.textFiles[5]);
		graphics.setColor(0);
		graphics.setClip(0, 0, 240, 275);
		graphics.setClip(0, 276, 240, 45);
		for (int i = 0; i < textLines.length; i++) {
			Assets.drawText(graphics, textLines[i], 10, storyScrollY + i * 20, 0, 16777215, 0);
		}
		if (colorIndex < 2) {
			colorIndex++;
		} else {
			colorIndex = 0;
		}
		graphics.setColor(blinkColors[colorIndex]);
		graphics.setColor(72, 168, 64);
		graphics.drawString("Skip", 200, 280, 20);
	}

	/**
	 * The background is four quarters drawn from one 120 by 160 image with transform codes 0 to 3;
	 * the sound label follows Assets.soundOn.
	 */
	static final void drawSoundSettings(Graphics graphics) {
		if (Assets.menuImages[4] == null) {
			Assets.menuImages[4] = Assets.loadImage("mainmenu/M4");
		}
		int[] tileX = { 0, 120, 0, 120 };
		int[] tileY = { 0, 0, 160, 160 };
		for (int i = 0; i < 4; i++) {
			Assets.drawRegion(graphics, 0, 0, 120, 160, tileX[i], tileY[i], i, Assets.menuImages[4]);
		}
		graphics.setClip(0, 0, 240, 320);
		String soundLabel;
		if (Assets.soundOn) {
			soundLabel = Assets.texts[7];
		} else {
			soundLabel = Assets.texts[8];
		}
		Assets.drawText(graphics, "[         ]", 83, 70, 16777215, 0, 0);
		Assets.drawText(graphics, soundLabel, 90, 70, 16777215, 0, 0);
		Assets.drawText(graphics, Assets.texts[9], 144, 70, 16777215, 0, 0);
		Assets.drawText(graphics, Assets.texts[3], 15, 285, 16777215, 0, 0);
		Assets.drawText(graphics, Assets.texts[2], 188, 285, 16777215, 0, 0);
	}

	static final void drawBlank(Graphics graphics) {
	}

	static final void drawExitScreen(Graphics graphics) {
	}

	final void drawScene(Graphics graphics) {
		if (Assets.mapInfo[stage] != -1) {
			drawMap(graphics);
			if (Assets.stageInfo[stage * 18 + 7] == 2) {
				// lightning flash on stormy stages
				flashTimer++;
				if (flashTimer == 45) {
					flashTimer = 0;
				}
				if (flashTimer != 20 && flashTimer != 22 && flashTimer != 40) {
					graphics.setColor(596004);
					graphics.fillRect(0, 0, 240, 96);
				} else {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, 240, 96);
				}
			}
		} else {
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 240, 320);
			if (stage == 6) {
				drawScrollingBackground(graphics, Assets.cloudImage, 4, 0);
			}
		}
		drawGround(graphics);
		if (Assets.stageInfo[stage * 18 + 2] != -1) {
			drawDecorations(graphics);
		}
		if (mode != MODE_PAUSE) {
			drawObjects(graphics);
		}
		if (Assets.stageInfo[stage * 18 + 4] != -1) {
			drawForeground(graphics);
		}
		if (savedState != 1) {
			player.paintHud(graphics);
		}
	}

	final void drawOverlay(Graphics graphics, int x, int y, int width, int height) {
	}

	final void drawResult(Graphics graphics) {
		drawScene(graphics);
	}

	static final void drawEnding(Graphics graphics) {
		int[] titleColors = { 16777215, 11710383, 9078920, -1, -1, 9078920, 11710383, 16777215 };
		if (phase == 1) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(Assets.storyImages[0], 0, 0, 20);
			graphics.setClip(0, 276, 240, 45);
			for (int i = 0; i < textLines.length; i++) {
				Assets.drawText(graphics, textLines[i], 10, scrollY + i * 20, 0, 16777215, 0);
			}
		}
		if (phase == 1) {
			graphics.setClip(0, 0, 240, 275);
			if (titleColors[timer] != -1) {
				graphics.setColor(titleColors[timer]);
				graphics.setFont(smallFont);
				graphics.drawString(Assets.texts[21], 120, 18, 17);
			}
		}
	}

	static final void drawGameOver(Graphics graphics) {
		graphics.drawImage(Assets.storyImages[1], 0, 0, 20);
		graphics.setClip(0, 0, 240, 320);
		graphics.setFont(smallFont);
		graphics.setColor(16777215);
		graphics.drawString("You lose......", SCREEN_WIDTH >> 1, 15, 17);
		graphics.setColor(15728640);
		graphics.fillRect(48, 258 + cursor * 35, 140, 21);
		Assets.drawText(graphics, Assets.texts[20], 50, 258, 16777215, 0, 0);
		Assets.drawText(graphics, Assets.texts[22], 50, 293, 16777215, 0, 0);
	}

	/**
	 * Reveals text one character per two calls, splits it into lines of charsPerLine characters,
	 * and shifts the block up by lineHeight for each line past maxLines, so the newest line stays
	 * in view.
	 */
	static void drawTypewriter(Graphics graphics, String text, int x, int y, int maxLines, int charsPerLine,
			int lineHeight, int clipX, int clipY, int clipWidth, int clipHeight) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(255, 255, 0);
		graphics.setFont(smallFont);
		typeTick++;
		if (typeTick >= 2) {
			typeLength++;
			if (typeLength >= text.length()) {
				typeLength = text.length();
			}
			typeTick = 0;
		}
		String shown = text.substring(0, typeLength);
		int lines = (shown.length() - 1) / charsPerLine + 1;
		if (lines > maxLines) {
			y -= (lines - maxLines) * lineHeight;
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		for (int i = 0; i < lines; i++) {
			graphics.drawString(shown.substring(i * charsPerLine,
					(i + 1) * charsPerLine >= shown.length() ? shown.length() : (i + 1) * charsPerLine), x,
					y + i * lineHeight, 20);
		}
	}

	/**
	 * The bar is revealed 5 pixels per frame; at timer 48 it covers the screen and loadStatus
	 * becomes 2, which checkTransition acts on, so a load always lasts 49 frames.
	 */
	static final void drawLoading(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		if (colorIndex < 6) {
			colorIndex++;
		} else {
			colorIndex = 0;
		}
		graphics.setColor(14098978);
		graphics.setFont(smallFont);
		graphics.drawString("Loading", SCREEN_WIDTH >> 1, 170, 17);
		for (int i = 0; i < colorIndex; i++) {
			graphics.drawString(".", 130 + i * 5 + 25, 166, 20);
		}
		graphics.drawImage(Assets.loadingImages[1], 35, 40, 20);
		graphics.setClip(0, 0, timer * 5, 320);
		graphics.drawImage(Assets.loadingImages[0], 35, 58, 20);
		if (240 - timer * 5 <= 0) {
			Assets.loadStatus = 2;
			timer = 0;
			typeTick = 0;
			typeLength = 0;
		}
		timer++;
	}

	/**
	 * Lines are 18 pixels apart and drawn only between y -20 and 340; the text moves up 2 pixels
	 * per frame until the last line reaches y 20.
	 */
	static final void drawCredits(Graphics graphics) {
		int lineHeight = 18;
		graphics.setColor(16777215);
		graphics.setFont(smallFont);
		if (mode == MODE_ENDING) {
			for (int i = 0; i < textLines.length; i++) {
				if (i * lineHeight + scrollY < 340 && i * lineHeight + scrollY > -20) {
					graphics.setFont(smallFont);
					graphics.drawString(textLines[i], 38, i * lineHeight + scrollY, 20);
				}
			}
		} else {
			for (int i = 0; i < textLines.length; i++) {
				if (i * lineHeight + scrollY < 340 && i * lineHeight + scrollY > -20) {
					Assets.drawText(graphics, textLines[i], 0, i * lineHeight + scrollY, 16777215, 0, 1);
				}
			}
		}
		if ((textLines.length - 1) * lineHeight + scrollY > 20) {
			scrollY -= 2;
		}
	}

	static final void drawCheckpointPrompt(Graphics graphics) {
		int nameLength = Assets.stageNames[nextStage].length();
		graphics.setColor(5445399);
		graphics.fillRect(0, 33, 240, 26);
		graphics.setColor(16777215);
		graphics.drawLine(0, 302, 240, 302);
		graphics.setColor(0);
		graphics.fillRect(0, 303, 240, 24);
		Assets.drawText(graphics, Assets.texts[25], 8, 39, 16777215, 8657028, 0);
		Assets.drawText(graphics, Assets.texts[31], 2, 306, 16777215, 0, 0);
		Assets.drawText(graphics, Assets.texts[2], 215, 306, 16777215, 0, 0);
		graphics.setColor(16776960);
		graphics.setFont(smallFont);
		// The stage name is centred in a 91-pixel box from x 70 on the assumption of 11 pixels per
		// character.
		graphics.drawString(Assets.stageNames[nextStage], 70 + (91 - nameLength * 11) / 2, 39, 20);
		drawRainbowRect(graphics, 0, 33, 240, 24);
	}

	final void drawDialog(Graphics graphics) {
		drawScene(graphics);
		graphics.setClip(0, 0, 240, 320);
		switch (phase) {
		case 1:
			graphics.setColor(9252398);
			graphics.fillRect(0, 230, 240, 80);
			drawDialogText(graphics, cursor);
			break;
		default:
			break;
		}
	}

	/**
	 * The first character of each entry is a speaker digit: 0 puts the portrait on the left, 1 and
	 * 2 on the right. The rest is split into lines, typed one character per frame; the finished
	 * lines of the current group of three are shown above the one being typed, each with a black
	 * copy one pixel up and left.
	 */
	static final void drawDialogText(Graphics graphics, int line) {
		int[] portraitFrames = { 0, 24, 48 };
		try {
			// the first character of a dialog line selects the speaker
			switch (Assets.dialogs[dialogIndex - 1][line].charAt(0) - 48) {
			case 0:
				portraitFrame = portraitFrames[0];
				dialogX = 40;
				portraitX = 4;
				break;
			case 1:
				portraitFrame = portraitFrames[1];
				dialogX = 12;
				portraitX = 190;
				break;
			case 2:
				portraitFrame = portraitFrames[2];
				dialogX = 12;
				portraitX = 190;
				break;
			default:
				break;
			}
			String entry = Assets.dialogs[dialogIndex - 1][line];
			dialogLines = Assets.splitLines(entry.substring(1, Assets.dialogs[dialogIndex - 1][line].length()));
			if (dialogChars >= dialogLines[dialogLine].length()) {
				if (dialogLine < 2 + dialogPage * 3) {
					dialogLine++;
					dialogChars = 0;
				}
				if (dialogLine >= dialogLines.length) {
					dialogLine = dialogLines.length - 1;
					dialogChars = dialogLines[dialogLine].length();
				}
			} else {
				dialogChars++;
			}
			String shown = dialogLines[dialogLine].substring(0, dialogChars);
			int row = dialogLine % 3;
			graphics.setFont(smallFont);
			for (int i = 0; i < row; i++) {
				graphics.setColor(0);
				graphics.drawString(dialogLines[i + dialogPage * 3], dialogX - 1,
						148 + i * (smallFont.getHeight() + 1) - 1 + 90, 20);
				graphics.setColor(16777215);
				graphics.drawString(dialogLines[i + dialogPage * 3], dialogX, 148 + i * (smallFont.getHeight() + 1) + 90,
						20);
			}
			graphics.setColor(0);
			graphics.drawString(shown, dialogX - 1, 148 + row * (smallFont.getHeight() + 1) - 1 + 90, 20);
			graphics.setColor(16777215);
			graphics.drawString(shown, dialogX, 148 + row * (smallFont.getHeight() + 1) + 90, 20);
			Assets.drawRegion(graphics, portraitFrame, 0, 24, 34, portraitX, 243, 1, Assets.hudImages[0]);
		} catch (Exception e1) {
			System.out.println("JU QING ------------> = " + e1);
		}
	}

	/**
	 * While opening, frames 0 to 5 advance every other tick over the first ten ticks; afterwards
	 * the final ring is drawn with icons and a cursor frame that blinks every other tick. Closing
	 * runs the frames back to 0, then shuts the inventory and resets cursor and tick.
	 */
	static void drawInventory(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		if (!inventoryClosing) {
			if (slotTick < 10) {
				if (slotFrame < 6) {
					for (int i = 0; i < slotOffsetX[slotFrame].length; i++) {
						graphics.setColor(0);
						graphics.fillRect(player.posX + slotOffsetX[slotFrame][i] + toScreenX(0),
								player.posY + slotOffsetY[slotFrame][i] + toScreenDepth(-13), 19, 19);
					}
					for (int i = 0; i < slotOffsetX[slotFrame].length; i++) {
						graphics.setColor(16777215);
						graphics.drawRect(player.posX + slotOffsetX[slotFrame][i] + toScreenX(0) - 1,
								player.posY + slotOffsetY[slotFrame][i] + toScreenDepth(-13) - 1, 20, 20);
					}
					if (slotTick % 2 == 0) {
						slotFrame++;
					}
				}
				player.paintActor(graphics);
			} else {
				for (int i = 0; i < slotOffsetX[5].length; i++) {
					graphics.setColor(0);
					graphics.fillRect(player.posX + slotOffsetX[5][i] + toScreenX(0),
							player.posY + slotOffsetY[5][i] + toScreenDepth(-13), 19, 19);
					graphics.setColor(16777215);
					graphics.drawRect(player.posX + slotOffsetX[5][i] + toScreenX(0) - 1,
							player.posY + slotOffsetY[5][i] + toScreenDepth(-13) - 1, 20, 20);
				}
				drawInventoryIcons(graphics);
				if (slotTick % 2 == 0) {
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(14680064);
					graphics.drawRect(player.posX + slotOffsetX[5][cursor] + toScreenX(0) - 1,
							player.posY + slotOffsetY[5][cursor] + toScreenDepth(-13) - 1, 20, 20);
				}
			}
		} else if (slotFrame > 0) {
			if (slotTick % 2 == 0) {
				slotFrame--;
			}
			for (int i = 0; i < slotOffsetX[slotFrame].length; i++) {
				graphics.setColor(0);
				graphics.fillRect(player.posX + slotOffsetX[slotFrame][i] + toScreenX(0),
						player.posY + slotOffsetY[slotFrame][i] + toScreenDepth(-13), 19, 19);
			}
			for (int i = 0; i < slotOffsetX[slotFrame].length; i++) {
				graphics.setColor(16777215);
				graphics.drawRect(player.posX + slotOffsetX[slotFrame][i] + toScreenX(0) - 1,
						player.posY + slotOffsetY[slotFrame][i] + toScreenDepth(-13) - 1, 20, 20);
			}
			player.paintActor(graphics);
		} else {
			cursor = 0;
			inventoryOpen = false;
			inventoryClosing = false;
			slotTick = 0;
		}
		slotTick++;
	}

	/**
	 * Slot 0 is skipped; each stored prop is drawn at its ring position using its column from
	 * propIcons.
	 */
	static void drawInventoryIcons(Graphics graphics) {
		for (int slot = 1; slot < player.inventory.length; slot++) {
			if (player.inventory[slot] != -1) {
				int icon;
				// find the icon column for the prop in this slot
				for (icon = 0; icon < propIcons.length && player.inventory[slot] != propIcons[icon]; icon++) {
				}
				int x = player.posX + slotOffsetX[5][slot] + toScreenX(0);
				int y = player.posY + slotOffsetY[5][slot] + toScreenDepth(-13);
				Assets.drawRegion(graphics, 20 * icon, 0, 20, 20, x, y, 0, Assets.propImages[0]);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(16777215);
				graphics.drawRect(player.posX + slotOffsetX[5][slot] + toScreenX(0) - 1,
						player.posY + slotOffsetY[5][slot] + toScreenDepth(-13) - 1, 20, 20);
			}
		}
	}

	/**
	 * The label and the bar row of the HUD image follow the active power-up, checked defense
	 * first. The fill is masked by a clip promoteWidth wide that ends at x 48.
	 */
	static void drawPromoteBar(Graphics graphics) {
		int[] textColors = { 2283341, 15728640, 35824 };
		if (defenseUp) {
			promoteBarY = 12;
			promoteColor = 0;
			promoteText = "Promote defense";
		} else if (attackUp) {
			promoteBarY = 9;
			promoteColor = 1;
			promoteText = "Promote attack";
		} else if (speedUp) {
			promoteBarY = 15;
			promoteColor = 2;
			promoteText = "Promote speed";
		}
		Assets.drawRegion(graphics, 0, 0, 51, 9, 0, 275, 1, Assets.hudImages[1]);
		Assets.drawRegion(graphics, 0, promoteBarY, 45, 3, 3, 278, 1, Assets.hudImages[1]);
		graphics.setClip(48 - promoteWidth, 0, promoteWidth, 320);
		graphics.setColor(862800);
		graphics.fillRect(3, 278, 45, 3);
		graphics.setClip(0, 0, 240, 320);
		graphics.setFont(smallFont);
		graphics.setColor(0);
		graphics.drawString(promoteText, 56, 268, 20);
		graphics.setColor(textColors[promoteColor]);
		graphics.drawString(promoteText, 55, 267, 20);
	}

	/**
	 * Tutorial hints by player x on stages 1 and 2.
	 */
	void drawHints(Graphics graphics) {
		graphics.setFont(smallFont);
		if (nextStage == 1) {
			if (player.posX > 250 && player.posX < 350) {
				graphics.setColor(0);
				graphics.drawString("Press 5 to attack", 120, 59, 17);
				graphics.setColor(16777215);
				graphics.drawString("Press 5 to attack", 121, 60, 17);
			} else if (player.posX > 580 && player.posX < 650) {
				graphics.setColor(0);
				graphics.drawString("Press 3 to use Skill", 120, 59, 17);
				graphics.setColor(16777215);
				graphics.drawString("Press 3 to use Skill", 121, 60, 17);
			} else if (player.posX > 900 && player.posX < 980) {
				graphics.setColor(0);
				graphics.drawString("Press 0 to choose prop", 120, 59, 17);
				graphics.drawString("Press # to use prop", 120, 79, 17);
				graphics.setColor(16777215);
				graphics.drawString("Press 0 to choose prop", 120, 60, 17);
				graphics.drawString("Press # to use prop", 120, 80, 17);
			}
		}
		if (nextStage == 2 && (player.posX <= 300 || player.posX >= 380) && player.posX > 540 && player.posX < 620) {
			graphics.setColor(0);
			graphics.drawString("Double-click to run", 120, 59, 17);
			graphics.setColor(16777215);
			graphics.drawString("Double-click to run", 120, 59, 17);
		}
	}

	/**
	 * The label rises 3 pixels per frame for 10 frames, then hides itself.
	 */
	void drawPickupText(Graphics graphics) {
		int[] colors = { 63721, 15728640, 35824 };
		switch (pickupType) {
		case 2:
			pickupColor = colors[0];
			pickupText = "Book";
			break;
		case 3:
			pickupColor = colors[1];
			pickupText = "Book";
			break;
		case 4:
			pickupColor = colors[2];
			pickupText = "Book";
			break;
		default:
			break;
		}
		if (pickupTick < 10) {
			graphics.setClip(0, 0, 240, 320);
			graphics.setFont(smallFont);
			graphics.setColor(pickupColor);
			graphics.drawString(pickupText, toScreenX(pickupX), pickupY - 3 * pickupTick, 20);
		} else {
			showPickup = false;
			pickupTick = 0;
		}
		pickupTick++;
	}

	/**
	 * Cycles four frames of the arrow strip; drawTriggers shares arrowFrame.
	 */
	static final void drawGoArrow(Graphics graphics) {
		int[] frameY = { 17, 12, 5, 0 };
		int[] frameHeight = { 11, 5, 7, 5 };
		int[] frameOffsetY = { -3, 0, 0, 0 };
		Assets.drawRegion(graphics, 0, frameY[arrowFrame], 40, frameHeight[arrowFrame], 120,
				80 + frameOffsetY[arrowFrame], 0, Assets.hudImages[2]);
		arrowFrame++;
		if (arrowFrame > 3) {
			arrowFrame = 0;
		}
	}

	/**
	 * Trigger markers come from triggerMarks, two shorts per record (x, y), and bob up two pixels
	 * on some frames.
	 */
	static final void drawTriggers(Graphics graphics) {
		byte type = Assets.stageInfo[stage * 18 + 5];
		for (int i = 0; i < triggers.length; i++) {
			if (triggers[i].state != -1) {
				int offset = triggers[i].value << 1;
				short markX = Assets.triggerMarks[type][offset];
				if (markX + 29 >= cameraX && markX <= cameraX + 240) {
					int screenX = toScreenX(markX);
					int screenY = Assets.triggerMarks[type][offset + 1] - cameraY;
					if (arrowFrame % 2 == 0) {
						Assets.drawRegion(graphics, 0, 0, 27, 13, screenX, screenY - (arrowFrame >> 1 << 1), 0,
								Assets.goodsImage);
					} else {
						Assets.drawRegion(graphics, 0, 14, 27, 13, screenX, screenY - (arrowFrame >> 1 << 1), 0,
								Assets.goodsImage);
					}
				}
			}
		}
		arrowFrame++;
		if (arrowFrame > 2) {
			arrowFrame = 0;
		}
	}

	static final int toScreenX(int worldX) {
		return worldX - cameraX;
	}

	static final int toScreenY(int worldY) {
		return worldY - cameraY;
	}

	static final int toScreenDepth(int value) {
		return value - depthOffset;
	}

	/**
	 * Draws the screen chosen by gameState, mode and pauseState. The stage intro branch also
	 * counts timer, which updateFrame uses to time the intro.
	 */
	public void paint(Graphics graphics) {
		switch (gameState) {
		case STATE_EXIT_CONFIRM: {
			int[] tileX = { 0, 120, 0, 120 };
			int[] tileY = { 0, 0, 160, 160 };
			for (int i = 0; i < 4; i++) {
				Assets.drawRegion(graphics, 0, 0, 120, 160, tileX[i], tileY[i], i, Assets.menuImages[4]);
			}
			graphics.setClip(0, 0, 240, 320);
			Assets.drawText(graphics, Assets.texts[6], 120, 70, 16777215, 0, 1);
			Assets.drawText(graphics, Assets.texts[0], 20, 284, 16777215, 0, 0);
			Assets.drawText(graphics, Assets.texts[1], 208, 284, 16777215, 0, 0);
			break;
		}
		case STATE_LOGO:
			graphics.drawImage(Assets.commonImages[3], 0, 0, 20);
			break;
		case STATE_SOUND_PROMPT:
			Assets.drawBackground(graphics);
			Assets.drawText(graphics, Assets.texts[5], 120, 70, 16777215, 0, 1);
			Assets.drawText(graphics, Assets.texts[0], 2, 296, 16777215, 0, 0);
			Assets.drawText(graphics, Assets.texts[1], 215, 296, 16777215, 0, 0);
			break;
		case STATE_SPLASH:
			drawSplash(graphics);
			break;
		case STATE_MENU:
			switch (savedState) {
			case MENU_STORY:
				drawStory(graphics);
				break;
			case MENU_HELP:
				drawHelp(graphics);
				break;
			case MENU_SETTINGS:
				drawSoundSettings(graphics);
				break;
			case MENU_ABOUT: {
				int[] tileX = { 0, 88, 0, 88 };
				int[] tileY = { 0, 0, 104, 104 };
				for (int i = 0; i < 4; i++) {
					Assets.drawRegion(graphics, 0, 0, 88, 104, tileX[i], tileY[i], i, Assets.menuImages[4]);
				}
				graphics.setClip(0, 20, 240, 180);
				drawCredits(graphics);
				graphics.setClip(0, 0, 240, 320);
				Assets.drawText(graphics, Assets.texts[2], 215, 306, 16777215, 0, 0);
				break;
			}
			default:
				drawMainMenu(graphics);
				break;
			}
			break;
		case STATE_LOADING:
			drawLoading(graphics);
			break;
		case STATE_GAME:
			switch (mode) {
			case MODE_PLAY:
				drawGame(graphics);
				break;
			case MODE_PAUSE:
				switch (pauseState) {
				case PAUSE_SOUND:
					drawSoundSettings(graphics);
					break;
				case PAUSE_HELP:
					try {
						drawHelp(graphics);
					} catch (Exception e1) {
						System.out.println("helpdraw error ex = " + e1);
					}
					break;
				default:
					drawPauseMenu(graphics);
					break;
				}
				break;
			case MODE_CHECKPOINT:
				drawCheckpointPrompt(graphics);
				break;
			case MODE_DIALOG:
				try {
					drawDialog(graphics);
				} catch (Exception e1) {
					System.out.println("draw JU QING = " + e1);
				}
				break;
			case MODE_BOSS_DOWN:
				drawScene(graphics);
				break;
			case MODE_RESULT:
				drawResult(graphics);
				break;
			case MODE_GAME_OVER:
				drawGameOver(graphics);
				break;
			case MODE_IDLE:
				drawScene(graphics);
				drawObjects(graphics);
				break;
			case MODE_WIPE:
				drawWipeOut(graphics);
				break;
			case MODE_ENDING:
				drawEnding(graphics);
				break;
			case MODE_STAGE_INTRO:
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.drawImage(Assets.loadingImages[1], 35, 40, 20);
				graphics.setColor(14098978);
				graphics.setFont(smallFont);
				graphics.drawString("Loading", SCREEN_WIDTH >> 1, 170, 17);
				timer++;
				break;
			default:
				break;
			}
			break;
		case STATE_FADE_OUT:
			drawExitScreen(graphics);
			break;
		case STATE_PAUSED:
			if (pauseBlink < 1) {
				pauseBlink++;
			} else {
				pauseBlink = 0;
			}
			Assets.drawBackground(graphics);
			if (pauseBlink % 2 == 0) {
				Assets.drawText(graphics, Assets.texts[4], 60, 286, 16777215, 970223, 0);
				break;
			}
			Assets.drawText(graphics, Assets.texts[4], 60, 286, 16777215, 8657028, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * While a slide runs both sheets are drawn, the second 240 pixels beside the first, so one
	 * pushes the other off.
	 */
	private void drawGoodsHelp(Graphics graphics) {
		for (int i = 0; i < 4; i++) {
			Assets.drawRegion(graphics, 0, 0, 120, 160, i % 2 * 120, i / 2 * 160, i, Assets.menuImages[4]);
		}
		switch (helpSlideDir) {
		case 0:
			drawGoodsPage(graphics, helpSheet, 0);
			break;
		case 1:
			drawGoodsPage(graphics, helpSheet, helpSlide);
			drawGoodsPage(graphics, (helpSheet + 1) % 2, helpSlide + 240);
			break;
		case 2:
			drawGoodsPage(graphics, helpSheet, helpSlide);
			drawGoodsPage(graphics, (helpSheet + 1) % 2, helpSlide - 240);
			break;
		default:
			break;
		}
	}

	/**
	 * Sheet 0 uses helpWords[0] as title and entries 1 to half the word count; sheet 1 uses
	 * helpWords[6] and entries 7 to three before the end. The side arrows show only while the
	 * sheet is still.
	 */
	private void drawGoodsPage(Graphics graphics, int page, int offsetX) {
		short[] area = { 14, 14, 210, 182 };
		graphics.setClip(area[0], area[1], area[2], area[3]);
		int titleX = 56 + offsetX;
		int titleY = 19;
		if (helpSlideDir == 0) {
			drawArrow(graphics, 3 + offsetX + 30, 27, 2, 16777215);
			drawArrow(graphics, 173 + offsetX + 44, 27, 3, 16777215);
			arrowBlink++;
		}
		switch (page) {
		case 0: {
			int textX = 58 + offsetX;
			int textY = 43;
			if (helpSlideDir == 0) {
				graphics.setColor(0);
				graphics.drawString(helpWords[0], titleX + 1 + 30, titleY + 1, 20);
				graphics.setColor(255, 255, 255);
				graphics.drawString(helpWords[0], titleX + 30, titleY, 20);
			}
			for (int i = 1; i < helpWords.length / 2 + 1; i++) {
				graphics.setColor(0);
				graphics.drawString(helpWords[i], textX + 1 + 30, textY + 1 + (i - 1) * 30, 20);
				graphics.setColor(255, 255, 255);
				graphics.drawString(helpWords[i], textX + 30, textY + (i - 1) * 30, 20);
			}
			for (int i = 0; i < goodsIconRects[0].length / 6; i++) {
				short srcX = goodsIconRects[0][i * 6];
				short srcY = goodsIconRects[0][i * 6 + 1];
				short width = goodsIconRects[0][i * 6 + 2];
				short height = goodsIconRects[0][i * 6 + 3];
				int destX = goodsIconRects[0][i * 6 + 4] + offsetX;
				short destY = goodsIconRects[0][i * 6 + 5];
				drawClippedImage(graphics, srcX, srcY, width, height, destX + 30, destY, Assets.goodsImage, area);
			}
			break;
		}
		case 1: {
			int textX = 50 + offsetX;
			int textY = 61;
			if (helpSlideDir == 0) {
				graphics.setColor(0);
				graphics.drawString(helpWords[6], titleX + 1 - 10, titleY + 1, 20);
				graphics.setColor(255, 255, 255);
				graphics.drawString(helpWords[6], titleX - 10, titleY, 20);
			}
			for (int i = 7; i < helpWords.length - 2; i++) {
				graphics.setColor(0);
				graphics.drawString(helpWords[i], textX + 1 + 20, textY + 1 + (i - 6 - 1) * 30, 20);
				graphics.setColor(255, 255, 255);
				graphics.drawString(helpWords[i], textX + 20, textY + (i - 6 - 1) * 30, 20);
			}
			for (int i = 0; i < goodsIconRects[1].length / 6 - 2; i++) {
				short srcX = goodsIconRects[1][i * 6];
				short srcY = goodsIconRects[1][i * 6 + 1];
				short width = goodsIconRects[1][i * 6 + 2];
				short height = goodsIconRects[1][i * 6 + 3];
				int destX = goodsIconRects[1][i * 6 + 4] + offsetX;
				short destY = goodsIconRects[1][i * 6 + 5];
				drawClippedImage(graphics, srcX, srcY, width, height, destX + 30, destY, Assets.goodsImage, area);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Intersection of two x, y, width, height rectangles. Area 14, 14, 210, 182 with 50, 200, 30,
	 * 10 gives x 50, y 200, width 30 and height 196 - 200 = -4; a size of 0 or less means they do
	 * not overlap.
	 */
	static short[] intersectRect(short[] first, short[] second) {
		int[] rect = { Math.max(first[0], second[0]), Math.max(first[1], second[1]),
				Math.min(first[0] + first[2], second[0] + second[2]) - Math.max(first[0], second[0]),
				Math.min(first[1] + first[3], second[1] + second[3]) - Math.max(first[1], second[1]) };
		return new short[] { (short) rect[0], (short) rect[1], (short) rect[2], (short) rect[3] };
	}

	/**
	 * Draws part of an image by placing the whole image so that (srcX, srcY) lands on the
	 * destination and clipping to that rectangle within area.
	 */
	static final void drawClippedImage(Graphics graphics, int srcX, int srcY, int width, int height, int destX,
			int destY, Image image, short[] area) {
		short[] clip = intersectRect(area, new short[] { (short) destX, (short) destY, (short) width, (short) height });
		graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		graphics.drawImage(image, destX - srcX, destY - srcY, 20);
	}

	private void drawHelp(Graphics graphics) {
		graphics.setFont(smallFont);
		switch (helpPage) {
		case HELP_LIST:
			drawHelpMenu(graphics);
			break;
		case HELP_INSTRUCTIONS:
			drawInstructions(graphics);
			break;
		case HELP_GOODS:
			drawGoodsHelp(graphics);
			break;
		case HELP_ABOUT:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			for (int i = 0; i < 4; i++) {
				Assets.drawRegion(graphics, 0, 0, 120, 160, i % 2 * 120, i / 2 * 160, i, Assets.menuImages[4]);
			}
			graphics.setClip(0, 0, 240, 320);
			for (int i = 0; i < helpWords.length; i++) {
				graphics.setColor(0);
				graphics.drawString(helpWords[i], 20, 30 + i * 20, 20);
				graphics.setColor(255, 255, 255);
				graphics.drawString(helpWords[i], 19, 29 + i * 20, 20);
			}
			break;
		default:
			break;
		}
	}

	private void drawInstructions(Graphics graphics) {
		for (int i = 0; i < 4; i++) {
			Assets.drawRegion(graphics, 0, 0, 120, 160, i % 2 * 120, i / 2 * 160, i, Assets.menuImages[4]);
		}
		graphics.setClip(14, 14, 220, 290);
		int textX = 15;
		int textY = 15;
		for (int i = 0; i < instructionLines.length; i++) {
			graphics.setColor(0);
			graphics.drawString(instructionLines[i], textX + 1, textY + 1 + i * 20 + instructionScroll, 20);
			graphics.setColor(255, 255, 255);
			graphics.drawString(instructionLines[i], textX, textY + i * 20 + instructionScroll, 20);
		}
		arrowBlink++;
	}

	private void drawHelpMenu(Graphics graphics) {
		for (int i = 0; i < 4; i++) {
			Assets.drawRegion(graphics, 0, 0, 120, 160, i % 2 * 120, i / 2 * 160, i, Assets.menuImages[4]);
		}
		graphics.setClip(0, 0, 240, 320);
		String[] items = { "Controls", "Instruction", "About", "Back" };
		int textX = 120;
		int textY = 73;
		for (int i = 0; i < items.length; i++) {
			graphics.setColor(0);
			graphics.drawString(items[i], textX + 1, textY + 1 + i * 24, 17);
			graphics.setColor(255, 255, 255);
			graphics.drawString(items[i], textX, textY + i * 24, 17);
		}
		drawArrow(graphics, 70, 80 + cursor * 24, 3, 16777215);
		arrowBlink++;
	}

	/**
	 * Each arrow is four lines growing by one pixel: 0 points up, 1 down, 2 left, 3 right. It
	 * shows only while isBlinkOn is true.
	 */
	static void drawArrow(Graphics graphics, int x, int y, int direction, int color) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(color);
		if (isBlinkOn(3)) {
			switch (direction) {
			case 0:
				for (int i = 0; i < 4; i++) {
					graphics.drawLine(x - i, y + i, x + i, y + i);
				}
				break;
			case 1:
				for (int i = 0; i < 4; i++) {
					graphics.drawLine(x - i, y - i, x + i, y - i);
				}
				break;
			case 2:
				for (int i = 0; i < 4; i++) {
					graphics.drawLine(x + i, y - i, x + i, y + i);
				}
				break;
			case 3:
				for (int i = 0; i < 4; i++) {
					graphics.drawLine(x - i, y - i, x - i, y + i);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * With period 3 the arrow is on for counts 0 to 2 and off for 3 to 5, and the counter restarts
	 * at 6.
	 */
	static boolean isBlinkOn(int period) {
		if (arrowBlink >= period * 2) {
			arrowBlink = 0;
		}
		return arrowBlink / period % 2 == 0;
	}

	/**
	 * Walkable area: between the camera limits (30 in from the left and 20 from the right on
	 * vertical stages, 15 each side elsewhere), between Sprite.minY and maxY, and below y 0.
	 */
	static final boolean isInsideBounds(int x, int y) {
		int maxY = Sprite.maxY();
		if (Assets.stageInfo[stage * 18 + 14] != -1) {
			if (x < cameraMinX + 30 || y < Sprite.minY() || x > cameraMaxX - 20 || y > maxY || y <= 0) {
				return false;
			}
		} else if (x - 15 < cameraMinX || y < Sprite.minY() || x + 15 > cameraMaxX || y > Sprite.maxY() || y <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Tests the player's position point, edges included, not its box.
	 */
	static final boolean isPlayerInRect(int x, int y, int width, int height) {
		if (player.posX >= x && player.posX <= x + width && player.posY >= y && player.posY <= y + height) {
			return true;
		}
		return false;
	}

	/**
	 * Every living enemy touching the box takes the hit, with optional knockdown, and each hit
	 * scores; true if at least one was hit.
	 */
	static final boolean hitEnemies(int[] attackBox, int[] damage, boolean knockDown) {
		int hits = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].isAlive() && Sprite.intersects(attackBox, enemies[i].getBox())) {
				enemies[i].applyHit(damage, 4);
				if (knockDown) {
					enemies[i].setAction(5);
				}
				hits++;
				player.addScore(1, 2, 5);
			}
		}
		if (hits > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The player is skipped while dead, in state 13 or 14, blinking or while Actor.pausing. Hits and
	 * damage minus the player's power are tallied in stats[0] and stats[1].
	 */
	static final boolean hitPlayer(int[] attackBox, int[] damage, boolean knockDown) {
		if (player.isAlive() && player.state != 13 && player.state != 14 && !player.blinking
				&& Sprite.intersects(player.getBox(), attackBox) && !Actor.pausing && player.state != 14) {
			player.applyHit(damage, 1);
			player.resetIdle();
			stats[STAT_HITS]++;
			// For damage {10, x, 5} and power 3 the tally grows by 10 + 5 - 3 = 12.
			stats[STAT_DAMAGE] += damage[0] + damage[2] - player.power;
			if (knockDown) {
				player.setAction(5);
			}
			return true;
		}
		return false;
	}

	/**
	 * Applies a prop by id. 1 heals up to max health; 2 to 4 give one exclusive power-up and
	 * restart its bar; 5 adds score; 6 and 7 equip a weapon with pendingAmmo shots. Other ids, such as
	 * -1 for an empty slot, are only logged.
	 */
	static void useProp(int propId) {
		switch (propId) {
		case 1:
			// Healing adds the prop's typeStats field 4 and is capped at the maximum: health 90 of
			// 100 with 20 ends at 100.
			if ((player.health += Prize.typeStats[propId][4]) > player.getMaxHealth()) {
				player.health = player.getMaxHealth();
			}
			break;
		case 2:
			defenseUp = true;
			speedUp = false;
			attackUp = false;
			promoteWidth = 0;
			break;
		case 3:
			attackUp = true;
			defenseUp = false;
			speedUp = false;
			promoteWidth = 0;
			break;
		case 4:
			speedUp = true;
			attackUp = false;
			defenseUp = false;
			promoteWidth = 0;
			break;
		case 5:
			player.totalScore += Prize.typeStats[propId][5];
			break;
		case 6:
			player.weaponKind = 0;
			player.ammo = (byte) pendingAmmo;
			player.weaponActive = true;
			break;
		case 7:
			player.weaponKind = 1;
			player.ammo = (byte) pendingAmmo;
			player.weaponActive = true;
			break;
		default:
			System.out.println("status--------------------> = " + propId);
			break;
		}
	}

	/**
	 * Highest occupied slot, or 0 when the inventory is empty.
	 */
	static int lastPropSlot() {
		int last = 0;
		for (int i = 0; i < player.inventory.length; i++) {
			if (player.inventory[i] != -1) {
				last = i;
			}
		}
		return last;
	}

	/**
	 * Returns -1 when the prop goes into a free slot. When all slots from 1 up are full, slot 1 is
	 * dropped and returned, the rest shift down and the new prop goes last: with slots 1 to 7
	 * holding A to G, adding H drops A and leaves B to H.
	 */
	static int addProp(int propId) {
		for (int i = 1; i < player.inventory.length; i++) {
			if (player.inventory[i] == -1) {
				player.inventory[i] = (byte) propId;
				return -1;
			}
		}
		// inventory full: drop the oldest prop and append the new one
		byte dropped = player.inventory[1];
		for (int i = 1; i < player.inventory.length - 1; i++) {
			player.inventory[i] = player.inventory[i + 1];
		}
		player.inventory[player.inventory.length - 1] = (byte) propId;
		return dropped;
	}

	/**
	 * Closes the gap by shifting later props down and emptying the last slot; cursor 0 changes
	 * nothing.
	 */
	static void removeSelectedProp() {
		if (cursor != 0) {
			if (cursor > 0) {
				for (int slot = cursor; slot < player.inventory.length - 1; slot++) {
					player.inventory[slot] = player.inventory[slot + 1];
				}
			}
			player.inventory[player.inventory.length - 1] = -1;
		}
	}

	static final boolean collideWithProps(int[] box) {
		try {
			for (int i = 0; i < props.length; i++) {
				if (props[i].state != -1 && Sprite.intersects(props[i].getBounds(), box)) {
					// A prop in state 0 is a container: touching it with the box opens it into a
					// new prop of type value and plays an effect. Other states are prop ids, taken
					// only when the player's reach box also overlaps.
					if (props[i].state == 0) {
						if (player.facing == 0) {
							Effects.spawn(3, props[i].posX - 8, Actor.weaponOffsets[(player.weaponKind << 1) + 1] + 15,
									player.posY + 1, 1, pickupEffects);
						} else {
							Effects.spawn(3, props[i].posX + 8, Actor.weaponOffsets[(player.weaponKind << 1) + 1] + 15,
									player.posY + 1, 1, pickupEffects);
						}
						Prize.spawn(props[i].posX + 1, 0, props[i].posY - 1, props[i].value);
						props[i].state = -1;
						return true;
					}
					int[] reach = { -13, -11, 25, 11 };
					if (Sprite.intersects(props[i].getBounds(), player.hitBox(reach))) {
						// typeStats[id][6] decides the pickup: 0 uses it at once, 1 stores it and
						// shows the pickup label, 2 stores it and remembers its ammo for
						// useProp 6 or 7. A full inventory drops its oldest item beside this one.
						switch (Prize.typeStats[props[i].state][6]) {
						case 0:
							useProp(props[i].state);
							break;
						case 1: {
							showPickup = true;
							pickupX = props[i].posX;
							pickupY = props[i].posY;
							pickupType = props[i].state;
							int dropped = addProp(props[i].state);
							if (dropped != -1) {
								Prize.spawn(props[i].posX, 0, props[i].posY, dropped);
							}
							break;
						}
						case 2: {
							int dropped = addProp(props[i].state);
							if (dropped != -1) {
								Prize.spawn(props[i].posX, 0, props[i].posY, dropped);
							}
							int ammo = props[i].ammo;
							if (player.weaponActive) {
								switch (player.weaponKind) {
								case 0: {
									int slot = 6;
									break;
								}
								case 1: {
									int slot = 7;
									break;
								}
								default:
									break;
								}
							}
							pendingAmmo = ammo;
							break;
						}
						default:
							break;
						}
						player.setAction(15);
						props[i].state = -1;
						return true;
					}
				}
			}
			return false;
		} catch (Exception e1) {
			System.out.println("CollideWithProperty ex =" + e1);
			return false;
		}
	}

	/**
	 * Each frame ends at least frameDelay ms after it began, sleeping out the rest, or 5 ms when
	 * it ran late. The loop stops when gameState drops below 0 or on an exception, and then the
	 * app is destroyed.
	 */
	public void run() {
		try {
			while (gameState >= 0) {
				if (!running && !keyDirty) {
					continue;
				}
				keyDirty = false;
				long frameEnd = System.currentTimeMillis() + frameDelay;
				updateInput();
				updateFrame();
				repaint();
				serviceRepaints();
				Thread.yield();
				long now = System.currentTimeMillis();
				if (now < frameEnd) {
					Thread.sleep(frameEnd - now);
					continue;
				}
				Thread.sleep(5L);
			}
		} catch (Exception e1) {
			System.out.println("Run error ex = " + e1);
		}
		Start.instance.destroyApp(true);
	}
}

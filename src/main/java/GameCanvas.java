/*
 * Runs a MIDP spot-the-difference game on one full-screen canvas, after a timed splash whose image
 * comes from an encrypted, checksummed byte array. The three-argument constructor decrypts the
 * splash and makes the canvas current. The thread started by startLoop paints the splash for 32
 * frames, then raises startStage and calls the host MIDlet's initialize and resume; until
 * startStage is raised, openResource and currentTime return null and 0. The two-argument
 * constructor starts the game thread, whose loop calls updateScreen for timed screen work, then
 * handleInput for the key flags and keyMask bits that keyPressed and keyReleased set, then
 * repaints. Much of the state is static and shared by both paths; screenId selects what
 * updateScreen, handleInput and paint do, and setScreen switches it and loads each screen's
 * assets.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Screen ids used in this class: 0 loads assets, 1 shows the logo, 2 shows the logo again before
 * mode choice, 3 is the main menu, 4 music settings, 7 the countdown and reveal before a picture,
 * 8 play, 9 an in-game menu, 10 help pages, 12 best results, 13 and 14 end texts, 16 mode and
 * difficulty choice, and 18 a mini-game run by gameBoard.
 */
public class GameCanvas
    extends Canvas
    implements Runnable, CommandListener {
  /**
   * Host MIDlet; the main menu's exit entry calls its destroyApp and notifyDestroyed.
   */
  public game midlet;
  public Display display;
  public Thread gameThread;
  public Random random;
  public GameBoard gameBoard;
  public Font font;
  /**
   * Set to 240 by 320 in the game constructor instead of being read from the canvas; layout,
   * centering and cursor clamping all use these values.
   */
  public static int screenWidth;
  public static int screenHeight;
  public int fontHeight;
  public int halfWidth;
  /**
   * Music flags, all set true by the game constructor; only index 0 is toggled by the settings
   * screen and read by the game loop to start or stop music.
   */
  public static boolean[] musicOn = new boolean[3];
  /**
   * Offsets from -10 to 10 that trace a circle together with sinTable at the same index. Both
   * tables repeat every 32 entries, for example cosTable[32] equals cosTable[0]. drawTransition
   * case 5 scales them by 8 to shake the picture on an 80-pixel radius.
   */
  public static final int[] cosTable = {
      10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9,
      -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2};
  /**
   * Help lines per selectedMode 0 to 3; screen 16 draws the first seven lines of the chosen row,
   * so each row needs at least seven entries.
   */
  public static final String[][] tipTexts = {{"每道题有一处不同", "可以错了重来，", "总限定时间",
                                              "为10分钟", "", "", "", "", "", ""},
      {"根据级别有多处不", "同,可以错了重来", "但须在限时内做完", "", "", "", "", "", ""},
      {"每道题有一处不同",
       "但一幅图看过之后",
       "就不能切换回来，",
       "不能有错误出现，",
       "否则直接失败。",
       "",
       "", "", ""},
      {"爽解，全解，死亡",
       "三种模式，", "挑战三星难度成功",
       "都能在休闲乐园中",
       "开启一个休闲游戏.", "", "",
       "", "", "", ""}};
  /**
   * Lock panel text per mini-game column selectedItem; drawLockPanel draws the first four lines.
   */
  public static final String[][] endTexts = {{"请完成闪电爽解",
                                              "全部难度",
                                              "",
                                              "请按5键退出", "", "", "", "", "",
                                              ""},
      {"请完成压力全解", "全部难度", "", "请按5键退出", "", "", "", "", "", ""},
      {"请完成死亡挑战", "全部难度", "", "5键退出", "", "", "", "", "", ""}
  };
  /**
   * Six flags that key 0 sets on the main menu. Index 5 enables the rectangle outline on screen 8
   * and lets key 1 unlock every mini-game.
   */
  public boolean[] hintUnlocked;
  /**
   * Paints left for the outline; key 0 on screen 8 sets it to 20, and paint counts it down while
   * not paused.
   */
  public int hintTimer;
  public static final int[] sinTable = {
      0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2,
      3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9,
      -10};
  public static final int[] bonusScores = {269, 250, 248, 315, 313, 296, 298,
      313, 315, 330, 330, 283, 285, 325, 340};
  public static final int[] scoreTargets = {50000, 100000, 200000, 300000,
      500000, 1000000};
  public static int pendingFlag = 0;
  public static int lives = 3;
  public static int gameMode = 0;
  public static int hitCount = 0;
  public static int cursorDx = 0;
  public static int screenId = 0;
  /**
   * Minimum milliseconds between game-loop passes; setScreen puts it back to 50.
   */
  public static int frameDelay = 50;
  /**
   * Reveal counter on screen 7. paint raises it once the countdown bar is done, updateScreen loads
   * HUD images at values 4, 5 and 8, and setScreen zeroes it.
   */
  public static int animFrame = 0;
  /**
   * Bit set of held keys: keyPressed sets one bit per key and keyReleased clears it. Pressing a
   * direction also clears its opposite bit, for example key 2 (0x40000) clears key 8 (0x1000000),
   * so handleInput never sees both at once.
   */
  public static int keyMask = 0;
  public static int gameAction = 0;
  public static int pressCount = 0;
  public static int ticks = 0;
  public static boolean logoDone = false;
  public static boolean leftSoftPressed = false;
  public static boolean rightSoftPressed = false;
  public static boolean digit0Pressed = false;
  public static boolean poundPressed = false;
  public static boolean selectPressed = false;
  public static boolean upPressed = false;
  public static boolean downPressed = false;
  public static boolean leftPressed = false;
  public static boolean rightPressed = false;
  /**
   * Pause for play on screen 8. While it is set, the game loop skips updateScreen, handleInput
   * lets only the right soft key through, and paint holds the hint countdown.
   */
  public static boolean paused = false;
  public static boolean menuReady = false;
  public boolean dirty;
  /**
   * Game loop condition, tested after each pass; the game constructor sets it before starting the
   * thread.
   */
  public static boolean running;
  public static int logoTimer = 0;
  public static int menuTimer = 0;
  public static int resetFlag = 0;
  public static int menuIndex = 0;
  public static int introCounter = 0;
  /**
   * Screen the help screen returns to on the right soft key: 3 when opened from the main menu, 9
   * when opened from the in-game menu.
   */
  public static int nextScreen = 0;
  public static int introTimer = 0;
  public static String[] menuItems = null;
  public static String[] optionItems = null;
  public static String[] helpItems = null;
  public static int creditsIndex = 0;
  /**
   * Text drawn at the bottom left after each screen's paint that does not return early;
   * clearLabels empties it on every setScreen except to screen 12.
   */
  public static String statusText = "";
  public static String hintText = "";
  public static String centerText = "";
  /**
   * Time units left in the run. paint on screen 8 takes one off every 22nd paint, advanceStage
   * adds 20 in mode 1, and drawTime shows the value as minutes and seconds.
   */
  public int timeLeft;
  /**
   * Paint counter behind timeLeft. It is compared with 20 before it is incremented, so it runs
   * from 0 to 21 and the decrement happens on the 22nd paint.
   */
  public long secondCounter;
  public RecordStore recordStore;
  public static int stageCounter = 0;
  public static int roundTimer = 0;
  /**
   * Sprite animation for the current screen: the title animation on screen 3 and the picture
   * folder's poses on screens 7 and 8. nowBackIndex and nextBackIndex pick poses from it.
   */
  public static SpriteAnimation stage;
  private MidiPlayer music;
  public static SpriteSheet wordSprite;
  public static Image cursorImage;
  public static Image clockImage;
  public static SpriteSheet rightWrongSprite;
  public static Image scoreImage;
  public static Image[] iconImages = new Image[2];
  public static SpriteSheet[] starSprites = new SpriteSheet[2];
  public static SpriteSheet[] miniGameSprites = new SpriteSheet[2];
  public static SpriteSheet[] modeSprites = new SpriteSheet[2];
  public static Image[] titleImages = new Image[4];
  public static Image backgroundImage;
  public static Image highlightImage;
  public static int selectedMode = 0;
  public static int selectedItem = 0;
  public static SpriteSheet numberSprite;
  public static Image logo;
  public static Image gameOverImage;
  public static int stageTimer = 0;
  public static int totalSlots = 10;
  public static int playerX;
  public static int playerY;
  public static int velX;
  public static int velY;
  public static int moveStep = 2;
  public static int selectedOption = 1;
  /**
   * One-based position in stageOrder. Going past 30 ends the run, and stageNumber - 1 is the
   * number of pictures cleared, which saveResult stores.
   */
  public static int stageNumber = 1;
  /**
   * Length in pixels of the countdown bar on screen 7. It grows by 8 per paint until it reaches
   * 180, and advanceStage and startLevel set it back to 0.
   */
  public static int pauseTimer = 0;
  public static int moveCount = 0;
  public static int levelTries = 0;
  public static int roundCount = 0;
  public static int hintCount = 0;
  public static int idleFrames = 0;
  public static int lastTick = 0;
  public static int stepsTaken = 0;
  public static boolean nextLevelShown = false;
  /**
   * True while no run is in progress. It starts true, so the menu's continue entry does nothing
   * before the first run. It is set again on time-out, after the last picture and on a miss in
   * mode 2.
   */
  public static boolean stageEnded = true;
  public static int countdownTimer = 0;
  public static int shakeTimer = 0;
  public static int roundStartTimer = 0;
  public static int countdown = 0;
  public static int endFrames = 0;
  public static boolean soundFlag = false;
  public static int messageTimer = 0;
  public static int creditsPage = 0;
  /**
   * Starting timeLeft per mode: 599 units in mode 0 (drawn as 9:59), 60 in mode 1, and 0 in mode
   * 2, where the clock is not drawn and time-out is not checked.
   */
  public static int timeLimit = 0;
  public static int timeBase = 0;
  public static int bonusTimer = 0;
  /**
   * Top-left corners of the check marks for up to four found differences, with hitFlags marking
   * which are found. Mode 1 uses difficulty + 2 slots; the other modes use slot 0.
   */
  public static int[] hitX = new int[4];
  public static int[] hitY = new int[4];
  public static boolean[] hitFlags = new boolean[4];
  /**
   * Cursor position at the last wrong pick, where the cross is drawn while feedbackTimer runs.
   */
  public static int missX = 0;
  public static int missY = 0;
  /**
   * Paints left for the wrong-pick cross and word. Picks are ignored while it is above 0, and in
   * mode 2 its reaching 0 ends the run.
   */
  public static int feedbackTimer = 0;
  /**
   * In mode 2, set by the first picture swap with '#' and cleared by advanceStage, so each picture
   * can be swapped once.
   */
  public static boolean timeAttackStarted = false;
  /**
   * Play mode 0 to 2, copied from selectedMode when a run starts; mode 1 has several differences
   * per picture and a time bonus per picture.
   */
  public static int gameModeIndex = 0;
  public static int difficulty = 0;
  /**
   * Paints left for the hit rating word after a correct pick. When it reaches 0, paint moves to
   * the next picture; in mode 1 that happens only once every difference is found. Picks are
   * ignored while it runs.
   */
  public static int hitTimer = 0;
  /**
   * timeLeft at the previous pick; the drop since then decides hitRating.
   */
  public static int lastTimeLeft = 0;
  /**
   * wordSprite frame for the last hit: 2 for under 10 units since the previous pick, 1 for under
   * 20, otherwise 0; -1 means none yet. Frame 3 is drawn on a wrong pick.
   */
  public static int hitRating = -1;
  /**
   * Difference rectangles for modes 0 and 2 as [difficulty][picture][x1, y1, x2, y2], filled by
   * loadStageGrid. The picture index is the units digit plus five times the tens digit of the
   * stageOrder code, so code 23 uses row 13.
   */
  public int[][][] modeRects;
  /**
   * Mode 1 rectangles for difficulty 2, four per picture, as [tens digit][units
   * digit][difference][x1, y1, x2, y2].
   */
  public int[][][][] moreDiffRects3;
  /**
   * Mode 1 rectangles for difficulty 0, two per picture, with the same layout as moreDiffRects3.
   */
  public int[][][][] moreDiffRects1;
  /**
   * Mode 1 rectangles for difficulty 1, three per picture, with the same layout as moreDiffRects3.
   */
  public int[][][][] moreDiffRects2;
  /**
   * One unlock byte per mini-game, kept in the record store saveRecord writes with mode 8 and
   * difficulty 8; a non-zero byte lets openMiniGame start that game.
   */
  public byte[] unlockedGames;
  /**
   * Set when select picks a locked mini-game on screen 16. While it is set, keyPressed lets only
   * key 5 through and paint draws the lock panel.
   */
  public boolean lockPanelShown;
  public int lockPanelFrame;
  /**
   * Shuffled picture codes for the run, with tens digit 0 to 5 and units digit 1 to 5. The tens
   * digit plus 1 names the stage folder, so code 23 loads from /game/stage3/.
   */
  public static int[] stageOrder = new int[30];
  public boolean debugOverlay;
  public int count11;
  /**
   * Set once the title animation on screen 3 finishes. Until then keyPressed ignores every key
   * except on screen 18, and afterwards the menu is drawn without replaying the animation.
   */
  public boolean menuShown;
  /**
   * True while drawTransition runs on screen 8; '#' cannot start another one, and paint shows only
   * the transition.
   */
  public boolean transitioning;
  public int transitionType;
  public int transitionX;
  public int transitionY;
  /**
   * Pose index of the picture on screen; nextBackIndex holds the other picture, and each finished
   * transition swaps the two. Example: code 23 at difficulty 1 in mode 1 gives 3 + 5 + 15 = 23,
   * and the other picture is pose 0.
   */
  public int nowBackIndex;
  public int nextBackIndex;
  public boolean transitionFlipped;
  public boolean transitionStarted;
  public static Image titleImage;
  public static Image noImage;
  /**
   * Progress of the results animation on screen 12; it rises by 4 per paint and saveResult sets it
   * back to 0.
   */
  public int scoreAnimFrame;
  public int count5;
  /**
   * Top five cleared-picture counts per [mode][difficulty], loaded and stored by saveResult.
   */
  public static byte[][][] bestScores = new byte[3][3][5];

  // Start-up splash protection state.
  private static String[] checkStrings = new String[20];
  /**
   * Encrypted payload in the layout decrypt expects; loadSplash replaces it with the plaintext and
   * then drops it.
   */
  private static byte[] data = new byte[] {
      2, 112, -33, -117, -2, 27, -100, 103, -103, -58, 1, -91, 95, 102, 3, -40, -111, 16, 119, 91,
      -108, 20, -95, -1, -7, 8, 105, 79, 68, 51, -114, -22, -91, 123, 22, -123, 126, 42, -77, -39,
      59, -46, 7, -34, 119, -105, 2, -106, -26, -89, 74, -96, 0, 118, 39, -84, 71, 117, -122, -59,
      -127, -30, 67, -96, -24, -9, -103, -110, 33, 20, 76, 5, -19, -31, -59, -72, 124, -106, -7, -120,
      64, -72, -5, -90, -16, -67, -89, 53, 15, 33, -101, -27, 22, -61, 13, 36, -28, -124, -96, 124,
      -93, 126, 49, 97, -73, 29, 93, -19, 117, 5, 44, -42, -96, -72, 58, 13, -74, 33, 57, -115,
      35, -69, -4, -34, -74, -49, -31, -22, -39, -68, 113, -92, 32, -67, -23, 58, 87, 81, 31, -62,
      69, -99, -30, 69, -11, -8, 40, 24, 97, 47, -86, 77, -44, 114, -23, 9, 79, -58, -103, -35,
      38, -22, -49, 12, -88, 115, 90, -57, -63, -20, -54, -89, 58, -22, -76, 59, -15, 127, -74, 87,
      -124, 77, -23, 65, 121, -66, -21, 105, 125, -111, 125, -36, -12, -11, 89, 82, 42, -41, 2, 94,
      90, 115, -51, -77, 21, -10, 84, -115, 18, -95, 72, 20, 43, 38, 46, 65, -110, -90, -46, 101,
      -127, -7, -24, 109, -113, -61, -44, -23, 96, -120, 119, -106, 74, -21, -42, -65, -31, 112, 82, 83,
      81, -25, -35, 19, -85, -33, 91, -22, -126, -67, -58, -74, -25, 0, 116, -87, 16, 109, 111, -65,
      -61, 105, 96, -126, 8, -104, 25, -26, 31, -55, -1, 26, 56, 60, -18, 35, 102, 116, -68, -55,
      -43, -86, 97, 52, 115, 90, 57, 100, -88, -13, 93, -96, 4, 20, 79, -97, 25, -114, -34, 46,
      -24, 99, 48, 91, -106, 75, 79, 79, 84, -30, 102, 119, 112, -93, 108, -36, -4, -105, -39, -98,
      -17, -24, 2, -21, -77, 48, -23, -41, -125, 76, 95, -48, 33, -24, -8, -41, 28, 36, -54, 57,
      85, -65, 31, 83, -43, -51, 74, 75, 80, 77, -105, 123, -60, -29, 73, -84, 21, 54, 13, 23,
      -103, 62, 97, 16, 108, -57, 23, -52, -76, 51, -69, -73, -93, -82, 21, -61, -56, -6, 28, -31,
      -116, 104, -66, -40, 48, 52, 61, 23, -117, -63, -24, -50, -102, -9, 80, -118, -123, -68, -96, -43,
      -58, -97, -63, 37, -55, 64, -60, -94, 118, 118, 31, 50, 114, 0, -96, -114, -57, 100, -31, -122,
      19, 43, -117, -83, -86, -8, -28, 35, 81, -114, -110, -96, 76, -46, -94, -81, -24, 66, -22, 70,
      71, -49, 22, -2, 114, -74, -20, -43, 126, -15, -29, -19, -46, -21, -66, 90, 44, -39, 32, -33,
      -115, 79, 62, -55, 4, 104, 66, 18, 75, 126, 119, -102, 7, -128, -87, -70, 115, -40, -102, 64,
      66, 42, 26, 11, 83, -72, 77, -67, 73, 68, -78, 99, 123, 79, -82, -77, 64, 103, -97, -7,
      -27, -16, 92, -30, -45, -100, -124, 20, 104, -60, -22, -121, -62, -8, 116, -51, -4, 30, -77, -77,
      -86, -65, 30, 50, 60, 37, 100, 88, 56, 38, 55, -127, -48, 117, -85, 102, -40, -90, -120, -128,
      5, -6, 112, -12, 101, -6, -49, 36, 27, -67, 125, -114, -80, 28, 85, -38, 57, -55, 59, 89,
      8, -19, 94, -99, 69, -39, 120, -117, -70, 117, 75, 119, -61, 117, -78, 29, 110, 73, 53, 121,
      -90, 61, 106, -9, -75, -45, 103, 99, -72, -56, 47, -127, 86, -30, 61, 83, 41, -95, -26, 62,
      -50, -52, -48, -97, 45, 59, -45, 3, -115, -104, 84, 89, -91, 1, -27, 57, 115, 124, -97, 6,
      -48, 4, 85, -69, -32, -104, -120, 92, -93, 37, 91, -81, 41, -121, 65, -67, -94, 123, -101, 50,
      -6, 98, -71, -69, 105, 47, 62, -69, -29, -76, -107, -36, 27, -108, 18, 75, -101, 117, -18, 114,
      66, 74, 86, -66, -70, -8, 43, 85, 110, -13, 1, 67, -62, 101, -77, -76, 5, 105, -66, -117,
      79, -56, -57, -4, -112, -119, 5, 121, 19, -121, -34, 34, 3, 64, 22, -33, 118, -2, -37, -107,
      122, 45, -82, 108, -105, -98, -110, 78, 11, 26, -2, 28, -89, 2, 32, 3, -46, -76, -55, 52,
      109, 98, 41, 0, 74, 102, 23, -10, -28, 69, 0, 84, -41, 24, -31, 50, 40, 28, -2, 109,
      105, -52, -126, -70, -97, -113, 15, -5, 33, 120, -22, 29, -20, 45, 116, -98, 101, 49, -97, 94,
      82, -122, 118, 32, 116, -101, 91, -89, 11, -67, 38, -78, -31, 48, 33, 25, 116, -36, 8, 50,
      -79, 24, -36, 1, -127, -18, 42, -108, -94, -57, -78, 118, -25, 42, 83, -42, -118, -64, -40, 67,
      -81, 49, -121, -47, 111, -96, 90, -25, 93, 53, -65, -60, 105, -111, -102, -50, 123, -95, -45, -39,
      -45, -28, 125, -60, 77, -60, -33, 43, 81, -113, -47, -57, 23, -1, -73, 65, 69, -23, -46, 40,
      123, 127, 113, 6, 1, 10, 97, -51, 35, 6, 88, -126, 23, 41, -126, -35, 80, -40, 16, 67,
      66, -7, -114, -49, 125, -92, 115, -9, -122, -93, 15, -2, 16, -18, -117, -25, 65, 127, -78, 0,
      -10, -99, 82, -80, -103, -91, 111, 64, 72, 116, 42, -37, 23, 42, 26, -48, -59, 98, 100, 78,
      116, 1, 95, 7, 17, 7, -108, -12, 104, 80, -1, -43, 62, -121, -122, -15, 73, 9, -32, -113,
      -9, -57, 19, 96, 126, 51, 19, 43, 39, -77, 57, 29, 108, -22, -17, 123, -47, -105, 6, -29,
      -5, 40, -98, 121, -31, -47, 67, 95, 6, -34, -86, 121, -50, -41, -34, 74, 121, 82, 115, 29,
      -2, 95, 85, 87, -90, 46, -40, -4, -102, -83, 69, -52, 40, -103, 68, 46, -26, 27, -26, 83,
      -12, 26, 32, -96, 18, -84, -86, -18, -29, -38, -120, -111, -111, 95, -37, 41, 102, 61, -114, 44,
      -86, 0, -75, -68, 106, -65, 70, -26, -102, -74, -88, 87, 45, -36, 83, -37, -35, -6, 126, 72,
      88, -69, -4, 36, -16, 125, 88, 127, 22, -122, 84, -123, -29, -100, 7, 11, -24, 30, -57, 110,
      -17, 120, 122, 87, 113, -44, 20, -34, 104, 21, 31, 121, -89, 18, 49, 104, 17, 113, 8, -38,
      70, -33, 107, -4, -72, 5, -73, -109, 117, 60, 31, 54, 33, 20, 49, -72, -74, -119, 35, -95,
      -99, 14, -26};
  /**
   * Number of checkStrings already passed through decodeText; paint decodes one per splash frame,
   * up to 20.
   */
  private int decodedCount = 0;
  /**
   * Splash frame length in milliseconds, set to 64 by the splash constructor.
   */
  private int frameInterval;
  private long splashDuration;
  /**
   * Milliseconds of splash shown so far. It grows only on frames where the canvas is shown, by
   * exactly frameInterval each time, so it ends at 2048.
   */
  private static long splashElapsed;
  private static MIDlet hostMidlet;
  private Image splashImage;
  /**
   * Version byte that must lead the payload for decrypt to accept it.
   */
  private byte formatVersion = 2;
  /**
   * Cipher permutation; cipherI and cipherJ hold its two stream indexes. initCipher sets all three
   * and cipherBytes advances them.
   */
  private final byte[] cipherState = new byte[256];
  private int cipherI;
  private int cipherJ;
  /**
   * SHA-1 chaining words, which share the block buffer and bit count with resetHash, updateHash,
   * hashBlock and finishHash.
   */
  private int hash0;
  private int hash1;
  private int hash2;
  private int hash3;
  private int hash4;
  private long hashBitCount;
  private int bufferLength;
  private byte[] hashBuffer;
  private int[] hashWords;
  /**
   * 0 during the splash, 1 after markStarted, 2 after the first hideNotify that follows. It
   * selects the splash or game branch in run and paint, and gates openResource, currentTime and
   * currentDisplayable.
   */
  private static int startStage = 0;
  private static int checkValue0 = 2041371898;
  private static long checkValue1 = -1757983097;
  private static int checkValue2 = -956485776;
  private static long checkValue3 = -380046988;
  private static int checkValue4 = 2041162680;
  private static long checkValue5 = 299178279;
  private static int checkValue6 = -108681091;
  /**
   * Read by canvasNameLifeLimit; handleInLimit reads checkValue16 and canvasNamePushLimit reads
   * checkValue18.
   */
  private static long checkValue7 = -1634563036;
  private static int checkValue8 = -1671684058;
  private static long checkValue9 = 19526;
  private static int checkValue10 = 162494330;
  private static long checkValue11 = -282501177;
  private static int checkValue12 = 1788025160;
  private static long checkValue13 = -745015639;
  private static int checkValue14 = 3172581;
  private static long checkValue15 = 2041371898;
  private static int checkValue16 = 1760009450;
  private static long checkValue17 = -1867857405;
  private static int checkValue18 = -2125584492;
  private static long checkValue19 = -500986963;

  /**
   * Game constructor: fixes the screen size, loads the unlock bytes and menu music, and starts the
   * game thread. That thread runs the game loop only if startStage is already 1 or more; otherwise
   * it takes the splash branch of run.
   */
  public GameCanvas(Display display, game midlet) {
    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.fontHeight = Font.getDefaultFont().getHeight();
    this.hintUnlocked = new boolean[6];
    this.hintTimer = 0;
    this.dirty = false;
    this.music = null;
    this.unlockedGames = new byte[3];
    this.lockPanelShown = false;
    this.lockPanelFrame = 0;
    this.debugOverlay = false;
    this.count11 = 0;
    this.menuShown = false;
    this.transitioning = false;
    this.transitionType = 0;
    this.transitionX = 0;
    this.transitionY = 0;
    this.nowBackIndex = 0;
    this.nextBackIndex = 1;
    this.transitionFlipped = false;
    this.transitionStarted = false;
    this.scoreAnimFrame = 0;
    this.count5 = 0;

    this.display = null;
    pendingFlag = 0;
    this.gameThread = null;
    this.random = new Random();
    this.recordStore = null;

    // Reads the store written with mode 8 and difficulty 8. If the store is missing, loadRecord
    // returns six zero bytes, so every mini-game starts locked.
    this.unlockedGames = loadRecord(this.unlockedGames, 8, 8);

    this.music = new MidiPlayer("/GameMenu/game.mid");
    logoDone = false;
    this.midlet = midlet;
    this.display = display;
    this.setFullScreenMode(true);
    screenHeight = 320;
    screenWidth = 240;
    this.halfWidth = screenWidth / 2;

    for (int i = 0; i < musicOn.length; ++i) {
      musicOn[i] = true;
    }

    // running must be true before the thread starts; the loop tests it after each pass, so a false
    // value would stop it after one frame.
    running = true;
    this.gameThread = new Thread(this);
    this.gameThread.start();
    this.clearLabels();
  }

  /**
   * Thread body for both constructors: while startStage is 0 it times the splash, otherwise it
   * runs the game loop.
   */
  public void run() {
    if (startStage < 1) {
      // Splash phase: paint the decrypted splash image for a fixed time, then start the game.
      while (splashElapsed < this.splashDuration) {
        if (this.isShown()) {
          // Frame start; the time spent in onTick and painting is subtracted from the sleep below.
          long l2 = System.currentTimeMillis();

          this.onTick();

          this.repaint();
          this.serviceRepaints();

          int i = (int) (System.currentTimeMillis() - l2);

          // Sleeps only for the rest of the frame. Whether it sleeps or not, splashElapsed grows
          // by the full 64 ms, so the splash lasts 2048 / 64 = 32 shown frames however long each
          // one takes.
          if (i < this.frameInterval) {
            try {
              Thread.sleep(this.frameInterval - i);
            }
            catch (Exception exception3) {
            }
            splashElapsed += this.frameInterval;
            continue;
          }
          splashElapsed += this.frameInterval;
        }
        else {
          // A poll that never sleeps may never see the canvas become shown on a JIT-compiled VM,
          // so a hidden poll waits one interval.
          try {
            Thread.sleep(this.frameInterval);
          }
          catch (Exception exception3) {
          }
        }
      }
      // markStarted has to run before startGame. Until startStage reaches 1, openResource returns
      // null, currentTime returns 0 and paint shows only the splash.
      this.markStarted();
      try {
        this.startGame();
      }
      catch (Exception exception8) {
      }
      return;
    }
    // lastFrame starts at 0, so the first pass draws a frame immediately.
    long lastFrame = 0L;
    do {
      try {
        Thread.yield();
        try {
          // Runs one pass only when frameDelay ms have passed since the last one; otherwise the
          // loop just yields, so it polls without sleeping.
          if (System.currentTimeMillis() - lastFrame >= frameDelay) {
            lastFrame = System.currentTimeMillis();
            // Pause stops the timed screen work but not handleInput, so the right soft key can
            // still resume play.
            if (!paused) {
              this.updateScreen();
              // Music plays on the reveal, play and mode-selection screens (7, 8 and 16) when
              // musicOn[0] is set; start is called on every unpaused pass on those screens.
              if ( (screenId == 16 ||
                    screenId == 8 ||
                    screenId == 7) &&
                  musicOn[0]) {
                this.music.start();
              }

            }
            this.handleInput();

            // The same screen test inverted, plus pause and the music flag; any one of them stops
            // the music.
            if ( (screenId != 16 &&
                  screenId != 8 &&
                  screenId != 7) ||
                paused ||
                !musicOn[0]) {
              this.music.stop();
            }
            // serviceRepaints waits for the pending paint, so each pass finishes update, input and
            // drawing before the next timing check.
            this.repaint();
            this.serviceRepaints();
          }
        }
        catch (Exception exception5) {
        }
      }
      catch (Exception exception6) {
        // An exception that escapes the inner catch ends the thread.
        return;
      }
    }
    while (running);
  }

  public void commandAction(Command command, Displayable displayable) {
  }

  /**
   * Loads menu art: the titles for indexes 0 to 3, the icons and the star, mini-game and mode
   * sheets for indexes 0 and 1, then the HUD number and word sheets and a random background. A
   * failure prints a line and leaves the remaining images null.
   */
  public void loadMenuImages() {
    try {
      for (int index = 0; index < 4; ++index) {
        if (index < 2) {
          iconImages[index] =
              Image.createImage("/GameMenu/icon" + index + ".png");
          starSprites[index] =
              new SpriteSheet("/GameMenu/star" + index + ".png", 3, 1, true);
          miniGameSprites[index] =
              new SpriteSheet("/GameMenu/minigame" + index + ".png", 3, 1, true);
          modeSprites[index] =
              new SpriteSheet("/GameMenu/mode" + index + ".png", 4, 1, true);
        }
        titleImages[index] =
            Image.createImage("/GameMenu/" + index + "_title.png");
      }
      rightWrongSprite = new SpriteSheet("/game/right_wrong.png", 2, 1, true);

      numberSprite = new SpriteSheet("/game/num.png", 11, 1, true);
      wordSprite = new SpriteSheet("/game/word.png", 4, 1, true);

      backgroundImage = null;

      // nextInt() % 2 is -1, 0 or 1, so adding 2 and taking the absolute value gives folder 1, 2
      // or 3.
      backgroundImage =
          Image.createImage("/game/stage" +
                            Math.abs(random.nextInt() % 2 + 2) + "/back.png");
      highlightImage =
          Image.createImage("/GameMenu/hightlight_back.png");
      return;
    }
    catch (Exception exception5) {
      System.out.println("InitGameMenu  Err");
    }
  }

  /**
   * Timed per-frame work for the current screen, called by the game loop before handleInput; paint
   * does the drawing and keeps most of the per-paint counters.
   */
  public void updateScreen() {
    switch (screenId) {
      // Runs at start: loads the logo and menu art and moves to the logo screen. If the logo fails
      // to load, the screen stays 0 and the load is retried on each pass.
      case 0:
        try {
          logo = Image.createImage("/Logo.png");
          this.loadMenuImages();
          logoDone = true;
          this.setScreen(1);
        }
        catch (Exception exception) {
          System.out.println("Image Error");
        }
        break;
      // Shows the logo for 20 passes, about a second at the 50 ms frame delay, then opens the main
      // menu.
      case 1:
        ++logoTimer;
        if (logoTimer >= 20) {
          this.setScreen(3);
        }
        break;
      // Drops the logo once the menu is up so the image can be collected.
      case 3:
        if (logo != null) {
          logo = null;
        }
        break;
      // Loads the HUD images lazily at fixed reveal frames, each one only once, so they are ready
      // when play starts.
      case 7:
        try {
          switch (animFrame) {
            case 4:
              if (cursorImage == null) {
                cursorImage = Image.createImage("/game/cursor.png");
              }
              break;
            case 5:
              if (clockImage == null) {
                clockImage = Image.createImage("/game/clock.png");
              }
              break;
            case 8:
              if (scoreImage == null) {
                scoreImage = Image.createImage("/game/score.png");
              }
              break;
            default:
              break;
          }
        }
        catch (Exception exception) {
          System.out.println("AutoEvent-Image Error");
        }
        break;
      // A false update ends the mini-game: its resources are released, a new random background is
      // loaded and the main menu returns.
      case 18:
        if (!gameBoard.update()) {
          gameBoard.releaseResources();
          System.gc();
          try {
            backgroundImage =
                Image.createImage("/game/stage" +
                                  Math.abs(random.nextInt() % 2 + 2) +
                                  "/back.png");
          }
          catch (IOException ex) {
            ex.printStackTrace();
          }
          setScreen(3);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Draws a number of 0 to 99 with the number sheet: the tens frame at x only when it is non-zero,
   * and the ones frame 14 px to the right. Example: 27 draws frame 2 at x and frame 7 at x + 14; 7
   * draws only frame 7 at x + 14.
   */
  public void drawNumber(Graphics graphics, int i, int x, int y) {
    if (i / 10 != 0) {
      numberSprite.drawFrame(graphics, x, y, i / 10);
    }

    numberSprite.drawFrame(graphics, x += 14, y, i % 10);
  }

  public void drawTime(Graphics graphics, int units, int x, int y) {
    // units counts time units. 599 gives minutes = 9 and seconds = 59, and frame 10 is drawn as
    // the separator between them.
    int minutes = units / 60;
    int seconds = units % 60;
    // Layout from x: minutes at x, the separator at x + 16, seconds tens at x + 34 and seconds
    // ones at x + 55.
    numberSprite.drawFrame(graphics, x, y, minutes);
    numberSprite.drawFrame(graphics, x += 16, y, 10);
    // A negative count such as -1 after time runs out gives minutes 0 and a negative remainder, so
    // a single 0 is drawn at x + 22 after the separator.
    if (seconds < 0) {
      numberSprite.drawFrame(graphics, x += 6, y, 0);
    }
    else {
      numberSprite.drawFrame(graphics, x += 39, y, seconds % 10);
      numberSprite.drawFrame(graphics, x -= 21, y, seconds / 10);
    }
  }

  public void drawLockPanel(Graphics graphics) {
    // lockPanelFrame grows on every paint and drives three phases: a rising line, a widening
    // panel, and then the text panel.
    this.lockPanelFrame++;

    graphics.setColor(16777215);
    // Rising line: at frame 1 its top is 25 px above the bottom and it climbs 25 px per paint,
    // reaching above the top edge at frame 13.
    if (this.lockPanelFrame < 15) {
      graphics.fillRect(screenWidth / 2 - 1, screenHeight - this.lockPanelFrame * 25, 2,
                        screenHeight);
    }
    else if (this.lockPanelFrame >= 15 && this.lockPanelFrame < 35) {
      // Width (frame - 20) * 30, centred on the screen. From frame 15 to 20 the width is zero or
      // negative, so nothing is filled; the panel first shows at frame 21 and reaches 420 px at
      // frame 34.
      graphics.fillRect(screenWidth / 2 - (this.lockPanelFrame - 20) * 15,
                        screenHeight - 240, (this.lockPanelFrame - 20) * 30, 160);
      graphics.setColor(16711680);
      graphics.fillRect(screenWidth / 2 - (this.lockPanelFrame - 20) * 15,
                        screenHeight - 240, (this.lockPanelFrame - 20) * 30, 2);
      graphics.fillRect(screenWidth / 2 - (this.lockPanelFrame - 20) * 15,
                        screenHeight - 80, (this.lockPanelFrame - 20) * 30, 2);
    }
    else {
      // Final panel: 240 by 160 between y 80 and y 240, with red rules at both edges and four text
      // lines each drawn twice for a shadow.
      graphics.fillRect(screenWidth / 2 - 120, screenHeight - 240, 240, 160);
      graphics.setColor(16711680);
      graphics.fillRect(screenWidth / 2 - 120, screenHeight - 240, 240, 2);
      graphics.fillRect(screenWidth / 2 - 120, screenHeight - 80, 240, 2);
      for (int i = 0; i < 4; ++i) {
        graphics.setColor(0);
        graphics.drawString(endTexts[selectedItem][i], 80,
                            119 + i * this.fontHeight, 0);
        graphics.setColor(0, 50, 200);
        graphics.drawString(endTexts[selectedItem][i], 81,
                            120 + i * this.fontHeight, 0);
      }
    }
  }

  /**
   * Consumes the one-shot key flags and the held keyMask bits once per game-loop pass and acts on
   * them by screen; each flag is cleared as it is handled.
   */
  public void handleInput() {
    // While paused, only the right soft key gets through and the left soft key is dropped. Other
    // latched flags stay set and take effect after resuming.
    if (paused && !rightSoftPressed) {
      rightSoftPressed = false;
      leftSoftPressed = false;
      return;
    }

    // On screen 8, '#' starts one of six random transitions, only when none is already
    // running. In mode 2 the first swap sets timeAttackStarted, which blocks further swaps until
    // advanceStage clears it.
    if (poundPressed) {
      if (!this.transitioning && !timeAttackStarted && screenId == 8) {
        if (gameModeIndex == 2) {
          timeAttackStarted = true;
        }
        this.transitioning = true;
        // The absolute value of nextInt() % 6 is 0 to 5, one of drawTransition's cases.
        this.transitionType = Math.abs(this.random.nextInt() % 6);
        this.transitionX = 0;
        this.transitionY = 0;
        this.transitionFlipped = false;
        this.transitionStarted = false;
      }

      // Cleared even when no transition starts, so '#' presses do not queue up.
      poundPressed = false;
    }

    // The left soft key, the right soft key and select are handled in that order. The soft keys
    // return early, so arrow flags from the same frame wait for the next pass.
    if (leftSoftPressed) {
      leftSoftPressed = false;
      switch (screenId) {
        case 2:
          this.setScreen(3);
          break;

        case 3:
          // Main menu entries 0 to 4: new game, continue, settings, help and exit. The help entry
          // records 3 as the screen to return to.
          switch (menuIndex) {
            case 0:
              this.setScreen(16);
              break;
            case 1:
              // Continue rebuilds the current picture's animation, which the menu had replaced
              // with the title, and goes straight to play without the reveal.
              if (!stageEnded) {
                stage = null;
                stage = new SpriteAnimation("/game/stage" + (stageOrder[stageNumber - 1] / 10 + 1) + "/game.png",
                                      "/game/stage" + (stageOrder[stageNumber - 1] / 10 + 1) + "/game.m",
                                      "/game/stage" + (stageOrder[stageNumber - 1] / 10 + 1) + "/game.s", "");
                this.setScreen(8);
              }
              break;
            case 2:
              this.setScreen(4);
              break;
            case 3:
              nextScreen = 3;
              this.setScreen(10);
              creditsPage = 0;
              break;
            case 4:
              try {
                this.midlet.destroyApp(false);
                this.midlet.notifyDestroyed();
              }
              catch (Exception exception) {
              }
              break;
            default:
              break;
          }
          break;

        case 4:
          // The settings screen toggles only the music flag.
          if (musicOn[0]) {
            musicOn[0] = false;
          }
          else {
            musicOn[0] = true;
          }
          leftSoftPressed = false;
          break;

        case 6:
          this.setScreen(7);
          break;

        case 8:
          this.setScreen(3);
          break;

        case 9:
          // In-game menu entries: resume play, help that returns here, settings, and back to the
          // main menu.
          switch (menuIndex) {
            case 0:
              this.setScreen(8);
              break;
            case 1:
              nextScreen = 9;
              this.setScreen(10);
              break;
            case 2:
              this.setScreen(4);
              break;
            case 3:
              this.setScreen(3);
              break;
            default:
              break;
          }
          leftSoftPressed = false;
          break;

        case 13:
          this.setScreen(3);
          break;

        case 14:
          this.setScreen(3);
          break;

        // difficulty 0..2 comes from selectedItem and mode 0..2 from selectedMode. Modes 0 and 2
        // use one rectangle per picture. Mode 1 loads a file with 2, 3 or 4 rectangles per
        // picture, depending on difficulty. Mode 3 is the mini-game park.
        case 16:
          if (selectedMode == 3) {
            this.openMiniGame();
            break;
          }
          // Every new run starts at the first shuffled picture.
          stageNumber = 1;
          difficulty = selectedItem;
          gameModeIndex = selectedMode;
          switch (gameModeIndex) {
            case 0:
              this.loadStageGrid("/game/game0.data");
              timeLimit = 599;
              break;
            case 1:
              // Only the table for the chosen difficulty is loaded; select and paint read the
              // matching moreDiffRects field.
              switch (difficulty) {
                case 0:
                  this.moreDiffRects1 =
                      this.loadMoreDiffRects("/game/game1.data");
                  break;
                case 1:
                  this.moreDiffRects2 =
                      this.loadMoreDiffRects("/game/game2.data");
                  break;
                case 2:
                  this.moreDiffRects3 =
                      this.loadMoreDiffRects("/game/game3.data");
                  break;
                default:
                  break;
              }
              timeLimit = 60;
              break;
            case 2:
              this.loadStageGrid("/game/game0.data");
              timeLimit = 0;
              break;
            default:
              break;
          }

          // Clears any swap lock left from a previous run in mode 2.
          timeAttackStarted = false;
          // startLevel rebuilds and shuffles stageOrder, so nowBackIndex has to be computed after
          // it.
          this.startLevel();

          // Pose of the first picture: the units digit, plus 5 per difficulty level, plus 15 in
          // mode 1. Example: code 42 at difficulty 2 in mode 0 gives 2 + 10 = 12.
          this.nowBackIndex = (stageOrder[stageNumber - 1] % 10 +
                               difficulty * 5 +
                               (gameModeIndex != 1 ? 0 : 15));
          this.nextBackIndex = 0;

          // Screen 7 loads the picture's folder and runs the countdown before play.
          this.setScreen(7);
          break;

        default:
          break;
      }

      leftSoftPressed = false;
      return;
    }

    if (rightSoftPressed) {
      rightSoftPressed = false;
      switch (screenId) {
        case 4:
          this.setScreen(3);
          break;
        case 5:
          this.setScreen(3);
          break;
        case 8:
          // On the play screen the right soft key toggles pause; pausing also requires menuReady
          // to be false.
          if (paused) {
            paused = false;
            break;
          }
          if (!menuReady && !paused) {
            paused = true;
          }
          break;
        case 10:
          // Help returns to whichever screen opened it.
          this.setScreen(nextScreen);
          break;
        case 12:
          this.setScreen(3);
          break;
        case 16:
          this.setScreen(3);
          break;
        default:
          break;
      }

      rightSoftPressed = false;
      return;
    }

    if (selectPressed) {
      selectPressed = false;
      switch (screenId) {
        // Same main menu actions as the left soft key above.
        case 3:
          switch (menuIndex) {
            case 0:
              this.setScreen(16);
              break;
            case 1:
              if (!stageEnded) {
                stage = null;
                stage = new SpriteAnimation("/game/stage" + (stageOrder[stageNumber - 1] / 10 + 1) + "/game.png",
                                      "/game/stage" + (stageOrder[stageNumber - 1] / 10 + 1) + "/game.m",
                                      "/game/stage" + (stageOrder[stageNumber - 1] / 10 + 1) + "/game.s", "");
                this.setScreen(8);
              }
              break;
            case 2:
              this.setScreen(4);
              break;
            case 3:
              nextScreen = 3;
              this.setScreen(10);
              creditsPage = 0;
              break;
            case 4:
              try {
                this.midlet.destroyApp(false);
                this.midlet.notifyDestroyed();
              }
              catch (Exception exception) {
              }
              break;
            default:
              break;
          }
          break;

        case 4:
          if (musicOn[0]) {
            musicOn[0] = false;
          }
          else {
            musicOn[0] = true;
          }
          selectPressed = false;
          break;

        case 8:
          // A pick counts only when neither the wrong-pick nor the hit feedback is running, so one
          // press cannot count twice during the animation.
          if ( (feedbackTimer <= 0) && (hitTimer <= 0)) {
            switch (gameModeIndex) {
              case 0:
              case 2:
                // Modes 0 and 2 have one rectangle per picture, and a hit means the cursor box
                // touches it.
                if (GameCanvas.hitTest(modeRects[difficulty]
                                       [stageOrder[stageNumber - 1] % 10 +
                                       stageOrder[stageNumber - 1] / 10 * 5][0],
                                       modeRects[difficulty]
                                       [stageOrder[stageNumber - 1] % 10 +
                                       stageOrder[stageNumber - 1] / 10 * 5][1],
                                       modeRects[difficulty]
                                       [stageOrder[stageNumber - 1] % 10 +
                                       stageOrder[stageNumber - 1] / 10 * 5][2],
                                       modeRects[difficulty]
                                       [stageOrder[stageNumber - 1] % 10 +
                                       stageOrder[stageNumber - 1] / 10 * 5][3])) {
                  hitFlags[0] = true;
                  // Rating from the time units since the previous pick: lastTimeLeft 590 and
                  // timeLeft 585 give 5, rating 2; a timeLeft of 575 would give 15, rating 1.
                  if (lastTimeLeft - this.timeLeft < 10) {
                    hitRating = 2;
                  }
                  else if (lastTimeLeft - this.timeLeft < 20) {
                    hitRating = 1;
                  }
                  else {
                    hitRating = 0;
                  }

                  feedbackTimer = 0;
                  lastTimeLeft = this.timeLeft;

                  // The rating shows for 20 paints before paint calls advanceStage.
                  hitTimer = 20;
                  // Places the mark 14 px left and 12 px up from the rectangle's centre: x1 = 100
                  // and x2 = 140 give 100 + 20 - 14 = 106.
                  hitX[0] = modeRects[difficulty]
                      [stageOrder[stageNumber - 1] % 10 +
                      stageOrder[stageNumber - 1] / 10 * 5][0] +
                      (modeRects[difficulty]
                       [stageOrder[stageNumber - 1] % 10 +
                       stageOrder[stageNumber - 1] / 10 * 5][2] -
                       modeRects[difficulty]
                       [stageOrder[stageNumber - 1] % 10 +
                       stageOrder[stageNumber - 1] / 10 * 5][0]) / 2 - 14;

                  hitY[0] = modeRects[difficulty]
                      [stageOrder[stageNumber - 1] % 10 +
                      stageOrder[stageNumber - 1] / 10 * 5][1] +
                      (modeRects[difficulty]
                       [stageOrder[stageNumber - 1] % 10 +
                       stageOrder[stageNumber - 1] / 10 * 5][3] -
                       modeRects[difficulty]
                       [stageOrder[stageNumber - 1] % 10 +
                       stageOrder[stageNumber - 1] / 10 * 5][1]) / 2 - 12;
                  break;
                }
                // A miss stores the cursor position for the cross and starts 20 paints of
                // wrong-pick feedback.
                lastTimeLeft = this.timeLeft;
                missX = playerX;
                missY = playerY;
                feedbackTimer = 20;
                break;

              case 1:
                switch (difficulty) {
                  case 0: {
                    int found = 0;
                    // Checks the two rectangles of a difficulty 0 picture, skipping those already
                    // found. The first unfound rectangle under the cursor is marked and the loop
                    // stops, so one press finds at most one difference.
                    for (int j = 0; j < 2; ++j) {
                      if (hitFlags[j] ||
                          !GameCanvas.hitTest(this.moreDiffRects1
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][0],
                                              this.moreDiffRects1
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][1],
                                              this.moreDiffRects1
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][2],
                                              this.moreDiffRects1
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][3])) {
                        continue;
                      }
                      hitFlags[j] = true;
                      if (lastTimeLeft - this.timeLeft < 10) {
                        hitRating = 2;
                      }
                      else if (lastTimeLeft - this.timeLeft < 20) {
                        hitRating = 1;
                      }
                      else {
                        hitRating = 0;
                      }
                      found = 1;
                      feedbackTimer = 0;
                      lastTimeLeft = this.timeLeft;
                      // A shorter 8-paint rating than the single-difference modes; paint advances
                      // only when every hitFlag for this difficulty is set.
                      hitTimer = 8;
                      hitX[j] = this.moreDiffRects1
                          [stageOrder[stageNumber - 1] / 10]
                          [stageOrder[stageNumber - 1] % 10][j][0] +
                          (this.moreDiffRects1
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][2] -
                           this.moreDiffRects1
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][0]) / 2 - 14;
                      hitY[j] = this.moreDiffRects1
                          [stageOrder[stageNumber - 1] / 10]
                          [stageOrder[stageNumber - 1] % 10][j][1] +
                          (this.moreDiffRects1
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][3] -
                           this.moreDiffRects1
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][1]) / 2 - 12;
                      break;
                    }
                    // A pick with no unfound rectangle under the cursor counts as a miss,
                    // including a pick on a difference already found.
                    if (found == 0) {
                      lastTimeLeft = this.timeLeft;
                      missX = playerX;
                      missY = playerY;
                      feedbackTimer = 20;
                    }
                    break;
                  }

                  case 1: {
                    int found = 0;
                    // Same as difficulty 0, with three rectangles from moreDiffRects2.
                    for (int j = 0; j < 3; ++j) {
                      if (hitFlags[j] ||
                          !GameCanvas.hitTest(this.moreDiffRects2
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][0],
                                              this.moreDiffRects2
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][1],
                                              this.moreDiffRects2
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][2],
                                              this.moreDiffRects2
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][3])) {
                        continue;
                      }
                      hitFlags[j] = true;
                      if (lastTimeLeft - this.timeLeft < 10) {
                        hitRating = 2;
                      }
                      else if (lastTimeLeft - this.timeLeft < 20) {
                        hitRating = 1;
                      }
                      else {
                        hitRating = 0;
                      }
                      found = 1;
                      feedbackTimer = 0;
                      lastTimeLeft = this.timeLeft;
                      hitTimer = 8;
                      hitX[j] = this.moreDiffRects2
                          [stageOrder[stageNumber - 1] / 10]
                          [stageOrder[stageNumber - 1] % 10][j][0] +
                          (this.moreDiffRects2
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][2] -
                           this.moreDiffRects2
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][0]) / 2 - 14;
                      hitY[j] = this.moreDiffRects2
                          [stageOrder[stageNumber - 1] / 10]
                          [stageOrder[stageNumber - 1] % 10][j][1] +
                          (this.moreDiffRects2
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][3] -
                           this.moreDiffRects2
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][1]) / 2 - 12;
                      break;
                    }
                    if (found == 0) {
                      lastTimeLeft = this.timeLeft;
                      missX = playerX;
                      missY = playerY;
                      feedbackTimer = 20;
                    }
                    break;
                  }

                  case 2: {
                    int found = 0;
                    // Same again, with four rectangles from moreDiffRects3.
                    for (int j = 0; j < 4; ++j) {
                      if (hitFlags[j] ||
                          !GameCanvas.hitTest(this.moreDiffRects3
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][0],
                                              this.moreDiffRects3
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][1],
                                              this.moreDiffRects3
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][2],
                                              this.moreDiffRects3
                                              [stageOrder[stageNumber - 1] / 10]
                                              [stageOrder[stageNumber - 1] % 10][j][3])) {
                        continue;
                      }
                      hitFlags[j] = true;
                      if (lastTimeLeft - this.timeLeft < 10) {
                        hitRating = 2;
                      }
                      else if (lastTimeLeft - this.timeLeft < 20) {
                        hitRating = 1;
                      }
                      else {
                        hitRating = 0;
                      }
                      found = 1;
                      feedbackTimer = 0;
                      lastTimeLeft = this.timeLeft;
                      hitTimer = 8;
                      hitX[j] = this.moreDiffRects3
                          [stageOrder[stageNumber - 1] / 10]
                          [stageOrder[stageNumber - 1] % 10][j][0] +
                          (this.moreDiffRects3
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][2] -
                           this.moreDiffRects3
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][0]) / 2 - 14;
                      hitY[j] = this.moreDiffRects3
                          [stageOrder[stageNumber - 1] / 10]
                          [stageOrder[stageNumber - 1] % 10][j][1] +
                          (this.moreDiffRects3
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][3] -
                           this.moreDiffRects3
                           [stageOrder[stageNumber - 1] / 10]
                           [stageOrder[stageNumber - 1] % 10][j][1]) / 2 - 12;
                      break;
                    }
                    if (found == 0) {
                      lastTimeLeft = this.timeLeft;
                      missX = playerX;
                      missY = playerY;
                      feedbackTimer = 20;
                    }
                    break;
                  }

                  default:
                    break;
                }
                break;

              default:
                break;
            }
          }
          break;

        case 9:
          switch (menuIndex) {
            case 0:
              this.setScreen(8);
              break;
            case 1:
              nextScreen = 9;
              this.setScreen(10);
              break;
            case 2:
              this.setScreen(4);
              break;
            case 3:
              this.setScreen(3);
              break;
            default:
              break;
          }
          selectPressed = false;
          break;

        case 16:
          // Same run start as the left soft key on screen 16.
          if (selectedMode == 3) {
            this.openMiniGame();
            break;
          }
          stageNumber = 1;
          difficulty = selectedItem;
          gameModeIndex = selectedMode;
          switch (gameModeIndex) {
            case 0:
              this.loadStageGrid("/game/game0.data");
              timeLimit = 599;
              break;
            case 1:
              switch (difficulty) {
                case 0:
                  this.moreDiffRects1 =
                      this.loadMoreDiffRects("/game/game1.data");
                  break;
                case 1:
                  this.moreDiffRects2 =
                      this.loadMoreDiffRects("/game/game2.data");
                  break;
                case 2:
                  this.moreDiffRects3 =
                      this.loadMoreDiffRects("/game/game3.data");
                  break;
                default:
                  break;
              }
              timeLimit = 60;
              break;
            case 2:
              this.loadStageGrid("/game/game0.data");
              timeLimit = 0;
              break;
            default:
              break;
          }

          timeAttackStarted = false;
          this.startLevel();

          this.nowBackIndex = (stageOrder[stageNumber - 1] % 10 +
                               difficulty * 5 +
                               (gameModeIndex != 1 ? 0 : 15));
          this.nextBackIndex = 0;

          this.setScreen(7);
          break;

        default:
          break;
      }
    }

    // On screen 16, left and right choose difficulty 0 to 2 without wrapping.
    if (leftPressed) {
      switch (screenId) {
        case 16:
          if (selectedItem > 0) {
            --selectedItem;
          }
          break;
        default:
          break;
      }
      leftPressed = false;
    }

    if (rightPressed) {
      switch (screenId) {
        case 16:
          if (selectedItem < 2) {
            ++selectedItem;
          }
          break;
        default:
          break;
      }
      rightPressed = false;
    }

    if (upPressed) {
      switch (screenId) {
        case 3:
          // The main menu selection wraps between 0 and 4.
          if (menuIndex > 0) {
            --menuIndex;
            break;
          }
          menuIndex = 4;
          break;
        case 8:
          // creditsIndex wraps over 0 to 6, but only while menuReady is set.
          if (menuReady) {
            creditsIndex--;
            if (creditsIndex < 0) {
              creditsIndex = 6;
            }
            upPressed = false;
          }
          break;
        case 9:
          // The in-game menu selection wraps between 0 and 3.
          if (menuIndex > 0) {
            --menuIndex;
            break;
          }
          if (menuIndex == 0) {
            menuIndex = 3;
          }
          break;
        case 10:
          // Help pages 0 to 2, without wrapping.
          if (creditsPage > 0) {
            --creditsPage;
          }
          break;
        case 16:
          // Up and down change the mode between 0 and 3 and reset the difficulty column to 0.
          if (selectedMode > 0) {
            --selectedMode;
            selectedItem = 0;
          }
          break;
        default:
          break;
      }
      upPressed = false;
    }

    if (downPressed) {
      switch (screenId) {
        case 3:
          if (menuIndex < 4) {
            ++menuIndex;
            break;
          }
          menuIndex = 0;
          break;
        case 8:
          if (menuReady) {
            creditsIndex++;
            if (creditsIndex == 7) {
              creditsIndex = 0;
            }
            upPressed = false;
          }
          break;
        case 9:
          if (menuIndex < 3) {
            ++menuIndex;
            break;
          }
          menuIndex = 0;
          break;
        case 10:
          if (creditsPage < 2) {
            ++creditsPage;
          }
          break;
        case 16:
          if (selectedMode < 3) {
            ++selectedMode;
            selectedItem = 0;
          }
          break;
        default:
          break;
      }
      downPressed = false;
    }

    // Held-key work reads keyMask rather than the one-shot flags, so a held key keeps acting on
    // every pass.
    switch (screenId) {
      case 6:
        // On screen 6, keys 4 and 6 pick entry 0 or 1 directly.
        if (0 != (keyMask & 0x100000)) {
          menuIndex = 0;
        }
        if (0 != (keyMask & 0x400000)) {
          menuIndex = 1;
        }
        break;

      case 8:
        moveStep = 2;
        // The diagonal keys 1, 3, 7 and 9 are tested first and exclude straight moves; without a
        // diagonal, keys 2, 4, 6 and 8 can combine.
        if (0 != (keyMask & 0x20000)) {
          this.moveCursorX( -1);
          this.moveCursorY( -1);
        }
        else if (0 != (keyMask & 0x80000)) {
          this.moveCursorX(1);
          this.moveCursorY( -1);
        }
        else if (0 != (keyMask & 0x800000)) {
          this.moveCursorX( -1);
          this.moveCursorY(1);
        }
        else if (0 != (keyMask & 0x2000000)) {
          this.moveCursorX(1);
          this.moveCursorY(1);
        }
        else {
          if (0 != (keyMask & 0x40000)) {
            this.moveCursorY( -1);
          }
          if (0 != (keyMask & 0x100000)) {
            this.moveCursorX( -1);
            moveStep = 1;
          }
          if (0 != (keyMask & 0x400000)) {
            this.moveCursorX(1);
            moveStep = 3;
          }
          if (0 != (keyMask & 0x1000000)) {
            this.moveCursorY(1);
          }
        }

        // Keeps the 20 by 20 cursor box on the fixed screen: x from 0 to 220 and y from 0 to 300.
        if (playerX < 0) {
          playerX = 0;
        }
        if (playerX > screenWidth - 20) {
          playerX = screenWidth - 20;
        }
        if (playerY < 0) {
          playerY = 0;
        }
        if (playerY > screenHeight - 20) {
          playerY = screenHeight - 20;
        }
        break;

      default:
        break;
    }
  }

  /**
   * Handles select on the mini-game row of screen 16.
   */
  public void openMiniGame() {
    // A locked game shows the lock panel, which the next select takes down.
    if (this.lockPanelShown) {
      this.lockPanelShown = false;
      this.lockPanelFrame = 0;
    }
    else if (this.unlockedGames[selectedItem] == 0) {
      this.lockPanelShown = true;
    }
    else {
      // Creates the mini-game for that column; on screen 18, update, paint and keys all go to it.
      this.gameBoard = new GameBoard(selectedItem);
      this.setScreen(18);
    }
  }

  /**
   * Accelerating horizontal cursor step. Starting or turning sets speed 3 in the new direction,
   * and each further call in the same direction adds 1 up to 8, so a held key moves 3, 4, 5, 6, 7,
   * 8, 8 px on successive passes. velX is kept between presses; only resetPlayer zeroes it.
   */
  public void moveCursorX(int i) {
    if (i < 0) {
      if (velX >= 0) {
        velX = -3;
      }
      else if (velX > -8) {
        --velX;
      }
    }
    if (i > 0) {
      if (velX <= 0) {
        velX = 3;
      }
      else if (velX < 8) {
        ++velX;
      }
    }
    playerX += velX;
  }

  /**
   * Vertical counterpart of moveCursorX, with the same 3 to 8 px speed range.
   */
  public void moveCursorY(int i) {
    if (i < 0) {
      if (velY >= 0) {
        velY = -3;
      }
      else if (velY > -8) {
        --velY;
      }
    }
    if (i > 0) {
      if (velY <= 0) {
        velY = 3;
      }
      else if (velY < 8) {
        ++velY;
      }
    }
    playerY += velY;
  }

  /**
   * True when the rectangle (x1, y1)-(x2, y2) overlaps the 20 by 20 cursor box at playerX,
   * playerY, edges included; y1 + (y2 - y1) is simply y2. Example: a cursor at (100, 100) hits a
   * rectangle from (115, 80) to (140, 100) because 115 <= 120 and 100 >= 100.
   */
  public static final boolean hitTest(int x1, int y1, int x2, int y2) {
    if (y1 + (y2 - y1) >= playerY
        && y1 <= playerY + 20
        && x1 + (x2 - x1) >= playerX
        && x1 <= playerX + 20) {
      return true;
    }
    return false;
  }

  /**
   * Moves on to the next picture after a completed pick, or ends the run after the 30th picture.
   */
  public void advanceStage() {
    pauseTimer = 0;
    ++stageNumber;
    // stageOrder has 30 entries, so stage 31 means every picture is done.
    if (stageNumber > 30) {
      stageEnded = true;
      // Clearing a mode at three-star difficulty unlocks its game in the park.
      if (difficulty == 2) {
        this.unlockedGames[gameModeIndex] = 1;
        // Stored under mode 8 and difficulty 8, the same record the game constructor reads.
        saveRecord(this.unlockedGames, 8, 8);
      }
      // saveResult records 30 as the cleared count and loads the images screen 12 draws.
      saveResult();
      this.setScreen(12);
      return;
    }
    if (gameModeIndex == 2) {
      // Allows one swap on the new picture in mode 2.
      timeAttackStarted = false;
    }
    if (gameModeIndex == 1) {
      // Mode 1 carries the remaining time over and adds 20 units per finished picture.
      this.timeLeft += 20;
    }

    this.nowBackIndex = (stageOrder[stageNumber - 1] % 10 +
                         difficulty * 5 +
                         (gameModeIndex != 1 ? 0 : 15));
    this.nextBackIndex = 0;
    missX = 0;
    missY = 0;

    // The rating clock restarts from the current time for the new picture.
    lastTimeLeft = this.timeLeft;

    for (int index = 0; index < 4; ++index) {
      hitX[index] = 0;
      hitY[index] = 0;
      hitFlags[index] = false;
    }
    feedbackTimer = 0;
    hitTimer = 0;
    hitRating = -1;
    // Screen 7 loads the next picture's folder and runs the countdown.
    this.setScreen(7);
  }

  /**
   * Resets the timers and hit state for a new run, then builds and shuffles the 30 picture codes
   * and recentres the cursor. timeLimit has to be set before this call.
   */
  public void startLevel() {
    this.secondCounter = 0L;
    roundTimer = 0;
    this.timeLeft = timeLimit;
    pauseTimer = 0;
    lastTimeLeft = timeLimit;
    timeBase = bonusTimer;
    selectPressed = false;
    roundCount = 0;
    hintCount = 0;
    int num = 0;
    for (int index = 0; index < 4; ++index) {
      hitX[index] = 0;
      hitY[index] = 0;
      hitFlags[index] = false;
    }
    feedbackTimer = 0;
    hitTimer = 0;
    hitRating = -1;

    // Codes are cut * 10 + index, with tens 0 to 5 for the folder and units 1 to 5, giving 6 * 5 =
    // 30 entries in the order 1, 11, 21, 31, 41, 51, 2, 12 and so on.
    for (int index = 1; index < 6; ++index) {
      for (int cut = 0; cut < 6; ++cut) {
        stageOrder[num] = cut * 10 + index;
        ++num;
      }
    }
    shuffleStages();
    resetPlayer();
  }

  /**
   * Swaps each position with a random one of the 30; the absolute value of nextInt() % 30 is 0 to
   * 29.
   */
  public void shuffleStages() {
    for (int index = 0; index < stageOrder.length; ++index) {
      int j = Math.abs(this.random.nextInt() % stageOrder.length);
      int temp = stageOrder[index];
      stageOrder[index] = stageOrder[j];
      stageOrder[j] = temp;
    }
  }

  /**
   * Cursor and flag reset at the start of a run; the cursor starts at (120, 240), three quarters
   * of the way down the 320-pixel screen.
   */
  public void resetPlayer() {
    stageEnded = false;
    nextLevelShown = false;
    playerX = screenWidth / 2;
    playerY = screenHeight / 4 * 3;
    velX = 0;
    velY = 0;
    messageTimer = 0;
    shakeTimer = 0;
    resetFlag = 0;
    countdown = 0;
    endFrames = 0;
  }

  /**
   * Draws the current screen. During the splash only the decrypted splash image is shown.
   * Afterwards screenId picks the drawing, several screens also advance counters or switch screens
   * here, and the status and hint texts go on top.
   */
  public void paint(Graphics graphics) {
    if (startStage < 1) {
      // One check string is decoded per splash paint; the 32 splash frames leave room for all 20.
      if (this.decodedCount < 20) {
        checkStrings[this.decodedCount] = decodeText(checkStrings[this.decodedCount]);
        this.decodedCount++;
      }
      graphics.setColor(0);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      graphics.setColor(0xffffff);
      if (this.splashImage != null) {
        graphics.drawImage(this.splashImage, getWidth() / 2, getHeight() / 2,
                           Graphics.VCENTER | Graphics.HCENTER);
      }
      return;
    }

    switch (screenId) {
      // Logo on white for screen 1.
      case 1:
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
        graphics.drawImage(logo, 0, 0, 0);
        break;

      // The intro counter lives in paint; once it passes 30, the screen switches to mode
      // selection.
      case 2:
        introTimer++;
        if (introTimer > 30) {
          this.setScreen(16);
        }
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
        graphics.drawImage(logo, screenWidth / 2, screenHeight / 4,
                           Graphics.HCENTER | Graphics.TOP);
        break;

      case 3:
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
        graphics.drawImage(backgroundImage, 0, 0, 0);

        // Until the title animation finishes, each paint calls play on it. On the paint where play
        // returns false, the menu is drawn and menuShown is set, which also lets keyPressed accept
        // keys.
        if (!this.menuShown) {
          if (!stage.play(graphics, 0, 0, 0, false, 0)) {
            this.menuShown = true;
            menuItems = new String[] {
                "新的游戏", "继续游戏", "游戏设置", "游戏帮助", "退出游戏", "", "", "", "", ""};
            graphics.setColor(0);
            // The array holds ten items of which five are filled, so length >> 1 draws the five
            // entries. Each entry is drawn in white at four one-pixel offsets and then in black in
            // the middle, for an outlined look.
            for (int index = 0; index < (menuItems.length >> 1); ++index) {
              graphics.setColor(16777215);
              graphics.drawString(menuItems[index], screenWidth / 2,
                                  screenHeight / 2 + (this.fontHeight - 0) * index + 17,
                                  Graphics.TOP | Graphics.HCENTER);
              graphics.drawString(menuItems[index], screenWidth / 2 + 1,
                                  screenHeight / 2 + (this.fontHeight - 0) * index + 17,
                                  Graphics.TOP | Graphics.HCENTER);
              graphics.drawString(menuItems[index], screenWidth / 2,
                                  screenHeight / 2 + (this.fontHeight - 0) * index + 19,
                                  Graphics.TOP | Graphics.HCENTER);
              graphics.drawString(menuItems[index], screenWidth / 2 + 1,
                                  screenHeight / 2 + (this.fontHeight - 0) * index + 19,
                                  Graphics.TOP | Graphics.HCENTER);
              graphics.setColor(0);
              graphics.drawString(menuItems[index], screenWidth / 2,
                                  screenHeight / 2 + (this.fontHeight - 0) * index + 18,
                                  Graphics.TOP | Graphics.HCENTER);
            }
            // The selected entry is drawn again in red at the centre position.
            graphics.setColor(16711680);
            graphics.drawString(menuItems[menuIndex], screenWidth / 2,
                                screenHeight / 2 + (this.fontHeight - 0) * menuIndex + 18,
                                Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(menuItems[menuIndex], screenWidth / 2,
                                screenHeight / 2 + (this.fontHeight - 0) * menuIndex + 18,
                                Graphics.TOP | Graphics.HCENTER);
            // Pose 14 of the title sheet and the soft key icon complete the menu.
            stage.drawPose(graphics, 14, 0, 0);
            graphics.drawImage(iconImages[1], 10, screenHeight - 35, 0);
          }
          break;
        }

        // Later paints draw the menu directly. setScreen(3) rebuilds the title animation, but
        // menuShown stays set, so the animation is not replayed.
        menuItems = new String[] {
            "新的游戏", "继续游戏", "游戏设置", "游戏帮助", "退出游戏", "", "", "", "", ""};
        graphics.setColor(0);
        for (int index = 0; index < (menuItems.length >> 1); ++index) {
          graphics.setColor(16777215);
          graphics.drawString(menuItems[index], screenWidth / 2,
                              screenHeight / 2 + (this.fontHeight - 0) * index + 17,
                              Graphics.TOP | Graphics.HCENTER);
          graphics.drawString(menuItems[index], screenWidth / 2 + 1,
                              screenHeight / 2 + (this.fontHeight - 0) * index + 17,
                              Graphics.TOP | Graphics.HCENTER);
          graphics.drawString(menuItems[index], screenWidth / 2,
                              screenHeight / 2 + (this.fontHeight - 0) * index + 19,
                              Graphics.TOP | Graphics.HCENTER);
          graphics.drawString(menuItems[index], screenWidth / 2 + 1,
                              screenHeight / 2 + (this.fontHeight - 0) * index + 19,
                              Graphics.TOP | Graphics.HCENTER);
          graphics.setColor(0);
          graphics.drawString(menuItems[index], screenWidth / 2,
                              screenHeight / 2 + (this.fontHeight - 0) * index + 18,
                              Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setColor(16711680);
        graphics.drawString(menuItems[menuIndex], screenWidth / 2,
                            screenHeight / 2 + (this.fontHeight - 0) * menuIndex + 18,
                            Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(menuItems[menuIndex], screenWidth / 2,
                            screenHeight / 2 + (this.fontHeight - 0) * menuIndex + 18,
                            Graphics.TOP | Graphics.HCENTER);
        stage.drawPose(graphics, 14, 0, 0);
        graphics.drawImage(iconImages[1], 10, screenHeight - 35, 0);
        break;

      // Settings: three rows from musicOn, each showing the 'on' text from the first half of
      // menuItems or the 'off' text from the second half; only row 0 has text.
      case 4:
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
        graphics.drawImage(backgroundImage, 0, 0, 0);

        menuItems = new String[] {"音乐 开", "", "", "音乐 关", "", ""};
        graphics.setColor(0, 50, 200);

        graphics.drawString("游戏设置", screenWidth / 2, this.fontHeight + 10,
                            Graphics.TOP | Graphics.HCENTER);
        for (int index = 0; index < (menuItems.length >> 1); ++index) {
          if (musicOn[index]) {
            graphics.drawString(menuItems[index], screenWidth / 2,
                                screenHeight / 2 + (this.fontHeight + 2) * index,
                                Graphics.TOP | Graphics.HCENTER);
          }
          else {
            graphics.drawString(menuItems[index + (menuItems.length >> 1)],
                                screenWidth / 2,
                                screenHeight / 2 + (this.fontHeight + 2) * index,
                                Graphics.TOP | Graphics.HCENTER);
          }
        }
        graphics.setColor(16711680);

        if (musicOn[menuIndex]) {
          graphics.drawString(menuItems[menuIndex], screenWidth / 2,
                              screenHeight / 2 + (this.fontHeight + 2) * menuIndex,
                              Graphics.TOP | Graphics.HCENTER);
        }
        else {
          graphics.drawString(menuItems[menuIndex + (menuItems.length >> 1)],
                              screenWidth / 2,
                              screenHeight / 2 + (this.fontHeight + 2) * menuIndex,
                              Graphics.TOP | Graphics.HCENTER);
        }

        graphics.drawImage(iconImages[0], 200, screenHeight - 35, 0);
        graphics.drawImage(iconImages[1], 10, screenHeight - 35, 0);
        break;

      case 7:
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // The bar grows 8 px per paint. The digit is 3 - pauseTimer / 50, so it shows 3 for bar
        // lengths 8 to 48, then 2, 1 and 0, and after 23 paints the bar has passed 180.
        if (pauseTimer < 180) {
          pauseTimer += 8;
          graphics.setColor(16776068);
          graphics.fillRect(0, screenHeight / 2 - 20, pauseTimer, 30);
          this.drawNumber(graphics, 3 - pauseTimer / 50,
                          screenWidth / 2 - 14, screenHeight / 2 - 16);
          return;
        }
        // Each paint shows one band of the picture, starting animFrame * 4 from the top and
        // animFrame * 2 high, sliding down over black; once the top passes 150 (animFrame 38),
        // play starts.
        animFrame++;
        graphics.setClip(0, animFrame * 4, screenWidth, animFrame * 4 / 2);
        graphics.drawImage(backgroundImage, 0, 0, 0);

        if (stage != null) {
          stage.drawPose(graphics, this.nowBackIndex, 0, 0);
        }

        if (animFrame * 4 > 150) {
          this.setScreen(8);
          animFrame = 0;
        }
        break;

      case 8:
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
        // When debugOverlay is set, the debug text replaces the whole play screen.
        if (this.debugOverlay) {
          // Debug overlay with the current stage data.
          graphics.setColor(16777215);
          graphics.drawString("Stage   " + stageOrder[stageNumber - 1], 5, 10, 0);
          graphics.drawString("MapNum = " + (gameModeIndex + 1) + "" +
                              1 + "" + (difficulty + 2) + "" +
                              (stageOrder[stageNumber - 1] % 10 + 1), 5, 25, 0);
          graphics.drawString("PlayerX = " + playerX, 5, 40, 0);
          graphics.drawString("PlayerY = " + playerY, 5, 55, 0);
          graphics.drawString("nowBack = " + this.nowBackIndex, 5, 70, 0);
          graphics.drawString("nextBack = " + this.nextBackIndex, 5, 85, 0);
          graphics.drawString("diff = " + difficulty, 5, 100, 0);

          if (gameModeIndex != 1) {
            graphics.drawString("ModeRect X = " +
                                this.modeRects[difficulty][stageOrder[stageNumber - 1] % 10 +
                                stageOrder[stageNumber - 1] / 10 * 5][0], 5, 115, 0);
            graphics.drawString("ModeRect Y = " +
                                this.modeRects[difficulty][stageOrder[stageNumber - 1] % 10 +
                                stageOrder[stageNumber - 1] / 10 * 5][1], 5, 130, 0);
          }
          else {
            switch (difficulty) {
              case 0:
                graphics.drawString(" X1 = " +
                                    this.moreDiffRects1[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][0][0] + " Y1 = " +
                                    this.moreDiffRects1[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][0][1], 5, 115, 0);
                graphics.drawString(" X2 = " +
                                    this.moreDiffRects1[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][1][0] + " Y2 = " +
                                    this.moreDiffRects1[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][1][1], 5, 130, 0);
                break;
              case 1:
                graphics.drawString(" X1 = " +
                                    this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][0][0] + " Y1 = " +
                                    this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][0][1], 5, 115, 0);
                graphics.drawString(" X2 = " +
                                    this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][1][0] + " Y2 = " +
                                    this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][1][1], 5, 130, 0);
                graphics.drawString(" X2 = " +
                                    this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][2][0] + " Y2 = " +
                                    this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][2][1], 5, 145, 0);
                break;
              case 2:
                graphics.drawString(" X1 = " +
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][0][0] + "ModeRect Y1 = " +
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][0][1], 5, 115, 0);
                graphics.drawString(" X2 = " +
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][1][0] + "ModeRect Y2 = " +
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][1][1], 5, 130, 0);
                graphics.drawString(" X2 = " +
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][2][0] + "ModeRect Y2 = " +
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][2][1], 5, 145, 0);
                graphics.drawString(" X2 = " +
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][3][0] + "ModeRect Y2 = " +
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][3][1], 5, 160, 0);
                break;
              default:
                break;
            }
          }
          return;
        }

        graphics.drawImage(backgroundImage, 0, 0, 0);
        stage.drawPose(graphics, this.nowBackIndex, 0, 0);
        // Counted before the transition branch returns, so the clock also runs during a swap.
        if (this.secondCounter++ > 20L) {
          this.secondCounter = 0L;
          this.timeLeft--;
        }

        // Running out of time ends the run in modes 0 and 1; the game-over image is loaded the
        // first time it is needed.
        if (this.timeLeft < 0 && gameModeIndex != 2) {
          stageEnded = true;
          if (gameOverImage == null) {
            try {
              gameOverImage = Image.createImage("/game/gameover.png");
            }
            catch (Exception error) {
            }
          }
        }

        // During a swap only the transition is drawn; the HUD, cursor and feedback wait.
        if (this.transitioning) {
          drawTransition(graphics);
          return;
        }

        // Mode 2 has no clock and no time-out, so only the score icon and the cleared count are
        // drawn.
        if (gameModeIndex != 2) {
          drawTime(graphics, this.timeLeft, 30, 2);
          graphics.drawImage(clockImage, 2, 2, 0);
        }
        graphics.drawImage(scoreImage, 200, 2, 0);

        // stageNumber - 1 is the number of pictures cleared, drawn at x 160.
        drawNumber(graphics, stageNumber - 1, 160, 2);

        graphics.drawImage(cursorImage, playerX, playerY, 0);
        if (feedbackTimer > 0) {
          feedbackTimer--;
          // The cross blinks because it is drawn on even counts only.
          if (feedbackTimer % 2 == 0) {
            rightWrongSprite.drawFrame(graphics, missX, missY, 1);
          }
          wordSprite.drawFrame(graphics, screenWidth / 2 - 44,
                               screenHeight / 2 - 15, 3);

          // In mode 2 a miss ends the run once its feedback has finished.
          if ( (feedbackTimer == 0) && (gameModeIndex == 2)) {
            stageEnded = true;
            if (gameOverImage == null) {
              try {
                gameOverImage = Image.createImage("/game/gameover.png");
              }
              catch (Exception exception9) {
              }
            }
          }
        }

        // The game-over image stays for 31 paints; then saveResult stores the cleared count and
        // the results screen opens.
        if (stageEnded) {
          endFrames++;
          graphics.drawImage(gameOverImage, 118, screenHeight / 2 - 15,
                             Graphics.VCENTER | Graphics.HCENTER);
          if (endFrames > 30) {
            this.saveResult();
            this.setScreen(12);
          }
        }

        if (hitTimer > 0) {
          hitTimer--;
          wordSprite.drawFrame(graphics, screenWidth / 2 - 44,
                               screenHeight / 2 - 15, hitRating);
          // The hit rating has finished. Single-difference modes advance at once; mode 1 advances
          // only after counting difficulty + 2 set flags, for example all 4 at difficulty 2.
          if ( (hitTimer == 0) && (gameModeIndex != 1)) {
            this.advanceStage();
          }
          else if ( (gameModeIndex == 1) && (hitTimer == 0)) {
            int foundCount = 0;
            for (int i = 0; i < difficulty + 2; ++i) {
              if (hitFlags[i]) {
                foundCount++;
              }
            }
            if (foundCount == difficulty + 2) {
              this.advanceStage();
            }
          }
        }

        // Check marks for every found difference: one slot outside mode 1, difficulty + 2 slots in
        // mode 1.
        for (int i = 0; i < (gameModeIndex != 1 ? 1 : difficulty + 2); ++i) {
          if (hitFlags[i]) {
            rightWrongSprite.drawFrame(graphics, hitX[i], hitY[i], 0);
          }
        }

        // Debug hint: outline the difference areas.
        if (this.hintUnlocked[5] && this.hintTimer > 0 && !paused) {
          this.hintTimer--;
          graphics.setColor(16711680);
          // The outline's width and height are x2 - x1 and y2 - y1 of the same rectangles that
          // hitTest checks.
          if (gameModeIndex != 1) {
            graphics.drawRect(this.modeRects[difficulty][stageOrder[stageNumber - 1] % 10 +
                              stageOrder[stageNumber - 1] / 10 * 5][0],
                              this.modeRects[difficulty][stageOrder[stageNumber - 1] % 10 +
                              stageOrder[stageNumber - 1] / 10 * 5][1],
                              this.modeRects[difficulty][stageOrder[stageNumber - 1] % 10 +
                              stageOrder[stageNumber - 1] / 10 * 5][2] -
                              this.modeRects[difficulty][stageOrder[stageNumber - 1] % 10 +
                              stageOrder[stageNumber - 1] / 10 * 5][0],
                              this.modeRects[difficulty][stageOrder[stageNumber - 1] % 10 +
                              stageOrder[stageNumber - 1] / 10 * 5][3] -
                              this.modeRects[difficulty][stageOrder[stageNumber - 1] % 10 +
                              stageOrder[stageNumber - 1] / 10 * 5][1]);
          }
          else {
            switch (difficulty) {
              case 0:
                for (int k = 0; k < 2; k++) {
                  graphics.drawRect(this.moreDiffRects1[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][0],
                                    this.moreDiffRects1[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][1],
                                    this.moreDiffRects1[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][2] -
                                    this.moreDiffRects1[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][0],
                                    this.moreDiffRects1[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][3] -
                                    this.moreDiffRects1[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][1]);
                }
                break;
              case 1:
                for (int k = 0; k < 3; k++) {
                  graphics.drawRect(this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][0],
                                    this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][1],
                                    this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][2] -
                                    this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][0],
                                    this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][3] -
                                    this.moreDiffRects2[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][1]);
                }
                break;
              case 2:
                for (int k = 0; k < 4; k++) {
                  graphics.drawRect(this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][0],
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][1],
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][2] -
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][0],
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][3] -
                                    this.moreDiffRects3[stageOrder[stageNumber - 1] / 10]
                                    [stageOrder[stageNumber - 1] % 10][k][1]);
                }
                break;
              default:
                break;
            }
          }
        }
        // The round banner is drawn in grey one pixel down and right, then in white or red on top,
        // as a shadow.
        if (roundStartTimer > 0) {
          graphics.setColor(8421504);
          drawMidText("回合 " + stageNumber, screenWidth / 2 + 1,
                      screenHeight / 2 + 1, graphics);
          drawMidText("开始", screenWidth / 2 + 1,
                      screenHeight / 2 + 1 + this.fontHeight, graphics);
          if (selectedOption == 1) {
            graphics.setColor(16777215);
          }
          else {
            graphics.setColor(16711680);
          }
          drawMidText("回合 " + stageNumber, screenWidth / 2,
                      screenHeight / 2, graphics);
          drawMidText("开始", screenWidth / 2,
                      screenHeight / 2 + this.fontHeight, graphics);
        }
        else if (countdownTimer != 1) {
          // Without the round banner, either the next-level banner or a timed centre message can
          // show.
          if (nextLevelShown) {
            graphics.setColor(8421504);
            drawMidText("下一关 !!", screenWidth / 2 + 1, screenHeight / 2 + 1,
                        graphics);
            graphics.setColor(16777215);
            drawMidText("下一关 !!", screenWidth / 2, screenHeight / 2, graphics);
          }
          else if (messageTimer > 0) {
            drawMessage(centerText, graphics);
          }
        }
        // Pause text goes on top of everything else on the play screen.
        if (paused) {
          graphics.setColor(16777215);
          drawMidText("暂停", screenWidth / 2 + 1, screenHeight / 2 + 1,
                      graphics);
          graphics.setColor(8454016);
          drawMidText("暂停", screenWidth / 2, screenHeight / 2, graphics);
        }
        break;

      // In-game menu: a blue box with three nested frames and four entries, the current one in
      // red.
      case 9:
        graphics.setColor(0, 50, 200);
        graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(10, 10, 155, 188);
        graphics.drawRect(5, 5, 165, 198);
        graphics.drawRect(1, 1, 174, 205);
        for (int i = 0; i < 4; i++) {
          graphics.drawLine(10, i * 4 + 10, 100, 10 + i * 4);
          graphics.drawLine(165, 198 - i * 4, 72, 198 - i * 4);
        }

        menuItems = new String[] {
            "继续游戏", "游戏帮助", "游戏设置", "回主菜单", "", "", "", ""};
        graphics.setColor(16777215);
        for (int index = 0; index < (menuItems.length >> 1); ++index) {
          graphics.drawString(menuItems[index], screenWidth / 2,
                              screenHeight / 3 + (this.fontHeight + 2) * index,
                              Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setColor(16711680);
        graphics.drawString(menuItems[menuIndex], screenWidth / 2,
                            screenHeight / 3 + (this.fontHeight + 2) * menuIndex,
                            Graphics.TOP | Graphics.HCENTER);
        break;

      // Help pages 0 and 1 and an about page 2, chosen by creditsPage; each page draws seven
      // lines, twice with a one-pixel offset.
      case 10: {
        graphics.setColor(0, 50, 200);
        graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
        graphics.drawImage(backgroundImage, 0, 0, 0);

        if (creditsPage < 2) {
          graphics.drawString("游戏帮助", screenWidth / 2, this.fontHeight + 10,
                              Graphics.TOP | Graphics.HCENTER);
        }
        else {
          graphics.drawString("[关于]", screenWidth / 2, this.fontHeight + 10,
                              Graphics.TOP | Graphics.HCENTER);
        }

        String[][] helpTexts = {
            {"左软键返回菜单", "右软键游戏暂停", "上下左右移动光标", "5或确认键选定",
            "左软键退出", "", "", ""},
            {"按键4 向左移动", "按键8 向下移动", "按键6 向右移动", "按键2 向上移动",
            "#键切换图", "", "", "", ""},
            {"星辰工作室荣誉出品", "客服电话：", "010-00000000",
            "Email", "service@mail.example", "", "", "", "", ""}};
        for (int index = 0; index < 7; ++index) {
          graphics.setColor(0, 80, 200);
          drawCenteredText(helpTexts[creditsPage][index],
                           screenWidth / 2 + 1,
                           screenHeight * 1 / 3 + index * (this.fontHeight + 2),
                           graphics);
          graphics.setColor(0, 50, 200);
          drawCenteredText(helpTexts[creditsPage][index],
                           screenWidth / 2,
                           screenHeight * 1 / 3 + index * (this.fontHeight + 2),
                           graphics);
        }
        graphics.drawImage(iconImages[0], 200, screenHeight - 35, 0);
        break;
      }

      // Results for the current mode and difficulty: five ranked rows whose underlines grow, then
      // the stored counts and this run's count.
      case 12:
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
        graphics.drawImage(titleImage, 118, 30, Graphics.VCENTER | Graphics.HCENTER);
        for (int i = 0; i < 5; i++) {
          graphics.drawImage(noImage, 20, 70 + i * 45, 0);
          drawNumber(graphics, i + 1, 48, 70 + i * 45);
          // Between 21 and 99, the underline width follows scoreAnimFrame; above 100 (screenWidth
          // - 140), it is drawn at the full 100 px.
          if (this.scoreAnimFrame > 20 && this.scoreAnimFrame < screenWidth - 140) {
            graphics.setColor(16777215);
            graphics.fillRect(98, 87 + i * 45, this.scoreAnimFrame, 2);
            graphics.setColor(16711680);
            graphics.fillRect(95, 89 + i * 45, this.scoreAnimFrame + 2, 1);
          }
          if (this.scoreAnimFrame > screenWidth - 140) {
            graphics.setColor(16777215);
            graphics.fillRect(95, 87 + i * 45, 100, 2);
            graphics.setColor(16711680);
            graphics.fillRect(95, 89 + i * 45, 100, 1);
          }
        }
        // Grows by 4 per paint; the 999999 limit only resets it far beyond any value used here.
        if (this.scoreAnimFrame < 999999) {
          this.scoreAnimFrame += 4;
        }
        else {
          this.scoreAnimFrame = 0;
        }
        // The numbers appear once the value passes 120, which is 31 paints after saveResult's
        // reset.
        if (this.scoreAnimFrame > screenWidth - 120) {
          for (int i = 0; i < 5; i++) {
            // Three digits per count at x 116, 140 and 164, because drawNumber puts single digits
            // 14 px right; a count of 27 gives 0, 2 and 7.
            drawNumber(graphics, bestScores[gameModeIndex][difficulty][i] / 100, 102, 70 + i * 45);
            drawNumber(graphics, bestScores[gameModeIndex][difficulty][i] / 10, 126, 70 + i * 45);
            drawNumber(graphics, bestScores[gameModeIndex][difficulty][i] % 10, 150, 70 + i * 45);
          }
          // scoreAnimFrame steps by 4, so its value mod 5 cycles through 0, 4, 3, 2, 1, and this
          // run's count shows on three of every five paints.
          if (this.scoreAnimFrame % 5 < 3) {
            drawNumber(graphics, (stageNumber - 1) / 100, 84, 285);
            drawNumber(graphics, (stageNumber - 1) / 10, 104, 285);
            drawNumber(graphics, (stageNumber - 1) % 10, 124, 285);
          }
        }
        graphics.drawImage(iconImages[0], 200, screenHeight - 35, 0);
        break;

      // All-clear text on the in-game menu frame, with the grey shadow drawn first.
      case 13:
        graphics.setColor(0, 50, 200);
        graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(10, 10, 155, 188);
        graphics.drawRect(5, 5, 165, 198);
        graphics.drawRect(1, 1, 174, 205);
        for (int i = 0; i < 4; i++) {
          graphics.drawLine(10, i * 4 + 10, 100, 10 + i * 4);
          graphics.drawLine(165, 198 - i * 4, 72, 198 - i * 4);
        }

        graphics.setColor(8421504);
        drawCenteredText("恭喜", screenWidth / 2 + 1,
                         (this.fontHeight + 2) * 0 + 50 + 1, graphics);
        drawCenteredText("全部完成!!", screenWidth / 2 + 1,
                         (this.fontHeight + 2) * 1 + 50 + 1, graphics);
        drawCenteredText("游戏结束", screenWidth / 2 + 1,
                         (this.fontHeight + 2) * 3 + 50 + 1, graphics);
        graphics.setColor(16777215);
        drawCenteredText("恭喜", screenWidth / 2, (this.fontHeight + 2) * 0 + 50,
                         graphics);
        drawCenteredText("全部完成!!", screenWidth / 2,
                         (this.fontHeight + 2) * 1 + 50, graphics);
        drawCenteredText("谢谢您参与", screenWidth / 2,
                         (this.fontHeight + 2) * 3 + 50, graphics);
        break;

      // Failure text: four lines with a grey shadow.
      case 14: {
        String[] gameTexts = {"生命被", "终结!", "任务", "失败"};
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
        for (int i = 0; i < gameTexts.length; i++) {
          graphics.setColor(8421504);
          drawCenteredText(gameTexts[i], screenWidth / 2 + 1,
                           (this.fontHeight + 2) * i + 2 + 1, graphics);
          graphics.setColor(16777215);
          drawCenteredText(gameTexts[i], screenWidth / 2,
                           (this.fontHeight + 2) * i + 2, graphics);
        }
        break;
      }

      // Mode selection: the chosen mode is highlighted and scrolled to y 60, with difficulty stars
      // or mini-game icons, tip text, and the lock panel on top.
      case 16:
        graphics.drawImage(backgroundImage, 0, 0, 0);
        graphics.drawImage(highlightImage, 0, 58, 0);
        graphics.drawImage(titleImages[selectedMode], 60, 18, 0);
        graphics.drawImage(iconImages[0], 200, screenHeight - 35, 0);
        graphics.drawImage(iconImages[1], 10, screenHeight - 35, 0);

        // Unselected modes 0 to 2 scroll with the selection: at selectedMode 1, mode 0 is at y 10
        // and mode 2 at y 110, while the selected mode is drawn at y 60 below.
        for (int index = 0; index < 3; ++index) {
          if (selectedMode != index) {
            modeSprites[0].drawFrame(graphics, 20,
                                     60 + index * 50 - selectedMode * 50, index);
          }
        }

        // Unselected columns use sheet 1 and the selected column uses sheet 0; mode 3 shows
        // mini-game icons instead of stars.
        for (int index = 0; index < 3; ++index) {
          if (selectedItem != index) {
            if (selectedMode == 3) {
              miniGameSprites[1].drawFrame(graphics, 80 + index * 40, 64, index);
            }
            else {
              starSprites[1].drawFrame(graphics, 80 + index * 40, 64, index);
            }
          }
        }
        if (selectedMode == 3) {
          miniGameSprites[0].drawFrame(graphics, 80 + selectedItem * 40, 64,
                                       selectedItem);
        }
        else {
          starSprites[0].drawFrame(graphics, 80 + selectedItem * 40, 64,
                                   selectedItem);
        }
        modeSprites[1].drawFrame(graphics, 20, 60, selectedMode);

        // The clip is reset to the full screen so the tip text is drawn over the whole canvas.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < 7; i++) {
          graphics.setColor(0);
          graphics.drawString(tipTexts[selectedMode][i], 80,
                              115 + i * (this.fontHeight + 2), 0);
          graphics.setColor(0, 50, 200);
          graphics.drawString(tipTexts[selectedMode][i], 81,
                              116 + i * (this.fontHeight + 2), 0);
        }

        if (this.lockPanelShown) {
          drawLockPanel(graphics);
        }
        break;

      // The mini-game draws itself.
      case 18:
        this.gameBoard.paint(graphics);
        break;

      default:
        break;
    }

    // Status and hint texts go over every screen that reaches the end of paint; the early returns
    // skip them.
    graphics.setColor(16777215);
    drawLeftText(statusText, 0, screenHeight - this.fontHeight, graphics);
    drawRightText(hintText, screenWidth, screenHeight - this.fontHeight,
                  graphics);
  }

  /**
   * In MIDP, anchor 0 means TOP | LEFT.
   */
  public void drawLeftText(String text, int XC, int YC, Graphics graphics) {
    graphics.drawString(text, XC, YC, 0);
  }

  /**
   * Right-aligns the text by moving its left edge back by its width in the current font.
   */
  public void drawRightText(String text, int XC, int YC, Graphics graphics) {
    graphics.drawString(
        text, XC - graphics.getFont().stringWidth(text), YC, 0);
  }

  /**
   * Centres on both axes; the vertical half uses fontHeight, the default font's height, rather
   * than the current font's.
   */
  public void drawMidText(String text, int XC, int YC, Graphics graphics) {
    graphics.drawString(
        text, XC - (graphics.getFont().stringWidth(text) >> 1),
        YC - (this.fontHeight >> 1), 0);
  }

  /**
   * Centres horizontally only; YC is the top of the text.
   */
  public void drawCenteredText(String text, int XC, int YC, Graphics graphics) {
    graphics.drawString(
        text, XC - (graphics.getFont().stringWidth(text) >> 1), YC, 0);
  }

  /**
   * Switches screens: resets the menu cursor, reveal counter and frame delay, loads what the new
   * screen needs, and refreshes the status labels.
   */
  public void setScreen(int id) {
    screenId = id;
    menuIndex = 0;
    animFrame = 0;
    frameDelay = 50;
    switch (id) {
      case 1:
        logoTimer = 0;
        break;

      case 2:
        menuTimer = 0;
        break;

      case 3:
        // The menu takes keys only while not paused.
        paused = false;
        // The title animation is rebuilt on every return to the menu; paint plays it only until
        // menuShown is first set.
        stage = null;
        stage = new SpriteAnimation("/GameMenu/title.png", "/GameMenu/title.m",
                              "/GameMenu/title.s", "/GameMenu/title.a");
        break;

      // Loads the current picture's folder, chosen by the tens digit of its code. Load errors are
      // swallowed and leave stage or backgroundImage null.
      case 7:
        try {
          stage = null;
          stage = new SpriteAnimation("/game/stage" + (stageOrder[stageNumber - 1] / 10 + 1) + "/game.png",
                                "/game/stage" + (stageOrder[stageNumber - 1] / 10 + 1) + "/game.m",
                                "/game/stage" + (stageOrder[stageNumber - 1] / 10 + 1) + "/game.s", "");
          backgroundImage = null;
          backgroundImage = Image.createImage("/game/stage" + (stageOrder[stageNumber - 1] / 10 + 1) + "/back.png");
        }
        catch (Exception exception11) {
        }
        break;

      // Help always opens on its first page.
      case 10:
        creditsPage = 0;
        break;

      default:
        break;
    }
    this.clearLabels();
  }

  /**
   * Animates a swap between the two pictures of the current code. Each case ends by swapping
   * nowBackIndex and nextBackIndex and clearing transitioning, and handleInput resets the
   * positions and flags before each start.
   */
  public void drawTransition(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    switch (this.transitionType) {
      // Slide to the right at 6 px per paint, with the other picture following from the left; it
      // ends after 41 paints, when x passes 240.
      case 0:
        this.transitionX += 6;
        graphics.drawImage(backgroundImage, this.transitionX, 0, 0);
        stage.drawPose(graphics, this.nowBackIndex, this.transitionX, 0);
        graphics.drawImage(backgroundImage, this.transitionX - screenWidth, 0, 0);
        stage.drawPose(graphics, this.nextBackIndex,
                       this.transitionX - screenWidth, 0);
        if (this.transitionX > screenWidth) {
          int previousIndex = this.nowBackIndex;
          this.nowBackIndex = this.nextBackIndex;
          this.nextBackIndex = previousIndex;
          this.transitioning = false;
        }
        break;
      // Wipe: the visible height shrinks from 320 by 6 px per paint, the pictures swap at 0 after
      // 54 paints, and the new one is uncovered over another 54.
      case 1:
        if (!this.transitionStarted) {
          this.transitionStarted = true;
          this.transitionY = screenHeight;
        }
        if (!this.transitionFlipped) {
          this.transitionY -= 6;
          graphics.setClip(0, 0, screenWidth, this.transitionY);
          if (this.transitionY < 0) {
            this.transitionY = 0;
            this.transitionFlipped = true;
            int previousIndex = this.nowBackIndex;
            this.nowBackIndex = this.nextBackIndex;
            this.nextBackIndex = previousIndex;
          }
        }
        else {
          this.transitionY += 6;
          graphics.setClip(0, 0, screenWidth, this.transitionY);
          if (this.transitionY > screenHeight) {
            this.transitioning = false;
          }
        }
        // Only nowBackIndex is drawn, so the mid-way swap turns the shrinking old picture into the
        // growing new one.
        graphics.drawImage(backgroundImage, 0, 0, 0);
        stage.drawPose(graphics, this.nowBackIndex, this.transitionX, 0);
        break;

      // The old picture slides right while the other drops in from above, 6 px per paint, ending
      // after 54 paints.
      case 2:
        this.transitionY += 6;
        graphics.drawImage(backgroundImage, this.transitionY, 0, 0);
        graphics.drawImage(backgroundImage, 0, this.transitionY - screenHeight, 0);
        stage.drawPose(graphics, this.nowBackIndex, this.transitionY, 0);
        stage.drawPose(graphics, this.nextBackIndex, 0,
                       this.transitionY - screenHeight);
        if (this.transitionY > screenHeight) {
          int previousIndex = this.nowBackIndex;
          this.nowBackIndex = this.nextBackIndex;
          this.nextBackIndex = previousIndex;
          this.transitioning = false;
        }
        break;
      // Both pictures slide down together, ending after 54 paints.
      case 3:
        this.transitionY += 6;
        graphics.drawImage(backgroundImage, 0, this.transitionY, 0);
        graphics.drawImage(backgroundImage, 0, this.transitionY - screenHeight, 0);
        stage.drawPose(graphics, this.nowBackIndex, 0, this.transitionY);
        stage.drawPose(graphics, this.nextBackIndex, 0,
                       this.transitionY - screenHeight);
        if (this.transitionY > screenHeight) {
          int previousIndex = this.nowBackIndex;
          this.nowBackIndex = this.nextBackIndex;
          this.nextBackIndex = previousIndex;
          this.transitioning = false;
        }
        break;
      // Band reveal as on screen 7: the band grows until transitionY reaches 38, the pictures
      // swap, and it shrinks back over 39 paints until transitionY reaches -1.
      case 4:
        if (!this.transitionFlipped) {
          ++this.transitionY;
          graphics.setClip(0, this.transitionY * 4, screenWidth,
                           this.transitionY * 4 / 2);
          graphics.drawImage(backgroundImage, 0, 0, 0);
          stage.drawPose(graphics, this.nowBackIndex, 0, 0);
          if (this.transitionY * 4 > 150) {
            this.transitionFlipped = true;
            int previousIndex = this.nowBackIndex;
            this.nowBackIndex = this.nextBackIndex;
            this.nextBackIndex = previousIndex;
          }
          break;
        }
        --this.transitionY;
        graphics.setClip(0, this.transitionY * 4, screenWidth,
                         this.transitionY * 4 / 2);
        graphics.drawImage(backgroundImage, 0, 0, 0);
        stage.drawPose(graphics, this.nowBackIndex, 0, 0);
        if (this.transitionY * 4 < 0) {
          this.transitioning = false;
        }
        break;
      // The picture first rises 6 px per paint until it is above -160, which takes 27 paints, and
      // then shakes around a circle.
      case 5:
        if (!this.transitionFlipped) {
          this.transitionY -= 6;
          graphics.drawImage(backgroundImage, 0, this.transitionY, 0);
          stage.drawPose(graphics, this.nowBackIndex, 0, this.transitionY);
          if (this.transitionY < -screenHeight / 2) {
            this.transitionFlipped = true;
          }
          break;
        }
        // Shake the picture along the circular offset tables.
        graphics.drawImage(backgroundImage,
                           cosTable[this.transitionX] * 8,
                           sinTable[this.transitionX] * 8, 0);
        stage.drawPose(graphics, this.nowBackIndex,
                       cosTable[this.transitionX] * 8,
                       sinTable[this.transitionX] * 8);
        ++this.transitionX;
        // The swap happens once, after the index passes 18, midway along the tables.
        if ( ( (this.transitionX > cosTable.length / 2 - 2) ||
              (this.transitionX < 0)) && (!this.transitionStarted)) {
          this.transitionStarted = true;
          int previousIndex = this.nowBackIndex;
          this.nowBackIndex = this.nextBackIndex;
          this.nextBackIndex = previousIndex;
        }
        // Ends after index 38 has been drawn, so every index stays inside the 40-entry tables.
        if (this.transitionX <= cosTable.length - 2 && this.transitionX >= 0) {
          break;
        }
        this.transitioning = false;
        break;
      default:
        break;
    }
  }

  /**
   * Key handler on the event thread; it only sets flags and keyMask bits, which handleInput acts
   * on in the game loop.
   */
  public void keyPressed(int keyCode) {
    // On screen 18, keys go to gameBoard first. A false return ends that screen and goes back to
    // the menu with a new background.
    if (screenId == 18 && !gameBoard.handleKey(keyCode)) {
      try {
        backgroundImage = Image.createImage("/game/stage" +
                                            Math.abs(random.nextInt() % 2 + 2) +
                                            "/back.png");
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
      gameBoard.releaseResources();
      gameBoard = null;
      setScreen(3);
      return;
    }
    // Keys are ignored until the title animation has finished once and set menuShown. While
    // lockPanelShown is set, only key 5 gets through.
    if (this.menuShown && (!this.lockPanelShown || keyCode == KEY_NUM5)) {
      switch (keyCode) {
        // Codes -7 and -6 are treated as the right and left soft keys.
        case -7:
          rightSoftPressed = true;
          break;
        case -6:
          leftSoftPressed = true;
          break;
        case KEY_POUND:
          keyMask |= 8;
          poundPressed = true;
          break;
        case KEY_STAR:
          keyMask |= 0x400;
          break;
        // On the main menu, key 0 sets all six hint flags; on the play screen it shows the
        // rectangle outline for 20 paints.
        case KEY_NUM0:
          if (screenId == 3) {
            for (int index = 0; index < 6; ++index) {
              if (!this.hintUnlocked[index]) {
                this.hintUnlocked[index] = true;
              }
            }
          }
          if (screenId == 8) {
            this.hintTimer = 20;
          }
          keyMask |= 0x10000;
          digit0Pressed = true;
          break;
        case KEY_NUM1:
          // With hint flag 5 set, key 1 on the main menu unlocks all three mini-games in memory;
          // the bytes reach the record store only when advanceStage next saves them.
          if (screenId == 3 && this.hintUnlocked[5]) {
            this.unlockedGames[0] = 1;
            this.unlockedGames[1] = 1;
            this.unlockedGames[2] = 1;
          }
          keyMask |= 0x20000;
          // 0xfdffffff clears key 9's bit, the opposite diagonal.
          keyMask &= 0xfdffffff;
          break;
        case KEY_NUM2:
          keyMask |= 0x40000;
          // 0xfeffffff clears key 8's bit, the opposite direction.
          keyMask &= 0xfeffffff;
          upPressed = true;
          break;
        case KEY_NUM3:
          keyMask |= 0x80000;
          keyMask &= ~0x800000;
          break;
        case KEY_NUM4:
          keyMask |= 0x100000;
          keyMask &= ~0x400000;
          leftPressed = true;
          break;
        case KEY_NUM5:
          keyMask |= 0x200000;
          selectPressed = true;
          break;
        case KEY_NUM6:
          keyMask |= 0x400000;
          keyMask &= ~0x100000;
          rightPressed = true;
          break;
        case KEY_NUM7:
          keyMask |= 0x800000;
          keyMask &= ~0x80000;
          break;
        case KEY_NUM8:
          keyMask |= 0x1000000;
          keyMask &= ~0x40000;
          downPressed = true;
          break;
        case KEY_NUM9:
          keyMask |= 0x2000000;
          keyMask &= ~0x20000;
          break;
        // If getGameAction throws, gameAction keeps the value of the last mapped key.
        default:
          try {
            // Other codes are mapped through getGameAction.
            gameAction = this.getGameAction(keyCode);
          }
          catch (Exception exception4) {
          }
          // Navigation and fire keys set the same bits and flags as keys 2, 4, 6, 8 and 5.
          switch (gameAction) {
            case UP:
              keyMask |= 0x40000;
              keyMask &= 0xfeffffff;
              upPressed = true;
              break;
            case LEFT:
              keyMask |= 0x100000;
              keyMask &= ~0x400000;
              leftPressed = true;
              break;
            case RIGHT:
              keyMask |= 0x400000;
              keyMask &= ~0x100000;
              rightPressed = true;
              break;
            case DOWN:
              keyMask |= 0x1000000;
              keyMask &= ~0x40000;
              downPressed = true;
              break;
            case FIRE:
              keyMask |= 0x200000;
              selectPressed = true;
              break;
            default:
              break;
          }
          break;
      }
      return;
    }
  }

  /**
   * Clears the held bit of a released key. One-shot flags stay for handleInput, except that select
   * is also cleared when key 5, code -5 or RIGHT is released. Releases are handled on every
   * screen, unlike presses.
   */
  public void keyReleased(int key) {
    switch (key) {
      case KEY_POUND:
        // The masks are complements: -9 is ~8, -1025 is ~0x400, and so on for each key's bit.
        keyMask &= -9;
        break;
      case KEY_STAR:
        keyMask &= -1025;
        break;
      case KEY_NUM0:
        keyMask &= -65537;
        break;
      case KEY_NUM5:
      // Code -5 is released the same way as key 5.
      case -5:
        keyMask &= -2097153;
        selectPressed = false;
        break;
      case KEY_NUM1:
        keyMask &= -131073;
        break;
      case KEY_NUM2:
        keyMask &= -262145;
        break;
      case KEY_NUM3:
        keyMask &= -524289;
        break;
      case KEY_NUM4:
        keyMask &= -1048577;
        break;
      case KEY_NUM6:
        keyMask &= -4194305;
        break;
      case KEY_NUM7:
        keyMask &= -8388609;
        break;
      case KEY_NUM9:
        keyMask &= -33554433;
        break;
      case KEY_NUM8:
        keyMask &= -16777217;
        break;
      default:
        try {
          gameAction = this.getGameAction(key);
        }
        catch (Exception exception5) {
          // If the mapping throws, every held bit is cleared.
          keyMask = 0;
        }

        switch (gameAction) {
          case UP:
            keyMask &= -262145;
            break;
          case DOWN:
            keyMask &= -16777217;
            break;
          case RIGHT:
            keyMask &= -4194305;
            // Releasing RIGHT also drops a pending select.
            selectPressed = false;
            break;
          case LEFT:
            keyMask &= -1048577;
            break;
          case FIRE:
            keyMask &= -2097153;
            break;
          default:
            break;
        }
        break;
    }
  }

  /**
   * Draws the message as yellow text over a red shadow and uses up one paint of messageTimer.
   */
  public void drawMessage(String message, Graphics graphics) {
    messageTimer--;
    graphics.setColor(16711680);
    graphics.drawString(message, screenWidth / 2 + 1, screenHeight / 2 + 1,
                        Graphics.TOP | Graphics.HCENTER);
    graphics.setColor(16776960);
    graphics.drawString(message, screenWidth / 2, screenHeight / 2,
                        Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * Empties the bottom labels after a screen change: statusText except on screen 12, and hintText
   * except on screens 4, 5 and 10.
   */
  public void clearLabels() {
    switch (screenId) {
      case 3:
        statusText = "";
        break;
      case 4:
      case 6:
      case 9:
        statusText = "";
        break;
      case 8:
        statusText = "";
        break;
      case 10:
      case 13:
      case 14:
        statusText = "";
        break;
      case 12:
        break;
      default:
        statusText = "";
        break;
    }
    switch (screenId) {
      case 3:
        hintText = "";
        break;
      case 4:
      case 5:
      case 10:
        break;
      default:
        hintText = "";
        break;
    }
  }

  public void showNotify() {
  }

  public void hideNotify() {
    // A hide during the splash does nothing. The first hide seen while startStage is 1 only
    // raises it to 2. Later hides pause play on screen 8, return to the main menu, which clears
    // the pause, and stop the music.
    if (startStage < 1) {
      return;
    }
    if (startStage == 1) {
      startStage++;
      return;
    }
    if (screenId == 8) {
      paused = true;
    }
    setScreen(3);
    this.music.stop();
  }

  /**
   * Stores this run's cleared count (stageNumber - 1) among the top five for the current mode and
   * difficulty, and prepares the images for screen 12.
   */
  public void saveResult() {
    this.scoreAnimFrame = 0;
    stageEnded = true;
    this.count5 = 1;
    try {
      titleImage = Image.createImage("/game/title.png");
      noImage = Image.createImage("/game/no.png");
    }
    catch (Exception exception8) {
    }
    // Reloads from the record store, so the stored list rather than the in-memory one is updated;
    // a missing store gives six zeros.
    bestScores[gameModeIndex][difficulty] =
        this.loadRecord(bestScores[gameModeIndex][difficulty],
                        gameModeIndex, difficulty);

    // Scanning from the last slot, a count that beats any entry overwrites slot 4, which the
    // previous sort left as the lowest. Example: stored 12, 9, 7, 4, 0 and a count of 8 give 12,
    // 9, 7, 4, 8, which the sort below turns into 12, 9, 8, 7, 4.
    for (int index = 4; index >= 0; --index) {
      if ( (stageNumber - 1) > bestScores[gameModeIndex][difficulty][index]) {
        bestScores[gameModeIndex][difficulty][4] = (byte) (stageNumber - 1);
        break;
      }
    }

    // Sort the best scores in descending order.
    for (int index = 0;
         index < bestScores[gameModeIndex][difficulty].length;
         ++index) {
      // Compares each slot with every later one and swaps when the later one is larger, which
      // leaves the list in descending order.
      for (int innerIndex = index;
           innerIndex < bestScores[gameModeIndex][difficulty].length;
           ++innerIndex) {
        if (bestScores[gameModeIndex][difficulty][innerIndex] >
            bestScores[gameModeIndex][difficulty][index]) {
          byte temp = bestScores[gameModeIndex][difficulty][index];
          bestScores[gameModeIndex][difficulty][index] =
              bestScores[gameModeIndex][difficulty][innerIndex];
          bestScores[gameModeIndex][difficulty][innerIndex] = temp;
        }
      }
    }

    // Written back under the same mode and difficulty.
    saveRecord(bestScores[gameModeIndex][difficulty],
               gameModeIndex, difficulty);
  }

  /**
   * Writes the bytes as record 1 of the store named Result plus mode and difficulty, for example
   * Result12 for mode 1 at difficulty 2. The store is created if absent, and errors are printed
   * and dropped.
   */
  public void saveRecord(byte[] record, int mode, int difficulty) {
    try {
      RecordStore recordStore = RecordStore.openRecordStore("Result" +
          mode + "" + difficulty, true);
      // An existing store has record 1 overwritten and a new one gets it added, so each store
      // keeps one record.
      if (recordStore.getNumRecords() > 0) {
        recordStore.setRecord(1, record, 0, record.length);
      }
      else {
        recordStore.addRecord(record, 0, record.length);
      }
      recordStore.closeRecordStore();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Joins two signed bytes as value0 + value1 * 16. Example: 120 and 3 give 120 + 48 = 168; a byte
   * above 127 counts as negative.
   */
  public short combineBytes(byte value0, byte value1) {
    return (short) (value0 + (value1 << 4));
  }

  /**
   * Reads a four-dimensional table: four header bytes give the sizes, then each value is two bytes
   * joined by combineBytes. The loop reads four values per rectangle, so the fourth size must be
   * at least 4. It returns null on any failure, including before startStage reaches 1, when
   * openResource gives null.
   */
  public int[][][][] loadMoreDiffRects(String fileName) {
    try {
      InputStream is = openResource(getClass(), fileName);

      // Sizes are signed bytes, so a size above 127 or the end of the stream (-1) fails with a
      // negative array size.
      int[][][][] diffRects =
          new int[ (byte) is.read()][ (byte) is.read()][ (byte) is.read()][ (
          byte) is.read()];

      for (int d0 = 0; d0 < diffRects.length; d0++) {
        for (int d1 = 0; d1 < diffRects[0].length; d1++) {
          for (int d2 = 0; d2 < diffRects[0][0].length; d2++) {
            // A stream that ends early is not detected here: read returns -1, and combineBytes
            // turns the pair into -17.
            for (int d3 = 0; d3 < 4; d3++) {
              diffRects[d0][d1][d2][d3] = combineBytes( (byte) is.read(),
                  (byte) is.read());
            }
          }
        }
      }
      is.close();
      return diffRects;
    }
    catch (Exception exception7) {
      exception7.printStackTrace();
      System.out.println("loadMoreDiffRects err");
      return null;
    }
  }

  /**
   * Reads the three-dimensional table for modes 0 and 2 into modeRects: three header bytes, then
   * four two-byte values per rectangle. Errors are swallowed; a failure after the header leaves a
   * partly filled table, and a failure before it keeps the old one.
   */
  public void loadStageGrid(String fileName) {
    try {
      InputStream is = openResource(getClass(), fileName);

      this.modeRects = new int[ (byte) is.read()][ (byte) is.read()][ (byte) is.
          read()];

      for (int d0 = 0; d0 < this.modeRects.length; d0++) {
        for (int d1 = 0; d1 < this.modeRects[0].length; d1++) {
          for (int d2 = 0; d2 < 4; d2++) {
            this.modeRects[d0][d1][d2] = combineBytes( (byte) is.read(),
                (byte) is.read());
          }
        }
      }
      is.close();
      return;
    }
    catch (Exception e) {
    }
  }

  /**
   * Returns record 1 of the named store without creating the store; any failure, such as a missing
   * store, gives six zero bytes.
   */
  public byte[] loadRecord(byte[] a, int mode, int difficulty) {
    try {
      RecordStore recordStore2 = RecordStore.openRecordStore("Result" +
          mode + "" + difficulty, false);
      byte[] record = recordStore2.getRecord(1);
      recordStore2.closeRecordStore();
      return record;
    }
    catch (Exception e) {
      return new byte[] {0, 0, 0, 0, 0, 0};
    }
  }

  // RC4 key schedule.
  private void initCipher(byte[] key) {
    // Identity permutation first, then the key-driven swaps.
    for (int i = 0; i < 256; ++i) {
      this.cipherState[i] = (byte) i;
    }

    int j = 0;
    for (int i = 0; i < 256; ++i) {
      // Addition binds tighter than &, so this is (j + entry + key byte) & 255; the mask also
      // absorbs negative byte values.
      j = j + this.cipherState[i] + key[i % key.length] & 255;
      byte temp = this.cipherState[i];
      this.cipherState[i] = this.cipherState[j];
      this.cipherState[j] = temp;
    }

    // The stream position starts at zero for cipherBytes.
    this.cipherI = 0;
    this.cipherJ = 0;
  }

  /**
   * Folds the string's bytes from last to first as checkSum = checkSum * 147 ^ byte, starting from
   * 147. Example: "A" (65) gives 147 * 147 ^ 65 = 21609 ^ 65 = 21544.
   */
  private static final int hashKey(String str) {
    byte[] bytes = str.getBytes();
    int checkSum = 147;
    try {
      int index = bytes.length;
      while (index > 0) {
        --index;
        // Multiplication binds tighter than ^, and the product wraps in 32-bit int arithmetic.
        checkSum = checkSum * 147 ^ bytes[index];
      }
      return checkSum;
    }
    catch (Exception exception15) {
      return checkSum;
    }
  }

  /**
   * Wall-clock time once the game has started, and 0 during the splash.
   */
  public static long currentTime() {
    if (startStage >= 1) {
      return System.currentTimeMillis();
    }
    return 0L;
  }

  /**
   * Looks up a resource stream once startStage is at least 1; before that it returns null.
   */
  public static InputStream openResource(Class owner, String name) {
    if (startStage >= 1) {
      if (owner != null) {
        return owner.getResourceAsStream(name);
      }
      // Without an owner class the name is made absolute, so game/x.png becomes /game/x.png, and
      // it is resolved through String's class.
      if (!name.startsWith("/")) {
        name = new StringBuffer().append("/").append(name).toString();
      }
      return "".getClass().getResourceAsStream(name);
    }
    return null;
  }

  /**
   * Turns each char into (char - 1) XOR its index. Example: char 0x41 at index 2 becomes 0x40 ^ 2
   * = 0x42.
   */
  private String decodeText(String str) {
    char[] receive = new char[str.length()];
    str.getChars(0, str.length(), receive, 0);
    int ch = (char) 0;
    for (int i = 0; i < receive.length; i++) {
      // Subtraction binds tighter than ^, and ch counts the index.
      receive[i] = (char) (receive[i] - 1 ^ ch++);
    }
    return new String(receive);
  }

  // RC4 stream transform.
  private void cipherBytes(byte[] byteData, int i, byte[] byteDecrypt, int j, int k) {
    // Works on local copies of the indexes and stores them back, so consecutive calls continue one
    // keystream.
    int l = this.cipherI;
    int i1 = this.cipherJ;
    for (int j1 = 0; j1 < k; j1++) {
      l = (l + 1) & 255;
      i1 = (i1 + this.cipherState[l]) & 255;
      byte byte0 = this.cipherState[l];
      this.cipherState[l] = this.cipherState[i1];
      this.cipherState[i1] = byte0;
      // Each output byte is the input byte XOR a keystream byte picked by the sum of the two
      // swapped entries.
      byteDecrypt[j + j1] = (byte) (byteData[i + j1] ^
        this.cipherState[(this.cipherState[l] + this.cipherState[i1]) & 255]);
    }

    this.cipherI = l;
    this.cipherJ = i1;
  }

  // SHA-1 state reset.
  private final void resetHash() {
    // Standard SHA-1 starting words; the fifth, written in decimal below, is 0xC3D2E1F0.
    this.hash0 = 0x67452301;
    this.hash1 = 0xefcdab89;
    this.hash2 = 0x98badcfe;
    this.hash3 = 0x10325476;
    this.hash4 = 0;
    this.hashBitCount = 0L;
    this.bufferLength = 0;
    this.hash4 = -1009589776;
    // Fresh buffers for each hash; finishHash drops them, so resetHash must run before each new
    // hash.
    this.hashBuffer = new byte[64];
    this.hashWords = new int[80];
  }

  /**
   * Big-endian int write: 258 becomes the bytes 0, 0, 1, 2.
   */
  private static void putInt(byte[] buffer, int offset, int value) {
    buffer[offset] = (byte) (value >>> 24);
    buffer[offset + 1] = (byte) (value >>> 16);
    buffer[offset + 2] = (byte) (value >>> 8);
    buffer[offset + 3] = (byte) value;
  }

  /**
   * Compresses one 64-byte block at offset into the five chaining words.
   */
  private void hashBlock(byte[] block, int offset) {
    int[] words = this.hashWords;
    // Builds sixteen big-endian words from the block. Only the first byte is left unmasked,
    // because the shift by 24 discards its sign bits.
    for (int l1 = 0; l1 < 16; l1++) {
      words[l1] = (block[offset] << 24) | ((block[offset + 1] & 0xff) << 16) |
          ((block[offset + 2] & 0xff) << 8) | (block[offset + 3] & 0xff);
      offset += 4;
    }

    // Expands to 80 words, each the XOR of four earlier words rotated left by 1.
    for (int l1 = 16; l1 < 80; l1++) {
      int i2 = words[l1 - 3] ^ words[l1 - 8] ^ words[l1 - 14] ^ words[l1 - 16];
      words[l1] = i2 << 1 | i2 >>> 31;
    }

    int i1 = this.hash0;
    int j2 = this.hash1;
    int j1 = this.hash2;
    int k1 = this.hash3;
    int k2 = this.hash4;
    int l1;
    // Rounds 0 to 19 use the choose function and the constant 0x5a827999.
    for (l1 = 0; l1 < 20; l1++) {
      int l2 = (i1 << 5 | i1 >>> 27) + (j2 & j1 | ~j2 & k1) + k2 + words[l1] + 0x5a827999;
      k2 = k1;
      k1 = j1;
      j1 = j2 << 30 | j2 >>> 2;
      j2 = i1;
      i1 = l2;
    }

    // Rounds 20 to 39 use parity and the constant 0x6ed9eba1.
    for (; l1 < 40; l1++) {
      int i3 = (i1 << 5 | i1 >>> 27) + (j2 ^ j1 ^ k1) + k2 + words[l1] + 0x6ed9eba1;
      k2 = k1;
      k1 = j1;
      j1 = j2 << 30 | j2 >>> 2;
      j2 = i1;
      i1 = i3;
    }

    // Rounds 40 to 59 use the majority function; subtracting 0x70e44324 adds 0x8F1BBCDC modulo
    // 2^32.
    for (; l1 < 60; l1++) {
      int j3 = (i1 << 5 | i1 >>> 27) + (j2 & j1 | j2 & k1 | j1 & k1) + k2 + words[l1] - 0x70e44324;
      k2 = k1;
      k1 = j1;
      j1 = j2 << 30 | j2 >>> 2;
      j2 = i1;
      i1 = j3;
    }

    // Rounds 60 to 79 use parity again; subtracting 0x359d3e2a adds 0xCA62C1D6 modulo 2^32.
    for (; l1 < 80; l1++) {
      int k3 = (i1 << 5 | i1 >>> 27) + (j2 ^ j1 ^ k1) + k2 + words[l1] - 0x359d3e2a;
      k2 = k1;
      k1 = j1;
      j1 = j2 << 30 | j2 >>> 2;
      j2 = i1;
      i1 = k3;
    }

    // Adds the round results into the chaining words.
    this.hash0 += i1;
    this.hash1 += j2;
    this.hash2 += j1;
    this.hash3 += k1;
    this.hash4 += k2;
    // Counts 512 bits per block; finishHash adds the bits of the buffered tail.
    this.hashBitCount += 512L;
  }

  /**
   * Pads and hashes the tail once, then writes the 20-byte result; later calls skip the padding
   * and only write the stored words.
   */
  private final void finishHash(byte[] output, int offset) {
    byte[] buffer = this.hashBuffer;
    if (buffer != null) {
      int j = this.bufferLength;
      // Message length in bits: the blocks already hashed plus 8 per buffered byte.
      long l = this.hashBitCount + (j << 3);
      // 0x80 marker byte after the data.
      buffer[j++] = -128;
      // If there is no room for the 8-byte length, this block is padded and hashed, and the length
      // goes into an empty block. Example: 60 buffered bytes leave j = 61 after the marker; with
      // 55 buffered, j becomes 56 and the length still fits.
      if (j > 56) {
        while (j < 64) {
          buffer[j++] = 0;
        }

        this.hashBlock(buffer, 0);
        j = 0;
      }

      while (j < 56) {
        buffer[j++] = 0;
      }

      // The length goes in bytes 56 to 63 as a 64-bit big-endian value.
      putInt(buffer, 56, (int) (l >> 32));
      putInt(buffer, 60, (int) l);
      this.hashBlock(buffer, 0);
      this.hashBuffer = null;
      this.hashWords = null;
    }

    putInt(output, offset, this.hash0);
    putInt(output, offset + 4, this.hash1);
    putInt(output, offset + 8, this.hash2);
    putInt(output, offset + 12, this.hash3);
    putInt(output, offset + 16, this.hash4);
  }

  /**
   * Finishes the current hash into a new 20-byte array.
   */
  private final byte[] digest() {
    byte[] result = new byte[20];
    this.finishHash(result, 0);
    return result;
  }

  /**
   * Adds j bytes from input starting at i. Pending bytes are first topped up to a full block,
   * whole blocks are hashed straight from input, and the rest is buffered. Example: with 10 bytes
   * buffered and 100 new ones, 54 complete a block and 46 stay in the buffer.
   */
  private final void updateHash(byte[] input, int i, int j) {
    // If the new bytes cannot fill the pending block, they are only appended by the copy at the
    // end.
    if (this.bufferLength > 0) {
      int k = 64 - this.bufferLength;
      if (j >= k) {
        System.arraycopy(input, i, this.hashBuffer, this.bufferLength, k);
        this.hashBlock(this.hashBuffer, 0);
        this.bufferLength = 0;
        i += k;
        j -= k;
      }
    }

    while (j >= 64) {
      this.hashBlock(input, i);
      i += 64;
      j -= 64;
    }

    System.arraycopy(input, i, this.hashBuffer, this.bufferLength, j);
    this.bufferLength += j;
  }

  /**
   * Returns the current Displayable once the game has started; it is null during the splash or
   * when nothing is current.
   */
  public static Displayable currentDisplayable() {
    return Display.getDisplay(hostMidlet).getCurrent() == null ? null :
        (startStage < 1 ? null : Display.getDisplay(hostMidlet).getCurrent());
  }

  /**
   * Ends the splash phase for run, paint, openResource and currentTime.
   */
  private void markStarted() {
    ++startStage;
  }

  /**
   * Big-endian int read, the inverse of putInt: the bytes 0, 0, 1, 2 give 258.
   */
  private static int readInt(byte[] buffer, int i) {
    return (buffer[i] & 255) << 24 | (buffer[i + 1] & 255) << 16 |
        (buffer[i + 2] & 255) << 8 | buffer[i + 3] & 255;
  }

  // Decrypts the payload and verifies its SHA-1 checksum.
  private byte[] decrypt(byte[] key, byte[] payload) {
    // Payload layout: byte 0 is the version, bytes 1 to 7 are mixed into the key, and the rest is
    // ciphertext. The plaintext holds a length int, an int that must be -1, the body, and a
    // 20-byte SHA-1 over the first 8 payload bytes and everything before it. The 36-byte minimum
    // is 8 + 8 + 20.
    int i = payload.length;
    if (i >= 36 && payload[0] == this.formatVersion) {
      this.resetHash();
      this.updateHash(payload, 1, 7);
      this.updateHash(key, 0, key.length);
      // The cipher key is the SHA-1 of payload bytes 1 to 7 followed by the given key.
      this.initCipher(this.digest());
      byte[] plain = new byte[i - 8];
      this.cipherBytes(payload, 8, plain, 0, i - 8);
      // A second hash covers the header and the plaintext without its last 20 bytes; any mismatch
      // with those 20 bytes throws.
      this.resetHash();
      this.updateHash(payload, 0, 8);
      this.updateHash(plain, 0, i - 28);
      byte[] check = this.digest();

      for (int j = 0; j < 20; ++j) {
        if (check[j] != plain[i - 28 + j]) {
          throw new IllegalArgumentException();
        }
      }

      // For a 100-byte payload the plaintext is 92 bytes: ints at 0 and 4, the body at 8 to 71 (64
      // bytes) and the checksum at 72 to 91.
      int l = readInt(plain, 0);
      int i1 = readInt(plain, 4);
      // The output has the declared length l. arraycopy throws if l is smaller than the body, and
      // a larger l leaves zero bytes at the end.
      byte[] codes = new byte[l];

      if (i1 == -1) {
        System.arraycopy(plain, 8, codes, 0, i - 36);
        return codes;
      }
      throw new IllegalArgumentException();
    }
    throw new IllegalArgumentException();
  }

  /**
   * Builds a 16-byte key from two decoded 8-character strings and decrypts the embedded payload;
   * any failure returns null.
   */
  private byte[] decryptData() {
    try {
      byte[] key = new byte[16];
      System.arraycopy(decodeText("846f5217").getBytes(), 0, key, 0, 8);
      System.arraycopy(decodeText("23;6247f").getBytes(), 0, key, 8, 8);
      return decrypt(key, data);
    }
    catch (Exception exception10) {
      return null;
    }
  }

  /**
   * Turns the payload into the splash: the first 80 plaintext bytes become 20 decimal strings, and
   * the rest is the image. Any failure, including a null from decryptData, destroys the MIDlet.
   */
  private void loadSplash() {
    try {
      data = this.decryptData();
      int i = 0;

      // Four bytes per string, read big-endian, so the bytes 0, 0, 1, 2 become the string 258.
      for (int j = 0; j < checkStrings.length; ++j) {
        checkStrings[j] = new StringBuffer().append("")
            .append((data[i] & 0xff) << 24 | (data[i + 1] & 0xff) << 16 |
                    (data[i + 2] & 0xff) << 8 | data[i + 3] & 0xff).toString();
        i += 4;
      }

      // The image bytes start after the 80 bytes used for checkStrings.
      this.splashImage = Image.createImage(data, 80, data.length - 80);
      // The payload is dropped once the image is built.
      data = null;
      if (this.splashImage == null) {
        hostMidlet.notifyDestroyed();
      }
    }
    catch (Exception exception36) {
      data = null;
      hostMidlet.notifyDestroyed();
    }
  }

  /**
   * Outlined text: black at the four one-pixel neighbours, then white on top; anchor 20 is TOP |
   * LEFT.
   */
  private static final void drawEffect(Graphics graphics, String text, int XC, int YC) {
    graphics.setColor(0);
    graphics.drawString(text, XC, YC - 1, 20);
    graphics.drawString(text, XC - 1, YC, 20);
    graphics.drawString(text, XC + 1, YC, 20);
    graphics.drawString(text, XC, YC + 1, 20);
    graphics.setColor(16777215);
    graphics.drawString(text, XC, YC, 20);
  }

  /**
   * Hands control to the host MIDlet after the splash. The cast fails if the host is not a game,
   * and run swallows that exception.
   */
  public void startGame() throws Exception {
    ((game) hostMidlet).initialize();
    ((game) hostMidlet).resume();
  }

  private void onTick() {
  }

  /**
   * Splash constructor: sets 64 ms frames over 2048 ms, decrypts the splash, goes full screen and
   * makes this canvas current. It starts no thread; startLoop does that.
   */
  public GameCanvas(MIDlet param1, int var2, int var3) {
    this.frameInterval = 64;
    this.splashDuration = 2048L;
    splashElapsed = 0L;
    hostMidlet = param1;
    this.loadSplash();
    this.setFullScreenMode(true);
    Display.getDisplay(hostMidlet).setCurrent(this);
  }

  /**
   * Starts run on a new thread; each call adds another thread that shares the same static state.
   */
  public void startLoop() {
    (new Thread(this)).start();
  }

  /**
   * True when checkValue18 differs from the hash of check string 18 minus splashElapsed. The
   * result depends on paint having decoded that string during the splash and on splashElapsed
   * having reached its final 2048.
   */
  public static boolean canvasNamePushLimit() {
    return checkValue18 != hashKey(checkStrings[18]) - splashElapsed;
  }

  /**
   * The same test with checkValue16 and check string 16.
   */
  public static boolean handleInLimit() {
    return checkValue16 != hashKey(checkStrings[16]) - splashElapsed;
  }

  /**
   * The same test with check string 7; checkValue7 is a long, and the int hash minus splashElapsed
   * is a long in all three tests.
   */
  public static boolean canvasNameLifeLimit() {
    return checkValue7 != hashKey(checkStrings[7]) - splashElapsed;
  }
}

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet game in the emulator without a window, as the README's start command does,
 * and sends keys to the current GameCanvas as the emulator does. GameCanvas keeps its state in
 * statics, so each test class runs in a JVM of its own (see the pom) and starts the MIDlet once.
 */
final class Phone {

  static GameCanvas canvas;

  /** The screens seen from the splash until the main menu took keys, in order. */
  static final List<Integer> startScreens = new ArrayList<>();

  /** Set before start: a call hides the splash for a moment and hands the screen back. */
  static boolean callDuringSplash;

  private Phone() {
  }

  /** Starts the MIDlet and waits until the main menu has played its title and takes keys. */
  static synchronized GameCanvas start() {
    if (canvas == null) {
      Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
          "--appclassloader", "system", "game"});
      if (callDuringSplash) {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        waitFor("the splash", () -> display.getCurrent() instanceof GameCanvas, 5000);
        Displayable splash = display.getCurrent();
        display.setCurrent(new Form("call"));
        sleep(300);
        display.setCurrent(splash);
      }
      // The splash canvas has no midlet; the one that createScreen makes has.
      waitFor("the game canvas after the splash", () -> {
        if (game.display != null && game.display.getCurrent() instanceof GameCanvas
            && ((GameCanvas) game.display.getCurrent()).midlet != null) {
          canvas = (GameCanvas) game.display.getCurrent();
        }
        return canvas != null;
      }, 15000);
      // A down key on the main menu before its title has played must not move it.
      waitFor("the main menu", () -> {
        if (startScreens.isEmpty()
            || startScreens.get(startScreens.size() - 1) != GameCanvas.screenId) {
          startScreens.add(GameCanvas.screenId);
          if (GameCanvas.screenId == 3 && !canvas.menuShown) {
            canvas.keyPressed(56);
            canvas.keyReleased(56);
          }
        }
        return GameCanvas.screenId == 3 && canvas.menuShown;
      }, 15000);
    }
    return canvas;
  }

  static void waitFor(String what, BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      sleep(10);
    }
  }

  static void waitScreen(int id) {
    waitFor("screen " + id, () -> GameCanvas.screenId == id, 10000);
  }

  /** Presses a key, holds it until the 50 ms game loop has taken it, and releases it. */
  static void press(int key) {
    canvas.keyPressed(key);
    long end = System.currentTimeMillis() + 1000;
    do {
      sleep(60);
    } while ((GameCanvas.leftSoftPressed || GameCanvas.rightSoftPressed || GameCanvas.selectPressed
        || GameCanvas.poundPressed || GameCanvas.upPressed || GameCanvas.downPressed
        || GameCanvas.leftPressed || GameCanvas.rightPressed) && System.currentTimeMillis() < end);
    canvas.keyReleased(key);
    sleep(60);
  }

  /** Moves the main menu to an entry with the down key and selects it. */
  static void choose(int entry) {
    waitScreen(3);
    while (GameCanvas.menuIndex != entry) {
      press(56);
    }
    press(53);
  }

  /** Starts a run from the main menu: mode and difficulty on mode select, then select. */
  static void startRun(int mode, int difficulty) {
    choose(0);
    waitScreen(16);
    while (GameCanvas.selectedMode != mode) {
      press(GameCanvas.selectedMode < mode ? 56 : 50);
    }
    while (GameCanvas.selectedItem != difficulty) {
      press(GameCanvas.selectedItem < difficulty ? 54 : 52);
    }
    press(53);
    waitScreen(8);
  }

  /** Goes from the main menu to a game of the park (mode 3) on mode select. */
  static void toPark(int game) {
    choose(0);
    waitScreen(16);
    while (GameCanvas.selectedMode < 3) {
      press(56);
    }
    while (GameCanvas.selectedItem < game) {
      press(54);
    }
  }

  /** The differences {x1, y1, x2, y2} of the picture in play. */
  static int[][] differences() {
    int code = GameCanvas.stageOrder[GameCanvas.stageNumber - 1];
    if (GameCanvas.gameModeIndex != 1) {
      return new int[][] {canvas.modeRects[GameCanvas.difficulty][code % 10 + code / 10 * 5]};
    }
    int[][][][] rects = GameCanvas.difficulty == 0 ? canvas.moreDiffRects1
        : GameCanvas.difficulty == 1 ? canvas.moreDiffRects2 : canvas.moreDiffRects3;
    return rects[code / 10][code % 10];
  }

  /** Puts the cursor on a point and presses 5; (0, 0) is clear of every difference. */
  static void pressAt(int x, int y) {
    GameCanvas.playerX = x;
    GameCanvas.playerY = y;
    press(53);
  }

  /** Finds the difference of the picture in play and waits for the next picture. */
  static void clearPicture() {
    int[] r = differences()[0];
    pressAt(r[0], r[1]);
    waitScreen(7);
    waitScreen(8);
  }

  /** Plays a mode 0 run at a difficulty to its 30th picture, clears it and waits for the results. */
  static void clearLastPicture(int difficulty) {
    startRun(0, difficulty);
    GameCanvas.stageNumber = 30;
    int[] r = differences()[0];
    pressAt(r[0], r[1]);
    waitScreen(12);
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}

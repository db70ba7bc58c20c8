import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet game once in the emulator without a window, as the README's start command
 * does, and sends keys to the current GameCanvas as the emulator does. GameCanvas keeps its state
 * in statics, so every test shares this one started MIDlet.
 */
final class Phone {

  private static GameCanvas canvas;

  private Phone() {
  }

  static synchronized GameCanvas start() {
    if (canvas == null) {
      Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
          "--appclassloader", "system", "game"});
      // The splash canvas has no midlet; the one that createScreen makes has.
      waitFor("the game canvas after the splash", () -> game.display != null
          && game.display.getCurrent() instanceof GameCanvas
          && ((GameCanvas) game.display.getCurrent()).midlet != null, 15000);
      canvas = (GameCanvas) game.display.getCurrent();
    }
    return canvas;
  }

  static Displayable current() {
    return game.display.getCurrent();
  }

  static void waitFor(String what, BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      sleep(20);
    }
  }

  /** Presses and releases a key, holding it over a few frames of the 50 ms game loop. */
  static void press(int key) {
    hold(key, 120);
    sleep(60);
  }

  static void hold(int key, long millis) {
    canvas.keyPressed(key);
    sleep(millis);
    canvas.keyReleased(key);
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}

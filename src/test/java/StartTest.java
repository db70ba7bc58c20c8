/*
 * Starts the MIDlet with a call shown over the splash and checks the canvas that follows, the
 * screens seen before the main menu and how its entries wrap.
 */
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class StartTest {

  @BeforeClass
  public static void callDuringSplash() {
    // Set before any test so that Phone.start shows the call when it starts the MIDlet.
    Phone.callDuringSplash = true;
  }

  @Test
  public void splashLeadsToTheCanvasThatCreateScreenMade() throws Exception {
    GameCanvas canvas = Phone.start();
    Field made = game.class.getDeclaredField("canvas");
    made.setAccessible(true);
    assertSame(made.get(canvas.midlet), canvas);
    assertSame(canvas, game.display.getCurrent());
    assertFalse("the splash check failed", GameCanvas.canvasNamePushLimit());
  }

  @Test
  public void logoThenMenuWhoseEntriesWrap() {
    Phone.start();
    int from = Phone.startScreens.indexOf(1);
    assertEquals(Arrays.asList(1, 3), Phone.startScreens.subList(from, Phone.startScreens.size()));
    assertEquals("keys wait for the title to play", 0, GameCanvas.menuIndex);
    Phone.press(-1);
    // -1 from entry 0 wraps to entry 4.
    assertEquals(4, GameCanvas.menuIndex);
    Phone.press(56);
    // From entry 4, 8 wraps to entry 0.
    assertEquals("keys wait for the title to play", 0, GameCanvas.menuIndex);
    Phone.press(-2);
    Phone.press(56);
    // -2 and 8 each move one entry down.
    assertEquals(2, GameCanvas.menuIndex);
    Phone.press(50);
    assertEquals(1, GameCanvas.menuIndex);
  }
}

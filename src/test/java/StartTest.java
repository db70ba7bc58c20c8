import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class StartTest {

  @Test
  public void splashLeadsToTheCanvasThatCreateScreenMade() throws Exception {
    GameCanvas canvas = Phone.start();
    Field made = game.class.getDeclaredField("canvas");
    made.setAccessible(true);
    assertSame(made.get(canvas.midlet), canvas);
    assertFalse("the splash check failed", GameCanvas.canvasNamePushLimit());
  }
}

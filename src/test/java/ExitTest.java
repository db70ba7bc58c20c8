/*
 * Selects main menu entry 4 and checks that the emulator drops the MIDlet's context and no longer
 * reports it as the current MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

public class ExitTest {

  @Test
  public void exitEntryEndsTheMidlet() {
    game midlet = Phone.start().midlet;
    assertNotNull(MIDletBridge.getMIDletContext(midlet));
    Phone.choose(4);
    Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null, 5000);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }
}

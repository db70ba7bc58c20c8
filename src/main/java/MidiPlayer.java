/*
 * Wraps one looping MIDI resource as a media Player. The constructor creates and prefetches it,
 * start rewinds and plays, stop halts it, and getPosition reports the media time in microseconds,
 * which GameBoard uses as its game clock.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

//声音播放
public class MidiPlayer
{
        private Player player = null;
        /**
         * Starts as true and becomes false only after prefetch succeeds, so after a failed load
         * start returns at once.
         */
        private boolean playing = true;

        public MidiPlayer(String src)
        {
                try
                {
                        player = Manager.createPlayer(GameCanvas.openResource(getClass(),src),
                                                          "audio/midi");
                        player.prefetch();
                        // A loop count of -1 repeats without end; start sets it again before each
                        // run.
                        player.setLoopCount(-1);
                        playing = false;
                }

                catch (IOException error)
                {
                        error.printStackTrace();
                        System.out.println("Sound Error");
                }

                catch (Exception error)
                {
                        error.printStackTrace();
                        System.out.println("Image Error");
                }

        }

        public long getPosition()
        {
                return player.getMediaTime();
        }

        public void start()
        {
                if (playing)
                {
                        return;
                }

                try
                {
                        player.setLoopCount( -1);
                        // Rewinding here means each start restarts the media time, and with it the
                        // game clock, at zero.
                        player.setMediaTime(0L);
                        System.out.println("start");
                        player.start();
                        playing = true;
                }

                catch (Exception exception)
                {
                        System.out.println("Sound Error");
                }

        }

        public void stop()
        {
                if (! playing)
                {
                        return ;
                }

                try
                {
                        player.stop();
                        System.out.println("stop");
                        // If player.stop throws, the flag stays true, so a later stop tries again.
                        playing =  false;
                }

                catch (Exception error)
                {
                        System.out.println("Sound Error");
                }
        }
}

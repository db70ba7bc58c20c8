/*
 * Holds one image cut into a grid of equal frames and draws a single frame by clipping to a
 * frame-sized window and shifting the whole image under it. The image loads in the constructor
 * when loadNow is set and otherwise on the first drawFrame; a failed load is tried again on each
 * draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{

        public Image image;

        public boolean loaded;

        private String path;

        private int framesPerRow = 1;

        private int rows = 1;

        public int imageWidth = 0;

        public int imageHeight = 0;

        public int frameWidth = 1;

        public int frameHeight = 1;

        private int originX = 0;

        private int scale = 1;


        public SpriteSheet(String p, int fpr, int r, boolean loadNow)
        {
                path = p;
                framesPerRow = fpr;
                rows = r;
                image=null;
                loaded=false;
                if (loadNow)
                {
                        load();
                }
        }

        public boolean load()
        {

                try
                {
                        image = javax.microedition.lcdui.Image.createImage(path);
                        imageWidth = image.getWidth();
                        imageHeight = image.getHeight();

                        // These divisions truncate: a sheet 110 pixels wide with 11 frames per row
                        // gives 10-pixel frames, and any leftover columns are never shown.
                        frameWidth = imageWidth / framesPerRow;
                        frameHeight = imageHeight / rows;

                        loaded = true;
                }

                catch (Exception errorImageLoad)
                {
                        System.out.println("ERROR: chargement d'Image: " + path);
                        loaded = false;
                }


                return loaded;
        }

        public void drawFrame(Graphics g, int x, int y, int j)
        {
                if (!loaded)
                {
                    load();
                }

                if (loaded)
                {
                    g.setClip(x, y, frameWidth, frameHeight);
                    // Frame j sits at column j % framesPerRow and row j / framesPerRow; with 11
                    // frames per row, j = 3 shifts the image left by 3 frame widths.
                    int phase = j % framesPerRow;
                    if (phase<0) phase=-phase;

                    int displacementX = x - frameWidth * phase;
                    int displacementY = y - frameHeight * (j / framesPerRow);
                    g.drawImage(image, displacementX, displacementY, 0);
                }

                // The clip is restored to the full screen even when loading failed.
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        }

}

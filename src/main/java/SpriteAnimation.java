/*
 * Draws an animated figure assembled from parts of one image. loadData parses three binary
 * resources: a part table, a list of poses each made of placed and transformed parts, and optional
 * sequences of pose and duration pairs. loadImages then cuts the part images out of the sheet, so
 * loadData must run first, since loadImages sizes and cuts from the table. drawPose draws one pose
 * at an offset, and play walks a sequence, drawing one pose per call and moving on once its
 * duration has passed.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteAnimation
{
        public Image[] imageBank;

        /**
         * Entry 0 is the part count as a signed byte, followed by four values per part, which
         * loadImages uses in order as height, width, x and y within the sheet.
         */
        public int header[];

        /**
         * One array per pose: [0] and [1] hold two signed bytes and [2] the piece count. For piece
         * j, the part index is at j*4+3, x at j*4+4, y at j*4+5 and the transform code 0 to 7 at
         * j*4+6.
         */
        public int frames[][];

        /**
         * For each sequence, a run of byte pairs: a pose index followed by its duration in calls.
         */
        public byte sequences[][];
        private boolean initialized = false;

        /**
         * Parts cut from the sheet, indexed by the part index stored in frames.
         */
        public Image[] images;
        /**
         * Position in the current sequence; it only ever holds even values because it moves in
         * steps of 2.
         */
        public int step = 0;

        /**
         * Number of calls already spent on the current pose.
         */
        public int tick = 0;



        public SpriteAnimation(String imagefileName, String bankFileName, String pivotFileName,String formulaFileName)
        {
                imageBank = new Image[4];

                //Parse files
                loadData(bankFileName, pivotFileName, formulaFileName);

		//load the sprites
                loadImages(imagefileName);

                initialized = true;

        }

        public void drawPose(Graphics g, int pose, int x, int y)
        {
                int trans = Sprite.TRANS_NONE;
                if (initialized)
                {
			//draw the animation

                        int vectors = frames[pose][2];

                        // Pieces are drawn in stored order, so later pieces overlap earlier ones.
                        for (int m = 0; m < vectors; m++)
			{
                                int anchor = 0;
                                int x2 = 0;
                                int y2 = 0;
                                // Codes 0 to 7 select MIDP's eight Sprite transforms. Cases 1, 3
                                // and 4 move the anchor point by the difference between the part's
                                // width and height, because a quarter turn swaps them: a part 20
                                // wide and 10 tall moves x by +10 in case 1 and y by -10 in case
                                // 3.
                                switch (frames[pose][m * 4 + 6])
				{
                                        case 0x0:
                                                trans = Sprite.TRANS_NONE;
                                                anchor = Graphics.TOP | Graphics.LEFT;
                                                x2 = x + frames[pose][m * 4 + 4];
                                                y2 =  y + frames[pose][m * 4 + 5];
                                                break;
                                        case 0x1:
                                                trans = Sprite.TRANS_ROT90;
                                                anchor = Graphics.TOP | Graphics.RIGHT;
                                                x2 = x + frames[pose][m * 4 + 4] + images[frames[pose][m * 4 + 3]].getWidth() - images[frames[pose][m * 4 + 3]].getHeight();
                                                y2 = y + frames[pose][m * 4 + 5] ;
                                                break;
                                        case 0x2:
                                                trans = Sprite.TRANS_ROT180;
                                                anchor = Graphics.BOTTOM | Graphics.RIGHT;
                                                x2 = x + frames[pose][m * 4 + 4];
                                                y2 = y + frames[pose][m * 4 + 5];
                                                break;
                                        case 0x3:
                                                trans = Sprite.TRANS_ROT270;
                                                anchor = Graphics.BOTTOM | Graphics.LEFT;
                                                x2 = x + frames[pose][m * 4 + 4];
                                                y2 = y + frames[pose][m * 4 + 5] - images[frames[pose][m * 4 + 3]].getWidth() + images[frames[pose][m * 4 + 3]].getHeight();
                                                break;
                                        case 0x4:
                                                trans = Sprite.TRANS_MIRROR_ROT90;
                                                anchor = Graphics.BOTTOM | Graphics.RIGHT;
                                                x2 = x + frames[pose][m * 4 + 4] + images[frames[pose][m * 4 + 3]].getWidth() - images[frames[pose][m * 4 + 3]].getHeight();
                                                y2 = y + frames[pose][m * 4 + 5] - images[frames[pose][m * 4 + 3]].getWidth() + images[frames[pose][m * 4 + 3]].getHeight();
                                                break;
                                        case 0x5:
                                                trans = Sprite.TRANS_MIRROR_ROT270;
                                                anchor = Graphics.TOP | Graphics.LEFT;
                                                x2 = x + frames[pose][m * 4 + 4];
                                                y2 = y + frames[pose][m * 4 + 5];
                                                break;
                                        case 0x6:
                                                trans = Sprite.TRANS_MIRROR;
                                                anchor = Graphics.TOP | Graphics.RIGHT;
                                                x2 = x + frames[pose][m * 4 + 4];
                                                y2 = y + frames[pose][m * 4 + 5];
                                                break;
                                        case 0x7:
                                                trans = Sprite.TRANS_MIRROR_ROT180;
                                                anchor = Graphics.BOTTOM | Graphics.LEFT;
                                                x2 = x + frames[pose][m * 4 + 4] ;
                                                y2 = y + frames[pose][m * 4 + 5] ;
                                                break;
                                        default:
                                                break;
                                }

                                // Untransformed parts use drawImage, top-left at the stored
                                // offset; every other code goes through drawRegion over the whole
                                // part with its transform and anchor.
                                if (trans == Sprite.TRANS_NONE)
                                {
                                        g.drawImage(
                                                        images[frames[pose][
                                                                        m * 4
                                                                                        + 3]],
                                                        frames[pose][
                                                                        m * 4
                                                                                        + 4]
                                                                        + x,
                                                        frames[pose][
                                                                        m * 4
                                                                                        + 5]
                                                                        + y,
                                                        Graphics.TOP
                                                                        | Graphics.LEFT);
                                }

                                else
                                {
                                        g.drawRegion(
                                                        images[frames[pose][m * 4 + 3]],
                                                        0,
                                                        0,
                                                        images[frames[pose][m * 4 + 3]].getWidth(),
                                                        images[frames[pose][m * 4 + 3]].getHeight(),
                                                        trans,
                                                        x2,
                                                        y2, anchor);
                                }
			}
                }
                // Runs even when nothing was drawn, leaving the clip at the full screen for
                // whatever draws next.
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

        /**
         * Combine two bytes into a short: the first plus the second shifted left by four bits.
         * @param b1 first byte
         * @param b2 second byte
         * @return short value
         */
        public short bytesToShort(byte b1, byte b2)
        {
                // Both bytes are signed before they are combined: 5 and 2 give 5 + 32 = 37, while
                // a first byte read as 255 contributes -1.
                return (short) (b1 + (b2 << 4));
        }

        /**
         * Load the bank of sprites
         * @param src image to load
         */
        private void loadImages(String src)
        {
                try
                {
                        Image img = Image.createImage(src);

                        //count the number of images in the bank
                        images = new Image[header[0] >= 0 ?  header[0] :  256 + header[0]];

                        //charger les images à partir du header.
                        for (int i = 0;  i < (header[0] >= 0 ?  header[0] : 256 + header[0]); i++)
                        {
                                // createImage(img, x, y, width, height, transform) cuts out part
                                // i; transform 0 means none.
                                images[i] = Image.createImage(img, header[i * 4 + 3], header[i * 4 + 4], header[i * 4 + 2], header[i * 4 + 1], 0);
                        }
                        // Dropping the sheet reference leaves only the cut parts held.
                        img = null;

                }

                catch (Exception error)
                {
                        System.out.println("Init Err");
                        error.printStackTrace();
                }

        }

        /**
         * Load data from files and populate data structures
         * @param bankFileName file with the definitions of the frames
         * @param pivotFileName file with the header of the image bank
         * @param formulaFileName file with the frame sequences
         */
        public void loadData(String bankFileName, String pivotFileName, String formulaFileName)
        {
                try
                {

                        //read the header
                        DataInputStream st = new DataInputStream(GameCanvas.openResource(getClass(),pivotFileName));
                        // read returns 0 to 255, and the byte cast turns 128 to 255 negative; the
                        // +256 on the next line undoes that.
                        byte first = (byte) st.read();
                        short partCount = (short) (first >= 0 ? first : 256 + first);
                        header = new int[partCount * 4 + 1];
                        header[0] = first;

 			//load the x,y positions and width, height of each image bank part
                        for (int m = 0; m < partCount; m++)
                        {
                                // Each value is two bytes combined by bytesToShort, with the first
                                // byte as the low part.
                                header[m * 4 + 1] = bytesToShort((byte) st.read(), (byte) st.read());
                                header[m * 4 + 2] = bytesToShort((byte) st.read(), (byte) st.read());
                                header[m * 4 + 3] = bytesToShort((byte) st.read(), (byte) st.read());
                                header[m * 4 + 4] = bytesToShort((byte) st.read(), (byte) st.read());
                        }
                        st.close();

			//load definitions of sprites
                        st = new DataInputStream(GameCanvas.openResource(getClass(),bankFileName));
                        byte b = (byte) st.read();
                        // The pose count gets the same +256 fix for values above 127.
                        frames = new int[b >= 0 ? b : 256 + b][];

 			//store the frames [x y pieces_count [image, x, y, transform]]
                        for (int m = 0; m < frames.length; m++)
                        {
                                byte pieces = (byte) st.read();
                                // The length pieces * 4 + 3 holds the three leading entries plus
                                // four per piece; the last piece's transform slot, (pieces - 1) *
                                // 4 + 6, is the final index.
                                int frame[] = new int[pieces * 4 + 3];
                                frame[0] = (byte) st.read();
                                frame[1] = (byte) st.read();
                                frame[2] = pieces;
                                for (int j = 0; j < pieces; j++)
                                {
                                        // The file gives each piece's transform first, then the
                                        // part index, x and y; they are stored in the positions
                                        // drawPose reads.
                                        frame[j * 4 + 6] = (byte) st.read();
                                        frame[j * 4 + 3] = (byte) st.read();
                                        frame[j * 4 + 4] = bytesToShort((byte) st.read(), (byte) st.read());
                                        frame[j * 4 + 5] = bytesToShort((byte) st.read(), (byte) st.read());
                                }

                                frames[m] = frame;
                        }
                        st.close();

                        //load the frame sequences
                        //read a list of lists of bytes
                        if (formulaFileName.length()>2){
                                // A file name of two characters or fewer skips this file and
                                // leaves sequences null, so play must not be called on such an
                                // animation.
                                DataInputStream st2 = new DataInputStream(GameCanvas.openResource(getClass(),formulaFileName));
                                // The file's first byte is skipped.
                                st2.read();

                                // This read is not cast to byte, so the count comes through as 0
                                // to 255.
                                sequences = new byte[st2.read()][];
                                byte[] frameOrder;
                                for (int m = 0; m < sequences.length; m++)
				{
                                         // Each stored length counts pairs, so a length of 3 reads
                                         // 6 bytes, which is three pose and duration pairs.
                                         frameOrder = new byte[st2.read() * 2];
                                        for (int j = 0; j < frameOrder.length; j++)
					{
                                                frameOrder[j] = (byte) st2.read();
 					}
                                         sequences[m] = frameOrder;
				}
                                st2.close();
                        }

                }

                catch (Exception error)
                {
                        // Any failure, such as a missing resource, is printed, and the arrays keep
                        // whatever was filled before it.
                        error.printStackTrace();
                        System.out.println("parse Err");
                }
        }

        /*
         * Draw next images in sequence
         */
        public boolean play(Graphics g, int sequence, int x, int y, boolean keepLoop, int pause)
        {
                // step walks pairs: sequences[sequence][step] is the pose and [step + 1] its
                // duration. A pose is drawn for duration + pause calls, so duration 3 with pause 0
                // shows it on 3 calls, with tick 0, 1, 2.
                if (step>=sequences[sequence].length)
		{
			//end reached			
                        if (keepLoop)
			{
                                // With keepLoop set, the call that wraps rewinds to the first pair
                                // and draws its pose at once.
                                step = 0;
                                tick = step;
                                drawPose(g, sequences[sequence][step], x, y);
                                return true;
			}
                        else
			{
                                // Without keepLoop, nothing is drawn and step stays past the end,
                                // so every later call also returns false until step is reset.
                                return false;
			}
		}
		else
		{
                        drawPose(g, sequences[sequence][step], x, y);
                        if (tick++ >= (sequences[sequence][step + 1] - 1 + pause))
			{
                                tick = 0;
                                step += 2;
			}
                        return true;
		}
	}

}

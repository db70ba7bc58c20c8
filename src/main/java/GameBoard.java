/*
 * Runs a timed input game on a MIDP canvas. update advances a round timer while music plays, and
 * each time the timer passes 80 it deals a new round of level + 2 to level + 4 slots, each with a
 * random code from 0 to 3. handleKey lets the player enter the slots one at a time with direction
 * keys and then confirm with the fire key inside a timing window. drawScene paints the background
 * dance, the ball bar, feedback images, the slots and the four-digit score, or else a pause, lose
 * or win banner. The music's media time acts as the game clock: the game is lost when the score
 * falls behind it and won after 47 seconds.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameBoard {
    private Image tileImage;
    /**
     * Each row describes one slot of the current round: [0] is its screen x, [1] its required code
     * from 0 to 3, and [2] the x at which tile.png is drawn so that column [1] of the 17-pixel
     * tile grid falls inside the slot. Six rows cover the largest round, which is level 2 with a
     * roll of 2.
     */
    private int[][] cells;
    private int screenWidth;
    private int baseY;
    private int startX;
    private Random random;
    /**
     * Stays 0. drawScene compares it with remaining, which is also 0 until the first deal, so
     * before then the banner is drawn instead of the slots.
     */
    private int lastCount;
    private int maxRoll;
    /**
     * Decremented at each deal, so it runs 0, -1, -2 and so on, and differs from lastCount from
     * the first round on.
     */
    private int remaining;
    /**
     * True from a round's deal until its first successful confirm, so a round scores at most once.
     */
    private boolean active;
    /**
     * Reset to true at each deal and cleared by any wrong entry; a confirm scores only while it
     * holds.
     */
    private boolean allCorrect;
    /**
     * Round clock. The ball is drawn at x 71 + timer, a confirm counts only while the timer is 46
     * to 62, and a new round is dealt once it passes 80.
     */
    private int timer;
    private boolean flashEffect;
    /**
     * Index of the slot entered last; a confirm needs it to equal count - 1, the final slot.
     */
    private int selected;
    private int frame;
    private boolean showBonus;

    /**
     * Slot count of the current round; it is 0 before the first deal.
     */
    private int count;
    private int score;
    private String scoreText;
    private boolean showHit;
    /**
     * Number of slots still to enter this round; count - moveIndex gives the next slot's index.
     */
    private int moveIndex;
    /**
     * Entry result for each slot: 0 means not entered, 1 matched and 2 wrong. drawMoves picks the
     * tile row from this value.
     */
    private int[] states;
    private Image hintImage;
    private Image baseImage;
    private Image ballImage;
    private Image flashImage;
    private Image hitImage;
    private Image bonusImage;
    /**
     * Static and shared by every board; each constructor replaces it and releaseResources sets it
     * to null.
     */
    public static SpriteSheet digitSheet;
    private int phase;
    private int wobble;

    private int shake;
    private int bob;

    private Image scrollImage;

    public MidiPlayer music;
    private long now;
    private long lastTime;

    /**
     * Equals level + 2, the smallest slot count a round can have.
     */
    private int bonus;
    private boolean showMiss; // 未命中
    private Image missImage;  // 未命中
    private Image backgroundImage;
    private SpriteAnimation sprites;
    private int idleFrames; // 结束后的帧数
    private boolean timeUp; // 游戏结束
    private boolean won;    // 游戏胜利
    
    /**
     * While true, update only moves lastTime forward and drawScene shows the pause banner.
     */
    public boolean paused;
    /**
     * Music media time in microseconds, read on each unpaused update.
     */
    public long elapsed;
    /**
     * Vertical offset for the feedback images, stepped once per paint through 1, 2, 3, 4, -2, -1,
     * 0 and then repeating.
     */
    public int bounce;

    // level is 0 to 2, and its rounds have level + 2 to level + 4 slots.
    public GameBoard(int level) {
        this.screenWidth = GameCanvas.screenWidth;
        // The slot row at baseY + 40 lies between the banner (y 110 to 130) and the ball bar (y 226).
        this.baseY = 120;
        this.random = new Random();
        this.maxRoll = 3;
        this.bonus = level + 2;
        this.cells = new int[6][3];
        this.states = new int[6];

        try {
            this.backgroundImage = Image.createImage("/minigame/back.png");
            this.tileImage = Image.createImage("/minigame/tile.png");
            this.hintImage = Image.createImage("/minigame/hint.png");
            this.baseImage = Image.createImage("/minigame/base.png");
            this.ballImage = Image.createImage("/minigame/ball.png");
            this.flashImage = Image.createImage("/minigame/flash.png");
            this.hitImage = Image.createImage("/minigame/hit.png");
            this.bonusImage = Image.createImage("/minigame/bonus.png");
            this.missImage = Image.createImage("/minigame/miss.png");
            this.scrollImage = Image.createImage("/minigame/scroll.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The digit sheet has 11 frames in one row; drawNumber uses frames 0 to 9.
        digitSheet = new SpriteSheet("/game/num.png", 11, 1, true);
        this.sprites = new SpriteAnimation("/minigame/dance.png", "/minigame/dance.m",
                "/minigame/dance.s", "/minigame/dance.a");

        this.music = new MidiPlayer("/minigame/music.mid");
        // Starting the music also starts the game clock, because update takes the elapsed time
        // from the player.
        this.music.start();
        // The first timer step then counts one frame's time.
        this.lastTime = GameCanvas.currentTime();
    }

    /**
     * Returns false only after a lost or won game has idled through its closing frames; every
     * other path returns true.
     */
    public boolean update() {
        if (paused) {
            // The timer steps from lastTime, so the time spent paused does not count.
            this.lastTime = GameCanvas.currentTime();
            return true;
        }

        this.shake = this.frame / 3 % 5 * 89;
        this.bob = (frame % 2) * 17;
        this.wobble = frame % 40 * 5;
        this.phase = frame / 2 % 3;


        // getMediaTime counts microseconds, so 10000000 is ten seconds and one point is owed for
        // each 100000, a tenth of a second. At 20 s the player needs at least 200 points to keep
        // going.
        this.elapsed = this.music.getPosition();
        // 游戏失败条件|音乐时间的十万分之一大于分数，且音乐时间超过十秒
        if (this.elapsed / 100000L > score && this.elapsed > 10000000L) {
            this.timeUp = true; // 游戏结束
            this.music.stop(); // 停止音乐
        }
        // 游戏胜利|游戏时间超过47s
        if (this.elapsed > 47000000L) {
            // Both checks run on every call. If both flags end up set, drawScene shows the lost
            // banner, because it tests timeUp first.
            this.won = true;
            this.music.stop();
        }

        if (this.timeUp || this.won) {
            // idleFrames is tested before it increments, so the calls that see 0 to 50 return true
            // and the 52nd call after the end returns false.
            if (this.idleFrames++ > 50) {
                return false;
            } else {
                return true;
            }
        } else {
            this.now = GameCanvas.currentTime();
            // The current timer is added into the numerator, so the steps grow as the round goes
            // on. From 0 with 60 time units passed it gains 2; at 60 with the same gap, (60 + 60)
            // / 30 adds 4. While the timer is 0, a gap under 30 adds nothing.
            this.timer += (int)(this.now - this.lastTime + this.timer) / 30;
            this.lastTime = this.now;
            if (this.timer > 80) {
                this.active = true;
                this.allCorrect = true;
                // randomIndex(3) returns 0 to 2, so count runs from bonus to bonus + 2.
                this.count = this.randomIndex(this.maxRoll) + this.bonus;
                this.moveIndex = this.count;
                --this.remaining;

                // Clearing states drops the last round's marks, so drawMoves shows only the new
                // entries.
                for(int i = 0; i < this.states.length; ++i) {
                    this.states[i] = 0;
                }

                this.layoutSlots(this.count);
                // Resetting the timer sends the ball back to x 71 and reopens the confirm window
                // for the new round.
                this.timer = 0;
                return true;
            }
            return true;
        }
    }

    public void paint(Graphics g) {
        this.drawScene(g);
    }

    // 绘制场景
    private final void drawScene(Graphics q) {
        q.drawImage(backgroundImage, 0, 0, 0);

        if (paused) {
            // Pause draws pose 0 directly instead of advancing the sequence, so the dance holds
            // still.
            this.sprites.drawPose(q, 0, 0, 0);
            q.setColor(16776960);
            // Each banner is drawn twice, one pixel apart and in two colors, for a shadowed look.
            // Anchor 17 is TOP | HCENTER, which centres the text on x 120.
            q.drawString("游戏暂停", 120, 120, 17);
            q.setColor(16711680);
            q.drawString("游戏暂停", 121, 121, 17);
            return;
        }

        // 绘制动画
        this.sprites.play(q, 0, 0, 0,true, 0);

        // 游戏结束
        if (timeUp) {
            // The dance has already been drawn by this point, so it keeps looping behind the end
            // banners.
            q.setColor(16776960); // 设置颜色
            q.drawString("游戏结束", 120, 120, 17);
            q.setColor(16711680);
            q.drawString("游戏结束", 121, 121, 17);
            return;
        }

        // 游戏胜利
        if (won) {
            q.setColor(16776960);
            q.drawString("游戏胜利", 120, 120, 17);
            q.setColor(16711680);
            q.drawString("游戏胜利", 121, 121, 17);
            return;
        }

        // 更新上下浮动偏移
        if (this.bounce++ > 3) {
            this.bounce = -2;
        }

        if (this.frame % 3 == 0) {
            q.drawImage(this.hintImage, 65, 226, 0);
        }

        q.drawImage(this.baseImage, 71, 230, 0);
        q.drawImage(this.ballImage, 71 + this.timer, 235, 0);

        // The flash is cleared as soon as it is drawn, so a successful confirm shows it for one
        // paint, placed 10 pixels up and left of the ball.
        if (this.flashEffect) {
            q.drawImage(this.flashImage, 71 + this.timer - 10, 235 - 10, 0);
            flashEffect = false;
        }

        // The hit, bonus and miss images share one spot and are drawn in that order, so when
        // several flags are set a later image covers an earlier one.
        if (this.showHit) {
            q.drawImage(this.hitImage, 160, 80 + this.bounce, 0);
        }

        if (this.showBonus) {
            q.drawImage(this.bonusImage, 160, 80 + this.bounce, 0);
        }

        // 绘制未命中
        if (this.showMiss) {
            q.drawImage(this.missImage, 160, 80 + this.bounce, 0);
        }

        if (this.lastCount != this.remaining) {
            if (this.timer < 63 && this.count >= 4) {
                if (this.count < 6) {
                    if (this.timer >= 20) {

                    } else if (this.timer >= 40) {

                    } else if (this.timer >= 45) {

                    } else if (this.timer >= 63) {

                    }
                } else if (this.timer >= 20) {

                } else if (this.timer >= 40) {

                } else if (this.timer >= 45) {

                } else if (this.timer >= 63) {

                }
            }

            // drawSlots first paints every slot's plain row, and drawMoves then overdraws the
            // entered slots with their result row.
            this.drawSlots(q, this.count);
            this.drawMoves(q, this.count, this.selected, this.states);
        } else if (this.timer < 40) {
            // Anchor 20 is TOP | LEFT. Below a timer of 40, the clip window and the image slide
            // right together from x 20, showing the image's first 56 columns.
            q.setClip(20 + this.timer, 110, 56, 20);
            q.drawImage(this.scrollImage, 20 + this.timer, 110, 20);
        } else if (this.timer < 50) {
            q.setClip(62, 110, 56, 20);
            // From 40 to 49 the window stays at x 62 and the image is shifted so that its columns
            // 74 to 129 show.
            q.drawImage(this.scrollImage, -12, 110, 20);
        } else if (this.timer < 60) {
            q.setClip(62, 110, 56, 20);
            // From 50 to 59 the same window shows the image's columns 166 to 221.
            q.drawImage(this.scrollImage, -104, 110, 20);
        } else if (this.timer < 90) {
            q.setClip(50, 110, 76, 20);
            // From 60 the window widens to 76 pixels starting at x 50 and shows the image's
            // columns 224 to 299.
            q.drawImage(this.scrollImage, -174, 110, 20);
        }

        // Drawn last: drawFrame ends by resetting the clip to the full screen, which undoes the
        // slot or banner clip before the next paint's background.
        this.drawNumber(q, this.score, 5, 5);
    }

    // 绘制分数
    public void drawNumber(Graphics q, int number, int ox, int oy) {
        // Four digits are drawn 20 pixels apart starting at ox + 4, so a score of 1234 shows 1, 2,
        // 3 and 4.
        digitSheet.drawFrame(q, ox + 4, oy, number / 1000);
        digitSheet.drawFrame(q, ox + 24, oy, number / 100 % 10);
        digitSheet.drawFrame(q, ox + 44, oy, number / 10 % 10);
        digitSheet.drawFrame(q, ox + 64, oy, number % 10);

    }


    // 释放资源
    public void releaseResources() {
        // Call this only when the board is finished, since paint would then use the nulled images.
        // digitSheet is static, so nulling it also clears it for any other board until a
        // constructor sets it again.
        this.backgroundImage = null;
        this.sprites = null;

        this.tileImage = null;


        this.flashImage = null;
        this.ballImage = null;
        this.baseImage = null;
        this.hintImage = null;
        this.bonusImage = null;
        this.missImage = null;
        this.hitImage = null;
        this.digitSheet = null;
        this.scrollImage = null;

        // Stopping the player also halts the clock that update reads.
        this.music.stop();

        System.gc();
    }


    // 键盘事件
    public boolean handleKey(int key) {
        // Only -7 and -6 return false; every other key, listed or not, returns true.
        // Once every slot of the round is entered, the direction keys do nothing.
        if (this.moveIndex <= 0 && key != -7 && key != -6 && key != -5 && key != Canvas.KEY_NUM5) {
            return true;
        }
        switch (key) {
            case -7:
            case -6:
                return false;
            case -5:
            case Canvas.KEY_NUM5:
                // A confirm scores only when the slots are shown, the round has not scored yet,
                // the timer is 46 to 62, the last slot has been entered and every entry matched.
                if (this.lastCount != this.remaining && this.active && 45 < this.timer && this.timer < 63 && this.selected == this.count - 1 && this.allCorrect) {
                    this.active = false;
                    this.flashEffect = true;
                    this.frame = 0;
                    this.showMiss = false;
                    // 正好在53时为完美命中
                    if (this.timer == 53) {
                        this.showBonus = true;
                        // A perfect confirm gives 100 and a plain hit 80, each plus 5 for every
                        // slot beyond the first: with 4 slots that is 115 or 95.
                        this.score += 100;
                        switch(this.count) {
                            case 2:
                                this.score += 5;
                                break;
                            case 3:
                                this.score += 10;
                                break;
                            case 4:
                                this.score += 15;
                                break;
                            case 5:
                                this.score += 20;
                                break;
                            case 6:
                                this.score += 25;
                        }

                        this.scoreText = "" + this.score;
                    } else {
                        this.showHit = true;
                        this.score += 80;
                        switch(this.count) {
                            case 2:
                                this.score += 5;
                                break;
                            case 3:
                                this.score += 10;
                                break;
                            case 4:
                                this.score += 15;
                                break;
                            case 5:
                                this.score += 20;
                                break;
                            case 6:
                                this.score += 25;
                        }

                        this.scoreText = "" + this.score;
                    }
                }else{
                    // Any other confirm, including a second press after scoring, only shows the
                    // miss image and costs no points.
                    this.showBonus = false;
                    this.showHit = false;
                    this.showMiss = true;
                }
                break;
            case -4:
            case Canvas.KEY_NUM6:
                // selected walks 0, 1, up to count - 1 as moveIndex falls. The guard at the top
                // blocks entries once moveIndex reaches 0, which also blocks them before the first
                // deal, when count is 0.
                this.selected = this.count - this.moveIndex;
                // Key -4 or 6 matches code 3, -3 or 4 matches code 0, -2 or 8 matches code 1, and
                // -1 or 2 matches code 2. A mismatch marks the slot 2 and clears allCorrect, so
                // the round can no longer score.
                if (this.cells[this.selected][1] == 3) {
                    this.states[this.selected] = 1;
                } else {
                    this.states[this.selected] = 2;
                    this.allCorrect = false;
                }

                --this.moveIndex;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                this.selected = this.count - this.moveIndex;
                if (this.cells[this.selected][1] == 0) {
                    this.states[this.selected] = 1;
                } else {
                    this.states[this.selected] = 2;
                    this.allCorrect = false;
                }

                --this.moveIndex;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                this.selected = this.count - this.moveIndex;
                if (this.cells[this.selected][1] == 1) {
                    this.states[this.selected] = 1;
                } else {
                    this.states[this.selected] = 2;
                    this.allCorrect = false;
                }

                --this.moveIndex;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                this.selected = this.count - this.moveIndex;
                if (this.cells[this.selected][1] == 2) {
                    this.states[this.selected] = 1;
                } else {
                    this.states[this.selected] = 2;
                    this.allCorrect = false;
                }

                --this.moveIndex;
        }

        return true;
    }

    // 绘制格子
    private final void drawSlots(Graphics q, int n) {
        for(int i = 0; i < n; ++i) {
            // Each slot is a 17 by 17 clip. tile.png is drawn 34 pixels higher so its third
            // 17-pixel row shows, in the column selected by cells[i][2].
            q.setClip(this.cells[i][0],this.baseY + 40, 17, 17);
            q.drawImage(this.tileImage, this.cells[i][2], this.baseY + 40 - 34, 20);
        }
    }

    private final void layoutSlots(int n) {
        // Centres n slots of 17 pixels each. With a 240-pixel screen and 4 slots, (240 - 68) >> 1
        // = 86, so the slots sit at 86, 103, 120 and 137.
        this.startX = (this.screenWidth - n * 17 >> 1);

        for(int i = 0; i < n; ++i) {
            this.cells[i][0] = this.startX;
            this.cells[i][1] = this.randomIndex(4);
            // Shifting left by code * 17 places that code's column of tile.png under the slot:
            // code 2 at x 86 draws the image from x 52.
            this.cells[i][2] = this.cells[i][0] - this.cells[i][1] * 17;
            this.startX += 17;
        }
    }

    private int randomIndex(int bound) {
        // % keeps the sign of nextInt and abs is applied after it, so the result is 0 to bound -
        // 1, even for Integer.MIN_VALUE.
        return Math.abs(this.random.nextInt() % bound);
    }

    private final void drawMoves(Graphics q, int n, int cur, int[] states) {
        // When GameCanvas.canvasNamePushLimit() returns true, no entry marks are drawn and the
        // slots keep their plain rows.
        if (GameCanvas.canvasNamePushLimit()) {
            return;
        }

        for(int i = 0; i < n; ++i) {
            switch(states[i]) {
                case 1:
                    // A matched slot shows the tile's second 17-pixel row and a wrong one shows
                    // its first row, drawn over the row that drawSlots put there.
                    q.setClip(this.cells[i][0], this.baseY + 40, 17, 17);
                    q.drawImage(this.tileImage, this.cells[i][2], this.baseY + 40 - 17, 20);
                    break;
                case 2:
                    q.setClip(this.cells[i][0], this.baseY + 40, 17, 17);
                    q.drawImage(this.tileImage, this.cells[i][2], this.baseY + 40, 20);
            }
        }
    }
}

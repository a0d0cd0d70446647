/*
 * Runs a timed splash sequence on a full-screen canvas: a centred logo on white until the game
 * reports it is loaded and ready, then a 2-second hold, then a scene stepped through numbered
 * frames every 200 ms. One thread, started from the first showNotify, advances stage and
 * frameCounter and requests repaints. paint reads the same two fields to choose drawLogo or
 * drawScene. When stage reaches 3 the thread leaves its loop and calls game.splashFinished, while
 * showNotify and hideNotify only load and release the images.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends FullCanvas implements Runnable {

    private BrainBoost game;
    /**
     * Created with the canvas and started at most once, guarded by started; it is never replaced,
     * so the run loop ends only through stage.
     */
    Thread animThread = new Thread(this);
    boolean started = false;
    Image logo;
    Image background;
    Image frame1;
    Image frame2;
    Image frame3;
    Image frame4;
    Image frame5;
    Image frame6;
    Image ball;
    Image halfBall;
    Image aniFrame1;
    Image aniFrame2;
    Image aniFrame3;
    int stepX = 10;
    /**
     * 1 shows the logo, 2 plays the scene and 3 ends run; paint draws nothing for stage 3.
     */
    int stage = 1;
    int frameCounter;
    int ballX = 14;

    public SplashCanvas(BrainBoost g) {
        game = g;

    }

    /**
     * Images load in order and the first failure stops the rest, leaving those fields null.
     */
    public void loadImages() {
        try {
            logo = Image.createImage("/m4masti/M4masti60.png");
            background = Image.createImage("/front/back.jpg");
            frame1 = Image.createImage("/front/1.png");
            frame2 = Image.createImage("/front/2.png");
            frame3 = Image.createImage("/front/3.png");
            frame4 = Image.createImage("/front/4.png");
            frame5 = Image.createImage("/front/5.png");
            frame6 = Image.createImage("/front/6.png");
            ball = Image.createImage("/front/ball.png");
            halfBall = Image.createImage("/front/half_ball.png");
            aniFrame1 = Image.createImage("/front/ani1.png");
            aniFrame2 = Image.createImage("/front/ani2.png");
            aniFrame3 = Image.createImage("/front/ani3.png");
        } catch (Exception e) {
        }
    }

    /**
     * Releases every image while hidden, and showNotify reloads them; the animation thread is not
     * stopped here.
     */
    public void hideNotify() {
        logo = null;
        background = null;
        frame1 = null;
        frame2 = null;
        frame3 = null;
        frame4 = null;
        frame5 = null;
        frame6 = null;
        ball = null;
        halfBall = null;
        aniFrame1 = null;
        aniFrame2 = null;
        aniFrame3 = null;
    }

    public void showNotify() {
        loadImages();
        if (!started) {
            started = true;
            animThread.start();
        }
    }

    public void run() {
        Thread holder = Thread.currentThread();
        // stage changes only inside this loop, by at most one step per 200 ms tick.
        while (holder == animThread && stage < 3) {
            switch (stage) {
                case 1:
                    // Once the game is loaded and ready, the logo is held for 2 s. The scene then
                    // starts from frame 0 and the game plays sound 1.
                    if (game.resourcesLoaded && game.ready) {
                        try {
                            synchronized (this) {
                                wait(2000);
                            }
                        } catch (InterruptedException ie) {
                        }
                        stage = 2;
                        frameCounter = 0;
                        game.playSound(1);
                        // This break leaves the switch, so the ball step below is skipped on the
                        // tick that changes stage.
                        break;
                    }
                    ballX += stepX;
                    // The step reverses at either edge and is applied again, undoing the
                    // overshoot: on a 240-wide canvas ballX climbs by 10 from 14 to 214, where 234
                    // > 228 flips stepX to -10 and sets ballX back to 204.
                    if (ballX + 20 > this.getWidth() - 12) {
                        stepX = -stepX;
                        ballX += stepX;
                    } else if (ballX < 10) {
                        stepX = -stepX;
                        ballX += stepX;
                    }
                    break;
                case 2:
                    // frameCounter runs from 0 to 13, one frame per tick, and the tick after 13
                    // moves to stage 3, so the scene lasts about 14 ticks, or 2.8 s.
                    if (frameCounter < 13) {
                        frameCounter++;
                    } else {
                        stage++;
                    }
                    break;
            }
            repaint();
            try {
                synchronized (this) {
                    Thread.sleep(200);
                }
            } catch (InterruptedException ie) {
            }
        }
        // Runs on the splash thread after the loop, once stage has reached 3.
        game.splashFinished();
    }

    public void paint(Graphics g) {
        // The game's pre-paint hook runs before either stage is drawn.
        game.beforePaint();
        switch (stage) {
            case 1:
                drawLogo(g);
                break;
            case 2:
                drawScene(g);
                break;
        }
    }

    public void drawLogo(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(logo, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    public void drawScene(Graphics g) {
        // The background is redrawn first on every frame, so each case paints only that frame's
        // figures over it, and frame 0 shows the background alone.
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (frameCounter) {
            case 1:
                g.drawImage(frame1, 8, 137, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(frame2, 18, 131, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(frame3, 18, 133, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.drawImage(ball, 32, 104, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame4, 12, 111, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.drawImage(ball, -9, 195, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame5, -6, 140, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                g.drawImage(ball, -2, 141, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame5, -6, 140, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                g.drawImage(ball, 31, 102, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame5, -6, 140, Graphics.TOP | Graphics.LEFT);
                break;
            case 8:
                g.drawImage(ball, 97, 96, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame6, 8, 131, Graphics.TOP | Graphics.LEFT);
                break;
            case 9:
                g.drawImage(ball, 148, 122, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame6, 8, 131, Graphics.TOP | Graphics.LEFT);
                break;
            case 10:
                g.drawImage(ball, 172, 148, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame6, 8, 131, Graphics.TOP | Graphics.LEFT);
                break;
            case 11:
                g.drawImage(ball, 172, 174, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame6, 8, 131, Graphics.TOP | Graphics.LEFT);
                break;
            case 12:
                g.drawImage(ball, 172, 195, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame6, 8, 131, Graphics.TOP | Graphics.LEFT);
                break;
            case 13:
                g.drawImage(ball, 172, 215, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame6, 8, 131, Graphics.TOP | Graphics.LEFT);
                g.drawImage(aniFrame1, 165, 220, Graphics.TOP | Graphics.LEFT);
                break;
            case 14:
                g.drawImage(halfBall, 201, 232, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame6, 8, 131, Graphics.TOP | Graphics.LEFT);
                g.drawImage(aniFrame2, 166, 215, Graphics.TOP | Graphics.LEFT);
                break;
            case 15:
                g.drawImage(halfBall, 201, 232, Graphics.TOP | Graphics.LEFT);
                g.drawImage(frame6, 8, 131, Graphics.TOP | Graphics.LEFT);
                g.drawImage(aniFrame3, 157, 195, Graphics.TOP | Graphics.LEFT);
                break;

        }
    }
}

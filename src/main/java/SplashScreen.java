/*
 * Start-up animation canvas driven by its own thread in two stages. Stage 1 shows a centred logo
 * on white while a ball coordinate bounces between the screen edges, until the app reports both
 * resources and sounds loaded or the ball returns to the left. Stage 2 steps frame from 0 to 15,
 * drawing the background plus face, ball and animation images at fixed positions for each frame.
 * When stage reaches 3 the loop ends and run calls app.splashFinished. showNotify loads images and
 * starts or wakes the thread; hideNotify releases the images and makes the thread wait.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends Canvas implements Runnable
{
    private BrainBoost app;

    /**
     * run keeps looping only while this field refers to the thread executing it.
     */
    Thread animThread;
    boolean running = false;

    int counter = 0;
    boolean animating = true;

    Image logo;
    Image background;
    Image face1;
    Image face2;
    Image face3;
    Image face4;
    Image face5;
    Image face6;
    Image ball;
    Image halfBall;
    Image ani1;
    Image ani2;
    Image ani3;

    /**
     * Pixels ballX moves per 120 ms tick; the sign flips at each edge.
     */
    int ballSpeed = 10;
    /**
     * 1 shows the logo, 2 plays the frame animation, and 3 ends run's loop.
     */
    int stage = 1;
    /**
     * Frame index 0..15 in stage 2; for frame 0, drawStage draws only the background.
     */
    int frame;
    int ballX = 14;

    public SplashScreen(BrainBoost newApp)
    {
        setFullScreenMode(true);
        app = newApp;
    }

    public void loadImages()
    {
        try
        {
            // Null checks keep images that are already loaded, while the ball and animation images
            // below are reloaded on every call. If a load throws, the images after it in the list
            // keep their previous values.
            if (logo == null)
            {
                logo = Image.createImage("/m4masti/M4masti60.png");
            }
            if (background == null)
            {
                background = Image.createImage("/front/back.jpg");
            }
            if (face1 == null)
            {
                face1 = Image.createImage("/front/1.png");
            }
            if (face2 == null)
            {
                face2 = Image.createImage("/front/2.png");
            }
            if (face3 == null)
            {
                face3 = Image.createImage("/front/3.png");
            }
            if (face4 == null)
            {
                face4 = Image.createImage("/front/4.png");
            }
            if (face5 == null)
            {
                face5 = Image.createImage("/front/5.png");
            }
            if (face6 == null)
            {
                face6 = Image.createImage("/front/6.png");
            }
            ball = Image.createImage("/front/ball.png");
            halfBall = Image.createImage("/front/half_ball.png");
            ani1 = Image.createImage("/front/ani1.png");
            ani2 = Image.createImage("/front/ani2.png");
            ani3 = Image.createImage("/front/ani3.png");
        }
        catch (Exception e)
        {
        }
    }

    public void hideNotify()
    {
        // Clearing running makes run wait, and every image is dropped, so each one must be
        // reloaded before the next paint.
        running = false;
        logo = null;
        background = null;
        face1 = null;
        face2 = null;
        face3 = null;
        face4 = null;
        face5 = null;
        face6 = null;
        ball = null;
        halfBall = null;
        ani1 = null;
        ani2 = null;
        ani3 = null;
    }

    public void showNotify()
    {
        // Images are loaded before running is set, so the thread's next repaint finds them.
        loadImages();
        running = true;

        // The thread is created once; later shows wake it with notify, which needs the lock on
        // this.
        if (animThread == null)
        {
            animThread = new Thread(this);
            animThread.start();
        }
        else
        {
            synchronized (this)
            {
                try
                {
                    notify();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public void run()
    {
        Thread currentThread = Thread.currentThread();

        while (currentThread == animThread && stage < 3)
        {
            if (running)
            {
                switch (stage)
                {
                    case 1:
                        // Once both app flags are set, the screen pauses 150 ms and then starts
                        // stage 2 at frame 0.
                        if (app.resourcesLoaded && app.soundsLoaded)
                        {
                            try
                            {
                                synchronized (this)
                                {
                                    wait(150L);
                                }
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            frame = 0;
                            stage = 2;
                        }
                        else
                        {
                            // With a width of 320, ballX rises 14, 24 … 294, where 294 + 20 > 308
                            // reverses it to 284. It then falls to 4, where the second branch
                            // reverses it and moves to stage 2. That takes 56 ticks, about 6.7 s.
                            ballX += ballSpeed;
                            if (ballX + 20 > getWidth() - 12)
                            {
                                ballSpeed = -ballSpeed;
                                ballX += ballSpeed;
                            }
                            else if (ballX < 10)
                            {
                                ballSpeed = -ballSpeed;
                                ballX += ballSpeed;
                                // Reaching the left edge ends stage 1 even if loading is
                                // unfinished; frame still holds its initial 0 here.
                                stage++;
                            }
                        }
                        break;

                    case 2:
                        // Fifteen increments, one per tick, plus one tick to reach stage 3 give
                        // about 16 × 120 ms ≈ 1.9 s of animation.
                        if (frame < 15)
                        {
                            frame++;
                        }
                        else
                        {
                            stage++;
                        }
                        break;

                    default:
                        break;
                }

                // Repaints once per tick in both stages, then sleeps 120 ms.
                repaint();

                try
                {
                    Thread.sleep(120L);
                }
                catch (InterruptedException ex)
                {
                }
            }
            else
            {
                // running is rechecked under the lock, so if showNotify set it just before, the
                // thread does not wait for a notify that has already happened.
                try
                {
                    synchronized (this)
                    {
                        if (!running)
                        {
                            wait();
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        // Reached when the loop ends, normally because stage has reached 3.
        app.splashFinished();
    }

    public void paint(Graphics g)
    {
        app.beforePaint();

        // Stage 3 draws nothing.
        switch (stage)
        {
            case 1:
                System.out.println("case 1");
                drawLogo(g);
                break;

            case 2:
                System.out.println("case 2");
                drawStage(g);
                break;

            default:
                break;
        }
    }

    public void drawLogo(Graphics g)
    {
        System.out.println("niks");
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The logo is centred on the canvas using its centre anchors.
        g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void drawStage(Graphics g)
    {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Each frame draws over a fresh background. Frames 5–7 reuse face5 and frames 8–15 use
        // face6; frames 13–15 add the ani images, and 14–15 swap the ball for halfBall. The ball
        // is drawn before the face, so the face covers it where they overlap.
        switch (frame)
        {
            case 1:
                g.drawImage(face1, 8, 77, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                g.drawImage(face2, 18, 71, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:
                g.drawImage(face3, 18, 73, Graphics.TOP | Graphics.LEFT);
                break;

            case 4:
                g.drawImage(ball, 32, 44, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face4, 12, 51, Graphics.TOP | Graphics.LEFT);
                break;

            case 5:
                g.drawImage(ball, -9, 135, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face5, -6, 80, Graphics.TOP | Graphics.LEFT);
                break;

            case 6:
                g.drawImage(ball, -2, 81, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face5, -6, 80, Graphics.TOP | Graphics.LEFT);
                break;

            case 7:
                g.drawImage(ball, 31, 42, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face5, -6, 80, Graphics.TOP | Graphics.LEFT);
                break;

            case 8:
                g.drawImage(ball, 97, 36, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face6, 8, 71, Graphics.TOP | Graphics.LEFT);
                break;

            case 9:
                g.drawImage(ball, 128, 62, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face6, 8, 71, Graphics.TOP | Graphics.LEFT);
                break;

            case 10:
                g.drawImage(ball, 168, 88, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face6, 8, 71, Graphics.TOP | Graphics.LEFT);
                break;

            case 11:
                g.drawImage(ball, 198, 104, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face6, 8, 71, Graphics.TOP | Graphics.LEFT);
                break;

            case 12:
                g.drawImage(ball, 222, 125, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face6, 8, 71, Graphics.TOP | Graphics.LEFT);
                break;

            case 13:
                g.drawImage(ball, 242, 140, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face6, 8, 71, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ani1, 245, 160, Graphics.TOP | Graphics.LEFT);
                break;

            case 14:
                g.drawImage(halfBall, 252, 155, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face6, 8, 71, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ani2, 246, 155, Graphics.TOP | Graphics.LEFT);
                break;

            case 15:
                g.drawImage(halfBall, 262, 170, Graphics.TOP | Graphics.LEFT);
                g.drawImage(face6, 8, 71, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ani3, 237, 135, Graphics.TOP | Graphics.LEFT);
                break;

            default:
                break;
        }
    }
}

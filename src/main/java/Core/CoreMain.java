/*
 * Starts the app and runs it on one canvas. startApp creates the canvas and its thread once and
 * shows the canvas on every call. The canvas loop calls the screen manager's update with the
 * milliseconds since the last pass, then repaints, about every 40 ms. Paint, size-change and key
 * callbacks arrive on the device's event thread and reach the same manager. Every one of these
 * calls holds the manager's lock, so updating, painting and key handling never overlap.
 */
package Core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.GameSettings;
import unnamed.KeyCodes;
import unnamed.KeyShift;
import unnamed.ScreenManager;
import unnamed.SplashScreen;

public final class CoreMain extends MIDlet {
    private MainCanvas canvas;

    protected void startApp() {
        // startApp runs again when the app resumes after pauseApp, and the null check keeps that
        // from building a second canvas and starting a second loop thread.
        if (this.canvas == null) {
            this.canvas = new MainCanvas(this);
            new Thread(this.canvas).start();
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static class MainCanvas extends Canvas implements Runnable {
        public final ScreenManager manager;

        public MainCanvas(MIDlet midlet) {
            // Full-screen mode is set before getWidth and getHeight are read, so the fonts are
            // sized for the whole display.
            this.setFullScreenMode(true);
            // loads the fonts: before any screen is built
            SplashScreen.onSizeChanged(this.getWidth(), this.getHeight());
            this.manager = new SplashScreen(midlet);
            // The soft-key step is pushed onto the new manager only when no key layout has been
            // saved, which is when keysSaved is not 1.
            if (GameSettings.keysSaved != 1) {
                this.manager.addScreen(new KeyShift(this.manager));
            }
            // Set last, once the manager exists, so anything that reads coreCanvas finds a canvas
            // that is ready to take keys.
            GameSettings.coreCanvas = this;
        }

        public void run() {
            long last = System.currentTimeMillis();
            while (true) {
                long now = System.currentTimeMillis();
                synchronized (this.manager) {
                    // The step is the real time since the last pass, so a slow pass gives a larger
                    // step rather than slower motion. For example, a pass that starts 65 ms after
                    // the one before it updates by 65.
                    this.manager.update(now - last);
                }
                last = now;
                this.repaint();
                // serviceRepaints returns only after paint has run, so each pass draws the state
                // it has just updated before the thread sleeps.
                this.serviceRepaints();
                try {
                    Thread.sleep(40L);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop, and with it the thread.
                    return;
                }
            }
        }

        protected void paint(Graphics g) {
            synchronized (this.manager) {
                this.manager.paint(g);
            }
        }

        protected void sizeChanged(int width, int height) {
            synchronized (this.manager) {
                SplashScreen.onSizeChanged(width, height);
            }
        }

        // arrows and fire go on as their game action, soft keys and digits as their own code
        protected void keyPressed(int keyCode) {
            int key = keyCode;
            // Digit codes skip the game-action lookup. getGameAction throws on a code the device
            // does not know, and the catch then leaves action 0 so the raw code goes on. A soft
            // key such as -6 maps to no action and reaches the manager as -6.
            if (keyCode < KEY_NUM0 || keyCode > KEY_NUM9) {
                int action = 0;
                try {
                    action = this.getGameAction(keyCode);
                } catch (Exception e) {
                }
                if (action == UP) {
                    key = KeyCodes.up;
                } else if (action == DOWN) {
                    key = KeyCodes.down;
                } else if (action == LEFT) {
                    key = KeyCodes.left;
                } else if (action == RIGHT) {
                    key = KeyCodes.right;
                } else if (action == FIRE) {
                    key = KeyCodes.fire;
                }
            }
            synchronized (this.manager) {
                this.manager.keyPressed(key);
            }
        }

        protected void keyReleased(int keyCode) {
            synchronized (this.manager) {
                this.manager.keyReleased();
            }
        }
    }
}

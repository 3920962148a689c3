/*
 * Base for on-screen elements, holding position, size, font, focus and visibility, with abstract
 * hooks for painting, key presses, key release and per-frame updates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    public BitmapFont font;
    public int scale;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean focusable;
    public boolean visible;
    public int id;
    
    public Widget(final int id) {
        this.scale = 1;
        this.x = 0;
        this.y = 0;
        this.width = 100;
        this.focusable = false;
        this.visible = true;
        this.font = GameSettings.font;
        // The default height is one line of the shared font read at construction, so
        // GameSettings.font must already be set.
        this.height = this.font.getLineHeight() * this.scale;
        this.id = id;
    }
    
    public final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    public abstract void paint(final Graphics g);
    
    public abstract boolean handleKey(final int keyCode);
    
    public abstract boolean keyReleased();
    
    public abstract void update(final long elapsed);
}

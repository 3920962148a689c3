/*
 * Holds one line's text with its lastLine, bold and align values, all public fields set by the
 * constructor.
 */
package unnamed;

// One laid-out line of a TextPanel.
final class MenuEntry {
   public String text;
   public boolean lastLine;
   public boolean bold;
   public int align;

   public MenuEntry(String text, boolean lastLine, boolean bold, int align) {
      this.text = text;
      this.lastLine = lastLine;
      this.bold = bold;
      this.align = align;
   }
}

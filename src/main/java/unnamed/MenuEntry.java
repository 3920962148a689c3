package unnamed;

// One laid-out line of a TextPanel.
final class MenuEntry {
   public String text;
   public boolean enabled;
   public boolean selectable;
   public int lineCount;

   public MenuEntry(String text, boolean enabled, boolean selectable, int lineCount) {
      this.text = text;
      this.enabled = enabled;
      this.selectable = selectable;
      this.lineCount = lineCount;
   }
}

/*
 * Holds one option's id and display text, plus a style that starts as null.
 */
package unnamed;

final class Option {
   public String text;
   public int id;
   public AbstractMenu style;

   public Option(int id, String text) {
      this.text = text;
      this.id = id;
      this.style = null;
   }
}

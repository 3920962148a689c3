package unnamed;

import javax.microedition.lcdui.Image;

// One picture of a TextPanel.
final class ImageHolder {
   public Image image;

   public ImageHolder(Image image) {
      this.image = image;
   }
}

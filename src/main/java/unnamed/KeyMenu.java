package unnamed;

// The menu of one key (left, right or centre) of a screen: hands what is chosen to that screen.
final class KeyMenu extends AbstractMenu {
   private final BaseScreen screen;

   KeyMenu(BaseScreen screen, int menuId) {
      super(menuId);
      this.screen = screen;
   }

   public final void onAction(int action) {
      this.screen.handleCommand(action);
   }

   public final void onSelect(String path, String title) {
      this.screen.onPrompt(path, title);
   }
}

package unnamed;

// The list of a PageScreen: fire opens the chosen entry as a recipe.
final class EntryHandler extends ListScreen {
   private final PageScreen page;

   EntryHandler(PageScreen page, int id) {
      super(id);
      this.page = page;
   }

   public final void onSelect(int row) {
      String key = this.getField(row, 0);
      // The last argument is true only when the key sits between bars in refreshedKeys: "|a|b|"
      // matches "a" but not "ab".
      ArticleScreen article = new ArticleScreen(this.page.owner, this.page.baseUrl + key, row, this.getField(row, 1), this.getField(row, 2), 2,
            this.page.refreshedKeys.indexOf("|" + key + "|") >= 0);
      this.page.owner.addScreen(article);
      this.page.owner.setCurrent(article);
   }
}

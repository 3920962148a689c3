/*
 * Keeps two settings, zoom level and page offset, as one text record zoom|offset in a record store
 * named time.
 */
package unnamed;

public final class TimeRecordStore
{
   public static final void loadTimeRecord()
   {
      RmsStore r = null;
      String line = "";
      try
      {
         r = new RmsStore("time", 0);
         line = r.readLast();
         r.close();
         GameSettings.zoomLevel = Integer.parseInt(line.substring(0, line.indexOf("|")));
         GameSettings.pageOffset = Integer.parseInt(line.substring(line.indexOf("|") + 1));
      }
      catch(Exception e)
      {
         GameSettings.zoomLevel = 1;
         GameSettings.pageOffset = 0;
      }
   }

   public static final void saveTimeRecord(int zoom, int gameTime)
   {
      // The old store is deleted first, ignoring any error, before the new pair is written.
      try
      {
         new RmsStore();
         RmsStore.deleteStore("time");
      }
      catch(Exception e){}
      new RmsStore("time", 1, new StringBuffer().append(zoom).append("|").append(gameTime).toString());
   }

   /**
    * The last two digits are the day, the next two the month and the rest the year, printed as
    * d/m/y without zero padding.
    */
   public static final String formatDate(int yyyymmdd)
   {
      int d = yyyymmdd % 100;
      int m = yyyymmdd / 100 % 100;
      int y = yyyymmdd / 10000;
      return new StringBuffer().append(d).append("/").append(m).append("/").append(y).toString();
   }
}

/*
 * Wraps one record store opened by name. The three-argument constructor appends one UTF-8 record
 * and closes the store at once, printing and ignoring any error. readLast decodes the record with
 * the highest ID as UTF-8 text.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// One record store of the phone, holding text records.
public final class RmsStore {
   private RecordStore store;

   public RmsStore() {
   }

   // mode 0 opens an existing store to read, mode 1 creates it when missing
   public RmsStore(String name, int mode) throws RecordStoreException {
      // With any mode other than 1, a missing store makes openRecordStore throw.
      this.store = RecordStore.openRecordStore(name, mode == 1);
   }

   public RmsStore(String name, int mode, String value) {
      try {
         this.store = RecordStore.openRecordStore(name, mode == 1);
         byte[] data = value.getBytes("UTF-8");
         this.store.addRecord(data, 0, data.length);
         this.close();
      } catch (Exception e) {
         e.printStackTrace();
         try {
            // If opening failed, store is still null and this close throws, which the catch
            // ignores.
            this.close();
         } catch (Exception closeError) {
         }
      }
   }

   public final String readLast() throws Exception {
      // getNextRecordID() - 1 is the last ID given out. On an empty store that is 0, which is not
      // a valid ID, so getRecord throws.
      return new String(this.store.getRecord(this.store.getNextRecordID() - 1), "UTF-8");
   }

   public final void close() throws RecordStoreException {
      this.store.closeRecordStore();
   }

   public static final void deleteStore(String name) throws RecordStoreException {
      RecordStore.deleteRecordStore(name);
   }
}

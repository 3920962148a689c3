/*
 * Offers renewal choices read from a resource and split on '#'. Each choice n becomes left-key
 * item -n and a numbered line in the message panel. Command -n opens a yes/no dialog, and a
 * positive n sends choice n's SMS through SmsSender. After onSuccess, update counts time while no
 * dialog is open. At connectTimeout it calls MenuScreen.checkClient, whose answer arrives in
 * onResult. onResult saves the dates only for status -4 with today not after expiry. Any other
 * answer offers to check again.
 */
package unnamed;

// The renewal screen: a choice of renewal SMS ("number(sms)syntax|label", from /data/renew.txt),
// then, after a wait, the licence is asked again.
public final class ExpiryScreen extends BaseScreen implements Listener, ResultListener {
   /**
    * The 1-based choice last picked in the left-key menu.
    */
   public int selectedIndex = 0;
   /**
    * -1 means no wait is running. From 0 up, it is the milliseconds counted since the SMS was
    * sent.
    */
   public int connectElapsed = -1;
   public int connectTimeout = 20000;
   private String[] choices;
   private TextPanel message;

   public ExpiryScreen(ScreenManager owner) {
      super(owner, "Gia h\u1ea1n");
      this.rightKey.addItem(0, "Tr\u1edf l\u1ea1i");
      this.choices = Gfx.split(new ResourceReader().read("/data/renew.txt").trim(), "#", 10);
      StringBuffer text = new StringBuffer("B\u1ea1n h\u00e3y ch\u1ecdn g\u00f3i gia h\u1ea1n trong T.ch\u1ecdn:");
      // Stops at the first null slot, so the array from split may be longer than the number of
      // choices.
      for (int i = 0; i < this.choices.length && this.choices[i] != null; i++) {
         this.leftKey.addItem(-(i + 1), this.label(i + 1));
         text.append("\n").append(i + 1).append(". ").append(this.label(i + 1));
      }
      this.message = new TextPanel(0);
      this.addWidget(this.message);
      this.focusKind(0);
      this.layout();
      this.message.setText(text.toString(), false);
   }

   private String label(int choice) {
      // Takes the text after the first '|'. For example, "A(sms)B|C" gives "C". A choice with no
      // '|' gives the whole string, because indexOf returns -1.
      return this.choices[choice - 1].substring(this.choices[choice - 1].indexOf("|") + 1);
   }

   public final void layout() {
      this.message.setPosition(2, GameSettings.softkeyHeight);
      this.message.setViewport(GameSettings.screenWidth - 6, GameSettings.screenHeight - GameSettings.titleHeight - GameSettings.softkeyHeight);
   }

   // 0: back; -n: choice n picked, to confirm; n: choice n confirmed, send its SMS
   public final void handleCommand(int command) {
      if (command == 0) {
         this.owner.popScreen();
      } else if (command < 0) {
         this.selectedIndex = -command;
         this.dialog = new ListItemRefresh(this, "G\u1eedi tin nh\u1eafn " + this.label(-command) + "?", "C\u00f3", "Kh\u00f4ng");
      } else {
         String choice = this.choices[command - 1];
         // For "A(sms)B|C", the number is A and the body is "B " followed by Gfx.loadId().
         new SmsSender(this, choice.substring(0, choice.indexOf("(sms)")), choice.substring(choice.indexOf("(sms)") + 5, choice.indexOf("|")) + " " + Gfx.loadId()).start();
      }
   }

   public final void onSuccess() {
      this.message.setText("\u0110\u00e3 g\u1eedi tin nh\u1eafn gia h\u1ea1n, b\u1ea1n vui l\u00f2ng ch\u1edd x\u00e1c nh\u1eadn.", false);
      // Starts the wait that update counts.
      this.connectElapsed = 0;
   }

   public final void onFailure() {
      this.dialog = new ItemAction(this, "G\u1eedi tin nh\u1eafn th\u1ea5t b\u1ea1i!", "OK");
   }

   public final void update(long elapsed) {
      // Time does not count while a dialog is open, so the check waits until the user has
      // dismissed it.
      if (this.connectElapsed >= 0 && this.dialog == null) {
         this.connectElapsed = (int)((long)this.connectElapsed + elapsed);
         if (this.connectElapsed >= this.connectTimeout) {
            // Reset before the call, so each successful send leads to one check only.
            this.connectElapsed = -1;
            MenuScreen.checkClient(this);
         }
      }
      super.update(elapsed);
   }

   public final void onResult(int status, int requestId, Object result) {
      this.clearDialog();
      try {
         String s = (String)result;
         // The answer starts "today#expiry#". For example, "100#130#..." gives today 100 and
         // expiry 130, and with status -4 these two numbers are saved.
         int today = Integer.parseInt(s.substring(0, s.indexOf("#")));
         s = s.substring(s.indexOf("#") + 1);
         int expiry = Integer.parseInt(s.substring(0, s.indexOf("#")));
         if (status == -4 && today <= expiry) {
            TimeRecordStore.saveTimeRecord(today, expiry);
            this.dialog = new ItemAction(this, "B\u1ea1n \u0111\u00e3 gia h\u1ea1n th\u00e0nh c\u00f4ng, h\u1ea1n d\u00f9ng \u0111\u1ebfn ng\u00e0y: " + TimeRecordStore.formatDate(expiry) + ".", "OK");
            return;
         }
      } catch (Exception e) {
      }
      // Reached on any other status, on an expiry before today, on a missing '#', on a number that
      // does not parse, or on a result that is not a String, whose ClassCastException is caught
      // above.
      this.dialog = new ListItemReset(this, "Ch\u01b0a gia h\u1ea1n \u0111\u01b0\u1ee3c, b\u1ea1n c\u00f3 mu\u1ed1n ki\u1ec3m tra l\u1ea1i kh\u00f4ng?", "C\u00f3", "Kh\u00f4ng");
   }

   public final void onPrompt(String path, String title) {
   }
}

/*
 * Holds the settings for one quote-updating run and the handling for its Stop and Back commands.
 * startWorker creates and starts a QuoteUpdater with this object as two of its arguments. Stop
 * aborts that worker; any other command returns to the screen chosen by backTarget.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ProgressForm implements CommandListener {
    private MStock midlet;
    private String symbol ="";
    private String exchanges="";
    private int count = 0;
    private QuoteUpdater worker;
    protected Command stopCommand;
    protected Command backCommand;
    /**
     * 0 returns to the holdings stock list and 1 to the portfolio category list; other values
     * change nothing on a non-Stop command.
     */
    private int backTarget =0;

    public ProgressForm(MStock mid, String sym, String dur,int freq, int trgt){
        count = freq;
        backTarget =trgt;
        midlet = mid;
        symbol = sym;
        exchanges = dur;
	    // These commands are only created here; this class does not attach them to any screen.
	    stopCommand = new Command("Stop", Command.STOP, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        
    } // ProgressForm constructor

   /** Start the worker thread. */
    public final void startWorker() {
        // Stop calls abort on worker, so startWorker must run before Stop is handled.
        worker = new QuoteUpdater(this, midlet, symbol, exchanges,  count ,this,backTarget);
        worker.start();        
    }

  //处理命令行界面
    public final void commandAction(Command c, Displayable d) {
        // Any command other than Stop is handled as a return to the caller.
        if (c == stopCommand) {
            // Stop field updating
            worker.abort();
        }
        else {
            // Return to caller
            if (backTarget==0)
               midlet.display.setCurrent(midlet.holdingsScreen.stockList);
            else if (backTarget==1) {
               // Target 1 first closes the portfolio record store.
               try {
                  midlet.portfolioScreen.currentStore.closeRecordStore();
               } catch (Exception ex) {
                  // If the close fails, the error is shown and the screen does not switch to the
                  // category list.
                  midlet.errorScreen.errorType = 1;midlet.errorScreen.showMessage(midlet.localStorageErrorMsg);
                  return;
               }
               midlet.display.setCurrent(midlet.portfolioScreen.categoryList);
            }
        }
    } // commandAction
         
   
} // ProgressForm

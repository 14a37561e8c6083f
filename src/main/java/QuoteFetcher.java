/*
 * Starts a QuoteUpdateThread for one quote request and, as a command listener, cancels it on Stop
 * and otherwise returns to the holdings list. The constructor's second argument becomes url and
 * its third becomes symbol.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class QuoteFetcher implements CommandListener
{
    
	private String url;
	private String symbol;
    private int index;
	private MStock parent;
	protected Command stopCommand;
    protected Command backCommand;
	private QuoteUpdateThread loader;
    
	public QuoteFetcher(MStock p, String s, String src, int i)
	{
		index = i;
		parent = p;	
		symbol = src;
		url = s;
        stopCommand = new Command("Stop", Command.STOP, 1);
        backCommand = new Command("Back", Command.BACK, 1);
	}
    
	public final void startFetch()
	{
		loader = new QuoteUpdateThread(this, parent, url, symbol, index, this);
		loader.start();
	}
    
	public final void commandAction(Command comm, Displayable replacement)
	{
        // Stop needs startFetch to have run first, because loader is null until then.
        if(comm == stopCommand)
        {
            loader.cancel();
        }
        else
        {
            // Any command other than Stop, including Back, goes to the holdings list.
            parent.display.setCurrent(parent.holdingsScreen.stockList);
        }
	}
    
}

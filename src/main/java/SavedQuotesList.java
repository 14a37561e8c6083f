import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;

/**
 * Shows saved quotes from the record store held by quoteScreen. The twenty parallel Vectors are
 * indexed by savedList row. That only holds while rows and Vector entries are appended in the same
 * enumeration order.
 */
public final class SavedQuotesList extends List implements CommandListener
{
    private Command backCommand;
    private Command clearCommand;
    private Command openCommand;
    private Command deleteCommand;
    private MStock parent;
    public List savedList;
    private Vector symbols;
    private Vector lastTrades;
    private Vector opens;
    private Vector changes;
    private Vector changeDirections;
    private Vector changeValues;
    private Vector changePercents;
    private Vector highs;
    private Vector lows;
    private Vector volumes;
    private Vector marketCaps;
    private Vector peRatios;
    private Vector earningsPerShares;
    private Vector dividends;
    private Vector yields;
    private Vector betas;
    private Vector week52Highs;
    private Vector week52Lows;
    private Vector exchanges;
    private Vector notes;
    private String symbolKey;
    private String name;
    private String lastTradeText;
    private String openText;
    private String changeText;
    private String changeDirectionText;
    private String changeValueText;
    private String changePercentText;
	private String highText;
	private String lowText;
	private String volumeText;
	private String marketCapText;
	private String peRatioText;
	private String earningsPerShareText;
	private String dividendText;
	private String yieldText;
	private String betaText;
	private String week52HighText;
	private String week52LowText;
	private String exchangeText;
	private String notesText;
    
	public SavedQuotesList(MStock p)
	{
		super(p.savedQuotesListTitle, Choice.IMPLICIT);
	    // The visible list is savedList, not this List itself. Commands are attached only to
	    // savedList.
	    savedList = new List(p.savedQuotesListTitle, Choice.IMPLICIT);
        parent = p;
   		
        try
		{
			// The row icon is loaded into a shared parent field. If loading fails, only a message
			// is printed and rows are appended with whatever image parent already holds.
			parent.savedListImage = Image.createImage("/savelist.png");
		}
		catch (Exception e)
		{
			System.out.println("Ouch.., ErrorForm Create Image Error...");
		}
        
		backCommand = new Command(parent.backLabel, Command.BACK, 1);
        openCommand = new Command(parent.openLabel, Command.SCREEN, 1);
        deleteCommand = new Command(parent.deleteLabel, Command.SCREEN, 2);
        clearCommand = new Command(parent.deleteAllLabel, Command.SCREEN, 3);
	    symbols = new Vector();
	    lastTrades = new Vector();
	    opens = new Vector();
	    changes = new Vector();
        changeDirections = new Vector();
	    changeValues = new Vector();
        changePercents = new Vector();
        highs = new Vector();
        lows = new Vector();
        volumes = new Vector();
        marketCaps = new Vector();
        peRatios = new Vector();
        earningsPerShares = new Vector();
        dividends = new Vector();
        yields = new Vector();
        betas = new Vector();
        week52Highs = new Vector();
        week52Lows = new Vector();
        exchanges = new Vector();
        notes = new Vector();
		savedList.addCommand(backCommand);
		savedList.addCommand(clearCommand);
        savedList.addCommand(deleteCommand);
        savedList.addCommand(openCommand);
		savedList.setCommandListener(this);
	}
    
	public final void loadRecords()
	{
		RecordEnumeration inner = null;
		ByteArrayInputStream inputStream = null;
		DataInputStream in = null;
		int i;
		int p;
        // Every Vector is cleared together, so indices stay aligned after reloading.
        symbols.removeAllElements();
        lastTrades.removeAllElements();
        opens.removeAllElements();
        changes.removeAllElements();
        changeDirections.removeAllElements();
        changeValues.removeAllElements();
        changePercents.removeAllElements();
        highs.removeAllElements();
        lows.removeAllElements();
        volumes.removeAllElements();
        marketCaps.removeAllElements();
        peRatios.removeAllElements();
        earningsPerShares.removeAllElements();
        dividends.removeAllElements();
        yields.removeAllElements();
        betas.removeAllElements();
        week52Highs.removeAllElements();
        week52Lows.removeAllElements();
        exchanges.removeAllElements();
        notes.removeAllElements();
		while(size() > 0) 
        {
            // Clean this list.
			delete(0);
		}
		savedList.deleteAll();
		
        try 
		{        
			inner = parent.quoteScreen.store.enumerateRecords(null, null, false);
			// An empty store shows the "all deleted" alert and leaves the list empty.
			if(inner.numRecords() < 1)
			{
				// Empty list.
                parent.showAlert(parent.successMsg, parent.allDeletedMsg, 0);
				inner.destroy();
				return;
			}
            
			// The enumeration is unordered (null comparator), so row order follows the record
			// store's own order. deleteCommand counts on walking it in that same order.
			for(i=1;i<=inner.numRecords();i++)
			{
				byte[] record = inner.nextRecord();
				inputStream = new ByteArrayInputStream(record);
				in = new DataInputStream(inputStream);
                
				// Each record is one UTF string of 21 fields separated by "|": name, then symbol
				// key, then 19 quote fields, with notes last. A missing separator makes indexOf
				// return -1, substring throws, and the whole load ends in the storage error
				// screen.
				String str = in.readUTF(); 
                int j = str.indexOf('|');
				name = (String)str.substring(0,j);
				p = j + 1;
				
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                symbolKey = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                lastTradeText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                openText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                changeText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                changeDirectionText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                changeValueText = (String)str.substring(0,j);
				p = j + 1;
				
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                changePercentText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                highText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                lowText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                volumeText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                marketCapText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                peRatioText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                earningsPerShareText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                dividendText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                yieldText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                betaText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                week52HighText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                week52LowText = (String)str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                exchangeText = (String)str.substring(0,j);
				p = j + 1;
                
				// The last field takes the rest of the string, so notes may contain "|".
				notesText = str.substring(p, str.length());
                
                symbols.addElement(symbolKey);
                lastTrades.addElement(lastTradeText);
                opens.addElement(openText);
                changes.addElement(changeText);
                changeDirections.addElement(changeDirectionText);
                changeValues.addElement(changeValueText);
                changePercents.addElement(changePercentText);
                highs.addElement(highText);
                lows.addElement(lowText);
                volumes.addElement(volumeText);
                marketCaps.addElement(marketCapText);
                peRatios.addElement(peRatioText);
                earningsPerShares.addElement(earningsPerShareText);
                dividends.addElement(dividendText);
                yields.addElement(yieldText);
                betas.addElement(betaText);
                week52Highs.addElement(week52HighText);
                week52Lows.addElement(week52LowText);
                exchanges.addElement(exchangeText);
                notes.addElement(notesText);
                
                // The row text is the name field, and QuoteDetail expects it to contain "-".
                savedList.append(name, parent.savedListImage);
		
                inputStream.reset();
			}
			// Only the last record's streams are closed here. If the store is empty, the earlier
			// return skips this.
			inputStream.close();
			in.close();
			inner.destroy();
		}
		catch (Exception e) 
		{
			if(inner != null) inner.destroy();
			parent.errorScreen.errorType = 0;
			parent.errorScreen.showMessage(parent.localStorageErrorMsg);
			return;        
		}
	}
    
	public final void commandAction(Command comm, Displayable replacement)
	{
		// The select action counts only when it comes from savedList. The open command works from
		// any screen it is attached to.
		if((comm == SELECT_COMMAND && replacement == savedList) || comm == openCommand)
		{
			// The detail screen is created lazily and stored on parent for reuse.
			if(parent.quoteDetailScreen == null)
            {
				parent.quoteDetailScreen = new QuoteDetail(parent);
            }
			// An empty list, such as after its last item is deleted, has no row to open.
			if(savedList.size() == 0)
			{
				return;
			}
			int selIndex = savedList.getSelectedIndex();
			String str = savedList.getString(selIndex);
			if(parent.oneLineMode == false)
			{
				// The symbol key goes first as the "exch" argument, and the row text second for
				// the "-" split.
				parent.quoteDetailScreen.populateSeparated((String)symbols.elementAt(selIndex), str, (String)lastTrades.elementAt(selIndex), (String)opens.elementAt(selIndex), (String)changes.elementAt(selIndex), (String)changeDirections.elementAt(selIndex), (String)changeValues.elementAt(selIndex), (String)changePercents.elementAt(selIndex), (String)highs.elementAt(selIndex), (String)lows.elementAt(selIndex), (String)volumes.elementAt(selIndex), (String)marketCaps.elementAt(selIndex), (String)peRatios.elementAt(selIndex), (String)earningsPerShares.elementAt(selIndex), (String)dividends.elementAt(selIndex), (String)yields.elementAt(selIndex), (String)betas.elementAt(selIndex), (String)week52Highs.elementAt(selIndex), (String)week52Lows.elementAt(selIndex), (String)exchanges.elementAt(selIndex), (String)notes.elementAt(selIndex));
			}
			else
			{
                parent.quoteDetailScreen.populate((String)symbols.elementAt(selIndex), str, (String)lastTrades.elementAt(selIndex), (String)opens.elementAt(selIndex), (String)changes.elementAt(selIndex), (String)changeDirections.elementAt(selIndex), (String)changeValues.elementAt(selIndex), (String)changePercents.elementAt(selIndex), (String)highs.elementAt(selIndex), (String)lows.elementAt(selIndex), (String)volumes.elementAt(selIndex), (String)marketCaps.elementAt(selIndex), (String)peRatios.elementAt(selIndex), (String)earningsPerShares.elementAt(selIndex), (String)dividends.elementAt(selIndex), (String)yields.elementAt(selIndex), (String)betas.elementAt(selIndex), (String)week52Highs.elementAt(selIndex), (String)week52Lows.elementAt(selIndex), (String)exchanges.elementAt(selIndex), (String)notes.elementAt(selIndex));
			}
            
		}
		else
		{
			if(comm == clearCommand)
			{
				if(parent.quoteScreen.store != null)
				{
					try 
					{
						savedList.deleteAll();
                        RecordEnumeration inner;
						inner = parent.quoteScreen.store.enumerateRecords(null, null, false);
						// The loop counts with numRecords, which is re-read on each pass while
						// records are deleted, so it may stop before every record is removed.
						for(int i=1;i<=inner.numRecords();i++)
						{
							int id = inner.nextRecordId();
							parent.quoteScreen.store.deleteRecord(id);
						}
						inner.destroy();
                        parent.showAlert(parent.successMsg, parent.allDeletedMsg, 0);
					}
					catch (Exception e) 
					{
						parent.errorScreen.errorType = 0;
						parent.errorScreen.showMessage(parent.localStorageErrorMsg);
					}
				}
			}
			else
			{
				if(comm == deleteCommand)
				{
					if(parent.quoteScreen.store != null)
					{
						try 
						{
							// The Nth list row is taken to be the Nth record in a fresh
							// enumeration. This only holds if the store yields records in the same
							// order as the load did.
							int tod = savedList.getSelectedIndex();
							savedList.delete(tod);
							RecordEnumeration inner;
							inner = parent.quoteScreen.store.enumerateRecords(null, null, false);
							for(int i=0;i<tod;i++)
							{
								inner.nextRecordId();
							}
							int id = inner.nextRecordId();
							parent.quoteScreen.store.deleteRecord(id);
							inner.destroy();
							// Reloading rebuilds the Vectors so their indices match the rows again
							// after the delete.
							loadRecords();
                            parent.display.setCurrent(parent.savedQuotesScreen.savedList);
						}
						catch (Exception e) 
						{
							parent.errorScreen.errorType = 0;
							parent.errorScreen.showMessage(parent.localStorageErrorMsg);
						}
					}
				}
                else
                {
                    if(comm == backCommand)
					{
                        parent.display.setCurrent(parent.mainScreen);
					}
                }
			}
		}	    
	}
}

/*
 * Reads every record of the parent's quote record store into twenty parallel Vectors, plus one row
 * per record in savedList, and lets the user open, delete or clear those records. loadRecords
 * splits each record string on "|" and adds its fields at the same index in every Vector, and its
 * label as the row at that index in savedList. commandAction uses that shared index to fill
 * QuoteDetail. The delete command assumes the i-th record of a fresh store enumeration is that
 * same quote, and after a delete it reloads everything to keep them in step. The List this class
 * extends is only cleared; savedList is the screen shown.
 */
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

public final class SavedQuotesList extends List implements CommandListener
{
    private Command backCommand;
    private Command clearCommand;
    private Command openCommand;
    private Command deleteCommand;
    private MStock parent;
    /**
     * This is the screen shown, and it receives the commands; it is public because other screens
     * reach it through the parent.
     */
    public List savedList;
    /**
     * Each Vector holds one element per loaded record, all twenty at equal length and in savedList
     * row order; the row label itself is kept only as savedList's row text.
     */
    private Vector exchanges;
    private Vector names;
    private Vector lastTrades;
    private Vector tradeTimes;
    private Vector changeDirections;
    private Vector changeValues;
    private Vector changePercents;
    private Vector prevCloses;
    private Vector opens;
    private Vector bids;
    private Vector asks;
    private Vector targetEstimates;
    private Vector dayRanges;
    private Vector weekRanges;
    private Vector volumes;
    private Vector avgVolumes;
    private Vector marketCaps;
    private Vector peRatios;
    private Vector epsValues;
    private Vector dividends;
    /**
     * These hold the record being parsed; each record overwrites them before its values are added
     * to the Vectors.
     */
    private String exchangeText;
    private String label;
    private String nameText;
    private String lastTradeText;
    private String tradeTimeText;
    private String changeDirectionText;
    private String changeValueText;
    private String changePercentText;
	private String prevCloseText;
	private String openText;
	private String bidText;
	private String askText;
	private String targetEstimateText;
	private String dayRangeText;
	private String weekRangeText;
	private String volumeText;
	private String avgVolumeText;
	private String marketCapText;
	private String peRatioText;
	private String epsText;
	private String dividendText;
    
	public SavedQuotesList(MStock p)
	{
		// This List gets the same title but no commands or listener; the separate savedList
		// created next is the one configured.
		super(p.savedQuotesListTitle, Choice.IMPLICIT);
	    savedList = new List(p.savedQuotesListTitle, Choice.IMPLICIT);
        parent = p;
   		
        try
		{
			// A failed load only prints a message and leaves parent.savedListImage as it was;
			// List.append accepts a null image, so the rows still appear.
			parent.savedListImage = Image.createImage("/savelist.png");
		}
		catch (Exception e)
		{
			System.out.println("Ouch.., ErrorForm Create Image Error...");
		}
        
		// Open, delete and clear share the SCREEN type, so their priorities 1, 2 and 3 set their
		// order among the device's commands.
		backCommand = new Command(parent.backLabel, Command.BACK, 1);
        openCommand = new Command(parent.openLabel, Command.SCREEN, 1);
        deleteCommand = new Command(parent.deleteLabel, Command.SCREEN, 2);
        clearCommand = new Command(parent.deleteAllLabel, Command.SCREEN, 3);
	    exchanges = new Vector();
	    names = new Vector();
	    lastTrades = new Vector();
	    tradeTimes = new Vector();
        changeDirections = new Vector();
	    changeValues = new Vector();
        changePercents = new Vector();
        prevCloses = new Vector();
        opens = new Vector();
        bids = new Vector();
        asks = new Vector();
        targetEstimates = new Vector();
        dayRanges = new Vector();
        weekRanges = new Vector();
        volumes = new Vector();
        avgVolumes = new Vector();
        marketCaps = new Vector();
        peRatios = new Vector();
        epsValues = new Vector();
        dividends = new Vector();
		savedList.addCommand(backCommand);
		savedList.addCommand(clearCommand);
        savedList.addCommand(deleteCommand);
        savedList.addCommand(openCommand);
		// Commands from savedList arrive here with savedList as the displayable, which the select
		// test in commandAction checks.
		savedList.setCommandListener(this);
	}
    
	/**
	 * Rebuilds all state from the store. Every Vector, this List and savedList are emptied first,
	 * so a call after any change to the store leaves no stale rows. It needs
	 * parent.quoteScreen.store to be usable; otherwise the exception path shows the storage error.
	 */
	public final void loadRecords()
	{
		RecordEnumeration inner = null;
		ByteArrayInputStream inputStream = null;
		DataInputStream in = null;
		int i;
		int p;
        exchanges.removeAllElements();
        names.removeAllElements();
        lastTrades.removeAllElements();
        tradeTimes.removeAllElements();
        changeDirections.removeAllElements();
        changeValues.removeAllElements();
        changePercents.removeAllElements();
        prevCloses.removeAllElements();
        opens.removeAllElements();
        bids.removeAllElements();
        asks.removeAllElements();
        targetEstimates.removeAllElements();
        dayRanges.removeAllElements();
        weekRanges.removeAllElements();
        volumes.removeAllElements();
        avgVolumes.removeAllElements();
        marketCaps.removeAllElements();
        peRatios.removeAllElements();
        epsValues.removeAllElements();
        dividends.removeAllElements();
		while(size() > 0) 
        {
            // Clean this list.
			delete(0);
		}
		savedList.deleteAll();
		
        try 
		{        
			// With no filter, no comparator and no live updates, the order is whatever the store's
			// enumeration yields.
			inner = parent.quoteScreen.store.enumerateRecords(null, null, false);
			// With no records, the lists stay empty and the all-deleted success alert is shown;
			// this also happens when a delete removes the last record.
			if(inner.numRecords() < 1)
			{
				// Empty list.
                parent.showAlert(parent.successMsg, parent.allDeletedMsg, 0);
				inner.destroy();
				return;
			}
            
			// Runs numRecords times, taking the next record on each pass, so row and Vector
			// indexes follow the enumeration order.
			for(i=1;i<=inner.numRecords();i++)
			{
				byte[] record = inner.nextRecord();
				inputStream = new ByteArrayInputStream(record);
				in = new DataInputStream(inputStream);
                
				// Each record is one UTF string of 21 fields separated by "|": the row label, the
				// exchange, the name, then 18 quote fields, with the dividend last. A missing
				// separator makes indexOf return -1, substring throws, and the whole load ends in
				// the storage error screen.
				String str = in.readUTF(); 
                // Each step takes the text before the first "|" and then drops that text and the
                // "|": "abc-1|none|Name|..." gives label "abc-1" and leaves "none|Name|..." for
                // the exchange.
                int j = str.indexOf('|');
				label = str.substring(0,j);
				p = j + 1;
				
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                exchangeText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                nameText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                lastTradeText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                tradeTimeText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                changeDirectionText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                changeValueText = str.substring(0,j);
				p = j + 1;
				
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                changePercentText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                prevCloseText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                openText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                bidText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                askText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                targetEstimateText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                dayRangeText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                weekRangeText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                volumeText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                avgVolumeText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                marketCapText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                peRatioText = str.substring(0,j);
				p = j + 1;
                
                str = str.substring(p, str.length());
                j = str.indexOf('|');
                // Unlike the earlier steps, str is not shortened after eps; the p kept here skips
                // eps and its "|" when the dividend is cut below.
                epsText = str.substring(0,j);
				p = j + 1;
                
				// The last field takes the rest of the string, so the dividend may contain "|".
				dividendText = str.substring(p, str.length());
                
                // All twenty adds happen only after the whole record has parsed, so a record that
                // fails adds nothing and the Vectors stay equal in length.
                exchanges.addElement(exchangeText);
                names.addElement(nameText);
                lastTrades.addElement(lastTradeText);
                tradeTimes.addElement(tradeTimeText);
                changeDirections.addElement(changeDirectionText);
                changeValues.addElement(changeValueText);
                changePercents.addElement(changePercentText);
                prevCloses.addElement(prevCloseText);
                opens.addElement(openText);
                bids.addElement(bidText);
                asks.addElement(askText);
                targetEstimates.addElement(targetEstimateText);
                dayRanges.addElement(dayRangeText);
                weekRanges.addElement(weekRangeText);
                volumes.addElement(volumeText);
                avgVolumes.addElement(avgVolumeText);
                marketCaps.addElement(marketCapText);
                peRatios.addElement(peRatioText);
                epsValues.addElement(epsText);
                dividends.addElement(dividendText);
                
                // The row text is the label field, and QuoteDetail expects it to contain "-".
                savedList.append(label, parent.savedListImage);
		
                inputStream.reset();
			}
			inputStream.close();
			in.close();
			inner.destroy();
		}
		catch (Exception e) 
		{
			// Records parsed before the failure stay in the Vectors and savedList, so a partial
			// list remains loaded.
			if(inner != null) inner.destroy();
			parent.errorScreen.errorType = 0;
			parent.errorScreen.showMessage(parent.localStorageErrorMsg);
			return;        
		}
	}
    
	public final void commandAction(Command comm, Displayable replacement)
	{
		// A select counts only when it comes from savedList; the open command is accepted from any
		// displayable that uses this listener.
		if((comm == SELECT_COMMAND && replacement == savedList) || comm == openCommand)
		{
			// QuoteDetail is created on the first open and reused for later ones.
			if(parent.quoteDetailScreen == null)
            {
				parent.quoteDetailScreen = new QuoteDetail(parent);
            }
			// An empty list, such as after its last item is deleted, has no row to open.
			if(savedList.size() == 0)
			{
				return;
			}
			// selIndex indexes both savedList and every Vector, which holds because loadRecords
			// fills them in the same order.
			int selIndex = savedList.getSelectedIndex();
			String str = savedList.getString(selIndex);
			// oneLineMode picks the layout: true puts label and value on one row, and false uses
			// the two-row layout.
			if(parent.oneLineMode == false)
			{
				// The exchange goes first, and the row text second for the "-" split.
				parent.quoteDetailScreen.populateSeparated((String)exchanges.elementAt(selIndex), str, (String)names.elementAt(selIndex), (String)lastTrades.elementAt(selIndex), (String)tradeTimes.elementAt(selIndex), (String)changeDirections.elementAt(selIndex), (String)changeValues.elementAt(selIndex), (String)changePercents.elementAt(selIndex), (String)prevCloses.elementAt(selIndex), (String)opens.elementAt(selIndex), (String)bids.elementAt(selIndex), (String)asks.elementAt(selIndex), (String)targetEstimates.elementAt(selIndex), (String)dayRanges.elementAt(selIndex), (String)weekRanges.elementAt(selIndex), (String)volumes.elementAt(selIndex), (String)avgVolumes.elementAt(selIndex), (String)marketCaps.elementAt(selIndex), (String)peRatios.elementAt(selIndex), (String)epsValues.elementAt(selIndex), (String)dividends.elementAt(selIndex));
			}
			else
			{
                parent.quoteDetailScreen.populate((String)exchanges.elementAt(selIndex), str, (String)names.elementAt(selIndex), (String)lastTrades.elementAt(selIndex), (String)tradeTimes.elementAt(selIndex), (String)changeDirections.elementAt(selIndex), (String)changeValues.elementAt(selIndex), (String)changePercents.elementAt(selIndex), (String)prevCloses.elementAt(selIndex), (String)opens.elementAt(selIndex), (String)bids.elementAt(selIndex), (String)asks.elementAt(selIndex), (String)targetEstimates.elementAt(selIndex), (String)dayRanges.elementAt(selIndex), (String)weekRanges.elementAt(selIndex), (String)volumes.elementAt(selIndex), (String)avgVolumes.elementAt(selIndex), (String)marketCaps.elementAt(selIndex), (String)peRatios.elementAt(selIndex), (String)epsValues.elementAt(selIndex), (String)dividends.elementAt(selIndex));
			}
            
		}
		else
		{
			if(comm == clearCommand)
			{
				// With no store, nothing happens: nothing is deleted and no alert is shown.
				if(parent.quoteScreen.store != null)
				{
					try 
					{
						// The rows are removed before the records, so if a delete fails part way,
						// the list is already empty while some records remain, and the next
						// loadRecords brings them back. The Vectors keep their old contents, but
						// open returns early on an empty list.
						savedList.deleteAll();
                        RecordEnumeration inner;
						inner = parent.quoteScreen.store.enumerateRecords(null, null, false);
						// The enumeration does not track changes, so deleting records inside the
						// loop neither changes numRecords nor skips ids.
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
							// On an empty list getSelectedIndex gives -1, delete throws, and the
							// storage error is shown instead.
							int tod = savedList.getSelectedIndex();
							savedList.delete(tod);
							RecordEnumeration inner;
							inner = parent.quoteScreen.store.enumerateRecords(null, null, false);
							// Skips tod ids to reach the record at the row's position: for the
							// third row tod is 2, so two ids are skipped and the third is deleted.
							// This relies on the enumeration order matching the order loadRecords
							// used.
							for(int i=0;i<tod;i++)
							{
								inner.nextRecordId();
							}
							int id = inner.nextRecordId();
							parent.quoteScreen.store.deleteRecord(id);
							inner.destroy();
							// The row delete above did not shift the Vectors; reloading rebuilds
							// them so their indexes match savedList again.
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
                        // Back goes to the parent's main screen, not to the screen shown before.
                        parent.display.setCurrent(parent.mainScreen);
					}
                }
			}
		}	    
	}
}

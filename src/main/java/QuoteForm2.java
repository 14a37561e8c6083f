/*
 * Shows one stock quote as rows of an implicit List, keeps the shown values in fields, and acts on
 * the list's commands. The constructor loads row icons into the parent object, opens the
 * saved-items record store, copies records over from a legacy store when the parent's version
 * value is "25", and builds the list with its six commands and a ticker. One of the four show
 * methods clears the list, stores the quote values, appends a row for each value that is not "N/A"
 * and makes the list current. commandAction then reads those stored values to save a record, start
 * headline loading through ResultList, or build chart requests for ChartImageLoader. The state
 * field and the parent's screens decide where Back and error messages lead.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;


// Displays quote details in a list and handles the list commands
// (headlines, save, daily / 5 day / 1 year charts)
public final class QuoteForm2 extends Form implements CommandListener  {
	
    /**
     * The parent object supplies every label, icon, the display, the error screen and the other
     * screens; the constructor also writes the loaded row icons back into it, so the show methods
     * read them from there.
     */
    private MStock stock; 
    /**
     * Quote values from the most recent show method call. Every show method overwrites them before
     * drawing, and commandAction reads them later to build saved records and request URLs, so they
     * must be set before any command runs. The text "N/A" marks an absent value throughout.
     */
    private String exchange;
    private String symbol;
    private String name;
    private String lastTrade;
    private String tradeTime;
    /**
     * Expected to be "Up", "Down" or "nochange". When any of the three change values is "N/A", the
     * show methods replace them with " ", "N/A" and " ", and those replacements are what a later
     * Save writes.
     */
    private String changeDirection;
    private String changeAmount;
    private String changeSuffix;
    private String preClose;
    private String open;
    private String bid;
    private String ask;
    private String yTargetEstimate;
    private String dayRange;
    private String weekRange;
    private String volume;
    private String avgVolume;
    private String marketCap;
    private String peRatio;
    private String eps;
    private String dividend;
    /**
     * Only the two extended show methods set these three. They appear under the return, net-assets
     * and yield labels, and they are not part of the record that Save writes.
     */
    private String marketValue;
    private String volumeValue;
    private String estimateValue;
    /**
     * Loader for the chart that was requested last. Each chart command builds a new one and starts
     * its download, replacing the previous reference.
     */
    private ChartImageLoader chart;
    /**
     * Headline list, created the first time headlines are requested and reused after that, so
     * later requests only clear its rows.
     */
    private ResultList news = null;
    
    /**
     * Chooses the target of Back: 0 returns to the main screen and 1 to the holdings list. Other
     * code can set it because it is protected.
     */
    protected int state = 0;
    
    /**
     * The list that is actually shown. The show methods rebuild its rows and make it current; this
     * Form's own title is never displayed by the code here.
     */
    protected List quoteList;
      
    /**
     * Scrolls the quote name above the list. It starts empty and each show method sets it to the
     * name before the list is displayed.
     */
    private Ticker ticker;

    /**
     * Back returns to the screen chosen by state. The other five commands act on the stored quote,
     * and commandAction tells them apart by reference.
     */
    private Command backCommand;
    private Command saveCommand;
    private Command dailyChartCommand;
    private Command fiveDayChartCommand;
    private Command yearChartCommand;
    private Command newsCommand;
    
    /** RecordStore stores saved items. */
    public RecordStore store;
    
    /** Name of the store holding saved items. */
    private String oldStoreName = "MF30SaveItem";
    /**
     * Open only while the constructor migrates legacy records, and closed straight after, whatever
     * the outcome.
     */
    private RecordStore oldStore;
    /**
     * The store read from during migration. It is deleted only when the copy succeeded or the
     * store was empty.
     */
    private String legacyStoreName = "MF25SaveItem";
    /**
     * Class constructor that is initialized from the MStock application.
     * Reference is passed to be able to set up commands callbacks.
     */
    public QuoteForm2(MStock parent) {
        // The title is passed to Form, but the quote rows go into quoteList, which carries the
        // same title.
        super(parent.quoteDetailTitle);
        stock = parent;

        // A single try covers every load, so the first resource that fails to load skips all the
        // loads after it. The parent image fields that were skipped keep their previous values,
        // and the failure is only printed to standard output.
        try{
            stock.upImage = Image.createImage("/up.png");
            stock.downImage = Image.createImage("/down.png");
            stock.lastTradeImage = Image.createImage("/lasttrade.png"); 
            stock.tradeTimeImage = Image.createImage("/tradetime.png"); 
            stock.noChangeImage = Image.createImage("/nochange.png");
            stock.prevCloseImage = Image.createImage("/preclose.png");
            stock.openImage = Image.createImage("/open.png");
            stock.bidImage = Image.createImage("/bid.png"); 
            stock.askImage = Image.createImage("/ask.png"); 
            stock.targetEstImage = Image.createImage("/ytargetest.png");
            stock.dayRangeImage = Image.createImage("/dayrange.png");
            stock.weekRangeImage = Image.createImage("/weekrange.png"); 
            stock.volumeImage = Image.createImage("/volumn.png"); 
            stock.avgVolumeImage = Image.createImage("/avgvolumn.png");
            stock.marketCapImage = Image.createImage("/marketcap.png");
            stock.peImage = Image.createImage("/pe.png"); 
            stock.epsImage = Image.createImage("/eps.png"); 
            stock.dividendImage = Image.createImage("/div.png");
            stock.exchangeImage = Image.createImage("/bid_temp.png");
            Image.createImage("/shares.png");
            stock.marketValueImage = Image.createImage("/marketval.png");
        }
        catch(Exception ex){
            System.out.println("Ouch.., ErrorForm Create Image Error...");            
        }
        
        // open (or create) the saved items store
        store = openStore(oldStoreName);
        
        // perform version upgrade adjustment
        if(stock.versionValue.equals("25")) {
            // open legacy store
            oldStore = openStore(legacyStoreName);
            
            // copy existing items
            boolean migrated = false;
            // An empty legacy store counts as migrated without calling migrateRecords, because the
            // || operator stops early. If the legacy store failed to open, oldStore is null and
            // this call throws. The catch then shows the storage error and migrated stays false,
            // so the legacy store is kept.
            try {
                migrated = oldStore.getNumRecords() < 1 || migrateRecords();
            } catch (Exception ex) {
                // In this class, error type 0 always goes with the local storage message and type
                // 2 with the invalid symbol message.
                stock.errorScreen.errorType = 0;
                stock.errorScreen.showMessage(stock.localStorageErrorMsg);
            }
            
            // close legacy store
            closeStore(oldStore);
            
            // delete the old store
            try {
                // The legacy store is kept when migration failed, so the records it still holds
                // are not lost.
                if (migrated) RecordStore.deleteRecordStore(legacyStoreName);
            } catch (Exception ex) {
                // Reached when the legacy store cannot be deleted, for example while it is still
                // open elsewhere. The migrated records stay in the current store either way.
                stock.errorScreen.errorType = 0;
                stock.errorScreen.showMessage(stock.localStorageErrorMsg);
            }
            
        }
        
        // Priorities 1 to 6 order the commands in the menu. Back uses the BACK type; the others
        // are SCREEN commands in the order headlines, save, daily, five-day and one-year chart.
        backCommand = new Command(stock.backLabel, Command.BACK, 1);
        newsCommand = new Command(stock.headlinesTitle, Command.SCREEN, 2);
        saveCommand = new Command(stock.saveLabel, Command.SCREEN, 3);
        dailyChartCommand = new Command(stock.dailyChartLabel, Command.SCREEN, 4);
        fiveDayChartCommand = new Command(stock.fiveDayChartLabel, Command.SCREEN, 5);
        yearChartCommand = new Command(stock.yearChartLabel, Command.SCREEN, 6);
        
        // IMPLICIT means that selecting a row sends List.SELECT_COMMAND to this listener.
        // commandAction treats that the same as the headlines command.
        quoteList = new List(stock.quoteDetailTitle, List.IMPLICIT);
        quoteList.addCommand(backCommand);
        quoteList.addCommand(newsCommand);
        quoteList.addCommand(saveCommand);
        quoteList.addCommand(dailyChartCommand);
        quoteList.addCommand(fiveDayChartCommand);
        quoteList.addCommand(yearChartCommand);
        // The commands are registered on quoteList rather than on this Form, so every event
        // reaches commandAction with quoteList as the Displayable.
        quoteList.setCommandListener(this);
        
        // Create the ticker and add it to the quote list
        ticker = new Ticker("");
        // The ticker belongs to the list, so it scrolls whenever the quote list is current.
        quoteList.setTicker(ticker);
    }
    
    /**
     * This copies every legacy record into the current store, one readUTF/writeUTF string per
     * record, keeping the bytes format. Only the first UTF string of each legacy record is carried
     * over. Returns false when the copy failed.
     */
    private boolean migrateRecords() {
        try {
            // Returns true at once for an empty store. Because of this, the loop below runs at
            // least once, so the input streams that are closed after it have been assigned.
            int recordCount = oldStore.getNumRecords();
            if (recordCount < 1) {
                return true;
            }
            
            // With no filter and no comparator, every record is returned, in an order the store
            // chooses. The false argument means later changes to the store are not reflected in
            // this enumeration.
            RecordEnumeration re = oldStore.enumerateRecords(null, null, false);
            
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            // One output buffer serves every record. It is reset after each add, so each new
            // record holds exactly one length-prefixed string.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Runs numRecords times and calls nextRecord once per pass; for three records, i takes
            // the values 1, 2 and 3.
            for (int i = 1; i <= re.numRecords(); i++) {
                byte[] data = re.nextRecord();
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);

                // Only the first length-prefixed string of the old record is read. Any bytes after
                // it are not carried into the new record.
                String record = null;
                
                // read data
                record = dis.readUTF();

                // write to new store
                dos.writeUTF(record);
                // Flushing ensures that everything written to the data stream is in baos before
                // toByteArray copies it. The copy holds the two-byte length followed by the
                // encoded text.
                dos.flush();
                data = baos.toByteArray();
                // Each add gives the record a new id in the current store, so records arrive in
                // the order the enumeration returned them.
                store.addRecord(data,0,data.length);
                
                // reset streams for load of next item
                baos.reset();
                // Rewinds the current input stream; the next pass builds a fresh one from the next
                // record anyway.
                bais.reset();
            }
            
            // close streams
            bais.close();
            dis.close();
            baos.close();
            dos.close();
            // Releases the enumeration's resources once every record has been copied.
            re.destroy();
        } catch (Exception ex) {
            // Any failure ends the copy: a record shorter than its stated length, a failed add, or
            // a full store. Records added before the failure stay in the current store, and
            // returning false keeps the legacy store from being deleted.
            stock.errorScreen.errorType = 0;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
            return false;
        }
        return true;
    }
    
    // open a store with the passed name, creating it if needed
    private RecordStore openStore(String storeName) {
        RecordStore store = null;
        try {
            // The true argument creates the store when it does not exist yet. On failure the error
            // screen is shown and null is returned, so store or oldStore can be null afterwards.
            store =  RecordStore.openRecordStore(storeName, true);
            return store;
        } catch (Exception ex) {
            stock.errorScreen.errorType = 0;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
        }
        return null;
    }
    
    // closes the passed store
    public final void closeStore(RecordStore recordStore) {
        try {
            // Every exception is caught here and shown as the storage error, including the one a
            // null store produces, so callers never see it.
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            stock.errorScreen.errorType = 0;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg); 
        }
    }
    
    /**
     * Renders the given quote fields in the list, label and value
     * in the same row.
     */
    public final void showQuote(String oldSymbol,
                                String tradeDate,
                                String exchangeName,
                                String symbolValue,
                                String quoteName,
                                String quoteTrade,
                                String quoteTradeTime,
                                String quoteChangeDir,
                                String quoteChangeAmount,
                                String quoteChangeSuffix,
                                String quotePreClose,
                                String quoteOpen,
                                String quoteBid,
                                String quoteAsk,
                                String quoteTradeEstValue,
                                String quoteDayRange,
                                String quoteWeekRange,
                                String quoteVolume,
                                String quoteAvgVol,
                                String quoteMktCap,
                                String quotePeRatio,
                                String quoteEpsValue,
                                String quoteDividend) {
        // Each value is kept in its field so that Save, the chart commands and the headline
        // command can use it after the list is shown.
        exchange = exchangeName;
        symbol = symbolValue;
        name = quoteName;
        lastTrade = quoteTrade;
        tradeTime = quoteTradeTime;
        changeDirection = quoteChangeDir;
        changeAmount = quoteChangeAmount;
        changeSuffix = quoteChangeSuffix;
        preClose = quotePreClose;
        open = quoteOpen;
        bid = quoteBid;
        ask = quoteAsk;
        yTargetEstimate = quoteTradeEstValue;
        dayRange = quoteDayRange;
        weekRange = quoteWeekRange;
        volume = quoteVolume;
        avgVolume = quoteAvgVol;
        marketCap = quoteMktCap;
        peRatio = quotePeRatio;
        eps = quoteEpsValue;
        dividend = quoteDividend;

        // remove current items
        if(quoteList.size() > 0)
        {
            // Clears the rows of any earlier quote, so the list holds only the rows appended
            // below.
            quoteList.deleteAll();
        }
        
        // A name of "N/A" skips the heading row but still draws the rest. A name whose trimmed
        // text is "Invalid Ticker Symbol" shows only that text and returns. The fields are already
        // set at that point, so the later commands can see the name and refuse the symbol.
        if (!name.equals("N/A")) {
            String tempName = name.trim();
            if (!tempName.equals("Invalid Ticker Symbol")) {
                // A leading caret marks an index and changes only the row label. The symbol is
                // upper-cased, so "^abc" appears as "Index: ^ABC".
                if(symbol.startsWith("^")) {
                    quoteList.append("Index: " + symbol.toUpperCase(),stock.businessImage);
                } else {
                    // Both outcomes of this default-exchange test append the same Symbol row.
                    if(stock.defaultExchange.equals("NA")) {
                        quoteList.append("Symbol: " + symbol.toUpperCase(),stock.businessImage);
                    } else {
                        quoteList.append("Symbol: " + symbol.toUpperCase(),stock.businessImage);
                    }
                }
            } else {
                // show the error text as the only row
                quoteList.append(tempName,stock.businessImage);
                
                // start ticker scrolling
                ticker.setString(name);
                
                // display the current list with quote
                stock.display.setCurrent(quoteList);
                
                // Returning here skips the ticker update below and every value row; the ticker was
                // already set just above.
                return;
            }
        }
        
        // start ticker scrolling
        ticker.setString(name);
        
        // The stored exchange is replaced by the parent's exchangeName result, and that mapped
        // value is what a later Save writes. A result of "none" leaves the exchange row out.
        exchange = stock.exchangeName(exchange);
        if(!exchange.equals("none")){
            quoteList.append("Exchange: " + exchange,stock.exchangeImage);
        }
        if (!lastTrade.equals("N/A")) {
            // check for index or NAV as row labels need to change
            if(lastTrade.startsWith("I") || lastTrade.startsWith("N")) {
                if(lastTrade.startsWith("I")) {
                    quoteList.append("Index Value: ",stock.lastTradeImage);
                    quoteList.append(lastTrade.substring(1),null);
                } else if ( lastTrade.startsWith("N")) {
                    quoteList.append("Net Asset Value: ",stock.lastTradeImage);
                    quoteList.append(lastTrade.substring(1),null);
                }
            } else {
                quoteList.append("Last Trade: ",stock.lastTradeImage);
                quoteList.append(lastTrade,null);
            }
        }
        // The label comes from the parent, and the value is appended after it in the same row.
        if (!tradeTime.equals("N/A")) {
          quoteList.append(stock.tradeTimeLabel + tradeTime,stock.tradeTimeImage);
        }
        // All three change parts must be present. "Up" puts a plus sign before the amount, "Down"
        // a minus sign, and "nochange" uses the other label with no sign; any other direction adds
        // no row. For example, "Up", "1.25" and "%" give changeLabel followed by "+1.25%".
        if (!changeDirection.equals("N/A") && !changeAmount.equals("N/A") && !changeSuffix.equals("N/A")) {
                if(changeDirection.equals("Up"))
                {
                    quoteList.append(stock.changeLabel  + "+" + changeAmount + changeSuffix,stock.upImage);
                }
                else if(changeDirection.equals("Down"))
                {
                    quoteList.append(stock.changeLabel + "-" + changeAmount + changeSuffix,stock.downImage);
                }
                else if (changeDirection.equals("nochange"))
                {
                    quoteList.append(stock.changeValueLabel + changeAmount + changeSuffix,stock.noChangeImage);
                }
        } else {
            // Replacing all three change values here means a saved record carries " ", "N/A" and "
            // " in the change slots, rather than a mix of real values and "N/A".
            changeDirection = " ";
            changeAmount = "N/A";
            changeSuffix = " ";
        }
        // Each remaining value appears only when it is not "N/A", so the number of rows varies
        // from quote to quote. The order of these checks is the order of the rows on screen.
        if (!preClose.equals("N/A")) {
            quoteList.append(stock.prevCloseLabel + preClose,stock.prevCloseImage);
        }
        if (!open.equals("N/A")) {
            quoteList.append(stock.openPriceLabel + open,stock.openImage);
        }
        if (!bid.equals("N/A")) {
            quoteList.append(stock.bidLabel + bid,stock.bidImage);
        }
        if (!ask.equals("N/A")) {
            quoteList.append(stock.askLabel + ask,stock.askImage);
        }
        if (!yTargetEstimate.equals("N/A")) {
            quoteList.append(stock.targetEstLabel + yTargetEstimate,stock.targetEstImage);
        }
        if (!dayRange.equals("N/A")) {
            quoteList.append(stock.dayRangeLabel + dayRange,stock.dayRangeImage);
        }
        if (!weekRange.equals("N/A")) {
                quoteList.append(stock.weekRangeLabel + weekRange,stock.weekRangeImage);
        }
        if (!volume.equals("N/A")) {
            quoteList.append(stock.volumeLabel + volume,stock.volumeImage);
        }
        if (!avgVolume.equals("N/A")) {
            quoteList.append(stock.avgVolumeLabel + avgVolume,stock.avgVolumeImage);
        }
        if (!marketCap.equals("N/A")) {
            quoteList.append(stock.marketCapLabel + marketCap,stock.marketCapImage);
        }
        if (!peRatio.equals("N/A")) {
            quoteList.append(stock.peLabel + peRatio,stock.peImage);
        }
        if (!eps.equals("N/A")) {
            quoteList.append(stock.epsLabel + eps,stock.epsImage);
        }
        if (!dividend.equals("N/A")) {
                quoteList.append(stock.dividendLabel + dividend,stock.dividendImage);
        }
        // display the quote list
        stock.display.setCurrent(quoteList);
    }
    
    /**
     * Renders the given quote fields in the list, with the label and
     * the value in separate rows.
     */
    public final void showQuoteInline(String oldSymbol,
                                String tradeDate,
                                String exchangeName,
                                String symbolValue,
                                String quoteName,
                                String quoteTrade,
                                String quoteTradeTime,
                                String quoteChangeDir,
                                String quoteChangeAmount,
                                String quoteChangeSuffix,
                                String quotePreClose,
                                String quoteOpen,
                                String quoteBid,
                                String quoteAsk,
                                String quoteTradeEstValue,
                                String quoteDayRange,
                                String quoteWeekRange,
                                String quoteVolume,
                                String quoteAvgVol,
                                String quoteMktCap,
                                String quotePeRatio,
                                String quoteEpsValue,
                                String quoteDividend) {
        // Uses the same fields, checks and order as showQuote. Each value goes in its own row with
        // no icon, under a label row that carries the icon, so a fully filled quote takes about
        // twice as many rows.
        exchange = exchangeName;
        symbol = symbolValue;
        name = quoteName;
        lastTrade = quoteTrade;
        tradeTime = quoteTradeTime;
        changeDirection = quoteChangeDir;
        changeAmount = quoteChangeAmount;
        changeSuffix = quoteChangeSuffix;
        preClose = quotePreClose;
        open = quoteOpen;
        bid = quoteBid;
        ask = quoteAsk;
        yTargetEstimate = quoteTradeEstValue;
        dayRange = quoteDayRange;
        weekRange = quoteWeekRange;
        volume = quoteVolume;
        avgVolume = quoteAvgVol;
        marketCap = quoteMktCap;
        peRatio = quotePeRatio;
        eps = quoteEpsValue;
        dividend = quoteDividend;
        
        // remove current items
        if(quoteList.size() > 0)
        {
            // Rows from the previous quote are cleared before any new row is added, as in
            // showQuote.
            quoteList.deleteAll();
        }
        
        // Same heading rules as showQuote. An invalid symbol leaves only its trimmed text in the
        // list and returns before the ticker and value rows below.
        if (!name.equals("N/A")) {
            String tempName = name.trim();
            if (!tempName.equals("Invalid Ticker Symbol")) {
                if(symbol.startsWith("^")) {
                    quoteList.append("Index: " + symbol.toUpperCase(),stock.businessImage);
                } else {
                    if(stock.defaultExchange.equals("NA")) {
                        quoteList.append("Symbol: " + symbol.toUpperCase(),stock.businessImage);
                    } else {
                        quoteList.append("Symbol: " + symbol.toUpperCase(),stock.businessImage);
                    }
                }
            } else {
                // show the error text as the only row
                quoteList.append(tempName,stock.businessImage);
                
                // start ticker scrolling
                ticker.setString(name);
                
                // display the current list with quote
                stock.display.setCurrent(quoteList);
                
                return;
            }
        }
        
        // start ticker scrolling
        ticker.setString(name);
        
        // Mapped through the parent as in showQuote; here the mapped name goes into a second row
        // under the "Exchange: " label.
        exchange = stock.exchangeName(exchange);
        if(!exchange.equals("none")){
            quoteList.append("Exchange: ",stock.exchangeImage);
            quoteList.append(exchange,null);
        }
        if (!lastTrade.equals("N/A")) {
            // check for index or NAV as row labels need to change
            if(lastTrade.startsWith("I") || lastTrade.startsWith("N")) {
                // The prefix letter is stripped the same way as in showQuote, so "N10.5" gives a
                // "Net Asset Value: " row followed by a "10.5" row.
                if(lastTrade.startsWith("I")) {
                    quoteList.append("Index Value: ",stock.lastTradeImage);
                    quoteList.append(lastTrade.substring(1),null);
                } else if ( lastTrade.startsWith("N")) {
                    quoteList.append("Net Asset Value: ",stock.lastTradeImage);
                    quoteList.append(lastTrade.substring(1),null);
                }
            } else {
                quoteList.append("Last Trade: ",stock.lastTradeImage);
                quoteList.append(lastTrade,null);
            }
        }
        // From here on, every present value takes two rows: the label with its icon, then the bare
        // value with no icon.
        if (!tradeTime.equals("N/A")) {
          quoteList.append(stock.tradeTimeLabel,stock.tradeTimeImage);
          quoteList.append(tradeTime,null);
        }
        // Same change rule as showQuote, with the sign on the value row. For example, "Down",
        // "0.40" and "%" give the change label row, then a "-0.40%" row.
        if (!changeDirection.equals("N/A") && !changeAmount.equals("N/A") && !changeSuffix.equals("N/A")) {
                if(changeDirection.equals("Up"))
                {
                    quoteList.append(stock.changeLabel,stock.upImage);
                    quoteList.append("+" + changeAmount + changeSuffix,null);
                }
                else if(changeDirection.equals("Down"))
                {
                    quoteList.append(stock.changeLabel,stock.downImage);
                    quoteList.append("-" + changeAmount + changeSuffix,null);
                }
                else if (changeDirection.equals("nochange"))
                {
                    quoteList.append(stock.changeValueLabel,stock.noChangeImage);
                    quoteList.append(changeAmount + changeSuffix,null);
                }
        } else {
            // Same replacement as in showQuote, so the change slots of a later saved record match
            // whichever layout was used.
            changeDirection = " ";
            changeAmount = "N/A";
            changeSuffix = " ";
        }
        // Each check below skips both rows of a value that is "N/A", so label rows never appear
        // without their value.
        if (!preClose.equals("N/A")) {
            quoteList.append(stock.prevCloseLabel,stock.prevCloseImage);
            quoteList.append(preClose,null);
        }
        if (!open.equals("N/A")) {
            quoteList.append(stock.openPriceLabel,stock.openImage);
            quoteList.append(open,null);
        }
        if (!bid.equals("N/A")) {
            quoteList.append(stock.bidLabel,stock.bidImage);
            quoteList.append(bid,null);
        }
        if (!ask.equals("N/A")) {
            quoteList.append(stock.askLabel,stock.askImage);
            quoteList.append(ask,null);
        }
        if (!yTargetEstimate.equals("N/A")) {
            quoteList.append(stock.targetEstLabel,stock.targetEstImage);
            quoteList.append(yTargetEstimate,null);
        }
        if (!dayRange.equals("N/A")) {
            quoteList.append(stock.dayRangeLabel,stock.dayRangeImage);
            quoteList.append(dayRange,null);
        }
        if (!weekRange.equals("N/A")) {
                quoteList.append(stock.weekRangeLabel,stock.weekRangeImage);
                quoteList.append(weekRange,null);
        }
        if (!volume.equals("N/A")) {
            quoteList.append(stock.volumeLabel,stock.volumeImage);
            quoteList.append(volume,null);
        }
        if (!avgVolume.equals("N/A")) {
            quoteList.append(stock.avgVolumeLabel,stock.avgVolumeImage);
            quoteList.append(avgVolume,null);
        }
        if (!marketCap.equals("N/A")) {
            quoteList.append(stock.marketCapLabel,stock.marketCapImage);
            quoteList.append(marketCap,null);
        }
        if (!peRatio.equals("N/A")) {
            quoteList.append(stock.peLabel,stock.peImage);
            quoteList.append(peRatio,null);
        }
        if (!eps.equals("N/A")) {
            quoteList.append(stock.epsLabel,stock.epsImage);
            quoteList.append(eps,null);
        }
        if (!dividend.equals("N/A")) {
                quoteList.append(stock.dividendLabel,stock.dividendImage);
                quoteList.append(dividend,null);
        }
        
        // display the quote list
        stock.display.setCurrent(quoteList);
    }
    
    /**
     * Renders the given extended quote fields in the list, label and
     * value in the same row for the common fields.
     */ 
    public final void showExtendedQuote(String quoteExchange,
                                        String quoteSymbol,
                                        String quoteName,
                                        String quoteTrade,
                                        String quoteTradeTime,
                                        String quoteChangeDir,
                                        String quoteChangeAmount,
                                        String quoteChangeSuffix,
                                        String quotePreClose,
                                        String quoteOpen,
                                        String quoteBid,
                                        String quoteAsk,
                                        String quoteTradeEst,
                                        String quoteDayRange,
                                        String quoteWeekRange,
                                        String quoteVolume,
                                        String quoteAvgVol,
                                        String quoteMktCap,
                                        String quotePe,
                                        String quoteEps,
                                        String quoteDividend,
                                        String quoteMarketValue,
                                        String quoteVolumeValue,
                                        String quoteEstimateValue) {
        // Takes three more values than showQuote and lists them right after previous close. Every
        // other row follows showQuote's one-row layout, and that now includes the index and
        // net-asset-value rows.
        exchange = quoteExchange;
        symbol = quoteSymbol;
        name = quoteName;
        lastTrade = quoteTrade;
        tradeTime = quoteTradeTime;
        changeDirection = quoteChangeDir;
        changeAmount = quoteChangeAmount;
        changeSuffix = quoteChangeSuffix;
        preClose = quotePreClose;
        open = quoteOpen;
        bid = quoteBid;
        ask = quoteAsk;
        yTargetEstimate = quoteTradeEst;
        dayRange = quoteDayRange;
        weekRange = quoteWeekRange;
        volume = quoteVolume;
        avgVolume = quoteAvgVol;
        marketCap = quoteMktCap;
        peRatio = quotePe;
        eps = quoteEps;
        dividend = quoteDividend;
        marketValue = quoteMarketValue;
        volumeValue = quoteVolumeValue;
        estimateValue = quoteEstimateValue;

        // remove current items
        if(quoteList.size() > 0)
        {
            // The list is emptied before the heading and value rows are rebuilt.
            quoteList.deleteAll();
        }
        
        // Same heading and invalid-symbol handling as the other show methods. On an invalid symbol
        // the early return skips the three extended values as well.
        if (!name.equals("N/A")) {
                String tempName = name.trim();
                if (!tempName.equals("Invalid Ticker Symbol")) {
                    if(symbol.startsWith("^")) {
                        quoteList.append("Index: " + symbol.toUpperCase(),stock.businessImage);
                    } else {
                        if(stock.defaultExchange.equals("NA")) {
                            quoteList.append("Symbol: " + symbol.toUpperCase(),stock.businessImage);
                        } else {
                            quoteList.append("Symbol: " + symbol.toUpperCase(),stock.businessImage);
                        }
                    }
                } else {
                    // show the error text as the only row
                    quoteList.append(tempName,stock.businessImage);
                    
                    // start ticker scrolling
                    ticker.setString(name);
                    
                    // display the current list with quote
                    stock.display.setCurrent(quoteList);
                    
                    return;
                }
        }

        // start ticker scrolling
        ticker.setString(name);
        
        // The mapped exchange replaces the stored one and is what Save writes later; "none" hides
        // the row.
        exchange = stock.exchangeName(exchange);
        if(!exchange.equals("none")){
            quoteList.append("Exchange: " + exchange,stock.exchangeImage);
        }
        if (!lastTrade.equals("N/A")) {
            // check for index or NAV as row labels need to change
            if(lastTrade.startsWith("I") || lastTrade.startsWith("N")) {
                if(lastTrade.startsWith("I")) {
                    // Label and stripped value share one row here, so "N10.5" becomes "Net Asset
                    // Value: 10.5".
                    quoteList.append("Index Value: " + lastTrade.substring(1),stock.lastTradeImage);
                } else if ( lastTrade.startsWith("N")) {
                    quoteList.append("Net Asset Value: " + lastTrade.substring(1),stock.lastTradeImage);
                }
            } else {
                quoteList.append("Last Trade: " + lastTrade,stock.lastTradeImage);
            }
        }
        if (!tradeTime.equals("N/A")) {
          quoteList.append(stock.tradeTimeLabel + tradeTime,stock.tradeTimeImage);
        }
        // Same sign rule as showQuote; a direction outside "Up", "Down" and "nochange" adds no
        // change row.
        if (!changeDirection.equals("N/A") && !changeAmount.equals("N/A") && !changeSuffix.equals("N/A")) {
                if(changeDirection.equals("Up"))
                {
                    quoteList.append(stock.changeLabel  + "+" + changeAmount + changeSuffix,stock.upImage);
                }
                else if(changeDirection.equals("Down"))
                {
                    quoteList.append(stock.changeLabel + "-" + changeAmount + changeSuffix,stock.downImage);
                }
                else if (changeDirection.equals("nochange"))
                {
                    quoteList.append(stock.changeValueLabel + changeAmount + changeSuffix,stock.noChangeImage);
                }
        } else {
            // The same placeholders as in the other show methods take the place of missing change
            // values.
            changeDirection = " ";
            changeAmount = "N/A";
            changeSuffix = " ";
        }
        if (!preClose.equals("N/A")) {
            quoteList.append(stock.prevCloseLabel + preClose,stock.prevCloseImage);
        }
        // The three extended values take two rows each even in this one-row layout. They use the
        // market-cap, volume and target-estimate icons, so those icons appear twice on a fully
        // filled screen.
        if (!marketValue.equals("N/A")) {
        	quoteList.append(stock.ytdReturnLabel,stock.marketCapImage);
        	quoteList.append(marketValue,null);
        }
        if (!volumeValue.equals("N/A")) {
        	quoteList.append(stock.netAssetsLabel,stock.volumeImage);
        	quoteList.append(volumeValue,null);
        }
        if (!estimateValue.equals("N/A")) {
        	quoteList.append(stock.yieldLabel,stock.targetEstImage);
        	quoteList.append(estimateValue,null);
        }
        // The remaining common values keep the one-row label-plus-value form and the order used by
        // showQuote.
        if (!open.equals("N/A")) {
            quoteList.append(stock.openPriceLabel + open,stock.openImage);
        }
        if (!bid.equals("N/A")) {
            quoteList.append(stock.bidLabel + bid,stock.bidImage);
        }
        if (!ask.equals("N/A")) {
            quoteList.append(stock.askLabel + ask,stock.askImage);
        }
        if (!yTargetEstimate.equals("N/A")) {
            quoteList.append(stock.targetEstLabel + yTargetEstimate,stock.targetEstImage);
        }
        if (!dayRange.equals("N/A")) {
            quoteList.append(stock.dayRangeLabel + dayRange,stock.dayRangeImage);
        }
        if (!weekRange.equals("N/A")) {
                quoteList.append(stock.weekRangeLabel + weekRange,stock.weekRangeImage);
        }
        if (!volume.equals("N/A")) {
            quoteList.append(stock.volumeLabel + volume,stock.volumeImage);
        }
        if (!avgVolume.equals("N/A")) {
            quoteList.append(stock.avgVolumeLabel + avgVolume,stock.avgVolumeImage);
        }
        if (!marketCap.equals("N/A")) {
            quoteList.append(stock.marketCapLabel + marketCap,stock.marketCapImage);
        }
        if (!peRatio.equals("N/A")) {
            quoteList.append(stock.peLabel + peRatio,stock.peImage);
        }
        if (!eps.equals("N/A")) {
            quoteList.append(stock.epsLabel + eps,stock.epsImage);
        }
        if (!dividend.equals("N/A")) {
                quoteList.append(stock.dividendLabel + dividend,stock.dividendImage);
        }
        
        // display the quote list
        stock.display.setCurrent(quoteList);
    }
    
    /**
     * Renders the given extended quote fields in the list, with the label
     * and the value in separate rows.
     */ 
    public final void showExtendedQuoteInline(String quoteExchange,
                                        String quoteSymbol,
                                        String quoteName,
                                        String quoteTrade,
                                        String quoteTradeTime,
                                        String quoteChangeDir,
                                        String quoteChangeAmount,
                                        String quoteChangeSuffix,
                                        String quotePreClose,
                                        String quoteOpen,
                                        String quoteBid,
                                        String quoteAsk,
                                        String quoteTradeEst,
                                        String quoteDayRange,
                                        String quoteWeekRange,
                                        String quoteVolume,
                                        String quoteAvgVol,
                                        String quoteMktCap,
                                        String quotePe,
                                        String quoteEps,
                                        String quoteDividend,
                                        String quoteMarketValue,
                                        String quoteVolumeValue,
                                        String quoteEstimateValue) {
        // The extended values in the two-row layout of showQuoteInline, with the three extra
        // values placed after previous close as in showExtendedQuote.
        exchange = quoteExchange;
        symbol = quoteSymbol;
        name = quoteName;
        lastTrade = quoteTrade;
        tradeTime = quoteTradeTime;
        changeDirection = quoteChangeDir;
        changeAmount = quoteChangeAmount;
        changeSuffix = quoteChangeSuffix;
        preClose = quotePreClose;
        open = quoteOpen;
        bid = quoteBid;
        ask = quoteAsk;
        yTargetEstimate = quoteTradeEst;
        dayRange = quoteDayRange;
        weekRange = quoteWeekRange;
        volume = quoteVolume;
        avgVolume = quoteAvgVol;
        marketCap = quoteMktCap;
        peRatio = quotePe;
        eps = quoteEps;
        dividend = quoteDividend;
        marketValue = quoteMarketValue;
        volumeValue = quoteVolumeValue;
        estimateValue = quoteEstimateValue;

        // remove current items
        if(quoteList.size() > 0)
        {
            // Clears the previous quote's rows before any new row is added.
            quoteList.deleteAll();
        }
        
        // Heading rules and the early return for an invalid symbol are the same as in the other
        // three show methods.
        if (!name.equals("N/A")) {
                String tempName = name.trim();
                if (!tempName.equals("Invalid Ticker Symbol")) {
                    if(symbol.startsWith("^")) {
                        quoteList.append("Index: " + symbol.toUpperCase(),stock.businessImage);
                    } else {
                        if(stock.defaultExchange.equals("NA")) {
                            quoteList.append("Symbol: " + symbol.toUpperCase(),stock.businessImage);
                        } else {
                            quoteList.append("Symbol: " + symbol.toUpperCase(),stock.businessImage);
                        }
                    }
                } else {
                    // show the error text as the only row
                    quoteList.append(tempName,stock.businessImage);
                    
                    // start ticker scrolling
                    ticker.setString(name);
                    
                    // display the current list with quote
                    stock.display.setCurrent(quoteList);
                    
                    return;
                }
        }

        // start ticker scrolling
        ticker.setString(name);
        
        // The mapped exchange is shown as a label row followed by a value row, and the mapped
        // value also replaces the stored exchange.
        exchange = stock.exchangeName(exchange);
        if(!exchange.equals("none")){
            quoteList.append("Exchange: ",stock.exchangeImage);
            quoteList.append(exchange,null);
        }
        if (!lastTrade.equals("N/A")) {
            // check for index or NAV as row labels need to change
            if(lastTrade.startsWith("I") || lastTrade.startsWith("N")) {
                if(lastTrade.startsWith("I")) {
                    quoteList.append("Index Value: ",stock.lastTradeImage);
                    quoteList.append(lastTrade.substring(1),null);
                } else if ( lastTrade.startsWith("N")) {
                    quoteList.append("Net Asset Value: ",stock.lastTradeImage);
                    quoteList.append(lastTrade.substring(1),null);
                }
            } else {
                quoteList.append("Last Trade: ",stock.lastTradeImage);
                quoteList.append(lastTrade,null);
            }
        }
        if (!tradeTime.equals("N/A")) {
          quoteList.append(stock.tradeTimeLabel,stock.tradeTimeImage);
          quoteList.append(tradeTime,null);
        }
        // Same change rule as the other layouts, with the sign on the value row and the direction
        // icon on the label row.
        if (!changeDirection.equals("N/A") && !changeAmount.equals("N/A") && !changeSuffix.equals("N/A")) {
                if(changeDirection.equals("Up"))
                {
                    quoteList.append(stock.changeLabel,stock.upImage);
                    quoteList.append("+" + changeAmount + changeSuffix,null);
                }
                else if(changeDirection.equals("Down"))
                {
                    quoteList.append(stock.changeLabel,stock.downImage);
                    quoteList.append("-" + changeAmount + changeSuffix,null);
                }
                else if (changeDirection.equals("nochange"))
                {
                    quoteList.append(stock.changeValueLabel,stock.noChangeImage);
                    quoteList.append(changeAmount + changeSuffix,null);
                }
        } else {
            // The placeholders set here are the values a later Save writes for the change slots.
            changeDirection = " ";
            changeAmount = "N/A";
            changeSuffix = " ";
        }
        if (!preClose.equals("N/A")) {
            quoteList.append(stock.prevCloseLabel,stock.prevCloseImage);
            quoteList.append(preClose,null);
        }
        // The extended values again follow previous close, each as a label row and a value row,
        // using the same borrowed icons as showExtendedQuote.
        if (!marketValue.equals("N/A")) {
        	quoteList.append(stock.ytdReturnLabel,stock.marketCapImage);
        	quoteList.append(marketValue,null);
        }
        if (!volumeValue.equals("N/A")) {
        	quoteList.append(stock.netAssetsLabel,stock.volumeImage);
        	quoteList.append(volumeValue,null);
        }
        if (!estimateValue.equals("N/A")) {
        	quoteList.append(stock.yieldLabel,stock.targetEstImage);
        	quoteList.append(estimateValue,null);
        }
        if (!open.equals("N/A")) {
            quoteList.append(stock.openPriceLabel,stock.openImage);
            quoteList.append(open,null);
        }
        if (!bid.equals("N/A")) {
            quoteList.append(stock.bidLabel,stock.bidImage);
            quoteList.append(bid,null);
        }
        if (!ask.equals("N/A")) {
            quoteList.append(stock.askLabel,stock.askImage);
            quoteList.append(ask,null);
        }
        if (!yTargetEstimate.equals("N/A")) {
            quoteList.append(stock.targetEstLabel,stock.targetEstImage);
            quoteList.append(yTargetEstimate,null);
        }
        if (!dayRange.equals("N/A")) {
            quoteList.append(stock.dayRangeLabel,stock.dayRangeImage);
            quoteList.append(dayRange,null);
        }
        if (!weekRange.equals("N/A")) {
                quoteList.append(stock.weekRangeLabel,stock.weekRangeImage);
                quoteList.append(weekRange,null);
        }
        if (!volume.equals("N/A")) {
            quoteList.append(stock.volumeLabel,stock.volumeImage);
            quoteList.append(volume,null);
        }
        if (!avgVolume.equals("N/A")) {
            quoteList.append(stock.avgVolumeLabel,stock.avgVolumeImage);
            quoteList.append(avgVolume,null);
        }
        if (!marketCap.equals("N/A")) {
            quoteList.append(stock.marketCapLabel,stock.marketCapImage);
            quoteList.append(marketCap,null);
        }
        if (!peRatio.equals("N/A")) {
            quoteList.append(stock.peLabel,stock.peImage);
            quoteList.append(peRatio,null);
        }
        if (!eps.equals("N/A")) {
            quoteList.append(stock.epsLabel,stock.epsImage);
            quoteList.append(eps,null);
        }
        if (!dividend.equals("N/A")) {
                quoteList.append(stock.dividendLabel,stock.dividendImage);
                quoteList.append(dividend,null);
        }
        
        // display the quote list
        stock.display.setCurrent(quoteList);
    }

    /**
     * Called when action should be handled.
     * @param c The Command that triggered this action.
     * @param d The Displayable on which this event has occurred.
     */
    public final void commandAction(Command c, Displayable d) {
        // Both a row selection on quoteList and the headlines command load headlines; which row
        // was selected makes no difference.
        if ((c == List.SELECT_COMMAND && d == quoteList) || c == newsCommand) {
            // This reads name, which only the show methods set, so a show method has to run before
            // any command arrives.
            String tempName = name.trim();
            if (!tempName.equals("Invalid Ticker Symbol")) {
                // The ResultList is created once and reused; later requests clear its earlier rows
                // first.
                if(news == null) {
                	symbol.toUpperCase();

                    // create result list for headlines
                    news = new ResultList(stock);
                } else {
                    // Clearing first keeps the previous symbol's headlines from mixing with the
                    // new ones while the refresh runs.
                    news.deleteAll();
                }
                
                // start ticker scrolling
                news.ticker.setString(name);

                // set the current state for the back command
                stock.headlineScreen.state = 2;

                // display headline in progress message
                stock.headlineScreen.showResult(stock.readingNewsMsg);
                
                // When the default exchange ends in "NA", the upper-cased symbol is sent as it is,
                // caret included. Otherwise an index has its caret sent as %5E, and a plain symbol
                // is lower-cased with a dot and the exchange code appended, for example "abc.L".
                if(stock.defaultExchange.endsWith("NA")) {
                    news.refresh("http://finance.yahoo.com/rss/headline?s=" + symbol.toUpperCase());
                } else {
                    if(symbol.startsWith("^")) {
                        // The caret is dropped here because the request adds it back in encoded
                        // form just before the upper-cased remainder.
                        String tempSymbol = symbol.substring(1);
                        news.refresh("http://finance.yahoo.com/rss/headline?s=%5E" + tempSymbol.toUpperCase());
                    } else {
                        // These eight exchange codes use the UK headline host, and any other code
                        // uses the main host. Both hosts receive the same query value.
                        if (stock.defaultExchange.equals("L") ||
                            stock.defaultExchange.equals("F") ||
                            stock.defaultExchange.equals("HM") ||
                            stock.defaultExchange.equals("MU") ||
                            stock.defaultExchange.equals("SG") ||
                            stock.defaultExchange.equals("DE") ||
                            stock.defaultExchange.equals("MI") ||
                            stock.defaultExchange.equals("SW")) {
                            news.refresh("http://uk.finance.yahoo.com/rss/headline?s=" + symbol.toLowerCase() + "." + stock.defaultExchange);   
                        } else {
                            news.refresh("http://finance.yahoo.com/rss/headline?s=" + symbol.toLowerCase() + "." + stock.defaultExchange);
                        }
                    }
                }   
            } else {
                // Headlines are refused for a name marked invalid, and the error screen shows the
                // invalid symbol message with type 2.
                stock.errorScreen.errorType = 2;
                stock.errorScreen.showMessage(stock.invalidSymbolMsg);
            }
        } else if (c == backCommand) {
            // state 0 returns to the main menu and state 1 to the holdings screen. Any other value
            // leaves the Back command without effect.
            if(state == 0) {
                // go back to main menu
                stock.display.setCurrent(stock.mainScreen);
            } else if(state == 1){
                // go back to chart screen
                stock.display.setCurrent(stock.holdingsScreen.stockList);
            }
        } else if (c == saveCommand) {
            // Saving is refused for an invalid symbol, so no record is written for the error name.
            String tempName = name.trim();
            if (!tempName.equals("Invalid Ticker Symbol")) {
                try {
                    // build the record
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    String record = null;
                    
                    // Both branches build the same text: the upper-cased symbol, "-", the trade
                    // time, then twenty "|"-separated values from exchange to dividend. Split on
                    // "|", the result has 21 pieces, the first being, for example, "ABC-" followed
                    // by the trade time. Because the expression starts with a String, each '|'
                    // char is appended as text rather than added as a number.
                    if(!stock.defaultExchange.equals("NA") && !symbol.startsWith("^")) {
                        record = symbol.toUpperCase() + "-" + tradeTime + '|' + exchange   + '|' +
                                           name               + '|' + lastTrade  + '|' + tradeTime + '|' +
                                           changeDirection    + '|' + changeAmount + '|' + changeSuffix + '|' +
                                           preClose           + '|' + open       + '|' + bid + '|' +
                                           ask                + '|' + yTargetEstimate + '|' + dayRange + '|' +
                                           weekRange          + '|' + volume     + '|' + avgVolume + '|' +
                                           marketCap          + '|' + peRatio    +  '|' + eps + '|' + dividend;
                    } else {
                        record = symbol.toUpperCase() + "-" + tradeTime + '|' + exchange   + '|' + 
                                           name               + '|' + lastTrade  + '|' + tradeTime + '|' + 
                                           changeDirection    + '|' + changeAmount + '|' + changeSuffix + '|' + 
                                           preClose           + '|' + open       + '|' + bid + '|' + 
                                           ask                + '|' + yTargetEstimate + '|' + dayRange + '|' + 
                                           weekRange          + '|' + volume     + '|' + avgVolume + '|' + 
                                           marketCap          + '|' + peRatio    +  '|' + eps + '|' + dividend;
                    }

                    // add to store
                    dos.writeUTF(record);
                    // writeUTF puts a two-byte length before the encoded text, the same layout
                    // migrateRecords reads back with readUTF. Text longer than 65535 encoded bytes
                    // throws and ends in the catch below.
                    dos.flush();
                    byte[] data = baos.toByteArray();
                    // If the store failed to open, store is null and this throws. The storage
                    // error is then shown instead of the saved alert.
                    store.addRecord(data,0,data.length);
                    
                    // close streams
                    baos.reset();
                    baos.close();
                    // The buffer holds only this one record, so it is discarded here and a new one
                    // is made on the next save.
                    dos.close();
                } catch (Exception ex) {
                    stock.errorScreen.errorType = 0;
                    stock.errorScreen.showMessage(stock.localStorageErrorMsg);
                    // Returning skips the success alert, so the storage error stays on screen.
                    return;
                }
                
                // saved message view
                Alert savedMsg = new Alert(stock.successMsg, stock.savedItemMsg, null, AlertType.INFO);
                savedMsg.setTimeout(1000);
                // The alert shows for one second and then returns to the quote list.
                stock.display.setCurrent(savedMsg, quoteList);
                
            } else {
                stock.errorScreen.errorType = 2;
                stock.errorScreen.showMessage(stock.invalidSymbolMsg);
            }
        } else if (c == dailyChartCommand) {
        	// The chart canvas is created when first needed and kept on the parent, even when the
        	// symbol then turns out to be invalid.
        	if(stock.chartScreen == null) {
                stock.chartScreen = new ChartCanvas(stock);
            } 
            String tempName = name.trim();
            if (!tempName.equals("Invalid Ticker Symbol")) {
                    // display chart search in progress message
                    stock.headlineScreen.showResult(stock.searchingChartMsg);
                    // Host choice follows the headline rules: an exchange ending in "NA" sends the
                    // upper-cased symbol, an index sends an encoded caret, and the eight listed
                    // exchange codes use the UK chart host with a lower-cased symbol plus a dot
                    // and the exchange code.
                    if(stock.defaultExchange.endsWith("NA")) {
                        //http://ichart.finance.yahoo.com/t?s=MSFT
                        chart = new ChartImageLoader(stock, "http://ichart.finance.yahoo.com/t?s=" + symbol.toUpperCase(), symbol, tradeTime, "(Daily)");
                    } else {
                        if(symbol.startsWith("^")) {
                            String tempSymbol = symbol.substring(1);
                            //http://ichart.finance.yahoo.com/t?s=%5EFTSE
                            chart = new ChartImageLoader(stock, "http://ichart.finance.yahoo.com/t?s=%5E" + tempSymbol.toUpperCase(), symbol, tradeTime, "(Daily)");
                        } else {
                            if (stock.defaultExchange.equals("L") ||
                            	stock.defaultExchange.equals("F") ||
                            	stock.defaultExchange.equals("HM") ||
                            	stock.defaultExchange.equals("MU") ||
                            	stock.defaultExchange.equals("SG") ||
                            	stock.defaultExchange.equals("DE") ||
                            	stock.defaultExchange.equals("MI") ||
                            	stock.defaultExchange.equals("SW")) {
                                chart = new ChartImageLoader(stock, "http://uk.ichart.yahoo.com/t?s=" + symbol.toLowerCase() + "." + stock.defaultExchange, symbol, tradeTime, "(Daily)");
                            } else {
                                // Exchanges not in the list use the main chart host with the same
                                // "symbol.exchange" query value.
                                chart = new ChartImageLoader(stock, "http://ichart.finance.yahoo.com/t?s=" + symbol.toLowerCase() + "." + stock.defaultExchange, symbol, tradeTime, "(Daily)");
                            } 
                        } 
                    }
                    // Every branch above assigns chart, so the download always starts on a new
                    // loader. That loader also receives the symbol, the trade time and the period
                    // label.
                    chart.startDownload();
                } else {
                    stock.errorScreen.errorType = 2;
                    stock.errorScreen.showMessage(stock.invalidSymbolMsg);
                } 
        } else if(c == fiveDayChartCommand) {
        	// check if there is a chart screen started
            if(stock.chartScreen == null) {
                // As with the daily chart, the canvas is made once and shared by all chart
                // commands.
                stock.chartScreen = new ChartCanvas(stock);
            } 
            String tempName = name.trim();
            if (!tempName.equals("Invalid Ticker Symbol")) {
                    // display chart search in progress message
                    stock.headlineScreen.showResult(stock.searchingChartMsg);
                    if(stock.defaultExchange.endsWith("NA")) {
                        // The five-day request matches the daily one except for a different path
                        // letter and the "(5 Days)" label passed to the loader.
                        chart = new ChartImageLoader(stock, "http://ichart.finance.yahoo.com/v?s=" + symbol.toUpperCase(), symbol, tradeTime, "(5 Days)");
                    } else {
                        if(symbol.startsWith("^")) {
                            String tempSymbol = symbol.substring(1);
                            chart = new ChartImageLoader(stock, "http://ichart.finance.yahoo.com/v?s=%5E" + tempSymbol.toUpperCase(), symbol, tradeTime, "(5 Days)");
                        } else {
                            if (stock.defaultExchange.equals("L") ||
                            	stock.defaultExchange.equals("F") ||
                            	stock.defaultExchange.equals("HM") ||
                            	stock.defaultExchange.equals("MU") ||
                            	stock.defaultExchange.equals("SG") ||
                            	stock.defaultExchange.equals("DE") ||
                            	stock.defaultExchange.equals("MI") ||
                            	stock.defaultExchange.equals("SW")) {
                                // The same eight exchange codes as the daily chart go to the UK
                                // chart host.
                                chart = new ChartImageLoader(stock, "http://uk.ichart.yahoo.com/v?s=" + symbol.toLowerCase() + "." + stock.defaultExchange, symbol, tradeTime, "(5 Days)");
                            } else {
                                chart = new ChartImageLoader(stock, "http://ichart.finance.yahoo.com/v?s=" + symbol.toLowerCase() + "." + stock.defaultExchange, symbol, tradeTime, "(5 Days)");
                            } 
                        } 
                    }
                    // Starts the download only after one of the branches above has assigned the
                    // new loader.
                    chart.startDownload();
                }
                else {
                    stock.errorScreen.errorType = 2;
                    stock.errorScreen.showMessage(stock.invalidSymbolMsg);
                }
        } else if (c == yearChartCommand) {
        	if(stock.chartScreen == null) {
                stock.chartScreen = new ChartCanvas(stock);
            } 
            String tempName = name.trim();
            if (!tempName.equals("Invalid Ticker Symbol")) {
                    // display chart search in progress message
                    stock.headlineScreen.showResult(stock.searchingChartMsg);
                    // The year chart tests for an index before looking at the exchange, so an
                    // index always takes the caret path, with its remainder lower-cased.
                    if(symbol.startsWith("^")) {
                        String tempSymbol = symbol.substring(1);
                        //http://chart.finance.yahoo.com/c/bb/%5E/%5EFTSE
                        chart = new ChartImageLoader(stock, "http://chart.finance.yahoo.com/c/bb/%5E/%5E" + tempSymbol.toLowerCase(), symbol, tradeTime, "(1 Year)");
                    } else {
                        // A plain symbol's first lower-case letter serves as a folder ahead of the
                        // full lower-cased symbol, so "ABC" becomes "a/abc". An empty symbol makes
                        // charAt(0) throw.
                        if(stock.defaultExchange.endsWith("NA")) {
                            //http://chart.finance.yahoo.com/c/bb/i/ibm
                            chart = new ChartImageLoader(stock, "http://chart.finance.yahoo.com/c/bb/" + symbol.toLowerCase().charAt(0) + "/" + symbol.toLowerCase(), symbol, tradeTime, "(1 Year)");
                        } else {
                            // Only this request lower-cases the exchange code, so "ABC" on
                            // exchange "L" becomes "a/abc.l".
                            chart = new ChartImageLoader(stock, "http://chart.finance.yahoo.com/c/bb/" + symbol.toLowerCase().charAt(0) + "/" + symbol.toLowerCase() + "." + stock.defaultExchange.toLowerCase(), symbol, tradeTime, "(1 Year)");
                        }
                    }
                    // Like the other chart commands, this starts the loader built just above and
                    // carries the "(1 Year)" label with it.
                    chart.startDownload();
                } else {
                    stock.errorScreen.errorType = 2;
                    stock.errorScreen.showMessage(stock.invalidSymbolMsg);
                }
        }
    }
}

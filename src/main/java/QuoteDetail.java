/*
 * Shows one saved quote as rows in an implicit List. The list is rebuilt on each call and then
 * made the current screen. The Form this class extends only supplies a title, and this code never
 * shows it. SavedQuotesList passes a record's fields to populate or populateSeparated. Each method
 * copies them into fields, clears the list and appends a row for each field whose value is not
 * "N/A", with a label and icon read from the MStock parent. Both methods append fields in the same
 * order; the second puts each label and its value on separate rows.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public final class QuoteDetail extends Form implements CommandListener
{
    /**
     * Every row label, icon and the display are read from this MStock at the time of each populate
     * call; only the back label is read once, in the constructor.
     */
    private MStock parent;
    /**
     * These hold the arguments of the most recent populate or populateSeparated call.
     */
    private String name;
    private String lastTrade;
    private String tradeTime;
    private String changeDirection;
    private String changeValue;
    private String changePercent;
    private String prevClose;
    private String open;
    private String bid;
    private String ask;
    private String targetEstimate;
    private String dayRange;
    private String weekRange;
    private String volume;
    private String avgVolume;
    private String marketCap;
    private String peRatio;
    private String eps;
    private String dividend;
    /**
     * The screen that is actually shown; both populate methods rebuild it and hand it to the
     * display.
     */
    private List quoteList;
    private Ticker ticker;
    /**
     * commandAction compares commands by identity, so only this instance returns to the saved
     * list.
     */
    private Command backCommand;
    
    public QuoteDetail(MStock p)
    {
    	// The Form title comes from the parent, while the list that is shown gets the fixed title
    	// set below.
    	super(p.quoteDetailTitle);
    	parent = p;
    	// The label is read once here, so a later change to parent.backLabel does not reach this
    	// command.
    	backCommand = new Command(parent.backLabel, Command.BACK, 1);
        // IMPLICIT means selecting a row fires the list's select command, which commandAction
        // ignores, so the rows are read-only.
        quoteList = new List("Quote Detail", Choice.IMPLICIT);
        quoteList.addCommand(backCommand);
        // The ticker starts empty and is set to the name argument on every populate call.
        ticker = new Ticker("");
        quoteList.setTicker(ticker);
        
        // The listener is registered on the list and not on this Form, because the list is the
        // displayed screen.
        quoteList.setCommandListener(this);
    }
    
    /**
     * Builds a one-row-per-field view. Every argument must be non-null, since each is tested with
     * equals. A field equal to "N/A" is skipped, so an all-"N/A" quote still shows the separator
     * line and any exchange row. The exchange comes first, then the list row text as label, then
     * the saved record's fields from the name on, in their stored order.
     */
    public final void populate(String exchange, String label, String name, String lastTrade, String tradeTime, String changeDirection, String changeValue, String changePercent, String prevClose, String open, String bid, String ask, String targetEstimate, String dayRange, String weekRange, String volume, String avgVolume, String marketCap, String peRatio, String eps, String dividend)
    {
        this.name = name;
        this.lastTrade = lastTrade;
        this.tradeTime = tradeTime;
        this.changeDirection = changeDirection;
        this.changeValue = changeValue;
        this.changePercent = changePercent;
        this.prevClose = prevClose;
        this.open = open;
        this.bid = bid;
        this.ask = ask;
        this.targetEstimate = targetEstimate;
        this.dayRange = dayRange;
        this.weekRange = weekRange;
        this.volume = volume;
        this.avgVolume = avgVolume;
        this.marketCap = marketCap;
        this.peRatio = peRatio;
        this.eps = eps;
        this.dividend = dividend;
        
        // Clearing first makes each call replace the previous quote instead of adding to it.
        if (quoteList.size() > 0)
        {
            quoteList.deleteAll();
        }
        
        // The symbol row depends on name, not on label: a name of "N/A" suppresses it even when
        // label holds a symbol.
        if (name.equals("N/A") == false)
        {
            String symbolName = label;
            // label must contain "-", or indexOf returns -1 and substring throws; everything
            // before the first "-" is upper-cased, so "abc-1" gives "Symbol: ABC".
            int i = symbolName.indexOf("-");
            symbolName = symbolName.substring(0, i);
            quoteList.append("Symbol: " + symbolName.toUpperCase(), parent.businessImage);
        }
        
        // This runs even when name is "N/A", so the ticker then scrolls that text.
        ticker.setString(name);
        
        // The exchange uses the sentinel "none" rather than "N/A", so an exchange of "N/A" would
        // still be shown as a row.
        if(exchange.equals("none") == false)
        {
            quoteList.append("Exchange: " + exchange, parent.exchangeImage);
        }
        
        // This line divides the header rows from the quote rows; only this one-line layout has it.
        quoteList.append("----------", null);
        
        // A leading "I" or "N" marks the kind of value and is stripped with substring(1):
        // "I1234.5" shows "Index Value: 1234.5" and "N10.2" shows "Net Asset Value: 10.2". Any
        // other value is shown whole as the last trade. "N/A" itself never reaches the prefix test
        // because of this outer check.
        if(lastTrade.equals("N/A") == false)
        {
            if (lastTrade.startsWith("I") == true || lastTrade.startsWith("N") == true)
            {
                if(lastTrade.startsWith("I") == true)
                {
                    quoteList.append("Index Value: " + lastTrade.substring(1), parent.lastTradeImage);
                }
                else
                {
                    if(lastTrade.startsWith("N") == true)
                    {
                        quoteList.append("Net Asset Value: " + lastTrade.substring(1), parent.lastTradeImage);
                    }
                }
            }
            else
            {
                quoteList.append("Last Trade: " + lastTrade, parent.lastTradeImage);
            }
        }
        
        if(tradeTime.equals("N/A") == false)
        {
            quoteList.append(parent.tradeTimeLabel + tradeTime, parent.epsImage);
        }
        
        // A change row needs all three parts; if any of them is "N/A", no change row is shown.
        // Value and percent are joined with no separator, so the percent text must carry its own
        // spacing. "Up" adds "+", "Down" adds "-", and "nochange" uses changeValueLabel with no
        // sign.
        if(changeDirection.equals("N/A") == false && changeValue.equals("N/A") == false && changePercent.equals("N/A") == false)
        {
            if(changeDirection.equals("Up") == true)
            {
                quoteList.append(parent.changeLabel + "+" + changeValue + changePercent, parent.upImage);
            }
            else
            {
                if(changeDirection.equals("Down") == true)
                {
                    quoteList.append(parent.changeLabel + "-" + changeValue + changePercent, parent.downImage);
                }
                else
                {
                    // Matching is case-sensitive, so any other direction, such as "up" or
                    // "NoChange", falls through every branch and adds no change row.
                    if(changeDirection.equals("nochange") == true)
                    {
                        quoteList.append(parent.changeValueLabel + changeValue + changePercent, parent.noChangeImage);
                    }
                }
            }
        }
        
        // Each remaining field follows one pattern: it is skipped when "N/A", and otherwise the
        // parent's label and the value are joined with no separator, so any spacing must be in the
        // label string.
        if(prevClose.equals("N/A") == false)
        {
            quoteList.append(parent.prevCloseLabel + prevClose, parent.prevCloseImage);
        }
        
        if(open.equals("N/A") == false)
        {
            quoteList.append(parent.openPriceLabel + open, parent.openImage);
        }
        
        if(bid.equals("N/A") == false)
        {
            quoteList.append(parent.bidLabel + bid, parent.bidImage);
        }
        
        if(ask.equals("N/A") == false)
        {
            quoteList.append(parent.askLabel + ask, parent.askImage);
        }
        
        if(targetEstimate.equals("N/A") == false)
        {
            quoteList.append(parent.targetEstLabel + targetEstimate, parent.targetEstImage);
        }
        
        if(dayRange.equals("N/A") == false)
        {
            quoteList.append(parent.dayRangeLabel + dayRange, parent.dayRangeImage);
        }
        
        if(weekRange.equals("N/A") == false)
        {
            quoteList.append(parent.weekRangeLabel + weekRange, parent.weekRangeImage);
        }
        
        if(volume.equals("N/A") == false)
        {
            quoteList.append(parent.volumeLabel + volume, parent.volumeImage);
        }
        
        if(avgVolume.equals("N/A") == false)
        {
            quoteList.append(parent.avgVolumeLabel + avgVolume, parent.avgVolumeImage);
        }
        
        if(marketCap.equals("N/A") == false)
        {
            quoteList.append(parent.marketCapLabel + marketCap, parent.marketCapImage);
        }
        
        if(peRatio.equals("N/A") == false)
        {
            quoteList.append(parent.peLabel + peRatio, parent.peImage);
        }
        
        if(eps.equals("N/A") == false)
        {
            quoteList.append(parent.epsLabel + eps, parent.epsImage);
        }
        
        if(dividend.equals("N/A") == false)
        {
            quoteList.append(parent.dividendLabel + dividend, parent.dividendImage);
        }
        
        // This shows the rebuilt list rather than this Form, and it switches the display on every
        // call, even when only header rows were added.
        parent.display.setCurrent(quoteList);
    }
    
    /**
     * Takes the same arguments as populate and applies the same checks and order, but each shown
     * field takes two rows: the label with its icon, then the bare value with no icon. There is no
     * "----------" line, and the symbol stays on one row. With every field present, this gives 1 +
     * 2 × 17 = 35 rows, against 19 in populate.
     */
    public final void populateSeparated(String exchange, String label, String name, String lastTrade, String tradeTime, String changeDirection, String changeValue, String changePercent, String prevClose, String open, String bid, String ask, String targetEstimate, String dayRange, String weekRange, String volume, String avgVolume, String marketCap, String peRatio, String eps, String dividend)
    {
        this.name = name;
        this.lastTrade = lastTrade;
        this.tradeTime = tradeTime;
        this.changeDirection = changeDirection;
        this.changeValue = changeValue;
        this.changePercent = changePercent;
        this.prevClose = prevClose;
        this.open = open;
        this.bid = bid;
        this.ask = ask;
        this.targetEstimate = targetEstimate;
        this.dayRange = dayRange;
        this.weekRange = weekRange;
        this.volume = volume;
        this.avgVolume = avgVolume;
        this.marketCap = marketCap;
        this.peRatio = peRatio;
        this.eps = eps;
        this.dividend = dividend;
        
        if (quoteList.size() > 0)
        {
            quoteList.deleteAll();
        }
        
        // As in populate, label must contain "-" whenever name is not "N/A".
        if (name.equals("N/A") == false)
        {
            String symbolName = label;
            int i = symbolName.indexOf("-");
            symbolName = symbolName.substring(0, i);
            quoteList.append("Symbol: " + symbolName.toUpperCase(), parent.businessImage);
        }
        
        ticker.setString(name);
        
        if(exchange.equals("none") == false)
        {
            // Label and value are separate list entries, and every value row carries a null icon.
            quoteList.append("Exchange: ", parent.exchangeImage);
            quoteList.append(exchange, null);
        }
        
        if(lastTrade.equals("N/A") == false)
        {
            if (lastTrade.startsWith("I") == true || lastTrade.startsWith("N") == true)
            {
                if(lastTrade.startsWith("I") == true)
                {
                    // The "I" or "N" prefix is still dropped, here from the value row only.
                    quoteList.append("Index Value: ", parent.lastTradeImage);
                    quoteList.append(lastTrade.substring(1), null);
                }
                else
                {
                    if(lastTrade.startsWith("N") == true)
                    {
                        quoteList.append("Net Asset Value: ", parent.lastTradeImage);
                        quoteList.append(lastTrade.substring(1), null);
                    }
                }
            }
            else
            {
                quoteList.append("Last Trade: ", parent.lastTradeImage);
                quoteList.append(lastTrade, null);
            }
        }
        
        if(tradeTime.equals("N/A") == false)
        {
            quoteList.append(parent.tradeTimeLabel, parent.epsImage);
            quoteList.append(tradeTime, null);
        }
        
        // The same three-part rule applies as in populate; the sign goes on the value row and the
        // icon on the label row.
        if(changeDirection.equals("N/A") == false && changeValue.equals("N/A") == false && changePercent.equals("N/A") == false)
        {
            if(changeDirection.equals("Up") == true)
            {
                quoteList.append(parent.changeLabel, parent.upImage);
                quoteList.append("+" + changeValue + changePercent, null);
            }
            else
            {
                if(changeDirection.equals("Down") == true)
                {
                    quoteList.append(parent.changeLabel, parent.downImage);
                    quoteList.append("-" + changeValue + changePercent, null);
                }
                else
                {
                    if(changeDirection.equals("nochange") == true)
                    {
                        quoteList.append(parent.changeValueLabel, parent.noChangeImage);
                        quoteList.append(changeValue + changePercent, null);
                    }
                }
            }
        }
        
        if(prevClose.equals("N/A") == false)
        {
            quoteList.append(parent.prevCloseLabel, parent.prevCloseImage);
            quoteList.append(prevClose, null);
        }
        
        if(open.equals("N/A") == false)
        {
            quoteList.append(parent.openPriceLabel, parent.openImage);
            quoteList.append(open, null);
        }
        
        if(bid.equals("N/A") == false)
        {
            quoteList.append(parent.bidLabel, parent.bidImage);
            quoteList.append(bid, null);
        }
        
        if(ask.equals("N/A") == false)
        {
            quoteList.append(parent.askLabel, parent.askImage);
            quoteList.append(ask, null);
        }
        
        if(targetEstimate.equals("N/A") == false)
        {
            quoteList.append(parent.targetEstLabel, parent.targetEstImage);
            quoteList.append(targetEstimate, null);
        }
        
        if(dayRange.equals("N/A") == false)
        {
            quoteList.append(parent.dayRangeLabel, parent.dayRangeImage);
            quoteList.append(dayRange, null);
        }
        
        if(weekRange.equals("N/A") == false)
        {
            quoteList.append(parent.weekRangeLabel, parent.weekRangeImage);
            quoteList.append(weekRange, null);
        }
        
        if(volume.equals("N/A") == false)
        {
            quoteList.append(parent.volumeLabel, parent.volumeImage);
            quoteList.append(volume, null);
        }
        
        if(avgVolume.equals("N/A") == false)
        {
            quoteList.append(parent.avgVolumeLabel, parent.avgVolumeImage);
            quoteList.append(avgVolume, null);
        }
        
        if(marketCap.equals("N/A") == false)
        {
            quoteList.append(parent.marketCapLabel, parent.marketCapImage);
            quoteList.append(marketCap, null);
        }
        
        if(peRatio.equals("N/A") == false)
        {
            quoteList.append(parent.peLabel, parent.peImage);
            quoteList.append(peRatio, null);
        }
        
        if(eps.equals("N/A") == false)
        {
            quoteList.append(parent.epsLabel, parent.epsImage);
            quoteList.append(eps, null);
        }
        
        if(dividend.equals("N/A") == false)
        {
            quoteList.append(parent.dividendLabel, parent.dividendImage);
            quoteList.append(dividend, null);
        }
        
        parent.display.setCurrent(quoteList);
    }
    
    /**
     * Only the back command is handled; the implicit list's select command and any other command
     * leave the screen unchanged.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == backCommand)
        {
            // Back always returns to the saved quote list, whichever screen opened this view.
            parent.display.setCurrent(parent.savedQuotesScreen.savedList);
        }
    }
}

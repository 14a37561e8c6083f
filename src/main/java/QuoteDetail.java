import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * Read-only detail screen for one saved quote. The Form itself is never shown; every view goes
 * through quoteList, which is rebuilt on each populate call.
 */
public final class QuoteDetail extends Form implements CommandListener
{
    private MStock parent;
    private String symbol;
    private String lastTrade;
    private String open;
    private String changeDirection;
    private String changeValue;
    private String changePercent;
    private String high;
    private String low;
    private String volume;
    private String marketCap;
    private String peRatio;
    private String earningsPerShare;
    private String dividend;
    private String yield;
    private String beta;
    private String week52High;
    private String week52Low;
    private String exchange;
    private String notes;
    private List quoteList;
    private Ticker ticker;
    private Command backCommand;
    
    public QuoteDetail(MStock p)
    {
    	super(p.quoteDetailTitle);
    	parent = p;
    	backCommand = new Command(parent.backLabel, Command.BACK, 1);
        // IMPLICIT list so rows can be scrolled but selecting a row triggers nothing here; only
        // the back command is handled.
        quoteList = new List("Quote Detail", Choice.IMPLICIT);
        quoteList.addCommand(backCommand);
        // The ticker starts empty and is set to the symbol argument on every populate call.
        ticker = new Ticker("");
        quoteList.setTicker(ticker);
        
        quoteList.setCommandListener(this);
    }
    
    /**
     * Builds a one-row-per-field view. Every argument must be non-null, since each is tested with
     * equals. A field equal to "N/A" is skipped, so an all-"N/A" quote still shows the separator
     * line and any exchange row. Callers pass the stored symbol key as exch, the list row text as
     * str and the stored last trade as symb, so the names below do not match what they hold.
     */
    public final void populate(String exch, String str, String symb, String last, String o, String cd, String cv, String cp, String h, String l, String v, String mc, String pe, String eps, String div, String yi, String be, String w52h, String w52l, String ex, String or)
    {
        symbol = symb;
        lastTrade = last;
        open = o;
        changeDirection = cd;
        changeValue = cv;
        changePercent = cp;
        high = h;
        low = l;
        volume = v;
        marketCap = mc;
        peRatio = pe;
        earningsPerShare = eps;
        dividend = div;
        yield = yi;
        beta = be;
        week52High = w52h;
        week52Low = w52l;
        exchange = ex;
        notes = or;
        
        // Clears rows from the previous quote, because the same list is reused for every
        // selection.
        if (quoteList.size() > 0)
        {
            quoteList.deleteAll();
        }
        
        if (symbol.equals("N/A") == false)
        {
            String symbolName = str;
            // The display name must contain "-": if it doesn't, indexOf returns -1 and substring
            // throws. For example, "ibm-International" gives "IBM".
            int i = symbolName.indexOf("-");
            symbolName = symbolName.substring(0, i);
            quoteList.append("Symbol: " + symbolName.toUpperCase(), parent.businessImage);
        }
        
        // The ticker scrolls the raw value even when it is "N/A", unlike the rows.
        ticker.setString(symbol);
        
        // Unlike the other fields, this one uses "none" rather than "N/A" as its skip marker.
        if(exch.equals("none") == false)
        {
            quoteList.append("Exchange: " + exch, parent.splashImage);
        }
        
        quoteList.append("----------", null);
        
        if(lastTrade.equals("N/A") == false)
        {
            // A leading "I" or "N" marks the value as an index level or a net asset value. The
            // marker is stripped before display, so "I1234.5" shows as "Index Value: 1234.5".
            if (lastTrade.startsWith("I") == true || lastTrade.startsWith("N") == true)
            {
                if(lastTrade.startsWith("I") == true)
                {
                    quoteList.append("Index Value: " + lastTrade.substring(1), parent.saveImage);
                }
                else
                {
                    if(lastTrade.startsWith("N") == true)
                    {
                        quoteList.append("Net Asset Value: " + lastTrade.substring(1), parent.saveImage);
                    }
                }
            }
            else
            {
                quoteList.append("Last Trade: " + lastTrade, parent.saveImage);
            }
        }
        
        if(open.equals("N/A") == false)
        {
            quoteList.append(parent.tradeTimeLabel + open, parent.clockImage);
        }
        
        // The change row needs all three parts. A direction other than "Up", "Down" or "nochange"
        // shows no change row at all.
        if(changeDirection.equals("N/A") == false && changeValue.equals("N/A") == false && changePercent.equals("N/A") == false)
        {
            if(changeDirection.equals("Up") == true)
            {
                quoteList.append(parent.changeLabel + "+" + changeValue + changePercent, parent.editImage);
            }
            else
            {
                if(changeDirection.equals("Down") == true)
                {
                    quoteList.append(parent.changeLabel + "-" + changeValue + changePercent, parent.deleteImage);
                }
                else
                {
                    if(changeDirection.equals("nochange") == true)
                    {
                        quoteList.append(parent.changeValueLabel + changeValue + changePercent, parent.rssImage);
                    }
                }
            }
        }
        
        // Field names and parent labels here do not line up one-to-one. The row order and the
        // label for each field are what the user sees, so keep each label paired with its field
        // when you edit.
        if(high.equals("N/A") == false)
        {
            quoteList.append(parent.prevCloseLabel + high, parent.aboutImage);
        }
        
        if(low.equals("N/A") == false)
        {
            quoteList.append(parent.openPriceLabel + low, parent.exitImage);
        }
        
        if(volume.equals("N/A") == false)
        {
            quoteList.append(parent.bidLabel + volume, parent.checkImage);
        }
        
        if(marketCap.equals("N/A") == false)
        {
            quoteList.append(parent.askLabel + marketCap, parent.errorImage);
        }
        
        if(peRatio.equals("N/A") == false)
        {
            quoteList.append(parent.targetEstLabel + peRatio, parent.infoImage);
        }
        
        if(earningsPerShare.equals("N/A") == false)
        {
            quoteList.append(parent.dayRangeLabel + earningsPerShare, parent.listImage);
        }
        
        if(dividend.equals("N/A") == false)
        {
            quoteList.append(parent.weekRangeLabel + dividend, parent.backImage);
        }
        
        if(yield.equals("N/A") == false)
        {
            quoteList.append(parent.volumeLabel + yield, parent.refreshImage);
        }
        
        if(beta.equals("N/A") == false)
        {
            quoteList.append(parent.avgVolumeLabel + beta, parent.chartIcon);
        }
        
        if(week52High.equals("N/A") == false)
        {
            quoteList.append(parent.marketCapLabel + week52High, parent.profitImage);
        }
        
        if(week52Low.equals("N/A") == false)
        {
            quoteList.append(parent.peLabel + week52Low, parent.calendarImage);
        }
        
        if(exchange.equals("N/A") == false)
        {
            quoteList.append(parent.epsLabel + exchange, parent.clockImage);
        }
        
        if(notes.equals("N/A") == false)
        {
            quoteList.append(parent.dividendLabel + notes, parent.flagImage);
        }
        
        // Showing the list replaces whatever screen is current. The Form is never made current
        // here.
        parent.display.setCurrent(quoteList);
    }
    
    /**
     * Same rules and argument layout as populate, but each field takes two rows: a label row with
     * an icon, then a value row with no image. On narrow screens this keeps long values from being
     * cut off in a single row.
     */
    public final void populateSeparated(String exch, String str, String symb, String last, String o, String cd, String cv, String cp, String h, String l, String v, String mc, String pe, String eps, String div, String yi, String be, String w52h, String w52l, String ex, String or)
    {
        symbol = symb;
        lastTrade = last;
        open = o;
        changeDirection = cd;
        changeValue = cv;
        changePercent = cp;
        high = h;
        low = l;
        volume = v;
        marketCap = mc;
        peRatio = pe;
        earningsPerShare = eps;
        dividend = div;
        yield = yi;
        beta = be;
        week52High = w52h;
        week52Low = w52l;
        exchange = ex;
        notes = or;
        
        if (quoteList.size() > 0)
        {
            quoteList.deleteAll();
        }
        
        if (symbol.equals("N/A") == false)
        {
            String symbolName = str;
            int i = symbolName.indexOf("-");
            symbolName = symbolName.substring(0, i);
            quoteList.append("Symbol: " + symbolName.toUpperCase(), parent.businessImage);
        }
        
        ticker.setString(symbol);
        
        if(exch.equals("none") == false)
        {
            quoteList.append("Exchange: ", parent.splashImage);
            // A null image gives a plain text row under its label row.
            quoteList.append(exch, null);
        }
        
        if(lastTrade.equals("N/A") == false)
        {
            if (lastTrade.startsWith("I") == true || lastTrade.startsWith("N") == true)
            {
                if(lastTrade.startsWith("I") == true)
                {
                    quoteList.append("Index Value: ", parent.saveImage);
                    quoteList.append(lastTrade.substring(1), null);
                }
                else
                {
                    if(lastTrade.startsWith("N") == true)
                    {
                        quoteList.append("Net Asset Value: ", parent.saveImage);
                        quoteList.append(lastTrade.substring(1), null);
                    }
                }
            }
            else
            {
                quoteList.append("Last Trade: ", parent.saveImage);
                quoteList.append(lastTrade, null);
            }
        }
        
        if(open.equals("N/A") == false)
        {
            quoteList.append(parent.tradeTimeLabel, parent.clockImage);
            quoteList.append(open, null);
        }
        
        if(changeDirection.equals("N/A") == false && changeValue.equals("N/A") == false && changePercent.equals("N/A") == false)
        {
            if(changeDirection.equals("Up") == true)
            {
                quoteList.append(parent.changeLabel, parent.editImage);
                quoteList.append("+" + changeValue + changePercent, null);
            }
            else
            {
                if(changeDirection.equals("Down") == true)
                {
                    quoteList.append(parent.changeLabel, parent.deleteImage);
                    quoteList.append("-" + changeValue + changePercent, null);
                }
                else
                {
                    if(changeDirection.equals("nochange") == true)
                    {
                        quoteList.append(parent.changeValueLabel, parent.rssImage);
                        quoteList.append(changeValue + changePercent, null);
                    }
                }
            }
        }
        
        if(high.equals("N/A") == false)
        {
            quoteList.append(parent.prevCloseLabel, parent.aboutImage);
            quoteList.append(high, null);
        }
        
        if(low.equals("N/A") == false)
        {
            quoteList.append(parent.openPriceLabel, parent.exitImage);
            quoteList.append(low, null);
        }
        
        if(volume.equals("N/A") == false)
        {
            quoteList.append(parent.bidLabel, parent.checkImage);
            quoteList.append(volume, null);
        }
        
        if(marketCap.equals("N/A") == false)
        {
            quoteList.append(parent.askLabel, parent.errorImage);
            quoteList.append(marketCap, null);
        }
        
        if(peRatio.equals("N/A") == false)
        {
            quoteList.append(parent.targetEstLabel, parent.infoImage);
            quoteList.append(peRatio, null);
        }
        
        if(earningsPerShare.equals("N/A") == false)
        {
            quoteList.append(parent.dayRangeLabel, parent.listImage);
            quoteList.append(earningsPerShare, null);
        }
        
        if(dividend.equals("N/A") == false)
        {
            quoteList.append(parent.weekRangeLabel, parent.backImage);
            quoteList.append(dividend, null);
        }
        
        if(yield.equals("N/A") == false)
        {
            quoteList.append(parent.volumeLabel, parent.refreshImage);
            quoteList.append(yield, null);
        }
        
        if(beta.equals("N/A") == false)
        {
            quoteList.append(parent.avgVolumeLabel, parent.chartIcon);
            quoteList.append(beta, null);
        }
        
        if(week52High.equals("N/A") == false)
        {
            quoteList.append(parent.marketCapLabel, parent.profitImage);
            quoteList.append(week52High, null);
        }
        
        if(week52Low.equals("N/A") == false)
        {
            quoteList.append(parent.peLabel, parent.calendarImage);
            quoteList.append(week52Low, null);
        }
        
        if(exchange.equals("N/A") == false)
        {
            quoteList.append(parent.epsLabel, parent.clockImage);
            quoteList.append(exchange, null);
        }
        
        if(notes.equals("N/A") == false)
        {
            quoteList.append(parent.dividendLabel, parent.flagImage);
            quoteList.append(notes, null);
        }
        
        parent.display.setCurrent(quoteList);
    }
    
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == backCommand)
        {
            // Back always returns to the settings form, whichever screen opened this view.
            parent.display.setCurrent(parent.savedQuotesScreen.savedList);
        }
    }
}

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
            quoteList.append("Exchange: " + exch, parent.exchangeImage);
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
        
        if(open.equals("N/A") == false)
        {
            quoteList.append(parent.tradeTimeLabel + open, parent.epsImage);
        }
        
        // The change row needs all three parts. A direction other than "Up", "Down" or "nochange"
        // shows no change row at all.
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
                    if(changeDirection.equals("nochange") == true)
                    {
                        quoteList.append(parent.changeValueLabel + changeValue + changePercent, parent.noChangeImage);
                    }
                }
            }
        }
        
        // Field names and parent labels here do not line up one-to-one. The row order and the
        // label for each field are what the user sees, so keep each label paired with its field
        // when you edit.
        if(high.equals("N/A") == false)
        {
            quoteList.append(parent.prevCloseLabel + high, parent.prevCloseImage);
        }
        
        if(low.equals("N/A") == false)
        {
            quoteList.append(parent.openPriceLabel + low, parent.openImage);
        }
        
        if(volume.equals("N/A") == false)
        {
            quoteList.append(parent.bidLabel + volume, parent.bidImage);
        }
        
        if(marketCap.equals("N/A") == false)
        {
            quoteList.append(parent.askLabel + marketCap, parent.askImage);
        }
        
        if(peRatio.equals("N/A") == false)
        {
            quoteList.append(parent.targetEstLabel + peRatio, parent.targetEstImage);
        }
        
        if(earningsPerShare.equals("N/A") == false)
        {
            quoteList.append(parent.dayRangeLabel + earningsPerShare, parent.dayRangeImage);
        }
        
        if(dividend.equals("N/A") == false)
        {
            quoteList.append(parent.weekRangeLabel + dividend, parent.weekRangeImage);
        }
        
        if(yield.equals("N/A") == false)
        {
            quoteList.append(parent.volumeLabel + yield, parent.volumeImage);
        }
        
        if(beta.equals("N/A") == false)
        {
            quoteList.append(parent.avgVolumeLabel + beta, parent.avgVolumeImage);
        }
        
        if(week52High.equals("N/A") == false)
        {
            quoteList.append(parent.marketCapLabel + week52High, parent.marketCapImage);
        }
        
        if(week52Low.equals("N/A") == false)
        {
            quoteList.append(parent.peLabel + week52Low, parent.peImage);
        }
        
        if(exchange.equals("N/A") == false)
        {
            quoteList.append(parent.epsLabel + exchange, parent.epsImage);
        }
        
        if(notes.equals("N/A") == false)
        {
            quoteList.append(parent.dividendLabel + notes, parent.dividendImage);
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
            quoteList.append("Exchange: ", parent.exchangeImage);
            // A null image gives a plain text row under its label row.
            quoteList.append(exch, null);
        }
        
        if(lastTrade.equals("N/A") == false)
        {
            if (lastTrade.startsWith("I") == true || lastTrade.startsWith("N") == true)
            {
                if(lastTrade.startsWith("I") == true)
                {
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
        
        if(open.equals("N/A") == false)
        {
            quoteList.append(parent.tradeTimeLabel, parent.epsImage);
            quoteList.append(open, null);
        }
        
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
        
        if(high.equals("N/A") == false)
        {
            quoteList.append(parent.prevCloseLabel, parent.prevCloseImage);
            quoteList.append(high, null);
        }
        
        if(low.equals("N/A") == false)
        {
            quoteList.append(parent.openPriceLabel, parent.openImage);
            quoteList.append(low, null);
        }
        
        if(volume.equals("N/A") == false)
        {
            quoteList.append(parent.bidLabel, parent.bidImage);
            quoteList.append(volume, null);
        }
        
        if(marketCap.equals("N/A") == false)
        {
            quoteList.append(parent.askLabel, parent.askImage);
            quoteList.append(marketCap, null);
        }
        
        if(peRatio.equals("N/A") == false)
        {
            quoteList.append(parent.targetEstLabel, parent.targetEstImage);
            quoteList.append(peRatio, null);
        }
        
        if(earningsPerShare.equals("N/A") == false)
        {
            quoteList.append(parent.dayRangeLabel, parent.dayRangeImage);
            quoteList.append(earningsPerShare, null);
        }
        
        if(dividend.equals("N/A") == false)
        {
            quoteList.append(parent.weekRangeLabel, parent.weekRangeImage);
            quoteList.append(dividend, null);
        }
        
        if(yield.equals("N/A") == false)
        {
            quoteList.append(parent.volumeLabel, parent.volumeImage);
            quoteList.append(yield, null);
        }
        
        if(beta.equals("N/A") == false)
        {
            quoteList.append(parent.avgVolumeLabel, parent.avgVolumeImage);
            quoteList.append(beta, null);
        }
        
        if(week52High.equals("N/A") == false)
        {
            quoteList.append(parent.marketCapLabel, parent.marketCapImage);
            quoteList.append(week52High, null);
        }
        
        if(week52Low.equals("N/A") == false)
        {
            quoteList.append(parent.peLabel, parent.peImage);
            quoteList.append(week52Low, null);
        }
        
        if(exchange.equals("N/A") == false)
        {
            quoteList.append(parent.epsLabel, parent.epsImage);
            quoteList.append(exchange, null);
        }
        
        if(notes.equals("N/A") == false)
        {
            quoteList.append(parent.dividendLabel, parent.dividendImage);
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

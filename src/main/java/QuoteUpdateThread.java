/*
 * Runs one quote update on its own thread. It sends an HTTP GET, either directly or through the
 * configured proxy with the real host in a header, and follows up to five redirects. It reads the
 * page as ISO-8859-1 text and scrapes quote fields by finding fixed labels and cutting out the
 * cell after each. The constructor shows a progress form with a six-step gauge. run advances the
 * gauge through reportProgress, which is also where a cancel request is noticed. Results go to the
 * holdings screen, the portfolio store is rewritten, and failures go to the shared error screen.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordEnumeration;

/**
 * Holds the inputs and the progress form for one update; each update builds its own instance,
 * which the display shows as soon as it is constructed.
 */
final class QuoteUpdateThread extends Thread {
    private MStock stock;
    /**
     * Stays null until cancel sets it; reportProgress appends it to the form only once interrupted
     * is true.
     */
    private String pendingMessage;
    /**
     * Written by cancel on another thread and read by reportProgress inside run; volatile so the
     * worker sees the change at its next progress step.
     */
    private volatile boolean interrupted;
    /**
     * Starts as the requested quote URL and is replaced by each followed redirect target, so it
     * holds the URL behind the current connection.
     */
    private String url;
    private QuoteFetcher listener;
    private String symbol;
    /**
     * Location header of the latest redirect response; it is read again only within the same
     * redirect case of run.
     */
    private String redirectLocation;
    /**
     * Passed unchanged to holdingsScreen.setQuote as its first argument.
     */
    private int requestIndex;
    private Form form;
    private Gauge gauge;
    /**
     * Gauge maximum; it equals the last step, 6, that run reports after all fields are parsed.
     */
    private int maxValue;

    /**
     * Stores the request data, then builds the progress form with the listener's stop command and
     * makes it current, so the form is on screen before start is called.
     */
    public QuoteUpdateThread(QuoteFetcher quoteFetcher, MStock mstock, String quoteUrl, String quoteSymbol, int index, QuoteFetcher fetcher) {
        maxValue = 6;
        interrupted = false;
        pendingMessage = null;
        requestIndex = index;
        stock = mstock;
        symbol = quoteSymbol;
        url = quoteUrl;
        listener = fetcher;
        form = new Form("Updating...");
        gauge = new Gauge("Init", false, maxValue, 0);
        form.append(gauge);
        form.addCommand(listener.stopCommand);
        form.setCommandListener(listener);
        mstock.display.setCurrent(form);
    }

    /**
     * Only the successful path reaches the end, where it clears updating and shows the stock list.
     * Each early return leaves the progress form or an error screen showing. Exceptions from
     * connecting, reading or the record store land in the catch block.
     */
    public final void run()
    {
        HttpConnection httpconnection = null;
        InputStream inputstream = null;
        // -1 means no response code has been read yet; the catch block prints this value in its
        // message.
        int responseCode = -1;
        // Counts redirects across the whole run; the test ++redirects > 5 fails on the sixth.
        int redirects = 0;
        try
        {
            // reportProgress returns true once cancel has run, and run then stops before the next
            // network step.
            if(reportProgress("Setting up", 1))
                return;
            if(stock.proxyEnabled && stock.proxyHost != null)
            {
                // Connect to the proxy and pass the real host in X-Online-Host
                int slash = url.indexOf("/", 7);
                String host = url.substring(7, slash);
                String path = url.substring(slash);
                // Mode 3 is Connector.READ_WRITE and the final true asks for timeout exceptions;
                // the proxy URL carries only the path, and the real host goes in the header below.
                httpconnection = (HttpConnection)Connector.open(new StringBuffer("http://").append(stock.proxyHost).append(":").append(stock.proxyPort).append(path).toString(), 3, true);
                httpconnection.setRequestProperty("X-Online-Host", host);
                httpconnection.setRequestProperty("Accept", "*/*");
                if(reportProgress("Connecting", 2))
                    return;
                // The loop only exits on 200 or by return; each redirect case opens a new
                // connection and re-reads the code, and a sixth redirect ends the update.
                for(responseCode = httpconnection.getResponseCode(); responseCode != 200;)
                    switch(responseCode)
                    {
                    case 301: 
                    case 302: 
                    case 303: 
                    case 307: 
                    {
                        redirectLocation = httpconnection.getHeaderField("Location");
                        // A missing Location header or too many redirects ends the update with the
                        // generic connect failure; unlike the other failure cases, errorType is
                        // left as it was.
                        if(redirectLocation == null || ++redirects > 5)
                        {
                            stock.errorScreen.showMessage(stock.connectFailMsg);
                            return;
                        }
                        // An absolute location replaces url as it stands, including an https one;
                        // the new request below still goes to the proxy over http, with only the
                        // host and path taken from the new url.
                        if(redirectLocation.startsWith("http:") || redirectLocation.startsWith("https:"))
                            url = redirectLocation;
                        else
                        {
                            StringBuffer stringbuffer;
                            // a relative location is on the real host, not on the proxy
                            (stringbuffer = new StringBuffer()).append("http://");
                            stringbuffer.append(host);
                            stringbuffer.append(redirectLocation);
                            url = stringbuffer.toString();
                        }
                        int redirectSlash = url.indexOf("/", url.indexOf("//") + 2);
                        host = url.substring(url.indexOf("//") + 2, redirectSlash);
                        String redirectPath = url.substring(redirectSlash);
                        // Closes the old connection before replacing it, because the finally block
                        // closes only the connection held at exit.
                        httpconnection.close();
                        httpconnection = (HttpConnection)Connector.open(new StringBuffer("http://").append(stock.proxyHost).append(":").append(stock.proxyPort).append(redirectPath).toString(), 3, true);
                        httpconnection.setRequestProperty("X-Online-Host", host);
                        httpconnection.setRequestProperty("Accept", "*/*");
                        // The loop condition tests this new code, so a 200 after a redirect leaves
                        // the loop and a further redirect goes round again.
                        responseCode = httpconnection.getResponseCode();
                        break;
                    }

                    case 404: 
                        // errorType 1 with the response code in the message; the P marks the proxy
                        // path, and the direct path shows the same text without it.
                        stock.errorScreen.errorType = 1;
                        stock.errorScreen.showMessage((new StringBuffer("WARNING-P: URL NOT FOUND [")).append(Integer.toString(responseCode)).append("] ").toString());
                        return;

                    // Only these five 5xx codes get the server-error message; 503 and any other
                    // code fall through to default.
                    case 500: 
                    case 501: 
                    case 502: 
                    case 504: 
                    case 505: 
                        stock.errorScreen.errorType = 1;
                        stock.errorScreen.showMessage((new StringBuffer("WARNING-P: Server error status [")).append(Integer.toString(responseCode)).append("] ").toString());
                        return;

                    default:
                        stock.errorScreen.errorType = 1;
                        stock.errorScreen.showMessage(stock.connectFailMsg);
                        return;
                    }
            } else
            {
                // Direct path, without the timeout flag. Connection: close is set only on this
                // first request, while redirected requests send Accept instead.
                httpconnection = (HttpConnection)Connector.open(url, 3);
                httpconnection.setRequestMethod("GET");
                httpconnection.setRequestProperty("Connection", "close");
                if(reportProgress("Connecting", 2))
                    return;
                for(responseCode = httpconnection.getResponseCode(); responseCode != 200;)
                    switch(responseCode)
                    {
                    case 301: 
                    case 302: 
                    case 303: 
                    case 307: 
                        redirectLocation = httpconnection.getHeaderField("Location");
                        if(redirectLocation == null || ++redirects > 5)
                        {
                            stock.errorScreen.showMessage(stock.connectFailMsg);
                            return;
                        }
                        if(redirectLocation.startsWith("http:") || redirectLocation.startsWith("https:"))
                            url = redirectLocation;
                        else
                        {
                            StringBuffer stringbuffer1;
                            (stringbuffer1 = new StringBuffer()).append("http://");
                            stringbuffer1.append(httpconnection.getHost());
                            stringbuffer1.append(':');
                            stringbuffer1.append(httpconnection.getPort());
                            stringbuffer1.append(redirectLocation);
                            url = stringbuffer1.toString();
                        }
                        httpconnection.close();
                        httpconnection = (HttpConnection)Connector.open(url, 3);
                        httpconnection.setRequestMethod("GET");
                        httpconnection.setRequestProperty("Accept", "*/*");
                        responseCode = httpconnection.getResponseCode();
                        break;

                    case 404: 
                        stock.errorScreen.errorType = 1;
                        stock.errorScreen.showMessage((new StringBuffer("WARNING: URL NOT FOUND [")).append(Integer.toString(responseCode)).append("] ").toString());
                        return;

                    case 500: 
                    case 501: 
                    case 502: 
                    case 504: 
                    case 505: 
                        stock.errorScreen.errorType = 1;
                        stock.errorScreen.showMessage((new StringBuffer("WARNING: Server error status [")).append(Integer.toString(responseCode)).append("] ").toString());
                        return;

                    default:
                        stock.errorScreen.errorType = 1;
                        stock.errorScreen.showMessage(stock.connectFailMsg);
                        return;
                    }
            }
            // The stream is opened only after the loop, so a 200 response is the only one whose
            // body is read.
            inputstream = httpconnection.openInputStream();
            if(reportProgress("Connected", 3))
                return;
            // ISO-8859-1 maps each byte to exactly one char, so any byte sequence in the page
            // reads without decoding errors.
            InputStreamReader inputstreamreader = new InputStreamReader(inputstream, "ISO-8859-1");
            StringBuffer pageBuffer = new StringBuffer();
            if(reportProgress(stock.readingInfoMsg, 4))
                return;
            // Reads one char at a time until end of stream, keeping the whole page in memory and
            // echoing each char to standard output.
            do
            {
                int ch;
                if((ch = inputstreamreader.read()) == -1)
                    break;
                pageBuffer.append((char)ch);
                System.out.print((char)ch);
            } while(true);
            // Each quote field starts as "N/A" and keeps that value when its label or the tags
            // around its value are not found.
            String text = null;
            String title = "N/A";
            String lastTrade = "N/A";
            String tradeTime = "N/A";
            String changeDirection = "N/A";
            String change = "N/A";
            String changePercent = "N/A";
            String prevClose = "N/A";
            String openPrice = "N/A";
            String bid = "N/A";
            String ask = "N/A";
            String targetEstimate = "N/A";
            String dayRange = "N/A";
            String yearRange = "N/A";
            String volume = "N/A";
            String averageVolume = "N/A";
            String marketCap = "N/A";
            String peRatio = "N/A";
            String eps = "N/A";
            String dividend = "N/A";
            String page;
            String cell;
            String label;
            int labelAt;
            int tdAt;
            int gtAt;
            int endAt;
            // A page without the marker text counts as a network error (errorType 4), and run
            // returns before any field is parsed.
            if((page = pageBuffer.toString()).indexOf("Yahoo!") == -1)
            {
                stock.errorScreen.errorType = 4;
                stock.errorScreen.showMessage(stock.networkErrorMsg);
                return;
            }
            if(reportProgress("Generating Data", 5))
                return;
            if((labelAt = page.indexOf("http://ichart.finance.yahoo.com/")) != -1 && (endAt = (text = page.substring(labelAt)).indexOf("\"")) != -1)
                text = text.substring(0, endAt);
            label = "<title>";
            if((labelAt = page.indexOf(label)) != -1)
            {
                // The title is the text after <title> up to a fixed trailer that includes a
                // newline and tabs; if the trailer differs, title stays "N/A".
                if((endAt = (text = page.substring(labelAt + label.length())).indexOf("- Yahoo! Finance \n\t\t\t</title>")) != -1)
                    title = text = text.substring(0, endAt);
                // Vertical bars become hyphens and &amp; entities are decoded; "A&amp;B | X"
                // becomes "A&B - X".
                if(title.indexOf("|") != -1)
                    title = title.replace('|', '-');
                if(title.indexOf("&amp;") != -1)
                    title = replaceText(title, "&amp;", "&");
            }
            // Only the first label found, in the order Last Trade, Index Value, Net Asset Value,
            // is used. If Last Trade: is present but has no bold value, the other two are not
            // searched.
            if((labelAt = page.indexOf("Last Trade:")) != -1)
            {
                // The value is the text between the first <b> after the label and the next "</b",
                // passed through MStock.stripAngleBrackets.
                if((gtAt = page.indexOf("<b>", labelAt)) != -1 && (endAt = (text = page.substring(gtAt + 3)).indexOf("</b")) != -1)
                {
                    lastTrade = text = MStock.stripAngleBrackets(text.substring(0, endAt));
                    // Prices are passed through MStock.parseScaledPrice when the default
                    // exchange is "L"; tradeTime, ranges, volumes and ratios are not.
                    if(stock.defaultExchange.equals("L"))
                        lastTrade = MStock.parseScaledPrice(lastTrade);
                }
            } else
            if((labelAt = page.indexOf("Index Value:")) != -1)
            {
                if((gtAt = page.indexOf("<b>", labelAt)) != -1 && (endAt = (text = page.substring(gtAt + 3)).indexOf("</b")) != -1)
                {
                    text = MStock.stripAngleBrackets(text.substring(0, endAt));
                    // Index values get an "I" prefix and are never scaled: text 1234.56 becomes
                    // I1234.56. Net asset values below get an "N" prefix after any scaling.
                    lastTrade = (new StringBuffer("I")).append(text).toString();
                }
            } else
            if((labelAt = page.indexOf("Net Asset Value:")) != -1 && (gtAt = page.indexOf("<b>", labelAt)) != -1 && (endAt = (text = page.substring(gtAt + 3)).indexOf("</b")) != -1)
            {
                text = MStock.stripAngleBrackets(text.substring(0, endAt));
                if(stock.defaultExchange.equals("L"))
                    text = MStock.parseScaledPrice(text);
                lastTrade = (new StringBuffer("N")).append(text).toString();
            }
            label = "Trade Time:";
            // The cell pattern used by most fields: find the label, then the next "<td" after it,
            // then the '>' closing that tag, and take the text up to the next </td>. For Trade
            // Time:</th><td class=x>4:00PM</td>, tradeTime is 4:00PM.
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                text = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (text = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                    tradeTime = text = MStock.stripAngleBrackets(text.substring(0, endAt));
            }
            // The direction comes from the alt text of an arrow image. It is "nochange" when no
            // image lies between the label and the next "<b". change and changePercent are then
            // the first and second bold values in text.
            if((labelAt = page.indexOf("Change:")) != -1)
            {
                int boldAt;
                if((boldAt = page.indexOf("<b", labelAt)) != -1)
                {
                    // Only the span from the label to the first "<b" is checked for "><img", so an
                    // image further down the page is not taken as the direction.
                    if((text = page.substring(labelAt, boldAt)).indexOf("><img") != -1)
                    {
                        // the direction is the alt text of the arrow image
                        int imgAt;
                        int altAt;
                        int quoteAt;
                        // Each step narrows text: first to after "><img", then to after alt=",
                        // leaving the alt value up to its closing quote. For alt="Up",
                        // changeDirection is Up.
                        if((imgAt = page.indexOf("><img", labelAt)) != -1 && (altAt = (text = page.substring(imgAt + 5)).indexOf("alt=\"")) != -1 && (quoteAt = (text = text.substring(altAt + 5)).indexOf("\"")) != -1)
                            changeDirection = text.substring(0, quoteAt);
                    } else
                    {
                        // Adding 7 skips the seven characters of "Change:", so the bold search
                        // below starts after the label.
                        text = page.substring(labelAt + 7);
                        changeDirection = "nochange";
                    }
                } else
                {
                    // No "<b" follows the label, so there is no change to read.
                    text = "";
                }
                int tagAt;
                int closeAt;
                // text is cut to just after the first "<b", so the second search finds the next
                // bold element. For <b>+0.50</b> (<b>+1.2%</b>), change is +0.50 and changePercent
                // is +1.2%.
                if((tagAt = text.indexOf("<b")) != -1 && (gtAt = (text = text.substring(tagAt + 2)).indexOf(">")) != -1 && (closeAt = text.indexOf("</b>")) != -1)
                    change = text.substring(gtAt + 1, closeAt);
                String rest;
                if((tagAt = text.indexOf("<b")) != -1 && (gtAt = (rest = text.substring(tagAt + 2)).indexOf(">")) != -1 && (closeAt = rest.indexOf("</b>")) != -1)
                    changePercent = rest.substring(gtAt + 1, closeAt);
            }
            // Prev Close and Open use the same cell pattern as Trade Time and are scaled like the
            // last trade when the default exchange is L.
            label = "Prev Close:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                {
                    prevClose = MStock.stripAngleBrackets(cell.substring(0, endAt));
                    if(stock.defaultExchange.equals("L"))
                        prevClose = MStock.parseScaledPrice(prevClose);
                }
            }
            label = "Open:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                {
                    openPrice = MStock.stripAngleBrackets(cell.substring(0, endAt));
                    if(stock.defaultExchange.equals("L"))
                        openPrice = MStock.parseScaledPrice(openPrice);
                }
            }
            label = "Bid:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                {
                    // Bid and Ask cells are also passed through stripTags, which drops any <...>
                    // runs still in the text after stripAngleBrackets.
                    bid = stripTags(MStock.stripAngleBrackets(cell.substring(0, endAt)));
                    if(stock.defaultExchange.equals("L"))
                        bid = MStock.parseScaledPrice(bid);
                }
            }
            label = "Ask:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                {
                    ask = stripTags(MStock.stripAngleBrackets(cell.substring(0, endAt)));
                    if(stock.defaultExchange.equals("L"))
                        ask = MStock.parseScaledPrice(ask);
                }
            }
            // From here on, the target estimate, ranges, volumes, market cap, P/E, EPS and
            // dividend are stored as text with no scaling.
            label = "1y Target Est:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                    targetEstimate = MStock.stripAngleBrackets(cell.substring(0, endAt));
            }
            label = "Day's Range:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                    dayRange = MStock.stripAngleBrackets(cell.substring(0, endAt));
            }
            label = "52wk Range:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                    yearRange = MStock.stripAngleBrackets(cell.substring(0, endAt));
            }
            label = "Volume:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                    volume = MStock.stripAngleBrackets(cell.substring(0, endAt));
            }
            // Labels keep the page's inline markup, such as <small>(3m)</small> and &amp;, because
            // they are matched against raw HTML.
            label = "Avg Vol <small>(3m)</small>:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                    averageVolume = MStock.stripAngleBrackets(cell.substring(0, endAt));
            }
            label = "Market Cap:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                    marketCap = MStock.stripAngleBrackets(cell.substring(0, endAt));
            }
            label = "P/E <small>(ttm)</small>:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                    peRatio = MStock.stripAngleBrackets(cell.substring(0, endAt));
            }
            label = "EPS <small>(ttm)</small>:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                    eps = MStock.stripAngleBrackets(cell.substring(0, endAt));
            }
            label = "Div &amp; Yield:";
            if((labelAt = page.indexOf(label)) != -1 && (tdAt = page.indexOf("<td", labelAt + label.length())) != -1)
            {
                cell = page.substring(tdAt + 3);
                if((gtAt = page.indexOf(">", tdAt)) != -1 && (endAt = (cell = page.substring(gtAt + 1)).indexOf("</td>")) != -1)
                    dividend = MStock.stripAngleBrackets(cell.substring(0, endAt));
            }
            // The last gauge step; a cancel that arrives now still stops the update before any
            // result is stored.
            if(reportProgress("Done", 6))
                return;
            // setQuote receives 21 values in this fixed order, so any change to its parameter list
            // must be matched here.
            stock.holdingsScreen.setQuote(requestIndex, symbol, title, lastTrade, tradeTime, changeDirection, change, changePercent, prevClose, openPrice, bid, ask, targetEstimate, dayRange, yearRange, volume, averageVolume, marketCap, peRatio, eps, dividend);
            // The title is trimmed only for this test; setQuote already received the untrimmed
            // title.
            String trimmedTitle = title.trim();
            // An "Invalid Ticker Symbol" title leaves the portfolio records untouched; any other
            // result clears every record in the store and writes every holding back from the
            // portfolio screen's vectors.
            if(!trimmedTitle.equals("Invalid Ticker Symbol"))
            {
                RecordEnumeration recordenumeration;
                // The enumeration has no filter or comparator and does not track changes; one
                // record ID is taken for each record counted.
                if((recordenumeration = stock.portfolioScreen.currentStore.enumerateRecords(null, null, false)).numRecords() > 0)
                {
                    for(int record = 1; record <= recordenumeration.numRecords(); record++)
                        stock.portfolioScreen.currentStore.deleteRecord(recordenumeration.nextRecordId());

                }
                // The enumeration is released before saveStockRecords writes the holdings back
                // into the same store.
                recordenumeration.destroy();
                stock.portfolioScreen.saveStockRecords();
            }
            // updating is cleared only on this path; early returns and the catch block leave it as
            // it was.
            stock.holdingsScreen.updating = false;
            stock.display.setCurrent(stock.holdingsScreen.stockList);
            return;
        }
        catch(Exception exception)
        {
            // Uses errorType 4, as in the network-error case. The message joins interruptedMsg,
            // the exception text and responseCode, which is -1 if the failure came before any
            // response.
            stock.errorScreen.errorType = 4;
            stock.errorScreen.showMessage((new StringBuffer(String.valueOf(stock.interruptedMsg))).append("-").append(exception.toString()).append("Error Code: ").append(Integer.toString(responseCode)).toString());
        }
        finally
        {
            // Runs on every exit, including early returns. A failure to close shows the
            // connect-failure message over whatever is on screen, even after a successful update.
            try
            {
                if(inputstream != null)
                    inputstream.close();
                if(httpconnection != null)
                    httpconnection.close();
            }
            catch(IOException closeException)
            {
                stock.errorScreen.errorType = 1;
                stock.errorScreen.showMessage(stock.connectFailMsg);
            }
        }
    }

    /**
     * Returns the flag so run can return at once. When cancelled, it appends pendingMessage and
     * swaps the stop command for the back command instead of moving the gauge.
     */
    private boolean reportProgress(String label, int value)
    {
        if(interrupted)
        {
            form.append(pendingMessage);
            form.removeCommand(listener.stopCommand);
            form.addCommand(listener.backCommand);
        } else
        {
            // run passes values 1 to 6, moving the gauge from "Setting up" to "Done" against
            // maxValue 6.
            gauge.setLabel(label);
            gauge.setValue(value);
        }
        return interrupted;
    }

    /**
     * Sets the flag read by reportProgress; the message is set first, so the worker never sees
     * the flag without it.
     */
    protected final void cancel()
    {
        pendingMessage = "The updating process is interrupted.";
        interrupted = true;
    }

    /**
     * Replaces every occurrence of target, scanning left to right without overlap, e.g.
     * "A&amp;B&amp;C" becomes "A&B&C". An empty target returns source unchanged, which also avoids
     * an endless loop.
     */
    private static String replaceText(String source, String target, String replacement)
    {
        if(target.equals(""))
            return source;
        String result = "";
        int length = target.length();
        int found;
        // Each pass appends the text before the match, then the replacement, onto result and cuts
        // source past the match, so replaced text is not searched again.
        for(; (found = source.indexOf(target)) != -1; source = source.substring(found + length))
        {
            String before = (new StringBuffer(String.valueOf(result))).append(source.substring(0, found)).toString();
            result = (new StringBuffer(String.valueOf(before))).append(replacement).toString();
        }
        result = (new StringBuffer(String.valueOf(result))).append(source).toString();
        return result;
    }

    /**
     * Removes each run from a '<' to the next '>' after it: "1.23<b>x</b>" becomes "1.23x". A '<'
     * with no later '>' is kept, along with everything after it.
     */
    private static String stripTags(String s)
    {
        String result = s;
        if(result.indexOf("<") != -1)
        {
            // text after the current '<'
            String rest = result.substring(result.indexOf("<") + 1, result.length());
            // Whenever the loop tests, rest starts just after the first '<' in result, so the '>'
            // found in rest closes that tag.
            while(result.indexOf("<") != -1 && rest.indexOf(">") != -1)
            {
                String before = result.substring(0, result.indexOf("<"));
                String after = rest.substring(rest.indexOf(">") + 1, rest.length());
                if((result = (new StringBuffer(String.valueOf(before))).append(after).toString()).indexOf("<") != -1)
                    rest = result.substring(result.indexOf("<") + 1, result.length());
            }
        }
        return result;
    }
}

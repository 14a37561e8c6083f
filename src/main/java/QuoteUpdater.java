import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordEnumeration;

/**
 * Functional class using HTTP to fetch traded information from Yahoo website. 
 * All information of those traded symbols whose symbol type string are stored in "symbols" vector 
 * are updated by the market code stored in "exchanges" vector correspondently.
 * 
 */
final class QuoteUpdater extends Thread {

    private int maxSteps = 6;
	private String symbol;
	
	private MStock midlet; //calling MIDlet
	private Form form; //holding form
	private Gauge progressGauge; //displayed gauge
	private ProgressForm listener;	//parent form
	
	private String url; // Yahoo URL address for specific symbol
    private String redirectLocation;

	private String exchange; // market code correspond to the specific symbol
	private String interruptMessage;
	private volatile boolean interrupted;

	private Vector symbols; // symbol type vector
	private Vector exchanges; // market code vector
	private int count;// number of symbol types
	private String symbolList;// concatenated string of symbols with delimiter "|"
	private String exchangeList; // concatenated string of market code with delimiter "|"
	private int index;
	
	private int mode = 0; // 0 -- request fed from "Fetching Price Info..." option in the holdings screen,
	                      // 1 -- request fed from "Updating All" option in Portfolio Monitoring screen
	
    public QuoteUpdater(ProgressForm caller,
                        MStock midlet,
                        String symbolList,
                        String exchangeList,
                        int count,
                        ProgressForm listener,
                        int md) {
    	
        // Everything must be set up before the constructor's last step shows the form, because the
        // stop command on it can call abort() at any time after that.
        interrupted = false;
        interruptMessage = null;
        this.midlet = midlet;
        this.listener = listener;
        this.mode = md;
        form = new Form("Updating All...");
		// The gauge runs from 0 to maxSteps (6). run() uses 1 for setup, at most 5 while fetching
		// (6 when there are three or fewer symbols), and 6 for "Done".
		progressGauge = new Gauge("Init", false, maxSteps, 0);
		form.append(progressGauge);
		form.addCommand(this.listener.stopCommand);
		form.setCommandListener(this.listener);
		symbols = new Vector();
		exchanges = new Vector();
		
		this.count = count;
		this.midlet = midlet;
		this.symbolList = symbolList;
		this.exchangeList = exchangeList;
		
		//extract all symbol type strings from concatenated string "symbolList"
		//and write them into vector "symbols" 
		//and extract all market code from concatenated string "exchangeList"
		//and store them into vector "exchanges"
		for(int i = 0; i < count; i++) {
			symbol = this.symbolList.substring(0, this.symbolList.indexOf('|'));
			this.symbolList = this.symbolList.substring(this.symbolList.indexOf('|') + 1, this.symbolList.length());
			symbols.addElement(symbol);
			
			exchange = this.exchangeList.substring(0, this.exchangeList.indexOf('|'));
			this.exchangeList = this.exchangeList.substring(this.exchangeList.indexOf('|') + 1, this.exchangeList.length());
			exchanges.addElement(exchange);
		}
		
		//display "Update All" screen with the progress gauge
		midlet.display.setCurrent(form);

	}
    
    
	/**
	 * Fetches each symbol in turn on this thread. An abort is noticed only at the showStatus
	 * calls, so a fetch that is already running always finishes first.
	 */
	public final void run() {
		
		int exitStatus = 0;
		// A true result means abort() was called. showStatus has then already shown the interrupt
		// message and the back command, so the method just returns.
		if(showStatus("Setting up", 1)) return; // stop if the update was interrupted
		
		for(int i = 0; i < count; i++) { //loop from symbol type list
			
			//construct URL address based on Yahoo online query string format for specific symbol type
			if (symbols.elementAt(i).toString().startsWith("^"))
			{
				/**for index*/
				String strIndex=symbols.elementAt(i).toString();
				// The leading '^' is dropped here and sent percent-encoded as %5E, so "^dji"
				// becomes "q?s=%5EDJI".
				strIndex=strIndex.substring(1);
				url = "http://finance.yahoo.com/q?s=%5E" + strIndex.toUpperCase();
			}
			else if (exchanges.elementAt(i).toString().endsWith("NA"))
			{
				/**for US*/
				url = "http://finance.yahoo.com/q?s=" + symbols.elementAt(i).toString().toLowerCase();
			}
			else
			{
				/**for others region*/
				url = "http://finance.yahoo.com/q?s=" + symbols.elementAt(i).toString().toLowerCase() + "."
                + exchanges.elementAt(i).toString();
			}
			
		symbol = (String) symbols.elementAt(i);
		exchange = (String) exchanges.elementAt(i);
			
		index=i;
		
			// With three or fewer symbols each step moves the gauge by 2, giving 2, 4, 6. With
			// more symbols it moves by one per symbol and stays at 5 from the sixth symbol on, so
			// it never passes maxSteps.
			if (count<=3){
			if(showStatus(midlet.readingInfoMsg, (i+1)<<1)) return; // advance the progress gauge
			}
			else{
				if (i<5)
				{
					if(showStatus(midlet.readingInfoMsg, (i+1))) return; 
				}
				else
				{
					if(showStatus(midlet.readingInfoMsg, 5)) 
						return; 
				}
			}
			
			// A failed symbol does not stop the loop. Each result overwrites the one before.
			exitStatus = fetchQuote();
			 			           			
		}
		// Only the last symbol's result is checked. Earlier failures have already shown their own
		// error screen.
		if (exitStatus!=0) return; //the last symbol could not be updated
			
		//display status "Done" at the end of the updating session   	
		if(showStatus("Done", 6)) return;
		// The mode chosen in the constructor decides which screen the user returns to.
		if(mode == 0) { // call through "Fetching Price Info.." command in the holdings screen
			midlet.display.setCurrent(midlet.holdingsScreen.stockList); //return to holdings screen
		} else { // call through "Updating All" command in Portfolio Monitoring screen
			// The Back after a stop does the same: it closes the category's store first.
			listener.commandAction(listener.backCommand, form);
		}
	}
	
	/**
	 * Returns the interrupted flag. While the flag is clear, the gauge is updated. Once it is set,
	 * the message is added to the form and the stop command is replaced by back. run() returns on
	 * the first true, so this happens once.
	 */
	private boolean showStatus(String message, int n) {
		if (!interrupted) {
			progressGauge.setLabel(message);
			progressGauge.setValue(n);
		} else {
			form.append(interruptMessage);
			form.removeCommand(listener.stopCommand);
			form.addCommand(listener.backCommand);
		}
		return interrupted;
	}

	/**
	 * Only sets a flag, which run() checks between symbols.
	 */
	protected final void abort() {
		interruptMessage = "The updating process is interrupted.";
		interrupted = true;
	}
	
	/**
     * Replace in 's' every occurrence of string 't' by string 'r'
     * s - string to search in
     * t - string to search for
     * r - string to replace 't' with
     * In J2ME there is no regular expression
     */
    private static String replaceAll(String s, String t, String r) {
        // An empty t would match at index 0 forever without moving forward, so s is returned
        // unchanged. For example, replaceAll("A&amp;B", "&amp;", "&") gives "A&B".
        if (t.equals("")) return s;
        String result = "";
        int delta = t.length();
        int next;
        while ( (next = s.indexOf(t)) != -1 ) {
            result += s.substring(0, next);
            result += r;
            s = s.substring(next + delta);
        }
        return result + s;
    }
    
    /**Strip any HTML tag*/
    private static String stripTags(String s)
    {
    	// str[1] always holds the text after the first '<' of str[0]. Each pass cuts from that '<'
    	// through the next '>'. For example, "1.2<b>3" becomes "1.23". A '<' with no '>' after it
    	// is left as it is.
    	String[] str={s,null};
    	if (str[0].indexOf("<")!=-1)
    	{
    		str[1]=str[0].substring(str[0].indexOf("<") + 1, str[0].length());
    		while ((str[0].indexOf("<")!=-1)&&(str[1].indexOf(">")!=-1))
    		{
    			str[0]=str[0].substring(0, str[0].indexOf("<"))+str[1].substring(str[1].indexOf(">") + 1, str[1].length());
    			if (str[0].indexOf("<")!=-1)
    			str[1]=str[0].substring(str[0].indexOf("<") + 1, str[0].length());
    		}
    	}
    	
    	
    	return str[0];
    }

    
    
    
	/**
	 * Connects to the Yahoo Finance quote page of the current symbol, directly or
	 * through the configured proxy, following redirects.
	 * Parses the quote fields out of the returned HTML source code and passes them
	 * to the holdings screen; for a valid symbol the portfolio records are cleared and refreshed.
	 * On failure an error message is displayed.
	 * @return 0 on success, 999 on failure
	 */
	
	private int fetchQuote() {
		
		// Set to -1 so the error message in the catch shows -1 when no response code was read.
		HttpConnection hc = null;
        InputStream in = null;
        int respCode = -1;
        int redirects = 0;
        Reader r = null;

        try {
            // Connect to the server and get the response code
        	if (midlet.proxyEnabled && midlet.proxyHost != null) {
            
                // Through the proxy the page path is requested from the proxy
                // host and port, the real host is sent in the X-Online-Host header
                int firstSlash = url.indexOf("/", 7);
                String host = url.substring(7, firstSlash);
                String page = url.substring(firstSlash);
                hc = (HttpConnection) Connector.open("http://" + midlet.proxyHost + ":" + midlet.proxyPort + page,
                        Connector.READ_WRITE, true);
                hc.setRequestProperty("X-Online-Host", host);
                hc.setRequestProperty("Accept", "*/*");
                respCode = hc.getResponseCode();
                // to handle redirects
                while (respCode != HttpConnection.HTTP_OK) {
                    switch (respCode) {
                        // Catch all code redirect header 301,302,303,307
                        case HttpConnection.HTTP_MOVED_PERM:
                        case HttpConnection.HTTP_MOVED_TEMP:
                        case HttpConnection.HTTP_TEMP_REDIRECT:
                        case HttpConnection.HTTP_SEE_OTHER:
                            {
                                redirectLocation = hc.getHeaderField("Location");
                                if (redirectLocation == null || ++redirects > 5) {
                                    // no redirect location: give up with some information
                                    midlet.errorScreen.showMessage(midlet.connectFailMsg);
                                    return 999;
                                }
                                // Relative locations are resolved against the real host, which
                                // travels in X-Online-Host.
                                if (redirectLocation.startsWith("http:") || redirectLocation.startsWith("https:")) {
                                    // absolute location
                                    url = redirectLocation;
                                } else {
                                    // relative location: rebuild the URL on the real host
                                    StringBuffer buf = new StringBuffer();
                                    buf.append("http://");
                                    buf.append(host);
                                    buf.append(redirectLocation);

                                    url = buf.toString();
                                }

                                // connect again through the proxy
                                firstSlash = url.indexOf("/", url.indexOf("//") + 2);
                                host = url.substring(url.indexOf("//") + 2, firstSlash);
                                page = url.substring(firstSlash);
                                hc.close();
                                hc = (HttpConnection) Connector.open("http://" + midlet.proxyHost + ":"
                                        + midlet.proxyPort + page, Connector.READ_WRITE, true);
                                hc.setRequestProperty("X-Online-Host", host);
                                hc.setRequestProperty("Accept", "*/*");
                                respCode = hc.getResponseCode();
                                break; // check the new response code
                            }
                        case HttpConnection.HTTP_NOT_FOUND:
                            {
                                midlet.errorScreen.errorType = 1;
                                midlet.errorScreen
                                        .showMessage("WARNING-P: URL NOT FOUND [" + Integer.toString(respCode) + "] ");
                                return 999;

                            }

                        case HttpConnection.HTTP_INTERNAL_ERROR:
                        case HttpConnection.HTTP_BAD_GATEWAY:
                        case HttpConnection.HTTP_NOT_IMPLEMENTED:
                        case HttpConnection.HTTP_GATEWAY_TIMEOUT:
                        case HttpConnection.HTTP_VERSION:
                            { // server returned an error code
                                midlet.errorScreen.errorType = 1;
                                midlet.errorScreen
                                        .showMessage("WARNING-P: Server error status [" + Integer.toString(respCode) + "] ");
                                return 999;

                            }
                        // Used if none of the above
                        default:
                            midlet.errorScreen.errorType = 1;
                            midlet.errorScreen.showMessage(midlet.connectFailMsg);
                            return 999;
                    } // end switch
                } // end while for redirect

            					// proxy enabled
			} else {
				// Direct connection: the URL is opened as it is, with no host header rewriting.
				hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
				hc.setRequestMethod(HttpConnection.GET);
				hc.setRequestProperty("Connection", "close");
				respCode = hc.getResponseCode();
				// to handle redirects
				while (respCode != HttpConnection.HTTP_OK) {
					switch (respCode) {
                        // Catch all code redirect header 301,302,303,307
                        case HttpConnection.HTTP_MOVED_PERM:
                        case HttpConnection.HTTP_MOVED_TEMP:
                        case HttpConnection.HTTP_TEMP_REDIRECT:
                        case HttpConnection.HTTP_SEE_OTHER:
							redirectLocation = hc.getHeaderField("Location");
							if (redirectLocation == null || ++redirects > 5) {
								// no redirect location: give up with some information
								midlet.errorScreen.showMessage(midlet.connectFailMsg);
								return 999;
							}
							if (redirectLocation.startsWith("http:") || redirectLocation.startsWith("https:")) {
								// absolute location
								url = redirectLocation;
							} else {
								// relative location: rebuild the URL on the current host and port
								StringBuffer buf = new StringBuffer();
								buf.append("http://");
								buf.append(hc.getHost());
								buf.append(':');
								buf.append(hc.getPort());
								buf.append(redirectLocation);

								url = buf.toString();
							}
							// connect again to the new location
							hc.close();
							hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
		                    hc.setRequestMethod(HttpConnection.GET);
							hc.setRequestProperty("Accept", "*/*");
							respCode = hc.getResponseCode();
                            break; // check the new response code

                    case HttpConnection.HTTP_NOT_FOUND:
                            {
								midlet.errorScreen.errorType = 1;
								midlet.errorScreen.showMessage("WARNING: URL NOT FOUND [" + Integer.toString(respCode) + "] ");
								return 999;

                            }

                    case HttpConnection.HTTP_INTERNAL_ERROR:
                    case HttpConnection.HTTP_BAD_GATEWAY:
                    case HttpConnection.HTTP_NOT_IMPLEMENTED:
                    case HttpConnection.HTTP_GATEWAY_TIMEOUT:
                    case HttpConnection.HTTP_VERSION:
                            { // server returned an error code
							midlet.errorScreen.errorType = 1;
                                midlet.errorScreen
                                        .showMessage("WARNING: Server error status [" + Integer.toString(respCode) + "] ");
				                return 999;

                            }
                    // Used if none of the above
                    default:
						midlet.errorScreen.errorType = 1;
						midlet.errorScreen.showMessage(midlet.connectFailMsg);
			            return 999;
                    } // end switch
				} // end while for redirect
			} // no proxy
			
			in = ((InputConnection) hc).openInputStream();
        	// Each byte is read as one ISO-8859-1 char, so the page text is built without decoding
        	// failures on any byte.
        	r = new InputStreamReader(in, "ISO-8859-1");
    			StringBuffer buf = new StringBuffer();
    			int c;
			while ((c = r.read()) != -1) {
				buf.append((char)c);
				System.out.print((char)c);
			}
			
			// "N/A" is kept for every field whose label is not found on the page.
			String lastTrade = "N/A"; //last trading price
			String pictureURL = null; //URL address for ticker chart picture
			String name = "N/A"; //company name

            String tradeTime = "N/A";
            String change = "N/A";
            String changeValue = "N/A";
            String changeSuffix = "N/A";
            String preClose = "N/A";
            String open = "N/A";
            String bid = "N/A";
            String ask = "N/A";
            String yTargetEstimate = "N/A";
            String dayRange = "N/A";
            String weekRange = "N/A";
            String volume = "N/A";
            String avgVolume = "N/A";
            String peRatio = "N/A";
            String epsRatio = "N/A";
            String divAnyield = "N/A";
            String marketCap = "N/A";

            String res=buf.toString();
			//parse stock data from the original HTML source code.
			if (res.indexOf("Yahoo!")!=-1)
			{
				//get stock graph - url link
				int id;
				// The chart link runs from this prefix up to the next double quote.
				String tag = "http://ichart.finance.yahoo.com/";
				int begin = res.indexOf(tag);
				String intday = null;
				if (begin != -1) 
				{ 
					intday = res.substring(begin);
					id = intday.indexOf("\"");
					if (id != -1) 
						pictureURL = intday = intday.substring(0, id);
				}
				
				//get stock Name
				tag="<title>";
				begin=res.indexOf(tag);
				if (begin!=-1)
				{
					intday=res.substring(begin+tag.length());
					// The name is the title text up to the site suffix, including its exact
					// whitespace. If that suffix does not match, name stays "N/A".
					id=intday.indexOf("- Yahoo! Finance \n\t\t\t</title>");
					if (id!=-1)
						name = intday = intday.substring(0,id);
					if (name.indexOf("|")!=-1)
					{
						// '|' is the separator in symbol lists, so it is replaced in the company
						// name.
						name = name.replace('|','-');
					}
					if (name.indexOf("&amp;")!=-1)
					{
						name = replaceAll(name,"&amp;","&");
					}
				}
				
				//get stock LastPrice
				
					tag="Last Trade:";
					begin=res.indexOf(tag);
					if (begin!=-1)
					{
						begin=res.indexOf("<b>", begin);
						if (begin!=-1)
						{
							intday=res.substring(begin+3);
							id=intday.indexOf("</b"); 
							if (id!=-1)
							{
								lastTrade=intday.substring(0,id);
								// Strip any HTML tag
								intday = lastTrade = MStock.stripAngleBrackets(lastTrade);
								// Prices are passed through parseScaledPrice only when
								// the symbol's exchange is "L".
								if (exchange.equals("L")) {
									lastTrade = MStock.parseScaledPrice(lastTrade);
								}
							}
						}
					}
					else
					{
						tag="Index Value:";
						begin=res.indexOf(tag);
						if (begin!=-1)
						{
							begin=res.indexOf("<b>", begin);
							if (begin!=-1)
							{
								intday=res.substring(begin+3);
								id=intday.indexOf("</b"); 
								if (id!=-1)
								{
									lastTrade=intday.substring(0,id);
									// Strip any HTML tag
									intday = lastTrade = MStock.stripAngleBrackets(lastTrade);
									// The "I" prefix marks a price read from the index label.
									lastTrade = "I"+lastTrade;
								}
							}
						}
						else
						{
							tag="Net Asset Value:";
							begin=res.indexOf(tag);
							if (begin!=-1)
							{
								begin=res.indexOf("<b>", begin);
								if (begin!=-1)
								{
									intday=res.substring(begin+3);
									id=intday.indexOf("</b"); 
									if (id!=-1)
									{
										lastTrade=intday.substring(0,id);
										// Strip any HTML tag
										intday = lastTrade = MStock.stripAngleBrackets(lastTrade);
										if (exchange.equals("L")) {
											lastTrade = MStock.parseScaledPrice(lastTrade);
										}
										// The "N" prefix marks a net asset value. Scaling is done
										// before the prefix is added.
										lastTrade = "N"+lastTrade;
									}
								}
							}
						}	
					}
				
				// Common pattern for the table fields: find the label, then the next "<td", then
				// its closing '>', and take the text up to "</td>". The substring at begin + 3 is
				// always replaced by the one taken after '>'.
				tag = "Trade Time:";
				begin = res.indexOf(tag);
				if (begin != -1) {
				    begin = res.indexOf("<td", begin + tag.length());
				    if (begin != -1) {
					    intday = res.substring(begin + 3);
					    begin = res.indexOf(">", begin);
	
					    if (begin != -1) {
							intday = res.substring(begin + 1);
							id = intday.indexOf("</td>");                    
		
							if (id != -1) {
							    tradeTime = intday.substring(0, id);
							    // Strip any HTML tag
							    intday = tradeTime = MStock.stripAngleBrackets(tradeTime);
							}
					    }
				    }   
				}
				
				// The direction comes from the alt text of an image that comes before the next
				// "<b" tag. With no image, change is "nochange".
				tag = "Change:";
				begin = res.indexOf(tag);
				if (begin != -1) {
				    int nextTagBegin = res.indexOf("<b", begin);
				    if (nextTagBegin != -1) {
						if ((nextTagBegin = (intday = res.substring(begin, nextTagBegin)).indexOf("><img")) != -1) {
				            int id1 = res.indexOf("><img", begin);
		
				            if ((nextTagBegin != -1) && (id1 != -1)) {
								// Take next tag
								intday = res.substring(id1 + 5);
								nextTagBegin = intday.indexOf("alt=\"");
								
								if (nextTagBegin != -1) {
								    // Take next tag
								    nextTagBegin = (intday = intday.substring(nextTagBegin + 5)).indexOf("\"");
		
								    if (nextTagBegin != -1) {
							            change = intday.substring(0, nextTagBegin);
								    }
								}    
				            }
				        } else {
				            intday = res.substring(begin + 7);
				            change = "nochange";
				        }
				    } else {
				        // no bold value follows the label, so there is no change to read
				        intday = "";
				    }
				    // first bold value after the direction
				    nextTagBegin = intday.indexOf("<b");
				    if (nextTagBegin != -1) {
				        // Take next tag
				        if ((nextTagBegin = (intday = intday.substring(nextTagBegin + 2)).indexOf(">")) != -1) {
				            if ((id = intday.indexOf("</b>")) != -1) {
				                changeValue = intday.substring(nextTagBegin + 1, id);
				            }
				        }
				    }
				    // second bold value
				    nextTagBegin = intday.indexOf("<b");
				    if (nextTagBegin != -1) {
				        String suffixTag = intday.substring(nextTagBegin + 2);
				        if ((nextTagBegin = suffixTag.indexOf(">")) != -1) {
				            if ((id = suffixTag.indexOf("</b>")) != -1) {
				                changeSuffix = suffixTag.substring(nextTagBegin + 1, id);
				            }
				        }
				    }
				}
				    
					tag = "Prev Close:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                preClose = intday.substring(0, id);
					                // Strip any HTML tag
					                preClose = MStock.stripAngleBrackets(preClose);
	        						if (exchange.equals("L")) {
										preClose = MStock.parseScaledPrice(preClose);
									}
					            }                        
					        }
					    }   
					}
	        
					tag = "Open:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                open = intday.substring(0, id);
	        						// Strip any HTML tag
					                open = MStock.stripAngleBrackets(open);
	        						if (exchange.equals("L")) {
										open = MStock.parseScaledPrice(open);
									}
	        					}                        
					        }
					    }   
					}
	    
					tag = "Bid:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                bid = intday.substring(0, id);
	            					// Strip any HTML tag
					                bid = MStock.stripAngleBrackets(bid);
				            		// Strip any HTML tag
				            		bid = stripTags(bid);
	        						if (exchange.equals("L")) {
										bid = MStock.parseScaledPrice(bid);
									}
	        					}                        
					        }
					    }   
					}
	    
					tag = "Ask:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                ask = intday.substring(0, id);
	                				// Strip any HTML tag
					                ask = MStock.stripAngleBrackets(ask);
				            		// Strip any HTML tag
				            		ask = stripTags(ask);
	        						if (exchange.equals("L")) {
										ask = MStock.parseScaledPrice(ask);
									}
					            }                        
					        }
					    }   
					}
	    
					tag = "1y Target Est:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                yTargetEstimate = intday.substring(0, id);
	                				// Strip any HTML tag
					                yTargetEstimate = MStock.stripAngleBrackets(yTargetEstimate);
					            }                        
					        }
					    }   
					}
	        
					tag = "Day's Range:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                dayRange = intday.substring(0, id);
	                				// Strip any HTML tag
					                dayRange = MStock.stripAngleBrackets(dayRange);
					            }                        
					        }
					    }   
					}
	        
					tag = "52wk Range:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
				
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                weekRange = intday.substring(0, id);
	                				// Strip any HTML tag
					                weekRange = MStock.stripAngleBrackets(weekRange);
					            }                        
					        }
					    }   
					}
	        
					tag = "Volume:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                volume = intday.substring(0, id);
	                				// Strip any HTML tag
					                volume = MStock.stripAngleBrackets(volume);
					            }                        
					        }
					    }   
					}
	        
					// This label includes its inline markup and must match the page source
					// exactly.
					tag = "Avg Vol <span class=\"small\">(3m)</span>:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                avgVolume = intday.substring(0, id);
	                				// Strip any HTML tag
					                avgVolume = MStock.stripAngleBrackets(avgVolume);
					            }                        
					        }
					    }   
					}
	        
					tag = "Market Cap:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                marketCap = intday.substring(0, id);
	                				// Strip any HTML tag
					                marketCap = MStock.stripAngleBrackets(marketCap);
					            }                        
					        }
					    }   
					}
	 
					tag = "P/E <small>(ttm)</small>:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                peRatio= intday.substring(0, id);
	                				// Strip any HTML tag
					                peRatio = MStock.stripAngleBrackets(peRatio );
					            }                        
					        }
					    }   
					}
	        
					tag = "EPS <small>(ttm)</small>:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                epsRatio=  intday.substring(0, id);
	                				// Strip any HTML tag
					                epsRatio = MStock.stripAngleBrackets( epsRatio);
					            }                        
					        }
					    }   
					}
	        
					// The ampersand is matched as an entity because the label is searched for in
					// raw HTML.
					tag = "Div &amp; Yield:";
					begin = res.indexOf(tag);
					if (begin != -1) {
					    begin = res.indexOf("<td", begin + tag.length());
					    if (begin != -1) {
					        intday = res.substring(begin + 3);
					        begin = res.indexOf(">", begin);
	    
					        if (begin != -1) {
					            intday = res.substring(begin + 1);
					            id = intday.indexOf("</td>");                    
	        
					            if (id != -1) {
					                divAnyield= intday.substring(0, id);
	                				// Strip any HTML tag
					                divAnyield = MStock.stripAngleBrackets( divAnyield);
					            }                        
					        }
					    }   
					}

			//hand the parsed quote to the holdings screen
			if (mode == 0) {
				midlet.holdingsScreen.updateQuote(index, symbol, name, lastTrade, tradeTime, change,
							   changeValue, changeSuffix, preClose, open, bid, ask,
							   yTargetEstimate, dayRange, weekRange, volume,
							   avgVolume, marketCap, peRatio, epsRatio, divAnyield);
			} else if (mode == 1) {
				midlet.holdingsScreen.updatePortfolioQuote(index, symbol, name, lastTrade, tradeTime, change,
							   changeValue, changeSuffix, preClose, open, bid, ask,
							   yTargetEstimate, dayRange, weekRange, volume,
							   avgVolume, marketCap, peRatio, epsRatio, divAnyield);
				midlet.portfolioScreen.refreshList();
			}
			
			//modify records only when the identification of symbol is valid in yahoo Finance,
			//otherwise the wrong symbols leads to error or exception in keeping updating the symbols

			
			String symbolName = name.trim();
			// The record store is changed only when Yahoo recognised the symbol.
			if (!(symbolName.equals("Invalid Ticker Symbol"))) {
				RecordEnumeration re = midlet.portfolioScreen.currentStore.enumerateRecords(null, null, false);
				if (re.numRecords() > 0) {
					// Walks the enumeration once for each record and deletes every one, leaving
					// the store empty before refresh() rebuilds it.
					for (int m = 1; m <= re.numRecords(); m++) {
						midlet.portfolioScreen.currentStore.deleteRecord(re.nextRecordId());
					}	
				}
				re.destroy();
				midlet.portfolioScreen.saveStockRecords();
			}
			// Cleared only on this success path.
			midlet.holdingsScreen.fetching = false;
		
			return 0;
			}
			else{
				// the page is not a Yahoo quote page
				midlet.errorScreen.errorType = 4;
				midlet.errorScreen.showMessage(midlet.networkErrorMsg);
				return 999;
			}
        } catch (Exception e) {
			// In chart mode the error shows with severity 4, and in portfolio mode with severity
			// 1.
			if (mode == 0) {
				// call through "Fetching Price Info.." command in the holdings screen
				midlet.errorScreen.errorType = 4;
			} else if (mode == 1) {
				midlet.errorScreen.errorType = 1;
			}
			midlet.errorScreen.showMessage(midlet.interruptedMsg + "-" + e.toString() + "Error Code: " + Integer.toString(respCode));
			return 999;
        } finally {
         // A failure to close ends in 999 and an error screen, even when the fetch itself
         // succeeded.
         try {
         	if (in != null) (in).close();
            if (hc != null) (hc).close();
	    } catch (IOException ioe) {
    	 	midlet.errorScreen.errorType = 1;
    	 	midlet.errorScreen.showMessage(midlet.connectFailMsg);
    	 	return 999;
		}
       	}
	}
	
}

/*
 * Runs on its own thread to download one quote page, pick values out of its HTML and hand them to
 * the quote screen, showing progress on a gauge form meanwhile. The constructor builds and shows
 * that form. run then connects directly or through the configured proxy, follows redirects, reads
 * the whole body into memory and scans it with fixed label strings; each value stays "N/A" when
 * its label or end marker is missing. Errors go to the shared error screen of the MStock owner.
 * cancel only sets a volatile flag that run checks at its progress steps, so a read or parse
 * already under way finishes before the thread stops.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/*
 * Fetches a stock quote page over HTTP, parses it and shows the result.
 */

final class QuoteFetcher2 extends Thread
{
	/**
	 * Owner whose settings (proxy, default exchange, display mode), message texts, display and
	 * error and quote screens this fetcher reads and drives.
	 */
	private MStock stock;
	/**
	 * Address to fetch; run overwrites it with each redirect target, so after redirects it holds
	 * the last address tried.
	 */
	private String url;
	/**
	 * Raw Location header of the latest redirect, which may be absolute or a path.
	 */
	private String redirectUrl;
	/**
	 * symbol and exchange are only forwarded to the quote screen at the end; the request itself is
	 * built from url alone.
	 */
	private String symbol;
	private String exchange;

	/**
	 * Written by cancel and read by the fetching thread; volatile so the write is seen across
	 * threads without locking.
	 */
	private volatile boolean interrupted = false;
	/**
	 * Appended to the form once an interruption is noticed; cancel writes it before the volatile
	 * flag, so a thread that sees the flag also sees this text.
	 */
	private String statusMessage = null;
	/**
	 * Progress screen built in the constructor and kept on the display until a result or error
	 * screen replaces it.
	 */
	private Form form;
	private Gauge gauge;
	/**
	 * Supplies the stop and back commands and receives the command events of the form.
	 */
	private CopyProgressScreen listener;

	/**
	 * Gauge maximum, equal to the last progress step (6, "Done") that run reports.
	 */
	private int gaugeMax = 6;

	/**
	 * Builds and shows the progress form at once, before the thread runs; the gauge starts at 0 of
	 * gaugeMax and the form carries only the stop command until an interruption swaps it for back.
	 */
	public QuoteFetcher2(CopyProgressScreen canvas, MStock parent, String url,
			String symbol, String exchange, CopyProgressScreen listener)
	{
		this.stock = parent;
		this.symbol = symbol;
		this.url = url;
		this.listener = listener;
		this.exchange = exchange;

		this.form = new Form("Quoting...");
		this.gauge = new Gauge("Init", false, this.gaugeMax, 0);

		this.form.append(this.gauge);
		this.form.addCommand(this.listener.stopCommand);
		this.form.setCommandListener(this.listener);
		this.stock.display.setCurrent(this.form);
	}

	/**
	 * Does the whole job in order: setup, connect with redirect handling, read, check, parse and
	 * display, returning early on any error or cancellation. Every exit, early or not, passes
	 * through the finally block, which closes the stream and connection.
	 */
	public final void run()
	{
		//Last HTTP response code, reported along with errors
		int responseCode = -1;
		// Counts redirects followed, in either the proxy or the direct branch.
		int redirects = 0;
		//Variables for parsing the yahoo website for the stock information
		/////////////////////////////////////////////////////
		String stockInfo = null;
		// Every field starts as "N/A" and keeps that text when its label or closing marker is
		// absent, so the quote screen always receives a non-null string.
		String stockName = "N/A";
		// Working substring reused by every parse step below.
		String scratch = null;
		String lastTrade = "N/A";
		String tradeTime = "N/A";
		String changeDirection = "N/A";
		String changeAmount = "N/A";
		String changePercent = "N/A";
		String targetEstimate = "N/A";
		String previousClose = "N/A";
		String open = "N/A";
		String dayRange = "N/A";
		String yearRange = "N/A";
		String volume = "N/A";
		String avgVolume = "N/A";
		String marketCap = "N/A";
		String peRatio = "N/A";
		String eps = "N/A";
		String dividendYield = "N/A";
		String netAssets = "N/A";
		String ytdReturn = "N/A";
		String yield = "N/A";
		String ask = "N/A";
		String bid = "N/A";
		/////////////////////////////////////////////////////

		HttpConnection httpConn = null;
		InputStream inStream = null;
		Reader reader = null; 
		// The whole response body is gathered here before any parsing starts.
		StringBuffer sb = null;
		int ch;
		try
		{
			// Each updateProgress call returns true once cancel has run; returning then still runs
			// finally, which closes whatever has been opened.
			if (this.updateProgress("Setting up", 1)) return;
			// Proxy mode needs both the flag and a host; with proxyEnabled set but no host the
			// direct branch is used.
			if ((this.stock.proxyEnabled) && (this.stock.proxyHost != null))
			{
				int urlStartPos = 7;
				int firstSlash = this.url.indexOf("/", urlStartPos);
				String serverName = this.url.substring(urlStartPos, firstSlash);
				String filePart = this.url.substring(firstSlash);

				//USE PROXY
				httpConn = (HttpConnection) Connector.open("http://"+
						this.stock.proxyHost+":"+this.stock.proxyPort+filePart
						,Connector.READ_WRITE , true);
				// The proxy receives only the path; X-Online-Host carries the real host name so
				// the proxy knows where to forward the request.
				httpConn.setRequestProperty("X-Online-Host", serverName);
				httpConn.setRequestProperty("Accept", "*/*");
				if (this.updateProgress("Connecting", 2)) return;
				// Reading the status code sends the request and waits for the reply, so this is
				// where the network is first used.
				responseCode = httpConn.getResponseCode();
				//Follow up to five redirects until the page is found or an error is reported
				while (responseCode != HttpConnection.HTTP_OK)
				{
					switch(responseCode)
					{
						case HttpConnection.HTTP_MOVED_TEMP:
						case HttpConnection.HTTP_TEMP_REDIRECT:
						case HttpConnection.HTTP_MOVED_PERM:
						case HttpConnection.HTTP_SEE_OTHER:
							this.redirectUrl = httpConn.getHeaderField("Location");
							// redirects is incremented only when a Location header is present; the
							// first five redirects pass and the sixth makes the count 6, which
							// exceeds 5 and ends the fetch. This path leaves errorType as it was.
							if (this.redirectUrl == null || ++redirects > 5)
							{
								this.stock.errorScreen.showMessage(this.stock.connectFailMsg);
								return;
							}
							// A target starting with http: or https: replaces url outright; any
							// other value is treated as a path on the real host.
							if (this.redirectUrl.startsWith("http:") || this.redirectUrl.startsWith("https:"))
							{
								//absolute URL
								this.url = this.redirectUrl;
							}
							else
							{
								// relative URL: on the real server, not on the proxy
								StringBuffer sb1 = new StringBuffer();
								sb1.append("http://");
								sb1.append(serverName);
								sb1.append(this.redirectUrl);
								this.url = sb1.toString();
							}
							//Try connecting again

							urlStartPos = this.url.indexOf("//") + 2;
							firstSlash = this.url.indexOf("/", urlStartPos);
							serverName = this.url.substring(urlStartPos, firstSlash);
							filePart = this.url.substring(firstSlash);

							//USE PROXY
							httpConn.close();
							// The old connection is closed before httpConn is replaced, so finally
							// only has to close the latest one.
							httpConn = (HttpConnection) Connector.open("http://"+
									this.stock.proxyHost+":"+this.stock.proxyPort+filePart
									,Connector.READ_WRITE , true);
							httpConn.setRequestProperty("X-Online-Host", serverName);
							httpConn.setRequestProperty("Accept", "*/*");
							// The while condition re-checks this new code, so a chain of redirects
							// is followed until a non-redirect status or the limit is reached.
							responseCode = httpConn.getResponseCode();
							break;
						// These server-side codes are reported with their number; codes not listed
						// anywhere fall to default and get the generic connect failure message.
						case HttpConnection.HTTP_NOT_IMPLEMENTED:
						case HttpConnection.HTTP_BAD_GATEWAY:
						case HttpConnection.HTTP_GATEWAY_TIMEOUT:
						case HttpConnection.HTTP_INTERNAL_ERROR:
						case HttpConnection.HTTP_VERSION:
							this.stock.errorScreen.errorType = 1;
							this.stock.errorScreen.showMessage(
									"WARNING-P: Server error status [" +
									Integer.toString(responseCode) + "] ");
							return;
						case HttpConnection.HTTP_NOT_FOUND:
							this.stock.errorScreen.errorType = 1;
							this.stock.errorScreen.showMessage(
									"WARNING-P: URL NOT FOUND [" +
									Integer.toString(responseCode) + "] ");
							return;

						default:
							this.stock.errorScreen.errorType = 1;
							this.stock.errorScreen.showMessage(
									this.stock.connectFailMsg);
							return;
					}
				}
			}
			else
			{
				// Direct mode opens the url itself as a GET and asks for the connection to be
				// closed after the reply.
				httpConn = (HttpConnection)Connector.open(this.url, 
				Connector.READ_WRITE);
				httpConn.setRequestMethod(HttpConnection.GET);
				httpConn.setRequestProperty("Connection","close");
				if (this.updateProgress("Connecting", 2)) return;
				responseCode = httpConn.getResponseCode();
				//Follow up to five redirects until the page is found or an error is reported
				while (responseCode != HttpConnection.HTTP_OK)
				{
					switch(responseCode)
					{
						case HttpConnection.HTTP_MOVED_TEMP:
						case HttpConnection.HTTP_TEMP_REDIRECT:
						case HttpConnection.HTTP_MOVED_PERM:
						case HttpConnection.HTTP_SEE_OTHER:
							this.redirectUrl = httpConn.getHeaderField("Location");
							// Same limit as in the proxy branch: a missing Location or a sixth
							// redirect ends the fetch.
							if (this.redirectUrl == null || ++redirects > 5)
							{
								this.stock.errorScreen.showMessage(this.stock.connectFailMsg);
								return;
							}
							if (this.redirectUrl.startsWith("http:") || this.redirectUrl.startsWith("https:"))
							{
								//absolute URL
								this.url = this.redirectUrl;
							}
							else
							{
								StringBuffer sb1 = new StringBuffer();
								sb1.append("http://");
								sb1.append(httpConn.getHost());
								sb1.append(':');
								sb1.append(httpConn.getPort());
								sb1.append(this.redirectUrl);
								this.url = sb1.toString();
							}
							//Try connecting again
							httpConn.close();
							httpConn = (HttpConnection)Connector.open(this.url, 
							Connector.READ_WRITE);
							httpConn.setRequestMethod(HttpConnection.GET);
							httpConn.setRequestProperty("Accept", "*/*");
							responseCode = httpConn.getResponseCode();
							break;
						case HttpConnection.HTTP_NOT_IMPLEMENTED:
						case HttpConnection.HTTP_BAD_GATEWAY:
						case HttpConnection.HTTP_GATEWAY_TIMEOUT:
						case HttpConnection.HTTP_INTERNAL_ERROR:
						case HttpConnection.HTTP_VERSION:
							this.stock.errorScreen.errorType = 1;
							this.stock.errorScreen.showMessage(
									"WARNING: Server error status [" +
											Integer.toString(responseCode) +
											"] ");
							return;
						case HttpConnection.HTTP_NOT_FOUND:
							this.stock.errorScreen.errorType = 1;
							this.stock.errorScreen.showMessage(
									"WARNING: URL NOT FOUND [" +
											Integer.toString(responseCode) +
											"] ");
							return;
						default:
							this.stock.errorScreen.errorType = 1;
							this.stock.errorScreen.showMessage(this.stock.connectFailMsg);
							return;
					}
				}
			}

			// Opened only after a 200 status, since the loop above returns on every other code.
			inStream = httpConn.openInputStream();
			if (this.updateProgress("Connected", 3)) return;
			// ISO-8859-1 maps each byte to exactly one char, so the body decodes without
			// multi-byte handling.
			reader = new InputStreamReader(inStream, "ISO-8859-1");
			sb = new StringBuffer();
			if (this.updateProgress(this.stock.readingInfoMsg, 4)) return;
			// Reads one char at a time until end of stream; each char is also echoed to standard
			// output.
			while((ch = reader.read()) != -1)
			{
				sb.append((char)ch);
				System.out.print((char)ch);
			}
			stockInfo = sb.toString();
			// A body without the expected site marker is treated as a wrong page, and no parsing
			// is attempted.
			if (stockInfo.indexOf("Yahoo!") == -1)
			{
				//A wrong response
				this.stock.errorScreen.errorType = 0;
				this.stock.errorScreen.showMessage(stock.networkErrorMsg);
				return;
			}
			else
			{
				if (this.updateProgress("Generating Data", 5)) return;
				// Index variables shared by every field below; each block sets them before reading
				// them.
				int labelIndex = -1;
				int dataBeginIndex = -1;
				int dataEndIndex = -1;

			//The link to the chart of the stock
			////////////////////////////////////////////
				String chartLinkID = "http://ichart.finance.yahoo.com/";
				labelIndex = stockInfo.indexOf(chartLinkID);
				if (labelIndex != -1)
				{
					scratch = stockInfo.substring(labelIndex);
					dataEndIndex = scratch.indexOf("\"");
					if (dataEndIndex != -1)
					{
						//Got chart prefix link
						scratch = scratch.substring(0,dataEndIndex);
					}
				}
			////////////////////////////////////////////

			//Get the title of the stock
			////////////////////////////////////////////
				String titleID = "<title>";
				// stockName is the text between <title> and a fixed suffix that includes a newline
				// and three tabs, so a title laid out differently leaves stockName as "N/A".
				labelIndex = stockInfo.indexOf(titleID);
				if (labelIndex != -1)
				{
					scratch = stockInfo.substring(labelIndex + titleID.length());
					String titleLastID = "- Yahoo! Finance "+
					"\n\t\t\t</title>";
					dataEndIndex = scratch.indexOf(titleLastID);
					if (dataEndIndex != -1)
					{
						stockName = scratch = scratch.substring(0,dataEndIndex);
					}
					// Pipes become dashes and &amp; entities become &, so the name shows as plain
					// text.
					if (stockName.indexOf("|") != -1)
					{
						stockName = stockName.replace('|', '-');
					}
					if (stockName.indexOf("&amp;") != -1)
					{
						stockName = replaceAll(stockName, "&amp;", "&");
					}
				}
			////////////////////////////////////////////

			//IMPORTANT SYMBOL DATA - The price, trade time, change and change percent
			////////////////////////////////////////////
				String lastTradeID = "Last Trade:";
				// The value is the text between the first <b> after the label and the next "</b";
				// without this label the code tries an index label next, then a fund label.
				labelIndex = stockInfo.indexOf(lastTradeID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<b>", labelIndex);
					if (dataBeginIndex != -1)
					{
						// Adding 3 skips the three characters of <b>.
						scratch = stockInfo.substring(dataBeginIndex + 3);
						String lastTradeLastID = "</b";
						dataEndIndex = scratch.indexOf(lastTradeLastID);
						if (dataEndIndex != -1)
						{
							//Got Last Trade price now
							scratch = scratch.substring(0,dataEndIndex);
							lastTrade = MStock.stripAngleBrackets(scratch);
							// Scaling follows the configured default exchange, not the exchange
							// passed to this fetcher.
							if (this.stock.defaultExchange.equals("L"))
							{
								//Display the LSE price properly
								lastTrade = MStock.parseScaledPrice(lastTrade);
							}
						}
					}
				}
				else
				{
					//Its probably an index
					lastTradeID = "Index Value:";
					labelIndex = stockInfo.indexOf(lastTradeID);
					if (labelIndex != -1)
					{
						//Its an Index
						dataBeginIndex = stockInfo.indexOf("<b>", labelIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 3);
							String lastTradeLastID = "</b";
							dataEndIndex = scratch.indexOf(lastTradeLastID);
							if (dataEndIndex != -1)
							{
								//Got Last Trade price now
								scratch = scratch.substring(0,dataEndIndex);
								lastTrade = MStock.stripAngleBrackets("I"+scratch);
							}
						}
					}
					else
					{
						//Nope, its not an index, lets see if its a mutual fund
						labelIndex = stockInfo.indexOf("Net Asset Value:");
						if (labelIndex != -1)
						{
							//Its a mutual fund
							dataBeginIndex = stockInfo.indexOf("<b>", labelIndex);
							if (dataBeginIndex != -1)
							{
								scratch = stockInfo.substring(dataBeginIndex + 3);
								String lastTradeLastID = "</b";
								dataEndIndex = scratch.indexOf(lastTradeLastID);
								if (dataEndIndex != -1)
								{
									//Got Last Trade price now
									scratch = scratch.substring(0,dataEndIndex);
									scratch = MStock.stripAngleBrackets(scratch);
									if (this.stock.defaultExchange.equals("L"))
									{
										//The scaled value is not used here
										MStock.parseScaledPrice(scratch);
									}
									// Fund values get a leading N, added after stripAngleBrackets
									// has run.
									lastTrade = "N" + scratch;
								}
							}
						}
					}
				}
				// This pattern repeats for most fields below: find the first "<td" after the
				// label, then the ">" that closes that tag, and take everything up to the next
				// "</td>". For Trade Time:</td><td class="x">4:00PM</td> the value is 4:00PM
				// before stripAngleBrackets.
				String tradeTimeID = "Trade Time:";
				labelIndex = stockInfo.indexOf(tradeTimeID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + tradeTimeID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						// The ">" search starts at the "<td" itself, so it finds the end of that
						// opening tag even when the tag has attributes.
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String tradeTimeLastID = "</td>";
							dataEndIndex = scratch.indexOf(tradeTimeLastID);
							if (dataEndIndex != -1)
							{
								//Got Trade time now
								scratch = scratch.substring(0,dataEndIndex);
								tradeTime = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				// The change row has another layout: an optional arrow image whose alt text gives
				// the direction, followed by two bold elements holding the amount and the percent.
				String changeID = "Change:";
				labelIndex = stockInfo.indexOf(changeID);
				if (labelIndex != -1)
				{
					int changeDataLastIndex;
					// Only the stretch between the label and the first "<b" is checked for
					// "><img", so an image further down the page is not taken as the arrow.
					dataBeginIndex = stockInfo.indexOf("<b",labelIndex);
					if (dataBeginIndex != -1)
					{
						/**
						 * Get the img tag which has the type of change attribute
						 * <b><img src="http://us.i1.yimg.com/us.yimg.com/i/us/fi/03rd/up_g.gif" width="9" height="10" border="0" alt="up">
						 */
						scratch = stockInfo.substring(labelIndex,dataBeginIndex);
						dataBeginIndex = scratch.indexOf("><img");
						if (dataBeginIndex != -1)
						{
							// The image is searched again in the full page to get its absolute
							// position, since the index found in scratch counts from the label.
							labelIndex = stockInfo.indexOf("><img",labelIndex);
							if (labelIndex != -1)
							{
								/**
								 * Get the change direction from the alt attribute
								 */
								scratch = stockInfo.substring(labelIndex+5);
								// Skipping "><img" (five characters) and then alt=" (five
								// characters) leaves scratch starting at the first character of
								// the alt value.
								labelIndex = scratch.indexOf("alt=\"");
								if (labelIndex != -1)
								{
									scratch = scratch.substring(labelIndex+5);
									dataEndIndex = scratch.indexOf("\"");
									if (dataEndIndex != -1)
									{
										//Got change direction now
										changeDirection = scratch.substring(0,dataEndIndex);
									}
								}
							}
						}
						else
						{
							// Without an arrow, parsing continues just after the label (Change: is
							// seven characters) and the direction is recorded as nochange.
							scratch = stockInfo.substring(labelIndex+7);
							changeDirection = "nochange";
						}
					}
					else
					{
						// No bold value follows the label, so there is no change to read.
						scratch = "";
					}
					/**
					 * Get the change amount
					 */
					changeDataLastIndex = scratch.indexOf("<b");
					// The amount is the text between the end of the first bold opening tag and the
					// next </b>; scratch is left starting just after that "<b", so the next search
					// finds the second bold tag. For <b>0.12</b> <b>(1.2%)</b> the amount is 0.12
					// and the percent (1.2%); neither is stripped further.
					if (changeDataLastIndex != -1)
					{
						scratch = scratch.substring(changeDataLastIndex+2);
						dataBeginIndex = scratch.indexOf(">");
						if (dataBeginIndex != -1)
						{
							changeDataLastIndex = scratch.indexOf("</b>");
							if (changeDataLastIndex != -1)
							{
								//Got the change amount
								changeAmount = scratch.substring(dataBeginIndex+1,changeDataLastIndex);
							}
						}
					}
					/**
					 * Get the change percent
					 */
					changeDataLastIndex = scratch.indexOf("<b");
					// Runs even when no amount was found, in which case scratch is unchanged and
					// the first bold tag is read as the percent.
					if (changeDataLastIndex != -1)
					{
						scratch = scratch.substring(changeDataLastIndex+2);
						dataBeginIndex = scratch.indexOf(">");
						if (dataBeginIndex != -1)
						{
							changeDataLastIndex = scratch.indexOf("</b>");
							if (changeDataLastIndex != -1)
							{
								//Got the change percent
								changePercent = scratch.substring(dataBeginIndex+1,changeDataLastIndex);
							}
						}
					}
				}
			////////////////////////////////////////////

			//OTHER SYMBOL DATA (ie.,anything except the Last Trade,Time,Change,Change percent and chart)
			////////////////////////////////////////////
				//The last closing price for the stock
				String prevCloseID = "Prev Close:";
				// Prev Close, Open, Bid, Ask and the last trade are rescaled when the default
				// exchange is L; every other field keeps its stripped text.
				labelIndex = stockInfo.indexOf(prevCloseID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + prevCloseID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String previousCloseLastID = "</td>";
							dataEndIndex = scratch.indexOf(previousCloseLastID);
							if (dataEndIndex != -1)
							{
								//Got previous close now
								scratch = scratch.substring(0,dataEndIndex);
								previousClose = MStock.stripAngleBrackets(scratch);
								if (this.stock.defaultExchange.equals("L"))
								{
									//Display the LSE price properly
									previousClose = MStock.parseScaledPrice(previousClose);
								}
							}
						}
					}
				}
				/**
				 * Mutual fund info: YTD Return, Net Assets and Yield.
				 * The search for the data cell skips as many characters
				 * as the Prev Close label has.
				 */
				labelIndex = stockInfo.indexOf("YTD Return*:");
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + prevCloseID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String previousCloseLastID = "</td>";
							dataEndIndex = scratch.indexOf(previousCloseLastID);
							if (dataEndIndex != -1)
							{
								//Got YTD Return now
								scratch = scratch.substring(0,dataEndIndex);
								ytdReturn = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				// Each label search starts again from the page start, so the order of these blocks
				// does not affect which cell is found.
				labelIndex = stockInfo.indexOf("Net Assets*:");
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + prevCloseID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String previousCloseLastID = "</td>";
							dataEndIndex = scratch.indexOf(previousCloseLastID);
							if (dataEndIndex != -1)
							{
								//Got Net Assets now
								scratch = scratch.substring(0,dataEndIndex);
								netAssets = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				// This label has an asterisk, so it does not match the dividend label below, which
				// reads Yield: without one.
				labelIndex = stockInfo.indexOf("Yield*:");
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + prevCloseID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String previousCloseLastID = "</td>";
							dataEndIndex = scratch.indexOf(previousCloseLastID);
							if (dataEndIndex != -1)
							{
								//Got Yield now
								scratch = scratch.substring(0,dataEndIndex);
								yield = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				//The opening price for the stock
				String openID = "Open:";
				// Open: is matched at its first occurrence anywhere in the page, and the first
				// cell after that text is taken.
				labelIndex = stockInfo.indexOf(openID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + openID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String openLastID = "</td>";
							dataEndIndex = scratch.indexOf(openLastID);
							if (dataEndIndex != -1)
							{
								//Got open price
								scratch = scratch.substring(0,dataEndIndex);
								open = MStock.stripAngleBrackets(scratch);
								if (this.stock.defaultExchange.equals("L"))
								{
									//Display the LSE price properly
									open = MStock.parseScaledPrice(open);
								}
							}
						}
					}
				}
				//The current bid price for the stock
				String bidID = "Bid:";
				labelIndex = stockInfo.indexOf(bidID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + bidID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String bidLastID = "</td>";
							dataEndIndex = scratch.indexOf(bidLastID);
							if (dataEndIndex != -1)
							{
								//Got bid price
								scratch = scratch.substring(0,dataEndIndex);
								// Bid and ask also go through stripTags, which removes any
								// complete tags still left in the cell.
								bid = stripTags(MStock.stripAngleBrackets(scratch));
								if (this.stock.defaultExchange.equals("L"))
								{
									//Display the LSE price properly
									bid = MStock.parseScaledPrice(bid);
								}
							}
						}
					}
				}
				//The current ask price for the stock
				String askID = "Ask:";
				labelIndex = stockInfo.indexOf(askID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + askID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String askLastID = "</td>";
							dataEndIndex = scratch.indexOf(askLastID);
							if (dataEndIndex != -1)
							{
								//Got ask price
								scratch = scratch.substring(0,dataEndIndex);
								ask = stripTags(MStock.stripAngleBrackets(scratch));
								if (this.stock.defaultExchange.equals("L"))
								{
									//Display the LSE price properly
									ask = MStock.parseScaledPrice(ask);
								}
							}
						}
					}
				}
				//The one year target estimate for the stock
				String oneYearTargetID = "1y Target Est:";
				labelIndex = stockInfo.indexOf(oneYearTargetID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + oneYearTargetID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String oneYearTargetLastID = "</td>";
							dataEndIndex = scratch.indexOf(oneYearTargetLastID);
							if (dataEndIndex != -1)
							{
								//Got one year target estimate price
								scratch = scratch.substring(0,dataEndIndex);
								targetEstimate = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				//The days price range for the stock
				String daysRangeID = "Day's Range:";
				labelIndex = stockInfo.indexOf(daysRangeID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + daysRangeID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String daysRangeLastID = "</td>";
							dataEndIndex = scratch.indexOf(daysRangeLastID);
							if (dataEndIndex != -1)
							{
								//Got days range
								scratch = scratch.substring(0,dataEndIndex);
								dayRange = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				//The one year price range for the stock
				String yearRangeID = "52wk Range:";
				labelIndex = stockInfo.indexOf(yearRangeID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + yearRangeID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String yearRangeLastID = "</td>";
							dataEndIndex = scratch.indexOf(yearRangeLastID);
							if (dataEndIndex != -1)
							{
								//Got one year range
								scratch = scratch.substring(0,dataEndIndex);
								yearRange = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				//The current volume for the stock
				String volumeID = "Volume:";
				// The average volume label reads Avg Vol, not Volume:, so this search finds the
				// plain volume row.
				labelIndex = stockInfo.indexOf(volumeID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + volumeID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String volumeLastID = "</td>";
							dataEndIndex = scratch.indexOf(volumeLastID);
							if (dataEndIndex != -1)
							{
								//Got volume
								scratch = scratch.substring(0,dataEndIndex);
								volume = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				//The current avg volume for the stock
				String avgVolumeID = "Avg Vol <span class=\"small\">(3m)</span>:";
				// The label includes the inline span markup as it appears in the page source, so
				// it must match character for character.
				labelIndex = stockInfo.indexOf(avgVolumeID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + avgVolumeID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String avgVolumeLastID = "</td>";
							dataEndIndex = scratch.indexOf(avgVolumeLastID);
							if (dataEndIndex != -1)
							{
								//Got avg volume
								scratch = scratch.substring(0,dataEndIndex);
								avgVolume = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				//The marketcap for the stock
				String marketCapID = "Market Cap:";
				labelIndex = stockInfo.indexOf(marketCapID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + marketCapID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String marketCapLastID = "</td>";
							dataEndIndex = scratch.indexOf(marketCapLastID);
							if (dataEndIndex != -1)
							{
								//Got marketcap
								scratch = scratch.substring(0,dataEndIndex);
								marketCap = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				//The Price to Earning ratio for the stock
				String peID = "P/E <small>(ttm)</small>:";
				// As with the average volume, the small tags are part of the label text being
				// matched.
				labelIndex = stockInfo.indexOf(peID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + peID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String peLastID = "</td>";
							dataEndIndex = scratch.indexOf(peLastID);
							if (dataEndIndex != -1)
							{
								//Got Price to Earning ratio
								scratch = scratch.substring(0,dataEndIndex);
								peRatio = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				//The EPS for the stock
				String epsID = "EPS <small>(ttm)</small>:";
				labelIndex = stockInfo.indexOf(epsID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + epsID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String epsLastID = "</td>";
							dataEndIndex = scratch.indexOf(epsLastID);
							if (dataEndIndex != -1)
							{
								//Got EPS
								scratch = scratch.substring(0,dataEndIndex);
								eps = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
				//The dividend and yield for the stock, if any
				String divYieldID = "Div &amp; Yield:";
				// The ampersand is written as the &amp; entity because the search runs on raw
				// HTML.
				labelIndex = stockInfo.indexOf(divYieldID);
				if (labelIndex != -1)
				{
					dataBeginIndex = stockInfo.indexOf("<td", labelIndex + divYieldID.length());
					if (dataBeginIndex != -1)
					{
						scratch = stockInfo.substring(dataBeginIndex + 3);
						dataBeginIndex = stockInfo.indexOf(">", dataBeginIndex);
						if (dataBeginIndex != -1)
						{
							scratch = stockInfo.substring(dataBeginIndex + 1);
							String divYieldLastID = "</td>";
							dataEndIndex = scratch.indexOf(divYieldLastID);
							if (dataEndIndex != -1)
							{
								//Got div and yield
								scratch = scratch.substring(0,dataEndIndex);
								dividendYield = MStock.stripAngleBrackets(scratch);
							}
						}
					}
				}
			////////////////////////////////////////////

				if (this.updateProgress("Done", 6)) return;
				// The Done step was the last cancellation check, so a cancel after it no longer
				// stops the result from being shown.
				this.stock.quoteScreen.state = 0;
				// oneLineMode false selects showExtendedQuoteInline and true selects
				// showExtendedQuote; both receive the same 24 arguments in the same order.
				if (!this.stock.oneLineMode)
					this.stock.quoteScreen.showExtendedQuoteInline(this.exchange, this.symbol,
							stockName, lastTrade, tradeTime, changeDirection,
							changeAmount, changePercent, previousClose, open, bid,
							ask, targetEstimate, dayRange, yearRange, volume,
							avgVolume, marketCap, peRatio, eps, dividendYield,
							ytdReturn, netAssets, yield);
				else
					this.stock.quoteScreen.showExtendedQuote(this.exchange, this.symbol,
							stockName, lastTrade, tradeTime, changeDirection,
							changeAmount, changePercent, previousClose, open, bid,
							ask, targetEstimate, dayRange, yearRange, volume,
							avgVolume, marketCap, peRatio, eps, dividendYield,
							ytdReturn, netAssets, yield);
				return;
			}
		}
		catch(Exception e)
		{
			// Any exception ends here, including one thrown by a substring on unexpected HTML;
			// responseCode is still -1 if it happened before a status was read.
			this.stock.errorScreen.errorType = 0;
			this.stock.errorScreen.showMessage(this.stock.interruptedMsg + "-" +
					e.toString() + "Error Code: " +
					Integer.toString(responseCode));
			return;
		}
		finally
		{
			try
			{
				// Runs on every exit, including early returns after errors or cancellation; a
				// failure while closing shows the connect failure message.
				if (inStream != null) inStream.close();
				if (httpConn != null) httpConn.close();
			}
			catch(IOException ioe)
			{
				this.stock.errorScreen.errorType = 0;
				this.stock.errorScreen.showMessage(this.stock.connectFailMsg);
			}
		}
	}

	/**
	 * Reports one step to the gauge and returns the cancellation flag so the caller can return at
	 * once. Once cancelled, it appends the status message to the form and swaps the stop command
	 * for back instead of moving the gauge; callers return on the first true, so this happens once
	 * per run.
	 */
	private boolean updateProgress(String status, int progress)
	{
		if (!this.interrupted)
		{
			this.gauge.setLabel(status);
			this.gauge.setValue(progress);
		}
		else
		{
			this.form.append(this.statusMessage);
			this.form.removeCommand(this.listener.stopCommand);
			this.form.addCommand(this.listener.backCommand);
		}
		return this.interrupted;
	}

	/**
	 * Only sets state read by run at its next progress step; the message is written before the
	 * volatile flag so it is visible when the flag is seen.
	 */
	protected final void cancel()
	{
		this.statusMessage = "The quoting process is interrupted.";
		this.interrupted = true;
	}

	//Strips HTML tags from the given text

	private static String stripTags(String Source)
	{
		// Removes each "<" together with everything up to the next ">" after it, repeating until
		// no complete tag remains. For <font>1.23</font> the first pass gives 1.23</font> and the
		// second gives 1.23; a "<" with no later ">" is kept.
		String result = Source;
		String before = null;
		String after = null;
		String scratch = null;
		if (result.indexOf("<") != -1)
		{
			// do not stop until we hit the end of the buffer.
			scratch = result.substring(result.indexOf("<") + 1, result.length());
			// This check is done at EVERY iteration, so the loop stops
			// once no complete tag is left.
			while ((result.indexOf("<") != -1) && (scratch.indexOf(">") != -1))
			{
				// Before < , keep it!
				before = result.substring(0, result.indexOf("<"));
				// skip what does not matter anyway...
				after = scratch.substring(scratch.indexOf(">") + 1, scratch.length());
				// The rebuilt string drops the tag, and the next search starts from its beginning
				// again.
				result = new StringBuffer(before).append(after).toString();

				// see if we have more tags...
				if (result.indexOf("<") != - 1)
				{
					// When no "<" remains, scratch keeps its old value, but the loop stops because
					// the first test fails.
					scratch = result.substring(result.indexOf("<") + 1, result.length());
				}
			}
		}
		// note - no tags, just drop a copy of what the Source was...
		return(result);
	}

	/**
	 * Replaces every occurrence, scanning left to right without rescanning inserted text. For
	 * example, "A &amp; B &amp; C" becomes "A & B & C".
	 */
	private static String replaceAll(String message, String delimiter,
			String replacement)
	{
		//If the delimiter is an empty String
		if (delimiter.equals(""))
			return message;
		String messageReplaced = "";
		int d_len = delimiter.length();
		// Copies the text before each match plus the replacement, then continues on the remainder
		// after the match; an empty delimiter is turned away above because indexOf would keep
		// returning 0 and the remainder would never shrink.
		int indexOfDelim = message.indexOf(delimiter);
		String firstPart,middlePart;
		while( indexOfDelim != -1 )
		{
			firstPart = message.substring(0,indexOfDelim);
			messageReplaced = messageReplaced + firstPart;
			middlePart = replacement;
			messageReplaced = messageReplaced + middlePart;
			message = message.substring(indexOfDelim + d_len);
			indexOfDelim = message.indexOf(delimiter);
		}
		// Whatever follows the last match, or the whole message when there is none, is appended
		// unchanged.
		messageReplaced = messageReplaced + message;
		return messageReplaced;
	}
}

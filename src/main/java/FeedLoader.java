/*
 * Downloads one news feed over HTTP on a background thread and fills a ResultList with its
 * headlines. The request goes either straight to the feed address or through a proxy that gets
 * only the path and reads the real host from an X-Online-Host header, and each branch follows up
 * to five redirects. A 200 response is read with a kXML pull parser, and a scan of the opening
 * elements decides between RSS and Atom. parseItems or parseEntries then collect title, text and
 * link per record, pass them through decodeEntities and stripTags, and append them to the list.
 * The shared MStock object supplies proxy settings, message texts and the screens that show the
 * list or an error; start must be called to run the work.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Class retrieves and parses the feeds.
public final class FeedLoader implements Runnable {
	/**
	 * Reassigned on every followed redirect, so it always holds the address of the latest request.
	 */
	private String url;
	/**
	 * Location header of the latest redirect response; null there ends the redirect loop with an
	 * error.
	 */
	private String redirectUrl;
	private ResultList list;
	private MStock store;
	/**
	 * Stays true unless a "feed" element is met during the root scan in run, so a document
	 * reaching an "item" or "entry" first is parsed as RSS.
	 */
	private boolean isRss = true;
	
	/**
	 * Only stores the references; nothing is fetched until start is called.
	 */
	public FeedLoader(MStock store, String url, ResultList list) {
		this.store = store;
		this.url = url;
		this.list = list;		
	}
	
	// Runs in the separate thread to fetch and parse the feed.
	public final void run() {
		HttpConnection hc = null;
		InputStream dis = null;
		// Stays -1 if the failure happens before any response arrives; it is printed in the
		// close-failure message at the end of run.
		int respCode = -1;
		// Counts redirect hops for this run; the limit applies across all hops, not per status
		// code.
		int redirects = 0;

		try {
			if (store.proxyEnabled && store.proxyHost!=null) {
				if (url.indexOf("/", 7) == -1) url += "/";
				int h = url.indexOf("/", 7);
				String host = url.substring(7, h);
				String path = url.substring(h);
				
				// Connects to the proxy's host and port with only the path; the third argument
				// asks the platform to raise timeout exceptions, which end in the outer catch.
				hc = (HttpConnection)Connector.open("http://" + store.proxyHost + ":" + store.proxyPort + path, Connector.READ_WRITE, true);
				// The proxy learns the real destination only from this header, so it must be set
				// again on every new connection.
				hc.setRequestProperty("X-Online-Host", host);
				hc.setRequestProperty("Accept", "*/*");

				// getResponseCode sends the request and blocks this thread until the status line
				// arrives.
				respCode = hc.getResponseCode();

				// Up to five redirects are followed; a sixth, and every other non-200 code, shows a
				// message and returns.
				while (respCode != HttpConnection.HTTP_OK) {
					switch (respCode) {
						case HttpConnection.HTTP_MOVED_PERM:
						case HttpConnection.HTTP_MOVED_TEMP:
						case HttpConnection.HTTP_SEE_OTHER:
						case HttpConnection.HTTP_TEMP_REDIRECT:
							// A relative Location is resolved against the real host, because hc
							// here is the connection to the proxy.
							redirectUrl = hc.getHeaderField("Location");
							
							// Unlike the other failure paths in this branch, this one leaves
							// errorScreen.errorType unchanged.
							if (redirectUrl==null || ++redirects > 5) {
								store.errorScreen.showMessage(store.connectFailMsg);
								return;
							}
							
							// The Location header may hold a whole URL or only a path;
							// a path is resolved against the real host.
							if (redirectUrl.startsWith("http:") || redirectUrl.startsWith("https:")) {
								url = redirectUrl;
							} else {
								StringBuffer tempBuffer = new StringBuffer();
								tempBuffer.append("http://");
								tempBuffer.append(host);
								tempBuffer.append(redirectUrl);
								url = tempBuffer.toString();
							}
							
							// The host ends at the first "/" after "//"; for a relative Location
							// that is the start of the appended path, for an absolute one the
							// first slash of its path.
							h = url.indexOf("/", url.indexOf("//") + 2);
							host = url.substring(url.indexOf("//") + 2, h);
							path = url.substring(h);
							// The old connection is closed before the next one opens, so at most
							// one connection is held at a time.
							hc.close();
							hc = (HttpConnection)Connector.open("http://" + store.proxyHost + ":" + store.proxyPort + path, Connector.READ_WRITE, true);
							hc.setRequestProperty("X-Online-Host", host);
							hc.setRequestProperty("Accept", "*/*");

							respCode = hc.getResponseCode();
							break;
				      
				        // The "-P" suffix in the message marks the proxy branch; the direct branch
				        // uses "WARNING:" for the same codes.
				        case HttpConnection.HTTP_NOT_FOUND:
				            store.errorScreen.errorType = 2;
				            store.errorScreen.showMessage("WARNING-P: "+
							              "URL NOT FOUND [" + Integer.toString(respCode) + "] ");
				            return;					
				        case HttpConnection.HTTP_INTERNAL_ERROR:
				        case HttpConnection.HTTP_NOT_IMPLEMENTED:
				        case HttpConnection.HTTP_BAD_GATEWAY:
				        case HttpConnection.HTTP_GATEWAY_TIMEOUT:
				        case HttpConnection.HTTP_VERSION:
				            store.errorScreen.errorType = 2;
				            store.errorScreen.showMessage("WARNING-P: "+
							              "Server error status [" + Integer.toString(respCode) + "] ");
				            return;
						
						// Every status not listed, including other 4xx codes, ends here with the
						// generic message and no status number.
						default:
							store.errorScreen.errorType = 2;
				            store.errorScreen.showMessage(store.noHeadlinesMsg);
				            return;
					}					
				}				
			} else {	
				// The direct branch opens the feed address itself and, unlike the proxy branch,
				// passes no timeout flag.
				hc = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
				hc.setRequestMethod(HttpConnection.GET);
				hc.setRequestProperty("Connection", "close");
				respCode = hc.getResponseCode();

				while (respCode != HttpConnection.HTTP_OK) {
					switch (respCode) {
						case HttpConnection.HTTP_MOVED_PERM:
						case HttpConnection.HTTP_MOVED_TEMP:
						case HttpConnection.HTTP_SEE_OTHER:
						case HttpConnection.HTTP_TEMP_REDIRECT:
							redirectUrl = hc.getHeaderField("Location");
							
							// Same five-hop limit as the proxy branch, but this path also sets
							// errorType 2.
							if (redirectUrl==null || ++redirects > 5) {
								store.errorScreen.errorType = 2;
					            store.errorScreen.showMessage(store.noHeadlinesMsg);
								return;
							}
							
							// The Location header may hold a whole URL or only a path;
							// a path is resolved against the current host and port.
							if (redirectUrl.startsWith("http:") || redirectUrl.startsWith("https:")) {
								url = redirectUrl;
							} else {
								StringBuffer tempBuffer = new StringBuffer();
								tempBuffer.append("http://");
								tempBuffer.append(hc.getHost());
								tempBuffer.append(':');
								tempBuffer.append(hc.getPort());
								tempBuffer.append(redirectUrl);
								url = tempBuffer.toString();
							}
							
							hc.close();
							// The full url is passed to Connector.open, so a redirect to an https
							// address is requested with https.
							hc = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
				            hc.setRequestMethod(HttpConnection.GET);
							hc.setRequestProperty("Accept", "*/*");

							respCode = hc.getResponseCode();
							break;
				      
				        case HttpConnection.HTTP_NOT_FOUND:
				            store.errorScreen.errorType = 2;
				            store.errorScreen.showMessage("WARNING: "+
							              "URL NOT FOUND [" + Integer.toString(respCode) + "] ");
				            return;					
				        case HttpConnection.HTTP_INTERNAL_ERROR:
				        case HttpConnection.HTTP_NOT_IMPLEMENTED:
				        case HttpConnection.HTTP_BAD_GATEWAY:
				        case HttpConnection.HTTP_GATEWAY_TIMEOUT:
				        case HttpConnection.HTTP_VERSION:
				            store.errorScreen.errorType = 2;
				            store.errorScreen.showMessage("WARNING: "+
							              "Server error status [" + Integer.toString(respCode) + "] ");
				            return;
						
						// Unlike the proxy branch, this message includes the status code in
						// brackets.
						default:
							store.errorScreen.errorType = 2;
					        store.errorScreen.showMessage(store.noHeadlinesMsg+" "+
							               "[" + Integer.toString(respCode) + "] ");
				            return;
					}					
				}				
			}
			
			// Reached only after the loops above ended on HTTP_OK; every other outcome has already
			// returned.
			dis=hc.openInputStream();
			XmlPullParser parser = new KXmlParser();
		
			try {				
				System.out.println("Begin setInput");
				// A null encoding lets the parser work the encoding out from the document itself;
				// if that throws, the same stream is handed over again with UTF-8 forced.
				parser.setInput(dis, null);
			} catch (XmlPullParserException e) {
				System.out.println("Rss Parser Exception:"+e.getMessage());
				parser.setInput(dis, "UTF-8");
			} finally{
				System.out.println("End setInput");
			}
			// nextTag skips the prolog and whitespace to the first element; require throws when no
			// start tag is there, and the outer catch then shows interruptedMsg.
			parser.nextTag();
			int eventType;
			parser.require(XmlPullParser.START_TAG, null, null);
			
			String tag = null;
			System.out.println("require START_TAG");
			// Walks event by event until an "item" or "entry" element, or until a root marker
			// breaks out. getName is null on text events, hence the null check. With "rss" or
			// "feed" the parser stays on that start tag for the parse methods.
			while (!"item".equals(parser.getName())&&!"entry".equals(parser.getName())) {
				tag = parser.getName();	
				if (tag!=null) {
					System.out.println("#==XML Node Name:" + tag);
					// Names are compared case-insensitively, so an "HTML" or "html" root ends the
					// run.
					if (tag.toLowerCase().compareTo("html") == 0) {
						store.errorScreen.errorType = 2;
						store.errorScreen.showMessage(store.noHeadlinesMsg+"-HTML File");
						return;
					} else if (tag.toLowerCase().compareTo("rss") == 0) {
						isRss = true;
						break;
					} else if (tag.toLowerCase().compareTo("feed") == 0) {
						isRss = false;
						break;
					}							
				}
				// Running out of events before any marker means the document holds no feed.
				eventType = parser.next();
				
				if (eventType == XmlPullParser.END_DOCUMENT) {					
					store.errorScreen.errorType = 2;
					store.errorScreen.showMessage(store.noHeadlinesMsg+"-No Rss Token");
					return;
				} 
			}
					
			// The building-list message is shown before parsing starts, because parsing can take a
			// while on a long feed.
			store.headlineScreen.state = 2;
			store.headlineScreen.showResult(store.buildingListMsg);
			
			// Both parse methods start from the parser's current event, which is the root marker
			// or the first item/entry found above.
			if (isRss) {
				parseItems(parser);
			} else {
				parseEntries(parser);
			}
			
			// The parse methods catch their own exceptions and show interruptedMsg, after which
			// this check still runs, so entries added before a parse failure are still shown.
			if (list.size() > 0) {
				store.display.setCurrent(list);
			} else {
				store.errorScreen.errorType = 2;
				store.errorScreen.showMessage(store.noHeadlinesMsg);
			}			
		} catch (Exception e) {
			store.errorScreen.errorType = 2;
			store.errorScreen.showMessage(store.interruptedMsg);
		} finally {
			// The stream is closed before its connection; the null checks cover the early returns
			// that happen before either is opened.
			try {
	            if (dis != null) {
	                dis.close();
	            }
	            
	            if (hc != null) {
	                hc.close();
	            }
	        } catch (IOException e) {
	        	// The close-failure message carries the exception text and the last status code,
	        	// or -1 if none arrived.
	        	store.errorScreen.errorType = 2;
				store.errorScreen.showMessage(store.interruptedMsg+"-"+e.toString()+"Error Code: "
						             + Integer.toString(respCode));
	        }
		}		
	}
	
	// Starts fetching and parsing the feed in a separate thread.
	public final void start() {
		// run executes on the new thread and start returns at once; results and errors reach the
		// user only through the store's screens. This catch covers only a failure to start the
		// thread.
		Thread thread = new Thread(this);
		try {
			thread.start();
		} catch (Exception e) {
			store.errorScreen.errorType = 2;
			store.errorScreen.showMessage(store.rssParserErrorMsg);
		}
	}

	/**
	 * This method accepts a string s and returns a new string, substituting each
	 * instance of a search string with a replacement string.
	 * @param _text input text string
	 * @param _searchString the string to be replaced in _input
	 * @param _replacementString the string to replace _searchString in result
	 * @return the input text with every occurrence of _searchString replaced
	 */
	private static String replace(String _text, 
			String _searchString, String _replacementString) {
		// Without this guard indexOf("") would return 0 on every pass and the loop below would
		// never end.
		if (_searchString.equals("")) {
			return _text;
		}	
		
		String result = "";

		// Builds the result by cutting the text after each match and searching the rest, left to
		// right without overlap: replace("a&b&c", "&", "+") gives "a+", then "a+b+", then "a+b+c".
		int i = _text.indexOf(_searchString);
		int searchStringLength = _searchString.length();
		
		while (i != -1) {
			// Replacements go into result and are never searched again, so replace("aa", "a",
			// "aa") gives "aaaa" rather than looping.
			result = result + _text.substring(0, i) + _replacementString;

			_text = _text.substring(i
					+ searchStringLength);

			i = _text.indexOf(_searchString);
		}
		result = result + _text;

		return result;
	}
	
	/*
	 * Method: stripTags
	 * Removes html tags from the input string
	 * Parameters: input string
	 */
	private String stripTags(String str){		
		// Lower-case p and cite tags are removed exactly first; other markup goes to the generic
		// loop below.
		String result = str;
		String before = null;
		String after = null;
		String temp = null;
		
		if(result.indexOf("<p>") != -1)
			result = replace(result, "<p>", "");
		
		if(result.indexOf("</p>") != -1)
			result = replace(result, "</p>", "");
		
		if(result.indexOf("<cite>") != -1)
			result = replace(result, "<cite>", "");
		
		if(result.indexOf("</cite>") != -1)
			result = replace(result, "</cite>", "");
			
		// Each pass removes the text from the first "<" to the first ">" after it. Example "x<a
		// href>y<b>z": the first pass gives "xy<b>z", the second "xyz". A "<" with no later ">"
		// stops the loop, so "a<b" is returned unchanged.
		if(result.indexOf("<") != -1){
			temp = result.substring(result.indexOf("<") + 1, result.length());
			
			while(result.indexOf("<") != -1 && temp.indexOf(">") != -1){
				before = result.substring(0, result.indexOf("<"));
				
				after = temp.substring(temp.indexOf(">") + 1, temp.length());
				
				result = before + after;
				
				// temp is refreshed only while a "<" remains; otherwise the loop condition on
				// result ends the loop.
				if(result.indexOf("<") != -1)
					temp = result.substring(result.indexOf("<") + 1, result.length());

			}
		}		
		
		return result;
	}
	
	/*
	 * Method: decodeEntities
	 * Converts a given string of equivalent escape codes to their actual meaning in terms of html
	 * Parameters: input string
	 */
	private String decodeEntities(String thisString){
		// Replacements run in this fixed order, and each one works on the output of the ones
		// before it. Because "&lt;" turns into "<" before "&amp;" is handled, "&amp;lt;" ends up
		// as "&lt;" and is not decoded twice. Changing the order changes the output.
		String decodedString = thisString;
		
		// The first check reads thisString, which still equals decodedString at this point.
		if (thisString.indexOf("<b>") != -1)
			decodedString = replace(decodedString, "<b>", "");
		if (decodedString.indexOf("</b>") != -1)
			decodedString = replace(decodedString, "</b>", "");	
		if (decodedString.indexOf("<br>") != -1)
			decodedString = replace(decodedString, "<br>", "");	
		if (decodedString.indexOf("<i>") != -1)
			decodedString = replace(decodedString, "<i>", "");	
		if (decodedString.indexOf("</i>") != -1)
			decodedString = replace(decodedString, "</i>", "");			
		// Escaped bold tags are dropped before "&lt;" and "&gt;" are decoded; other escaped tags
		// turn into real "<...>" text here and are removed only if the caller later runs
		// stripTags.
		if (decodedString.indexOf("&lt;b&gt;") != -1)
			decodedString = replace(decodedString, "&lt;b&gt;", "");
		if (decodedString.indexOf("&lt;/b&gt;") != -1)
			decodedString = replace(decodedString, "&lt;/b&gt;", "");
		if (decodedString.indexOf("&lt;") != -1)
			decodedString = replace(decodedString, "&lt;", "<");
		if (decodedString.indexOf("&gt;") != -1)
			decodedString = replace(decodedString, "&gt;", ">");
		if (decodedString.indexOf("&quot;") != -1)
			decodedString = replace(decodedString, "&quot;", "\"");
		if (decodedString.indexOf("&rsquo;") != -1)
			decodedString = replace(decodedString, "&rsquo;", "'");
		if (decodedString.indexOf("&nbsp;") != -1)
			decodedString = replace(decodedString, "&nbsp;", " ");
		// "&amp;" is replaced after every named entity but before the numeric ones, so "&amp;#33;"
		// becomes "!".
		if (decodedString.indexOf("&amp;") != -1)
			decodedString = replace(decodedString, "&amp;", "&");
		// Matching is on exact text, so forms with and without a leading zero are listed
		// separately; any entity not listed is left as it is.
		if (decodedString.indexOf("&#033;") != -1)
			decodedString = replace(decodedString, "&#033;", "!");
		if (decodedString.indexOf("&#33;") != -1)
			decodedString = replace(decodedString, "&#33;", "!");
		if (decodedString.indexOf("&#034;") != -1)
			decodedString = replace(decodedString, "&#034;", "\"");
		if (decodedString.indexOf("&#34;") != -1)
			decodedString = replace(decodedString, "&#34;", "\"");
		if (decodedString.indexOf("&#035;") != -1)
			decodedString = replace(decodedString, "&#035;", "#");
		if (decodedString.indexOf("&#35;") != -1)
			decodedString = replace(decodedString, "&#35;", "#");
		if (decodedString.indexOf("&#036;") != -1)
			decodedString = replace(decodedString, "&#036;", "$");
		if (decodedString.indexOf("&#36;") != -1)
			decodedString = replace(decodedString, "&#36;", "$");
		if (decodedString.indexOf("&#037;") != -1)
			decodedString = replace(decodedString, "&#037;", "%");
		if (decodedString.indexOf("&#37;") != -1)
			decodedString = replace(decodedString, "&#37;", "%");
		if (decodedString.indexOf("&#038;") != -1)
			decodedString = replace(decodedString, "&#038;", "&");
		if (decodedString.indexOf("&#38;") != -1)
			decodedString = replace(decodedString, "&#38;", "&");
		if (decodedString.indexOf("&#039;") != -1)
			decodedString = replace(decodedString, "&#039;", "'");
		if (decodedString.indexOf("&#39;") != -1)
			decodedString = replace(decodedString, "&#39;", "'");
		if (decodedString.indexOf("&#40;") != -1)
			decodedString = replace(decodedString, "&#40;", "(");
		if (decodedString.indexOf("&#41;") != -1)
			decodedString = replace(decodedString, "&#41;", ")");
		if (decodedString.indexOf("&#42;") != -1)
			decodedString = replace(decodedString, "&#42;", "*");
		if (decodedString.indexOf("&#43;") != -1)
			decodedString = replace(decodedString, "&#43;", "+");
		if (decodedString.indexOf("&#44;") != -1)
			decodedString = replace(decodedString, "&#44;", ",");
		if (decodedString.indexOf("&#45;") != -1)
			decodedString = replace(decodedString, "&#45;", "-");
		if (decodedString.indexOf("&#46;") != -1)
			decodedString = replace(decodedString, "&#46;", ".");
		if (decodedString.indexOf("&#47;") != -1)
			decodedString = replace(decodedString, "&#47;", "/");
		if (decodedString.indexOf("&#48;") != -1)
			decodedString = replace(decodedString, "&#48;", "0");
		if (decodedString.indexOf("&#49;") != -1)
			decodedString = replace(decodedString, "&#49;", "1");
		if (decodedString.indexOf("&#50;") != -1)
			decodedString = replace(decodedString, "&#50;", "2");
		if (decodedString.indexOf("&#51;") != -1)
			decodedString = replace(decodedString, "&#51;", "3");
		if (decodedString.indexOf("&#52;") != -1)
			decodedString = replace(decodedString, "&#52;", "4");
		if (decodedString.indexOf("&#53;") != -1)
			decodedString = replace(decodedString, "&#53;", "5");
		if (decodedString.indexOf("&#54;") != -1)
			decodedString = replace(decodedString, "&#54;", "6");
		if (decodedString.indexOf("&#55;") != -1)
			decodedString = replace(decodedString, "&#55;", "7");
		if (decodedString.indexOf("&#56;") != -1)
			decodedString = replace(decodedString, "&#56;", "8");
		if (decodedString.indexOf("&#57;") != -1)
			decodedString = replace(decodedString, "&#57;", "9");
		if (decodedString.indexOf("&#58;") != -1)
			decodedString = replace(decodedString, "&#58;", ":");
		if (decodedString.indexOf("&#59;") != -1)
			decodedString = replace(decodedString, "&#59;", ";");
		if (decodedString.indexOf("&#60;") != -1)
			decodedString = replace(decodedString, "&#60;", "<");
		if (decodedString.indexOf("&#61;") != -1)
			decodedString = replace(decodedString, "&#61;", "=");
		if (decodedString.indexOf("&#62;") != -1)
			decodedString = replace(decodedString, "&#62;", ">");
		if (decodedString.indexOf("&#63;") != -1)
			decodedString = replace(decodedString, "&#63;", "?");
		if (decodedString.indexOf("&#64;") != -1)
			decodedString = replace(decodedString, "&#64;", "@");
		if (decodedString.indexOf("&#91;") != -1)
			decodedString = replace(decodedString, "&#91;", "[");
		if (decodedString.indexOf("&#92;") != -1)
			decodedString = replace(decodedString, "&#92;", "\\");
		if (decodedString.indexOf("&#93;") != -1)
			decodedString = replace(decodedString, "&#93;", "]");
		if (decodedString.indexOf("&#94;") != -1)
			decodedString = replace(decodedString, "&#94;", "^");
		if (decodedString.indexOf("&#95;") != -1)
			decodedString = replace(decodedString, "&#95;", "_");
		if (decodedString.indexOf("&#96;") != -1)
			decodedString = replace(decodedString, "&#96;", "`");
		if (decodedString.indexOf("&#123;") != -1)
			decodedString = replace(decodedString, "&#123;", "{");
		if (decodedString.indexOf("&#124;") != -1)
			decodedString = replace(decodedString, "&#124;", "|");
		if (decodedString.indexOf("&#125;") != -1)
			decodedString = replace(decodedString, "&#125;", "}");
		if (decodedString.indexOf("&#126;") != -1)
			decodedString = replace(decodedString, "&#126;", "~");
		// Codes 145 to 152 and the typographic codes below are mapped to plain ASCII
		// approximations; 8212 becomes three hyphens.
		if (decodedString.indexOf("&#145;") != -1)
			decodedString = replace(decodedString, "&#145;", "'");
		if (decodedString.indexOf("&#146;") != -1)
			decodedString = replace(decodedString, "&#146;", "'");
		if (decodedString.indexOf("&#147;") != -1)
			decodedString = replace(decodedString, "&#147;", "\"");
		if (decodedString.indexOf("&#148;") != -1)
			decodedString = replace(decodedString, "&#148;", "\"");
		if (decodedString.indexOf("&#149;") != -1)
			decodedString = replace(decodedString, "&#149;", ".");
		if (decodedString.indexOf("&#150;") != -1)
			decodedString = replace(decodedString, "&#150;", "-");
		if (decodedString.indexOf("&#151;") != -1)
			decodedString = replace(decodedString, "&#151;", "-");
		if (decodedString.indexOf("&#152;") != -1)
			decodedString = replace(decodedString, "&#152;", "~");
		if (decodedString.indexOf("&#8217;") != -1)
			decodedString = replace(decodedString, "&#8217;", "'");
		if (decodedString.indexOf("&#8220;") != -1)
			decodedString = replace(decodedString, "&#8220;", "\"");
		if (decodedString.indexOf("&#8221;") != -1)
			decodedString = replace(decodedString, "&#8221;", "\"");
		if (decodedString.indexOf("&#8230;") != -1)
			decodedString = replace(decodedString, "&#8230;", "...");
		if (decodedString.indexOf("&#8212;") != -1)
			decodedString = replace(decodedString, "&#8212;", "---");

		return decodedString;
	}
		
	// Parses an Atom feed.
	private void parseEntries(XmlPullParser parser) {
		// The outer loop scans all remaining events; each "entry" start begins one record, which
		// the inner do-while reads up to the matching "entry" end tag.
		int eventType;
				
		String title = null;
		String description = "";
		String link = null;		
		
		try {				
			eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Elements outside an entry, such as the feed's own title and link, are skipped
				// because fields are read only inside the inner loop.
				if (eventType == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
					// Steps past the "entry" start tag so the inner loop begins with its first
					// child event.
					eventType = parser.next();

					do {
						String name = parser.getName();
					
						// next() moves onto the element's text; an empty element yields an end tag
						// whose getText is null, giving "". Only text before the first child
						// element is captured.
						if (eventType == XmlPullParser.START_TAG && "title".equals(name)) {
							parser.next();
							String word;
							if((word = parser.getText()) != null)
								title = decodeEntities((parser.getText()).trim());
							else
								title = "";
						} else if (eventType == XmlPullParser.START_TAG && "content".equals(name)) {
							parser.next();
							String word;
							if((word = parser.getText()) != null)
								description = decodeEntities((parser.getText()).trim());
							else
								description = "";
							
						} else if (eventType == XmlPullParser.START_TAG && "link".equals(name)) {
							String word;
							if((word = parser.getAttributeValue("", "href")) != null)
								link = (parser.getAttributeValue("", "href")).trim();
							else
								link = "";
						}

						eventType = parser.next();
					} while (eventType != XmlPullParser.END_TAG || !"entry".equals(parser.getName()));
									
					// Only a description holding both "<" and ">" is stripped, which also catches
					// tags produced by decoding "&lt;" and "&gt;"; titles are never stripped.
					if(description.indexOf("<")!=-1 && description.indexOf(">")!=-1){
						String newDescription = stripTags(description);
						list.addEntry(title, newDescription, link);
					} else
							list.addEntry(title, description, link);
										
					// Reset so one entry's values do not carry into the next; a missing title or
					// link is added as null, a missing description as "".
					title = null;
					description = "";
					link = null;
				}
 	
 				// After a record this steps past the "entry" end tag; otherwise it advances one
 				// event through the document.
 				eventType = parser.next();
			}
		} catch (Exception e) {
			// The list keeps every entry added before the failure; run still checks its size
			// afterwards.
			store.errorScreen.errorType = 2;
			store.errorScreen.showMessage(store.interruptedMsg);
		}
	}

	// Parses a RSS feed.
	private void parseItems(XmlPullParser parser) {
		// Same event walk as parseEntries, but records start at "item" and the text comes from
		// "description".
		int eventType;
		
		String title = null;
		String description = "";
		String link = null;
		
		try {				
			eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					eventType = parser.next();
					
					do {
						String name = parser.getName();

						if (eventType == XmlPullParser.START_TAG && "title".equals(name)) {
							parser.next();
							String word;
							if((word = parser.getText()) != null)
								title = decodeEntities((parser.getText()).trim());
							else
								title = "";
						} else if (eventType == XmlPullParser.START_TAG && "description".equals(name)) {
							parser.next();
							String word;
							if((word = parser.getText()) != null)
								description = decodeEntities((parser.getText()).trim());
							else
								description = "";
							
						} else if (eventType == XmlPullParser.START_TAG && "link".equals(name)) {
							// RSS links are element text, unlike Atom's href attribute, so the
							// parser must move onto the text event first.
							parser.next();
							String word;
							if((word = parser.getText()) != null)
								link = (parser.getText()).trim();		
							else
								link = "";
						}

						eventType = parser.next();
					} while (eventType != XmlPullParser.END_TAG || !"item".equals(parser.getName()));
											
					// Same stripping rule as for Atom: a description is stripped only when it
					// holds both "<" and ">".
					if(description.indexOf("<")!=-1 && description.indexOf(">")!=-1){
						String newDescription = stripTags(description);
						list.addEntry(title, newDescription, link);
					} else
							list.addEntry(title, description, link);
					
					
					// Cleared for the next item exactly as in parseEntries.
					title = null;
					description = "";
					link = null;
				}
 	
 				eventType = parser.next();
			}
		} catch (Exception e) {
			// As in parseEntries, items added before the failure stay in the list.
			store.errorScreen.errorType = 2;
			store.errorScreen.showMessage(store.interruptedMsg);
		}
	}
}

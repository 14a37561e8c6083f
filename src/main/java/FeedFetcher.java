/*
 * Downloads a feed over HTTP on a background thread and fills a list screen with its items.
 * start() runs run() on a new thread, which connects either through the owner's proxy, with the
 * real host sent in X-Online-Host, or directly, and follows up to five redirects. Any other
 * non-200 status ends the fetch with a message on the owner's error screen. On success it scans to
 * the first rss, feed, item or entry element, then hands the parser to parseRss or parseAtom.
 * Those pass each item's title, text, link and image URL through decodeEntities, getImageUrl and
 * stripTags into nextScreen.addItem. run rewrites feedUrl and isRss, so a second run starts from
 * the last redirect target and the last detected type.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Fetches an RSS feed from a given URL. */
public final class FeedFetcher implements Runnable 
{
    /** URL of the feed. */
    private String feedUrl;
    /** URL of the redirection. */
    private String redirectUrl;
    /** Screen to go to after fetching the feed. */
    private ArticleListForm nextScreen;
    /** The parent object */
    private MStock owner;
    /** feed type **/
    private boolean isRss=true;

    /**
     * Creates a new FeedFetcher with the given parent, URL, and next screen.
     * After creation, the start() method must be called for the fetching to
     * begin.
     */
    public FeedFetcher(MStock owner, String feedUrl, ArticleListForm nextScreen)
    {
        // owner must be non-null, because start and run read its proxy settings, messages and
        // screens without checking.
        this.owner = owner;
        this.feedUrl = feedUrl;
        this.nextScreen = nextScreen;
    }

    /**
     * Called on the thread made by start. It leaves either an error message or nextScreen on
     * display, and its finally block closes the stream and connection on every path, including the
     * early returns.
     */
    public final void run()
    {
    	// Declared outside the try so the finally block can close whichever connection is current
    	// when run ends.
    	HttpConnection httpConnection = null;
    	InputStream is = null;
    	String tmpHost;
    	String tmpFilePath;
    	// Stays -1 if no response was ever read, and is reported in the close-failure message.
    	int responseCode = -1;
    	// Counts redirects followed; the sixth one ends the fetch.
    	int redirects = 0;
        try
        {
    	// Trying to connect...
    	if(owner.proxyEnabled && owner.proxyHost!=null)
    	{
    	    	if(feedUrl.indexOf("/",7) == -1) feedUrl += "/";
    	    	int cnt2 = feedUrl.indexOf("/",7);
    	    	tmpHost=feedUrl.substring(7,cnt2);	
    	    	tmpFilePath=feedUrl.substring(cnt2);

    	    	// Fix URL Host
    	        StringBuffer strBuf = new StringBuffer();
    	        strBuf.append("http://");
    	        strBuf.append(owner.proxyHost);
    	        strBuf.append(":");
    	        strBuf.append(owner.proxyPort);
    	        strBuf.append(tmpFilePath);
    	    	// The third argument asks the connection to throw on timeouts; such an exception
    	    	// reaches the outer catch and shows interruptedMsg.
    	    	httpConnection = (HttpConnection) Connector.open(strBuf.toString(),
    	    		     Connector.READ_WRITE, true);
    	    	
    	    	// Request properties must be set before getResponseCode, which sends the request;
    	    	// HttpConnection refuses them once it is connected.
    	    	httpConnection.setRequestProperty("X-Online-Host", tmpHost);
    	    	httpConnection.setRequestProperty("Accept", "*/*");
    	    	responseCode = httpConnection.getResponseCode();
    	    	// The loop only repeats through the redirect case's continue; every other status
    	    	// ends in a return, so falling out means the code is 200.
    	    	while (responseCode != 200)
    	    	{
    	    	    switch (responseCode)
    	    	    {
    	    	    case 301:
    	    	    case 302:
    	    	    case 303:
    	    	    case 307:
                        // A Location that starts with "http:" or "https:" replaces the feed URL;
                        // anything else is treated as a path on the real host of the feed.
                        redirectUrl = httpConnection.getHeaderField("Location");
                        // ++redirects is evaluated only when a Location exists, so a redirect with
                        // no Location does not count toward the limit.
                        if (redirectUrl == null || ++redirects > 5)
                        {
                            owner.errorScreen.showMessage(owner.connectFailMsg);
                            return;
                        }
                        else
                        {
                            if (redirectUrl.startsWith("http:") || redirectUrl.startsWith("https:"))
                            {
                                feedUrl = redirectUrl;
                            }
                            else
                            {
                                StringBuffer buf = new StringBuffer();
                                buf.append("http://");
                                // On this branch the connection is to the proxy, so a relative
                                // redirect is rebuilt against the real host, which travels in
                                // X-Online-Host.
                                buf.append(tmpHost);
                                buf.append(redirectUrl);
                                feedUrl = buf.toString();
                            }

                        	// Skipping past "//" works for both http: and https: targets. An
                        	// absolute Location with no "/" after the host gives -1 here,
                        	// substring throws, and the outer catch shows interruptedMsg.
                        	int cnt1 = feedUrl.indexOf("/",feedUrl.indexOf("//")+2);
                        	tmpHost=feedUrl.substring(feedUrl.indexOf("//")+2,cnt1);	
                        	tmpFilePath=feedUrl.substring(cnt1);

                            // Fix URL Host
                            StringBuffer strBuf1 = new StringBuffer();
                            strBuf1.append("http://");
                            strBuf1.append(owner.proxyHost);
                            strBuf1.append(":");
                            strBuf1.append(owner.proxyPort);
                            strBuf1.append(tmpFilePath);
                        	// The old connection is closed before the new one replaces it in
                        	// httpConnection, so only the current one is left for the finally
                        	// block.
                        	httpConnection.close();
                        	httpConnection = (HttpConnection) Connector.open(strBuf1.toString(),
                        		     Connector.READ_WRITE, true);
                        	httpConnection.setRequestProperty("X-Online-Host", tmpHost);
                        	httpConnection.setRequestProperty("Accept", "*/*");
                        	responseCode = httpConnection.getResponseCode();
                        }                        	
                        // More than five redirects end the fetch with the connect-fail message.
                        continue;
    	                
                    // Both branches show the same not-found and server-error texts, but the proxy
                    // branch adds "-P" to them.
                    case 404:
    	    	        // We're out of here...
                        owner.errorScreen.errorType=5;
                        owner.errorScreen.showMessage("WARNING-P: URL NOT FOUND ["+Integer.toString(responseCode)+"] ");
                        return;
    	            case 500:
    	            case 501:
    	            case 502:
    	            case 504:
    	            case 505:
    	            	// We're out of here...
                        owner.errorScreen.errorType=5;
                        owner.errorScreen.showMessage("WARNING-P: Server error status ["+Integer.toString(responseCode)+"] ");
                        // break leaves only the switch; the return after it ends run, and the
                        // finally block still closes the connection.
                        break;
    	            default:
    	            	// We're out of here...
                        owner.errorScreen.errorType=5;
                        // The proxy branch shows noHeadlinesMsg without the status code; the
                        // direct branch appends it.
                        owner.errorScreen.showMessage(owner.noHeadlinesMsg);
                        break;
    	    	    }
                    return;
    	    		}
    	    	}
    	    	else
    	    	{             
    	    		// Opened without the timeout flag. The first request sends Connection: close,
    	    		// while redirect follow-ups send Accept instead.
    	    		httpConnection = (HttpConnection)Connector.open(feedUrl,
    	    				  Connector.READ_WRITE);
    	    		httpConnection.setRequestMethod(HttpConnection.GET);
    	    		httpConnection.setRequestProperty("Connection", "close");
    	    		responseCode = httpConnection.getResponseCode();           
    	    	
    	    		while(responseCode!=200)
    	    		{
    	    			switch(responseCode)
    	    			{
    	    			case 301:
    	    			case 302:
    	    			case 303:
    	    			case 307:
    	    				// A redirect without a Location header, or a sixth redirect, shows the
    	    				// no-headlines message here, while the proxy branch shows the
    	    				// connect-fail message.
    	    				redirectUrl=httpConnection.getHeaderField("Location");
    	    				if(redirectUrl != null && ++redirects <= 5)
    	    				{
    	    					if(redirectUrl.startsWith("http:") || redirectUrl.startsWith("https:"))
    	    					{
    	    						feedUrl = redirectUrl;
    	    					}
    	    					else
    	    					{
    	    						StringBuffer buf = new StringBuffer();
    	    						buf.append("http://");
    	    						buf.append(httpConnection.getHost());
    	    						buf.append(':');
    	    						buf.append(httpConnection.getPort());
    	    						buf.append(redirectUrl);
    	    						feedUrl = buf.toString();        	
    	    					}
    	    					httpConnection.close();
    	    					httpConnection=(HttpConnection)Connector.open(feedUrl,
    	    							  Connector.READ_WRITE);
    	    					httpConnection.setRequestMethod(HttpConnection.GET);
    	    					httpConnection.setRequestProperty("Accept", "*/*");
    	    					responseCode = httpConnection.getResponseCode();
    	    					// Goes back to the while check with the new connection's status.
    	    					continue;
    	    				}
    	    				else
    	    				{
    	    					owner.errorScreen.errorType=5;
    	    					owner.errorScreen.showMessage(owner.noHeadlinesMsg);
    	    					return;
    	    				}

    	    			case 404:
    	    				owner.errorScreen.errorType=5;
    	    				owner.errorScreen.showMessage("WARNING: URL NOT FOUND ["+Integer.toString(responseCode)+"] ");
    	    				return;
    	    			case 500:
    	    			case 501:
    	    			case 502:
    	    			case 504:
    	    			case 505:
    	    				owner.errorScreen.errorType=5;
    	    				owner.errorScreen.showMessage("WARNING: Server error status ["+Integer.toString(responseCode)+"] ");
    	    				return;
    	    			default:
    	    				owner.errorScreen.errorType=5;
    	    				owner.errorScreen.showMessage(owner.noHeadlinesMsg+" ["+Integer.toString(responseCode)+"] ");
    	    				return;
    	    			}
    	    		}        	
    	    	}

    	    	is = httpConnection.openInputStream();

    	        // Reached only after a 200 response, with the stream open on the final connection.
    	        XmlPullParser parser=new KXmlParser();
                try
                {
                	System.out.println("Begin setInput");
                	// A null encoding lets the parser choose; if that throws, the
                	// same stream is passed again with UTF-8, so any bytes already read are not
                	// read again.
                	parser.setInput(is,null);
                }
                catch (XmlPullParserException e)
                {
                	System.out.println("Rss Parser Exception:"+e.getMessage());
                	parser.setInput(is, "UTF-8");                	
                }
                finally
                {
                	System.out.println("End setInput");
                }
                // nextTag skips the prolog and whitespace to the first start tag and throws if
                // text comes first. Like require, its exception ends in the outer catch with
                // interruptedMsg.
                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null, null);
            	System.out.println("require START_TAG");

            	// Stops at the first element named item or entry, or at an rss or feed element, in
            	// any letter case. An html element first ends the fetch. When it stops at item or
            	// entry, isRss keeps its previous value, true for a fresh instance.
            	while(!("item".equals(parser.getName()) ||
            			"entry".equals(parser.getName())))
            	{
            		String strName;
            		// getName is null for text and other non-tag events, which are passed over.
            		if((strName=parser.getName())!=null)
            		{            			
            			System.out.println("#==XML Node Name:"+strName);
            			if(strName.toLowerCase().compareTo("html")==0)
            			{
    	                    owner.errorScreen.errorType=5;
    	                    owner.errorScreen.showMessage(owner.noHeadlinesMsg+"-HTML File");
    	                    return;
            			}
            			else if(strName.toLowerCase().compareTo("rss")==0)
            			{
            				isRss=true;
            				break;
            			}
            			else if(strName.toLowerCase().compareTo("feed")==0)
            			{
            				isRss=false;
            				break;
            			}        			    			
            		}
            		// Moves one event forward; reaching the end without a match means the document
            		// holds no feed markers.
            		if(parser.next()==XmlPullParser.END_DOCUMENT)
            		{
            			owner.errorScreen.errorType=5;
            			owner.errorScreen.showMessage(owner.noHeadlinesMsg+"-No Rss Token");
            			return;            			
            		}
            	}           	

    	        // Display the waiting screen while we build the list.
    	        owner.headlineScreen.state=5;
    	        owner.headlineScreen.showResult(owner.buildingListMsg);
    	        // Build the list on this thread.

    	        if(isRss)
    	        {
    	        	// The parser is still on the element that stopped the scan, and parseRss and
    	        	// parseAtom start from getEventType, so a first item or entry start tag is not
    	        	// skipped.
    	        	parseRss(parser);
    	        }
    	        else // isAtom
    	        {
    	        	parseAtom(parser);
    	        }
              // Also reached when parseRss or parseAtom failed partway, since they catch their own
              // exceptions; nextScreen then holds the items added before the failure.
              owner.display.setCurrent(nextScreen); 
        }
        catch (Exception e)
        {
	        // Display an I/O error message if something messed up.
	        owner.errorScreen.errorType = 5;
	        // Covers connection, status-reading and scan failures; parse failures inside items are
	        // handled in parseRss and parseAtom instead.
	        owner.errorScreen.showMessage(owner.interruptedMsg);
        }
        finally
        {
	        // The stream is closed before the connection it came from.
	        try
	        {
	            if (is != null)
	            {
	            	is.close();
	            }
	            if (httpConnection != null)
	            {
	            	httpConnection.close();
	            }
	        }
	        catch (IOException e)
	        {
	            owner.errorScreen.errorType = 5;
	            // The message carries the last status read, or -1 if none was.
	            owner.errorScreen.showMessage(owner.interruptedMsg + "-" + e.toString()+"Error Code: "+Integer.toString(responseCode));
	        }
    	}
    }

    /**
     * Returns at once while run does the network work on the new thread. Only exceptions from
     * Thread.start itself are caught here, not those inside run.
     */
    public final void start()
    {
        Thread t = new Thread(this);
        try
        {
            t.start();
        }
        catch (Exception e)
        {
            // Display an I/O error message if something messed up.
            owner.errorScreen.errorType = 5;
            owner.errorScreen.showMessage(owner.rssParserErrorMsg);
        }
    }
    /**
     * Replaces every non-overlapping occurrence from left to right and never rescans inserted
     * text. For example, "aaa" with "aa" replaced by "a" gives "a" plus the rest "a", so "aa". An
     * empty pattern returns the input, since indexOf("") is always 0 and the loop would never
     * shrink s1.
     */
    private static String replace(String in_astrSource, String in_astrReplaceFrom, String in_astrReplaceTo){
    	
    	if (in_astrReplaceFrom.equals(""))
    	{
    		return in_astrSource;
    	}
    	
    	String	strRet = "";
        String s1 = in_astrSource;
    	int		iLength = in_astrReplaceFrom.length();
    	int		ifoundIdx;
    	while ((ifoundIdx = s1.indexOf(in_astrReplaceFrom)) != -1){
    		strRet += s1.substring(0, ifoundIdx);
    		strRet += in_astrReplaceTo;
    		s1 = s1.substring(ifoundIdx + iLength);
    	}
    	strRet += s1;
    	
    	return strRet;
    }
    /**
     * Removes p and cite tags by exact match, then cuts out every span from a '<' to the first '>'
     * after it, so only text between tags remains.
     */
    private String stripTags(String s){
        String s1 = s;
        String s2 = null;
    	
    	if (s1.indexOf("<p>") != -1)
    	{
    		s1 = replace(s1,"<p>","");
    	}
    	if (s1.indexOf("</p>") != -1)
    	{
    		s1 = replace(s1,"</p>","");
    	}
    	if (s1.indexOf("<cite>") != -1)
    	{
    		s1 = replace(s1,"<cite>","");
    	}
    	if (s1.indexOf("</cite>") != -1)
    	{
    		s1 = replace(s1,"</cite>","");
    	}
    	if (s1.indexOf("<") != -1)
    	{
    		// s2 is everything after the first '<', so a '>' that comes before any '<' is kept as
    		// text.
    		s2 = s1.substring(s1.indexOf("<")+1,s1.length());
    		label_0:
    		do
    		{
    			do
    			{
    				// A '<' with no later '>' stops the stripping and leaves the rest of the text
    				// unchanged; "x<y" comes back as it is.
    				if (s1.indexOf("<") == -1 || s2.indexOf(">") == -1)
    				{
    					break label_0;
    				}
    				// Joins the text before the first '<' to the text after the first '>' that
    				// follows it. For "a<b>c</b>d" the first pass gives "ac</b>d", the next gives
    				// "acd", and the check above then ends the loop.
    				s1 = (new StringBuffer(s1.substring(0,s1.indexOf("<")))).append(s2.substring(s2.indexOf(">")+1,s2.length())).toString();
    			}
    			while (s1.indexOf("<") == -1);
    			s2 = s1.substring(s1.indexOf("<")+1,s1.length());
    		}
    		while (true);
    		
    	}

        return s1;
    }
    /**
     * Returns the src value of the first <img> tag, or "na" when the text has no "<img" with a src.
     */
    private static String getImageUrl(String s){
    	int cnt;
    	int cnt1;
        String s1 = s;
        String imgUrl = "na";
    	
    	// Uses the first "src=" at or after the first "<img". If that image has no src, this may
    	// be the src of a later tag.
    	if (s1.indexOf("<img") != -1 && s1.indexOf("src=", s1.indexOf("<img")) != -1)
    	{
    		s1 = s1.substring(s1.indexOf("<img"));
    		// The value may be in double quotes, single quotes or none; unquoted, it ends at a
    		// space or at the end of the tag.
    		cnt = s1.indexOf("src=")+4;
    		// Throws if "src=" ends the text, as do the searches below when a quote or an unquoted
    		// value's '>' is missing. parseRss and parseAtom catch this, so the rest of the feed
    		// is not parsed.
    		char quote = s1.charAt(cnt);
    		if (quote == '"' || quote == '\'')
    			cnt1 = s1.indexOf(quote, ++cnt);
    		else
    		{
    			// For src=a.png alt=x> the space after a.png comes before '>', so the result is
    			// "a.png"; for src="p.jpg" the closing quote ends it, giving "p.jpg".
    			cnt1 = s1.indexOf('>', cnt);
    			int space = s1.indexOf(' ', cnt);
    			if (space != -1 && space < cnt1)
    				cnt1 = space;
    		}
    		imgUrl = s1.substring(cnt,cnt1);
    	}
        return imgUrl;
    }    
    /**
     * Plain replacements applied one after another in this order, so later rules see the output of
     * earlier ones: "&amp;lt;" first stays as it is and then becomes "&lt;".
     */
    private String decodeEntities(String s){//Does not do all though a simple way to do it
        String s1 = s;
    	
    	// Plain b, br and i tags are removed only in these exact lowercase forms.
    	if (s.indexOf("<b>") != -1)
    	{
    		s1 = replace(s1,"<b>","");
    	}
    	if (s1.indexOf("</b>") != -1){
    		s1 = replace(s1,"</b>","");
    	}
    	if (s1.indexOf("<br>") != -1){
    		s1 = replace(s1,"<br>","");
    	}
    	if (s1.indexOf("<i>") != -1){
    		s1 = replace(s1,"<i>","");
    	}
    	if (s1.indexOf("</i>") != -1){
    		s1 = replace(s1,"</i>","");
    	}
    	// Encoded bold tags are dropped before &lt; and &gt; are decoded, so they do not turn into
    	// real tags.
    	if (s1.indexOf("&lt;b&gt;") != -1){
    		s1 = replace(s1,"&lt;b&gt;","");
    	}
    	if (s1.indexOf("&lt;/b&gt;") != -1){
    		s1 = replace(s1,"&lt;/b&gt;","");
    	}
    	// Decoding &lt; and &gt; can create new tags; those are cut out later by stripTags when
    	// the item text contains both '<' and '>'.
    	if (s1.indexOf("&lt;") != -1){
    		s1 = replace(s1,"&lt;","<");
    	}
    	if (s1.indexOf("&gt;") != -1){
    		s1 = replace(s1,"&gt;",">");
    	}
    	if (s1.indexOf("&quot;") != -1){
    		s1 = replace(s1,"&quot;","\"");
    	}
    	if (s1.indexOf("&rsquo;") != -1){
    		s1 = replace(s1,"&rsquo;","'");
    	}
    	if (s1.indexOf("&nbsp;") != -1){
    		s1 = replace(s1,"&nbsp;"," ");
    	}
    	// &amp; is decoded after the named entities but before the numeric ones, so "&amp;quot;"
    	// ends as "&quot;", while "&amp;#39;" becomes "&#39;" and then "'".
    	if (s1.indexOf("&amp;") != -1){
    		s1 = replace(s1,"&amp;","&");
    	}        
    	// Numeric Character References
    	if (s1.indexOf("&#033;") != -1){
    		s1 = replace(s1,"&#033;","!");
    	}
    	if (s1.indexOf("&#33;") != -1){
    		s1 = replace(s1,"&#33;","!");
    	}
    	if (s1.indexOf("&#034;") != -1){
    		s1 = replace(s1,"&#034;","\"");
    	}
    	if (s1.indexOf("&#34;") != -1){
    		s1 = replace(s1,"&#34;","\"");
    	}
    	if (s1.indexOf("&#035;") != -1){
    		s1 = replace(s1,"&#035;","#");
    	}        
    	if (s1.indexOf("&#35;") != -1){
    		s1 = replace(s1,"&#35;","#");
    	}
    	if (s1.indexOf("&#036;") != -1){
    		s1 = replace(s1,"&#036;","$");
    	}        
    	if (s1.indexOf("&#36;") != -1){
    		s1 = replace(s1,"&#36;","$");
    	}
    	if (s1.indexOf("&#037;") != -1){
    		s1 = replace(s1,"&#037;","%");
    	}        
    	if (s1.indexOf("&#37;") != -1){
    		s1 = replace(s1,"&#37;","%");
    	}
    	if (s1.indexOf("&#038;") != -1){
    		s1 = replace(s1,"&#038;","&");
    	}
    	if (s1.indexOf("&#38;") != -1){
    		s1 = replace(s1,"&#38;","&");
    	}
    	if (s1.indexOf("&#039;") != -1){
    		s1 = replace(s1,"&#039;","'");
    	}
    	if (s1.indexOf("&#39;") != -1){
    		s1 = replace(s1,"&#39;","'");
    	}
    	if (s1.indexOf("&#40;") != -1){
    		s1 = replace(s1,"&#40;","(");
    	}
    	if (s1.indexOf("&#41;") != -1){
    		s1 = replace(s1,"&#41;",")");
    	}
    	if (s1.indexOf("&#42;") != -1){
    		s1 = replace(s1,"&#42;","*");
    	}
    	if (s1.indexOf("&#43;") != -1){
    		s1 = replace(s1,"&#43;","+");
    	}
    	if (s1.indexOf("&#44;") != -1){
    		s1 = replace(s1,"&#44;",",");
    	}
    	if (s1.indexOf("&#45;") != -1){
    		s1 = replace(s1,"&#45;","-");
    	}
    	if (s1.indexOf("&#46;") != -1){
    		s1 = replace(s1,"&#46;",".");
    	}
    	if (s1.indexOf("&#47;") != -1){
    		s1 = replace(s1,"&#47;","/");
    	}
    	if (s1.indexOf("&#48;") != -1){
    		s1 = replace(s1,"&#48;","0");
    	}
    	if (s1.indexOf("&#49;") != -1){
    		s1 = replace(s1,"&#49;","1");
    	}
    	if (s1.indexOf("&#50;") != -1){
    		s1 = replace(s1,"&#50;","2");
    	}
    	if (s1.indexOf("&#51;") != -1){
    		s1 = replace(s1,"&#51;","3");
    	}
    	if (s1.indexOf("&#52;") != -1){
    		s1 = replace(s1,"&#52;","4");
    	}
    	if (s1.indexOf("&#53;") != -1){
    		s1 = replace(s1,"&#53;","5");
    	}
    	if (s1.indexOf("&#54;") != -1){
    		s1 = replace(s1,"&#54;","6");
    	}
    	if (s1.indexOf("&#55;") != -1){
    		s1 = replace(s1,"&#55;","7");
    	}
    	if (s1.indexOf("&#56;") != -1){
    		s1 = replace(s1,"&#56;","8");
    	}
    	if (s1.indexOf("&#57;") != -1){
    		s1 = replace(s1,"&#57;","9");
    	}
    	if (s1.indexOf("&#58;") != -1){
    		s1 = replace(s1,"&#58;",":");
    	}
    	if (s1.indexOf("&#59;") != -1){
    		s1 = replace(s1,"&#59;",";");
    	}
    	if (s1.indexOf("&#60;") != -1){
    		s1 = replace(s1,"&#60;","<");
    	}
    	if (s1.indexOf("&#61;") != -1){
    		s1 = replace(s1,"&#61;","=");
    	}
    	if (s1.indexOf("&#62;") != -1){
    		s1 = replace(s1,"&#62;",">");
    	}
    	if (s1.indexOf("&#63;") != -1){
    		s1 = replace(s1,"&#63;","?");
    	}
    	if (s1.indexOf("&#64;") != -1){
    		s1 = replace(s1,"&#64;","@");
    	}
    	if (s1.indexOf("&#91;") != -1){
    		s1 = replace(s1,"&#91;","[");
    	}
    	if (s1.indexOf("&#92;") != -1){
    		s1 = replace(s1,"&#92;","\\");
    	}
    	if (s1.indexOf("&#93;") != -1){
    		s1 = replace(s1,"&#93;","]");
    	}
    	if (s1.indexOf("&#94;") != -1){
    		s1 = replace(s1,"&#94;","^");
    	}
    	if (s1.indexOf("&#95;") != -1){
    		s1 = replace(s1,"&#95;","_");
    	}
    	if (s1.indexOf("&#96;") != -1){
    		s1 = replace(s1,"&#96;","`");
    	}
    	if (s1.indexOf("&#123;") != -1){
    		s1 = replace(s1,"&#123;","{");
    	}
    	if (s1.indexOf("&#124;") != -1){
    		s1 = replace(s1,"&#124;","|");
    	}
    	if (s1.indexOf("&#125;") != -1){
    		s1 = replace(s1,"&#125;","}");
    	}
    	if (s1.indexOf("&#126;") != -1){
    		s1 = replace(s1,"&#126;","~");
    	}
    	// These references map to plain ASCII look-alikes rather than to the characters they stand
    	// for.
    	if (s1.indexOf("&#145;") != -1){
    		s1 = replace(s1,"&#145;","'");
    	}
    	if (s1.indexOf("&#146;") != -1){
    		s1 = replace(s1,"&#146;","'");
    	}
    	if (s1.indexOf("&#147;") != -1){
    		s1 = replace(s1,"&#147;","\"");
    	}
    	if (s1.indexOf("&#148;") != -1){
    		s1 = replace(s1,"&#148;","\"");
    	}
    	if (s1.indexOf("&#149;") != -1){
    		s1 = replace(s1,"&#149;",".");
    	}
    	if (s1.indexOf("&#150;") != -1){
    		s1 = replace(s1,"&#150;","-");
    	}
    	if (s1.indexOf("&#151;") != -1){
    		s1 = replace(s1,"&#151;","-");
    	}
    	if (s1.indexOf("&#152;") != -1){
    		s1 = replace(s1,"&#152;","~");
    	}
    	if (s1.indexOf("&#8217;") != -1){
    		s1 = replace(s1,"&#8217;","'");
    	}
    	if (s1.indexOf("&#8220;") != -1){
    		s1 = replace(s1,"&#8220;","\"");
    	}
    	if (s1.indexOf("&#8221;") != -1){
    		s1 = replace(s1,"&#8221;","\"");
    	}
    	if (s1.indexOf("&#8230;") != -1){
    		s1 = replace(s1,"&#8230;","...");
    	}
    	// One reference becomes three characters, so the output can be longer than the input.
    	if (s1.indexOf("&#8212;") != -1){
    		s1 = replace(s1,"&#8212;","---");
    	}        
        return s1;
    }

    /**
     * Reads every entry element from the current event to the end of the document, adding one list
     * item per entry.
     */
    private void parseAtom(XmlPullParser parser)
    {
	  	  // Used to push titles and links into the form list.
	  	  String title = null;
	  	  String description = "";
	  	  String url = null;
	  	  String imgurl = "na"; // na = not available
	
    	  try
          {

	  	  	  String tmpTki;
	  	  	  int eventType=parser.getEventType();

	  	  	  while(eventType!=XmlPullParser.END_DOCUMENT)
	  	  	  {
	  	  		  if(eventType == XmlPullParser.START_TAG &&
	  	  			  "entry".equals(parser.getName()))
	  	  		  {
	  	  			  // Steps into the entry's content; each pass of the inner loop looks at one
	  	  			  // event.
	  	  			  eventType = parser.next();

	  	  			  while (true)
	  	  			  {
	  	  				  // Null for text events; comparing from the string literal avoids a null
	  	  				  // dereference.
	  	  				  tmpTki=parser.getName();	  	  				  	  	  				  	

	  	  				  if ((eventType == XmlPullParser.START_TAG) &&
	  	  						  "title".equals(tmpTki))
	  	  				  {
	  	  					  // The element's text is the event right after its start tag. For an
	  	  					  // empty element that event is END_TAG, getText gives null, and title
	  	  					  // becomes "".
	  	  					  eventType=parser.next();	
	  	  					  if((title=parser.getText())!=null)
	  	  					  {		  	  						  
	  	  						  title=decodeEntities(parser.getText().trim());
	  	  					  }
	  	  					  else
	  	  					  {
	  	  						  title="";
	  	  					  }	  	  						  
	  	  				  }
	  	  				  else if((eventType == XmlPullParser.START_TAG) && 
	  	  						  "content".equals(tmpTki))
	  	  				  {
	  	  					  eventType=parser.next();
	  	  					  if((description = parser.getText())!=null)
	  	  					  {			
	  	  						  description = decodeEntities(parser.getText().trim());
	  	  					  }
	  	  					  else
	  	  					  {
	  	  						  description = "";
	  	  					  }
	  	  				  }
	  	  				  else if((eventType == XmlPullParser.START_TAG) && "link".equals(tmpTki))
	  	  				  {
	  	  					  // An Atom link carries its URL in the href attribute with no
	  	  					  // namespace. Each link element overwrites url, so the last one in
	  	  					  // the entry wins, and a link without href sets "".
	  	  					  if((url = parser.getAttributeValue("","href"))!=null)
	  	  					  {
	  	  						  url = parser.getAttributeValue("","href").trim();
	  	  					  }
	  	  					  else
	  	  					  {
	  	  						  url="";
	  	  					  }
	  	  					  
	  	  				  }

	  	  				  // Advances one event per pass, stepping past a title's text to its end
	  	  				  // tag. The first END_TAG named entry ends the entry, so the entry must
	  	  				  // not contain another element named entry.
	  	  				  if ((eventType = parser.next()) == XmlPullParser.END_TAG &&
	  	  						  "entry".equals(parser.getName()))
	  	  				  {
	  	  					  break;
	  	  				  }
	  	  			  } // end while

	  	  			  // description stays "" when the entry has no content element.
	  	  			  if (description.indexOf("<") != -1 && 
	  	  					description.indexOf(">") != -1)
	  	  			  {
	  	  				  // The image URL is taken before stripTags, which would remove the img
	  	  				  // tag that holds it.
	  	  				  imgurl=getImageUrl(description);
	  	  				  description=stripTags(description);	  	  				          			
	  	  				  // title and url are still null here when the entry had no title or link
	  	  				  // element.
	  	  				  nextScreen.addItem(title,description,url,imgurl);         				 							
	  	  			  }
	  	  			  else
	  	  			  {
	  	  				  nextScreen.addItem(title,description,url,imgurl);         				 							
	  	  			  }
	  	  			  //reset temp value
	  	  			  title=null;
	  	  			  // Reset so that fields from one entry never carry over into the next.
	  	  			  description="";
	  	  			  url=null;
	  	  			  imgurl="na";	  	  			 
	  	  		  }
	  	  		  // Moves past the entry's end tag, or past any event outside an entry.
	  	  		  eventType=parser.next();
	  	  	  }
        } 
	  	  catch (Exception e)
        {
	        // Display an I/O error message if something messed up.
	        owner.errorScreen.errorType = 5;
	        // Items added before the failure stay in nextScreen; run still switches to it
	        // afterwards.
	        owner.errorScreen.showMessage(owner.interruptedMsg + 
	             "-" + e.toString());
        }
    }
    /**
     * Same walk as parseAtom, but over item elements, with description as the body and the link
     * URL taken from the link element's text.
     */
    private void parseRss(XmlPullParser parser)
    {
	  	  // Used to push titles and links into the form list.
    	  String title = null;
    	  String description = "";	  
    	  String url = null;
    	  String imgurl = "na"; // na = not available    	

        try
        {
  	  	  	  String tmpTki;
  	  	  	  int eventType=parser.getEventType();

  	  	  	  while(eventType!=XmlPullParser.END_DOCUMENT)
  	  	  	  {
  	  	  		  if(eventType == XmlPullParser.START_TAG &&
  	  	  			  "item".equals(parser.getName()))
  	  	  		  {
  	  	  			  // Steps into the item's content; each pass of the inner loop looks at one
  	  	  			  // event.
  	  	  			  eventType = parser.next();

  	  	  			  while (true)
  	  	  			  {
  	  	  				  tmpTki=parser.getName();	  	  				  	  	  				  	

  	  	  				  if ((eventType == XmlPullParser.START_TAG) &&
  	  	  						  "title".equals(tmpTki))
  	  	  				  {
  	  	  					  eventType=parser.next();	
  	  	  					  // An empty title element leaves getText null, and title becomes "".
  	  	  					  if((title=parser.getText())!=null)
  	  	  					  {		  	  						  
  	  	  						  title=decodeEntities(parser.getText().trim());
  	  	  					  }
  	  	  					  else
  	  	  					  {
  	  	  						  title="";
  	  	  					  }	  	  						  
  	  	  				  }
  	  	  				  else if((eventType == XmlPullParser.START_TAG) && 
  	  	  						  "description".equals(tmpTki))
  	  	  				  {
  	  	  					  eventType=parser.next();
  	  	  					  if((description = parser.getText())!=null)
  	  	  					  {			
  	  	  						  description = decodeEntities(parser.getText().trim());
  	  	  					  }
  	  	  					  else
  	  	  					  {
  	  	  						  description = "";
  	  	  					  }
  	  	  				  }
  	  	  				  else if((eventType == XmlPullParser.START_TAG) && "link".equals(tmpTki))
  	  	  				  {
		  	  					  // Unlike Atom, the URL is the element's text, read from the
		  	  					  // event after the start tag; an empty link sets "".
		  	  					  eventType=parser.next();
		  	  					  if((url = parser.getText())!=null)
		  	  					  {
		  	  						  url = parser.getText().trim();
		  	  					  }
		  	  					  else
		  	  					  {
		  	  						  url="";
		  	  					  }
  	  	  				  }

  	  	  				  // The first END_TAG named item ends the item; every other event just
  	  	  				  // advances one step.
  	  	  				  if ((eventType = parser.next()) == XmlPullParser.END_TAG &&
  	  	  						  "item".equals(parser.getName()))
  	  	  				  {
  	  	  					  break;
  	  	  				  }
  	  	  			  } // end while

  	  	  			  // An item with no description element keeps description "".
  	  	  			  if (description.indexOf("<") != -1 && 
  	  	  					description.indexOf(">") != -1)
  	  	  			  {
  	  	  				  imgurl=getImageUrl(description);
  	  	  				  description=stripTags(description);	  	  				          			
  	  	  				  // title and url stay null when the item had no such element.
  	  	  				  nextScreen.addItem(title,description,url,imgurl);         				 							
  	  	  			  }
  	  	  			  else
  	  	  			  {
  	  	  				  nextScreen.addItem(title,description,url,imgurl);         				 							
  	  	  			  }
  	  	  			  //reset temp value
  	  	  			  title=null;
  	  	  			  description="";
  	  	  			  url=null;
  	  	  			  imgurl="na";	  	  			 
  	  	  		  }
  	  	  		  // Moves past the item's end tag, or past any event outside an item.
  	  	  		  eventType=parser.next();
  	  	  	  }
          } 
  	  	  catch (Exception e)
          {
  	        // Display an I/O error message if something messed up.
  	        owner.errorScreen.errorType = 5;
  	        // Items added before the failure remain, and run still shows nextScreen afterwards.
  	        owner.errorScreen.showMessage(owner.interruptedMsg + 
  	             "-" + e.toString());
          }
      }

}

/*
 * Fetches a chart image over HTTP on a separate thread and shows it on the chart screen.
 * startDownload starts run on a new thread. run calls downloadImage and, on success, builds a
 * title from symbol, market and label, stores it in stock.chartScreen.chartName, draws the image
 * and makes the chart screen current. downloadImage connects straight to the URL, or, when a proxy
 * is set, sends only the path to proxyHost:proxyPort with the real host in an X-Online-Host
 * header. Either way it follows up to five redirects. Failures are shown on stock.errorScreen with
 * type 2, whose Back returns to the quote list, and the raw bytes are kept in
 * stock.chartScreen.data.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

/** 
 * Downloads a chart image in a background thread, directly or through a proxy, and shows it.
 */
public final class ChartImageLoader implements Runnable  {
    private MStock stock;
    private String url = null;
    private String redirectUrl = null;
    private String symbol = null;
    private String market = null;
    private String label = null;
    /**
     * Holds the last result, which stays null when a download or decode fails.
     */
    private Image image = null;

    public ChartImageLoader(MStock midlet, String chartUrl, String chartSymbol, String chartMarket, String chartLabel) {
        stock = midlet;
        symbol = chartSymbol;
        url = chartUrl;
        market = chartMarket;
        label = chartLabel;
    }

    public final void run() {
        try {
            // downloadImage returns null both after showing its own HTTP error and when reading or
            // decoding fails.
            image = downloadImage(url);

            if (image != null) {
                ImageItem imageItem = new ImageItem(stock.quoteChartTitle, image, Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, null);                
                StringBuffer sb =new StringBuffer();
                // Title example: symbol abc, market TO and label 1y give "ABC-TO 1y".
                sb.append(symbol.toUpperCase());
                sb.append("-");
             
                
                sb.append(market);
                
              
                sb.append(" ");
                sb.append(label);
                                
                stock.chartScreen.chartName = sb.toString();
                stock.chartScreen.drawChart(image);
                stock.display.setCurrent(stock.chartScreen);
            } else {
                stock.errorScreen.errorType = 2;
                stock.errorScreen.showMessage("The Chart is not available now.");
            }
        } catch (Exception ex) {
            // Catches any exception from downloadImage, including an IOException from opening a
            // connection or from closing streams in its finally block.
            stock.errorScreen.errorType = 2;
            stock.errorScreen.showMessage(stock.interruptedMsg);
            ex.printStackTrace();
        }
    }

    public final void startDownload() {
        // Each call creates a new thread, keeping the network I/O off the thread that delivers
        // commands.
        Thread thread = new Thread(this);
        try {
            thread.start();
        } catch (Exception ex) {
            stock.errorScreen.errorType = 2;
            stock.errorScreen.showMessage(stock.rssParserErrorMsg);
        }
    }

    private Image downloadImage(String address) throws IOException {
        // The url field is overwritten here, and each redirect below updates it to the current
        // target.
        url = address;
        Image img = null;
        HttpConnection httpConn = null;
        InputStream iStrm = null;
        ByteArrayOutputStream bStrm = null;

        try {
            int code = 0;
            int redirects = 0;

            // The proxy path is taken only when the flag is on and a host is set; otherwise a
            // direct connection is made.
            if (stock.proxyEnabled && stock.proxyHost != null) {
                int seperateIndex = url.indexOf("/", 7);
                String host = url.substring(7, seperateIndex);
                String reqStr = url.substring(seperateIndex);

                StringBuffer sb = new StringBuffer();

                sb.append("http://");

                sb.append(stock.proxyHost);

                sb.append(":");

                sb.append(stock.proxyPort);

                sb.append(reqStr);

                // The third argument asks Connector to raise timeout exceptions.
                httpConn = (HttpConnection) Connector.open(sb.toString(), Connector.READ_WRITE, true);
                // The proxy receives only the path, so this header carries the host that path
                // belongs to.
                httpConn.setRequestProperty("X-Online-Host", host);
                httpConn.setRequestProperty("Accept", "*/*");
                code = httpConn.getResponseCode();

                // Loops until a 200 response. A redirect replaces httpConn and re-reads the
                // status, and any other status shows an error and returns null.
                while (true) {
                    if (code != 200) {
                        switch (code) {
                            case 301:
                            case 302:
                            case 303:
                            case 307:
                                redirectUrl = httpConn.getHeaderField("Location");

                                // The counter rises only when a Location header is present, so
                                // five redirects are followed and the sixth gives up.
                                if (redirectUrl == null || ++redirects > 5) {
                                    stock.errorScreen.errorType = 2;
                                    stock.errorScreen.showMessage(stock.connectFailMsg);
                                    return null;
                                } else if (redirectUrl.startsWith("http:") || redirectUrl.startsWith("https:")) {
                                    url = redirectUrl;
                                } else {
                                    StringBuffer theUrl = new StringBuffer();

                                    theUrl.append("http://");

                                    // a relative location is on the real host, not on the proxy
                                    theUrl.append(host);

                                    theUrl.append(redirectUrl);
                                    url = theUrl.toString();
                                }
                                seperateIndex = url.indexOf("/", url.indexOf("//") + 2);
                                host = url.substring(url.indexOf("//") + 2, seperateIndex);
                                reqStr = url.substring(seperateIndex);
                                sb = new StringBuffer();
                                sb.append("http://");

                                sb.append(stock.proxyHost);

                                sb.append(":");

                                sb.append(stock.proxyPort);

                                sb.append(reqStr);

                                // The old connection is closed before its replacement is opened.
                                httpConn.close();
                                httpConn = (HttpConnection) Connector.open(sb.toString(), Connector.READ_WRITE, true);
                                httpConn.setRequestProperty("X-Online-Host", host);
                                httpConn.setRequestProperty("Accept", "*/*");
                                code = httpConn.getResponseCode();

                                continue;
                            case 404:
                                stock.errorScreen.errorType = 2;
                                StringBuffer results = new StringBuffer();

                                // The -P suffix marks failures on the proxy path, as opposed to
                                // the direct-path messages below.
                                results.append("WARNING-P: URL NOT FOUND [");

                                results.append(Integer.toString(code));

                                results.append("] ");
                                stock.errorScreen.showMessage(results.toString());

                                return null;
                            case 500:
                            case 501:
                            case 502:
                            case 504:
                            case 505:
                                stock.errorScreen.errorType = 2;
                                results = new StringBuffer();
                                results.append("WARNING-P: Server error status [");

                                results.append(Integer.toString(code));

                                results.append("] ");
                                stock.errorScreen.showMessage(results.toString());
                                return null;
                            // Any other status, for example 503, ends the download here.
                            default:
                                stock.errorScreen.errorType = 2;
                                results = new StringBuffer();
                                results.append(stock.connectFailMsg);

                                results.append("!");
                                stock.errorScreen.showMessage(results.toString());
                                return null;
                        }
                    }
                    break;
                }
            } else {
                // Direct path: an explicit GET, with Connection: close asking the server not to
                // keep the socket open.
                httpConn = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
                httpConn.setRequestMethod(HttpConnection.GET);
                httpConn.setRequestProperty("Connection", "close");
                code = httpConn.getResponseCode();

                while (true) {
                    if (code != 200) {
                        switch (code) {
                            case 301:
                            case 302:
                            case 303:
                            case 307:
                                redirectUrl = httpConn.getHeaderField("Location");

                                if (redirectUrl == null || ++redirects > 5) {
                                    stock.errorScreen.errorType = 2;
                                    stock.errorScreen.showMessage(stock.connectFailMsg);
                                    return null;
                                } else if (redirectUrl.startsWith("http:") || redirectUrl.startsWith("https:")) {
                                    url = redirectUrl;
                                } else {
                                    StringBuffer theUrl = new StringBuffer();

                                    theUrl.append("http://");

                                    theUrl.append(httpConn.getHost());

                                    theUrl.append(':');

                                    theUrl.append(httpConn.getPort());

                                    theUrl.append(redirectUrl);
                                    url = theUrl.toString();
                                }


                                httpConn.close();
                                // Reopened in default mode without setRequestMethod, relying on
                                // GET as the HttpConnection default.
                                httpConn = (HttpConnection) Connector.open(url);
                                httpConn.setRequestProperty("Connection", "close");
                                code = httpConn.getResponseCode();
                                continue;
                            case 404:
                                stock.errorScreen.errorType = 2;
                                StringBuffer results = new StringBuffer();
                                results.append("WARNING: URL NOT FOUND [");

                                results.append(Integer.toString(code));

                                results.append("] ");
                                stock.errorScreen.showMessage(results.toString());
                                return null;
                            case 500:
                            case 501:
                            case 502:
                            case 504:
                            case 505:
                                stock.errorScreen.errorType = 2;
                                results = new StringBuffer();
                                results.append("WARNING: Server error status [");

                                results.append(Integer.toString(code));

                                results.append("] ");
                                stock.errorScreen.showMessage(results.toString());
                                return null;
                            default:
                                stock.errorScreen.errorType = 2;
                                stock.errorScreen.showMessage(stock.connectFailMsg);

                                return null;
                        }
                    }
                    break;
                }
            }
            // Set only once a 200 response is in hand, just before the body is read.
            stock.headlineScreen.state = 2;
            stock.headlineScreen.showResult(stock.downloadingChartMsg);
            iStrm = httpConn.openInputStream();
            bStrm = new ByteArrayOutputStream();

            // Reads one byte at a time until -1, so the whole body is buffered whether or not a
            // length header is sent.
            while (true) {
               
                int intChar;
                if ((intChar = iStrm.read()) == -1) {
                    break;
                }

                bStrm.write(intChar);
            }

            stock.chartScreen.data = bStrm.toByteArray();
            // createImage throws on undecodable data, and the catch below then returns null.
            img = javax.microedition.lcdui.Image.createImage(stock.chartScreen.data, 0, (int) bStrm.size());
        } catch (Exception e) {
            // img is still null here, since every statement that can throw runs before or inside
            // createImage.
            return img;
        } finally {
            // The finally block runs on every exit, including the early error returns; an
            // IOException from a close propagates to run.
            if (httpConn != null) {
                httpConn.close();
            }
            if (iStrm != null) {
                iStrm.close();
            }
            if (bStrm != null) {
                bStrm.close();
            }
        }

        return img;
    }
}

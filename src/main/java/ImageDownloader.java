/*
 * Downloads one image over HTTP on its own thread and hands it to the chart screen. startDownload
 * starts run on a new thread. run calls fetchImage, which follows up to five redirects, reads the
 * body, stores the raw bytes in chartScreen.data and decodes them. On success run draws the image
 * into chartScreen and shows it; on failure, messages go to the shared error screen.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Class that handles downloading and decoding a single remote image.
 *
 */

final public class ImageDownloader implements Runnable {
    
    /**
     * fetchImage overwrites url with each redirect target, so after a redirect it holds the last
     * URL requested.
     */
    private String url = null;
    private MStock midlet;
    private String location = null;
    private Image image = null;
 
    public ImageDownloader(MStock mid,String aURL) {
        midlet=mid;
        url =aURL;
    }
    

    /**
     * Runs on the thread from startDownload, so all screen changes here happen off the UI thread.
     */
    public final void run() {
        try {                   
            image = fetchImage(url);
            if (image != null){
                midlet.chartScreen.drawChart(image);
                midlet.display.setCurrent(midlet.chartScreen);
            }
            else {
                // fetchImage may already have shown its own error before returning null; this
                // second message then follows it with type 2.
                midlet.errorScreen.errorType=2;
                midlet.errorScreen.showMessage(midlet.connectFailMsg+"440");//与既定的服务器连接出错
            }
        }
        catch (Exception ex) {
            // This also catches IOExceptions thrown while fetchImage closes its resources in its
            // finally block.
            midlet.errorScreen.errorType=6;
            midlet.errorScreen.showMessage(midlet.interruptedMsg);//网络中断
        }
    } // run
  
    /** 开始下载*/  
    public final void startDownload() {
        // A new thread is made on each call, so repeated calls run parallel downloads that share
        // url and image.
        Thread tThread = new Thread(this);
        try {
            tThread.start();
        }catch (Exception  ex){
            midlet.errorScreen.errorType=6;
            midlet.errorScreen.showMessage(midlet.interruptedMsg);
        }

    }  //startDownload()

  
    /**
     * The method returns the decoded image, or null after it has shown an error message. Only
     * failures while closing resources propagate as IOException.
     */
    private Image fetchImage(String anUrl) throws IOException {
           InputStream in = null;
        HttpConnection hcon1 = null;
        ByteArrayOutputStream baos = null;
        Image image = null;
        int redirects = 0;
        url = anUrl;
        try {
            hcon1 = (HttpConnection) Connector.open(url);
            // Each request asks the server to close the connection after the response.
            hcon1.setRequestProperty("Connection", "close");
            int status = hcon1.getResponseCode();
            // Loops so a redirect can be followed by re-checking the new status; only HTTP_OK or
            // an error leaves it, and a sixth redirect counts as an error.
            response :
            while(true) {
                switch (status) {
                case HttpConnection.HTTP_OK:
                    // The headline screen is set to state 1 and shows a downloading message before
                    // the body is read.
                    midlet.headlineScreen.state = 1;
                    midlet.headlineScreen.showResult(midlet.downloadingChartMsg);//正在下载图形
                    in = hcon1.openInputStream();
                    int nextChar;
                    baos = new ByteArrayOutputStream();
                    // The body is copied one byte at a time until end of stream.
                    while ((nextChar = in.read()) != -1) {
                        baos.write(nextChar);       
                    }
                    // The raw bytes are kept in chartScreen.data as well as being decoded here.
                    midlet.chartScreen.data = baos.toByteArray();
                    image = Image.createImage(midlet.chartScreen.data, 0,baos.size());
                    break response;

                case HttpConnection.HTTP_MOVED_PERM:
                case HttpConnection.HTTP_MOVED_TEMP:
                case HttpConnection.HTTP_SEE_OTHER:
                case HttpConnection.HTTP_TEMP_REDIRECT:
                    location = hcon1.getHeaderField("Location");
                    // redirects is counted before the limit check, so the fifth redirect is still
                    // followed and a sixth fails. A missing Location header also fails.
                    if (location != null && ++redirects <= 5) {
                        if (location.startsWith("http:") || location.startsWith("https:")) {
                            url = location;
                        }
                        else {
                            // A Location that is not absolute is treated as a path on the current
                            // host and port, with http: as the scheme. For example, "/c.png"
                            // becomes http, then the host, a colon, the port, and "/c.png".
                            StringBuffer tempURL = new StringBuffer();
                            tempURL.append("http://");
                            tempURL.append(hcon1.getHost());
                            tempURL.append(':');
                            tempURL.append(hcon1.getPort());
                            tempURL.append(location);
                            url = tempURL.toString();
                        }

                        // 重定向
                        hcon1.close();
                        // The old connection is closed before the new one opens. Its status feeds
                        // the next pass of the loop.
                        hcon1 = (HttpConnection) Connector.open(url);
                        hcon1.setRequestProperty("Connection", "close");
                        status = hcon1.getResponseCode();
                    }
                    else {
                        midlet.errorScreen.errorType = 2;
                        midlet.errorScreen.showMessage(midlet.connectFailMsg);
                        return null;
                    }
                    // This break leaves only the switch, so the while loop checks the new status.
                    break;
                     
                // Any other status, such as 404 or 500, ends the download with a
                // connection-failure message.
                default:
                    midlet.errorScreen.errorType = 2;
                    midlet.errorScreen.showMessage(midlet.connectFailMsg);
                    return null;

                } // switch
            } // while
        }
        catch (Exception ex) {
            // Any exception during connecting or reading shows the interrupted message as type 6
            // and returns null.
            midlet.errorScreen.errorType = 6;
            midlet.errorScreen.showMessage(midlet.interruptedMsg);
            return null;
        }
        finally {
            // The connection, stream and buffer are closed on every path, including the early null
            // returns.
            if (hcon1 != null) {
                hcon1.close();
            }
            if (in!= null) {
                in.close();
            }
            if (baos != null) {
                baos.close();
            }
        } 
            return image;
    }// fetchImage
} // ImageDownloader

/*
 * Shows a stock chart image on a canvas, shrinking it to fit the screen, and lets the user save
 * the chart's raw bytes to a record store. The constructor opens the store and prepares a white
 * off-screen buffer. drawChart scales and centers an image into that buffer, and paint copies the
 * buffer to the screen. Saving builds a record from chartName and the data field, so callers set
 * data (and optionally chartName) before the save command is used.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ChartCanvas extends Canvas implements CommandListener{
    /**
     * 0 offers Save and sends Back to the quote list; 1 hides Save and sends Back to the detail
     * screen.
     */
    public int mode;
    // various commands for this screen
    private Command backCommand;
    // reference to the controlling stock
    private MStock stock;
    private Graphics bufferGraphics;
    private Image buffer;
    private Image chartImage;
    public RecordStore recordStore;
    private String storeName;
    /**
     * Bytes appended after the name in each saved record; if null at save time, the write throws
     * and the error screen is shown.
     */
    protected byte[] data;
    String chartName;
    private Command saveCommand;
    public ChartCanvas(MStock m){
        mode=0;
        storeName="MFSaveChart";
        // store a reference to the controlling stock
        stock=m;
        // create a new command with a MIDP 2.0 command type of BACK, and priority 2
        backCommand = new Command(stock.backLabel, Command.BACK, 2);
                saveCommand = new Command(stock.saveLabel, Command.SCREEN, 3);

	// RMS
        recordStore =openStore(storeName);
        chartName=null;
        // add the command to the screen and set up this class as the command listener
        addCommand(backCommand);
        addCommand(saveCommand);
        setCommandListener(this);
        getWidth();
        getHeight();
        // Buffer size is fixed to the canvas size at construction.
        buffer = Image.createImage(getWidth(), getHeight());
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setColor(0xFFFFFF);
        bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
    }
    public final void drawChart(Image chartImage1){
        bufferGraphics.setColor(0xFFFFFF);
        bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
        if(mode==0){
            addCommand(saveCommand);
        }
        else{
            removeCommand(saveCommand);
        }
        // Only images larger than the screen in either direction are scaled, and the result is
        // exactly screen-sized, so the aspect ratio can change; smaller images are centered
        // unscaled.
        if((chartImage1.getHeight()>this.getHeight()) || (chartImage1.getWidth()> this.getWidth())){
            // scale the image to the screen size, first horizontally, then vertically
            Image scaledImage=null;
            Image sourceImage=chartImage1;
            int maxX=this.getWidth();
            int maxY=this.getHeight();
            int sourceWidth=chartImage1.getWidth();
                int sourceHeight=sourceImage.getHeight();
                scaledImage = Image.createImage(maxX,sourceHeight);
                Graphics scaledGraphics=scaledImage.getGraphics();
                // Nearest-neighbour sampling: the clip exposes one column and the image is shifted
                // so source column k*sourceWidth/maxX lands at x=k. E.g. sourceWidth 300, maxX
                // 150, k=10: offset -10 puts source column 20 at x=10.
                for(int k=0; k<maxX; k++){
                        scaledGraphics.setClip(k, 0, 1, sourceHeight);
                        scaledGraphics.drawImage(sourceImage,k-((k*sourceWidth)/maxX), 0, Graphics.LEFT | Graphics.TOP);
            }
            Image scaledImage2=Image.createImage(maxX,maxY);
            Graphics scaledGraphics2=scaledImage2.getGraphics();
            sourceImage=scaledImage;
            // Same row sampling applied to the intermediate image, whose height is still
            // sourceHeight.
            for(int k=0; k<maxY; k++){
                 scaledGraphics2.setClip(0, k,maxX, 1);
                 scaledGraphics2.drawImage(sourceImage, 0, k-((k*sourceHeight)/maxY), Graphics.LEFT | Graphics.TOP);
            }
            this.chartImage=scaledImage2;

        }
        else{
            this.chartImage=chartImage1;
        }

        // Draws only into the buffer; no repaint is requested here.
        bufferGraphics.drawImage(this.chartImage,this.getWidth()/2,this.getHeight()/2,Graphics.VCENTER|Graphics.HCENTER);

    }
    public final void paint(Graphics g){
        g.drawImage(this.buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    private RecordStore openStore(String storeName){
            //Open a record store, creating it if it doesn't exist.
          RecordStore recordStore=null;
          try {
            recordStore = RecordStore.openRecordStore(storeName, true);
          } catch (Exception e) {
            stock.errorScreen.errorType=0;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
          }
          return recordStore;
        }
         /**
          * Failures, including a null store, are reported on the error screen rather than thrown.
          */
         public final void closeStore(RecordStore recordStore){
          //Close a record store.
          try {
            recordStore.closeRecordStore();
          } catch (Exception e) {
            stock.errorScreen.errorType=0;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
          }
        }
        public final void commandAction(Command c, Displayable s) {
        if (c==backCommand ) {
            // go back to the previous screen
            if(mode==0)
               stock.display.setCurrent(stock.quoteScreen.quoteList);
            else if(mode==1)
               stock.display.setCurrent(stock.detailScreen);
        }
        else if(c==saveCommand){
            // save the chart and confirm with an alert
            int wait=1000;
            try{
                String chartStr;
                // Record layout: writeUTF's two-byte length and string ("name|" or "CHART"), then
                // the data bytes with no length prefix.
                if(chartName!=null){
                    chartStr=chartName+"|";
                }
                else{
                    chartStr="CHART";
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream oos = new DataOutputStream(baos);
                oos.writeUTF(chartStr);
                oos.write(data);
                // DataOutputStream writes straight through to the byte stream, so the array is
                // complete before flush.
                byte[] buffer=baos.toByteArray();
                oos.flush();
                recordStore.addRecord(buffer, 0, buffer.length);
                baos.reset();
                baos.close();
                oos.close();
            }
            catch(Exception e){
                // Type 3 marks a save failure, unlike 0 for opening or closing; returning skips
                // the success alert.
                stock.errorScreen.errorType=3;
                stock.errorScreen.showMessage(stock.localStorageErrorMsg);
                return;
            }
            Alert alert=new Alert(stock.successMsg,stock.savedItemMsg,null,AlertType.INFO);
            alert.setTimeout(wait);
            // The alert shows for one second, then the display moves to the chart screen.
            stock.display.setCurrent(alert,stock.chartScreen);
        }
    }
}

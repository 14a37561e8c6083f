/*
 * Lists the charts saved in the chart record store, and opens, deletes or clears them. loadCharts
 * reads each record into parallel name and image vectors and into the chartList entries, all in
 * the same order, so a selected index finds its image. Opening a chart scales it down if needed,
 * draws it into the shared ChartCanvas2 buffer through its g field and shows that canvas. Deleting
 * walks a fresh record enumeration to the selected position, removes that record and reloads
 * everything.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;

/**
 * chartList, not this List itself, carries the commands and listener and is the list that is
 * shown.
 */
public final class ChartListForm extends List implements CommandListener {
    private MStock midlet;
    private Command backCommand,clearCommand,showCommand,deleteCommand;
    public List chartList;
    /**
     * names and images must stay index-aligned with chartList; loadCharts rebuilds all three
     * together.
     */
    private Vector names,images;
    private String currentName;
    private Image currentImage;
  
    
    public ChartListForm (MStock mid){
        super(mid.savedChartListTitle, Choice.IMPLICIT);
         try {
            // A failed icon load is only printed, and the list entries are then appended with
            // whatever chartListImage holds.
            mid.chartListImage = Image.createImage("/chartlist.png");
        }

        catch (Exception ex){
            System.out.println("Ouch.., ErrorForm Create Image Error...");
        }
        // This second List is the one that holds the entries and commands.
        chartList= new List(mid.savedChartListTitle, Choice.IMPLICIT);

        // Two-line mode wraps long chart names; one-line mode keeps each entry on a single line.
        if (!mid.oneLineMode)
            chartList.setFitPolicy(List.TEXT_WRAP_ON);
        else
            chartList.setFitPolicy(List.TEXT_WRAP_OFF);
     
        midlet = mid;
        backCommand = new Command(midlet.backLabel, Command.BACK, 1);
        showCommand = new Command(midlet.openLabel, Command.SCREEN, 1);
        deleteCommand = new Command(midlet.deleteLabel, Command.SCREEN, 2);
        clearCommand = new Command(midlet.deleteAllLabel, Command.SCREEN, 3);

        names = new Vector();
        images= new Vector();
        chartList.addCommand(backCommand);
        chartList.addCommand(clearCommand);
        chartList.addCommand(deleteCommand);
        chartList.addCommand(showCommand);
        chartList.setCommandListener(this);
    }//ChartListForm
    
    //Load saved charts from RMS
    public final void loadCharts() {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int nextChar;
        final int NAME_INDEX =0;
        names.removeAllElements();
        images.removeAllElements();
        int count1=this.size();
        // Index 0 is deleted size() times, because each removal shifts the remaining entries down.
        for (int ii=0;ii< count1;ii++)
            this.delete(0);
        chartList.deleteAll();
        try {
            // With no filter or comparator, the enumeration order depends on the record store, and
            // both loadCharts and the delete command rely on getting the same order from identical
            // calls.
            RecordEnumeration re = midlet.chartScreen.recordStore.enumerateRecords(null,null,false);
            int numRecs = re.numRecords();
            // An empty store shows the same all-deleted alert as Delete all, and leaves the list
            // empty.
            if (numRecs<1){
                midlet.showAlert(midlet.successMsg, midlet.allDeletedMsg, 0);
            }
            else {
                for(int i=1; i<=numRecs;i++) {
                    byte[] recData = re.nextRecord();
                    bais = new ByteArrayInputStream(recData);
                    dis = new DataInputStream(bais);
                    // Each record starts with a length-prefixed UTF string whose text before the
                    // first '|' is the chart name. If there is no '|', indexOf gives -1, substring
                    // throws, and the catch below reports a storage error.
                    String sstr = dis.readUTF();
                    int pos = sstr.indexOf('|');
                    currentName = sstr.substring(NAME_INDEX, pos); //History
                    // Every byte after the UTF string is the encoded chart image, so the stream is
                    // copied to its end.
                    while((nextChar = bais.read()) !=-1) {   //Hisotry Image
                        baos.write(nextChar);       
                    }
                    byte[] imageBytes = baos.toByteArray();
                    // Image bytes that cannot be decoded throw here, and the catch reports a
                    // storage error.
                    currentImage = Image.createImage(imageBytes, 0, imageBytes.length); 
                    names.addElement(currentName);
                    images.addElement(currentImage);
                    chartList.append(currentName,midlet.chartListImage); //Add Items
                    bais.reset();
                    // Resetting baos is required, or the next record's image bytes would be
                    // appended after this one's.
                    baos.reset();
                }//for
                // These streams are closed only when at least one record was read, because bais
                // and dis stay null otherwise.
                bais.close();
                dis.close();
                baos.close();
                re.destroy();
            }//else
        }//try
        catch (Exception ex) {
            // Any failure while reading, parsing or decoding is reported as error type 0 with the
            // local-storage message.
            midlet.errorScreen.errorType=0;
            midlet.errorScreen.showMessage(midlet.localStorageErrorMsg);   //无法加载图表
        }
    }//loadCharts()

   
    public final void commandAction(Command c, Displayable d) {
        // Both an implicit select on chartList and the Open command show the highlighted chart.
        if ((c == List.SELECT_COMMAND && d==chartList) || c==showCommand) {
            // The chart canvas is created lazily on first open and then reused.
            // An empty list, such as after Delete all, has no chart to show.
            if (chartList.size()==0)
                return;
            // After this, every later open draws into the same canvas and its buffer.
            if (midlet.savedChartScreen==null)
                midlet.savedChartScreen = new ChartCanvas2(midlet);
            // The list index is used directly in images, which loadCharts filled in the same
            // order.
            int number=chartList.getSelectedIndex();
            currentImage = (Image)images.elementAt(number);
            if (currentImage !=null){
                ChartCanvas2 canvas = midlet.savedChartScreen;
                // Clearing the buffer first keeps a previously opened, larger chart from showing
                // around a smaller one.
                canvas.g.setColor(0xffffff);
                canvas.g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                // Scaling runs only when at least one side is larger than the canvas. It then maps
                // both axes to the exact canvas size, so a side that already fit is stretched to
                // fill it.
                if (currentImage.getHeight() > canvas.getHeight() || currentImage.getWidth() > canvas.getWidth()) {
                    // Scale the chart down to the canvas size, first by columns, then by rows
                    int width = canvas.getWidth();
                    int height = canvas.getHeight();
                    int srcWidth = currentImage.getWidth();
                    int srcHeight = currentImage.getHeight();
                    // The first pass resamples columns into an image with the canvas width and the
                    // source height.
                    Image columnsScaled = Image.createImage(width, srcHeight);
                    Graphics columnsGraphics = columnsScaled.getGraphics();
                    for (int x = 0; x < width; x++) {
                        columnsGraphics.setClip(x, 0, 1, srcHeight);
                        // A one-pixel clip at column x shows source column x*srcWidth/width. For
                        // example, with width 176 and srcWidth 352, at x=10 the image is offset by
                        // 10-20=-10, so source column 20 lands at x=10.
                        columnsGraphics.drawImage(currentImage, x - x * srcWidth / width, 0, Graphics.TOP|Graphics.LEFT);
                    }
                    // The second pass resamples rows of the column-scaled image down to the canvas
                    // height.
                    Image scaled = Image.createImage(width, height);
                    Graphics scaledGraphics = scaled.getGraphics();
                    for (int y = 0; y < height; y++) {
                        scaledGraphics.setClip(0, y, width, 1);
                        // Row y shows source row y*srcHeight/height. For example, with height 200
                        // and srcHeight 300, y=100 offsets the image by 100-150=-50, so source row
                        // 150 lands at row 100.
                        scaledGraphics.drawImage(columnsScaled, 0, y - y * srcHeight / height, Graphics.TOP|Graphics.LEFT);
                    }
                    canvas.chart = scaled;
                }
                else {
                    canvas.chart = currentImage;
                }
                // The chart is centered, so an image that was not scaled is surrounded by the
                // white fill.
                canvas.g.drawImage(canvas.chart, canvas.getWidth() / 2, canvas.getHeight() / 2, Graphics.HCENTER|Graphics.VCENTER);
                midlet.display.setCurrent(midlet.savedChartScreen);  
            }
        } // End if SELECT
        
        else{
            // Delete all clears the visible list first, then removes every record through one
            // enumeration.
            if (c==clearCommand){
                if (midlet.chartScreen.recordStore != null) {
                    try {
                        chartList.deleteAll();
                        RecordEnumeration re = midlet.chartScreen.recordStore.enumerateRecords(null,null,false);
                        int numRecs = re.numRecords();
                        // The loop runs numRecs times, fetching the next id and deleting that
                        // record on each step.
                        for(int i=1; i<=numRecs;i++) {
                            int n = re.nextRecordId();
                            midlet.chartScreen.recordStore.deleteRecord(n);
                        }
                        re.destroy();
                        midlet.showAlert(midlet.successMsg,midlet.allDeletedMsg,0);
                    }
                    catch (Exception ex) {
                        midlet.errorScreen.errorType=0;
                        midlet.errorScreen.showMessage(midlet.localStorageErrorMsg);   //删除失败
                    }
                }// end if(recordStore)
 
            }//清除所有记录
            else {
                if (c==deleteCommand){  
                    if (midlet.chartScreen.recordStore != null) {
                        try {
                            // With nothing selected the index is -1, so delete throws and the
                            // catch reports a storage error.
                            int number=chartList.getSelectedIndex();
                            chartList.delete(number);
                            RecordEnumeration re = midlet.chartScreen.recordStore.enumerateRecords(null,null,false);
                            // This skips the ids of the records before the selected position,
                            // assuming this enumeration returns records in the same order as the
                            // one loadCharts used.
                            for (int i=0;i< number;i++)
                                re.nextRecordId();   
                            int recordId = re.nextRecordId();
                            midlet.chartScreen.recordStore.deleteRecord(recordId);
                            re.destroy();
                            // Reloading rebuilds names, images and chartList so that indexes line
                            // up again after the removal.
                            loadCharts();
                            midlet.display.setCurrent(midlet.chartListScreen.chartList);
                        }catch (Exception ex) {
                            midlet.errorScreen.errorType=0;
                            midlet.errorScreen.showMessage(midlet.localStorageErrorMsg); //删除失败
                        }//try
                    }//end if(recordstore)
                    
                } // end if (deleteCommand)
                else {
                    if (c == backCommand) {   
                         // Back from the list returns to the main screen.
                         midlet.display.setCurrent(midlet.mainScreen);
                    }//End if BACK 
                } // End if Delete 
            }//End if Db Deleted 
        }//End if SELECT 
    }// commandAction
 }// END ChartListForm

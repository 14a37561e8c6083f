/*
 * Shows one saved chart on a full-screen canvas that is drawn from an off-screen image buffer.
 * Other code draws into the public g field, which paints that buffer, and then makes this canvas
 * current. The Back command returns to the saved-chart list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class ChartCanvas2 extends Canvas implements CommandListener{
    private MStock midlet;
    private Command backCommand;
    Graphics g;
    private Image buffer;
    public Image chart =null;

    public ChartCanvas2(MStock mid){
        midlet = mid;
        backCommand = new Command(midlet.backLabel, Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
        // The buffer is sized once from the canvas size at construction and then pre-filled white,
        // so painting before any chart is drawn shows a blank white screen.
        buffer=Image.createImage(this.getWidth(),this.getHeight());
        g=buffer.getGraphics(); 
        g.setColor(0xffffff);
        g.fillRect(0,0, this.getWidth(), this.getHeight());

    }// Constructor

    /**
     * The parameter g is the screen's Graphics and shadows the buffer's g field. Painting only
     * copies the finished buffer, so all drawing must already be in the buffer.
     */
    public final void paint(Graphics g) {
         g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);     
    }

    public final void commandAction(Command c, Displayable d) {
        if (c==backCommand){
            midlet.display.setCurrent(midlet.chartListScreen.chartList);
        }
       
    }// commandAction 
}// ChartCanvas2

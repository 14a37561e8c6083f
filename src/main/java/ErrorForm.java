/*
 * Shows an error message under a fixed image and, on Back, returns to the screen chosen by
 * errorType. Callers set errorType first, then call showMessage, which sets the text and makes
 * this form current.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class ErrorForm extends Form implements CommandListener {
    private MStock stock;
    private StringItem messageItem;
    private Command backCommand;
    /**
     * Picks the Back target: 0 main screen, 1 category list, 2 quote list, 3 chart, 4 holdings
     * list, 5 feed list, 6 detail, 7 about. Any other value leaves Back doing nothing.
     */
    public int errorType = 0;

    public ErrorForm(MStock midlet) {
        super("Error Info");
        stock = midlet;
        backCommand = new Command("Back", Command.BACK, 2);
        ImageItem image = new ImageItem(null, midlet.askImage, Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, null);
        append(image);
        messageItem = new StringItem(null, "");
        append(messageItem);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            if (errorType == 1) {
                stock.display.setCurrent(stock.portfolioScreen.categoryList);
            } else if (errorType == 2) {
                stock.display.setCurrent(stock.quoteScreen.quoteList);
            } else if (errorType == 3) {
                stock.display.setCurrent(stock.chartScreen);
            } else if (errorType == 0) {
                stock.display.setCurrent(stock.mainScreen);
            } else if (errorType == 4) {
                stock.display.setCurrent(stock.holdingsScreen.stockList);
            } else if (errorType == 5) {
                stock.display.setCurrent(stock.rssScreen.feedList);
            } else if (errorType == 6) {
                stock.display.setCurrent(stock.detailScreen);
            }else if (errorType == 7) {
                stock.display.setCurrent(stock.aboutScreen);
            }
        }
    }

    /**
     * errorType is never reset, so each caller must set its own value before calling this, or Back
     * returns to the previous caller's screen.
     */
    public final void showMessage(String msg) {
        messageItem.setText(msg);
        stock.display.setCurrent(this);
    }
}

/*
 * Shows a read-only summary of the selected portfolio in its own List, which refresh rebuilds from
 * the portfolio and holdings screens. The "Watch" category shows only the name and the stock
 * count; other categories also show market value and profit. Back returns to the holdings stock
 * list.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public final class PortfolioForm extends Form implements CommandListener{
    private MStock midlet;
    private Command backCommand;
    /**
     * Commands and entries live on this List, which is the screen that gets shown.
     */
    public List portfolioList; //Display Holding Detail

    public PortfolioForm(MStock mid){
        super(mid.portfolioSummaryTitle);
        midlet = mid;
        backCommand = new Command(midlet.backLabel,Command.BACK, 1);
        portfolioList= new List(midlet.portfolioSummaryTitle, Choice.IMPLICIT);
        portfolioList.addCommand(backCommand);
        portfolioList.setCommandListener(this);
 
    } //PortfolioForm constructor

    /**
     * Must be called before portfolioList is shown, because it rebuilds all entries from the
     * current category and holdings.
     */
    public final void refresh()
    {
        portfolioList.deleteAll();
        // The "Watch" category gets only the name and the number of holdings, without value or
        // profit rows.
        if (midlet.portfolioScreen.selectedCategory.equals("Watch")) {  
            // One line mode: label and value share one entry
            if (midlet.oneLineMode) {
                // One-line mode puts each label and its value in a single entry with an icon,
                // giving 2 entries here and 4 below.
                portfolioList.append("Portfolio Name: "+midlet.portfolioScreen.selectedCategory,midlet.categoryImage);
                portfolioList.append("Stocks held: "+Integer.toString(midlet.holdingsScreen.stockList.size()), midlet.businessImage);
            }
            else {
                // Two-line mode splits each label, which has an icon, from its value, which has
                // none, doubling the entries: 4 here and 8 below.
                portfolioList.append("Portfolio Name: ",midlet.categoryImage);//
                portfolioList.append(midlet.portfolioScreen.selectedCategory,null);
                portfolioList.append("Stocks held: ", midlet.businessImage);
                portfolioList.append(Integer.toString(midlet.holdingsScreen.stockList.size()),null);
            }
        }
        else {
            // Categories other than "Watch" add market value and profit to the name and count.
            if (midlet.oneLineMode) {
                portfolioList.append("Portfolio Name: "+midlet.portfolioScreen.selectedCategory,midlet.categoryImage);
                portfolioList.append("Stocks held: "+Integer.toString(midlet.holdingsScreen.stockList.size()), midlet.businessImage);
                portfolioList.append("Portfolio Mrkt Val: "+midlet.holdingsScreen.marketValue, midlet.marketValueImage);
                portfolioList.append("Portfolio Profit: "+midlet.holdingsScreen.profit, midlet.lastTradeImage);
            }
            else {
                portfolioList.append("Portfolio Name: ",midlet.categoryImage);//
                portfolioList.append(midlet.portfolioScreen.selectedCategory,null);
                portfolioList.append("Stocks held: ", midlet.businessImage);
                portfolioList.append(Integer.toString(midlet.holdingsScreen.stockList.size()),null);
                portfolioList.append("Portfolio Mrkt Val: ", midlet.marketValueImage);
                portfolioList.append(midlet.holdingsScreen.marketValue,null);
                portfolioList.append("Portfolio Profit: ", midlet.lastTradeImage);
                portfolioList.append(midlet.holdingsScreen.profit,null);
            }
        }
        
    }// refresh

     // Handle selection of Back
    public final void commandAction(Command c, Displayable d)
    {

        // The listener is registered on portfolioList, so d is that list here.
        if (c == backCommand){
            midlet.display.setCurrent(midlet.holdingsScreen.stockList);
        }
    }// commandAction
} // PortfolioForm

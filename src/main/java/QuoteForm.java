/*
 * Main entry form: the user types a symbol, picks an exchange and asks for a quote. The menu
 * commands open the other screens, creating each one on first use and keeping it in the shared
 * MStock object. A quote request maps the chosen exchange to a code kept in stock.defaultExchange,
 * checks the symbol, builds a quote page URL and hands it to a CopyProgressScreen that runs the
 * download. The same quote logic runs from the form menu and from the symbol field's default
 * command.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Methods and fields for the quote form.
 */
public final class QuoteForm extends Form implements CommandListener,   ItemCommandListener
{
private MStock stock;

// number of records in the store about to be listed
private int recordCount=0;

private StringItem footerItem;
private TextField symbolField;
private ChoiceGroup exchangeChoice;

public Command watchlistCommand;
private Command lookupWebCommand;
private Command exitCommand;
private Command aboutCommand;
private Command portfoliosCommand;
private Command savedQuotesCommand;
private Command savedChartsCommand;
private Command settingsCommand;
private Command financeHeadlineCommand;
private Command quoteCommand;
private String symbol;

/**
 * Only the latest request is kept; each quote command replaces this reference.
 */
private CopyProgressScreen currentRequest;

public QuoteForm(MStock s)
{
super("MobFinance");
stock=s;

watchlistCommand=new Command(stock.registerLabel, Command.SCREEN, 2);
portfoliosCommand=new Command(stock.portfoliosTitle, Command.SCREEN, 3);
financeHeadlineCommand=new Command(stock.financeHeadlineTitle, Command.SCREEN, 4);
savedQuotesCommand=new Command(stock.savedQuoteTitle, Command.SCREEN, 5);
savedChartsCommand=new Command(stock.savedChartTitle, Command.SCREEN, 6);
settingsCommand=new Command(stock.settingsTitle, Command.SCREEN, 7);
lookupWebCommand=new Command(stock.symbolLookupTitle, Command.SCREEN, 8);
aboutCommand=new Command(stock.aboutLabel, Command.SCREEN, 9);
exitCommand=new Command(stock.exitLabel, Command.EXIT, 1);
quoteCommand = new Command(stock.quoteLabel, Command.ITEM, 3);

footerItem = new StringItem("", "Worldwide Edition", StringItem.PLAIN);
footerItem.setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_BEFORE);

append(new ImageItem(null,stock.topImage,ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE |ImageItem.LAYOUT_NEWLINE_AFTER,null));
symbolField = new TextField(stock.enterSymbolTitle, null, 20, TextField.ANY);
addCommand(financeHeadlineCommand);
addCommand(portfoliosCommand);
addCommand(savedQuotesCommand);
addCommand(settingsCommand);
addCommand(savedChartsCommand);
addCommand(lookupWebCommand);
addCommand(aboutCommand);
addCommand(exitCommand);
addCommand(quoteCommand);
append(symbolField);

// The order of entries here must match the index-to-code switch in both handlers: 0 "TO", 1 "V", 2
// "NA", 3 "L", 4 "HK".
exchangeChoice=new ChoiceGroup(stock.selectExchangeLabel,ChoiceGroup.POPUP);
exchangeChoice.append(stock.torontoExchangeName,null);
exchangeChoice.append(stock.tsxVentureExchangeName,null);
exchangeChoice.append(stock.nasdaqExchangeName,null);
exchangeChoice.append(stock.londonExchangeName,null);
exchangeChoice.append(stock.hongKongExchangeName,null);
append(exchangeChoice);
append(footerItem);


symbolField.setItemCommandListener(this);
// With quoteCommand as the field's default, selecting the field routes to the item handler.
symbolField.setDefaultCommand(quoteCommand);

setCommandListener(this);
}

/**
 * Opens the named record store, creating it if it does not exist (the true flag). On failure it
 * shows the local storage error and returns null, so callers get null instead of an exception.
 */
private RecordStore openRecordStore(String dbName)
{
RecordStore rs= null;

try
{
rs= RecordStore.openRecordStore(dbName, true);
}
catch (Exception e)
{
stock.errorScreen.errorType=0;
stock.errorScreen.showMessage(stock.localStorageErrorMsg);
}
return rs;
}

public final void commandAction(Command c, Displayable d)
{
String url;
int i=0;

if (c==quoteCommand)
{
// Any index outside 0–4, such as -1 when nothing is selected, maps to "none", which blocks the
// request below.
i=exchangeChoice.getSelectedIndex();
switch(i)
{
case 0 : stock.defaultExchange="TO";break;
case 1 : stock.defaultExchange="V";break;
case 2 : stock.defaultExchange="NA";break;
case 3 : stock.defaultExchange="L";break;
case 4 : stock.defaultExchange="HK";break;
default: stock.defaultExchange="none";break;
}

// The headline screen is reset and shows the search message before the symbol is checked, so it
// changes even when the request is rejected.
stock.headlineScreen.state=0;
stock.headlineScreen.showResult(stock.startSearchMsg);

symbol=symbolField.getString();
// Symbols of 1 to 19 characters are accepted; an empty field or one of 20 characters gets the
// invalid symbol error.
if(symbol.length()<1 || symbol.length()>=20)
{
stock.errorScreen.errorType=0;
stock.errorScreen.showMessage(stock.invalidSymbolMsg);
}
else
{
if(stock.defaultExchange.equals("none"))
{
final Alert alert =new Alert(stock.warningTitle,stock.noMarketMsg,null,AlertType.INFO);
alert.setTimeout(2000);
stock.display.setCurrent(alert,stock.mainScreen);
}
else {
		// A leading caret marks an index symbol. The caret is sent URL-encoded as %5E, the rest is
		// upper-cased, and the exchange is passed as "NA" whatever was selected, so "^dji" becomes
		// a query for %5EDJI.
		if(symbol.startsWith("^"))
		{
			String token=symbol.substring(1);
			url="http://finance.yahoo.com/q?s=%5E"+token.toUpperCase();
 			currentRequest=new CopyProgressScreen(stock,url,symbol,"NA");
            currentRequest.startCopy();
		}
       	else
        	{
             	// The "NA" code adds no suffix. Other codes are appended after a dot to the
             	// lower-cased symbol, so "RY" with Toronto selected queries "ry.TO".
             	if(stock.defaultExchange.endsWith("NA"))
				{
				    url="http://finance.yahoo.com/q?s="+ symbol.toLowerCase();
            		currentRequest=new CopyProgressScreen(stock,url,symbol,"NA");
            		currentRequest.startCopy();
            	}
				else
				{
                 	url="http://finance.yahoo.com/q?s="+symbol.toLowerCase()+"."+stock.defaultExchange;
            		currentRequest=new CopyProgressScreen(stock,url,symbol,stock.defaultExchange);
            		currentRequest.startCopy();
            	}
			}
}
}
}
else if (c==exitCommand) {
  	try {
  	 		// destroyApp(false) runs cleanup, then notifyDestroyed tells the platform the
  	 		// application has ended. An exception from either call is only printed.
  	 		stock.destroyApp(false);
  	 		stock.notifyDestroyed();
  	}
  	catch (Exception e) {
  	System.out.println(stock.localStorageErrorMsg);
 }
}

else if (c==portfoliosCommand)
{
// The portfolio screen's editing flag is cleared before its category list is shown.
stock.portfolioScreen.editing=false;
stock.display.setCurrent(stock.portfolioScreen.categoryList);
}

else if (c==savedQuotesCommand)
{
if (stock.savedQuotesScreen==null) stock.savedQuotesScreen=new SavedQuotesList(stock);
    try
    {
     // Counts the records in the quote screen's store; any failure shows the storage error and
     // leaves the current screen as it is.
     recordCount=stock.quoteScreen.store.getNumRecords();
	}
	catch(Exception e)
	{
	stock.errorScreen.errorType=0;
	stock.errorScreen.showMessage(stock.localStorageErrorMsg);
	return;
	}
	if((stock.quoteScreen.store==null) || (recordCount==0))
    {
	stock.errorScreen.showMessage(stock.noItemSavedMsg);	
    }
    else
	{    
	// If the list already holds at least as many entries as the store, it is shown unchanged.
	// Otherwise the records are reloaded, and the list is shown only if loading produced entries.
	if(recordCount<=stock.savedQuotesScreen.savedList.size())
	{
	stock.display.setCurrent(stock.savedQuotesScreen.savedList);
    }

    else
	{
    stock.savedQuotesScreen.loadRecords();
		
	if(stock.savedQuotesScreen.savedList.size()>0)
	
	{
	stock.display.setCurrent(stock.savedQuotesScreen.savedList);
    }
	}
}
}
else if (c==aboutCommand)
{
   if (stock.aboutScreen==null) stock.aboutScreen = new AboutForm(stock);
   stock.display.setCurrent(stock.aboutScreen);
}

else if (c==savedChartsCommand)
{
// The chart canvas is created on demand as well, because the record count comes from its store.
if (stock.chartListScreen==null) stock.chartListScreen=new ChartListForm(stock);
if (stock.chartScreen==null) stock.chartScreen=new ChartCanvas(stock);

    try
    {
   recordCount=stock.chartScreen.recordStore.getNumRecords();
	}
	catch(Exception e)
	{
	stock.errorScreen.errorType=0;
	stock.errorScreen.showMessage(stock.localStorageErrorMsg);
	return;
	}
	
		if((stock.chartScreen.recordStore==null) || (recordCount==0))
    {
	stock.errorScreen.showMessage(stock.noItemSavedMsg);	
    }
    else
	{
	// Same rule as for saved quotes: the list is reloaded only when the store has more records
	// than the list holds.
	if(recordCount<=stock.chartListScreen.chartList.size())
	{
	stock.display.setCurrent(stock.chartListScreen.chartList);
    }
    else
	{
    stock.chartListScreen.loadCharts();
		
	if(stock.chartListScreen.chartList.size()>0)
    {
	stock.display.setCurrent(stock.chartListScreen.chartList);
    }
	}
}
}

else if (c==settingsCommand)
{
if (stock.settingsScreen==null) stock.settingsScreen=new SettingsForm(stock);
stock.display.setCurrent(stock.settingsScreen);
}

else if (c==financeHeadlineCommand)
{
if (stock.rssScreen==null) stock.rssScreen=new FeedListForm(stock);

// The headline store is reopened on every visit and is null if opening failed.
stock.rssScreen.store=openRecordStore(stock.rssScreen.storeName);
stock.display.setCurrent(stock.rssScreen.feedList);
}
else if (c==watchlistCommand)
{
   if (stock.registrationScreen==null) stock.registrationScreen=new RegistrationForm(stock);
   stock.display.setCurrent(stock.registrationScreen);
}


else if (c==lookupWebCommand)
	{
	try	{
	   // Opens a symbol lookup page through the platform; a failure shows the interrupted message
	   // with error type 0.
	   stock.platformRequest("http://finance.yahoo.com/lookup");
	   }
	
	catch (javax.microedition.io.ConnectionNotFoundException e)
	{
	stock.errorScreen.errorType=0;	
	stock.errorScreen.showMessage(stock.interruptedMsg);
	}
}
}

public final void commandAction(Command c, Item i)
{
String url;
int j=0;

if (c==quoteCommand || i==symbolField)
{
// Same exchange mapping, checks and URL building as the quote branch of the form handler; a change
// to one must be repeated in the other.
j=exchangeChoice.getSelectedIndex();
switch(j)
{
case 0 : stock.defaultExchange="TO";break;
case 1 : stock.defaultExchange="V";break;
case 2 : stock.defaultExchange="NA";break;
case 3 : stock.defaultExchange="L";break;
case 4 : stock.defaultExchange="HK";break;
default: stock.defaultExchange="none";break;
}

stock.headlineScreen.state=0;
stock.headlineScreen.showResult(stock.startSearchMsg);

symbol=symbolField.getString();
if(symbol.length()<1 || symbol.length()>=20)
{
stock.errorScreen.errorType=0;
stock.errorScreen.showMessage(stock.invalidSymbolMsg);
}
else
{
if(stock.defaultExchange.equals("none"))
{
final Alert alert =new Alert(stock.warningTitle,stock.noMarketMsg,null,AlertType.INFO);
alert.setTimeout(2000);
stock.display.setCurrent(alert,stock.mainScreen);
	
}
else {
		if(symbol.startsWith("^"))
		{
			String token=symbol.substring(1);
			url="http://finance.yahoo.com/q?s=%5E"+
			token.toUpperCase();
 			currentRequest=new CopyProgressScreen(stock,url,symbol,"NA");
            currentRequest.startCopy();
		}

       	else
        	{
             	if(stock.defaultExchange.endsWith("NA"))
				{
				    url="http://finance.yahoo.com/q?s="+
	            		symbol.toLowerCase();
            		currentRequest=new CopyProgressScreen(stock,url,symbol,"NA");
            		currentRequest.startCopy();
            	}

				else
				{
                 	url="http://finance.yahoo.com/q?s="+
                 	symbol.toLowerCase()+"."+
                 	stock.defaultExchange;
            		currentRequest=new CopyProgressScreen(stock,url,symbol,stock.defaultExchange);
            		currentRequest.startCopy();
            	}
			}
}
}
}
}
}

/*
 * Shows one holding for editing and recomputes its profit. The caller fills the fields through
 * populate and passes the record index that save uses later. populate turns "N/A" placeholders
 * into empty text, zero or the current time, and turns an exchange code into a display name. Save
 * checks the purchase price and share count and stores them through the holdings screen. It then
 * recomputes profit from the uneditable current price, writes it to the form and the holdings
 * record, and refreshes the totals.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Methods and fields for the portfolio detail form.
 */
public final class PortfolioEntryForm extends Form implements CommandListener
{
private MStock stock;

private TextField symbolField;
private TextField purchasePriceField;
private TextField sharesField;
private DateField dateField;
private TextField exchangeField;
private TextField currentPriceField;
private TextField profitField;
private Command backCommand;
private Command saveCommand;
/**
 * Index of the holdings record this form edits; populate sets it, and save uses it for both the
 * quote update and the profit update.
 */
private int recordIndex;

public PortfolioEntryForm(MStock s)
{
super(s.profitTrackerTitle);
stock=s;

backCommand=new Command(stock.backLabel, Command.BACK, 1);
saveCommand=new Command(stock.updateLabel, Command.SCREEN, 2);
symbolField = new TextField("Symbol:", null, 20, TextField.UNEDITABLE);
purchasePriceField = new TextField(stock.purchasedPriceLabel, null, 20,TextField.ANY);
sharesField= new TextField(stock.purchasedSharesLabel, null, 20,TextField.NUMERIC);
dateField = new DateField(stock.purchasedDateLabel,DateField.DATE_TIME);
exchangeField = new TextField("Exchange: ", null, 40,TextField.UNEDITABLE);
currentPriceField = new TextField(stock.currentPriceLabel, null, 20,TextField.UNEDITABLE);
profitField = new TextField(stock.profitLossTitle, null, 40,TextField.UNEDITABLE);
   
addCommand(saveCommand);
addCommand(backCommand);
append(symbolField);
append(purchasePriceField);
append(sharesField);
append(dateField);
append(exchangeField);
append(currentPriceField);
append(profitField);

setCommandListener(this);
}

public final void populate(String symbol,String price,String shares,String date,String exchange,String currentprice,String profit,int index)
{
recordIndex=index;

if(symbol.equals("N/A"))
symbolField.setString("");
else
symbolField.setString(symbol);


if(price.equals("N/A"))
purchasePriceField.setString("0");
else
purchasePriceField.setString(MStock.formatDecimal(price));

if(shares.equals("N/A"))
sharesField.setString("0");
else
sharesField.setString(shares);

if(date.equals("N/A"))
{
   Date current=new Date();
   dateField.setDate(current);
}
else
{
   // date is stored as yyyyMMdd followed by a separator and HH:mm:ss
   Calendar cal=Calendar.getInstance();
   cal.set(Calendar.YEAR,Integer.parseInt(date.substring(0,4)));
   // Calendar months are zero-based, so the two-digit month is reduced by one.
   cal.set(Calendar.MONTH,Integer.parseInt(date.substring(4,6))-1);
   cal.set(Calendar.DATE,Integer.parseInt(date.substring(6,8)));
   // The time starts at index 9 as HH:mm:ss; the character at index 8 is the separator and is
   // skipped. Hours, minutes and seconds are read from offsets 0, 3 and 6.
   String time=date.substring(9);
   cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(time.substring(0,2)));
   cal.set(Calendar.MINUTE,Integer.parseInt(time.substring(3,5)));
   cal.set(Calendar.SECOND,Integer.parseInt(time.substring(6,8)));
   dateField.setDate(cal.getTime());
}

// An unknown exchange code leaves the exchange field empty.
exchangeField.setString("");
if(!exchange.equals("none"))
{
if(exchange.equals("TO"))
exchangeField.setString(stock.torontoExchangeName);
else if(exchange.equals("V"))
exchangeField.setString(stock.tsxVentureExchangeName);
else if(exchange.equals("NA"))
exchangeField.setString(stock.nasdaqExchangeName);
else if(exchange.equals("L"))
exchangeField.setString(stock.londonExchangeName);
else if(exchange.equals("HK"))
exchangeField.setString(stock.hongKongExchangeName);
}

if(currentprice.equals("N/A"))
currentPriceField.setString("0");
else
{
// A leading "N" is removed before the price is shown, so "N12.5" displays as "12.5".
if(currentprice.startsWith("N"))
currentprice=currentprice.substring(1);

currentPriceField.setString(currentprice);
}

if(profit.equals("N/A"))
profitField.setString("0");
else
profitField.setString(MStock.formatDecimal(profit));
}

public final void commandAction(Command c, Displayable d)
{
if (c==backCommand)
{
stock.display.setCurrent(stock.holdingsScreen.stockList);
}
else if (c==saveCommand) {
String sh=sharesField.getString();
String pp=purchasePriceField.getString();
String pd=DateFormatter.formatTimestamp(dateField.getDate(),DateField.DATE_TIME);
Decimal tmpPrice=new Decimal();
try
{
// If the purchase price cannot be parsed, a one-second warning is shown and the save stops before
// anything is stored.
tmpPrice=MStock.parseBigNumber(pp);
}
catch(Exception e)
{
stock.alert= new Alert("Warning","The purchase price is not valid.",null,AlertType.WARNING);
stock.alert.setTimeout(1000);
stock.display.setCurrent(stock.alert,this);
return;
}


if(sh.equals("")) {
stock.alert= new Alert("Warning","The share number is not valid.",null,AlertType.WARNING);
stock.alert.setTimeout(1000);
stock.display.setCurrent(stock.alert,this);
return;
}
else
{
// Leading zeros are rejected: "0" alone passes, but "05" shows the warning and stops the save.
if(sh.startsWith("0") && (sh.length()>1)) {
stock.alert= new Alert("Warning","The share number is not valid.",null,AlertType.WARNING);
stock.alert.setTimeout(1000);
stock.display.setCurrent(stock.alert,this);
return;
}
}
// The purchase data is stored here, before the current price is checked, so a failure below skips
// only the profit update.
stock.holdingsScreen.addQuote(pp,pd,sh,recordIndex);

String cp=currentPriceField.getString();
Decimal currentPrice=new Decimal();
try
{
currentPrice=MStock.parseBigNumber(cp);
}
catch(Exception e)
{
stock.alert= new Alert("Warning","The current price is not valid.",null,AlertType.WARNING);
stock.alert.setTimeout(1000);
stock.display.setCurrent(stock.alert,this);
return;
}

// Profit is the current price minus the purchase price, times the share count. For example,
// current 12.50, purchase 10.00 and 100 shares give 2.50 × 100 = 250.
String newProfit=currentPrice.subtract(tmpPrice).multiply(Integer.valueOf(sh)).toString();
profitField.setString(MStock.formatDecimal(newProfit));

sharesField.setString(sh);
purchasePriceField.setString(MStock.formatDecimal(pp));
// The profit is saved to the same record, and the totals are then recomputed so the holdings list
// shows it.
stock.holdingsScreen.updateProfit(newProfit,recordIndex);

stock.holdingsScreen.refreshTotals();

stock.alert= new Alert("Success!","The portfolio and its current profit is updated.",null,AlertType.INFO);
stock.alert.setTimeout(2000);
stock.display.setCurrent(stock.alert,this);
}
}

}

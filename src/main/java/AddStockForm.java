/*
 * Collects a new holding and adds it to the holdings list and the stored portfolio. On save it
 * upper-cases the symbol, formats the date, checks the price with MStock.parseBigNumber and maps
 * the chosen exchange index to a short market code. If the symbol and share checks pass, it
 * appends a display row to holdingsScreen.stockList and passes the holding to
 * holdingsScreen.addStock. It then deletes every record in portfolioScreen.currentStore, and
 * portfolioScreen.saveStockRecords writes the store again. reset returns the fields to their
 * starting values so the form can be reused.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** 
 *  Form for adding a symbol to the portfolio with its exchange, purchase price, shares and date.
 */
public final class AddStockForm extends Form implements CommandListener {
    private MStock stock;
    private Command addCommand;

    private Command backCommand;
    private TextField symbolField;
    private TextField priceField;
    private TextField shareField;
    private ChoiceGroup marketGroup;
    private DateField dateField;

    public AddStockForm(MStock midlet) {
        super(midlet.addSymbolLabel);
        stock = midlet;

        addCommand = new Command(stock.saveLabel, Command.SCREEN, 1);
        backCommand = new Command(stock.backLabel, Command.BACK, 2);

        // An ANY field lets decimal prices be typed; the value is checked only on save.
        priceField = new TextField(stock.purchasedPriceLabel, "0", 20, TextField.ANY);
        // NUMERIC accepts whole numbers, including a leading minus sign. Leading zeros such as 05
        // are rejected on save.
        shareField = new TextField(stock.purchasedSharesLabel, "0", 20, TextField.NUMERIC);

        // DATE_TIME keeps both date and time, starting at the moment the form is built.
        dateField = new DateField(stock.purchasedDateLabel, DateField.DATE_TIME);
        Date date = new Date();
        dateField.setDate(date);

        symbolField = new TextField(stock.enterSymbolPrompt, null, 20, TextField.ANY);

        addCommand(addCommand);
        addCommand(backCommand);
        this.append(symbolField);

        marketGroup = new ChoiceGroup(stock.selectExchangeLabel, ChoiceGroup.POPUP);
        marketGroup.append(stock.torontoExchangeName, null);
        marketGroup.append(stock.tsxVentureExchangeName, null);
        marketGroup.append(stock.nasdaqExchangeName, null);
        marketGroup.append(stock.londonExchangeName, null);
        marketGroup.append(stock.hongKongExchangeName, null);

        this.append(marketGroup);

        this.append(priceField);
        this.append(shareField);
        this.append(dateField);
        setCommandListener(this);
    }

    /**
     * Sets a zero price and share count, the first exchange, the current time and an empty symbol.
     */
    public final void reset() {
        priceField.setString("0");
        shareField.setString("0");
        marketGroup.setSelectedIndex(0, true);

        Date date = new Date();
        dateField.setDate(date);

        symbolField.setString("");
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == addCommand) {
            String symbol = symbolField.getString();
            symbol = symbol.toUpperCase();
            String shares = shareField.getString();
            String price = priceField.getString();
            Date date = dateField.getDate();
            // The date is formatted before any check, and the resulting string goes to addStock as
            // the purchase date.
            String datestr = DateFormatter.formatTimestamp(date, 3);

            new Decimal();

            // validates the purchase price
            try {
                // Only whether an exception is thrown matters; the parsed value is discarded. On
                // failure, a 2-second warning is shown and the form stays current.
                MStock.parseBigNumber(price);
            } catch (Exception ex) {
                stock.alert = new Alert("Warning", "The purchase price is not valid.", null, AlertType.WARNING);
                stock.alert.setTimeout(2000);
                stock.display.setCurrent(stock.alert, this);
                return;
            }
            String exchange;
            // The index follows the order the exchanges are appended in the constructor, so
            // reordering those appends must be matched here. Example: index 2, nasdaqExchangeName,
            // gives NA.
            int marketIndex = marketGroup.getSelectedIndex();
            switch (marketIndex) {
                case 0:
                    exchange = "TO";
                    break;
                case 1:
                    exchange = "V";
                    break;
                case 2:
                    exchange = "NA";
                    break;
                case 3:
                    exchange = "L";
                    break;
                case 4:
                    exchange = "HK";
                    break;
                default:
                    exchange = "none";
                    break;
            }
            // The checks run in order. The first failure shows a 2-second warning and returns
            // before anything is added or stored.
            if (symbol.length() < 1) {
                stock.alert = new Alert("Warning", "The symbol must be filled in.", null, AlertType.WARNING);
                stock.alert.setTimeout(2000);
                stock.display.setCurrent(stock.alert, this);
                return;
            } else if (symbol.startsWith("^") && !shares.equals("0")) {
                stock.alert = new Alert("Warning", "You can not input share for an index.", null, AlertType.WARNING);
                stock.alert.setTimeout(2000);
                stock.display.setCurrent(stock.alert, this);
                return;
            } else if (shares.equals("")) {
                stock.alert = new Alert("Warning", "The share number is not valid.", null, AlertType.WARNING);
                stock.alert.setTimeout(2000);
                stock.display.setCurrent(stock.alert, this);
                return;
            } else if (shares.startsWith("0") && shares.length() > 1) {
                stock.alert = new Alert("Warning", "The share number is not valid.", null, AlertType.WARNING);
                stock.alert.setTimeout(2000);
                stock.display.setCurrent(stock.alert, this);
                return;
            } else if (symbol.length() >= 1 && shares.length() >= 1) {
                if (!symbol.startsWith("^")) {
                    // Rows show at most 10 symbol characters. Example: ABCDEFGHIJKL with 0 shares
                    // gives "ABCDEFGHIJ (N/A, N/A, Shrs:0, MV:N/A)". The full symbol still goes to
                    // addStock.
                    if (symbol.length() > 10) {
                        String line = symbol.substring(0, 10).toUpperCase();

                        StringBuffer sb = new StringBuffer();
                        sb.append(line);
                        sb.append(" ");

                        sb.append("(N/A, N/A, Shrs:");

                        sb.append(shares);

                        sb.append(", ");

                        sb.append("MV:N/A)");

                        stock.holdingsScreen.stockList.append(sb.toString(), stock.businessImage);
                    } else {
                        StringBuffer sb = new StringBuffer();
                        sb.append(symbol.toUpperCase());

                        sb.append(" ");

                        sb.append("(N/A, N/A, Shrs:");

                        sb.append(shares);

                        sb.append(", ");
                        sb.append("MV:N/A)");
                        stock.holdingsScreen.stockList.append(sb.toString(), stock.businessImage);
                    }
                } else if (symbol.length() > 10) {
                    String line = symbol.substring(0, 10).toUpperCase();
                    StringBuffer sb = new StringBuffer();
                    sb.append(line);

                    sb.append(" ");
                    sb.append("(N/A, N/A)");

                    stock.holdingsScreen.stockList.append(sb.toString(), stock.businessImage);
                } else {
                    StringBuffer sb = new StringBuffer();

                    sb.append(symbol.toUpperCase());
                    sb.append(" ");
                    sb.append("(N/A, N/A)");
                    stock.holdingsScreen.stockList.append(sb.toString(), stock.businessImage);
                }
                // Receives the untruncated upper-cased symbol, the raw price and share strings,
                // the formatted date and the exchange code.
                stock.holdingsScreen.addStock(price, datestr, shares, symbol, exchange);
                try {
                    RecordStore rs = stock.portfolioScreen.currentStore;
                    // The enumeration is unfiltered, unsorted and not kept updated, so numRecords
                    // stays at its starting count while records are deleted.
                    RecordEnumeration re = rs.enumerateRecords(null, null, false);

                    if (re.numRecords() > 0) {
                        // Each pass deletes the next id, so once the loop ends the store is empty
                        // for saveStockRecords.
                        for (int i = 1; i <= re.numRecords(); i++) {
                            rs.deleteRecord(re.nextRecordId());
                        }
                    }
                    re.destroy();

                } catch (Exception e) {
                    // Error type 4 makes Back on the error screen return to the holdings list. The
                    // row appended above and the addStock call are not undone.
                    stock.errorScreen.errorType = 4;
                    stock.errorScreen.showMessage(stock.localStorageErrorMsg);

                    return;
                }

                stock.portfolioScreen.saveStockRecords();
                stock.holdingsScreen.saved = false;
            }
            // Reached only after a successful store, because every rejected case returns earlier.
            // Passes holdingsScreen.categoryIndex and 1 to adjustCount.
            stock.portfolioScreen.adjustCount(stock.holdingsScreen.categoryIndex, 1);
            stock.display.setCurrent(stock.holdingsScreen.stockList);
        } else if (c == backCommand) {
            // Back leaves the fields as typed; only reset clears them.
            stock.display.setCurrent(stock.holdingsScreen.stockList);
        } 
}
}

/*
 * Keeps the holdings of one portfolio category in 26 parallel vectors, shows them as rows of
 * stockList, and persists them through the category screen's currentStore. loadCategory must run
 * first: it opens the store, publishes it as currentStore, and fills the vectors and rows by
 * splitting each record at '|'. The quote callbacks overwrite fields 6 to 24, recompute market
 * value and profit, redraw the row and re-sum the totals. Edit and Delete rewrite the whole store
 * through writeStore, and Back saves when needed, closes the store and returns to the category
 * list.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Holdings of one portfolio category. The stockList, not this Form, is what gets displayed.
 * Row i of the list is index i of every stockField vector and record i of the category's store.
 * A record holds 26 fields joined by '|': 1 purchase price, 2 purchase date, 3 shares, 4 symbol,
 * 5 exchange, 6-24 the quote values from name to dividend, 25 market value, 26 profit.
 */
public final class PortfolioForm2 extends Form implements CommandListener {
  /**
   * The screen actually shown; its commands go to commandAction, and row i must stay aligned with
   * index i of every vector.
   */
  public List stockList;
  public boolean editing = false;
  /**
   * Back writes the store only while this is false; loadCategory and a successful writeStore set
   * it to true.
   */
  public boolean saved = true;
  /**
   * Set to true when Update All hands the holdings to the progress worker.
   */
  public boolean fetching = false;
  public boolean updating = false;
  /**
   * Index of this category on the category screen, used when reporting market value and holding
   * count back to it.
   */
  public int categoryIndex = 0;
  // Portfolio totals, already formatted for display
  public String marketValue = "N/A";
  public String profit = "N/A";

  /**
   * Column per record field: addStock, resetStocks and Delete change all 26 together so they keep
   * one length, and the size of stockField4 serves as the holding count.
   */
  public Vector stockField1 = new Vector(), stockField2 = new Vector(), stockField3 = new Vector(),
    stockField4 = new Vector(), stockField5 = new Vector(), stockField6 = new Vector(),
    stockField7 = new Vector(), stockField8 = new Vector(), stockField9 = new Vector(),
    stockField10 = new Vector(), stockField11 = new Vector(), stockField12 = new Vector(),
    stockField13 = new Vector(), stockField14 = new Vector(), stockField15 = new Vector(),
    stockField16 = new Vector(), stockField17 = new Vector(), stockField18 = new Vector(),
    stockField19 = new Vector(), stockField20 = new Vector(), stockField21 = new Vector(),
    stockField22 = new Vector(), stockField23 = new Vector(), stockField24 = new Vector(),
    stockField25 = new Vector(), stockField26 = new Vector();
  // fields[k-1] is stockFieldk
  private Vector[] fields;

  private Command backCommand;
  private Command addCommand;
  private Command editCommand;
  private Command deleteCommand;
  private Command updateCommand;
  private Command updateAllCommand;
  private Command detailCommand;
  private Command summaryCommand;

  private MStock app;
  private AddStockForm addForm;
  private PortfolioEntryForm entryForm;

  public PortfolioForm2(MStock dataclass0) {
    super(dataclass0.portfolioListTitle);
    app = dataclass0;
    // The array holds the same Vector objects as the public fields, so a change made through
    // fields[] is seen through stockFieldk and the reverse.
    fields = new Vector[] {stockField1, stockField2, stockField3, stockField4, stockField5,
      stockField6, stockField7, stockField8, stockField9, stockField10, stockField11, stockField12,
      stockField13, stockField14, stockField15, stockField16, stockField17, stockField18,
      stockField19, stockField20, stockField21, stockField22, stockField23, stockField24,
      stockField25, stockField26};

    // Lower priority numbers are placed more prominently, so Back comes first and the list
    // commands follow in menu order 2 to 8.
    backCommand      = new Command(app.backLabel,             Command.BACK,   1);
    addCommand       = new Command(app.addSymbolLabel,        Command.SCREEN, 2);
    editCommand      = new Command(app.editLabel,             Command.SCREEN, 3);
    deleteCommand    = new Command(app.deleteLabel,           Command.SCREEN, 4);
    updateCommand    = new Command(app.updateLabel,           Command.SCREEN, 5);
    updateAllCommand = new Command(app.updateAllLabel,        Command.SCREEN, 6);
    detailCommand    = new Command(app.quoteDetailAltTitle,   Command.SCREEN, 7);
    summaryCommand   = new Command(app.portfolioSummaryTitle, Command.SCREEN, 8);

    // As an IMPLICIT list, pressing select on a row fires List.SELECT_COMMAND, which commandAction
    // handles like the detail command.
    stockList = new List(app.portfolioListTitle, List.IMPLICIT);
    // With oneLineMode off, long row text wraps onto more lines; with it on, each row is clipped
    // to one line.
    if(app.oneLineMode == false){stockList.setFitPolicy(Choice.TEXT_WRAP_ON);}else{stockList.setFitPolicy(Choice.TEXT_WRAP_OFF);}
    stockList.addCommand(backCommand);
    stockList.addCommand(addCommand);
    stockList.addCommand(editCommand);
    stockList.addCommand(deleteCommand);
    stockList.addCommand(updateCommand);
    stockList.addCommand(updateAllCommand);
    stockList.addCommand(detailCommand);
    stockList.addCommand(summaryCommand);
    stockList.setCommandListener(this);
  }

  /**
   * k is the 1-based field number of the record layout and i the row; an i outside the vector
   * throws ArrayIndexOutOfBoundsException.
   */
  private String field(int k, int i) {
    return (String)fields[k-1].elementAt(i);
  }

  private void setField(int k, int i, String value) {
    fields[k-1].setElementAt(value, i);
  }

  // Appends one holding to the vectors only; the caller adds the row and writes the store.
  public final void addStock(String price, String date, String shares, String symbol, String exchange) {
    String[] values = {price, date, shares, symbol, exchange};
    for(int k = 0; k < fields.length; k++){
      // Fields 1 to 5 take the arguments and 6 to 26 start as "N/A", so every column grows by
      // exactly one and the new row has the same index in each.
      fields[k].addElement(k < values.length ? values[k] : "N/A");
    }
  }

  /**
   * Clears the columns only; loadCategory clears stockList alongside.
   */
  public final void resetStocks() {
    for(int k = 0; k < fields.length; k++){
      fields[k].removeAllElements();
    }
  }

  /**
   * Reads the store into the vectors and the list, and leaves it open as the category screen's
   * currentStore. Short records, such as the 4-field ones of the 2.5 upgrade, are padded.
   */
  public final void loadCategory(String storeName, int index) {
    categoryIndex = index;
    resetStocks();
    stockList.deleteAll();
    try {
      // Passing true creates the store when it is missing, so a new category opens empty; it stays
      // open until Back closes it.
      RecordStore rs = RecordStore.openRecordStore(storeName, true);
      app.portfolioScreen.currentStore = rs;
      // Record ids start at 1 and deleted ids leave gaps below getNextRecordID, so each id is
      // tried and missing ones skipped; ids 1, 3 and 4 become rows 0, 1 and 2.
      for(int id = 1; id < rs.getNextRecordID(); id++){
        byte[] data;
        try {
          data = rs.getRecord(id);
        } catch (InvalidRecordIDException deleted) {
          continue;
        }
        String temp = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        int i = stockField1.size();
        // Defaults for records with fewer fields: shares "0" still parse as a number, and exchange
        // "NA" makes quoteUrl add no exchange suffix.
        addStock("N/A", "N/A", "0", "N/A", "NA");
        // Takes one '|'-separated piece per field; the last piece sets temp to null and ends the
        // loop, so "10|d|5|ibm" fills fields 1 to 4 and keeps the defaults from 5 on, while pieces
        // past 26 are dropped.
        for(int k = 1; k <= fields.length && temp != null; k++){
          int pos = temp.indexOf('|');
          setField(k, i, pos == -1 ? temp : temp.substring(0, pos));
          temp = pos == -1 ? null : temp.substring(pos + 1);
        }
        stockList.append(rowText(i), app.businessImage);
      }
    } catch (Exception ex) {
      // A storage failure stops loading; rows read before it stay, and the totals below are still
      // computed from them.
      app.errorScreen.errorType = 4;app.errorScreen.showMessage(app.localStorageErrorMsg);
    }
    saved = true;
    refreshTotals();
  }

  /**
   * A '^' symbol is sent as %5E with the rest upper-cased; an exchange ending in "NA" adds
   * nothing; otherwise the exchange follows a dot, so ibm on L becomes ibm.L.
   */
  private static String quoteUrl(String symbol, String exchange) {
    if(symbol.startsWith("^"))
      return "http://finance.yahoo.com/q?s=%5E" + symbol.substring(1).toUpperCase();
    if(exchange.endsWith("NA"))
      return "http://finance.yahoo.com/q?s=" + symbol.toLowerCase();
    return "http://finance.yahoo.com/q?s=" + symbol.toLowerCase() + "." + exchange;
  }

  /**
   * Builds '|'-terminated lists in row order, e.g. "ibm|msft|" and "NA|NA|", so each answer can be
   * matched to its row index; mode goes to ProgressForm unchanged.
   */
  private void startUpdate(int mode) {
    String symbols = "";
    String exchanges = "";
    for(int i = 0; i < stockField4.size(); i++){
      symbols += field(4, i) + "|";
      exchanges += field(5, i) + "|";
    }
    new ProgressForm(app, symbols, exchanges, stockField4.size(), mode).startWorker();
  }

  // The category screen's Update: quotes for every holding, ending on the category list.
  public final void updateCategory(String storeName, int index) {
    // categoryIndex is set before the worker starts so updatePortfolioQuote reports to this
    // category.
    categoryIndex = index;
    startUpdate(1);
  }

  // Last trade without the "I" (index) or "N" (fund) mark
  private String lastPrice(int i) {
    String last = field(7, i);
    if(!last.equals("N/A") && (last.startsWith("I") || last.startsWith("N"))) last = last.substring(1);
    return last;
  }

  private String rowText(int i) {
    String symbol = field(4, i).toUpperCase();
    if(symbol.length() > 10) symbol = symbol.substring(0, 10);
    String last = lastPrice(i);
    String change = field(10, i);
    // Field 10 holds the change without sign and field 9 its direction, so "Up" with 0.25 shows
    // +0.25.
    if(field(9, i).equals("Up")) change = "+" + change;
    else if(field(9, i).equals("Down")) change = "-" + change;
    // Index rows leave out shares and market value.
    if(symbol.startsWith("^"))
      return symbol + " (" + last + ", " + change + ")";
    return symbol + " (" + last + ", " + change + ", Shrs:" + field(3, i) + ", MV:" + MStock.formatDecimal(field(25, i)) + ")";
  }

  // Market value (last x shares) and profit ((last - price) x shares) of one holding
  private void computeValues(int i) {
    String last = lastPrice(i);
    String value = "N/A";
    String gain = "N/A";
    try {
      // Non-numeric shares or last trade leave both "N/A"; the value is set before the purchase
      // price is parsed, so a bad price loses only the profit. Last 12.50, price 10 and 100 shares
      // give 12.50 x 100 and (12.50 - 10) x 100 = 250.
      long shares = Long.parseLong(field(3, i));
      Decimal lastValue = MStock.parseBigNumber(last);
      value = lastValue.multiply(shares).toString();
      gain = lastValue.subtract(MStock.parseBigNumber(field(1, i))).multiply(shares).toString();
    } catch (Exception ex) {
    }
    setField(25, i, value);
    setField(26, i, gain);
  }

  public final void updateQuote(int index, String symbol, String name, String lastTrade, String tradeTime,
      String change, String changeValue, String changeSuffix, String preClose, String open, String bid,
      String ask, String yTargetEstimate, String dayRange, String weekRange, String volume, String avgVolume,
      String marketCap, String peRatio, String epsRatio, String divAnyield) {
    String[] values = {name, lastTrade, tradeTime, change, changeValue, changeSuffix, preClose, open, bid, ask,
      yTargetEstimate, dayRange, weekRange, volume, avgVolume, marketCap, peRatio, epsRatio, divAnyield};
    for(int k = 0; k < values.length; k++){
      // values[k] goes to field 6 + k, so name lands in 6, lastTrade in 7 and divAnyield in 24.
      setField(6 + k, index, values[k]);
    }
    // Must follow the field writes, since value and profit come from the new last trade.
    computeValues(index);
    stockList.set(index, rowText(index), app.businessImage);
    refreshTotals();
  }

  // Update from the category list: the category's value follows the new quotes.
  public final void updatePortfolioQuote(int index, String symbol, String name, String lastTrade, String tradeTime,
      String change, String changeValue, String changeSuffix, String preClose, String open, String bid,
      String ask, String yTargetEstimate, String dayRange, String weekRange, String volume, String avgVolume,
      String marketCap, String peRatio, String epsRatio, String divAnyield) {
    updateQuote(index, symbol, name, lastTrade, tradeTime, change, changeValue, changeSuffix, preClose, open, bid,
      ask, yTargetEstimate, dayRange, weekRange, volume, avgVolume, marketCap, peRatio, epsRatio, divAnyield);
    // The category screen gets the new total after every single quote, not only at the end.
    app.portfolioScreen.setCategoryValue(categoryIndex, marketValue);
  }

  public final void setQuote(int index, String symbol, String name, String lastTrade, String tradeTime,
      String change, String changeValue, String changeSuffix, String preClose, String open, String bid,
      String ask, String yTargetEstimate, String dayRange, String weekRange, String volume, String avgVolume,
      String marketCap, String peRatio, String epsRatio, String divAnyield) {
    updateQuote(index, symbol, name, lastTrade, tradeTime, change, changeValue, changeSuffix, preClose, open, bid,
      ask, yTargetEstimate, dayRange, weekRange, volume, avgVolume, marketCap, peRatio, epsRatio, divAnyield);
  }

  // Rewrites the category's store from the vectors.
  private void writeStore() {
    try {
      // Empties currentStore before saveStockRecords runs; saved turns true only when emptying
      // succeeded.
      RecordEnumeration re = app.portfolioScreen.currentStore.enumerateRecords(null, null, false);
      while(re.hasNextElement()){
        app.portfolioScreen.currentStore.deleteRecord(re.nextRecordId());
      }
      re.destroy();
    } catch (Exception ex) {
      app.errorScreen.errorType = 4;app.errorScreen.showMessage(app.localStorageErrorMsg);
      // On failure saved keeps its value, so Back tries to write again.
      return;
    }
    app.portfolioScreen.saveStockRecords();
    saved = true;
  }

  // The edited purchase price, date and shares are stored here.
  public final void addQuote(String price, String date, String shares, int index) {
    setField(1, index, price);
    setField(2, index, date);
    setField(3, index, shares);
    // The previous profit is put back after computeValues, so an edit changes the market value but
    // keeps the stored profit.
    String gain = field(26, index);
    computeValues(index);
    setField(26, index, gain);
    stockList.set(index, rowText(index), app.businessImage);
    writeStore();
  }

  public final void updateProfit(String value, int index) {
    setField(26, index, value);
    writeStore();
  }

  /**
   * Sums fields 25 and 26 over every row, skipping "N/A"; a total stays "N/A" only when no row has
   * a number, so values 100, N/A and 50 give 150.
   */
  public final void refreshTotals() {
    Decimal value = new Decimal();
    Decimal gain = new Decimal();
    marketValue = "N/A";
    profit = "N/A";
    for(int i = 0; i < stockField4.size(); i++){
      if(field(25, i).equals("N/A") == false){
        value = value.add(MStock.parseBigNumber(field(25, i)));
        marketValue = MStock.formatDecimal(value.toString());
      }
      if(field(26, i).equals("N/A") == false){
        gain = gain.add(MStock.parseBigNumber(field(26, i)));
        profit = MStock.formatDecimal(gain.toString());
      }
    }
  }

  public final void commandAction(Command c, Displayable d) {
    // -1 on an empty list; the commands handled before the check below need no row.
    int index = stockList.getSelectedIndex();
    if (c == backCommand) {
      // The store is written before closing because writeStore goes through currentStore; if
      // closing fails the screen stays here.
      if(!saved){writeStore();}
      app.portfolioScreen.setCategoryValue(categoryIndex, marketValue);
      app.portfolioScreen.refreshList();
      try {
        app.portfolioScreen.currentStore.closeRecordStore();
      } catch (Exception ex) {
        app.errorScreen.errorType = 4;app.errorScreen.showMessage(app.localStorageErrorMsg);
        return;
      }
      app.display.setCurrent(app.portfolioScreen.categoryList);
      return;
    }
    if (c == addCommand) {
      // Created once and reused; reset clears it for each new symbol.
      if(addForm == null){addForm = new AddStockForm(app);}
      addForm.reset();
      app.display.setCurrent(addForm);
      return;
    }
    if (c == summaryCommand) {
      if(app.summaryScreen == null){app.summaryScreen = new PortfolioForm(app);}
      app.summaryScreen.refresh();
      app.display.setCurrent(app.summaryScreen.portfolioList);
      return;
    }
    if (c == updateAllCommand) {
      fetching = true;
      startUpdate(0);
      return;
    }
    // The rest work on the selected holding.
    if (index < 0) {
      return;
    }
    if (c == editCommand) {
      if(entryForm == null){entryForm = new PortfolioEntryForm(app);}
      // Arguments go as symbol, price, shares, date, exchange, last trade, profit and row index.
      entryForm.populate(field(4, index), field(1, index), field(3, index), field(2, index),
        field(5, index), field(7, index), field(26, index), index);
      app.display.setCurrent(entryForm);
    } else if (c == deleteCommand) {
      // Removing the same index from every column keeps the rows aligned before the list row goes
      // and the store is rewritten.
      for(int k = 0; k < fields.length; k++){
        fields[k].removeElementAt(index);
      }
      stockList.delete(index);
      writeStore();
      app.portfolioScreen.adjustCount(categoryIndex, 0);
      refreshTotals();
    } else if (c == updateCommand) {
      updating = true;
      // The holding's exchange becomes the default, and the row index lets the fetched quote
      // return to this row.
      app.defaultExchange = field(5, index);
      new QuoteFetcher(app, quoteUrl(field(4, index), field(5, index)), field(4, index), index).startFetch();
    } else if (c == detailCommand || c == List.SELECT_COMMAND) {
      app.defaultExchange = field(5, index);
      app.quoteScreen.state = 1;
      // oneLineMode picks between the two quote views; both take price, date, exchange and symbol,
      // then fields 6 to 24.
      if(app.oneLineMode){
        app.quoteScreen.showQuote(field(1, index), field(2, index), field(5, index), field(4, index), field(6, index),
          field(7, index), field(8, index), field(9, index), field(10, index), field(11, index), field(12, index),
          field(13, index), field(14, index), field(15, index), field(16, index), field(17, index), field(18, index),
          field(19, index), field(20, index), field(21, index), field(22, index), field(23, index), field(24, index));
      }else{
        app.quoteScreen.showQuoteInline(field(1, index), field(2, index), field(5, index), field(4, index), field(6, index),
          field(7, index), field(8, index), field(9, index), field(10, index), field(11, index), field(12, index),
          field(13, index), field(14, index), field(15, index), field(16, index), field(17, index), field(18, index),
          field(19, index), field(20, index), field(21, index), field(22, index), field(23, index), field(24, index));
      }
    }
  }
}

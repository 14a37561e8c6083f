/*
 * Shows the portfolio's categories as an implicit list and keeps them in record stores. A list
 * store holds one "name|count|value" string per category, and each category's stocks live in a
 * store named "PF30" plus the category name. The constructor opens the list store, migrates the
 * older stores when the saved version is "25", then loads or seeds the categories and closes the
 * list store again. Three parallel vectors hold names, counts and values in the same order as the
 * list entries, and reloadStore persists changes to them by rebuilding the list store from
 * scratch. Commands on the list open, add, rename, delete or refresh a category through the
 * holdings screen and the sub-forms.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The commands and the listener are attached to categoryList, not to this Form, and the code
 * always shows categoryList rather than the Form itself.
 */
public final class CategoryForm extends Form implements CommandListener {
  public List categoryList;
  /**
   * Set when the rename form is opened and cleared after a delete. While it is true, Back rewrites
   * the list store before returning to the main screen.
   */
  public boolean editing = false;
  private Ticker totalTicker;

  private Command addCommand;
  private Command deleteCommand; 
  private Command editCommand;
  private Command backCommand;
  private Command lookupCommand; 
  private Command openCommand; 
  private Command updateCommand; 
  public String selectedCategory;

  // Store definitions
  private RecordStore categoryStore;
  private RecordStore symbolStore;
  /**
   * Name of the older list store. When the saved version is "25", its records are migrated into
   * the current stores and the store is then deleted.
   */
  private String legacySymbolListName      = "MF25SymbolList";
  private RecordStore listStore;
  /**
   * migrateSymbolRecords and initDetailStore open a category store into this field, and
   * saveStockRecords appends to whatever store it holds at that moment.
   */
  public RecordStore currentStore;
  /**
   * Current list store name. reloadStore deletes and recreates this store on every save.
   */
  private String symbolListName      = "MF30SymbolList";
  // Dynamic Arrays to view data
  protected Vector categoryNames;
  /**
   * categoryNames, categoryCounts and categoryValues are parallel: index i of each describes entry
   * i of categoryList. Every insert or removal must therefore touch all three vectors and the list
   * together.
   */
  private Vector categoryCounts;
  protected Vector categoryValues;
  
  // Default categories and their stock symbols
  private static String[] defaultCategories = {"Quote", "Technology", "Watch"};
  /**
   * Seed symbols that initDetailStore adds when the PF30 store of the matching default category is
   * empty.
   */
  private static String[] quoteSymbols      = {"^DJI", "^IXIC"};
  private static String[] technologySymbols = {"YHOO", "GOOG"};
  private static String[] watchSymbols      = {"MOT", "SON"};
  
  private MStock app;

  private NewCategoryForm addForm;
  private CategoryRenameForm editForm;
  
  
  public CategoryForm(MStock midlet) {
	  // The images are loaded before anything else because loadCategories appends list entries
	  // with them. A failed load is only printed, and the image fields keep whatever they held
	  // before.
	  super(midlet.portfolioCategoryTitle);
	    app = midlet;
      // Create images
      try{
    	  app.categoryImage = Image.createImage("/Category.png");
        	  app.watchImage = Image.createImage("/watch.png");
      }catch(Exception ex){ System.out.println("Ouch.., ErrorForm Create Image Error...");}
      
      // Create this form's commands
      openCommand   = new Command(app.openLabel,      Command.SCREEN,   2);
      addCommand= new Command(app.addLabel,       Command.SCREEN,   3);
      editCommand	= new Command(app.editLabel,      Command.SCREEN,   4);
      deleteCommand = new Command(app.deleteLabel,    Command.SCREEN,   5);
      lookupCommand = new Command(midlet.symbolLookupTitle,    Command.SCREEN,   6);
      updateCommand = new Command(app.updateLabel,    Command.SCREEN,   7);
      // The screen commands take priorities 2 to 7 in the order they are created, so Open ranks
      // first. Back has type BACK, so MIDP can map it to the device's back key.
      backCommand   = new Command(app.backLabel,      Command.BACK,   1);
      
      // Initialize vectors
      categoryNames = new Vector();
      categoryCounts = new Vector();
      categoryValues = new Vector();

      /************************* Start Form components ***************************/
      categoryList = new List(midlet.portfolioCategoryTitle, List.IMPLICIT);
      // oneLineMode chooses whether long entries wrap or are cut to a single line.
      if(app.oneLineMode == false){categoryList.setFitPolicy(Choice.TEXT_WRAP_ON);}else{categoryList.setFitPolicy(Choice.TEXT_WRAP_OFF);}
      
        // The list store stays open through migration and loading, since both write to or read
        // from it. It is closed only after loadCategories.
        listStore = openStore(symbolListName);
      // When the saved version is "25", the old categories and their stocks are copied into the
      // version 3.0 stores. The legacy store is then removed and the stored version becomes "30",
      // so this block runs only once.
      if(app.versionValue.equals("25")){
    	  categoryStore = openStore(legacySymbolListName);
    	  // Migrate V2.5 Category records to V3.0 category
        // stores and entries.
      	
        /*********************************************************************/
        try{
          if (categoryStore.getNumRecords() > 0) {
            migrateCategories();
          }
        }catch(Exception ex){
        	  app.errorScreen.errorType  = 0;app.errorScreen.showMessage(app.localStorageErrorMsg);
        }
        /*********************************************************************/
     
       // Remove V2.5 symbol list record store
        closeStore(categoryStore);
        // The legacy store is closed just above, because MIDP refuses to delete a record store
        // that is still open.
        deleteStore(legacySymbolListName);
     
        // Migrate and save new version value to
        // record store.
        app.versionValue  = "30";
        // saveAppVersion appends a record, so the version store is deleted and reopened first to
        // leave it holding a single version record. This step runs even when the migration above
        // reported an error.
        deleteStore(app.versionStoreName);
        app.versionStore = openStore(app.versionStoreName);
        saveAppVersion(app);
        closeStore(app.versionStore);
      }
      // The ticker starts at zero. loadCategories replaces this text only when it reads saved
      // categories, not when it seeds the defaults.
      totalTicker = new Ticker("Total Val: 0");
      loadCategories();
      closeStore(listStore);
      /**
       * Add all the view, edit, delete, add and lookup commands
       */
      categoryList.addCommand(backCommand);
      categoryList.addCommand(openCommand);
      categoryList.addCommand(addCommand);
      categoryList.addCommand(editCommand);
      categoryList.addCommand(deleteCommand);
      categoryList.addCommand(lookupCommand);
      categoryList.addCommand(updateCommand);
         
      categoryList.setCommandListener(this);
      categoryList.setTicker(totalTicker);
      /************************************ SubForms *********************************/
      addForm   = new NewCategoryForm(app);
      // Both sub-forms are built once here and reused for every add or rename.
      editForm  = new CategoryRenameForm(app);
  }

  // Write the current version value to the version record store
  private static void saveAppVersion(MStock app) {
    // Exceptions are swallowed here, so a failed write leaves no version record and shows no
    // message.
    try {
      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
      DataOutputStream dataOutput = new DataOutputStream(byteOutput);
      dataOutput.writeUTF(app.versionValue);
      dataOutput.flush();
      byte[] data = byteOutput.toByteArray();
      app.versionStore.addRecord(data, 0, data.length);
      byteOutput.reset();
      byteOutput.close();
      dataOutput.close();
    } catch (Exception ex) {
    }
  }

  /**
   * Copies each record of symbolStore, which migrateCategories opens as "PF25" plus the name, into
   * a new "PF30" plus name store. An empty old store returns before the new store is created, and
   * any failure shows the storage error with type 0.
   */
  private void migrateSymbolRecords(String name) {
    ByteArrayInputStream byteInput = null;
    DataInputStream    dataInput  = null;
    ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
    DataOutputStream    dataOutput  = new DataOutputStream(byteOutput);
    RecordEnumeration re = null;
    
    try {
      re = symbolStore.enumerateRecords(null, null, false);
      if(re.numRecords() < 1)return;
      currentStore  = openStore("PF30" + name);
      Date dt = new Date();
      // One timestamp is taken for the whole run, so every migrated record of a category carries
      // the same date.
      String currentDate = DateFormatter.formatTimestamp(dt, 3);
      
      for(int i = 1; i <= re.numRecords();i++){
        byteInput  = new ByteArrayInputStream(re.nextRecord());
        dataInput    = new DataInputStream(byteInput);
        // Each old string gains a three-field prefix. For an old string X, the new record is "0|"
        // + date + "|0|" + X.
        dataOutput.writeUTF("0|" + currentDate + '|' + "0" + '|' + dataInput.readUTF());
        dataOutput.flush();
        byte[] data = byteOutput.toByteArray();
        currentStore.addRecord(data, 0, data.length);
        // reset empties the output buffer so the next record holds only its own string.
        byteOutput.reset();
        byteInput.reset();
      }

      byteInput.close();
      dataInput.close();
      byteOutput.close();
      dataOutput.close();
      re.destroy();
      closeStore(currentStore);
    } catch (Exception ex) {
      app.errorScreen.errorType  = 0;app.errorScreen.showMessage(app.localStorageErrorMsg);
    }
  }
  
  /**
   * Reads each legacy category record, takes its name up to the first '|', migrates that
   * category's stocks, and copies the record string unchanged into listStore. A record with no '|'
   * makes substring throw, which ends the loop in the catch.
   */
  private void migrateCategories() {
    try{
      int numRecs = categoryStore.getNumRecords();
      if(numRecs < 1)return;
      
      RecordEnumeration re = categoryStore.enumerateRecords(null, null, false);
      ByteArrayInputStream byteInput = null;
      DataInputStream    dataInput  = null;
      String temp = null;
      int pos = 0;
      String name = null;
      byte[] data;
      
      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
      DataOutputStream    dataOutput  = new DataOutputStream(byteOutput);
      
      for(int i = 1; i <= re.numRecords();i++){
    	  byteInput  = new ByteArrayInputStream(re.nextRecord());
    	  dataInput  = new DataInputStream(byteInput);
    	  temp    = dataInput.readUTF();
    	  // Find pipe character index
    	  pos = temp.indexOf('|');
    	  name    = temp.substring(0,pos);
    	  // Watch category is not migrated; its old store is removed
    	  if(name.equals("Watch") == false){
    		  symbolStore = openStore("PF25" + name);
    		  int numSymbolRecs = symbolStore.getNumRecords();
    		  if(numSymbolRecs > 0){
    			  // Port Symbol records over to new version
    			  migrateSymbolRecords(name);
    		  }
    		  closeStore(symbolStore);
    		  // The original record string is kept unchanged, so its count and value carry over
    		  // into the new list.
    		  dataOutput.writeUTF(temp);
    		  dataOutput.flush();
    		  data = byteOutput.toByteArray();
    		  listStore.addRecord(data, 0, data.length);
    		  byteOutput.reset();
    	  }else{
    		  deleteStore("PF25" + name);
    	  }
    	  byteInput.reset();
      }
        
      // Always add Watch category to the list
      dataOutput.writeUTF("Watch|2|N/A");
      dataOutput.flush();
      data = byteOutput.toByteArray();
      listStore.addRecord(data, 0, data.length);
         
      byteInput.close();
      dataInput.close(); 
      byteOutput.close();
      dataOutput.close();
      re.destroy();
    }catch(Exception ex){
     app.errorScreen.errorType  = 0;
     app.errorScreen.showMessage(app.localStorageErrorMsg);
    }
  }
  
// Open the R/W record store   
private RecordStore openStore(String storeLabel) {
  // Passing true creates the store when it does not exist, so callers get an empty store instead
  // of an error. On failure, the error screen is shown and null is returned, and later calls on
  // that null then throw.
  RecordStore rs = null;
  try {
    rs = RecordStore.openRecordStore(storeLabel, true );
  } catch (Exception ex) {
      app.errorScreen.errorType  = 0;app.errorScreen.showMessage(app.localStorageErrorMsg);
  }
  return rs;
}

// Close the R/W record store   
private void closeStore(RecordStore rs) {
  try {
    // A null store throws here and ends in the same error path.
    rs.closeRecordStore();
  } catch (Exception ex) {
      app.errorScreen.errorType  = 0;app.errorScreen.showMessage(app.localStorageErrorMsg);
  }
}
    
//Delete a specified record store  
private void deleteStore(String name) {
  try {
   // MIDP throws when the store does not exist or is still open, and either case shows the storage
   // error.
   RecordStore.deleteRecordStore(name);
  } catch (Exception ex) {
	  app.errorScreen.errorType = 0;app.errorScreen.showMessage(app.localStorageErrorMsg);
  }
}

/**
 * Builds one record per stock from the 26 parallel holdingsScreen vectors, joined by '|'. stockField4
 * sets the row count, so all 26 vectors must be at least that long. Records go to currentStore,
 * which the caller must already have open.
 */
public final void saveStockRecords() {
	// One output buffer is reused across rows. Any exception, including a vector shorter than
	// stockField4, shows the storage error with type 4 and stops writing, leaving the rows already
	// added in the store.
	try{
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		DataOutputStream    dataOutput  = new DataOutputStream(byteOutput);
		byte[] data;

		for(int i=0;i<app.holdingsScreen.stockField4.size();i++){
			dataOutput.writeUTF(app.holdingsScreen.stockField1.elementAt(i) + "|" + app.holdingsScreen.stockField2.elementAt(i) + "|" +
					            app.holdingsScreen.stockField3.elementAt(i) + "|" + app.holdingsScreen.stockField4.elementAt(i) + "|" +
					            app.holdingsScreen.stockField5.elementAt(i) + "|" + app.holdingsScreen.stockField6.elementAt(i) + "|" +
					            app.holdingsScreen.stockField7.elementAt(i) + "|" + app.holdingsScreen.stockField8.elementAt(i) + "|" +
					            app.holdingsScreen.stockField9.elementAt(i) + "|" + app.holdingsScreen.stockField10.elementAt(i) + "|" +
					            app.holdingsScreen.stockField11.elementAt(i) + "|" + app.holdingsScreen.stockField12.elementAt(i) + "|" +
					            app.holdingsScreen.stockField13.elementAt(i) + "|" + app.holdingsScreen.stockField14.elementAt(i) + "|" +
					            app.holdingsScreen.stockField15.elementAt(i) + "|" + app.holdingsScreen.stockField16.elementAt(i) + "|" +
					            app.holdingsScreen.stockField17.elementAt(i) + "|" + app.holdingsScreen.stockField18.elementAt(i) + "|" +
					            app.holdingsScreen.stockField19.elementAt(i) + "|" + app.holdingsScreen.stockField20.elementAt(i) + "|" +
					            app.holdingsScreen.stockField21.elementAt(i) + "|" + app.holdingsScreen.stockField22.elementAt(i) + "|" +
					            app.holdingsScreen.stockField23.elementAt(i) + "|" + app.holdingsScreen.stockField24.elementAt(i) + "|" +
					            app.holdingsScreen.stockField25.elementAt(i) + "|" + app.holdingsScreen.stockField26.elementAt(i));
			dataOutput.flush();
			data = byteOutput.toByteArray();
			currentStore.addRecord(data, 0, data.length);
			   	  
			// Without this reset, each record would also contain all the earlier rows.
			byteOutput.reset();
		}
		byteOutput.close();
		dataOutput.close();
     } catch (Exception ex) {
    	app.errorScreen.errorType  = 4;app.errorScreen.showMessage(app.localStorageErrorMsg);
     }
}
// Initialize the default data store for a particular category
private void initDetailStore(String name) {
	// Seeds only an empty store. A store that already holds records is closed untouched, so the
	// defaults never overwrite saved stocks.
	try {

		currentStore = openStore(name);
     	RecordEnumeration re = currentStore.enumerateRecords(null, null, false);
     	if(re.numRecords()>=1){
     	re.destroy();
     	closeStore(currentStore);
  		return;
     	}

     	// Only the three default store names get seed symbols. Any other name reaches
     	// saveStockRecords with whatever stocks holdingsScreen already holds.
     	if(name.equals("PF30Quote")){
     		for(int i=0,j=quoteSymbols.length;i<j;i++){
     			app.holdingsScreen.addStock("N/A", "N/A", "0", quoteSymbols[i], "NA");
     		}
     	}
     	if(name.equals("PF30Technology")){
     		for(int i=0,j=technologySymbols.length;i<j;i++){
     			app.holdingsScreen.addStock("N/A", "N/A", "0", technologySymbols[i], "NA");
     		}
     	}
     	if(name.equals("PF30Watch")){
     		for(int i=0,j=watchSymbols.length;i<j;i++){
     			app.holdingsScreen.addStock("N/A", "N/A", "0", watchSymbols[i], "NA");
     		}
     	}
     	// saveStockRecords writes into currentStore, which is opened above, and the store is
     	// closed only after that.
     	saveStockRecords();
     	closeStore(currentStore);
     	// Clears holdingsScreen's stock vectors so the next category's seed does not inherit these
     	// symbols.
     	app.holdingsScreen.resetStocks();
	 } catch (Exception ex) {
		 app.errorScreen.errorType  = 1;app.errorScreen.showMessage(app.localStorageErrorMsg);
	 }
} 

// Use Record store to load previous categories when app launches
private void loadCategories() {
  // With an empty list store, the three defaults are seeded, each with count "2" and value "N/A"
  // and shown as, for example, "Quote (N/A)". Their stock stores are created and the list is
  // saved. Otherwise the saved records are parsed.
  try{
    int numRecs = listStore.getNumRecords();
    if(numRecs < 1){
       for(int i=0;i<defaultCategories.length;i++){
         categoryNames.addElement(defaultCategories[i]);
         categoryCounts.addElement("2");
         categoryValues.addElement("N/A");
         if(((String)categoryNames.elementAt(i)).equals("Watch")){
        	categoryList.append((String)categoryNames.elementAt(i) + " (" + (String)categoryValues.elementAt(i) + ")",app.watchImage );
         }else{
        	 categoryList.append((String)categoryNames.elementAt(i) + " (" + (String)categoryValues.elementAt(i) + ")",app.categoryImage );
         }
         // holdingsScreen must exist before initDetailStore, because seeding goes through
         // holdingsScreen.addStock.
         if(app.holdingsScreen==null){app.holdingsScreen = new PortfolioForm2(app);}
         initDetailStore("PF30" + (String)categoryNames.elementAt(i));
       }
       // listStore is still empty here, so saveCategories adds exactly one record per default.
       saveCategories();
       // Returning here skips updateTotal. Every seeded value is N/A, and the ticker keeps its
       // starting text.
       return;
    }
    // Each record has the form "name|count|value". The first '|' ends the name and the next one
    // ends the count. Records are read by id, which keeps the order they were saved in.
    RecordEnumeration re = listStore.enumerateRecords(null, null, false);
    ByteArrayInputStream byteInput = null;
    DataInputStream    dataInput  = null;
    String temp;
    int pos;
    String name;
    String tempCount = null;
    String value = null;
    for(int i = 1; i <= re.numRecords();i++){
      // getRecord(i) assumes record ids run from 1 to numRecords without gaps. reloadStore
      // recreates the store before each save, so ids restart at 1 every time.
      byteInput  = new ByteArrayInputStream(listStore.getRecord(i));
      dataInput  = new DataInputStream(byteInput);
      temp = dataInput.readUTF();
      // For example, "Tech|3|1500.25" gives name "Tech", then count "3" and value "1500.25" from
      // the remainder.
      pos = temp.indexOf('|');
      name           = temp.substring(0,pos);
      temp   = temp.substring(pos+1, temp.length());
      pos = temp.indexOf('|');
      tempCount  = temp.substring(0,pos);
      value      = temp.substring(pos+1, temp.length());
      // Only the whole part is kept, so "1500.25" becomes "1500". The truncated value is what
      // later saves write back.
      if(value.indexOf(".") != -1){
          value = value.substring(0, value.indexOf("."));
      }

      categoryNames.addElement(name);
      categoryCounts.addElement(tempCount);
      categoryValues.addElement(value);
      
      // Numeric values go through MStock.formatVolume for display, and N/A is shown as it is.
      // Watch always gets its own image.
      if(value.equals("N/A") == false){
    	  if(name.equals("Watch")){
       		categoryList.append(name + " (" + MStock.formatVolume(value) + ")",app.watchImage );
        }else{
    	   categoryList.append(name + " (" + MStock.formatVolume(value) + ")",app.categoryImage );
       }
      }else{
         if(name.equals("Watch")){
      		categoryList.append(name + " (" + value + ")",app.watchImage );
         }else{
        	  categoryList.append(name + " (" + value + ")",app.categoryImage ); 
         }
      }   
         byteInput.reset();
       }
       byteInput.close();
       dataInput.close();
       re.destroy();
       // The ticker total is computed only after every value has been read into categoryValues.
       updateTotal();
    }catch(Exception ex){
        app.errorScreen.errorType  = 0;app.errorScreen.showMessage(app.localStorageErrorMsg);
    }
  }

/**
 * Appends one record per category without clearing listStore, so the store must be open and empty
 * first, as the seed path and reloadStore ensure. The loop bound comes from categoryList, so the
 * list and the three vectors must have the same size.
 */
private void saveCategories() {
  try{
    ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
    DataOutputStream    dataOutput  = new DataOutputStream(byteOutput);
    for(int i = 0,j = categoryList.size(); i < j;i++){
      dataOutput.writeUTF((String)categoryNames.elementAt(i) + '|' + (String)categoryCounts.elementAt(i) + '|' + (String)categoryValues.elementAt(i));
      dataOutput.flush();
      byte[] data = byteOutput.toByteArray();
      listStore.addRecord(data, 0, data.length);
      byteOutput.reset();
     }
     byteOutput.close();
     dataOutput.close();
    }catch(Exception ex){
     app.errorScreen.errorType  = 0;
     app.errorScreen.showMessage(app.localStorageErrorMsg);
    }
}

/***************************** Update methods ********************************/
// Add new category
  public final void insertCategory(String name) {
    // Preserve Watch category, so it is always at the end of the list.
    // Pull Watch from names vector.
    String tempName	 = (String)categoryNames.elementAt(categoryNames.size()-1);
    // The last element, which is Watch when the lists come from seeding or migration, is lifted
    // off, replaced by the new category with count "0" and value "N/A", and appended again. For
    // example, [Quote, Technology, Watch] plus "Bonds" gives [Quote, Technology, Bonds, Watch].
    // Empty vectors make elementAt(-1) throw.
    String tempCount = (String)categoryCounts.elementAt(categoryCounts.size()-1);
    String tempValue = (String)categoryValues.elementAt(categoryValues.size()-1);
    
    // Replace Watch with name input and default count	and value
    categoryNames.setElementAt(name, categoryNames.size()-1);
    categoryCounts.setElementAt("0", categoryCounts.size()-1);
    categoryValues.setElementAt("N/A", categoryValues.size()-1);
    
    // Add Watch back as last element and Watch list display.
    categoryNames.addElement(tempName);
    categoryCounts.addElement(tempCount);
    categoryValues.addElement(tempValue);
    // Inserting at size-1 puts the entry just before the last list row, matching the vector order.
    // Nothing is saved here; the list store changes only when reloadStore runs.
    categoryList.insert(categoryList.size()-1, name + " (N/A)", app.categoryImage);
  }

 // Rename category
  public final void renameCategory(int index, String name) {
    // Only the name vector and the list text change. No store is renamed or rewritten here, and
    // the entry always gets the category image.
    categoryNames.setElementAt(name, index);
    String currentValue = (String)categoryValues.elementAt(index);
    
    if(currentValue.equals("N/A") == false){
      categoryList.set(index,(String)categoryNames.elementAt(index) + " (" + MStock.formatVolume(currentValue) + ")", app.categoryImage );
    }else{
      categoryList.set(index,(String)categoryNames.elementAt(index) + " (" + (String)categoryValues.elementAt(index) + ")", app.categoryImage );
    }
  }

/***************************** Update center methods ********************************/  
  public final void updateTotal() {
    // Adds every value other than N/A, parsed by MStock.parseBigNumber, and shows the sum
    // formatted by MStock.formatVolume in the ticker. Counts play no part in the total.
    Decimal bN1 = new Decimal();
    Decimal bN3;
    
    for(int i=0;i<categoryValues.size();i++){
         String value = (String)categoryValues.elementAt(i);
         if(value.equals("N/A") == false){
        	 bN3 = MStock.parseBigNumber(value);
        	 // add's result is assigned back to bN1, which carries the running sum.
        	 bN1 = bN1.add(bN3);
         }
       }
       String temp = MStock.formatVolume(bN1.toString());
       totalTicker.setString("Total Val: " + temp);
    }
  /**
   * Stores the value, refreshes the ticker and rewrites the list store. The list text is not
   * redrawn here, so refreshList is needed for that.
   */
  public final void setCategoryValue(int index, String value) {
    categoryValues.setElementAt(value, index);
    updateTotal();
    reloadStore();
  }

  /**
   * A dir of 0 subtracts one and any other dir adds one; for example, "2" with dir 0 becomes "1".
   * There is no lower bound, so "0" becomes "-1". A non-numeric count throws
   * NumberFormatException, which is not caught here. The new count is saved right away.
   */
  public final void adjustCount(int index, int dir) {
    String temp = (String)categoryCounts.elementAt(index);
    int count = Integer.valueOf(temp);
	  if(dir == 0)count = count  - 1;else count = count + 1;
	  temp = Integer.toString(count);
	  categoryCounts.setElementAt(temp, index);
	  reloadStore();
  }
  
/***************************** Reload Store methods **********************************/
	public final void reloadStore() {
	  // Deleting first matters: saveCategories only appends, so writing into the old store would
	  // duplicate every category. The recreated store also starts its ids at 1, which
	  // loadCategories relies on.
	  deleteStore(symbolListName);
	  listStore = openStore(symbolListName);
	  saveCategories();
	  closeStore(listStore);
	}
	
/**
 * Rebuilds every entry from the vectors, formatting values other than N/A and giving Watch its own
 * image. It is needed after setCategoryValue, which does not redraw the list.
 */
public final void refreshList() {
	categoryList.deleteAll();
	for(int i=0;i<categoryNames.size();i++){
      String value = (String)categoryValues.elementAt(i);
      if(value.equals("N/A") == false){
      	String temp = MStock.formatVolume(value);
         categoryList.append((String)categoryNames.elementAt(i) + " (" + temp + ")", ((String)categoryNames.elementAt(i)).equals("Watch") ? app.watchImage : app.categoryImage);
      }else{
         String tempName = (String)categoryNames.elementAt(i);
         if(tempName.equals("Watch")){
        	 categoryList.append((String)categoryNames.elementAt(i) + " (" + (String)categoryValues.elementAt(i) + ")",app.watchImage );
         }else{
    	  categoryList.append((String)categoryNames.elementAt(i) + " (" + (String)categoryValues.elementAt(i) + ")",app.categoryImage );
         }
      }
	}
	}
/********************** Command Actions ******************************/  
  public final void commandAction(Command c, Displayable d) {
    // Select on the list and Open behave the same way. The selected name picks the "PF30" store,
    // holdingsScreen loads it with the row index, and then its stock list is shown.
    if ((c == List.SELECT_COMMAND && d == categoryList)||(c == openCommand)) {
      //Check if list of categories is empty
      if(categoryList.size() == 0){
        // An empty list has no selection, so the list is simply shown again.
        app.display.setCurrent(categoryList);
        return;
      }
      // holdingsScreen is created the first time it is needed.
      if(app.holdingsScreen==null){app.holdingsScreen = new PortfolioForm2(app);}
      selectedCategory = (String)categoryNames.elementAt(categoryList.getSelectedIndex());
      app.holdingsScreen.editing = false;
      app.holdingsScreen.loadCategory("PF30" + selectedCategory,categoryList.getSelectedIndex());
      app.display.setCurrent(app.holdingsScreen.stockList);
      return;
      }
      if (c == addCommand) {
          // The name field is cleared so the add form never shows the previous entry.
          addForm.nameField.setString("");
          app.display.setCurrent(addForm);
          return;
      }else if (c == editCommand) {
        //Check if list of categories is empty
        if(categoryList.size()>0){
          // Setting editing makes a later Back rewrite the list store, because renameCategory does
          // not save anything itself.
          editing = true;
          int index = categoryList.getSelectedIndex();
          editForm.setOldName((String)categoryNames.elementAt(index));
          editForm.setIndex(index);
          app.display.setCurrent(editForm);
          return;
        }
        app.display.setCurrent(categoryList);
        return;
      }else if (c == deleteCommand) {
    	 
      //Check if list of categories is empty
      if(categoryList.size()>=1){
    	  int index = categoryList.getSelectedIndex();
    	  String tempName = (String)categoryNames.elementAt(index);
    	  // Watch category may not be deleted
    	  if(tempName.equals("Watch")){
    		  // A 1000 ms info alert is shown, after which the display returns to categoryList.
    		  Alert a = new Alert(app.warningTitle, "You can not delete the Watch category.", null, AlertType.INFO);
              a.setTimeout(1000);
              app.display.setCurrent(a,categoryList);
              return;
    	  }
      // The category's stock store is deleted first. The same index is then removed from all three
      // vectors and the list to keep them parallel, and the total and the list store are
      // refreshed.
      deleteStore("PF30" + (String)categoryNames.elementAt(index));
      	  categoryNames.removeElementAt(index);
	      categoryCounts.removeElementAt(index);
	      categoryValues.removeElementAt(index);
	      categoryList.delete(index);
	      editing = false;
	      updateTotal();
	      reloadStore();
      }else{
        // Deleting from an empty list shows noItemsMsg with error type 1.
        app.errorScreen.errorType  = 1;app.errorScreen.showMessage(app.noItemsMsg);
      }
      app.display.setCurrent(app.portfolioScreen.categoryList);
      return;
      }else if (c == backCommand) {
         // editing is not cleared here, so later Back presses keep rewriting the list store.
         if(editing){reloadStore();}
         app.display.setCurrent(app.mainScreen);
         return;
      }else if (c == updateCommand) {
    	  //Check if list of categories is empty
    	  if(categoryList.size() == 0){
    		  app.display.setCurrent(categoryList);
    		  return;
    	  }
    	  if(app.holdingsScreen==null){app.holdingsScreen = new PortfolioForm2(app);}
    	  String tempName = (String)categoryNames.elementAt(categoryList.getSelectedIndex());
    	  selectedCategory = tempName;
    	  app.holdingsScreen.editing = false;
    	  app.holdingsScreen.loadCategory("PF30" + selectedCategory,categoryList.getSelectedIndex());
    	  // The category is loaded before updateCategory runs on the same store and index. This
    	  // branch sets no screen itself.
    	  app.holdingsScreen.updateCategory("PF30" + tempName,categoryList.getSelectedIndex());
          return;
         }else if (c == lookupCommand) {
            //Invoke symbol lookup web page
            try{
                ((MIDlet)app).
                platformRequest("http://finance.yahoo.com/lookup");
            }catch(ConnectionNotFoundException ex){
            	// ConnectionNotFoundException means the platform cannot handle the lookup request,
            	// so the interrupted message is shown instead.
            	app.errorScreen.errorType  = 1;app.errorScreen.showMessage(app.interruptedMsg);
            }
            return;
          }
         // Any other command ends by showing the portfolio screen's category list.
         app.display.setCurrent(app.portfolioScreen.categoryList);
        }
    }

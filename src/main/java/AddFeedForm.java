/*
 * Collects a title and URL for a new feed, adds the pair to the shared feed screen's model vector
 * and visible list, then rewrites the whole feed record store from that vector. The save path
 * closes the shared store, deletes it, reopens an empty one through openStore and calls saveFeeds,
 * which writes one record per feed in vector order. Storage failures are reported on the shared
 * error screen, and both commands end by showing the feed list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class AddFeedForm extends Form implements CommandListener {

	private Command backCommand, saveCommand;
	private TextField titleField, urlField;
	
	private MStock stock;

	public AddFeedForm(MStock stock) {
		super(stock.addRssLabel);
		this.stock = stock;
		
		backCommand = new Command(this.stock.backLabel, Command.BACK, 1);
		saveCommand = new Command(this.stock.saveLabel,Command.SCREEN,2);
		// Title field starts empty and accepts at most 50 characters.
		titleField = new TextField(this.stock.rssDescriptionLabel,null,50,TextField.ANY);
		// URL field is prefilled with the scheme prefix so the user only types the rest, up to 200
		// characters.
		urlField = new TextField(this.stock.rssUrlLabel,"http://",200,TextField.ANY);
		
		this.addCommand(saveCommand);
		this.addCommand(backCommand);
		this.append(titleField);
		this.append(urlField);
		this.setCommandListener(this);

	}
	
	/**
	 * Opens with create set to true, so a store removed by the delete step is recreated empty; on
	 * failure it reports the error and returns null.
	 */
	private RecordStore openStore(String storeName){
        
        try
        {
            return RecordStore.openRecordStore(storeName,true);
        }
        catch(Exception e)
        {
        	stock.errorScreen.errorType = 5;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
        }

        return null;
    }
	
	public final void commandAction(Command c, Displayable d) {
		
		if (c == saveCommand) {
			String temp = titleField.getString();
			// saveFeeds joins title and URL with '|' and loadFeeds splits at the first '|', so a
			// bar in the title would cut it short; "A|B" is stored as "A B".
			temp = temp.replace('|', ' ');
			// The vector entry and the list row are appended together so that row i and feeds
			// element i keep describing the same feed.
			stock.rssScreen.addFeed(temp,urlField.getString());
			stock.rssScreen.feedList.append(temp, stock.rssTitleImage);
			try{
                //update feeds
                try{
                    // The store must be closed before deleteRecordStore, which refuses to delete a
                    // store that is still open.
                    stock.rssScreen.store.closeRecordStore();
                }
                catch(Exception e){
                	stock.errorScreen.errorType = 5;
    	            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
                }

                //really delete record store
                try{
                    // Deleting drops every old record, because saveFeeds only adds records and
                    // would otherwise place the full list after the old one.
                    RecordStore.deleteRecordStore(stock.rssScreen.storeName);
                }
                catch(Exception e){
                	stock.errorScreen.errorType = 5;
    	            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
                }
                
                //re-open record store to write the new list to the record store
                stock.rssScreen.store = this.openStore(stock.rssScreen.storeName);
                stock.rssScreen.saveFeeds();

            }
            catch(Exception e){
            	stock.errorScreen.errorType = 5;
	            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
            }
		}
		
		// Reached after save as well as back, so either command returns to the feed list.
		stock.display.setCurrent(stock.rssScreen.feedList);
	}

}

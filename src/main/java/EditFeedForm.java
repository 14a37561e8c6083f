/*
 * Edits one existing feed in place: the feed list screen fills the fields and the position through
 * setFeedTitle, setUrl and setIndex before showing this form. Saving replaces the model entry and
 * the list row at that position, then rebuilds storage as adding does: close the shared store,
 * delete it, reopen an empty one and write every feed again through saveFeeds. Storage failures go
 * to the shared error screen, and each command ends on the feed list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class EditFeedForm extends Form implements CommandListener {

	private Command backCommand,saveCommand;
	private TextField titleField,urlField;
	
	private MStock stock;
	/**
	 * Position of the edited feed in both the feeds vector and the feed list; it holds whatever
	 * setIndex last stored.
	 */
	private int index;
	
	public EditFeedForm(MStock stock) {
		super(stock.editRssTitle);
		this.stock = stock;
		
		backCommand = new Command(this.stock.backLabel, Command.BACK, 1);
		saveCommand = new Command(this.stock.saveLabel,Command.SCREEN,2);
		titleField = new TextField(this.stock.rssDescriptionLabel,null,50,TextField.ANY);
		// Unlike the add form, the URL field starts empty because setUrl supplies the current
		// value.
		urlField = new TextField(this.stock.rssUrlLabel,null,200,TextField.ANY);
		
		this.addCommand(saveCommand);
		this.addCommand(backCommand);
		this.append(titleField);
		this.append(urlField);
		this.setCommandListener(this);
	}

	protected final void setFeedTitle(String text){
		titleField.setString(text);
	}
	
	protected final void setUrl(String text){
		urlField.setString(text);
	}
	
	protected final void setIndex(int i){
		index = i;
	}
	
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
		if(c == saveCommand){
			String temp = titleField.getString();
			// The cleaned title is written back into the field so the stored pair and the list row
			// get the same text; '|' is the title/URL separator in storage.
			titleField.setString(temp.replace('|', ' '));
			StringPair s = new StringPair(titleField.getString(),urlField.getString());
			// setElementAt replaces the entry, keeping the count and order of feeds unchanged.
			stock.rssScreen.feeds.setElementAt(s,index);
			// The row at the same index is replaced so the list stays aligned with the vector.
			stock.rssScreen.feedList.set(index, titleField.getString(), stock.rssTitleImage);
			try{
	            //update feeds
	            try
	            {
	                // Closing first is required because deleteRecordStore fails on a store that is
	                // still open.
	                stock.rssScreen.store.closeRecordStore();
	            }
	            catch(Exception e)
	            {
	            	stock.errorScreen.errorType = 5;
		            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
	            }
	    
	            //really delete record store
	            try
	            {
	            	// Removing the old records lets saveFeeds, which only adds, write the full
	            	// list from an empty store.
	            	RecordStore.deleteRecordStore(stock.rssScreen.storeName);
	            }
	            catch(Exception e)
	            {
	            	stock.errorScreen.errorType = 5;
		            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
	            }
	            
	            //re-open record store to write the new list to the record store
	            stock.rssScreen.store = this.openStore(stock.rssScreen.storeName);
	            // Writes one record per feed, in vector order, into the reopened store.
	            stock.rssScreen.saveFeeds();
	    
	        }
	        catch(Exception e){
	        	
	        	stock.errorScreen.errorType = 5;
	            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
	        }
		}
		
		stock.display.setCurrent(stock.rssScreen.feedList);
	}

}

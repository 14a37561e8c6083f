/*
 * Manages the list of subscribed feeds: a List of titles backed by a Vector of StringPair (title,
 * URL) and persisted in one record store, one record per feed. The constructor opens the store,
 * loadFeeds fills the vector (seeding the predefined pairs when the store has no records),
 * refreshList copies the titles into feedList, and the store is closed. Opening a feed passes its
 * URL to a shared ArticleListForm; add and edit hand off to their own forms, which write through
 * addFeed, feeds, feedList and saveFeeds. Delete removes the entry and rebuilds storage by close,
 * delete, reopen and saveFeeds, and every change keeps vector and list rows at matching indexes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public final class FeedListForm extends Form implements CommandListener {

	private AddFeedForm addForm;
	private EditFeedForm editForm;
	private MStock stock;
	
    //for rms
    public String storeName = "MFFN_FeedList"; 
    /**
     * Paired by position with feedUrls: title i goes with URL i. They are used only when the store
     * holds no records.
     */
    private static String[] feedTitles = {
                                            "Business Week-Investor",
                                            "CNN.com-Money Recently Published",
                                            "Reuters.com-Business",
                                            "New York Times-Business",
                                            "New York Times-Your Money",
                                            "Yahoo Finance-Top",
                                            "Yahoo Finance-US Market",
                                            "Washingtonpost-Business",
                                            "WSJ.com-Today's Free"
                                            };
    private static String[] feedUrls =   {
                                            "http://rss.businessweek.com/bw_rss/investor",
                                            "http://rss.cnn.com/rss/money_latest.rss",
                                            "http://www.microsite.reuters.com/rss/businessNews",
                                            "http://www.nytimes.com/services/xml/rss/nyt/Business.xml",
                                            "http://www.nytimes.com/services/xml/rss/nyt/YourMoney.xml",
                                            "http://finance.yahoo.com/rss/topstories",
                                            "http://finance.yahoo.com/rss/usmarkets",
                                            "http://www.washingtonpost.com/wp-dyn/rss/business/index.xml",
                                            "http://feeds.wsjonline.com/wsj/xml/rss/3_7077.xml"
                                            };
    
    /**
     * The screen actually shown and the one that carries all commands; row i displays the title of
     * feeds element i.
     */
    protected List feedList;
    protected ArticleListForm articleList = null;

    private Command backCommand,openCommand,addCommand,editCommand,deleteCommand;
    protected Vector feeds;
    /**
     * Public because the add and edit forms close it, delete the store and assign the reopened one
     * here.
     */
    public RecordStore store;
    /**
     * Fixed read buffer; loadFeeds copies each record into it from offset 0 and decodes it from
     * there.
     */
    private byte[] buffer = new byte[252];

    
    public FeedListForm(MStock stock) {
		super(stock.financeHeadlineTitle);
		this.stock = stock;
		
		backCommand = new Command(this.stock.backLabel, Command.BACK, 1);
		openCommand = new Command(this.stock.openLabel,Command.SCREEN,2);
		addCommand = new Command(this.stock.addLabel,Command.SCREEN,3);
		editCommand = new Command(this.stock.editLabel,Command.SCREEN,4);
		deleteCommand = new Command(this.stock.deleteLabel,Command.SCREEN,5);
		
		feedList = new List("Finance Feeds", List.IMPLICIT);
		
		// In one-line mode long titles are not wrapped, so each feed takes one row.
		if(!stock.oneLineMode)
			feedList.setFitPolicy(List.TEXT_WRAP_ON);
		else
			feedList.setFitPolicy(List.TEXT_WRAP_OFF);
		
		feedList.addCommand(backCommand);
		feedList.addCommand(openCommand);
		feedList.addCommand(addCommand);
		feedList.addCommand(editCommand);
		feedList.addCommand(deleteCommand);
		
		feedList.setCommandListener(this);
		
		addForm = new AddFeedForm(stock);
		editForm = new EditFeedForm(stock);
		
		//show old feeds
        feeds = new Vector();

        // Loading needs an open store; it is closed again once the titles are on screen.
        try{
            store = openStore(storeName);
            loadFeeds();
            refreshList();
            closeStore(store);
        }
        catch(Exception e){
            //should never get in here
            stock.errorScreen.errorType = 0;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
        }
	}

    /**
     * Opening with create set to true makes a missing store appear empty instead of failing; on
     * error it reports and returns null.
     */
    private RecordStore openStore(String storeName){
        
        try
        {
            return RecordStore.openRecordStore(storeName,true);
        }
        catch(Exception e)
        {
            stock.errorScreen.errorType = 0;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
        }

        return null;
    }

    private void closeStore(RecordStore store){
        
        try
        {
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            stock.errorScreen.errorType = 0;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
        }
    }
    
    /**
     * The store must already be closed, otherwise deleteRecordStore fails and the error screen is
     * shown.
     */
    private void deleteStore(String storeName){
        
        try
        {
            RecordStore.deleteRecordStore(storeName);
        }
        catch(Exception e)
        {
        	stock.errorScreen.errorType = 0;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
        }
        
    }
    
    /**
     * Changes only the vector; callers append the list row and rewrite storage themselves.
     */
    protected final void addFeed(String title, String url)
    {
    	StringPair add = new StringPair(title,url);
        feeds.addElement(add);
    }

    private void loadFeeds()
    {
        try
        {
            int called = 0;
            
            // Zero records means a new or emptied store, so the predefined pairs are used instead.
            if((called = store.getNumRecords()) < 1)
            {
                //if no available feed channels, use predefine ones
                int temp = feedTitles.length;    
                for(int i = 0; i < temp; i++)
                    this.addFeed(feedTitles[i],feedUrls[i]);
                // The store is emptied before saveFeeds so the seeded pairs are the only records
                // written.
                try{
                    closeStore(store);
                    deleteStore(storeName);
                    store = openStore(storeName);
                    saveFeeds();
                }
                catch(Exception e){
                	stock.errorScreen.errorType = 0;
                    stock.errorScreen.showMessage(stock.localStorageErrorMsg);
                }
                
                // The vector already holds the seeded pairs, so the record-reading loop is
                // skipped.
                return;
            }
            
            // One stream over the shared buffer serves every record; reset after each read rewinds
            // it to offset 0, where getRecord writes the next record.
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream is = new DataInputStream(bais);
            
            // Record IDs are read from 1 up to the record count, in that order.
            for(int c = 1; c <= called; ++c)
            {
                store.getRecord(c,buffer,0);
                // readUTF reads the two-byte length that writeUTF wrote, then that many bytes of
                // text.
                String temp = is.readUTF();
                int index = temp.indexOf('|');
                StringPair add = new StringPair(temp.substring(0,index),temp.substring(index+1,temp.length()));
                feeds.addElement(add);
                bais.reset();
            }
            
            bais.close();
            is.close();
        }
        catch(Exception e)
        {
            //should never get in here
        	stock.errorScreen.errorType = 0;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
        }
    }
    
    /**
     * Only adds records, one per feed in vector order, so callers first empty the store or the
     * list would follow the old records.
     */
    public final void saveFeeds()
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(baos);
            for(int c = 0; c < feeds.size(); ++c)
            {
            	StringPair read = (StringPair)feeds.elementAt(c);
                String title = read.getFirst();
                String link = read.getSecond();
                // Title and link are stored as one string joined by '|', the layout loadFeeds
                // splits.
                os.writeUTF(title+'|'+link);
                os.flush();
                // Taking the bytes and then resetting keeps each record to one feed's data only.
                byte[] bytes = baos.toByteArray();
                store.addRecord(bytes,0,bytes.length);
                baos.reset();
            }
            baos.close();
            os.close();
        }
        catch(Exception e)
        {
            //should never get in here
        	stock.errorScreen.errorType = 0;
            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
        }
    }
    
    private void refreshList()
    {
        // Clears existing rows so the rebuilt list matches the vector exactly.
        if(feedList.size() > 0)
            feedList.deleteAll();
        for(int c = 0; c < feeds.size(); ++c)
        {
        	StringPair read = (StringPair)feeds.elementAt(c);
            String msg = read.getFirst();
            feedList.append(msg,stock.rssTitleImage);
        }
    }

	public final void commandAction(Command c, Displayable d) {
		
		// A select action counts only when it comes from feedList, while the open command works
		// wherever it is issued.
		if( (c == List.SELECT_COMMAND && d == feedList) || c == openCommand)
		{
			// With every feed deleted there is no feed to open.
			if(feedList.size() == 0)
				return;
			// The headline screen shows a reading message and its state is set to 5 before the
			// fetch starts.
			stock.headlineScreen.showResult(stock.readingNewsMsg);
			stock.headlineScreen.state = 5;
            
			// The article list is created once and reused; later opens clear its rows first.
			if(articleList == null) 
				articleList = new ArticleListForm(stock);
            else
                articleList.deleteAll();
			
			// The selected row index reads the vector directly, since rows and entries are kept
			// aligned.
			StringPair read = (StringPair)feeds.elementAt(feedList.getSelectedIndex());
			String url = read.getSecond();
            
			articleList.loadFeed(url);
			return;
		}
		
		if(c == backCommand)
		{
			try{
				// The store is closed on leaving, so the next construction or rebuild starts from
				// a closed store.
				closeStore(store);
			}
			catch(Exception e)
			{
				stock.errorScreen.errorType = 0;
	            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
			}
			
			stock.display.setCurrent(stock.mainScreen);
			return;
		}
		
		if(c == addCommand)
		{
			stock.display.setCurrent(addForm);
			return;
		}
			
		
		if(c == editCommand){
			
			// Fields and index are filled only when a feed is present, so the form has a selected
			// entry to edit.
			if(feedList.size() > 0){
				int index = feedList.getSelectedIndex();
				StringPair temp = (StringPair)feeds.elementAt(index);
				String title = temp.getFirst();
				String url = temp.getSecond();
				
				editForm.setFeedTitle(title);
				editForm.setUrl(url);
				editForm.setIndex(index);
				stock.display.setCurrent(editForm);
			}
			stock.display.setCurrent(editForm);
			return;
		}
		
		if(c == deleteCommand){
			
			if(feedList.size() > 0)
	    	{
	            // The row and the vector entry go at the same index, then storage is rebuilt from
	            // the shortened vector.
	            int index = feedList.getSelectedIndex();
	            feedList.delete(index);
	            feeds.removeElementAt(index);
	            try{
	                closeStore(store);
	                deleteStore(storeName);
	                store = openStore(storeName);
	                saveFeeds();
	            }
	            catch(Exception e){
	            	stock.errorScreen.errorType = 5;
		            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
	            }
	    	}
			else{
	            // With an empty list there is nothing to delete, so the storage error message is
	            // shown instead.
	            stock.errorScreen.errorType = 5;
	            stock.errorScreen.showMessage(stock.localStorageErrorMsg);
	        }
	    }
	}
}

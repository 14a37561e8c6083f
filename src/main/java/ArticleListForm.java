/*
 * Shows the headlines of one feed as an implicit list and keeps four vectors (titles, links,
 * descriptions, dates) whose element i belongs to list row i. loadFeed empties the vectors and
 * rows, then creates a FeedFetcher that is given this form and starts it; loadFeed itself appends
 * nothing. addItem is the single entry that adds one article to all four vectors and the list
 * together. Choosing an entry copies the four strings at the selected index into the shared detail
 * screen and shows it, and any other command returns to the feed list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ArticleListForm extends List implements CommandListener {

	private Command backCommand, openCommand;

	private MStock stock;
	private Vector titles, links,descriptions,dates;
	
	public ArticleListForm(MStock stock) {
		super(stock.financeHeadlineTitle, List.IMPLICIT);
		this.stock = stock;
		
		// Wrapping lets long headlines show in full instead of being cut at the screen edge.
		this.setFitPolicy(List.TEXT_WRAP_ON);
		
		backCommand = new Command(this.stock.backLabel, Command.BACK, 1);
		openCommand = new Command(this.stock.openLabel,Command.SCREEN,2);
		
		this.addCommand(backCommand);
		this.addCommand(openCommand);
		this.setCommandListener(this);		
		
		try
		{
			// The shared item icon is loaded here; if loading fails, items are appended with
			// whatever articleImage already holds.
			stock.articleImage = Image.createImage("/Article.png");
		}
		catch(Exception e)//if input or output fail
		{
			System.out.println("Ouch.., ErrorForm Create Image Error...");
		}
		
		titles = new Vector();
		links = new Vector();
		descriptions = new Vector();
		dates = new Vector();
	}
	
	protected final void loadFeed(String url)
	{
		// All four vectors and the rows are cleared together so indexes stay aligned for the next
		// feed.
		titles.removeAllElements();
		links.removeAllElements();
		descriptions.removeAllElements();
		dates.removeAllElements();
		
		// Rows are removed one at a time from index 0 until the list is empty.
		while(this.size() > 0)
			this.delete(0);
		
		FeedFetcher fetcher = new FeedFetcher(stock, url, this);
		
		fetcher.start();
	}
	
	/**
	 * Fills all four vectors before appending the row, so the new row's index matches the new
	 * element in each vector.
	 */
	public final void addItem(String title, String link, String description, String date)
	{
		titles.addElement(title);
		links.addElement(link);
		descriptions.addElement(description);
		dates.addElement(date);
		this.append(title, stock.articleImage);
	}

	public final void commandAction(Command c, Displayable d) {
		
		if (c == List.SELECT_COMMAND || c == openCommand) {
			
			// An empty list, such as a feed without items, has no article to open.
			if(this.size() == 0)
				return;
			// The detail screen is created on first open and reused after that.
			if(stock.detailScreen == null)
				stock.detailScreen = new DetailForm(stock);
			
			
			// The same selected index reads all four vectors, which relies on addItem having kept
			// them in step with the rows.
			String title = (String)titles.elementAt(this.getSelectedIndex());
			stock.detailScreen.setTitleText(title + '\n');
			stock.detailScreen.ticker.setString(title);
			
			String link = (String)links.elementAt(this.getSelectedIndex());
			stock.detailScreen.setInfoText('\n'+link);
			
			String description = (String)descriptions.elementAt(this.getSelectedIndex());
			stock.detailScreen.setLink(description);
			
			String date = (String)dates.elementAt(this.getSelectedIndex());
			stock.detailScreen.setImageUrl(date);
			
			stock.display.setCurrent(stock.detailScreen);
			return;
		}
		
		// Any command other than open, such as back, leaves for the feed list.
		stock.display.setCurrent(stock.rssScreen.feedList);
	}

}

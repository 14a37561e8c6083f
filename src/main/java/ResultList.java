/*
 * Lists news headlines under a ticker and opens the link of the chosen one. refresh empties the
 * list and its data, then starts a FeedLoader that is given this list. addEntry keeps three
 * parallel vectors aligned with the list rows, so a row's index picks its link.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * Methods and fields for the news result list.
 */
public final class ResultList extends List implements CommandListener
{
private MStock stock;

// titles, subtitles and links of the listed entries
private Vector titles;
private Vector subtitles;
private Vector urls;

// ticker shown above the list
public Ticker ticker;

// command references
private Command backCommand;
private Command openCommand;

public ResultList(MStock s)
{
super(s.headlinesTitle,List.IMPLICIT);
stock=s;
// One-line mode turns wrapping off, so each headline stays on a single row.
if(!stock.oneLineMode)
{
setFitPolicy(List.TEXT_WRAP_ON);
}
else
{
setFitPolicy(List.TEXT_WRAP_OFF);
}
backCommand=new Command(stock.backLabel, Command.BACK, 1);
openCommand=new Command(stock.readLabel, Command.SCREEN, 2);
addCommand(backCommand);
addCommand(openCommand);
setCommandListener(this);
   
titles=new Vector();
subtitles=new Vector();
urls=new Vector();   

ticker=new Ticker("");
setTicker(ticker);

}

protected final void refresh(String url)
{
titles.removeAllElements();
subtitles.removeAllElements();
urls.removeAllElements();
while (size()>0) delete(0);
FeedLoader loader = new FeedLoader(stock, url, this);
loader.start();
}

public final void addEntry(String title,String subtitle,String url)
{
titles.addElement(title);
subtitles.addElement(subtitle);
urls.addElement(url);

append(title,stock.rssTitleImage);
}

public final void commandAction(Command c, Displayable d)
{
if ((c==List.SELECT_COMMAND) || (c==openCommand))
{
// An empty list has no headline to open.
if (size()==0) return;
String url;
// The selected row index is valid for urls because addEntry appends to the vectors and to the list
// together.
url=(String)urls.elementAt(getSelectedIndex());
// An empty link is skipped, and a failed platform request is ignored.
if (!"".equals(url))
{
try
{
stock.platformRequest(url);
}
catch (javax.microedition.io.ConnectionNotFoundException e)
{
  // do nothing!
 }
}
}
else	{
 // Any other command, here back, returns to the quote screen's list.
 stock.display.setCurrent(stock.quoteScreen.quoteList);
}
}

}

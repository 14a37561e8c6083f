/*
 * Waiting screen: a centered wait image on its own line and a text line. showResult sets the text
 * and makes the screen current. Callers set the public state beforehand so the back command
 * returns to the screen they came from.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public final class ResultForm extends Form implements CommandListener{
	private MStock owner;
	private Command backCommand;
	private StringItem resultText;
	
	public int state=0; // screen the back command returns to:
	// 1 chart list
	// 2 quote list
	// 3 rss list
	// 4 article detail screen
	// 5 rss item
	// anything else: main screen
	
	public ResultForm(MStock o){
		super("MobFinance");
		owner=o;
		backCommand=new Command(owner.backLabel,Command.BACK,2);
		
		this.append(" ");
		ImageItem work=new ImageItem(null,owner.waitImage,ImageItem.LAYOUT_CENTER|ImageItem.LAYOUT_NEWLINE_BEFORE|ImageItem.LAYOUT_NEWLINE_AFTER,null);
		this.append(work);
		
		resultText=new StringItem(null,"");
		this.append(resultText);
		
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}
	public void commandAction(Command c,Displayable d){
		if(c==backCommand){
			// Each matching branch breaks out of the labelled block, so the main screen is shown
			// only when state is none of 1 to 5, such as the default 0.
			SWITCH:{
				if(state==1){
					owner.display.setCurrent(owner.chartListScreen.chartList);
					break SWITCH;
				}
				if(state==2){
					owner.display.setCurrent(owner.quoteScreen.quoteList);
					break SWITCH;
				}
				if(state==3){
					owner.display.setCurrent(owner.rssScreen.articleList);
					break SWITCH;
				}
				if(state==4){
					owner.display.setCurrent(owner.detailScreen);
					break SWITCH;
				}
				if(state==5){
					owner.display.setCurrent(owner.rssScreen.feedList);
					break SWITCH;
				}
				owner.display.setCurrent(owner.mainScreen);
			}
		}
	}
	/**
	 * The state is not reset here, so a value stays in force until a caller changes it.
	 */
	public void showResult(String s){
		resultText.setText(s);
		owner.display.setCurrent(this);
	}
}

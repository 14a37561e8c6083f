/*
 * Shows one news article: a bold, underlined title item styled as a hyperlink, an info text item
 * and a ticker, with commands to go back to the article list, open the article link, and download
 * the article's image. The owner fills the screen through the setters before showing it. Opening
 * the link hands the URL to the platform, and a failure goes to the shared error screen with type
 * 6. The image download first puts up the shared waiting screen, then starts an ImageDownloader
 * for the stored URL.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

public final class DetailForm extends Form implements CommandListener {
	private String link="";
	private String imageUrl;
	private MStock owner;
	private Font font;
	private Command backCommand;
	private Command linkCommand;
	private Command imageCommand;
	public Ticker ticker;
	private ImageDownloader imgLoader;
	private StringItem infoText;
	private StringItem titleText;
	
	public DetailForm(MStock o) {
		super(o.newsBriefingTitle);
		owner=o;
		backCommand=new Command(owner.backLabel, Command.BACK,1);
		this.addCommand(backCommand);
		
		linkCommand=new Command(owner.readLabel,Command.OK,2);
		this.addCommand(linkCommand);
		
		imageCommand=new Command(owner.downloadPhotoLabel,Command.OK,3);
		this.addCommand(imageCommand);
		
		this.setCommandListener(this);
		
		font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD|Font.STYLE_UNDERLINED,Font.SIZE_MEDIUM);
		infoText=new StringItem("","");
		titleText=new StringItem("","",Item.HYPERLINK);
		titleText.setFont(font);
		this.append(titleText);
		this.append(infoText);
		
		ticker=new Ticker("");
		this.setTicker(ticker);
	}
	protected final void setInfoText(final String s){
		infoText.setText(s);
	}
	protected final void setTitleText(final String s){
		titleText.setText(s);
	}
	protected final void setLink(final String s){
		link=s;
	}
	protected final void setImageUrl(final String s){
		imageUrl=s;
		// The check is case-sensitive, so "photo.JPG" removes the command. The constructor adds
		// the image command, so it stays visible until this setter is first called.
		if(imageUrl.endsWith("jpg")||imageUrl.endsWith("gif")||imageUrl.endsWith("png")){
			this.addCommand(imageCommand);
		}else{
			this.removeCommand(imageCommand);
		}
	}
	public void commandAction(Command c, Displayable d) {
		if(c==backCommand){
			owner.display.setCurrent(owner.rssScreen.articleList);
		}else if(c==linkCommand){
			if(link!=""){
				try{
					// platformRequest passes the URL to the device. If no handler is found, it
					// throws ConnectionNotFoundException, which shows the interrupted message.
					owner.platformRequest(link);
				}catch(ConnectionNotFoundException ex){
					owner.errorScreen.errorType=6;
					owner.errorScreen.showMessage(owner.interruptedMsg);
				}
			}
		}else if(c==imageCommand){
			if(imageUrl!=null){
				// The chart screen is created only on first use. Its mode is set to 1 before the
				// download starts.
				if(owner.chartScreen == null) owner.chartScreen = new ChartCanvas(owner);
				owner.chartScreen.mode=1;
				// In ResultForm, state 4 makes the back command return to the detail screen.
				owner.headlineScreen.state=4;
				owner.headlineScreen.showResult(owner.downloadingChartMsg);
				imgLoader=new ImageDownloader(owner,imageUrl);
				imgLoader.startDownload();
			}else{
				owner.errorScreen.errorType=6;
				owner.errorScreen.showMessage(owner.interruptedMsg+" Image's link is null");
			}
		}
	}
}

/*
 * Builds a fixed about screen with a logo, version lines and a hyperlink, and handles its
 * commands. Back returns to the main screen. The visit command, chosen from the form menu or as
 * the link's default command, ends in the item handler, which asks the platform to open the vendor
 * page.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * Methods and fields for the about form.
 */

public final class AboutForm extends Form implements CommandListener, ItemCommandListener
{
private MStock stock;


// command references
private Command backCommand;
private Command visitCommand;

private StringItem linkItem;

public AboutForm(MStock s)
{
super(s.aboutTitle);
stock=s;

backCommand=new Command(stock.backLabel, Command.BACK, 1);
visitCommand=new Command("Visit AppVendor", Command.ITEM, 2);
append(new ImageItem(null,stock.topImage,ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER,null));
append("MobFinance Worldwide Edition v3.3\n");
append("\nDesigned for Demo Trial\n");
append("\nProduct of AppVendor\n"+
 "-Expedite your mobile life!-\n\n");

 linkItem=new StringItem(null,"http://www.appvendor.example",StringItem.HYPERLINK);
 linkItem.setItemCommandListener(this);
 // Making visit the link's default command lets selecting the link trigger it directly.
 linkItem.setDefaultCommand(visitCommand);
 append(linkItem);
 
   addCommand(backCommand);
   addCommand(visitCommand);
   setCommandListener(this);
}

public final void commandAction(Command c, Displayable d)
{
   if (c==backCommand)
   {
   stock.display.setCurrent(stock.mainScreen);
   }
   else if (c==visitCommand)
   {
   // Passes the link item to the item handler so both paths share one request.
   commandAction(c, linkItem);
   }
}

public final void commandAction(Command c, Item i)
{
if (c==visitCommand ||i==linkItem)
{
try
{
stock.platformRequest("http://www.appvendor.example");
}
catch (javax.microedition.io.ConnectionNotFoundException e)
{
// A failed platform request is reported with error type 7 and the interrupted message.
stock.errorScreen.errorType=7;
stock.errorScreen.showMessage(stock.interruptedMsg);
}
}
}
}

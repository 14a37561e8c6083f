/*
 * Lets the user stop a copy of quotes for a category from a source name to a target name.
 * startCopy builds a QuoteFetcher2, passes this object in as two of its arguments, and starts it.
 * Stop calls cancel on that worker, and any other command returns to the main screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class CopyProgressScreen implements CommandListener {

	private String				targetName;
	private String				categoryName;
	private String				sourceName;

	private MStock				appContext;
	protected Command			stopCommand;
	protected Command			backCommand;

	private QuoteFetcher2		worker;

	public CopyProgressScreen(MStock parent, String category, String source, String dest) {
		this.targetName = dest;
		this.appContext = parent;
		this.sourceName = source;
		this.categoryName = category;

		this.stopCommand = new Command("Stop", Command.STOP, 1);
		this.backCommand = new Command("Back", Command.BACK, 1);
	}

	public final void startCopy() {
		this.worker = new QuoteFetcher2(this, this.appContext, this.categoryName,
				this.sourceName, this.targetName, this);
		this.worker.start();
	}

	/**
	 * worker is assigned only in startCopy, so that call must come before Stop is handled.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == this.stopCommand) {
			this.worker.cancel();
		} else {
			this.appContext.display.setCurrent(this.appContext.mainScreen);
		}
	}
}

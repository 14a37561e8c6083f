/*
 * Adds a new portfolio category after checking that the entered name is non-empty and not already
 * listed. On Save the name is inserted into the category list. An empty record store named "PF30"
 * plus the name is then created by opening and closing it. Finally the portfolio screen reloads
 * and its category list is shown again.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class NewCategoryForm extends Form implements CommandListener {

	private Command				okCommand;
	private Command				cancelCommand;

	protected TextField			nameField;

	private MStock				appContext;

	public NewCategoryForm(MStock parent) {
		super(parent.addCategoryLabel);

		this.appContext = parent;

		this.okCommand = new Command(this.appContext.saveLabel, Command.SCREEN, 1);
		this.cancelCommand = new Command(this.appContext.backLabel, Command.BACK, 2);

		// The 20-character cap keeps the derived store name at most 24 characters.
		this.nameField = new TextField(this.appContext.enterCategoryPrompt, null, 20, TextField.ANY);

		addCommand(this.okCommand);
		addCommand(this.cancelCommand);

		append(this.nameField);

		setCommandListener(this);
	}

	private RecordStore openStore(String name) {
		RecordStore recStore;
		try {
			recStore = RecordStore.openRecordStore(name, true);
			return recStore;
		} catch (Exception ex) {
			this.appContext.errorScreen.errorType = 1;
			this.appContext.errorScreen.showMessage(this.appContext.localStorageErrorMsg);
			return null;
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == this.okCommand) {
			// Set before the name is checked; only the path that creates the category clears it
			// again, just before reloadStore.
			this.appContext.portfolioScreen.editing = true;

			String name = this.nameField.getString();

			if (name.length() >= 1) {
				int i = 0;
				for (;;) {
					if (i < this.appContext.portfolioScreen.categoryNames.size()) {
						// Exact, case-sensitive comparison against every listed name; a match
						// shows an error alert for 2000 ms and then returns to this form.
						if (name.equals(this.appContext.portfolioScreen.categoryNames.elementAt(i))) {
							Alert alert = new Alert(this.appContext.errorTitle, this.appContext.categoryExistsMsg, null,
									AlertType.ERROR);
							alert.setTimeout(2000);
							this.appContext.display.setCurrent(alert, this);
							return;
						}
						i++;
						continue;
					}

					this.appContext.portfolioScreen.insertCategory(name);
					// Opening with create enabled brings the store into existence, and closing it
					// straight away leaves it empty for later quotes.
					this.appContext.portfolioScreen.currentStore = openStore("PF30" + name);

					try {
						this.appContext.portfolioScreen.currentStore.closeRecordStore();
					} catch (Exception ex) {
						this.appContext.errorScreen.errorType = 1;
						this.appContext.errorScreen.showMessage(this.appContext.localStorageErrorMsg);
					}

					this.appContext.portfolioScreen.editing = false;
					this.appContext.portfolioScreen.reloadStore();
					this.appContext.display.setCurrent(this.appContext.portfolioScreen.categoryList);
					return;
				}
			} else {
				Alert alert = new Alert("Warning", "The category name must be filled in.", null,
						AlertType.ERROR);
				alert.setTimeout(2000);
				this.appContext.display.setCurrent(alert, this);
				return;
			}
		} else {
			// Only cancel returns to the category list; other commands leave the form shown.
			if (c == this.cancelCommand) {
				this.appContext.display.setCurrent(this.appContext.portfolioScreen.categoryList);
			}
			return;
		}
	}
}

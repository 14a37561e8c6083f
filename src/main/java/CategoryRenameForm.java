/*
 * Renames a portfolio category and moves its stored quotes under the new name. The caller sets the
 * old name and the list position through setOldName and setIndex, then shows the form. On Save the
 * name is checked for being non-empty and unique, and the list entry is renamed. The old store's
 * records are then appended to a store for the new name, the old store is deleted and the
 * portfolio screen reloads. Store failures go to the shared error screen, and a failure during the
 * move renames the list entry back.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class CategoryRenameForm extends Form implements CommandListener {

	private Command		backCommand;
	private Command		okCommand;

	private TextField	nameField;

	private MStock		appContext;
	private int			categoryIndex;
	private String		oldName;

	private RecordStore	store;

	public CategoryRenameForm(MStock mStock) {
		super(mStock.editCategoryLabel);

		this.appContext = mStock;

		this.okCommand = new Command(this.appContext.saveLabel, Command.SCREEN, 1);
		this.backCommand = new Command(this.appContext.backLabel, Command.BACK, 2);

		// Input is capped at 20 characters, so a store name of "PF30" plus the name is at most 24
		// characters, within the 32-character limit MIDP sets for record store names.
		this.nameField = new TextField(this.appContext.enterCategoryPrompt, null, 20, TextField.ANY);

		addCommand(this.okCommand);
		addCommand(this.backCommand);

		append(this.nameField);

		setCommandListener(this);
	}

	/**
	 * Besides filling the field, keeps the name that identifies the source store, so it must be
	 * called before Save is chosen.
	 */
	protected final void setOldName(String oldCategoryName) {
		this.nameField.setString(oldCategoryName);
		this.oldName = oldCategoryName;
	}

	/**
	 * Position in the category list passed to renameCategory, both for the rename and for undoing
	 * it.
	 */
	protected final void setIndex(int index) {
		this.categoryIndex = index;
	}

	/**
	 * Opens the named store, creating it if it does not exist; on failure it shows the storage
	 * error and returns null.
	 */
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

	private void closeStore(RecordStore recStore) {
		try {
			recStore.closeRecordStore();
		} catch (Exception ex) {
			this.appContext.errorScreen.errorType = 1;
			this.appContext.errorScreen.showMessage(this.appContext.localStorageErrorMsg);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == this.okCommand) {
			String newName = this.nameField.getString();

			if (newName.length() >= 1) {
				int i = 0;
				for (;;) {
					// The new name is compared case-sensitively with every listed name, including
					// the one being renamed, so saving an unchanged name is rejected as already
					// existing.
					if (i < this.appContext.portfolioScreen.categoryNames.size()) {
						if (newName.equals(this.appContext.portfolioScreen.categoryNames.elementAt(i))) {
							Alert alert = new Alert(this.appContext.errorTitle, this.appContext.categoryExistsMsg, null,
									AlertType.ERROR);
							alert.setTimeout(2000);
							this.appContext.display.setCurrent(alert, this);
							return;
						}
						i++;
						continue;
					}

					// The category list is updated before the stores are touched; a failure in the
					// copy puts the old name back, whose store still holds the records.
					this.appContext.portfolioScreen.renameCategory(this.categoryIndex, newName);

					try {
						// Each category keeps its records in a store named "PF30" + category name.
						this.store = openStore("PF30" + this.oldName);
						this.appContext.portfolioScreen.currentStore = openStore("PF30" + newName);

						// Copy every record of the old store into the new one.
						RecordEnumeration bufferEnum = this.store.enumerateRecords(null, null,
								false);
						if (bufferEnum.numRecords() > 0) {
							// Copy the old store to the new store.
							for (i = 1; i <= bufferEnum.numRecords(); i++) {
								byte[] quoteData = bufferEnum.nextRecord();
								this.appContext.portfolioScreen.currentStore.addRecord(quoteData, 0,
										quoteData.length);
							}
						}

						// Close the old record store and remove it.
						closeStore(this.store);
						removeStore("PF30" + this.oldName);

						// Close the new record store.
						closeStore(this.appContext.portfolioScreen.currentStore);

						// Release the enumeration and refresh.
						bufferEnum.destroy();
						this.appContext.portfolioScreen.editing = false;
						this.appContext.portfolioScreen.reloadStore();
					} catch (Exception ex) {
						this.appContext.portfolioScreen.renameCategory(this.categoryIndex, this.oldName);
						this.appContext.errorScreen.errorType = 1;
						this.appContext.errorScreen.showMessage(this.appContext.localStorageErrorMsg);
						return;
					}

					this.appContext.display.setCurrent(this.appContext.portfolioScreen.categoryList);
					return;
				}
			} else {
				// An empty field shows an alert for 2000 ms, after which the display returns to
				// this form with its contents unchanged.
				Alert alert = new Alert("Warning", "The category name must be filled in.", null,
						AlertType.ERROR);
				alert.setTimeout(2000);
				this.appContext.display.setCurrent(alert, this);
				return;
			}
		} else {
			// Only the back command leaves the form; any other command is ignored.
			if (c == this.backCommand) {
				this.appContext.display.setCurrent(this.appContext.portfolioScreen.categoryList);
			}
			return;
		}
	}

	private void removeStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception ex) {
			this.appContext.errorScreen.errorType = 1;
			this.appContext.errorScreen.showMessage(this.appContext.localStorageErrorMsg);
		}
	}
}

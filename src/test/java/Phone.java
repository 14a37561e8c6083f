import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs MStock in MicroEmulator's headless emulator, on a fresh in-memory record store, and drives
 * its screens through their own command handlers. Network requests go to the stand-in server in
 * stubs/ through the JVM's proxy setting.
 */
public final class Phone {
    /** Addresses the MIDlet asked the device to open with platformRequest. */
    static final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
    static FinanceStub stub;
    MStock app;

    static {
        // The emulator reports a platformRequest as a message holding this prefix, and the text
        // after it is the address.
        Message.addListener((level, title, text, error) -> {
            String prefix = "handle the following URL:";
            if (text != null && text.indexOf(prefix) != -1)
                opened.add(text.substring(text.indexOf(prefix) + prefix.length()).trim());
        });
    }

    /** Starts the stand-in server once for this JVM and points the JVM's proxy at it. */
    static int stub() throws Exception {
        if (stub == null) {
            // This runs once per JVM; later calls reuse the same server and port.
            stub = FinanceStub.start(new File("stubs/data"), 0);
            // These properties send the JVM's HTTP connections through the local server.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(stub.port()));
        }
        return stub.port();
    }

    /** Starts MStock in a new emulator, with an empty record store. */
    static Phone start() throws Exception {
        // The system class loader makes MStock the same class the tests see, so the casts to
        // MStock in started work.
        Headless.main(new String[] {"--usesystemclassloader", "MStock"});
        return started(null);
    }

    /** Starts MStock on a record store that holds just the given records. */
    static Phone startWith(String[][] stores) throws Exception {
        Phone phone = start();
        // The app is started and stopped once so the stores can be replaced before the run the
        // test uses.
        phone.exit();
        for (String name : RecordStore.listRecordStores()) RecordStore.deleteRecordStore(name);
        for (String[] store : stores) write(store[0], store[1]);
        return phone.restart();
    }

    private static Phone started(MStock before) throws Exception {
        Phone phone = new Phone();
        // This polls up to 10 seconds (200 x 50 ms) for an MStock other than before that has put
        // up a screen.
        for (int i = 0; i < 200; i++) {
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof MStock && midlet != before && ((MStock) midlet).display.getCurrent() != null) {
                phone.app = (MStock) midlet;
                return phone;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("MStock did not start");
    }

    /** Ends this MIDlet through its Exit command and starts a new one on the same record store. */
    Phone restart() throws Exception {
        // exit clears the screen, so a null screen means this MIDlet is already stopped and is not
        // stopped twice.
        if (app.display.getCurrent() != null) exit();
        // The emulator's Common instance is private; reflection reaches it to launch the new
        // MIDlet.
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((Common) instance.get(null)).initMIDlet(true);
        return started(app);
    }

    void exit() throws Exception {
        app.destroyApp(true);
        // A null current screen is what restart takes as a stopped MIDlet.
        app.display.setCurrent(null);
    }

    /** Adds one writeUTF record to the named store. */
    static void write(String storeName, String text) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // This is the same encoding the app reads back with readUTF.
        new java.io.DataOutputStream(bytes).writeUTF(text);
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    /**
     * The writeUTF text of every record in the named store, in record id order. A store that the
     * app holds open stays open.
     */
    static List<String> read(String storeName) throws Exception {
        List<String> texts = new ArrayList<String>();
        Field stores = org.microemu.util.MemoryRecordStoreManager.class.getDeclaredField("recordStores");
        stores.setAccessible(true);
        Object held = ((java.util.Hashtable<?, ?>) stores.get(MIDletBridge.getRecordStoreManager())).get(storeName);
        // This notes whether the app already holds the store open before it is opened here.
        boolean open = held != null && ((org.microemu.util.RecordStoreImpl) held).isOpen();
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        // Deleted ids throw InvalidRecordIDException and are skipped.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            try {
                texts.add(new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(id))).readUTF());
            } catch (javax.microedition.rms.InvalidRecordIDException deleted) {
            }
        }
        // Only a store opened here is closed, so the app's handle stays usable.
        if (!open) store.closeRecordStore();
        return texts;
    }

    Displayable current() {
        return app.display.getCurrent();
    }

    /** Title and every string the current screen shows. */
    String text() {
        Displayable d = current();
        if (d == null) return "";
        // The title comes first, then one line per list row or form item, so expected text can
        // span rows with "\n".
        StringBuilder text = new StringBuilder(String.valueOf(d.getTitle()));
        if (d instanceof Alert) text.append('\n').append(((Alert) d).getString());
        if (d instanceof javax.microedition.lcdui.List) {
            javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) d;
            for (int i = 0; i < list.size(); i++) text.append('\n').append(list.getString(i));
        }
        if (d instanceof Form) {
            Form form = (Form) d;
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                text.append('\n').append(item.getLabel() == null ? "" : item.getLabel());
                if (item instanceof StringItem) text.append(((StringItem) item).getText());
                if (item instanceof TextField) text.append(((TextField) item).getString());
                if (item instanceof ChoiceGroup) {
                    ChoiceGroup group = (ChoiceGroup) item;
                    text.append(group.getString(group.getSelectedIndex()));
                }
            }
        }
        return text.toString();
    }

    /** Waits until the screen shows the text, and returns what it shows. */
    String waitFor(String expected) throws Exception {
        // The loop waits up to 15 seconds (300 x 50 ms) and matches any substring of the whole
        // text.
        for (int i = 0; i < 300; i++) {
            String shown = text();
            if (shown.indexOf(expected) != -1) return shown;
            Thread.sleep(50);
        }
        throw new AssertionError("screen never showed \"" + expected + "\"; it shows:\n" + text());
    }

    /** Waits until the given screen is shown. */
    void waitFor(Displayable screen) throws Exception {
        for (int i = 0; i < 300 && current() != screen; i++) Thread.sleep(50);
        if (current() != screen) throw new AssertionError("screen never came; it shows:\n" + text());
    }

    private static Object call(Object target, Class<?> type, String name) throws Exception {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    /** Waits for a screen with the command, then runs the command through its listener. */
    void press(String label) throws Exception {
        for (int i = 0; i < 300; i++) {
            Displayable d = current();
            // While an Alert shows, its commands are not searched; the loop waits for it to go.
            if (d != null && !(d instanceof Alert)) {
                // getCommands and getCommandListener are not public on Displayable, so they are
                // called through reflection. The command runs on the test thread.
                for (Object c : (Vector<?>) call(d, Displayable.class, "getCommands")) {
                    if (((Command) c).getLabel().equals(label)) {
                        ((CommandListener) call(d, Displayable.class, "getCommandListener")).commandAction((Command) c, d);
                        settle(d);
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no command \"" + label + "\" on:\n" + text());
    }

    /** Selects a row of the current list, as the device's select key does. */
    void select(int row) throws Exception {
        javax.microedition.lcdui.List list = list();
        // This does what an implicit list does on the select key: set the row, then send
        // SELECT_COMMAND.
        list.setSelectedIndex(row, true);
        ((CommandListener) call(list, Displayable.class, "getCommandListener")).commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
        settle(list);
    }

    /** Gives a screen change that the command asked for up to a second to take place. */
    private void settle(Displayable before) throws InterruptedException {
        // It returns after 1 second even if the screen never changes, as for a command that stays
        // on its screen.
        for (int i = 0; i < 20 && current() == before; i++) Thread.sleep(50);
    }

    /** Highlights a row of the current list without selecting it. */
    void highlight(int row) throws Exception {
        // No command is sent, so a later press acts on this row.
        list().setSelectedIndex(row, true);
    }

    /** Waits for a list screen. */
    private javax.microedition.lcdui.List list() throws Exception {
        for (int i = 0; i < 300 && !(current() instanceof javax.microedition.lcdui.List); i++) Thread.sleep(50);
        if (current() instanceof javax.microedition.lcdui.List) return (javax.microedition.lcdui.List) current();
        throw new AssertionError("no list; the screen shows:\n" + text());
    }

    /** Sets the form item at index: text fields take the text, choice groups the index. */
    void fill(int index, String value) {
        Form form = (Form) current();
        Item item = form.get(index);
        if (item instanceof TextField) ((TextField) item).setString(value);
        // A choice group takes a row index; "2" selects the third entry.
        if (item instanceof ChoiceGroup) ((ChoiceGroup) item).setSelectedIndex(Integer.parseInt(value), true);
        // A date field takes epoch milliseconds as text.
        if (item instanceof DateField) ((DateField) item).setDate(new java.util.Date(Long.parseLong(value)));
        try {
            // The form's listener field is private in the emulator. Calling it mirrors the notice
            // a device sends when the user edits an item.
            Field listener = Form.class.getDeclaredField("itemStateListener");
            listener.setAccessible(true);
            if (listener.get(form) != null) ((ItemStateListener) listener.get(form)).itemStateChanged(item);
        } catch (ReflectiveOperationException noListener) {
            throw new AssertionError(noListener);
        }
    }
}

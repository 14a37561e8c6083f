/*
 * Gives the device a stored user id and unlocks the app when a matching registration key is
 * entered. The constructor opens the store named by stock.regUidKey into stock.cacheStore. If that
 * store has no records, it generates an id of nine digits, a hyphen and four digits and writes it
 * as one UTF record; otherwise it reads the first record back. The id is shown read-only above an
 * editable key field. On a matching key, the usage-counter store is recreated and seeded through
 * stock.saveCounter, and a 2-second alert leads back to the main screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/** 
 *  Registration form: shows the generated user id and checks the entered registration key.
 */
public final class ActivationForm extends Form implements CommandListener {
    private TextField codeField;
    private TextField inputField;
    private Command activateCommand;
    private Command exitCommand;
    private MStock stock;
    /**
     * Keeps "NA" when loading the stored id fails, and "NA" can never pass the 14-character check
     * in commandAction.
     */
    private String code = "NA";
    /**
     * loadCode reads record 1 into this buffer. A 14-character id written by writeUTF takes 16
     * bytes (a 2-byte length plus 14 chars), which fits in 30.
     */
    private byte[] recordBuffer;

    public ActivationForm(MStock midlet) {
        super(midlet.registerLabel);
        stock = midlet;
        exitCommand = new Command(stock.exitLabel, Command.EXIT, 1);
        activateCommand = new Command(stock.registerLabel, Command.SCREEN, 2);

        int count = 0;
        // scope returns null if the store cannot be opened. getNumRecords then throws, the
        // exception is caught and count stays 0, so a new id is generated; its save also fails
        // quietly inside save.
        stock.cacheStore = scope(stock.regUidKey);

        try {
            count = stock.cacheStore.getNumRecords();
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        if (count < 1) {
            long id1 = 0L;
            long id2 = 0L;

            // The remainder modulo 1000000000 has at most nine digits, so only results below
            // 100000000 cause another draw. Example: -123456789 becomes 123456789 and ends the
            // loop.
            while (Long.toString(id1).length() != 9) {
                id1 = Math.abs(new Random(System.currentTimeMillis()).nextInt() % 1000000000L);
            }

            // Same scheme for the four-digit suffix. The seed is offset by 12345 so it differs
            // from the first loop's seed within the same millisecond. Example: a draw of 512 loops
            // again, while -7321 gives 7321.
            while (Long.toString(id2).length() != 4) {
                id2 = Math.abs(new Random(System.currentTimeMillis() + 12345L).nextInt() % 10000L);
            }
            // Example result: 123456789-4321, exactly 14 characters, the length commandAction
            // requires.
            code = new StringBuffer().append(Long.toString(id1)).append("-").append(Long.toString(id2)).toString();
            save(code);
        } else {
            recordBuffer = new byte[30];
            code = loadCode();
        }
        //close
        try {
            // commandAction works only from the in-memory code, so the store is not needed after
            // this point.
            stock.cacheStore.closeRecordStore();
        } catch (Exception e) {
        }
        // A maximum size of 20 leaves room for the 14-character id.
        codeField = new TextField(stock.userIdLabel, code, 20, TextField.UNEDITABLE);
        inputField = new TextField(stock.regKeyLabel, null, 20, TextField.ANY);

        addCommand(activateCommand);
        addCommand(exitCommand);
        append(codeField);
        append(inputField);

        setCommandListener(this);
    }

    // checks that the key letter matches the digit of the user id
    private static boolean compareKeys(String digit, String letter) {
        if (digit.equals("0")) {
            if (!letter.equals("D")) return false;
            return true;
        }
        if (digit.equals("1")) {
            if (!letter.equals("F")) return false;
            return true;
        }
        if (digit.equals("2")) {
            if (!letter.equals("H")) return false;
            return true;
        }
        if (digit.equals("3")) {
            if (!letter.equals("K")) return false;
            return true;
        }
        if (digit.equals("4")) {
            if (!letter.equals("P")) return false;
            return true;
        }
        if (digit.equals("5")) {
            if (!letter.equals("Q")) return false;
            return true;
        }
        if (digit.equals("6")) {
            if (!letter.equals("T")) return false;
            return true;
        }
        if (digit.equals("7")) {
            if (!letter.equals("W")) return false;
            return true;
        }
        if (digit.equals("8")) {
            if (!letter.equals("Z")) return false;
            return true;
        }
        if (digit.equals("9")) {
            if (!letter.equals("L")) return false;
            return true;
        }
        // Reached only for an argument outside 0 to 9. The indexes commandAction passes all fall
        // on digits of the id, so this branch is not hit from there.
        return true;
    }

    /**
     * Opens the named store, creating it if absent. Any failure yields null rather than an
     * exception, so callers must cope with null.
     */
    private static RecordStore scope(String key_id) {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore(key_id, true);
        } catch (Exception e) {
            rs = null;
        }
        return rs;
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == activateCommand) {
            String key = inputField.getString();
            // The length test on both strings keeps every substring in range. Only indexes 1, 3,
            // 4, 8 and 12 are compared, and all other key characters are free. Example: for id
            // 123456789-4321, index 1 holds 2, so the key needs H at index 1.
            if (code.length() == 14 && key.length() == 14
                    && compareKeys(code.substring(1, 2), key.substring(1, 2))
                    && compareKeys(code.substring(3, 4), key.substring(3, 4))
                    && compareKeys(code.substring(4, 5), key.substring(4, 5))
                    && compareKeys(code.substring(8, 9), key.substring(8, 9))
                    && compareKeys(code.substring(12, 13), key.substring(12, 13))) {
                recordBuffer = new byte[30];
                int size = 0;
                // counter must be reset
                final String name = stock.useTimeStoreName;

                try {
                    // A failed delete, for example when the store does not exist yet, is ignored
                    // so the fresh store below is still created.
                    RecordStore.deleteRecordStore(name);
                } catch (Exception e) {
                }
                // Opened with create enabled, so saveCounter writes into an empty store.
                stock.counterStore = scope(stock.useTimeStoreName);
                //code value  1000

                String k = Integer.toString(1000);

                stock.saveCounter(k);

                //show OK ->to main stream
                Alert alert3 = new Alert(stock.successMsg, stock.thanksMsg, null, AlertType.INFO);
                alert3.setTimeout(2000);
                stock.mainScreen.removeCommand(stock.mainScreen.watchlistCommand);

                // The alert shows for 2 seconds, then the main screen, now without the watchlist
                // command, becomes current.
                stock.display.setCurrent(alert3, stock.mainScreen);
            } else {
                Alert alert2 = new Alert(stock.failText, stock.invalidCodeMsg, null, AlertType.INFO);
                alert2.setTimeout(2000);
                // The form itself is the next screen, so the user can retry the key.
                stock.display.setCurrent(alert2, this);
            }
        } else if (c == exitCommand) {
            try {
                // If destroyApp throws, for example because it refuses with false, the exception
                // is swallowed and notifyDestroyed is skipped.
                stock.destroyApp(false);
                stock.notifyDestroyed();
            } catch (Exception ex) {
            }
        }
    }

    private String loadCode() {
        String result = "NA";

        try {
            ByteArrayInputStream bais=new ByteArrayInputStream(recordBuffer);
            
            DataInputStream dis=new DataInputStream(bais);
    
            // The stream above wraps this same array, so readUTF sees the bytes getRecord just
            // copied in, even though the stream was created first.
            stock.cacheStore.getRecord(1, recordBuffer, 0);

            // readUTF reads the 2-byte length written by save, then that many bytes; the rest of
            // the buffer is ignored.
            result = dis.readUTF();
            bais.close();
            dis.close();            
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return result;
    }

    private void save(String result) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            
            dos.writeUTF(result);
            dos.flush();
            byte[] data = baos.toByteArray();
            // Appended as a new record. In an empty store it gets id 1, which loadCode later
            // reads.
            stock.cacheStore.addRecord(data, 0, data.length);
            baos.close();
            dos.close();            
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}

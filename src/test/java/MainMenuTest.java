/*
 * Checks the About screen and its link, Symbol Lookup from the main screen and the category list,
 * and that Exit ends the MIDlet and closes the quote and chart record stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 11-13: About, Symbol Lookup and Exit. */
public class MainMenuTest {
    private static String openedAfter(Phone phone) throws Exception {
        // Waits up to two seconds, then takes the oldest address so each call consumes one; remove
        // throws when none arrived.
        for (int i = 0; i < 40 && Phone.opened.isEmpty(); i++) Thread.sleep(50);
        return Phone.opened.remove(0);
    }

    @Test
    public void aboutAndItsVendorLink() throws Exception {
        Phone phone = Phone.start();
        phone.press("About");
        assertTrue(phone.waitFor("About").contains("Worldwide Edition v3.3"));
        phone.press("Visit AppVendor");
        assertEquals("http://www.appvendor.example", openedAfter(phone));
    }

    @Test
    public void symbolLookupFromMainScreenAndCategoryList() throws Exception {
        Phone phone = Phone.start();
        phone.press("Symbol Lookup");
        assertEquals("http://finance.yahoo.com/lookup", openedAfter(phone));
        phone.press("My Portfolios");
        phone.press("Symbol Lookup");
        assertEquals("http://finance.yahoo.com/lookup", openedAfter(phone));
    }

    @Test
    public void exitClosesTheStoresAndEndsTheMidlet() throws Exception {
        Phone.stub();
        Phone phone = Phone.start();
        // Fills the symbol and a choice item, then opens a quote and its daily chart so both
        // stores are in use before Exit.
        phone.fill(1, "ibm");
        phone.fill(2, "2");
        phone.press("Quote");
        phone.press("Daily Chart");
        phone.waitFor(phone.app.chartScreen);
        phone.press("Back");
        phone.press("Back");
        phone.press("Exit");
        assertNotSame(phone.app, MIDletBridge.getCurrentMIDlet());
        for (javax.microedition.rms.RecordStore store : new javax.microedition.rms.RecordStore[] {phone.app.quoteScreen.store, phone.app.chartScreen.recordStore}) {
            try {
                // getNumRecords throws RecordStoreNotOpenException on a closed store, so reaching
                // the next line means it stayed open.
                store.getNumRecords();
                throw new AssertionError("store still open");
            } catch (RecordStoreNotOpenException closed) {
            }
        }
    }
}

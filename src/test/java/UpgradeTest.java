/*
 * Seeds MFVersionControl with 25 and fills the MF25 and PF25 stores, starts once, and checks the
 * copies in the MF30 and PF30 stores and on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: a start on version 2.5 data moves it into the 3.0 stores. */
public class UpgradeTest {
    @Test
    public void version25DataIsMovedIntoTheNewStores() throws Exception {
        // A saved quote record, which must come through unchanged.
        String saved = "IBM-4:00PM ET|NA|International Business Machines Corp.|126.50|4:00PM ET|Up|1.50| (1.20%)|125.00|125.40|126.45|126.55|140.00|124.90 - 127.10|88.77 - 130.93|7,123,400|9,345,000|170.53B|12.31|10.28|2.20 (1.76%)";
        Phone phone = Phone.startWith(new String[][] {
            {"MFVersionControl", "25"},
            {"MF25SymbolList", "Banks|2|N/A"},
            {"MF25SymbolList", "Watch|1|N/A"},
            {"PF25Banks", "C"},
            {"PF25Banks", "JPM"},
            {"PF25Watch", "MOT"},
            {"MF25SaveItem", saved}});
        // The version record now reads 30.
        assertEquals("[30]", Phone.read("MFVersionControl").toString());
        // Category records are copied across in their old order.
        assertEquals("[Banks|2|N/A, Watch|2|N/A]", Phone.read("MF30SymbolList").toString());
        assertEquals("[" + saved + "]", Phone.read("MF30SaveItem").toString());
        String banks = Phone.read("PF30Banks").toString();
        // Each old holding, just a symbol, becomes 0 purchase price|a date-time stamp of eight
        // digits, T and hh:mm:ss|0 shares|symbol; C and JPM may come in either order.
        assertTrue(banks, banks.matches("\\[0\\|\\d{8}T\\d\\d:\\d\\d:\\d\\d\\|0\\|(C|JPM), 0\\|.*\\|0\\|(C|JPM)\\]"));
        phone.press("My Portfolios");
        phone.waitFor("Banks (N/A)\nWatch (N/A)");
        phone.select(0);
        String shown = phone.waitFor("Portfolio List");
        // Moved holdings are listed with no shares and no prices.
        assertTrue(shown, shown.contains("C (N/A, N/A, Shrs:0, MV:N/A)") && shown.contains("JPM (N/A, N/A, Shrs:0, MV:N/A)"));
        phone.press("Back");
        phone.press("Back");
        phone.press("Saved Quote");
        phone.waitFor("Saved Quotes List\nIBM-4:00PM ET");
    }
}

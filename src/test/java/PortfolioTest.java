/*
 * Drives the app through its portfolio screens by pressing labelled commands, filling form fields
 * by index and waiting for screen text. It then checks both what is shown and the records kept in
 * MF30SymbolList and the PF30 store of each category, comparing each list of records through its
 * toString. Every test begins from the state that start() leaves: the category list is open and
 * Watch is drawn. The two helpers wrap the add forms, so a test only states its inputs and the
 * text it expects next, whether that is the updated list or a refusal.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Jobs 7 and 8: portfolio categories and the holdings of one category. */
public class PortfolioTest {
    /**
     * Some tests replace this with what restart() returns, so every later step must use the new
     * instance.
     */
    private Phone phone;

    @Before
    public void start() throws Exception {
        Phone.stub();
        phone = Phone.start();
        // Waiting for Watch makes each test begin only once the category list is on screen; the
        // list is then Quote, Technology, Watch, as the later record checks show.
        phone.press("My Portfolios");
        phone.waitFor("Watch (N/A)");
    }

    /**
     * Saves a name typed into field 0 and waits for expected, which may be the new list line or a
     * refusal message, so one helper serves both outcomes.
     */
    private void addCategory(String name, String expected) throws Exception {
        phone.press("Add");
        phone.fill(0, name);
        phone.press("Save");
        phone.waitFor(expected);
    }

    /**
     * Fields 0 to 3 of the add-symbol form take symbol, exchange code, purchase price and share
     * count, in that order.
     */
    private void addHolding(String symbol, String exchange, String price, String shares, String expected) throws Exception {
        phone.press("Add Symbol");
        phone.fill(0, symbol);
        phone.fill(1, exchange);
        phone.fill(2, price);
        phone.fill(3, shares);
        phone.press("Save");
        phone.waitFor(expected);
    }

    @Test
    public void categoriesAreAddedRenamedAndDeleted() throws Exception {
        // Energy goes in above Watch, so the list is Quote, Technology, Energy, Watch, and the
        // highlight indexes below rely on that order.
        addCategory("Energy", "Energy (N/A)\nWatch (N/A)");
        // Adding the same name again is refused with a message, after which the add form is shown
        // again.
        addCategory("Energy", "The category is already exist!");
        phone.waitFor("Add Category");
        // An empty name is refused as well.
        phone.fill(0, "");
        phone.press("Save");
        phone.waitFor("The category name must be filled in.");
        phone.press("Back");
        // Index 2 is Energy, which is renamed to Oil in place.
        phone.highlight(2);
        phone.press("Edit");
        phone.fill(0, "Oil");
        phone.press("Save");
        phone.waitFor("Oil (N/A)");
        // Index 3 is Watch, whose delete is refused.
        phone.highlight(3);
        phone.press("Delete");
        phone.waitFor("You can not delete the Watch category.");
        // Index 0 is Quote; its delete succeeds, leaving Technology, Oil and Watch.
        phone.highlight(0);
        phone.press("Delete");
        assertTrue(phone.waitFor("Portfolio Category").startsWith("Portfolio Category\nTechnology (N/A)\nOil (N/A)\nWatch (N/A)"));
        // Each record reads name|number of holdings|market value; Oil was added empty, so its
        // count is 0.
        assertEquals("[Technology|2|N/A, Oil|0|N/A, Watch|2|N/A]", Phone.read("MF30SymbolList").toString());
        // The list shown after the restart proves that the rename and the delete were stored.
        phone = phone.restart();
        phone.press("My Portfolios");
        phone.waitFor("Technology (N/A)\nOil (N/A)\nWatch (N/A)");
        phone.select(1);
        phone.waitFor("Portfolio List");
    }

    @Test
    public void holdingsAreAddedEditedUpdatedAndDeleted() throws Exception {
        // Item 1 is Technology, which holds YHOO and GOOG with no shares and no prices yet.
        phone.select(1);
        phone.waitFor("YHOO (N/A, N/A, Shrs:0, MV:N/A)\nGOOG (N/A, N/A, Shrs:0, MV:N/A)");
        // The symbol is typed in lower case and listed in upper case; price and value stay N/A
        // until a quote is fetched.
        addHolding("ibm", "2", "100", "10", "IBM (N/A, N/A, Shrs:10, MV:N/A)");
        phone.press("Update All");
        // 10 shares at 126.50 give a market value of 1,265.
        phone.waitFor("IBM (126.50, +1.50, Shrs:10, MV:1,265)");
        // IBM was added after YHOO and GOOG, so it sits at index 2.
        phone.highlight(2);
        phone.press("Edit");
        assertTrue(phone.waitFor("Profit Tracker").contains("Current price:126.50"));
        // Field 2 here is the share count: the summary then shows 20 × 126.50 = 2,530 and a profit
        // of 2,530 − 20 × 100 = 530.
        phone.fill(2, "20");
        phone.press("Update");
        assertTrue(phone.waitFor("Success!").contains("The portfolio and its current profit is updated."));
        phone.press("Back");
        phone.press("Portfolio Summary");
        assertTrue(phone.waitFor("Portfolio Summary").endsWith("Technology\nStocks held: \n3\nPortfolio Mrkt Val: \n2,530\nPortfolio Profit: \n530"));
        phone.press("Back");
        // Index 0 is YHOO; once it is deleted, GOOG heads the list.
        phone.highlight(0);
        phone.press("Delete");
        phone.waitFor("Portfolio List\nGOOG");
        phone.highlight(0);
        // Update on one highlighted line fetches only that quote, and with 0 shares the market
        // value becomes 0 instead of N/A.
        phone.press("Update");
        phone.waitFor("GOOG (529.94, -5.66, Shrs:0, MV:0)");
        phone.select(0);
        phone.waitFor("Symbol: GOOG");
        phone.press("Back");
        phone.press("Back");
        // The category line now shows the summed value: IBM at 2,530 plus GOOG at 0.
        phone.waitFor("Technology (2,530)");
        assertEquals("[Quote|2|N/A, Technology|2|2,530, Watch|2|N/A]", Phone.read("MF30SymbolList").toString());
    }

    @Test
    public void recordLayoutSurvivesAReload() throws Exception {
        phone.select(1);
        phone.waitFor("Portfolio List");
        // VOD on exchange 3, bought at 140.5, with 100 shares.
        addHolding("vod", "3", "140.5", "100", "VOD (N/A");
        phone.press("Update All");
        // 100 shares at 152.5 give 15,250.
        phone.waitFor("VOD (152.5, +150.00, Shrs:100, MV:15,250)");
        phone.press("Back");
        phone.waitFor("Technology (15,250)");
        // Element 2 is expected to be VOD's record, behind the two holdings already kept.
        String saved = Phone.read("PF30Technology").get(2);
        // The record starts with the purchase price and ends with shares and symbol, then the
        // quote fields, then market value 15250 and profit 1200, that is (152.5 − 140.5) × 100.
        assertTrue(saved, saved.startsWith("140.5|"));
        assertTrue(saved, saved.endsWith("|100|VOD|L|Vodafone Group plc |152.5|4:35PM GMT|Up|150.00| (0.99%)|151|151.2|152.4|152.6|17,000|15,050 - 15,300|11,105 - 15,890|98,120,000|120,400,000|80.47B|N/A|0.05|8.53 (5.60%)|15250|1200"));
        // Reopening the category must show the same line, and the summary profit of 1,200 matches
        // the stored 1200.
        phone.select(1);
        phone.waitFor("VOD (152.5, +150.00, Shrs:100, MV:15,250)");
        phone.press("Portfolio Summary");
        phone.waitFor("Portfolio Profit: \n1,200");
    }

    @Test
    public void addStockRefusals() throws Exception {
        // Item 0 is the Quote category, which holds ^DJI and ^IXIC.
        phone.select(0);
        phone.waitFor("Portfolio List");
        // Each refusal leaves the add form up, so Back is pressed before the next attempt.
        addHolding("", "2", "0", "0", "The symbol must be filled in.");
        phone.press("Back");
        // A symbol starting with ^ is an index; it is refused with 5 shares, though it is accepted
        // with 0 shares in a later test.
        addHolding("^ftse", "2", "0", "5", "You can not input share for an index.");
        phone.press("Back");
        addHolding("ibm", "2", "abc", "5", "The purchase price is not valid.");
        phone.press("Back");
        // 05 is refused even though it would parse as 5, so a leading zero counts as invalid.
        addHolding("ibm", "2", "10", "05", "The share number is not valid.");
        phone.press("Back");
        phone.waitFor("Portfolio List\n^DJI (N/A, N/A)\n^IXIC (N/A, N/A)");
        // None of the four attempts added a record; the Quote store still holds 2.
        assertEquals(2, Phone.read("PF30Quote").size());
    }

    @Test
    public void categoryUpdateFeedsValueAndCountBack() throws Exception {
        phone.select(0);
        // ^FTSE with 0 shares is accepted and listed without share or value fields, as the other
        // indexes are.
        addHolding("^ftse", "2", "0", "0", "^FTSE (N/A, N/A)");
        phone.press("Back");
        phone.waitFor("Portfolio Category");
        // Update on Technology turns its value from N/A into 0, since YHOO and GOOG hold no
        // shares.
        phone.highlight(1);
        phone.press("Update");
        phone.waitFor("Technology (0)");
        // Quote's count went from 2 to 3 with ^FTSE.
        assertEquals("[Quote|3|N/A, Technology|2|0, Watch|2|N/A]", Phone.read("MF30SymbolList").toString());
        phone.highlight(1);
        // Deleting Technology removes it from the list and also drops its PF30Technology record
        // store.
        phone.press("Delete");
        phone.waitFor("Portfolio Category\nQuote (N/A)\nWatch (N/A)");
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("PF30Technology"));
    }
}

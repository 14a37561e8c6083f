/*
 * Tests quote lookup from the main screen: the quote helper fills the symbol into field 1 and the
 * exchange code into field 2, presses Quote and returns the screen text once the expected text
 * appears. The expected numbers are the ones the HTTP server sends for each symbol. The tests
 * cover the two display layouts, indexes, London prices, invalid input, the saved quote and chart
 * stores, and headline feeds. Phone.startWith seeds record stores before the app starts, which is
 * how a test chooses the layout or the proxy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2-5: quote lookup, saved quotes, charts and quote headlines against the stand-in server. */
public class QuoteTest {
    /**
     * Exchange codes as typed into field 2.
     */
    private static final String NASDAQ = "2", LONDON = "3";
    private Phone phone;

    @Before
    public void start() throws Exception {
        Phone.stub();
        phone = Phone.start();
    }

    private String quote(String symbol, String exchange, String expected) throws Exception {
        phone.fill(1, symbol);
        phone.fill(2, exchange);
        phone.press("Quote");
        return phone.waitFor(expected);
    }

    @Test
    public void quoteLookupShowsTheServersValuesInTwoLines() throws Exception {
        // In the default two-line layout, each label ends its line and the value begins the next.
        String shown = quote("ibm", NASDAQ, "Last Trade");
        assertTrue(shown, shown.contains("Symbol: IBM\nExchange: \nASE/NASDAQ/NYSE\nLast Trade: \n126.50"));
        assertTrue(shown, shown.contains("Change:\n+1.50 (1.20%)"));
        assertTrue(shown, shown.contains("Div & Yield: \n2.20 (1.76%)"));
    }

    @Test
    public void oneLineModeShowsLabelAndValueInOneRow() throws Exception {
        // The settings record holds start screen|layout|language|proxy flag|host|port, and the
        // value one selects the one-line layout.
        phone = Phone.startWith(new String[][] {{"MF30Settings", "default|one|English|flase||"}});
        String shown = quote("goog", NASDAQ, "Last Trade");
        assertTrue(shown, shown.contains("Last Trade: 529.94"));
        assertTrue(shown, shown.contains("Change:-5.66 (1.06%)"));
    }

    @Test
    public void indexUnchangedPriceAndLondonPence() throws Exception {
        // An index is shown with Index and Index Value labels; ^DJI has no change, shown as 0.00
        // (0.00%).
        String shown = quote("^dji", NASDAQ, "Index Value");
        assertTrue(shown, shown.contains("Index: ^DJI"));
        assertTrue(shown, shown.contains("Index Value: \n10,471.58"));
        assertTrue(shown, shown.contains("Change: \n0.00 (0.00%)"));
        phone.press("Back");
        // London prices keep the digits they were given, 152.5 and 151, instead of being padded to
        // two decimals like 126.50.
        shown = quote("vod", LONDON, "London Stock Exchange");
        assertTrue(shown, shown.contains("Last Trade: \n152.5"));
        assertTrue(shown, shown.contains("Prev Close: \n151"));
    }

    @Test
    public void invalidSymbols() throws Exception {
        // An unknown symbol still opens the Quote Detail screen, which ends with the
        // invalid-symbol text.
        assertTrue(quote("zzzz", NASDAQ, "Quote Detail").endsWith("\nInvalid Ticker Symbol"));
        phone.press("Back");
        // An empty symbol gets a refusal message instead of a detail screen.
        quote("", NASDAQ, "Input symbol is invalid!");
    }

    @Test
    public void savedQuotes() throws Exception {
        phone.press("Saved Quote");
        phone.waitFor("No Item Saved");
        phone.press("Back");
        quote("ibm", NASDAQ, "Last Trade");
        phone.press("Save");
        phone.waitFor("The selected item is saved into local store.");
        phone.press("Back");
        quote("goog", NASDAQ, "GOOG");
        phone.press("Save");
        phone.press("Back");
        phone.press("Saved Quote");
        // The list has a title line plus one line per saved quote, each named symbol-trade time,
        // so two quotes give 3 lines.
        assertEquals(3, phone.waitFor("GOOG-4:00PM ET").split("\n").length);
        // The test does not fix the order of the two items, so IBM's index is worked out from the
        // screen text.
        phone.select(phone.text().indexOf("IBM") < phone.text().indexOf("GOOG") ? 0 : 1);
        phone.waitFor("126.50");
        phone.press("Back");
        // Two deletes empty the list, leaving only its title.
        phone.press("Delete");
        phone.press("Delete");
        assertEquals("Saved Quotes List", phone.waitFor("Saved Quotes List"));
        // Delete all, reached through Open, empties the MF30SaveItem store.
        phone.press("Open");
        phone.press("Delete all");
        phone.waitFor("All saved items is deleted.");
        assertEquals(0, Phone.read("MF30SaveItem").size());
    }

    @Test
    public void chartsAreDrawnSavedListedAndDeleted() throws Exception {
        quote("ibm", NASDAQ, "Last Trade");
        // Waiting for the chart screen before Save and again after it makes each step act on the
        // chart that is actually shown.
        for (String chart : new String[] {"Daily Chart", "5 Days Chart", "1 Year Chart"}) {
            phone.press(chart);
            phone.waitFor(phone.app.chartScreen);
            phone.press("Save");
            phone.waitFor(phone.app.chartScreen);
            phone.press("Back");
        }
        phone.press("Back");
        phone.press("Saved Chart");
        // Saved charts are named symbol-time with the period in parentheses.
        String shown = phone.waitFor("IBM-4:00PM ET (1 Year)");
        assertTrue(shown, shown.contains("IBM-4:00PM ET (Daily)") && shown.contains("IBM-4:00PM ET (5 Days)"));
        phone.select(0);
        phone.waitFor(phone.app.savedChartScreen);
        // Opening a saved chart shows its image, not an empty screen.
        assertNotNull(phone.app.savedChartScreen.chart);
        phone.press("Back");
        phone.press("Delete");
        // Leaving out the title line, two charts remain after one delete.
        assertEquals(2, phone.waitFor("Saved Chart List").split("\n").length - 1);
        phone.press("Delete");
        phone.press("Delete");
        assertEquals("Saved Chart List", phone.waitFor("Saved Chart List"));
        phone.press("Open");
        phone.press("Delete all");
        phone.waitFor("All saved items is deleted.");
    }

    @Test
    public void chartThatIsNotAvailable() throws Exception {
        // NEWCO has no chart data, so Daily Chart ends in a message instead of a chart screen.
        quote("newco", NASDAQ, "NEWCO");
        phone.press("Daily Chart");
        phone.waitFor("The Chart is not available now.");
    }

    @Test
    public void headlinesFromRssAndAtomFeeds() throws Exception {
        quote("ibm", NASDAQ, "Last Trade");
        phone.press("Headlines");
        // The list shows the feed's item titles in feed order.
        phone.waitFor("IBM outlook\nIBM wins cloud contract\nIBM raises dividend");
        phone.select(1);
        // Choosing a headline passes its link to Phone.opened, which may fill only after select
        // returns, so the loop polls for up to 40 × 50 ms = 2 s.
        for (int i = 0; i < 40 && Phone.opened.isEmpty(); i++) Thread.sleep(50);
        assertEquals("[http://finance.example/news/ibm-cloud]", Phone.opened.toString());
        phone.press("Back");
        phone.press("Back");
        quote("goog", NASDAQ, "Last Trade");
        // On GOOG's quote screen, item 0 also leads to its headlines.
        phone.select(0);
        phone.waitFor("Google at a glance\nGoogle opens new office\nGoogle search share grows");
        phone.press("Back");
        phone.press("Back");
        // SON has a quote but no headlines, so a message is shown instead of a list.
        quote("son", NASDAQ, "Last Trade");
        phone.press("Headlines");
        phone.waitFor("No headlines are available now.");
    }

    @Test
    public void headlinesThatMovedOnTheirHostThroughTheAppsProxy() throws Exception {
        phone = Phone.startWith(new String[][] {{"MF30Settings", "default|two|English|true|127.0.0.1|" + Phone.stub()}});
        // MOT's headline address has moved, so the story appears only if the app follows the new
        // location through its proxy.
        quote("mot", NASDAQ, "Last Trade");
        phone.press("Headlines");
        phone.waitFor("Top story of the day");
    }
}

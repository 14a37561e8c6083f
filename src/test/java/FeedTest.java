/*
 * Drives the Finance Headline screens against the local feed server from Phone.stub, checking feed
 * and article lists, opened links, photo downloads, requests through the app's own proxy setting,
 * and added, edited and deleted feeds surviving a restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Job 6: the finance feeds against the stand-in server. */
public class FeedTest {
    private Phone phone;

    @Before
    public void start() throws Exception {
        // The server starts first so the proxy properties exist before the app sends any request.
        Phone.stub();
        phone = Phone.start();
        phone.press("Finance Headline");
        phone.waitFor("Business Week-Investor\nCNN.com-Money Recently Published");
    }

    private void addFeed(String title, String url) throws Exception {
        phone.press("Add");
        // Item 0 is the feed title and item 1 its address.
        phone.fill(0, title);
        phone.fill(1, url);
        phone.press("Save");
    }

    @Test
    public void feedItemsOpenWithTheirLinkAndPhoto() throws Exception {
        phone.select(0);
        phone.waitFor("Investors return to stocks\nBond yields slip");
        phone.select(0);
        assertTrue(phone.waitFor("News Briefing").contains("Fund flows turn positive."));
        phone.press("Read");
        // Polls up to 40 times at 50 ms, two seconds in all, for the opened address to be
        // recorded.
        for (int i = 0; i < 40 && Phone.opened.isEmpty(); i++) Thread.sleep(50);
        assertEquals("[http://finance.example/bw/investors]", Phone.opened.toString());
        phone.press("Download photo");
        phone.waitFor(phone.app.chartScreen);
        assertEquals(0x89, phone.app.chartScreen.data[0] & 0xff);
        phone.press("Back");
        phone.press("Back");
        phone.press("Back");
        phone.highlight(4);
        phone.press("Open");
        phone.waitFor("Budget basics\nSaving for college");
        phone.press("Back");
        phone.highlight(3);
        phone.press("Open");
        phone.waitFor("Retail sales climb");
        phone.select(0);
        phone.press("Download photo");
        phone.waitFor(phone.app.chartScreen);
    }

    @Test
    public void movedAndEmptyFeedsThroughTheAppsProxy() throws Exception {
        // The store holds only this settings record, which carries the local server's port so the
        // app uses its own proxy setting.
        phone = Phone.startWith(new String[][] {{"MF30Settings", "default|two|English|true|127.0.0.1|" + Phone.stub()}});
        phone.press("Finance Headline");
        addFeed("Moved", "http://finance.yahoo.com/rss/headline?s=MOT");
        // Added feeds follow the nine built-in ones, so the first is row 9 and the next row 10.
        phone.select(9);
        phone.waitFor("Top story of the day");
        phone.press("Back");
        addFeed("Sonoco", "http://finance.yahoo.com/rss/headline?s=SON");
        phone.select(10);
        phone.waitFor(phone.app.rssScreen.articleList);
        // A feed with no items gives an empty article list, and Open there keeps that list shown.
        assertEquals(0, phone.app.rssScreen.articleList.size());
        phone.press("Open");
        assertSame(phone.app.rssScreen.articleList, phone.current());
    }

    @Test
    public void feedsAreAddedEditedAndDeletedAcrossRestarts() throws Exception {
        addFeed("Quote|page", "http://finance.yahoo.com/q?s=ibm");
        // A '|' typed in a title is shown as a space in the list.
        phone.waitFor("WSJ.com-Today's Free\nQuote page");
        phone.select(9);
        phone.waitFor("No headlines are available now.-HTML File");
        phone.press("Back");
        phone.highlight(1);
        phone.press("Edit");
        phone.fill(0, "CNN Money");
        phone.press("Save");
        phone.waitFor("Business Week-Investor\nCNN Money\n");
        phone.highlight(0);
        phone.press("Delete");
        phone.waitFor("Finance Feeds\nCNN Money\n");
        phone.press("Back");
        // restart keeps the record store, so the edit and delete must come back.
        phone = phone.restart();
        phone.press("Finance Headline");
        String shown = phone.waitFor("Finance Feeds\nCNN Money\nReuters.com-Business");
        assertTrue(shown, shown.endsWith("WSJ.com-Today's Free\nQuote page"));
        phone.select(0);
        phone.waitFor("Fed holds rates\nMarkets end higher");
        phone.press("Back");
        // Nine feeds remain and Delete acts on the highlighted first row, so nine presses empty
        // the list.
        for (int i = 0; i < 9; i++) phone.press("Delete");
        assertEquals("Finance Feeds", phone.waitFor("Finance Feeds"));
        phone.press("Open");
        assertSame(phone.app.rssScreen.feedList, phone.current());
    }
}

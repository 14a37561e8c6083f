/*
 * Checks the launch counter kept in UseTime and how the start-screen field of MF30Settings decides
 * the first screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the start on a fresh record store, and the start screen setting. */
public class StartTest {
    @Test
    public void freshStartShowsQuoteScreenAndCountsTheLaunch() throws Exception {
        Phone phone = Phone.start();
        assertSame(phone.app.mainScreen, phone.current());
        phone.press("Register");
        phone.waitFor("User id:");
        // UseTime holds one record counting launches: 1 after the first start, 2 after a restart.
        assertEquals("[1]", Phone.read("UseTime").toString());
        phone = phone.restart();
        assertEquals("[2]", Phone.read("UseTime").toString());
    }

    @Test
    public void settingsRecordWithoutSeparatorsKeepsTheDefaults() throws Exception {
        // Without any | separators, the value portfolios does not take effect and the quote main
        // screen still comes first.
        Phone phone = Phone.startWith(new String[][] {{"MF30Settings", "portfolios"}});
        phone.waitFor(phone.app.mainScreen);
    }

    @Test
    public void portfoliosSettingStartsOnCategoryList() throws Exception {
        // With portfolios as the first field, the category list is shown straight away.
        Phone phone = Phone.startWith(new String[][] {{"MF30Settings", "portfolios|two|English|flase||"}});
        assertSame(phone.app.portfolioScreen.categoryList, phone.current());
        assertTrue(phone.text().contains("Watch (N/A)"));
    }
}

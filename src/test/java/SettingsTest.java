/*
 * Checks the settings form end to end. Fields are set by index, and a choice field takes its
 * option's index as text. The record saved to MF30Settings is then compared, and a restart shows
 * the saved start screen, layout, language and proxy taking effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: the settings form, its record and what the next start makes of it. */
public class SettingsTest {
    /**
     * Option indexes for the choice fields: field 1 is the start screen, 2 the layout, 3 the
     * language and 4 the proxy.
     */
    private static final String PORTFOLIOS = "1", ONE_LINE = "0", GERMAN = "1", USE_PROXY = "1", NO_PROXY = "0";

    @Test
    public void savedSettingsApplyAtTheNextStart() throws Exception {
        String port = Integer.toString(Phone.stub());
        Phone phone = Phone.start();
        phone.press("Settings");
        assertTrue(phone.waitFor("Settings").endsWith("Proxy Setting:No proxy"));
        // Choosing Use proxy adds host and port fields, with the port defaulting to 8080; going
        // back to No proxy removes them again.
        phone.fill(4, USE_PROXY);
        assertTrue(phone.text().endsWith("Proxy Setting:Use proxy\nProxy host\nProxy port8080"));
        phone.fill(4, NO_PROXY);
        assertTrue(phone.text().endsWith("Proxy Setting:No proxy"));
        phone.fill(1, PORTFOLIOS);
        phone.fill(2, ONE_LINE);
        phone.fill(3, GERMAN);
        phone.fill(4, USE_PROXY);
        phone.fill(5, "127.0.0.1");
        phone.fill(6, port);
        phone.press("Save");
        phone.waitFor("Your settings are successfully changed");
        // Fields are stored in form order: start screen, layout, language, proxy flag, host, port.
        assertEquals("[portfolios|one|German|true|127.0.0.1|" + port + "]", Phone.read("MF30Settings").toString());

        // the stand-in is now reached through the app's own proxy setting only
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        phone = phone.restart();
        // The saved start screen takes effect at once: the category list is current.
        assertSame(phone.app.portfolioScreen.categoryList, phone.current());
        // Commands now come in German: Zurück is Back and Einstellung is Settings.
        phone.press("Zur\u00fcck");
        phone.press("Einstellung");
        assertTrue(phone.waitFor("Settings").endsWith("Set Main Screen As:Portfolio Category\nContent Display:In one line\n"
            + "Sprache einstellung:German\nProxy setting:Use proxy\nProxy host127.0.0.1\nProxy port" + port));
        phone.press("Zur\u00fcck");
        // With the JVM proxy properties cleared, this quote can arrive only through the saved
        // proxy, and it shows in one-line layout.
        phone.fill(1, "ibm");
        phone.fill(2, "2");
        phone.press("Quote");
        phone.waitFor("Last Trade: 126.50");
    }
}

/*
 * Exercises the registration form and the launch count in UseTime. A wrong key is refused and the
 * app keeps running. The thirtieth launch opens with the form, and Exit there leaves the app.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: registration form, a refused key and the 30-launch trial. */
public class TrialTest {
    @Test
    public void wrongKeyIsRefusedAndTheTrialGoesOn() throws Exception {
        Phone phone = Phone.start();
        phone.press("Register");
        // The user id is the text after User id: up to the end of its line, and must be nine
        // digits, a dash and four digits.
        String userId = phone.waitFor("User id:").split("User id:")[1].split("\n")[0];
        assertTrue(userId, userId.matches("\\d{9}-\\d{4}"));
        // A code of the right shape but the wrong value is refused.
        phone.fill(1, "123456789-1234");
        phone.press("Register");
        phone.waitFor("The registration code is invalid");
        phone.press("Back");
        phone.waitFor("Enter Symbol");
        // After a restart the count is 2 and the form shows the same user id, so the id stays the
        // same across launches.
        phone = phone.restart();
        assertEquals("[2]", Phone.read("UseTime").toString());
        phone.press("Register");
        assertTrue(phone.waitFor("User id:" + userId).contains("Reg-key:"));
    }

    @Test
    public void theThirtiethStartShowsTheActivationForm() throws Exception {
        // Seeding UseTime with 28 makes this the 29th launch, which still opens the main screen.
        Phone phone = Phone.startWith(new String[][] {{"UseTime", "28"}});
        phone.waitFor("Enter Symbol");
        assertEquals("[29]", Phone.read("UseTime").toString());
        // The next start, the 30th, opens on the registration form.
        phone = phone.restart();
        String shown = phone.waitFor("Register\nUser id:");
        assertTrue(shown, shown.contains("Reg-key:"));
        phone.fill(1, "000000000-0000");
        phone.press("Register");
        phone.waitFor("The registration code is invalid");
        phone.press("Exit");
        // Exit may finish after press returns, so the loop polls for up to 2 s until MicroEmulator
        // no longer reports this app as the current MIDlet.
        for (int i = 0; i < 40 && org.microemu.MIDletBridge.getCurrentMIDlet() == phone.app; i++) Thread.sleep(50);
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() != phone.app);
    }
}

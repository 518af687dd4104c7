/*
 * Robolectric tests of ContactActivity against a ContactsProvider registered under the contacts
 * authority. Each test inserts raw contacts with a deleted flag, starts the screen, and checks the
 * listed names and the no-data text. One test also taps a row and reads the store back to confirm
 * that the flag was cleared.
 */
package peltavel.deleteddatarecovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    ContentResolver contacts;

    @Before
    public void contactsStore() {
        // Registered before any activity starts, so the screen's resolver queries reach this
        // provider.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        contacts = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Inserts one raw contact; deleted is 1 for a contact the screen should list and 0 for one it
     * should skip.
     */
    void addContact(String name, int deleted) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        values.put(RawContacts.DELETED, deleted);
        contacts.insert(RawContacts.CONTENT_URI, values);
    }

    /**
     * Appends each item followed by ';', giving for example "Alice;Bob;", so both order and count
     * are checked in one string.
     */
    static String shown(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) names.append(list.getItemAtPosition(i)).append(';');
        return names.toString();
    }

    /** Deleted contacts are listed by name; a tap recovers one, which leaves the list. */
    @Test
    public void tapRecoversDeletedContact() {
        addContact("Bob", 1);
        addContact("Carol", 0);
        addContact("Alice", 1);
        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.contact_list);
        // Carol is not deleted, and ordering by display name puts Alice ahead of Bob even though
        // Bob was inserted first.
        assertEquals("Alice;Bob;", shown(list));
        assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());

        // Runs pending main-looper work so the list lays out its rows before getChildAt(0) is
        // used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Contact Recovered", ShadowToast.getTextOfLatestToast());
        assertEquals("Bob;", shown(list));
        // Reads the store directly to prove the tap changed the stored flag, not just the list.
        try (Cursor alice = contacts.query(RawContacts.CONTENT_URI, new String[]{RawContacts.DELETED},
                RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[]{"Alice"}, null)) {
            alice.moveToFirst();
            assertEquals(0, alice.getInt(0));
        }
    }

    @Test
    public void noDeletedContactsShowsNoData() {
        addContact("Carol", 0);
        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // With no deleted rows the adapter is empty, so the count is 0.
        assertEquals(0, ((ListView) screen.findViewById(R.id.contact_list)).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());
    }
}

/*
 * Queries the contacts provider for raw contacts whose DELETED flag is 1, ordered by primary
 * display name, and lists their names. Names and row ids are gathered side by side, so list
 * position i maps to contactIds[i]. Tapping a row writes DELETED=0 for that id, shows a toast and
 * reloads the whole list, which drops the recovered contact. When nothing comes back, the no-data
 * text shows instead of the list.
 */
package peltavel.deleteddatarecovery;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Contact Recovery: lists by display name the contacts that the contacts store still holds as
 * deleted. A tap marks that contact as not deleted again.
 */
public class ContactActivity extends Activity {

    ListView listView;
    TextView noDataText;
    /**
     * Parallel to the adapter's names: index i holds the _ID of the name at list position i.
     */
    ArrayList<Long> contactIds = new ArrayList<>();

    public void loadDeletedContacts() {
        ArrayList<String> names = new ArrayList<>();
        // Cleared before requerying so that old ids cannot shift the position-to-id mapping.
        contactIds.clear();
        Cursor cursor = getContentResolver().query(RawContacts.CONTENT_URI,
                new String[]{RawContacts._ID, RawContacts.DISPLAY_NAME_PRIMARY},
                RawContacts.DELETED + "=?", new String[]{"1"}, RawContacts.DISPLAY_NAME_PRIMARY);
        // A null cursor leaves names empty, so the list is blank and the no-data text shows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contactIds.add(cursor.getLong(0));
                names.add(cursor.getString(1));
            }
            cursor.close();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // GONE rather than INVISIBLE, so the hidden text takes no room.
        noDataText.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        listView = (ListView) findViewById(R.id.contact_list);
        noDataText = (TextView) findViewById(R.id.no_data);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentValues values = new ContentValues();
                values.put(RawContacts.DELETED, 0);
                getContentResolver().update(RawContacts.CONTENT_URI, values, RawContacts._ID + "=?",
                        new String[]{String.valueOf(contactIds.get(position))});
                Toast.makeText(getApplicationContext(), "Contact Recovered", Toast.LENGTH_SHORT).show();
                // Reloading after the update keeps names and ids aligned and removes the recovered
                // name from the list.
                loadDeletedContacts();
            }
        });
        loadDeletedContacts();
    }
}

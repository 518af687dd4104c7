package peltavel.deleteddatarecovery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import bullshit.dontopen.AppGridAdapter;
import bullshit.dontopen.AppItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exit screen that shows a grid of other apps fetched as JSON. Exit closes the whole task, and
 * Cancel goes back to MainActivity.
 */
public class ExitActivity extends Activity {



    GridView gridView;
    TextView exitButton, cancelButton;
    ArrayList<AppItem> apps;
    AppGridAdapter adapter;
    private String url = System.getProperty("apps.list.url", "https://www.app-directory.example/admin/Api");

    /**
     * True whenever any active network exists. It does not mean the server can be reached, so a
     * failed fetch still ends in the toast in showApps.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Back asks for confirmation. The dialog is not cancelable, so only Yes or No dismisses it.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ExitActivity.this);
        builder.setTitle("Exit!");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you want to exit..?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                finish();
                                // finishAffinity exists from API 16 on. Below that, only this
                                // activity finishes.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    finishAffinity();
                                }
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_activity);
        gridView = (GridView) findViewById(R.id.listapp);
        apps = new ArrayList<>();

        exitButton = (TextView) findViewById(R.id.exit);
        cancelButton = (TextView) findViewById(R.id.cancel);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the ACTION_CLOSE broadcast before this screen finishes.
                sendBroadcast(new Intent("ACTION_CLOSE"));
                finish();
                if (Build.VERSION.SDK_INT >= 16) {
                    finishAffinity();
                }
                overridePendingTransition(R.anim.out, R.anim.in);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and finishes the activities
                // above it, instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
                overridePendingTransition(R.anim.out, R.anim.in);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes apps, the same list the adapter shows. Any failure, such as a
                // bad link or no app to handle VIEW, is swallowed, so the tap does nothing.
                try {
                    Uri url = Uri.parse(apps.get(position).getStoreLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        // With no network the task never runs, so the grid gets no adapter and no toast appears.
        if (isNetworkAvailable()) {
            new ExitActivity.AppFetchTask().execute(url);
        }
    }

    /**
     * Orders JSON objects by integer at_arrange_id, ascending. If either field is missing or not
     * an int, the pair counts as equal (0). Every element must be a JSONObject, or the cast in
     * compare throws.
     */
    public class JsonArrangeComparator implements Comparator {
        public int compareArrangeId(JSONObject a, JSONObject b) {
            int sortOrder = 0;
            try {

                if (a.getInt("at_arrange_id") > b.getInt("at_arrange_id")) {
                    sortOrder = 1;
                } else if (a.getInt("at_arrange_id") < b.getInt("at_arrange_id")) {
                    sortOrder = -1;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return sortOrder;
        }

        @Override
        public int compare(Object a, Object b) {
            return compareArrangeId((JSONObject) a, (JSONObject) b);
        }
    }

    /**
     * Runs fetchApps on a background thread and showApps on the UI thread. apps is only handed to
     * an adapter after the fetch has finished.
     */
    class AppFetchTask extends AsyncTask<String, Void, Boolean> {

        protected Boolean fetchApps(String... urls) {
            Boolean val;
            HttpClient httpclient = new DefaultHttpClient();
            try {
                // Only urls[0] is used. With no argument the index error is caught below, and the
                // result is false.
                HttpGet httpGet = new HttpGet(urls[0]);
                // Making HTTP Request
                HttpResponse response = httpclient.execute(httpGet);

                //  Checking response
                if (response.getStatusLine().getStatusCode() == 200) {


                    // The body is parsed only on HTTP 200. Any other status returns false and
                    // leaves apps unchanged.
                    String server_response = EntityUtils.toString(response.getEntity());

                    JSONObject jObj = new JSONObject(server_response);
                    // The response must look like {"attend":[{...},...]}. If the key is missing, a
                    // JSONException makes the result false.
                    JSONArray proarray = jObj.getJSONArray("attend");
                    JSONArray outputArray = new JSONArray();

                    List<JSONObject> jsonByArrangeId = new ArrayList<JSONObject>();
                    for (int i = 0; i < proarray.length(); i++) {
                        jsonByArrangeId.add(proarray.getJSONObject(i));
                    }

                    // Collections.sort is stable, so entries with equal arrange ids keep the
                    // server's order.
                    Collections.sort(jsonByArrangeId, new JsonArrangeComparator());

                    //add sorted jsonObjects to an jsonArray
                    for (int i = 0; i < proarray.length(); i++) {
                        // outputArray mirrors the sorted list, so index i reads back the object
                        // just added.
                        outputArray.put(jsonByArrangeId.get(i));
                        JSONObject p1 = outputArray.getJSONObject(i);
                        AppItem item = new AppItem();
                        item.setAppName(p1.getString("at_app_name"));
                        item.setStoreLink(p1.getString("at_store_link"));
                        // The arrange id is sorted as an int but stored and compared as a string.
                        item.setArrangeId(p1.getString("at_arrange_id"));
                        item.setAccountNo(p1.getString("at_account_no"));
                        item.setAttachment(p1.getString("at_attachment"));

                        // Keeps only entries whose arrange id is exactly "1" and whose name is not
                        // this app's own. Example: ids 1, 2, 1, where one of the id-1 entries is
                        // named "Deleted Data Recovery", keeps one item. If a later entry lacks a
                        // field, getString throws, but items already added stay in apps.
                        if (!item.getAppName().equals("Deleted Data Recovery") && item.getArrangeId().equals("1")) {

                            apps.add(item);
                        }

                    }
                    val = true;
                } else {

                    val = false;
                }

            } catch (ParseException e) {
                val = false;
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                val = false;
            } catch (JSONException e) {
                val = false;
                e.printStackTrace();
            } catch (Exception e) {
                val = false;
                e.printStackTrace();
            } finally {
                // Closes the connection, also when a non-200 body was left unread.
                httpclient.getConnectionManager().shutdown();
            }
            return val;
        }

        /**
         * Always attaches the adapter, even after a failure, so items added before an error still
         * appear next to the toast.
         */
        protected void showApps(Boolean result) {
            adapter = new AppGridAdapter(getApplicationContext(), R.layout.start_griditem, apps);
            gridView.setAdapter(adapter);
            if (!result) {
                Toast.makeText(getApplicationContext(), "Unable to fetch data from server", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            return fetchApps(urls);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            showApps(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


}

/*
 * Shows the signed-in user's registration profile. onCreate checks connectivity, reads the user id
 * from SessionManager and starts FetchProfileTask. That task downloads the profile as a JSON
 * array, flattens its first object into one separator-joined string in the shared resp field, and
 * passes it to onPostExecute, which splits it to fill the TextViews. The progress dialog is shown
 * before the request and dismissed after it, whatever the outcome. Without a network the activity
 * only launches NoInternet and binds nothing.
 */
package com.pelderix.alphadev.lookbeyond;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {
    /**
     * Each TextView receives one field of the split profile string in onPostExecute; the mapping
     * is by position in that string, not by name.
     */
    public TextView regType,Pname,wife,children,clubName,address,mobile,email,food,amt,username,password,regDate;
    public TableRow w1 ,w2;
    public SessionManager session;
    /**
     * Written on the background thread by FetchProfileTask. It stays null when a network or JSON
     * exception skips every assignment, and it is the literal "null" when the server status is not
     * "0".
     */
    public String resp;

    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Returning here skips view binding and the fetch, so nothing below may assume the views
        // or the dialog exist when the device is offline.
        if (isInternetOn()==false){
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            startActivity(intent);
            return;
        }


        session = new SessionManager(getApplicationContext());

        session.isLoggedIn();

        w1 = (TableRow) findViewById(R.id.w1);
        w2 = (TableRow) findViewById(R.id.w2);

        regType = (TextView) findViewById(R.id.type);

        Pname = (TextView) findViewById(R.id.name);
        wife = (TextView) findViewById(R.id.wife);
        children = (TextView) findViewById(R.id.children);
        clubName = (TextView) findViewById(R.id.clubname);
        address = (TextView) findViewById(R.id.address);
        mobile = (TextView) findViewById(R.id.mobile);
        email = (TextView) findViewById(R.id.email);
        food = (TextView) findViewById(R.id.foodPref);
        amt = (TextView) findViewById(R.id.regAmt);
        username = (TextView) findViewById(R.id.username);
        password = (TextView) findViewById(R.id.password);
        regDate = (TextView) findViewById(R.id.regDate);

        // Indeterminate and non-cancelable, so the user waits until onPostExecute dismisses it.
        pd = new ProgressDialog(this);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setTitle("Fetching profile");
        pd.setMessage("Fetching profile details... Please wait");

        // The id comes from the stored session map and is appended to the URL as is, without
        // encoding.
        String userID = session.getUserDetails().get("user_id");

        String apiCall = "http://www.district-portal.example/conference/profile.php?id="+userID;

        // The request runs off the main thread; its result comes back through onPostExecute on the
        // UI thread.
        new FetchProfileTask().execute(apiCall);

    }

    /**
     * Returns true when the mobile or Wi-Fi network is connected or still connecting, and false in
     * every other case, including when both are missing. For example, Wi-Fi DISCONNECTED with
     * mobile CONNECTING gives true, because the connected-or-connecting test is checked first.
     */
    public boolean isInternetOn() {
        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Check for network connections

        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED
                || mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTING
                || wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTING
                || wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {

            return true;

        } else if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.DISCONNECTED
                || wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.DISCONNECTED) {

            return false;

        }

        return false;

    }


    private class FetchProfileTask extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                InputStream stream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // Lines are joined without their line breaks, which does not change the JSON,
                // since breaks there are only whitespace between tokens.
                while ((line=reader.readLine())!=null){
                    buffer.append(line);
                }
                reader.close();
                // The server wraps a single object in an array, so only element 0 is read, and its
                // "status" of "0" means success.
                JSONArray parentArray = new JSONArray(buffer.toString());
                JSONObject finalObj = parentArray.getJSONObject(0);
                String status = finalObj.getString("status");
                if (status.equals("0")){
                    // getString throws JSONException on a missing key. That leaves resp as it was,
                    // null on the first fetch, and so ends in the failure toast.
                    String type, name, wife, children,club,address,mobile,food,email,username,password,amt,date;
                    type = finalObj.getString("type");
                    name = finalObj.getString("name");
                    wife = finalObj.getString("wife");
                    children = finalObj.getString("children");
                    club = finalObj.getString("club");
                    address = finalObj.getString("address");
                    mobile = finalObj.getString("mobile");
                    food = finalObj.getString("food");
                    email = finalObj.getString("email");
                    username = finalObj.getString("username");
                    password = finalObj.getString("password");
                    amt = finalObj.getString("amount");
                    date = finalObj.getString("date");


                    //Fields are joined with the unit separator, which typed text does not hold
                    resp = type +"\u001f"+name+"\u001f"+wife+"\u001f"+children+"\u001f"+club+"\u001f"+address+"\u001f"+mobile+"\u001f"+food+"\u001f"+email+"\u001f"+username+
                            "\u001f"+password+"\u001f"+amt+"\u001f"+date;
                }else{
                    // The literal "null" marks a server-side failure, so onPostExecute handles it
                    // in the same branch as an exception.
                    resp = "null";
                }
            }catch (MalformedURLException ex){
                ex.printStackTrace();
            }
            catch (IOException ex){
                ex.printStackTrace();
            }catch (JSONException ex){
                ex.printStackTrace();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            // A null result comes from an exception in the background and "null" comes from a
            // non-zero status; both show the same toast.
            if (result == null || result.equals("null")){
                Toast.makeText(getApplicationContext(), "Unable to fetch user details please try again in some time", Toast.LENGTH_LONG).show();
            }else{

                // The limit -1 keeps trailing empty fields. With an empty date the string ends in
                // a separator: without the limit the array would hold 12 entries and index 12
                // would throw. Positions follow the join order in doInBackground.
                String[] responseDetails = result.split("\u001f", -1);
                regType.setText(responseDetails[0]);

                Pname.setText(responseDetails[1]);

                // Empty spouse and children values are shown as "Not registered" instead of blank.
                if (responseDetails[2] != null && !responseDetails[2].equals("")) {
                    wife.setText(responseDetails[2]);
                }else{
                    wife.setText("Not registered");
                }

                if (responseDetails[3] != null && !responseDetails[3].equals("")) {
                    children.setText(responseDetails[3]);
                }else{
                    children.setText("Not registered");
                }

                clubName.setText(responseDetails[4]);
                address.setText(responseDetails[5]);
                mobile.setText(responseDetails[6]);
                food.setText(responseDetails[7]);
                email.setText(responseDetails[8]);
                username.setText(responseDetails[9]);
                password.setText(responseDetails[10]);
               // The amount gets the suffix "/-", so "1500" shows as "1500/-".
               amt.setText(responseDetails[11]+"/-");
                regDate.setText(responseDetails[12]);

            }
        }
    }
}

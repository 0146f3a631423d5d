/*
 * Collects a conference registration. onCreate reads the registration type from the launching
 * Intent and binds the form, then fills the three food spinners locally and the club spinner from
 * the server through FetchClubListTask. Spinner listeners store each selection in a field. The
 * submit button reads the text fields, URL-encodes them and sends everything as query parameters
 * through SubmitFormTask. On success that task stores a login session with the returned
 * registration id and starts SendSmsNotificationTask, which opens Home when it ends. onPostResume
 * then finishes the form once the session has a user type.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration_form extends AppCompatActivity {
    private EditText regType, name,spouce_name, annets, address, mobile, email;
    private Spinner food_preference,food_preference_sp,food_preference_child,club_name;
    private Button submit;
    private ProgressDialog pd,pd1;
    private TextView reg_type, wf, annt,child_sub,fp_sp,fpsp_sub,fpchil_sub,fp_child;

    /**
     * clubName, food, food_sp and food_child are set only by the spinner listeners in onCreate,
     * while the other strings are refilled from the text fields on each submit tap. clubName
     * starts as "", so a submit before the club list loads sends an empty club.
     */
    public String type,food_child,children, wife_name, person_address, clubName = "", mobile_no, emailId, food, food_sp;
    public String person_name, loginDetails=""; //person_name is the name of the registering person
    public SessionManager session;

    ArrayAdapter<String> adapter;
    /**
     * Backs the club spinner adapter. FetchClubListTask appends to it and then notifies the
     * adapter.
     */
    ArrayList<String> listItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_form);

        // The type decides which fields are hidden and is also sent as the type query parameter.
        // Any value other than "Rotaractor" gets the full family form.
        type = getIntent().getStringExtra("type");

        session = new SessionManager(getApplicationContext());


        // pd covers the submit request and pd1 the club list fetch. Both are non-cancelable, so
        // the form stays blocked until the matching task dismisses them.
        pd = new ProgressDialog(this);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setTitle("Registration");
        pd.setMessage("Sending data... This may take some time depending your network speed");

        pd1 = new ProgressDialog(this);
        pd1.setIndeterminate(true);
        pd1.setCancelable(false);
        pd1.setTitle("Setting form");
        pd1.setMessage("Getting data from server... please wait");

        //Already registered users go straight to the home screen
        if (session.isLoggedIn()){
            // A logged-in session with a non-empty user type sends the user to Home, but onCreate
            // still builds the form below. onPostResume is what closes this screen.
            String userType = session.getUserDetails().get("user_type");
            if (!userType.equals("")) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Please login " + userType, Toast.LENGTH_SHORT).show();
            }
        }

        food_preference= (Spinner) findViewById(R.id.food_preference);
        food_preference_sp= (Spinner) findViewById(R.id.food_preference_sp);
        food_preference_child= (Spinner) findViewById(R.id.food_preference_child);
        club_name = (Spinner) findViewById(R.id.club_name);


        reg_type = (TextView) findViewById(R.id.type);
        wf = (TextView) findViewById(R.id.spname);
        annt = (TextView) findViewById(R.id.one);
        child_sub = (TextView) findViewById(R.id.two);
        fp_sp = (TextView) findViewById(R.id.fp_sp);
        fp_child = (TextView) findViewById(R.id.fp_child);


        fpsp_sub= (TextView) findViewById(R.id.three);
        fpchil_sub= (TextView) findViewById(R.id.four);

        regType = (EditText) findViewById(R.id.regType);
        name = (EditText) findViewById(R.id.name);
        spouce_name = (EditText) findViewById(R.id.wife_name);
        annets = (EditText) findViewById(R.id.annets);
        address = (EditText) findViewById(R.id.address);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.email);



        //Submit button
        submit = (Button) findViewById(R.id.btnregister);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Checking internet connection...
                if (isInternetOn()==false){
                    // An offline tap only opens NoInternet and sends nothing.
                    Intent intent = new Intent(getApplicationContext(), NoInternet.class);
                    startActivity(intent);
                    return;
                }

                //Collecting the data from form
                person_name = name.getText().toString();
                // Rotaractors have no spouse or children fields. Those values and both family food
                // choices are set to the literal "null", which is sent as such in the query.
                if (!type.equals("Rotaractor")){
                 wife_name = spouce_name.getText().toString();
                 children = annets.getText().toString();
                }
                else {
                    // food_sp and food_child are overwritten here, so the default selections of
                    // the hidden spinners are never sent for this type.
                    wife_name = "null";
                    children = "null";
                    food_sp="null";
                    food_child="null";
                }
                person_address = address.getText().toString();
                mobile_no = mobile.getText().toString();
                emailId = email.getText().toString();

                //The spinner choices and the mobile number stay as chosen, for a retry and the sms notice
                String club = clubName, foodPref = food, foodSp = food_sp, foodChild = food_child, mobileNo = mobile_no;
                // Only the local copies and the freshly read text values are encoded. A second tap
                // after a failure therefore starts again from the raw spinner choices and never
                // encodes twice, and mobile_no stays raw for the SMS toast. For example, the name
                // "A B" is sent as "A+B".
                try{
                    person_name = URLEncoder.encode(person_name, "UTF-8");
                    if (!wife_name.equals("null")){
                    wife_name = URLEncoder.encode(wife_name, "UTF-8");
                    }
                    foodPref = URLEncoder.encode(food, "UTF-8");
                    foodSp= URLEncoder.encode(food_sp, "UTF-8");
                    foodChild= URLEncoder.encode(food_child, "UTF-8");
                    person_address = URLEncoder.encode(person_address, "UTF-8");
                    club = URLEncoder.encode(clubName, "UTF-8");
                    children = URLEncoder.encode(children, "UTF-8");
                    mobileNo = URLEncoder.encode(mobile_no, "UTF-8");
                    emailId = URLEncoder.encode(emailId, "UTF-8");
                }catch (UnsupportedEncodingException ex){
                    ex.printStackTrace();
                }

                // The check runs on encoded values, but encoding keeps an empty string empty, so
                // it still catches a blank name, address, mobile or email. Spouse and children may
                // be blank.
                if (!person_name.equals("") && !person_address.equals("") && !mobile_no.equals("") && !emailId.equals("")) {
                    // Parameter order is fixed here. type is inserted unencoded, exactly as read
                    // from the Intent.
                    String params = "?type=" + type + "&name=" + person_name + "&wife=" + wife_name + "&children=" + children + "&club=" + club + "&address=" + person_address +
                            "&mobile=" + mobileNo + "&email=" + emailId + "&food=" + foodPref+ "&food_sp=" + foodSp+ "&food_child=" + foodChild;
                    new SubmitFormTask().execute("http://www.district-portal.example/conference/registration.php" + params);
                }else{
                    Toast.makeText(getApplicationContext(), "All fields are mandatory... ", Toast.LENGTH_LONG).show();
                }

            }
        });


//To hide some fields if Rotaractor is selected
        if (type.equals("Rotaractor")){
            // Hides every spouse and child input, its label and both family food spinners,
            // matching the "null" values the submit handler sends for this type.
            spouce_name.setVisibility(View.GONE);
            annets.setVisibility(View.GONE);
            wf.setVisibility(View.GONE);
            annt.setVisibility(View.GONE);
            fpsp_sub.setVisibility(View.GONE);
            fpchil_sub.setVisibility(View.GONE);
            child_sub.setVisibility(View.GONE);
            fp_sp.setVisibility(View.GONE);
            fp_child.setVisibility(View.GONE);
            food_preference_sp.setVisibility(View.GONE);
            food_preference_child.setVisibility(View.GONE);
        }

        //To set the string of the textview that has the selected registration type
        reg_type.setText("Registering as: "+type);

        //Adding listener to spinner
        food_preference.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Assigning the food preference
                food = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // This only prompts; food keeps whatever value it held before.
                Toast.makeText(getApplicationContext(), "Please select food preference", Toast.LENGTH_LONG).show();
            }
        });

        //Adding listener to family food preference spinner
        food_preference_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Assigning the family's food preference
                food_sp = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(getApplicationContext(), "Please select food preference", Toast.LENGTH_LONG).show();
            }
        });


        food_preference_child.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Assigning the child's food preference
                food_child = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(getApplicationContext(), "Please select food preference", Toast.LENGTH_LONG).show();
            }
        });

        //listener for spinner having district club list
        club_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored club is the spinner text, in the "id name" form built by
                // FetchClubListTask, for example "7 Central".
                clubName = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(getApplicationContext(), "Please select a club", Toast.LENGTH_LONG).show();
            }
        });


        //Adapter for club list
        adapter = new ArrayAdapter<String>(this, R.layout.club_list, R.id.clubName, listItems);
        // The adapter wraps listItems itself, so later additions appear after notifyDataSetChanged
        // without setting the adapter again.
        club_name.setAdapter(adapter);

        //Populate the food preference dropdown
        PopulateFoodPreference();
        //Populate the club list dropdown
        new FetchClubListTask().execute();
    }


    /**
     * Runs on every return to this screen. After a successful registration has created the
     * session, coming back from Home closes the form.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (session.isLoggedIn()){
            String userType = session.getUserDetails().get("user_type");
            if (!userType.equals("")) {
                this.finish();
            } else {
                Toast.makeText(this, "Please login " + userType, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Fills each food spinner with "Veg" and "Non veg". Once a spinner has items it selects the
     * first one, and its listener sets food, food_sp or food_child to "Veg", so those fields hold
     * a value before any submit.
     */
    private void PopulateFoodPreference() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        food_preference.setAdapter(adapter);
        adapter.add("Veg");
        adapter.add("Non veg");
        adapter.notifyDataSetChanged();
        food_preference.setAdapter(adapter);

        final ArrayAdapter<String> adapter_sp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        food_preference_sp.setAdapter(adapter_sp);
        adapter_sp.add("Veg");
        adapter_sp.add("Non veg");
        adapter_sp.notifyDataSetChanged();
        food_preference_sp.setAdapter(adapter_sp);

        final ArrayAdapter<String> adapter_child = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        food_preference_child.setAdapter(adapter_child);
        adapter_child.add("Veg");
        adapter_child.add("Non veg");
        adapter_child.notifyDataSetChanged();
        food_preference_child.setAdapter(adapter_child);

    }

    /**
     * Same test as on the profile screen: mobile or Wi-Fi connected or connecting gives true, and
     * anything else gives false.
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

    //An async task to send sms to the user asynchronously...
    private class SendSmsNotificationTask extends AsyncTask<String,String,String>{

        /**
         * Holds the server's message whatever the status. It stays null if the request or the
         * parsing throws.
         */
        public  String resp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the raw mobile_no field, since only a local copy was encoded for the query.
            Toast.makeText(Registration_form.this, "Sending sms to: "+mobile_no, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                InputStream stream = connection.getInputStream();
                BufferedReader reader =new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line=reader.readLine())!=null){
                    buffer.append(line);
                }
                reader.close();
                JSONArray parentArray = new JSONArray(buffer.toString());
                JSONObject jsonObject = parentArray.getJSONObject(0);
                String status = jsonObject.getString("status");
                // Both status branches read the same "message" key, so the text is returned either
                // way.
                if (status.equals("0")){
                    resp = jsonObject.getString("message");
                }else{
                    resp = jsonObject.getString("message");
                }


            }catch (MalformedURLException ex){
                ex.printStackTrace();

            }catch (IOException ex){
                ex.printStackTrace();
            }
            catch (JSONException ex){
                ex.printStackTrace();
            }

            return resp;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Home opens whatever the result, including null after an exception. The session
            // already exists because SubmitFormTask created it before starting this task.
            Intent i = new Intent(getApplicationContext(),Home.class);
            startActivity(i);
        }
    }


    /**
     * Sends the registration URL and turns the reply into resp: the registration id when status is
     * "0", the literal "null" for any other status, and null after an exception.
     */
    private class SubmitFormTask extends AsyncTask<String, String, String> {
        public String resp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);

                //Opening connection using HttpUrlConnection
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream stream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                //Get response and format it to get key value pairs using JSONObject
                JSONArray parentArray = new JSONArray(buffer.toString());
                JSONObject jsonObject = parentArray.getJSONObject(0);
                String status = jsonObject.getString("status");
                if (status.equals("0")) {
                    resp = jsonObject.getString("registration_id");
                } else {
                    resp = "null";
                }
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String repo) {
            super.onPostExecute(repo);

            pd.dismiss();
            // Checks the task's own resp field, which holds the same value that doInBackground
            // returned as repo.
            if (resp == null || resp.equals("null")) {
                Toast.makeText(getApplicationContext(), "Unable to register at the moment, please try again", Toast.LENGTH_LONG).show();
            } else {
                String decodedName = null;
                try {
                    // person_name was replaced by its URL-encoded form at submit, so it is decoded
                    // before being stored. Decoding fails only for an unknown charset, which
                    // leaves decodedName null.
                    decodedName = URLDecoder.decode(person_name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //resp holds the registration id returned by the server

                session = new SessionManager(getApplicationContext());
                // Stores the type, name, registration id and the payment state "Unpaid".
                // onPostResume relies on this session to close the form later.
                session.createLoginSession(type, decodedName, resp, "Unpaid");
                Toast.makeText(Registration_form.this, "Registration successful! id=" + resp, Toast.LENGTH_SHORT).show();

                String url = "http://www.district-portal.example/conference/send-sms.php?id=" + resp;
                // The SMS request is keyed only by the new registration id.
                new SendSmsNotificationTask().execute(url);
            }

        }
    }

    //An async task to fetch club list
    private class FetchClubListTask extends AsyncTask<String, Void, Void> {
        /**
         * Created fresh in onPreExecute and filled off the main thread. It is handed to listItems
         * only in onPostExecute, on the UI thread.
         */
        ArrayList<String> list ;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd1.show();
            list = new ArrayList<>();


        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // Ignores the execute arguments and always requests the fixed club list URL.
                URL url = new URL("http://www.district-portal.example/conference/getClubList.php");
                HttpURLConnection con = (HttpURLConnection)url.openConnection();
                con.connect();
                InputStream inputStream = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                while((line=reader.readLine())!=null){
                    buffer.append(line);
                }
                reader.close();

                JSONArray parentArray = new JSONArray(buffer.toString());

                // Each array element becomes one "club_id club_name" string. A missing key in any
                // element stops the loop, and only the clubs read before it are kept.
                for (int i=0;i<parentArray.length();i++){
                    JSONObject finalObject = parentArray.getJSONObject(i);

                    String id = finalObject.getString("club_id");
                    String name = finalObject.getString("club_name");

                    list.add(id+" "+name);
                }
            }catch (MalformedURLException ex){
                ex.printStackTrace();
            }catch (IOException ex){
                ex.printStackTrace();
            }catch (JSONException ex){
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd1.dismiss();

            // Appends rather than replaces, so listItems keeps anything it already held. The
            // dialog is dismissed even when the fetch failed and list is empty.
            listItems.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}

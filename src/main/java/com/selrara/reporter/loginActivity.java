/*
 * Logs in once and then skips itself: onCreate goes straight to MainActivity while the logged-in
 * flag is set. Otherwise the button checks the three fields, posts the user name and password with
 * Volley to the address plus "/login", and on a reply with a non-empty token saves the address,
 * token and flag in PrefHelper before opening MainActivity. The address field is filled in with
 * the last saved address.
 */
package com.selrara.reporter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selrara.reporter.server.serverResponseParser;
import com.selrara.reporter.util.PrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class loginActivity extends AppCompatActivity {

    private EditText edt_ip_address, edt_username, edt_password;
    private Button btn_login;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set only by a successful login below; returning before setContentView means
        // no layout is inflated.
        if (PrefHelper.getBoolean(PrefHelper.PREF_KEY_IS_LOGGED_IN, false)) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        edt_ip_address = findViewById(R.id.edt_ip_address);
        edt_username = findViewById(R.id.edt_username);
        edt_password = findViewById(R.id.edt_password);
        btn_login = findViewById(R.id.btn_login);
        edt_ip_address.setText(PrefHelper.getString(PrefHelper.PREF_KEY_IP_ADDRESS, ""));

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = edt_ip_address.getText().toString().trim();
                String username = edt_username.getText().toString().trim();
                // Unlike the address and user name, the password is not trimmed, so leading and
                // trailing spaces are kept.
                String password = edt_password.getText().toString();
                if (address.length() == 0 || username.length() == 0 || password.length() == 0) {
                    Toast.makeText(loginActivity.this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
                    return;
                }
                loginThread(address, username, password);
            }
        });
    }

    /*
        Dsc: POST {address}/login, keep the token and open MainActivity
    */
    private void loginThread(final String address, final String username, final String password) {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Please wait...");
        // Touches outside the dialog won't close it; both listeners below dismiss it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        // The address is used exactly as typed, scheme included, with "/login" appended, so an
        // address ending in "/" produces "//login".
        StringRequest stringRequest = new StringRequest(Request.Method.POST, address + "/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mDialog.dismiss();
                        // Starts empty, so malformed JSON ends up as a failed login.
                        String token = "";
                        try {
                            token = serverResponseParser.getkeyValue_Str(new JSONObject(response.trim()), "token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty token counts as a failure, and nothing is saved.
                        if (token.length() == 0) {
                            Toast.makeText(loginActivity.this, "Login failed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The address is saved only after a successful login, which is why the
                        // field shows the last address that worked.
                        PrefHelper.setString(PrefHelper.PREF_KEY_IP_ADDRESS, address);
                        PrefHelper.setString(PrefHelper.PREF_KEY_API_TOKEN, token);
                        PrefHelper.setBoolean(PrefHelper.PREF_KEY_IS_LOGGED_IN, true);
                        openMain();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.dismiss();
                        // Volley calls this on network failures and on non-2xx HTTP responses.
                        Toast.makeText(loginActivity.this, "Login failed. Check the server address, user name and password", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For a POST, Volley sends these as a form-encoded body.
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        // A new request queue is made for each login; the application context keeps the queue from
        // holding on to this activity.
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing this screen means Back from MainActivity doesn't return to the login form.
        finish();
    }
}

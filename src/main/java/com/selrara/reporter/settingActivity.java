/*
 * Edits the server address stored as PREF_KEY_IP_ADDRESS: the box opens with the saved value, or
 * empty when none is saved, and Save writes the box back, confirms with a toast and closes the
 * screen.
 */
package com.selrara.reporter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.reporter.util.PrefHelper;

public class settingActivity extends AppCompatActivity {

    private EditText edt_ip_address;
    private Button btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        edt_ip_address = findViewById(R.id.edt_ip_address);
        btn_save = findViewById(R.id.btn_save);
        edt_ip_address.setText(PrefHelper.getString(PrefHelper.PREF_KEY_IP_ADDRESS, ""));
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming keeps stray spaces out of the stored address, which the upload service
                // turns into its upload URL by appending "/media_upload"; an empty box saves an
                // empty string rather than removing the key.
                PrefHelper.setString(PrefHelper.PREF_KEY_IP_ADDRESS, edt_ip_address.getText().toString().trim());
                Toast.makeText(settingActivity.this, "Saved", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}

/*
 * Edits one integer setting, "SOLAN_DO_VOICE", in the "TESTDICHVU" preferences. onCreate shows the
 * stored value, Save parses the field and commits it, and Close finishes the activity without
 * writing anything.
 */
package vn.briveren.networkmonitor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import vn.briveren.networkmonitor.R;

public class TestDvSettingActivity extends AppCompatActivity {
    EditText txt_solan_do_voice;
    SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testdv_setting);

        txt_solan_do_voice = findViewById(R.id.txt_solan_do_voice);
        sharedPreferences = getSharedPreferences("TESTDICHVU", MODE_PRIVATE);
        // Defaults to 1 when no value has been saved yet.
        int solan_do_call = sharedPreferences.getInt("SOLAN_DO_VOICE", 1);
        txt_solan_do_voice.setText(Integer.toString(solan_do_call));

        Button btn_config_save = findViewById(R.id.btn_config_save);
        Button btn_config_close = findViewById(R.id.btn_config_close);
        btn_config_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Empty or non-numeric text is refused with a toast; nothing is written.
                try {
                    // parseInt accepts a sign, so "0" or "-3" is stored as entered. Only text that
                    // is not an int, including values beyond Integer.MAX_VALUE, is refused.
                    editor.putInt("SOLAN_DO_VOICE", Integer.parseInt(txt_solan_do_voice.getText().toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Số lần đo không hợp lệ", Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit writes synchronously on the UI thread before the success toast is shown.
                editor.commit();
                Toast.makeText(getApplicationContext(), "Lưu cấu hình thành công", Toast.LENGTH_SHORT).show();
            }
        });
        btn_config_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

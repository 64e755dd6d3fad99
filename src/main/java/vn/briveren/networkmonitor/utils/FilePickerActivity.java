package vn.briveren.networkmonitor.utils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the folders and files of the folder given in the "file_path" extra. A folder opens in
 * place; a file ends the picker with RESULT_OK and its absolute path in "file_path". Back cancels.
 */
public class FilePickerActivity extends AppCompatActivity {
    public static final String EXTRA_FILE_PATH = "file_path";
    private ListView listView;
    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = files[position];
            if (file.isDirectory()) {
                show(file);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_PATH, file.getAbsolutePath()));
                finish();
            }
        });
        show(new File(getIntent().getStringExtra(EXTRA_FILE_PATH)));
    }

    private void show(File folder) {
        setTitle(folder.getPath());
        File[] found = folder.listFiles();
        files = found == null ? new File[0] : found;
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}

/*
 * Lets the user pick a file and upload it. Choose opens FilePickerActivity at the external storage
 * root, and the returned path is written into textViewFile. Upload reads the path back from that
 * same TextView, so the TextView is the only place the choice is kept. The fragment passes itself
 * to SendFileLogAsyncTask as the listener, and iSendFileLogListener parses a reply string as
 * KetQuaUpFile and shows the message in a dialog.
 */
package vn.briveren.networkmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import vn.briveren.networkmonitor.Interface.ISendFileLogListener;
import vn.briveren.networkmonitor.Models.KetQuaUpFile;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.asyncTask.SendFileLogAsyncTask;
import vn.briveren.networkmonitor.utils.FilePickerActivity;

public class UploadITSFragment extends Fragment implements ISendFileLogListener {
    private Context context;
    /**
     * The request code sent with the picker intent and checked in onActivityResult.
     */
    static final int UPLOAD_ITS_CODE = 1001;
    private Button
            buttonChoose,
            buttonUpload;
    List<Uri> files;
    private TextView textViewFile;
    private static final int REQUEST_PICK_FILE = 1;

    String mess = "";
    public UploadITSFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context is set here and later used by pickFile, the alert builder and
        // ThietBi.getThietBi, so those calls depend on this method having run first.
        context = getActivity();
        return inflater.inflate(R.layout.fragment_its_upload, container, false);
    }

    private void pickFile() {
        Intent chooseFile;
        chooseFile = new Intent(context, FilePickerActivity.class);
        // "file_path" is both the start directory sent to the picker and the key under which
        // onActivityResult reads the chosen path.
        chooseFile.putExtra("file_path", Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(chooseFile, UPLOAD_ITS_CODE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        buttonChoose = view.findViewById(R.id.btnChoose);
        buttonUpload = view.findViewById(R.id.actionUpload);
        textViewFile = view.findViewById(R.id.tv_tenfile);
        buttonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFile();
            }
        });

        addListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code must match UPLOAD_ITS_CODE (1001), not REQUEST_PICK_FILE.
        if (resultCode == Activity.RESULT_OK && requestCode == UPLOAD_ITS_CODE) {
            // A cancelled pick or a different request code leaves the text unchanged. The toast
            // and log below run for every result, whatever its code.
            if (data.hasExtra("file_path")) {
                // Get the file path
                File f = new File(data.getStringExtra("file_path"));
                String path = f.getPath();
                textViewFile.setText(path);
            }
        }
        Toast.makeText(context, "chọn chọn chọn", Toast.LENGTH_SHORT).show();
        Log.d("123123", "123123");
    }

    /**
     * Called from onViewCreated once buttonUpload has been found. The handler reads the path only
     * when the button is clicked.
     */
    public void addListener(){
        buttonUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadFileLog();
            }
        });
    }

    @Override
    public void iSendFileLogListener(String result) {
        // Kiem tra file da day len server thanh cong
        Gson gson = new Gson();
        // A reply whose msg is absent leaves getMsg null, which is read as success; any msg value,
        // for example "File exists", becomes the dialog title as it is.
        KetQuaUpFile ketqua = gson.fromJson(result, new TypeToken<KetQuaUpFile>() {}.getType());

        if (ketqua.getMsg() == null) {
            mess = "Upload file thành công";
        } else {
            mess = ketqua.getMsg();
        }

        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(mess);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dlgAlert = alert.create();
        // Touching outside the dialog does not dismiss it; the OK button does.
        dlgAlert.setCanceledOnTouchOutside(false);
        dlgAlert.show();

    }

    /**
     * If no file was picked, the File is built from whatever text the TextView currently shows.
     * The timestamp is 14 digits, running from the year down to the second.
     */
    public void UploadFileLog(){
        // The picked file goes up as the device's drive-test log of this moment.
        new SendFileLogAsyncTask(getActivity(), ThietBi.getThietBi(context)).execute(this, new File(textViewFile.getText().toString()),
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), "drivingtestits");
    }

}

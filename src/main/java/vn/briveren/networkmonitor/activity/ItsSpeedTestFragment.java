/*
 * Runs a three-stage network test (download, then upload, then ping) against a server picked in a
 * spinner, and shows the current Wi-Fi name and signal level. On view creation it binds the views,
 * fills in the Wi-Fi info, and starts a background task that fetches a server list as XML.
 * iGetServer filters that list down to the ids held in listServer and feeds the spinner. Pressing
 * start runs the stages as a chain: each task calls back into this fragment, and that callback
 * writes the stage's result and launches the next task with the spinner's selected server. The
 * start button and spinner are locked while the chain runs and are released only in iPingDone.
 */
package vn.briveren.networkmonitor.activity;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vn.briveren.networkmonitor.Adapter.SpinServerAdapter;
import vn.briveren.networkmonitor.Interface.IDownloadListener;
import vn.briveren.networkmonitor.Interface.IGetServerListener;
import vn.briveren.networkmonitor.Interface.IPingListener;
import vn.briveren.networkmonitor.Interface.IUploadListener;
import vn.briveren.networkmonitor.ItsUtils;
import vn.briveren.networkmonitor.Models.KQDelay;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.asyncTask.DownloadAsyncTask;
import vn.briveren.networkmonitor.asyncTask.GetListServerAsyncTask;
import vn.briveren.networkmonitor.asyncTask.PingAsyncTask;
import vn.briveren.networkmonitor.asyncTask.UploadAsyncTask;

public class ItsSpeedTestFragment extends Fragment implements IGetServerListener, IDownloadListener, IUploadListener, IPingListener {

    TextView txtWifiName, txtWifiStreng, txtStatusDL, txtStatusUL, txtStatusPing;
    TextView txtKQDL, txtKQUL;
    TextView txtKQDelay, txtDGDelay, txtKQJitter, txtDGJitter, txtKQLost, txtDGLost;
    ProgressBar progressBarDL, progressBarUL, progressBarPing;
    Button buttonStart;
    Spinner spinnerServer;
    ScrollView scrollViewKQ;

    /**
     * A new task object is created for every stage of every run; each field just holds the most
     * recent one.
     */
    DownloadAsyncTask downloadAsyncTask;
    UploadAsyncTask uploadAsyncTask;
    GetListServerAsyncTask getListServerAsyncTask;

    PingAsyncTask pingAsyncTask;

    /**
     * Server ids accepted from the fetched XML. The list is filled in init before the fetch
     * starts, so it is complete when iGetServer filters against it.
     */
    List<Integer> listServer;
    /**
     * Filtered servers in XML order that back the spinner; its items are ThongTinBaiDo, which is
     * why getSelectedItem is cast to that type.
     */
    List<ThongTinBaiDo> mListLichDoSpeedTest;
    SpinServerAdapter spinServerAdapter;

    public ItsSpeedTestFragment() {

    }

    /**
     * Both arguments are ignored; the result is the same as calling the no-argument constructor.
     */
    public static ItsSpeedTestFragment newInstance(String param1, String param2) {
        return new ItsSpeedTestFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_its_speed_test, container, false);
    }


    /**
     * All view lookups must come before init and addListener, because both of them write to or
     * hook these fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtWifiName = view.findViewById(R.id.tv_wifiname);
        txtWifiStreng = view.findViewById(R.id.tv_wifi_streng);
        txtStatusDL = view.findViewById(R.id.txt_status_dl);
        txtStatusUL = view.findViewById(R.id.txt_status_ul);
        txtStatusPing = view.findViewById(R.id.txt_status_ping);

        progressBarDL = view.findViewById(R.id.progress_bar_dl);
        progressBarUL = view.findViewById(R.id.progress_bar_ul);
        progressBarPing = view.findViewById(R.id.progress_bar_ping);
        buttonStart = view.findViewById(R.id.btn_start);
        spinnerServer = view.findViewById(R.id.spinner_server);
        scrollViewKQ = view.findViewById(R.id.scroll_kq);

        txtKQDL = view.findViewById(R.id.txt_kqDL);
        txtKQUL = view.findViewById(R.id.txt_kqUL);


        txtKQDelay = view.findViewById(R.id.txt_kqdelayavg);
        txtDGDelay = view.findViewById(R.id.txt_kqdelaydanhgia);

        txtKQJitter = view.findViewById(R.id.txt_kqjitteravg);
        txtDGJitter = view.findViewById(R.id.txt_kqjitterdanhgia);

        txtKQLost = view.findViewById(R.id.txt_kqlost);
        txtDGLost = view.findViewById(R.id.txt_kqlostdanhgia);


        init();
        addListener();
    }


    private void init() {

        // The Wi-Fi service is taken from the application context; getConnectionInfo supplies the
        // SSID and the RSSI in dBm shown below.
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssidName = wifiInfo.getSSID();
        int mWifiRssi = wifiInfo.getRssi();

        txtWifiName.setText(ssidName);
        // For example, an RSSI of -65 prints as "-65 dBm ( … )" with the label of the -51 to -70
        // band from getWifiStreng.
        txtWifiStreng.setText(mWifiRssi + " dBm ( " + getWifiStreng(mWifiRssi) + " )");

        progressBarDL.setProgress(0);
        progressBarUL.setProgress(0);
        progressBarPing.setProgress(0);

        // Built before the fetch task starts, so the list is ready when its result arrives.
        listServer = new ArrayList<>();
        listServer.add(9174);
        listServer.add(6085);
        listServer.add(9903);
        listServer.add(6102);
        listServer.add(6106);

        getListServerAsyncTask = new GetListServerAsyncTask(getActivity());
        // The fragment passes itself as the listener, so the fetched XML comes back through
        // iGetServer.
        getListServerAsyncTask.execute(this, null);
    }

    private void addListener() {
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetUI clears the statuses, progress bars and results of a previous run;
                // startTest then locks the controls again right away.
                resetUI();
                startTest();
            }
        });
    }

    private void resetUI() {
        spinnerServer.setClickable(true);
        spinnerServer.setEnabled(true);

        txtStatusUL.setText("Trạng thái: Chưa thực hiện");
        txtStatusDL.setText("Trạng thái: Chưa thực hiện");
        txtStatusPing.setText("Trạng thái: Chưa thực hiện");

        progressBarDL.setProgress(0);
        progressBarUL.setProgress(0);
        progressBarPing.setProgress(0);

        // INVISIBLE hides old results but keeps their layout space; iPingDone makes them visible
        // again.
        scrollViewKQ.setVisibility(View.INVISIBLE);
    }

    private void startTest() {
        buttonStart.setText("ĐANG THỰC HIỆN");
        // Locking the spinner matters because each stage reads getSelectedItem again, so changing
        // it mid-run would send later stages to another server.
        buttonStart.setClickable(false);
        spinnerServer.setClickable(false);
        spinnerServer.setEnabled(false);
        txtStatusDL.setText("Trạng thái: Đang thực hiện");

        // The selected item is null while the spinner is empty, for example before iGetServer has
        // run or when no fetched id matched.
        ThongTinBaiDo thongTinBaiDo = (ThongTinBaiDo) spinnerServer.getSelectedItem();
        downloadAsyncTask = new DownloadAsyncTask(getActivity(), thongTinBaiDo, progressBarDL);
        // Only the download is started here; upload and ping are started from iDownloadDone and
        // iUploadDone.
        downloadAsyncTask.execute(this);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Loads the XML and treats the children of the root's first child as server entries.
     * Non-element nodes such as whitespace text are passed over. Each element whose numeric id
     * appears in listServerID is kept, in document order, and duplicate ids in the XML give
     * duplicate entries. The local list shadows the field of the same name.
     */
    private List<ThongTinBaiDo> readServerFromXML(String xmlText, List<Integer> listServerID) {

        List<ThongTinBaiDo> listServer = new ArrayList<>();
        try {
            Document doc = ItsUtils.loadXMLFromString(xmlText);

            // This assumes the server entries sit one level below the root's first child.
            NodeList serverNodes = doc.getDocumentElement().getFirstChild().getChildNodes();

            for (int i = 0; i < serverNodes.getLength(); i++) {

                Node nNode = serverNodes.item(i);

                if (nNode instanceof Element) {

                    Element eElement = (Element) nNode;

                    String id = eElement.getAttribute("id");
                    String NAME = eElement.getAttribute("name");
                    String SPONSOR = eElement.getAttribute("sponsor");
                    String URL = eElement.getAttribute("url");

                    // An entry whose id is not a number is skipped; the rest are still read.
                    int idInt;
                    try {
                        idInt = Integer.parseInt(id);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    // For example, id "6085" parses to 6085, which is in listServer, so it is
                    // kept; an id absent from that list gives -1 and is dropped.
                    int indexCheck = listServerID.indexOf(idInt);
                    if (indexCheck != -1) {
                        ThongTinBaiDo infoServer = new ThongTinBaiDo();
                        infoServer.setID(idInt);
                        infoServer.setNAME(NAME);
                        infoServer.setSPONSOR(SPONSOR);
                        infoServer.setURL(URL);

                        listServer.add(infoServer);

                    }
                }
            }
        } catch (Exception e) {
            // Any parse error is only logged, and the caller gets whatever was collected so far,
            // possibly an empty list.
            e.printStackTrace();
        }
        return listServer;
    }

    /**
     * Called with the fetched XML. A new adapter is built on each call, replacing the spinner's
     * current contents.
     */
    @Override
    public void iGetServer(String xmlText) {
        mListLichDoSpeedTest = readServerFromXML(xmlText, listServer);

        spinServerAdapter = new SpinServerAdapter(getActivity(), android.R.layout.simple_spinner_item, mListLichDoSpeedTest);
        // The open drop-down uses single-choice rows, while the closed spinner shows the simple
        // item layout.
        spinServerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnerServer.setAdapter(spinServerAdapter);
    }

    /**
     * Download stage finished: shows its average speed, then starts the upload against the
     * selected server, which is unchanged because the spinner is locked.
     */
    @Override
    public void iDownloadDone(final double speedDownloadAvg) {

        txtStatusDL.setText("Trạng thái: Đã thực hiện");
        txtStatusUL.setText("Trạng thái: Đang thực hiện");
        // The speed is printed as a raw double, so 12.5 shows as "12.5 Mbps".
        txtKQDL.setText("Donwload: " + speedDownloadAvg + " Mbps");

        ThongTinBaiDo thongTinBaiDo = (ThongTinBaiDo) spinnerServer.getSelectedItem();
        uploadAsyncTask = new UploadAsyncTask(getActivity(), thongTinBaiDo, progressBarUL);
        uploadAsyncTask.execute(this);

    }

    /**
     * Upload stage finished: shows its average speed and starts the ping stage, the last link in
     * the chain.
     */
    @Override
    public void iUploadDone(final double speedUploadAvg) {

        txtStatusUL.setText("Trạng thái: Đã thực hiện");
        txtStatusPing.setText("Trạng thái: Đang thực hiện");
        txtKQUL.setText("Upload: " + speedUploadAvg + " Mbps");

        ThongTinBaiDo thongTinBaiDo = (ThongTinBaiDo) spinnerServer.getSelectedItem();
        pingAsyncTask = new PingAsyncTask(getActivity(), thongTinBaiDo, progressBarPing);
        pingAsyncTask.execute(this);

    }

    /**
     * Final stage: shows delay, jitter and loss, rates each one against a fixed limit, then shows
     * the results and unlocks the controls.
     */
    @Override
    public void iPingDone(KQDelay kqDelay) {
        txtStatusPing.setText("Trạng thái: Đã thực hiện");

        txtKQDelay.setText("Delay: " + kqDelay.getDelayAver() + " ms");
        txtKQJitter.setText("Jitter: " + kqDelay.getJitterAvg() + " ms");
        txtKQLost.setText("Lost: " + kqDelay.getLost() + "%");

        // The first rating label needs delay under 50 ms, jitter under 30 ms and loss under 1%. A
        // delay of exactly 50 ms is not below the limit and gets the second label.
        if (kqDelay.getDelayAver() < 50) {
            txtDGDelay.setText("Đánh giá: Đạt");
        } else {
            txtDGDelay.setText("Đánh giá: Không đạt");
        }

        if (kqDelay.getJitterAvg() < 30) {
            txtDGJitter.setText("Đánh giá: Đạt");
        } else {
            txtDGJitter.setText("Đánh giá: Không đạt");
        }

        if (kqDelay.getLost() < 1) {
            txtDGLost.setText("Đánh giá: Đạt");
        } else {
            txtDGLost.setText("Đánh giá: Không đạt");
        }

        scrollViewKQ.setVisibility(View.VISIBLE);

        // The controls are only unlocked here, so a run whose ping task never calls back leaves
        // the button and spinner locked.
        buttonStart.setText("ĐO LẠI");
        buttonStart.setClickable(true);
        spinnerServer.setClickable(true);
        spinnerServer.setEnabled(true);
    }


    /**
     * Maps an RSSI in dBm to one of five labels by band: 0 to -50, below -50 to -70, below -70 to
     * -80, and below -80 to -100. Any other value, positive or under -100, gets the last label.
     * For example, -75 falls in the third band.
     */
    private String getWifiStreng(int level) {
        if (level <= 0 && level >= -50) {
            return "Xuất sắc";
        } else if (level < -50 && level >= -70) {
            return "Tốt";
        } else if (level < -70 && level >= -80) {
            return "Yếu";
        } else if (level < -80 && level >= -100) {
            return "Rất yếu";
        } else {
            return "Không kết nối";
        }
    }
}

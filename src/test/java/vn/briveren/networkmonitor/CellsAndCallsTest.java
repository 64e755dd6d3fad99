/*
 * Robolectric tests that drive the app through broadcasts, menu clicks and screen widgets.
 * Shadowed telephony and location services feed cells and fixes, and sms() builds raw delivery
 * PDUs so the SMS path runs from the broadcast on. The assertions read the resulting list
 * adapters, toasts, preferences, scheduled alarms, log files and database rows. After each action
 * the tests advance the main looper, because receivers, posted runnables and location callbacks
 * only run when it does. Static state such as MainActivity.measurement and StartLogReceiver.file
 * is read directly.
 */
package vn.briveren.networkmonitor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.briveren.qualcommdiagmonitor.ProviderLocationTracker;

import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.activity.NeighborCellFragment;
import vn.briveren.networkmonitor.activity.TestDvSettingActivity;
import vn.briveren.networkmonitor.activity.VoiceCallSequence;
import vn.briveren.networkmonitor.receiver.EndVoiceCallReceiver;
import vn.briveren.networkmonitor.receiver.StartLogReceiver;
import vn.briveren.networkmonitor.receiver.StartVoiceCallReceiver;
import vn.briveren.networkmonitor.sqllitehandler.DBAdapter;

/** Cells and calls: neighbour cells, the voice-call log, measurement logging, SMS control, the test-service setting. */
@RunWith(RobolectricTestRunner.class)
public class CellsAndCallsTest {
    private Application app;
    private TelephonyManager tm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Location is granted for every test by default. Tests that need it missing deny it first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        tm = app.getSystemService(TelephonyManager.class);
    }

    /**
     * Every cell uses MCC 452 and MNC 04. The serving flag marks the registered cell, which the
     * neighbour list is expected to leave out.
     */
    private static CellInfo lte(boolean serving, int tac, int ci, int pci) {
        return CellInfoLteBuilder.newBuilder().setRegistered(serving).setCellIdentity(CellIdentityLteBuilder.newBuilder()
                .setMcc("452").setMnc("04").setTac(tac).setCi(ci).setPci(pci).build()).build();
    }

    private static String row(ListAdapter adapter, int i, ListView parent) {
        android.view.View v = adapter.getView(i, null, parent);
        // Shows the LAC and cell columns. For example, ci 128001 is 500 × 256 + 1, so its row
        // reads "1001/1", and 500 is the node the log rows carry.
        return ((TextView) v.findViewById(R.id.tvwneLacVal)).getText() + "/" + ((TextView) v.findViewById(R.id.tvwneCelVal)).getText();
    }

    @Test
    public void neighbourCellsListsTheNeighboursOnly() {
        // One serving cell and two neighbours, so the list is expected to show the two neighbours
        // in the order given.
        shadowOf(tm).setAllCellInfo(Arrays.asList(lte(true, 1001, 128000, 7), lte(false, 1001, 128001, 8), lte(false, 1002, 128002, 9)));
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = hub.findViewById(R.id.lvwNeighbourcell);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1001/1", row(list.getAdapter(), 0, list));
        assertEquals("1002/2", row(list.getAdapter(), 1, list));

        // Only the serving cell remains. Reopening the screen from the menu is expected to rebuild
        // the list empty, and idle lets the fragment transaction run.
        shadowOf(tm).setAllCellInfo(Collections.singletonList(lte(true, 1001, 128000, 7)));
        shadowOf(hub).clickMenuItem(R.id.action_neighbour_cell);
        shadowOf(getMainLooper()).idle();
        // Looked up again because the menu action can put new views in place of the old list.
        list = hub.findViewById(R.id.lvwNeighbourcell);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void hubAsksForItsPermissionsAndTakesPositionsOnceLocationIsGranted() {
        // Location starts denied, so setting up the hub is expected to request it together with
        // the call, phone-state and SMS permissions.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity hub = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", "TEST")).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(hub).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS)));

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every requested permission
        // reads as granted.
        hub.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.0285);
        fix.setLongitude(105.8542);
        // The fix reaches listeners the hub registered after the grant. The hub is expected to
        // store it as text in the shared measurement.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        assertEquals("21.0285", MainActivity.measurement.getLatitude());
        assertEquals("105.8542", MainActivity.measurement.getLongitude());
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void voiceCallEventsGoToTheListAndTheLogFile() throws Exception {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", "TEST")).setup().get();
        // The explicit intent reaches the manifest receiver directly. No number preference is set,
        // so the dial uses the default.
        app.sendBroadcast(new Intent(app, StartVoiceCallReceiver.class));
        shadowOf(getMainLooper()).idle();
        assertEquals("tel:18001091", shadowOf(app).getNextStartedActivity().getDataString());
        // The start event is the outgoing-call broadcast followed by OFFHOOK. The end receiver
        // followed by IDLE then forms the stop event.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "18001091"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        app.sendBroadcast(new Intent(app, EndVoiceCallReceiver.class));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        ListAdapter events = ((ListView) hub.findViewById(R.id.listVoiceCallInfo)).getAdapter();
        assertEquals(2, events.getCount());
        String start = (String) events.getItem(0), stop = (String) events.getItem(1);
        assertTrue(start, start.startsWith("START_CALL, callNumber: 18001091, startFlag: true, endFlag: false"));
        assertTrue(stop, stop.startsWith("STOP_CALL, callNumber: 18001091, startFlag: true, endFlag: true"));
        // Exactly one application log file is expected, holding just the two event lines in order.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "NetworkMonitorLOGs/applicationLog").listFiles();
        assertEquals(1, logs.length);
        assertEquals(start + "\n" + stop + "\n", new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8));
        // The stop event is expected to insert one measurement row with event CSSR whose
        // callDuration parses as a non-negative number.
        try (Cursor row = DBAdapter.getINSTANCE(app).getReadableDatabase().rawQuery("SELECT callDuration FROM measurement WHERE event = ?", new String[] {"CSSR"})) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertTrue(row.getString(0), Long.parseLong(row.getString(0)) >= 0);
        }
    }

    @Test
    public void smsStartsAndEndsTheMeasurementLog() throws Exception {
        // The serving cell's TAC 1001 and CI 128000 (500 × 256 + 0) supply the LAC 1001, cell 0
        // and node 500 checked in every log row.
        shadowOf(tm).setAllCellInfo(Collections.singletonList(lte(true, 1001, 128000, 7)));
        Robolectric.buildActivity(MainActivity.class).setup();
        // 1529 is used throughout as the accepted control sender. START|LOG is expected to start
        // StartLogReceiver.
        sms("1529", "START|LOG");
        // With the default one-second interval, 2.5 s of looper time gives rows at 0, 1000 and
        // 2000 ms, which is three rows.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        sms("1529", "START|ENDLOG");
        // Three more seconds pass after ENDLOG. The file still holding four lines (header plus
        // three rows) shows the logging loop stopped reposting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        File log = StartLogReceiver.file;
        assertEquals("Log file saved! File location: " + log.getPath(), ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(4, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("TIME|MCC|MNC|NETWORKTECH"));
        for (String row : lines.subList(1, 4)) {
            // Each row must start with the TIME pattern, followed by 452|04|4G|LTE|1001|0|500 from
            // the serving cell.
            assertTrue(row, row.matches("\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\|452\\|04\\|4G\\|LTE\\|1001\\|0\\|500\\|.*"));
        }
    }

    /** Delivers an SMS as the radio does: one SMS-DELIVER PDU (UCS-2 text) in an SMS_RECEIVED broadcast. */
    private void sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                                   // no SMSC address
        pdu.write(0x04);                                // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes: 4 for "1529" and 10 for "0912345678".
        pdu.write(from.length());
        pdu.write(0x81);                                // national number
        // An odd digit count is padded with F so the digits fill whole bytes.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            // Semi-octet order puts the second digit of each pair in the high nibble, so "15"
            // becomes 0x51 and "29" becomes 0x92.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);                                   // protocol id
        pdu.write(0x08);                                // UCS-2
        pdu.writeBytes(new byte[] {0x52, 0x21, 0x71, 0x61, 0, 0, 0});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the user-data length counts bytes, two per character, so "START|LOG" gives 18.
        pdu.write(body.length);
        pdu.writeBytes(body);
        // pdus carries an array of byte arrays, as the platform sends it. Idling afterwards lets
        // the receiver act before sms() returns.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void smsEndsTheVoiceCallSequence() {
        AlarmManager am = app.getSystemService(AlarmManager.class);
        sms("1529", "START|VOICECALLSEQUENCE");
        // VOICECALLSEQUENCE is expected to place the first call at once, to the default number.
        assertEquals("tel:18001091", shadowOf(app).getNextStartedActivity().getDataString());
        // the call's end alarm arms the next call of the sequence
        app.sendBroadcast(new Intent(app, EndVoiceCallReceiver.class));
        shadowOf(getMainLooper()).idle();
        // An alarm whose saved intent names StartVoiceCallReceiver shows that the next call is
        // queued.
        assertTrue(shadowOf(am).getScheduledAlarms().stream().anyMatch(alarm -> StartVoiceCallReceiver.class.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));

        sms("1529", "START|ENDVOICECALLSEQUENCE");
        // Ending is expected to cancel every pending alarm and reset the count to 0. The -1
        // default tells a missing count apart from a reset one.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals(0, app.getSharedPreferences(app.getString(R.string.voiceSequence_sharedPreference), 0)
                .getInt(app.getString(R.string.voiceSequence_numOfCall), -1));
    }

    @Test
    public void smsFromTheControlNumberConfiguresAndOpensScreens() {
        // These come from a sender that is not accepted, so neither the setting change nor the
        // screen open may take effect.
        sms("0912345678", "key_voiceSequence_callednumber|0911");
        sms("0912345678", "START|NEIGHBOURCELL");
        assertEquals("none", Utils.getFromPrefs(app, "key_voiceSequence_callednumber", "none"));
        assertNull(shadowOf(app).getNextStartedActivity());

        sms("1529", "key_voiceSequence_callednumber|0911");
        // From 1529 the same SMS is expected to store the value and open the TEST screen.
        assertEquals("0911", Utils.getFromPrefs(app, "key_voiceSequence_callednumber", "none"));
        assertEquals("TEST", shadowOf(app).getNextStartedActivity().getStringExtra("fragment"));

        sms("1529", "START|NEIGHBOURCELL");
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The started intent is fed into a new hub to check which fragment it selects.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof NeighborCellFragment);
    }

    @Test
    public void testServiceSettingKeepsTheSavedValue() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(hub).clickMenuItem(R.id.action_testdv_setting);
        Intent opened = shadowOf(hub).getNextStartedActivity();
        // Built from the intent the menu started, as the running app would build it.
        TestDvSettingActivity setting = Robolectric.buildActivity(TestDvSettingActivity.class, opened).setup().get();
        ((EditText) setting.findViewById(R.id.txt_solan_do_voice)).setText("3");
        setting.findViewById(R.id.btn_config_save).performClick();
        assertEquals("Lưu cấu hình thành công", ShadowToast.getTextOfLatestToast());

        // A fresh activity from the same intent is expected to read back the saved "3".
        setting = Robolectric.buildActivity(TestDvSettingActivity.class, opened).setup().get();
        assertEquals("3", ((EditText) setting.findViewById(R.id.txt_solan_do_voice)).getText().toString());
    }

    @Test
    public void diagLocationTrackerStartsOnceLocationIsGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ProviderLocationTracker tracker = new ProviderLocationTracker(app, ProviderLocationTracker.ProviderType.GPS);
        // The first start runs without permission. The fix arriving after the second start shows
        // that start can still register once the permission is granted.
        tracker.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tracker.start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.0285);
        fix.setLongitude(105.8542);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        assertEquals(21.0285, tracker.getLocation().getLatitude(), 0);
    }

    @Test
    public void aCallEndIsLoggedOnceAfterTheInfoScreenIsOpenedAgain() throws Exception {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", "TEST")).setup().get();
        // Switching to neighbour cells and back recreates the info screen. One list entry and one
        // log line then show that only the screen now shown handles the end broadcast.
        shadowOf(hub).clickMenuItem(R.id.action_neighbour_cell);
        shadowOf(getMainLooper()).idle();
        shadowOf(hub).clickMenuItem(R.id.action_info);
        shadowOf(getMainLooper()).idle();
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        app.sendBroadcast(new Intent(app, EndVoiceCallReceiver.class));
        shadowOf(getMainLooper()).idle();

        assertEquals(1, ((ListView) hub.findViewById(R.id.listVoiceCallInfo)).getAdapter().getCount());
        int lines = 0;
        // Lines are counted across all files, so an event written twice into different files is
        // caught as well.
        for (File log : new File(Environment.getExternalStorageDirectory(), "NetworkMonitorLOGs/applicationLog").listFiles()) {
            lines += Files.readAllLines(log.toPath()).size();
        }
        assertEquals("call events written by the screens shown", 1, lines);
    }

    @Test
    public void testServiceSettingRefusesAnEmptyCount() {
        Intent opened = new Intent(app, TestDvSettingActivity.class);
        TestDvSettingActivity setting = Robolectric.buildActivity(TestDvSettingActivity.class, opened).setup().get();
        ((EditText) setting.findViewById(R.id.txt_solan_do_voice)).setText("");
        setting.findViewById(R.id.btn_config_save).performClick();
        // An empty count is refused with a toast and nothing is saved, so the reopened screen is
        // expected to show the default "1".
        assertEquals("Số lần đo không hợp lệ", ShadowToast.getTextOfLatestToast());

        setting = Robolectric.buildActivity(TestDvSettingActivity.class, opened).setup().get();
        assertEquals("1", ((EditText) setting.findViewById(R.id.txt_solan_do_voice)).getText().toString());
    }

    @Test
    public void smsConfigKeyInCapitalsSetsTheNumberTheSequenceCalls() {
        // The key in capitals is expected to be matched regardless of case. The stored number is
        // then the one the sequence dials.
        sms("1529", "KEY_VOICESEQUENCE_CALLEDNUMBER|0911");
        assertEquals("TEST", shadowOf(app).getNextStartedActivity().getStringExtra("fragment"));
        sms("1529", "START|VOICECALLSEQUENCE");
        assertEquals("tel:0911", shadowOf(app).getNextStartedActivity().getDataString());
    }

    private long sequenceReceivers() {
        // Counts dynamically registered receivers that listen for either sequence action.
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction(StartVoiceCallReceiver.START_VOICE_CALL_FILTER)
                || r.intentFilter.hasAction(EndVoiceCallReceiver.END_VOICE_CALL_FILTER)).count();
    }

    @Test
    public void voiceCallSequenceStartedTwiceThenEndedLeavesNoReceivers() {
        VoiceCallSequence sequence = new VoiceCallSequence(app);
        sequence.startSequence();
        sequence.startSequence();
        // Still two after a second start, one receiver per action, so a repeated start adds none.
        // endSequence is then expected to remove them all.
        assertEquals(2, sequenceReceivers());
        sequence.endSequence();
        assertEquals(0, sequenceReceivers());
    }
}

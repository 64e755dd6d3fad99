/*
 * Drives the coverage, swap-sector and drive-test map screens under Robolectric with native
 * graphics, against one replacement server whose seed JSON supplies the expected cells. setUp
 * grants location permission, runs AsyncTasks inline, and places the static
 * MainActivity.measurement at province 1's first seeded cell, around which the tests expect cells
 * in view. Screens are opened through menus and intents. Dialogs are stepped through with
 * loadStations, pickDate and layer4G, live points are fed by broadcast through live, and session
 * logs are uploaded through storeSessionLog before being loaded back. Results are read off the
 * GoogleMap's polylines, circles, markers and tile overlays, and await runs the main looper until
 * drawing settles.
 */
package vn.briveren.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import replacement.ReplacementServer;
import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Models.DetailCell;
import vn.briveren.networkmonitor.Models.DetailLog;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.activity.VungPhuSongActivity;
import vn.briveren.networkmonitor.activity.map.MyMapFragment;
import vn.briveren.networkmonitor.object.Cell;
import vn.briveren.networkmonitor.object.Measurement;
import vn.briveren.networkmonitor.receiver.StartLogReceiver;

/** The map screens, driven through their menus, dialogs and broadcasts against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {
    /**
     * Started once for the class. Its seed JSON is the source the expected cell sets are computed
     * from, and its requests list grows across tests.
     */
    private static ReplacementServer server;
    /** Province 1's first seeded cell: the phone stands at its site. */
    private JsonObject site;

    @BeforeClass
    public static void startServer() {
        server = ReplacementServer.start();
    }

    @Before
    public void setUp() {
        // Location permission is granted here so the map screens run their located paths. One test
        // denies it again to cover the other path.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // AsyncTasks run in place; what they post goes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MainActivity.measurement is static and some tests move it to another site, so it is
        // reset here before every test.
        site = cells(1).get(0);
        MainActivity.measurement.setLatitude(str(site, "LAT"));
        MainActivity.measurement.setLongitude(str(site, "LNG"));
    }

    @Test
    public void coverageMapLoadsStationCellsOnlineAndFromTheSavedCellFile() {
        // the hub's menu opens the coverage map
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu click only records a start intent. The next lines check its target and build
        // the coverage screen from it.
        shadowOf(hub).clickMenuItem(R.id.action_main_vungphusong);
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(VungPhuSongActivity.class.getName(), opened.getComponent().getClassName());
        VungPhuSongActivity online = Robolectric.buildActivity(VungPhuSongActivity.class, opened).setup().get();
        GoogleMap map = map(online, R.id.mapViewVPS);
        // The third argument is the allowed delta, so the zoom must be exactly 16.
        assertEquals(16, map.getCameraPosition().zoom, 0);
        loadStations(online, R.id.action_napTram, R.id.btn_loadonline);
        // Only province 1 cells inside the current visible bounds are expected to be drawn,
        // compared by cell name.
        Set<String> expected = inView(map, cells(1));
        assertFalse(expected.isEmpty());
        // Drawing is posted to the main looper in steps, so the comparison is retried until it
        // holds or await fails after 20 seconds.
        await(() -> drawnCells(map).equals(expected));

        // before any download, loading offline says the province's cell file is missing
        VungPhuSongActivity noFile = Robolectric.buildActivity(VungPhuSongActivity.class).setup().get();
        map(noFile, R.id.mapViewVPS);
        loadStations(noFile, R.id.action_napTram, R.id.btn_loadoffline);
        await(() -> "Cell File của tỉnh chưa được tải!".equals(message(ShadowDialog.getLatestDialog())));

        // a fresh screen downloads the province's cell file, then draws from it
        VungPhuSongActivity offline = Robolectric.buildActivity(VungPhuSongActivity.class).setup().get();
        GoogleMap map2 = map(offline, R.id.mapViewVPS);
        loadStations(offline, R.id.action_napTram, R.id.btn_taifile);
        await(() -> "Tải file thành công!".equals(message(ShadowDialog.getLatestDialog())));
        // The saved name is read from the "ItsPreferences" file under CELLFILENAME. Its
        // "_1_cellfile.txt" ending ties it to province 1.
        String name = offline.getSharedPreferences("ItsPreferences", 0).getString("CELLFILENAME", "");
        assertTrue(name.endsWith("_1_cellfile.txt"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/NetworkMonitorLOGs/cellfile/" + name).isFile());
        // The request count is taken before the offline load. An unchanged count afterwards shows
        // the cells came from the saved file, not the server.
        int requests = server.requests.size();
        loadStations(offline, R.id.action_napTram, R.id.btn_loadoffline);
        await(() -> drawnCells(map2).equals(expected));
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void coverageMapOverlaysTheChosenLogFiles() throws Exception {
        // Both logs are stamped today, at 08:00 and 09:00, with routes "1" and "2". This lets the
        // route filter separate them once a start date of yesterday is picked.
        String today = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        storeSessionLog(today + "080000", "1", point(site, -70, 0.0004), point(site, -100, 0.0008));
        storeSessionLog(today + "090000", "2", point(site, -60, 0.0002));
        VungPhuSongActivity a = Robolectric.buildActivity(VungPhuSongActivity.class).setup().get();
        GoogleMap map = map(a, R.id.mapViewVPS);
        shadowOf(a).clickMenuItem(R.id.action_naplogfile);
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner province = d.findViewById(R.id.splogtinhthanh);
        province.setSelection(indexOf(province, "Hà Nội"));
        // the start date from the picker: yesterday
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(d, R.id.txt_tu_ngay, y);
        // The field shows day/month/year without zero padding, with one added to Calendar's
        // zero-based month. For 5 March 2024 it shows "5/3/2024".
        assertEquals(y.get(Calendar.DAY_OF_MONTH) + "/" + (y.get(Calendar.MONTH) + 1) + "/" + y.get(Calendar.YEAR),
                ((EditText) d.findViewById(R.id.txt_tu_ngay)).getText().toString());
        // the province's routes, "Tất cả" first
        Spinner route = d.findViewById(R.id.sp_route);
        // The route list fills only after the province's routes come back, so the wait is for its
        // three entries.
        await(() -> route.getCount() == 3);
        // Idling 100 ms of looper time lets the spinner's selection listeners run before the next
        // selection and before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        route.setSelection(indexOf(route, "Vành đai 3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ((EditText) d.findViewById(R.id.txt_sdt)).setText("0912345678");
        d.findViewById(R.id.btn_timfile).performClick();
        TableLayout table = d.findViewById(R.id.displayLinear);
        // A header row plus one result row means only one of the two stored logs matched the
        // chosen route.
        assertEquals(2, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(1);
        // Column 3 holds the phone number with a trailing bar, and column 4 holds the route name.
        assertEquals("0912345678|", ((TextView) row.getChildAt(3)).getText().toString());
        assertEquals("Vành đai 3", ((TextView) row.getChildAt(4)).getText().toString());
        // Clicking the row's first cell chooses that log before the dialog's positive button loads
        // it.
        row.getChildAt(0).performClick();
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Circle> circles = map.getCircles();
        // Two circles match the two points of the 08:00 log, in file order. This confirms the
        // route filter kept that log.
        assertEquals(2, circles.size());
        // Fill colour follows the level: the -70 point gets "#1C823E" and the -100 point gets
        // "#FFFF00". The camera centres on the first point.
        assertEquals(Color.parseColor("#1C823E"), circles.get(0).getFillColor());
        assertEquals(Color.parseColor("#FFFF00"), circles.get(1).getFillColor());
        assertEquals(circles.get(0).getCenter(), map.getCameraPosition().target);
        // Clicking a circle shows its level in the txt_level label. Its tag is the DetailLog row,
        // which carries the serving cell's name.
        map.clickCircle(circles.get(1));
        assertEquals("-100", ((TextView) a.findViewById(R.id.txt_level)).getText().toString());
        assertEquals(str(site, "OMC_CELL_NAME"), ((DetailLog) circles.get(1).getTag()).getOMC_CELL_NAME());
    }

    @Test
    public void coverageMapDrawsTheLiveServingCellLineAndStartsAndStopsLogging() throws Exception {
        VungPhuSongActivity a = Robolectric.buildActivity(VungPhuSongActivity.class).setup().get();
        GoogleMap map = map(a, R.id.mapViewVPS);
        shadowOf(a).clickMenuItem(R.id.action_servingcell);
        // Placed 0.001 degrees north of the site, so the line's start and the site are clearly
        // different points.
        Bundle p = point(site, -80, 0.001);
        live(a, p);
        assertEquals(str(site, "OMC_CELL_NAME"), ((TextView) a.findViewById(R.id.txt_cell)).getText().toString());
        List<Polyline> lines = map.getPolylines();
        assertEquals(1, lines.size());
        // the line starts at the broadcast point, not at the phone's live position
        assertEquals(new LatLng(Double.parseDouble(p.getString("LATITUDE")), Double.parseDouble(p.getString("LONGITUDE"))), lines.get(0).getPoints().get(0));
        // The line's colour comes from the cell's COLOR_CELL value in the seed.
        assertEquals(Color.parseColor(str(site, "COLOR_CELL")), lines.get(0).getColor());

        // "đo kiểm" starts a session log whose first row is bookmarked; the button stops it
        shadowOf(a).clickMenuItem(R.id.action_dokiem);
        shadowOf(Looper.getMainLooper()).idle();
        // StartLogReceiver keeps its flag and its file in static fields, so the test reads them
        // directly.
        assertTrue(StartLogReceiver.START_LOG_FILE_FLAG);
        List<String> rows = java.nio.file.Files.readAllLines(StartLogReceiver.file.toPath());
        // Row 0 is the header. The first data row must end with the bookmark column set to 1.
        assertTrue(rows.get(1).endsWith("|1"));
        a.findViewById(R.id.btn_dokiem).performClick();
        assertFalse(StartLogReceiver.START_LOG_FILE_FLAG);
    }

    @Test
    public void swapSectorMapDrawsASitesSectorsAndItsLogsWhenASectorLineIsClicked() throws Exception {
        // the phone stands at the province's site with the most sectors; its logs are three days old
        List<JsonObject> sectors = cells(1).stream().collect(Collectors.groupingBy(c -> str(c, "NODE_CHA_ID"), LinkedHashMap::new, Collectors.toList()))
                .values().stream().max((x, y) -> x.size() - y.size()).get();
        assertTrue(sectors.size() > 1);
        MainActivity.measurement.setLatitude(str(sectors.get(0), "LAT"));
        MainActivity.measurement.setLongitude(str(sectors.get(0), "LNG"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // Three days ago at 10:00:00, in the same yyyyMMddHHmmss form storeSessionLog uses for the
        // log name.
        String stamp = new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "100000";
        // the second point lies in the first sector's beam but is served by the second sector
        storeSessionLog(stamp, "0", point(sectors.get(0), -75, 0.0003), point(sectors.get(1), -85, 0.0004), point(sectors.get(1), -90, -0.0004));

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the fragment transaction started by the menu item finish before its MapView
        // is looked up.
        shadowOf(a).clickMenuItem(R.id.action_main_swapsector);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map(a, R.id.mapViewRoute);
        loadStations(a, R.id.action_napTramSwap, R.id.btn_loadonline);
        // The wait names sector 1's cell explicitly, because that sector's line is the one clicked
        // next.
        await(() -> drawnCells(map).contains(str(sectors.get(1), "CELLNAME")));
        Polyline sector = map.getPolylines().stream()
                .filter(p -> ((DetailCell) p.getTag()).getCELLNAME().equals(str(sectors.get(1), "CELLNAME"))).findFirst().get();
        // clickPolyline returns true only when the polyline is clickable and its listener ran.
        // Here that listener opens the date dialog.
        assertTrue(map.clickPolyline(sector));
        Dialog d = ShadowDialog.getLatestDialog();
        // From and to are the same day, the log's day, so the range includes the uploaded log.
        pickDate(d, R.id.txt_tu_ngay_swap, day);
        pickDate(d, R.id.txt_den_ngay_swap, day);
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Sector lines take palette colours in order. Any sector past the sixth reuses "#ff0000"
        // through Math.min: the seventh line, at i = 6, uses palette[5].
        String[] palette = {"#996633", "#ff00ff", "#33cc33", "#0000ff", "#ffff00", "#ff0000"};
        List<Polyline> lines = map.getPolylines();
        // After the logs load, one line per sector of this site is on the map.
        assertEquals(sectors.size(), lines.size());
        for (int i = 0; i < lines.size(); i++) assertEquals(Color.parseColor(palette[Math.min(i, 5)]), lines.get(i).getColor());
        List<Circle> circles = map.getCircles();
        // Circles are coloured by the sector that served the point, not by whose beam the point
        // lies in. So the two sector-1 points both take palette[1].
        assertEquals(3, circles.size());
        assertEquals(Color.parseColor(palette[0]), circles.get(0).getFillColor());
        assertEquals(Color.parseColor(palette[1]), circles.get(1).getFillColor());
        assertEquals(Color.parseColor(palette[1]), circles.get(2).getFillColor());
    }

    @Test
    public void driveTestMapColoursPointsByTheChosenMeasureAndShowsServerCells() {
        // The "fragment" extra set to "MAP" makes the hub open on the drive-test map directly.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "MAP")).setup().get();
        GoogleMap map = map(a, R.id.mapView);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // with site view off, the cells come as the GIS server's WMS tiles
        await(() -> map.getTileOverlays().size() == 1);
        // At zoom 14 the single overlay must return a decodable 256-pixel-wide tile for the spot
        // under the camera.
        assertEquals(256, tileUnderCamera(map, map.getTileOverlays().get(0), 14).getWidth());

        // Two points near the site: -60 with QUAL -5, and -100 with QUAL -15. Each measure then
        // has a clearly strong and a clearly weak value.
        Bundle strong = point(site, -60, 0.0002), weak = point(site, -100, 0.0004);
        strong.putString("QUAL", "-5");
        weak.putString("QUAL", "-15");
        live(a, strong, weak);
        assertEquals("2", ((TextView) a.findViewById(R.id.txt_map_msCount)).getText().toString());
        // The count label shows both points, and the level label shows the latest one, -100.
        assertEquals("L: -100", ((TextView) a.findViewById(R.id.txt_map_level)).getText().toString());
        // By level, the -60 marker is "#0000FF" and the -100 marker is "#FFFF00", read in marker
        // order.
        assertEquals(List.of(Color.parseColor("#0000FF"), Color.parseColor("#FFFF00")), iconColours(map));
        Spinner measure = a.findViewById(R.id.spinnerMapInfo);
        // Index 1 of the measure spinner is QUAL. Switching to it relabels the legend and
        // recolours the existing markers: -5 becomes "#0000A0" and -15 stays "#FFFF00".
        measure.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QUAL", measure.getSelectedItem());
        assertEquals("-6", ((TextView) a.findViewById(R.id.mapTextLegend1)).getText().toString());
        assertEquals(List.of(Color.parseColor("#0000A0"), Color.parseColor("#FFFF00")), iconColours(map));
        a.findViewById(R.id.mapClearBtn).performClick();
        assertTrue(map.getMarkers().isEmpty());

        // site view on: the next camera stop draws the cells in view from the GIS server's WFS
        Utils.saveToPrefs(a, a.getString(R.string.key_siteView_showSite), "true");
        map.moveCamera(CameraUpdateFactory.zoomTo(16));
        LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
        // Unlike the coverage map, every seeded cell in view is counted here, from any province.
        long expected = server.seed.getAsJsonArray("cells").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(c -> view.contains(new LatLng(c.get("LAT").getAsDouble(), c.get("LNG").getAsDouble()))).count();
        assertTrue(expected > 0);
        // Each cell in view is drawn as exactly one polyline or one circle, so the two counts
        // together must equal the cell count. The tile layer is removed.
        await(() -> map.getPolylines().size() + map.getCircles().size() == expected);
        assertTrue(map.getTileOverlays().isEmpty());
        CheckBox box4G = a.findViewById(R.id.showCell4G);
        // Unchecking 4G stores "FALSE" under the 4G key. Afterwards a polyline is visible exactly
        // when it is not green, green being the 4G colour.
        box4G.performClick();
        assertFalse(box4G.isChecked());
        assertEquals("FALSE", Utils.getFromPrefs(a, a.getString(R.string.key_cell4g_check), ""));
        for (Polyline p : map.getPolylines()) assertEquals(p.getColor() != Color.GREEN, p.isVisible());
    }

    @Test
    public void driveTestMapWithSiteViewDrawsTheSavedCellFileAsHeatmapsAndSectors() {
        // the coverage map saves the chosen province's cell file; the hub reads its cell tables from it
        VungPhuSongActivity coverage = Robolectric.buildActivity(VungPhuSongActivity.class).setup().get();
        // Loading online first chooses the province, then the download saves its cell file. The
        // hub's map reads its cell tables from that file.
        loadStations(coverage, R.id.action_napTram, R.id.btn_loadonline);
        loadStations(coverage, R.id.action_napTram, R.id.btn_taifile);
        Utils.saveToPrefs(coverage, coverage.getString(R.string.key_siteView_showSite), "true");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "MAP")).setup().get();
        GoogleMap map = map(a, R.id.mapView);
        List<TileOverlay> heatmaps = map.getTileOverlays();
        // Three heatmap overlays are added, one per technology. Index 2 is the one the test treats
        // as 4G, and it must serve a tile at zoom 12.
        assertEquals(3, heatmaps.size());
        assertNotNull(tileUnderCamera(map, heatmaps.get(2), 12));
        int expected = inView(map, cells(1)).size();
        await(() -> map.getPolylines().size() + map.getCircles().size() == expected);
        // few 4G cells in view: shapes instead of the 4G heatmap
        assertFalse(heatmaps.get(2).isVisible());
        long lte = map.getPolylines().stream().filter(p -> p.getColor() == Color.GREEN).count();
        assertTrue(lte > 0);
        int shapes = map.getPolylines().size();
        a.findViewById(R.id.showCell4G).performClick();
        // Unchecking 4G takes the green lines off the map, not just hides them: the polyline count
        // drops by exactly the number that were green.
        assertEquals(shapes - lte, map.getPolylines().size());
        assertTrue(map.getPolylines().stream().noneMatch(p -> p.getColor() == Color.GREEN));
    }

    @Test
    public void placeSearchAsksTheGeocoderForThePlaceInTheProvince() {
        VungPhuSongActivity a = Robolectric.buildActivity(VungPhuSongActivity.class).setup().get();
        GoogleMap map = map(a, R.id.mapViewVPS);
        // The camera target is recorded before the search. The assertions then expect the dialog
        // to close and the target to stay unchanged.
        LatLng before = map.getCameraPosition().target;
        shadowOf(a).clickMenuItem(R.id.action_search);
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The query field is the first child of the AlertDialog's custom panel, looked up under
        // appcompat's custom id.
        EditText query = (EditText) ((android.view.ViewGroup) d.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        query.setText("Hồ Hoàn Kiếm");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(before, map.getCameraPosition().target);
    }

    /** The tile a renderer would fetch from the overlay under the camera, decoded. */
    private static Bitmap tileUnderCamera(GoogleMap map, TileOverlay overlay, int zoom) {
        // Converts the camera target to Web Mercator tile indices: x = (lon + 180) / 360 · 2^zoom
        // and y = (0.5 − ln((1 + sin lat) / (1 − sin lat)) / 4π) · 2^zoom. At zoom 1, latitude 0
        // and longitude 0 give n = 2, x = 1 and y = 1.
        LatLng at = map.getCameraPosition().target;
        int n = 1 << zoom;
        double sin = Math.sin(Math.toRadians(at.latitude));
        Tile tile = overlay.getTileProvider().getTile((int) ((at.longitude + 180) / 360 * n),
                (int) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * n), zoom);
        return BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
    }

    private static List<Integer> iconColours(GoogleMap map) {
        List<Integer> out = new ArrayList<>();
        // Samples pixel (50, 50) of each marker's icon bitmap, so the icons must be at least 51
        // pixels square. The order follows getMarkers.
        for (Marker m : map.getMarkers()) out.add(m.getIcon().getBitmap().getPixel(50, 50));
        return out;
    }

    /**
     * Clicking the field opens a DatePickerDialog. updateDate takes Calendar's zero-based month,
     * the positive button applies it, and idling runs the posted date listener.
     */
    private static void pickDate(Dialog d, int field, Calendar day) {
        d.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps through the station dialog: open it from the menu, choose province 1, press a button. */
    private static void loadStations(Activity a, int menuItem, int button) {
        // Uses the latest dialog, so the menu item must open the station dialog synchronously. The
        // province is chosen by its shown name rather than by position.
        shadowOf(a).clickMenuItem(menuItem);
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner sp = d.findViewById(R.id.spCoQuan);
        sp.setSelection(indexOf(sp, "Hà Nội"));
        d.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map a MapView hands out, once the screen has had it ready. */
    private static GoogleMap map(Activity a, int mapViewId) {
        // A one-element array holds the map because the lambda can only capture effectively final
        // locals. await keeps idling until getMapAsync's callback has run.
        GoogleMap[] m = new GoogleMap[1];
        ((MapView) a.findViewById(mapViewId)).getMapAsync(g -> m[0] = g);
        await(() -> m[0] != null);
        return m[0];
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Wall-clock limit of 20 seconds. Each round advances the looper's clock by 20 ms, so
        // delayed posts such as debounced camera work also run.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not reached");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static Set<String> drawnCells(GoogleMap map) {
        // Only polylines tagged with a DetailCell count. Circles and untagged lines are ignored,
        // and a Set collapses repeated names.
        return map.getPolylines().stream().filter(p -> p.getTag() instanceof DetailCell)
                .map(p -> ((DetailCell) p.getTag()).getCELLNAME()).collect(Collectors.toSet());
    }

    private static Set<String> inView(GoogleMap map, List<JsonObject> cells) {
        // Uses the bounds visible at the time of the call, so it must be taken after the camera
        // has settled.
        LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
        Set<String> names = new HashSet<>();
        for (JsonObject c : cells) {
            if (view.contains(new LatLng(c.get("LAT").getAsDouble(), c.get("LNG").getAsDouble()))) names.add(str(c, "CELLNAME"));
        }
        return names;
    }

    private static List<JsonObject> cells(int province) {
        // Filters the seed's cells by IDTINHTHANH and keeps seed order, so index 0 is the same
        // cell in every test.
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.seed.getAsJsonArray("cells")) {
            if (e.getAsJsonObject().get("IDTINHTHANH").getAsInt() == province) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static int indexOf(Spinner sp, String text) {
        for (int i = 0; i < sp.getCount(); i++) {
            // Renders each adapter entry to compare its shown text, since the spinners expose
            // names only through their views. A missing name fails the test with an
            // AssertionError.
            if (((TextView) sp.getAdapter().getView(i, null, sp)).getText().toString().equals(text)) return i;
        }
        throw new AssertionError(text + " not offered");
    }

    private static String message(Dialog d) {
        // Returns null when there is no dialog or it has no standard message view, so await can
        // poll safely before a dialog exists.
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** A logged point served by the cell, offset north of its site, as a session log row. */
    private static Bundle point(JsonObject cell, int level, double north) {
        // Keys match the session log header, so storeSessionLog can write the bundle as a row and
        // bundle can turn it into a broadcast. Latitude is shifted by north degrees and longitude
        // is kept: 0.0004 is roughly 44 m north. QUAL defaults to -9.
        Bundle b = new Bundle();
        b.putString("TIME", new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(new java.util.Date()));
        b.putString("NETWORKTECH", str(cell, "TECH"));
        b.putString("LAC", str(cell, "LAC"));
        b.putString("CELLID", str(cell, "CELLID"));
        b.putString("NODE", str(cell, "ENODEB_ID"));
        b.putString("NMLEVEL", String.valueOf(level));
        b.putString("QUAL", "-9");
        b.putString("LATITUDE", String.valueOf(cell.get("LAT").getAsDouble() + north));
        b.putString("LONGITUDE", str(cell, "LNG"));
        return b;
    }

    /** The MAP_RECEIVER bundle of a point. */
    private static Bundle bundle(Bundle p) {
        // Renames the log keys to the lowercase names the map receiver reads, and fixes the
        // location source to "G".
        Bundle b = new Bundle();
        b.putString("timestamp", p.getString("TIME"));
        b.putString("network_mode", p.getString("NETWORKTECH"));
        b.putString("lac", p.getString("LAC"));
        b.putString("cellid", p.getString("CELLID"));
        b.putString("node", p.getString("NODE"));
        b.putString("nw_level", p.getString("NMLEVEL"));
        b.putString("qual", p.getString("QUAL"));
        b.putString("latitude", p.getString("LATITUDE"));
        b.putString("longitude", p.getString("LONGITUDE"));
        b.putString("locationsource", "G");
        return b;
    }

    /** A device of the seeded phone 0912345678 uploads a session log of these points, as a round's end does. */
    private static void storeSessionLog(String logLanDo, String route, Bundle... points) throws Exception {
        // Each call registers a device through TaoThietBi and uses the MATHIETBI and ITS_KEY from
        // its reply for the upload.
        JsonObject device = JsonParser.parseString(HttpURLConnectionCallApi.callApi(
                "https://api.example:8085/Its/ConnectDeviceNew/TaoThietBi", "{\"SODIENTHOAI\":\"0912345678\"}", "POST", "")).getAsJsonObject();
        String header = "TIME|MCC|MNC|NETWORKTECH|NETWORKTYPE|LAC|CELLID|NODE|NMLEVEL|QUAL|SNR|LATITUDE|LONGITUDE|LOCATIONSOURCE|BMK";
        StringBuilder log = new StringBuilder(header + "\n");
        for (Bundle p : points) {
            List<String> row = new ArrayList<>();
            // Header columns the bundle lacks, such as MCC, MNC, SNR and BMK, are written as empty
            // fields.
            for (String k : header.split("\\|")) row.add(p.getString(k, ""));
            log.append(String.join("|", row)).append("\n");
        }
        // The file is named after logLanDo, which must be yyyyMMddHHmmss. The map dialogs use that
        // stamp to date and find the log.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "LOG_" + logLanDo + ".txt");
        java.nio.file.Files.writeString(file.toPath(), log);
        String reply = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile1",
                "data=/1_mobile/&MATHIETBI=" + str(device, "MATHIETBI") + "&ITS_KEY=" + str(device, "ITS_KEY")
                        + "&STR_IDLOAITHONGTIN=drivingtestits&LOGLANDO=" + logLanDo + "&IDTINHTHANH=1&IDROUTE=" + route,
                List.of(file.getName()), "file", RuntimeEnvironment.getApplication(), file.getPath(), "");
        // The reply is the assertion message, so a rejected upload shows the server's answer.
        assertTrue(reply, reply.contains("\"Success\":true"));
    }

    private static String str(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    /**
     * Hides 4G through the layer dialog before any station load. The loaded set must then respect
     * that choice, and turning 4G back on must draw the cells that were held back.
     */
    @Test
    public void coverageMapLayersChosenBeforeAnyStationLoadFilterTheLoad() {
        VungPhuSongActivity a = Robolectric.buildActivity(VungPhuSongActivity.class).setup().get();
        GoogleMap map = map(a, R.id.mapViewVPS);
        layer4G(a, false);
        loadStations(a, R.id.action_napTram, R.id.btn_loadonline);
        // the cells in view are 4G ones, so none is drawn while 4G is hidden
        Set<String> expected = inView(map, cells(1));
        assertFalse(expected.isEmpty());
        // Every province 1 cell in view is 4G, so hiding 4G alone must leave nothing drawn.
        assertTrue(expected.stream().allMatch(n -> cells(1).stream().anyMatch(c -> str(c, "CELLNAME").equals(n) && str(c, "TECH").equals("4G"))));
        assertTrue(drawnCells(map).isEmpty());
        layer4G(a, true);
        await(() -> drawnCells(map).equals(expected));
    }

    /**
     * Picks the same largest site as the swap-sector log test and loads it online. It then clicks
     * sector 1 in real-time mode before sending one live point served by that sector.
     */
    @Test
    public void swapSectorMapInRealTimeMarksALivePointInItsSectorsColour() {
        List<JsonObject> sectors = cells(1).stream().collect(Collectors.groupingBy(c -> str(c, "NODE_CHA_ID"), LinkedHashMap::new, Collectors.toList()))
                .values().stream().max((x, y) -> x.size() - y.size()).get();
        MainActivity.measurement.setLatitude(str(sectors.get(0), "LAT"));
        MainActivity.measurement.setLongitude(str(sectors.get(0), "LNG"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_main_swapsector);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map(a, R.id.mapViewRoute);
        loadStations(a, R.id.action_napTramSwap, R.id.btn_loadonline);
        await(() -> drawnCells(map).contains(str(sectors.get(1), "CELLNAME")));
        // Real-time mode is switched on before the sector is clicked. The click then selects the
        // sector for live marking instead of opening the date dialog.
        shadowOf(a).clickMenuItem(R.id.action_realtime);
        Polyline sector = map.getPolylines().stream()
                .filter(p -> ((DetailCell) p.getTag()).getCELLNAME().equals(str(sectors.get(1), "CELLNAME"))).findFirst().get();
        assertTrue(map.clickPolyline(sector));
        shadowOf(Looper.getMainLooper()).idle();

        // the live point is served by the second sector; the phone's own measurement is elsewhere
        Bundle p = point(sectors.get(1), -85, 0.0004);
        live(a, p);
        List<Circle> circles = map.getCircles();
        // Exactly one circle appears, filled with sector 1's palette colour "#ff00ff" and centred
        // on the broadcast point, not on the phone's stored position.
        assertEquals(1, circles.size());
        assertEquals(Color.parseColor("#ff00ff"), circles.get(0).getFillColor());
        assertEquals(new LatLng(Double.parseDouble(p.getString("LATITUDE")), Double.parseDouble(p.getString("LONGITUDE"))), circles.get(0).getCenter());
    }

    private static void layer4G(Activity a, boolean shown) {
        // The layer dialog is an appcompat AlertDialog. The checkbox state only applies once the
        // positive button is pressed.
        shadowOf(a).clickMenuItem(R.id.action_qlLayer);
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.checkBox_4G)).setChecked(shown);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coverageMapClosesItsProgressWhenALoadFailsAndLoadsAgainLater() {
        VungPhuSongActivity a = Robolectric.buildActivity(VungPhuSongActivity.class).setup().get();
        GoogleMap map = map(a, R.id.mapViewVPS);
        // The online load runs while the cell-file route is answered by MeasurementRoundTest's
        // failing handler. Afterwards no progress dialog may stay up and no cell may be drawn.
        MeasurementRoundTest.replacing("/Its/ConnectDeviceNew/LoadCellFile", MeasurementRoundTest::failing,
                () -> loadStations(a, R.id.action_napTram, R.id.btn_loadonline));
        assertFalse(progressShowing());
        assertTrue(drawnCells(map).isEmpty());
        // A second load after the replacement must succeed normally, so the failure did not leave
        // the screen stuck.
        loadStations(a, R.id.action_napTram, R.id.btn_loadonline);
        await(() -> drawnCells(map).equals(inView(map, cells(1))));
    }

    @Test
    public void failedCellFileDownloadSaysSoAndKeepsTheSavedFile() {
        VungPhuSongActivity a = Robolectric.buildActivity(VungPhuSongActivity.class).setup().get();
        map(a, R.id.mapViewVPS);
        loadStations(a, R.id.action_napTram, R.id.btn_taifile);
        await(() -> "Tải file thành công!".equals(message(ShadowDialog.getLatestDialog())));
        // The name saved by the successful download is kept so it can be compared after the failed
        // attempt.
        String name = a.getSharedPreferences("ItsPreferences", 0).getString("CELLFILENAME", "");
        MeasurementRoundTest.replacing("/Its/ConnectDeviceNew/LoadCellFile", MeasurementRoundTest::failing,
                () -> loadStations(a, R.id.action_napTram, R.id.btn_taifile));
        // The failed download must report failure and leave both the stored name and the file from
        // the first download in place.
        await(() -> "Tải file thất bại!".equals(message(ShadowDialog.getLatestDialog())));
        assertEquals(name, a.getSharedPreferences("ItsPreferences", 0).getString("CELLFILENAME", ""));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/NetworkMonitorLOGs/cellfile/" + name).isFile());
    }

    @Test
    public void swapSectorMapClosesItsProgressWhenTheLogRequestFails() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_main_swapsector);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map(a, R.id.mapViewRoute);
        loadStations(a, R.id.action_napTramSwap, R.id.btn_loadonline);
        await(() -> !drawnCells(map).isEmpty());
        // The sector click and the dialog's confirm run while the swap-sector log route fails. The
        // progress dialog must then be closed, and the sector lines must stay on the map.
        MeasurementRoundTest.replacing("/Its/ConnectDeviceNew/GetDetailLogFileSwapSertorDetection", MeasurementRoundTest::failing, () -> {
            assertTrue(map.clickPolyline(map.getPolylines().get(0)));
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertFalse(progressShowing());
        assertFalse(map.getPolylines().isEmpty());
    }

    /** Sends each point as the measuring service's live broadcast, then lets the screen take them. */
    private static void live(Activity a, Bundle... points) {
        for (Bundle p : points) {
            // The action and extra names are the ones the map screens listen for, with the extra's
            // spelling kept as the receiver reads it.
            a.sendBroadcast(new Intent(VungPhuSongActivity.MAP_RECEIVER).putExtra("ADD_MEASUMENT_BUNDLE", bundle(p)));
        }
        // One idle after all sends lets the registered receivers handle every broadcast in order
        // before the caller checks the map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean progressShowing() {
        // Looks at every dialog Robolectric saw shown and reports whether any ProgressDialog among
        // them is still showing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void driveTestMapTakesPointsAndClicksWithoutLocationOrBeforeItsMapIsReady() {
        // without location permission the map skips its stored points, yet plots live ones and clears them
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "MAP")).setup().get();
        GoogleMap map = map(a, R.id.mapView);
        live(a, point(site, -60, 0.0002));
        assertEquals(1, map.getMarkers().size());
        a.findViewById(R.id.mapClearBtn).performClick();
        assertTrue(map.getMarkers().isEmpty());

        // a map screen clicked and handed a point before its map is ready
        MyMapFragment f = new MyMapFragment();
        // commitNow attaches the fragment at once. Its views exist, but its map is not ready, so
        // the clicks and the point below reach it early.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, f).commitNow();
        f.getView().findViewById(R.id.mapClearBtn).performClick();
        f.getView().findViewById(R.id.showCell4G).performClick();
        Measurement m = new Measurement();
        m.setTimestamp("2024.01.02_10.00.00");
        m.setNw_level("-70");
        m.setLatitude(str(site, "LAT"));
        m.setLongitude(str(site, "LNG"));
        // Uses the same timestamp format as point, with level and position only. This is the least
        // a measurement carries here.
        f.onAddMeasurePoint(m);
        // the user opens the map again before this one is ready
        a.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new MyMapFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FALSE", Utils.getFromPrefs(a, a.getString(R.string.key_cell4g_check), ""));
    }

    @Test
    public void driveTestMapPlotsEachLivePointOnceAndSkipsOnesWithoutAFix() {
        // The controller is kept so the activity can be paused and resumed. Live points sent after
        // that must each be plotted only once.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "MAP")).setup();
        MainActivity a = c.get();
        GoogleMap map = map(a, R.id.mapView);
        // the user leaves the app and comes back
        c.pause().resume();
        Bundle fix = point(site, -60, 0.0002), noFix = point(site, -100, 0);
        // "-" in both coordinates marks a point without a fix. It must be neither counted nor
        // plotted, though the level label still shows it.
        noFix.putString("LATITUDE", "-");
        noFix.putString("LONGITUDE", "-");
        live(a, fix, noFix);
        assertEquals("1", ((TextView) a.findViewById(R.id.txt_map_msCount)).getText().toString());
        assertEquals(1, map.getMarkers().size());
        // the labels still follow the point without a fix
        assertEquals("L: -100", ((TextView) a.findViewById(R.id.txt_map_level)).getText().toString());
    }

    @Test
    public void driveTestMapWithSiteViewFollowsTheTechBoxesAndTheCamera() {
        VungPhuSongActivity coverage = Robolectric.buildActivity(VungPhuSongActivity.class).setup().get();
        loadStations(coverage, R.id.action_napTram, R.id.btn_loadonline);
        loadStations(coverage, R.id.action_napTram, R.id.btn_taifile);
        Utils.saveToPrefs(coverage, coverage.getString(R.string.key_siteView_showSite), "true");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "MAP")).setup().get();
        GoogleMap map = map(a, R.id.mapView);
        // Index 2 is the 4G heatmap, as in the heatmap test above.
        TileOverlay heatmap4G = map.getTileOverlays().get(2);
        int expected = inView(map, cells(1)).size();
        await(() -> map.getPolylines().size() + map.getCircles().size() == expected);

        // 4G is hidden again while the batches that draw it are still posted
        CheckBox box4G = a.findViewById(R.id.showCell4G);
        // Two clicks turn 4G off and then on again. Turning it on posts the drawing of 4G shapes
        // in batches.
        box4G.performClick();
        box4G.performClick();
        // Only one posted task runs, so no green shape may be drawn yet and the 4G heatmap stays
        // hidden.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(heatmap4G.isVisible());
        assertTrue(map.getPolylines().stream().noneMatch(p -> p.getColor() == Color.GREEN));
        // Hiding 4G while batches are still posted: a second of looper time lets those batches
        // run, yet no green line may appear.
        box4G.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(map.getPolylines().stream().noneMatch(p -> p.getColor() == Color.GREEN));
        box4G.performClick();
        await(() -> map.getPolylines().size() + map.getCircles().size() == expected);

        // a dense 4G area: over 300 cells in view give the heatmap, zooming in gives the cells again
        LatLng at = map.getCameraPosition().target;
        List<String> keys = new ArrayList<>();
        // 301 extra 4G cells take the in-view count past 300. Odd ones are 0.001 degrees north of
        // the camera and even ones are at it. Each key is distinct, for example "4G_1_90" for i =
        // 0 and "4G_1_910" for i = 10.
        for (int i = 0; i < 301; i++) {
            String lat = String.valueOf(at.latitude + (i % 2 == 0 ? 0 : 0.001));
            Cell c = new Cell("DENSE_" + i, lat, String.valueOf(at.longitude), "1", "9" + i, "90", "4G", "1", "0");
            keys.add("4G_1_9" + i);
            MainActivity.cells4G.put("4G_1_9" + i, c);
        }
        // cells4G is static, so the finally block removes the added cells even when an assertion
        // fails, keeping them out of later tests.
        try {
            // At zoom 16 more than 300 4G cells are in view, so the 4G heatmap shows and no green
            // line is drawn.
            map.moveCamera(CameraUpdateFactory.zoomTo(16));
            await(() -> heatmap4G.isVisible() && map.getPolylines().stream().noneMatch(p -> p.getColor() == Color.GREEN));
            // At zoom 19 the view holds between 100 and 300 of them. The map then switches back to
            // one green line per 4G cell in view.
            map.moveCamera(CameraUpdateFactory.zoomTo(19));
            LatLngBounds near = map.getProjection().getVisibleRegion().latLngBounds;
            long lte = MainActivity.cells4G.values().stream().filter(c -> near.contains(c.getLatLong())).count();
            assertTrue(lte > 100 && lte < 300);
            await(() -> map.getPolylines().stream().filter(p -> p.getColor() == Color.GREEN).count() == lte);
        } finally {
            for (String k : keys) MainActivity.cells4G.remove(k);
        }

        // panning to where no cell stands takes every shape off the map
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(at.latitude + 1, at.longitude)));
        await(() -> map.getPolylines().isEmpty() && map.getCircles().isEmpty());
    }

    @Test
    public void driveTestMapFetchesServerCellsOnEachQuickPanAndKeepsOneTileLayer() {
        // With site view off, the extra camera stop must keep a single tile overlay rather than
        // adding another.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "MAP")).setup().get();
        GoogleMap map = map(a, R.id.mapView);
        await(() -> map.getTileOverlays().size() == 1);
        map.moveCamera(CameraUpdateFactory.zoomTo(16));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.getTileOverlays().size());

        // site view on: two camera stops in quick succession, the second fetch draws the cells
        Utils.saveToPrefs(a, a.getString(R.string.key_siteView_showSite), "true");
        // Two camera stops in a row before any idling. Drawing must still end with each cell in
        // view drawn once, as a polyline or a circle.
        map.moveCamera(CameraUpdateFactory.zoomTo(16));
        map.moveCamera(CameraUpdateFactory.zoomTo(16));
        LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
        long expected = server.seed.getAsJsonArray("cells").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(c -> view.contains(new LatLng(c.get("LAT").getAsDouble(), c.get("LNG").getAsDouble()))).count();
        assertTrue(expected > 0);
        await(() -> map.getPolylines().size() + map.getCircles().size() == expected);
    }
}

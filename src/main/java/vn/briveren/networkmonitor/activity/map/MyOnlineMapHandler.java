/*
 * Draws mobile network cells on a Google map in one of two forms: a WMS raster tile overlay
 * fetched per tile, or vector shapes built from a WFS GetFeature query over the visible region.
 * showWFSCell removes the overlay and starts a GetCellTask, which downloads and parses the JSON
 * features off the main thread and keeps only cell names not already in the per-type maps. Its
 * onPostExecute merges those cells into the maps and draws them ten at a time through reposting
 * runnables. Each drawn circle, polyline or label goes into a per-type list, so showCell2G/3G/4G
 * toggle visibility without fetching again.
 */
package vn.briveren.networkmonitor.activity.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.maps.android.ui.IconGenerator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.object.Cell;

public class MyOnlineMapHandler implements IMapHandler{
    private Context context;
    private GoogleMap googleMap;
    /**
     * Number of cells one runnable pass draws; for 25 cells the passes draw 10, 10 and 5, and a
     * fourth pass finds nothing left and stops.
     */
    private final static int ADD_IN_BATCH = 10;
    /**
     * Gap in milliseconds handed to Handler.postDelayed between batches, so the looper can handle
     * other messages between passes.
     */
    private final static int DELAY = 3;
    /**
     * One transparent drawable used as the background of all three IconGenerators.
     */
    private static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

    /**
     * These are keyed by cell NAME and record every cell already fetched, so later pans skip cells
     * that are already drawn. They are merged in onPostExecute, as its cells are drawn, and read by
     * addCellToList.
     */
    HashMap<String,Cell> listCell2G = new HashMap<>();
    HashMap<String,Cell> listCell3G = new HashMap<>();
    HashMap<String,Cell> listCell4G = new HashMap<>();

    /**
     * 2G map objects drawn so far; the shown code only appends to these lists, and showCell2G
     * walks them to change visibility.
     */
    ArrayList<Circle> listCircle2G = new ArrayList<>();
    ArrayList<Polyline> listPolyline2G = new ArrayList<>();
    ArrayList<Marker> listLabel2G = new ArrayList<>();

    /**
     * 3G counterparts of the 2G lists, filled by the same drawing methods when the type string is
     * "3G".
     */
    ArrayList<Circle> listCircle3G = new ArrayList<>();
    ArrayList<Polyline> listPolyline3G = new ArrayList<>();
    ArrayList<Marker> listLabel3G = new ArrayList<>();

    /**
     * 4G counterparts, filled when the type string is "4G".
     */
    ArrayList<Circle> listCircle4G = new ArrayList<>();
    ArrayList<Polyline> listPolyline4G = new ArrayList<>();
    ArrayList<Marker> listLabel4G = new ArrayList<>();

    /**
     * Per-type label generators; addLabelToMap picks one by type string and passes it on to
     * addLabelIcon.
     */
    IconGenerator iconFactory2G;
    IconGenerator iconFactory3G;
    IconGenerator iconFactory4G;

    /**
     * Latest fetch task; showWFSCell cancels it before replacing it, and hideWFSCell and
     * removeCellOnMap cancel it.
     */
    GetCellTask getCellTask;
    /**
     * Overlay last added by showWMSCell; hideWMSCell removes it from the map but leaves the
     * reference set.
     */
    TileOverlay tileOverlay;

    /**
     * Each generator gets the transparent background and a text style resource matching its type,
     * so the three label kinds can be styled apart.
     */
    public MyOnlineMapHandler(GoogleMap googleMap,Context context){
        this.context = context;
        this.googleMap = googleMap;
        iconFactory2G = new IconGenerator(this.context);
        iconFactory2G.setBackground(TRANSPARENT_DRAWABLE);
        iconFactory3G = new IconGenerator(this.context);
        iconFactory3G.setBackground(TRANSPARENT_DRAWABLE);
        iconFactory4G = new IconGenerator(this.context);
        iconFactory4G.setBackground(TRANSPARENT_DRAWABLE);
        iconFactory2G.setTextAppearance(R.style.iconGenText2G);
        iconFactory3G.setTextAppearance(R.style.iconGenText3G);
        iconFactory4G.setTextAppearance(R.style.iconGenText4G);
    }

    /**
     * Removes the WMS overlay and cancels any fetch in progress; shapes already drawn stay on the
     * map.
     */
    private void removeCellOnMap(){
        if(tileOverlay != null){
            tileOverlay.remove();
        }
        if(getCellTask != null){
            getCellTask.cancel(true);
        }
    }

    /**
     * Fetches the cells inside one bounding box on a background thread, then draws the new ones on
     * the thread that created the task.
     */
    private class GetCellTask extends AsyncTask<LatLngBounds, Void, Void>
    {
        /**
         * Cells from this run only, keyed by NAME, that were missing from the outer maps when
         * parsed; a repeated name in one response keeps the last feature.
         */
        private HashMap<String,Cell> cell2Gs = new HashMap<>();
        private HashMap<String,Cell> cell3Gs = new HashMap<>();
        private HashMap<String,Cell> cell4Gs = new HashMap<>();

        /**
         * Which types to request and whether labels are drawn, fixed for the life of the task.
         */
        private boolean getCell2G = false;
        private boolean getCell3G = false;
        private boolean getCell4G = false;
        private boolean showCellName = false;

        /**
         * A Handler built with no Looper argument binds to the Looper of the thread that
         * constructs the task, here the caller of showWFSCell, so the drawing runnables run on
         * that thread.
         */
        Handler handlerLoadCell2G = new Handler();
        Handler handlerLoadCell3G = new Handler();
        Handler handlerLoadCell4G = new Handler();

        public GetCellTask(boolean getCell2G,boolean getCell3G,boolean getCell4G,boolean showCellName) {
            this.getCell2G = getCell2G;
            this.getCell3G = getCell3G;
            this.getCell4G = getCell4G;
            this.showCellName = showCellName;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(LatLngBounds... latLngBounds)
        {
            // Only the first bounds argument is read.
            LatLngBounds bound = latLngBounds[0];
            LatLng northeast = bound.northeast;
            LatLng southwest = bound.southwest;
            // The '0' type is always requested; with 2G off and 3G and 4G on the filter becomes
            // NE_TYPE IN ('0','3G','4G'), with %20 as the URL-encoded space.
            String typeFilter = "";
            if(getCell2G){
                typeFilter = "NE_TYPE%20IN%20('0','2G'";
            }else{
                typeFilter = "NE_TYPE%20IN%20('0'";
            }
            if(getCell3G){
                typeFilter += ",'3G'";
            }
            if(getCell4G){
                typeFilter += ",'4G'";
            }
            typeFilter+=")";
            // WFS 2.0.0 GetFeature on layer csm:CELL as JSON with nine named properties; the CQL
            // filter joins the type list with a BBOX in longitude, latitude order, southwest
            // corner first, then northeast.
            String url = "https://gis.example/csm/wfs?service=wfs&version=2.0.0&request=GetFeature&typeNames=csm:CELL&outputFormat=JSON&SRS=EPSG:4326" +
                    "&propertyName=NAME,LONGITUDE,LATITUDE,LAC,CI,AZIMUTH,NE_TYPE,NODE,TOTAL_TILT" +
                    "&CQL_FILTER="+typeFilter +
                    "%20AND%20BBOX(CELL_GEOMETRY,"+ southwest.longitude + "," + southwest.latitude+ ","+ northeast.longitude+ ","+ northeast.latitude+",'EPSG:4326')";
            try
            {
                // Checked before opening the connection, so a task cancelled while queued does no
                // network work.
                if(this.isCancelled()){
                    return null;
                }
                URLConnection connection = new URL(url).openConnection();
                InputStream is = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                StringBuffer responseString = new StringBuffer();
                char[] buffer = new char[1024];
                // Reads chunks of up to 1024 chars, checking for cancellation after each read and
                // closing the reader before leaving.
                for(int i = in.read(buffer);i!=-1;i = in.read(buffer)){
                    if(this.isCancelled()){
                        in.close();
                        return null;
                    }
                    responseString.append(buffer,0,i);
                }
                in.close();
                Log.d("CAMERA", responseString.toString());
                // A body that is not a JSON object, or that has no "features" array, throws into
                // the catch below with no cell collected.
                JSONObject jsonObj = new JSONObject(responseString.toString());
                JSONArray cellArray = jsonObj.getJSONArray("features");
                // The cancel check runs before every feature; a feature without a "properties"
                // object throws and ends the loop, while a missing property is handled inside
                // addCellToList and skips only that cell.
                for(int i = 0; i < cellArray.length() ; i++){
                    if(this.isCancelled()){
                        return null;
                    }
                    JSONObject cellProperties = cellArray.getJSONObject(i).getJSONObject("properties");
                    addCellToList(cellProperties);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            return null;
        }
        /**
         * AsyncTask skips this after cancel(true), so a superseded task draws nothing and merges
         * nothing: its names are fetched again by the next task. After a caught exception it still
         * runs and draws and merges whatever cells were parsed before the failure.
         */
        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);
            // Merging before drawing starts means a task started while these runnables are still
            // drawing already skips these names.
            if(cell2Gs.size() > 0){
                listCell2G.putAll(cell2Gs);
            }
            if(cell3Gs.size() > 0){
                listCell3G.putAll(cell3Gs);
            }
            if(cell4Gs.size() > 0){
                listCell4G.putAll(cell4Gs);
            }
            // values().toArray() hands each runnable an Object[] of that type's cells; an empty
            // map gives a runnable whose first run returns at once.
            AddCellToMapRunable runable2G = new AddCellToMapRunable(cell2Gs.values().toArray(), handlerLoadCell2G, "2G");
            handlerLoadCell2G.post(runable2G);

            AddCellToMapRunable runable3G = new AddCellToMapRunable(cell3Gs.values().toArray(), handlerLoadCell3G, "3G");
            handlerLoadCell3G.post(runable3G);
            AddCellToMapRunable runable4G = new AddCellToMapRunable(cell4Gs.values().toArray(), handlerLoadCell4G, "4G");
            handlerLoadCell4G.post(runable4G);
        }

        /**
         * Draws its array in batches of ADD_IN_BATCH, walking from the last index down to index 0,
         * and reposts itself on its Handler until the array is used up.
         */
        private class AddCellToMapRunable implements Runnable{
            Object[] cells;
            private int count = 0;
            Handler handler;
            String type;
            public AddCellToMapRunable(Object[] cells, Handler handler, String type){
                this.cells = cells;
                // count is both the number of cells left and, after the decrement in run, the
                // index of the next cell to draw.
                count = cells.length;
                this.handler = handler;
                this.type = type;
            }
            @Override
            public void run() {
                // Returning without reposting is what ends the chain.
                if(count == 0){
                    return;
                }
                for(int i = 0; i < ADD_IN_BATCH; i++){
                    if(count <=0){
                        break;
                    }
                    count--;
                    Cell cell = (Cell) cells[count];
                    addCellToMap(this.type ,cell);
                    // Labels are drawn only when the task was created with showCellName true.
                    if(showCellName)
                        addLabelToMap(this.type, cell);
                }
                // Also reposts after the batch that drained count, so the chain ends on the
                // following run, which returns without drawing.
                handler.postDelayed(this, DELAY);
            }
        }

        /**
         * Builds a Cell from nine string properties and files it under its NE_TYPE; any missing
         * property throws inside the try, and only that cell is skipped.
         */
        private void addCellToList(JSONObject cellProperties){
            try{
                Cell cell = new Cell(cellProperties.getString("NAME"),
                        cellProperties.getString("LATITUDE"),
                        cellProperties.getString("LONGITUDE"),
                        cellProperties.getString("LAC"),
                        cellProperties.getString("CI"),
                        cellProperties.getString("AZIMUTH"),
                        cellProperties.getString("NE_TYPE"),
                        cellProperties.getString("NODE"),
                        cellProperties.getString("TOTAL_TILT"));
                // Types other than "2G", "3G" and "4G", including '0', fall to default and are not
                // kept.
                switch (cellProperties.getString("NE_TYPE")){
                    case "2G":
                        if(!listCell2G.containsKey(cellProperties.getString("NAME"))){
                            cell2Gs.put(cellProperties.getString("NAME"), cell);
                        }
                        break;
                    case "3G":
                        if(!listCell3G.containsKey(cellProperties.getString("NAME"))){
                            cell3Gs.put(cellProperties.getString("NAME"), cell);
                        }
                        break;
                    case "4G":
                        if(!listCell4G.containsKey(cellProperties.getString("NAME"))){
                            cell4Gs.put(cellProperties.getString("NAME"), cell);
                        }
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * A shape is added to the map and recorded only when the matching options object from Cell
         * is not null.
         */
        private void addCellToMap(String type ,Cell cell) {
            // The earlier tests only guard the last one, so any azimuth other than the exact text
            // "360" gets a polyline; "360 " with a space, empty text or null all take this branch.
            if (cell.getAzimuth() == null || cell.getAzimuth().trim().equals("") || cell.getAzimuth().equals("null") || (!cell.getAzimuth().equals("360"))) {
                if(cell.getPolylineOptions() != null){
                    Polyline polyline = googleMap.addPolyline(cell.getPolylineOptions());
                    switch (type){
                        case "2G":
                            listPolyline2G.add(polyline);
                            break;
                        case "3G":
                            listPolyline3G.add(polyline);
                            break;
                        case "4G":
                            listPolyline4G.add(polyline);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Reached only for an azimuth of exactly "360", which is drawn as a circle.
                if(cell.getCircleOptions() != null){
                    Circle circle = googleMap.addCircle(cell.getCircleOptions());
                    switch (type){
                        case "2G":
                            listCircle2G.add(circle);
                            break;
                        case "3G":
                            listCircle3G.add(circle);
                            break;
                        case "4G":
                            listCircle4G.add(circle);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Maps the type string to its IconGenerator; an unknown type draws no label.
         */
        private void addLabelToMap(String type ,Cell cell){
            switch (type){
                case "2G":
                    addLabelIcon(iconFactory2G, cell.getCellName() ,cell.getLatLong(), type);
                    break;
                case "3G":
                    addLabelIcon(iconFactory3G, cell.getCellName() ,cell.getLatLong(), type);
                    break;
                case "4G":
                    addLabelIcon(iconFactory4G, cell.getCellName() ,cell.getLatLong(), type);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws text as a bitmap marker at the cell position; the type sets the colour and the
     * vertical anchor so labels of different types at one site sit apart.
     */
    private void addLabelIcon(IconGenerator iconFactory,CharSequence text, LatLng position, String type){
        int color;
        float anchor = 0;
        MarkerOptions markerOptions;
        // Logs how many names each of the three merged maps holds.
        Log.d("BITMAP", listCell2G.size() + " / " + listCell3G.size() + " / " + listCell4G.size());
        // Anchor v is the fraction of the image height placed on the position: 3G uses 0.5
        // (centred, red), 4G keeps 0 (top edge on the point, so the label hangs below, green), and
        // any other type uses 1 (bottom edge on the point, label above, blue).
        if(type.equals("3G")){
            color = Color.RED;
            anchor = 0.5f;
        }
        else if(type.equals("4G"))
        {
            color = Color.GREEN;
        }
        else{
            anchor = 1;
            color = Color.BLUE;
        }
        // Utils.textAsBitmap is called with the text, 24 and the colour; horizontally every label
        // is centred at 0.5.
        markerOptions = new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(Utils.textAsBitmap(String.valueOf(text), 24, color))).
                position(position).
                anchor(0.5f, anchor);
        // The marker is kept in its type's list so showCell2G/3G/4G can hide it later.
        Marker marker = googleMap.addMarker(markerOptions);
        switch (type){
            case "2G":
                listLabel2G.add(marker);
                break;
            case "3G":
                listLabel3G.add(marker);
                break;
            case "4G":
                listLabel4G.add(marker);
                break;
            default:
                break;
        }
    }

    /**
     * Sets visibility on every 2G circle, polyline and label drawn so far; nothing is fetched or
     * removed.
     */
    @Override
    public void showCell2G(boolean show){
        for(int i = 0; i < listCircle2G.size(); i++){
            listCircle2G.get(i).setVisible(show);
        }
        for(int i = 0; i < listPolyline2G.size(); i++){
            listPolyline2G.get(i).setVisible(show);
        }
        for(int i = 0; i < listLabel2G.size(); i++){
            listLabel2G.get(i).setVisible(show);
        }
    }

    /**
     * Same as showCell2G for the three 3G lists.
     */
    @Override
    public void showCell3G(boolean show){
        for(int i = 0; i < listCircle3G.size(); i++){
            listCircle3G.get(i).setVisible(show);
        }
        for(int i = 0; i < listPolyline3G.size(); i++){
            listPolyline3G.get(i).setVisible(show);
        }
        for(int i = 0; i < listLabel3G.size(); i++){
            listLabel3G.get(i).setVisible(show);
        }
    }

    /**
     * Same as showCell2G for the three 4G lists.
     */
    @Override
    public void showCell4G(boolean show){
        for(int i = 0; i < listCircle4G.size(); i++){
            listCircle4G.get(i).setVisible(show);
        }
        for(int i = 0; i < listPolyline4G.size(); i++){
            listPolyline4G.get(i).setVisible(show);
        }
        for(int i = 0; i < listLabel4G.size(); i++){
            listLabel4G.get(i).setVisible(show);
        }
    }

    /**
     * Cancels the fetch, swaps in the WMS overlay and hides all vector shapes, so only tiles
     * remain visible.
     */
    @Override
    public void hideAllCellOnMap(){
        hideWFSCell();
        showWMSCell();

        showCell2G(false);
        showCell3G(false);
        showCell4G(false);
    }

    /**
     * Every call runs a new WFS fetch for the current view.
     */
    @Override
    public void showCell(boolean show2G, boolean show3G, boolean show4G, boolean showCellName) {
        showWFSCell(show2G, show3G, show4G, showCellName);
    }

    @Override
    public void releaseAllResource() {

    }

    /**
     * Removes the WMS overlay, starts a fetch for the visible region and sets the visibility of
     * each type's existing shapes from the flags.
     */
    public void showWFSCell(boolean show2G,boolean show3G, boolean show4G, boolean showCellName){

        hideWMSCell();

        // Bounding box of the camera's current visible region, taken on the calling thread.
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        if(getCellTask==null){
            getCellTask = new GetCellTask(show2G, show3G, show4G, showCellName);
            getCellTask.execute(bounds);
        }else{
            // Cancelling first means the old task's onPostExecute is skipped, so only the newest
            // task merges and draws.
            getCellTask.cancel(true);
            getCellTask = new GetCellTask(show2G, show3G, show4G, showCellName);
            getCellTask.execute(bounds);
        }

        // Affects only shapes already drawn; shapes the new task adds later are not set by this
        // call.
        showCell2G(show2G);
        showCell3G(show3G);
        showCell4G(show4G);
    }

    /**
     * Cancels any running fetch and hides drawn shapes; they stay on the map and in the lists.
     */
    public void hideWFSCell(){
        if(getCellTask != null){
            getCellTask.cancel(true);
        }
        showCell2G(false);
        showCell3G(false);
        showCell4G(false);
    }

    /**
     * Hides vector shapes and cancels the fetch before adding the overlay, so the two forms are
     * not shown together.
     */
    public void showWMSCell(){
        hideWFSCell();
        // The layer shown so far is removed first, so one layer is on the map and hideWMSCell
        // removes it.
        hideWMSCell();
        tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
    }

    /**
     * Calling this again with the same reference calls remove on an overlay already removed.
     */
    public void hideWMSCell(){
        if(tileOverlay!=null){
            tileOverlay.remove();
        }
    }

    /**
     * Tile provider for 256 by 256 pixel tiles; the map asks it for a URL per tile coordinate x, y
     * and zoom z.
     */
    TileProvider tileProvider = new UrlTileProvider(256, 256) {
        @Override
        public URL getTileUrl(int x, int y, int z) {
            /* Define the URL pattern for the tile images */
            final double[] bbox = getBoundingBox(x,y,z);
            // getBoundingBox returns {minx, maxx, miny, maxy}, so these pair up the lower-left
            // corner (minx, miny) and the upper-right corner (maxx, maxy).
            double[] minCorner = {bbox[0], bbox[2]};
            double[] maxCorner = {bbox[1], bbox[3]};
            // Each corner goes through Utils.meters2degress, and its two results fill the bbox in
            // order.
            double[] lowerBbox = Utils.meters2degress(minCorner[0], minCorner[1]);
            double[] upperBbox = Utils.meters2degress(maxCorner[0], maxCorner[1]);
            // WMS 1.1.1 GetMap for layer csm:CELL as transparent PNG at 256 by 256 pixels, with
            // the bbox from the lower corner then the upper corner.
            String tileUrl = "https://gis.example/csm/wms?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&FORMAT=image%2Fpng&TRANSPARENT=true&STYLES&LAYERS=csm%3ACELL&width=256&height=256&crs=EPSG:4326" +
                    "&bbox=" + lowerBbox[0] + "," + lowerBbox[1] + "," + upperBbox[0] + "," + upperBbox[1];
            // Above zoom 14 the built URL is discarded and null is returned, so no tile is
            // requested at those zoom levels.
            if (!checkTileExists(x, y, z)) {
                return null;
            }
            URL url = null;
            Log.d("MAP", tileUrl);
            try
            {
                url = new URL(tileUrl);
            }
            catch (MalformedURLException e)
            {
                // The URL is built from a fixed prefix and numbers, so a malformed one is treated
                // as impossible and rethrown as an AssertionError.
                throw new AssertionError(e);
            }

            return url;
        }

        /*
         * Returns { minx, maxx, miny, maxy } in spherical mercator meters.
         */
        protected double[] getBoundingBox(int x, int y, int zoom)
        {
            // The world width is split into 2^zoom tiles per axis; at zoom 1 each tile is
            // 20037508.34789244 m wide, so tile (0,0) spans x from -20037508.34 to 0 and y from 0
            // to 20037508.34.
            double tileSize = (MAP_SIZE / (Math.pow(2.0, zoom)));
            double minx = TILE_ORIGIN[ORIG_X] + x * tileSize;
            double maxx = TILE_ORIGIN[ORIG_X] + (x + 1) * tileSize;
            // Tile rows count downward from the top edge, so row y has its upper edge at the
            // origin y minus y tile heights.
            double miny = TILE_ORIGIN[ORIG_Y] - (y + 1) * tileSize;
            double maxy = TILE_ORIGIN[ORIG_Y] - (y) * tileSize;
            return new double[] { minx, maxx, miny, maxy };
        }

        // Names for the four positions in the array getBoundingBox returns; getTileUrl indexes the
        // same positions with literals.
        protected static final int MINX = 0;
        protected static final int MAXX = 1;
        protected static final int MINY = 2;
        protected static final int MAXY = 3;

        private static final int ORIG_X = 0;

        private static final int ORIG_Y = 1; // "top left" version spherical mercator

        // Full width of the spherical mercator world in meters, twice the distance from the centre
        // to either edge.
        private static final double MAP_SIZE = 20037508.34789244 * 2;

        final String OSGEO_WMS = "https://gis.example/csm/wms?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&FORMAT=image%2Fpng&TRANSPARENT=true&STYLES&LAYERS=csm%3ACELL&width=256&height=256&crs=EPSG:3857&bbox=%f,%f,%f,%f";

        // Top-left corner of the tile grid in spherical mercator meters: far west, far north.
        private final double[] TILE_ORIGIN = { -20037508.34789244, 20037508.34789244 };

        // Allows tiles up to zoom 14 inclusive; x and y are not checked.
        private boolean checkTileExists(int x, int y, int z)
        {
            int maxZoom = 14;
            if (z > maxZoom) { return false; }
            return true;
        }
    };

    /**
     * Holds four removal flags and per-type Handlers and repeats GetCellTask's fetch, read and
     * parse steps with the same cancel checks.
     */
    private class RemoveCellOutOfBound extends AsyncTask<LatLngBounds, Void, Void>
    {
        private boolean removeCell2G = false;
        private boolean removeCell3G = false;
        private boolean removeCell4G = false;
        private boolean removeCellName = false;

        Handler handlerLoadCell2G = new Handler();
        Handler handlerLoadCell3G = new Handler();
        Handler handlerLoadCell4G = new Handler();

        public RemoveCellOutOfBound(boolean getCell2G,boolean getCell3G,boolean getCell4G,boolean showCellName) {
            this.removeCell2G = getCell2G;
            this.removeCell3G = getCell3G;
            this.removeCell4G = getCell4G;
            this.removeCellName = showCellName;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(LatLngBounds... latLngBounds)
        {
            String url = "";
            try
            {
                if(this.isCancelled()){
                    return null;
                }
                URLConnection connection = new URL(url).openConnection();
                InputStream is = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                StringBuffer responseString = new StringBuffer();
                char[] buffer = new char[1024];
                for(int i = in.read(buffer);i!=-1;i = in.read(buffer)){
                    if(this.isCancelled()){
                        return null;
                    }
                    responseString.append(buffer,0,i);
                }
                Log.d("CAMERA", responseString.toString());
                JSONObject jsonObj = new JSONObject(responseString.toString());
                JSONArray cellArray = jsonObj.getJSONArray("features");
                for(int i = 0; i < cellArray.length() ; i++){
                    if(this.isCancelled()){
                        return null;
                    }
                    JSONObject cellProperties = cellArray.getJSONObject(i).getJSONObject("properties");
                    addCellToList(cellProperties);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);
        }

        /**
         * Same batching and reposting as GetCellTask's runnable, but it draws shapes only, never
         * labels.
         */
        private class AddCellToMapRunable implements Runnable{
            Object[] cells;
            private int count = 0;
            Handler handler;
            String type;
            public AddCellToMapRunable(Object[] cells, Handler handler, String type){
                this.cells = cells;
                count = cells.length;
                this.handler = handler;
                this.type = type;
            }
            @Override
            public void run() {
                if(count == 0){
                    return;
                }
                for(int i = 0; i < ADD_IN_BATCH; i++){
                    if(count <=0){
                        break;
                    }
                    count--;
                    Cell cell = (Cell) cells[count];
                    addCellToMap(this.type ,cell);
                }
                handler.postDelayed(this, DELAY);
            }
        }

        private void addCellToList(JSONObject cellProperties){
        }

        /**
         * Same rule as GetCellTask.addCellToMap: only an azimuth of exactly "360" becomes a
         * circle, and shapes go into the outer per-type lists.
         */
        private void addCellToMap(String type ,Cell cell) {
            if (cell.getAzimuth() == null || cell.getAzimuth().trim().equals("") || cell.getAzimuth().equals("null") || (!cell.getAzimuth().equals("360"))) {
                if(cell.getPolylineOptions() != null){
                    Polyline polyline = googleMap.addPolyline(cell.getPolylineOptions());
                    switch (type){
                        case "2G":
                            listPolyline2G.add(polyline);
                            break;
                        case "3G":
                            listPolyline3G.add(polyline);
                            break;
                        case "4G":
                            listPolyline4G.add(polyline);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if(cell.getCircleOptions() != null){
                    Circle circle = googleMap.addCircle(cell.getCircleOptions());
                    switch (type){
                        case "2G":
                            listCircle2G.add(circle);
                            break;
                        case "3G":
                            listCircle3G.add(circle);
                            break;
                        case "4G":
                            listCircle4G.add(circle);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Same type-to-generator mapping as in GetCellTask; an unknown type draws nothing.
         */
        private void addLabelToMap(String type ,Cell cell){
            switch (type){
                case "2G":
                    addLabelIcon(iconFactory2G, cell.getCellName() ,cell.getLatLong(), type);
                    break;
                case "3G":
                    addLabelIcon(iconFactory3G, cell.getCellName() ,cell.getLatLong(), type);
                    break;
                case "4G":
                    addLabelIcon(iconFactory4G, cell.getCellName() ,cell.getLatLong(), type);
                    break;
                default:
                    break;
            }
        }
    }
}

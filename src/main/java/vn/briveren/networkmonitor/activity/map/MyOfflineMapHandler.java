/*
 * Draws the cells from MainActivity's static 2G, 3G and 4G maps onto a GoogleMap. For each
 * technology it shows either a heatmap overlay or one shape per cell, depending on how many cells
 * lie in the visible region. The constructor snapshots every cell position and builds one heatmap
 * overlay per technology that has cells. Each showCellXG call reads the current visible bounds and
 * starts a GetCellTask, cancelling the previous task of that technology. The task updates the
 * shared per-technology map of tracked cells off the main thread, then on the main thread toggles
 * the heatmap and adds or removes shapes in timed batches. The hide methods and releaseAllResource
 * cancel those tasks and empty the shared maps under the same locks the tasks take.
 */
package vn.briveren.networkmonitor.activity.map;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;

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
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.object.Cell;

public class MyOfflineMapHandler implements IMapHandler {

  /**
   * Handed to each new GetCellTask; decides whether addCellToMap also draws a text label for each
   * cell.
   */
  private boolean showCellName = false;
  /**
   * One heatmap overlay per technology; it stays null while that technology has no positions,
   * which displayHeatmap and the hide methods allow for.
   */
  TileOverlay overlay2G;
  TileOverlay overlay3G;
  TileOverlay overlay4G;
  private GoogleMap googleMap;
  /**
   * Cells of one technology tracked inside the last bounds, keyed by Cell, so duplicates follow
   * Cell's equals and hashCode; each map is shared with that technology's GetCellTask and guarded
   * by synchronizing on the map itself.
   */
  HashMap<Cell, CellOnMap> listCell2G = new HashMap<Cell, CellOnMap>();
  HashMap<Cell, CellOnMap> listCell3G = new HashMap<Cell, CellOnMap>();
  HashMap<Cell, CellOnMap> listCell4G = new HashMap<Cell, CellOnMap>();
  /**
   * Heatmap positions, filled only in the constructor; initOverlay reuses these snapshots, also
   * when releaseAllResource calls it.
   */
  ArrayList<LatLng> listLatLongCell2G = new ArrayList<LatLng>();
  ArrayList<LatLng> listLatLongCell3G = new ArrayList<LatLng>();
  ArrayList<LatLng> listLatLongCell4G = new ArrayList<LatLng>();
  /**
   * Milliseconds between two batches of a batching runnable.
   */
  private static final int DELAY = 3;
  private static final int ADD_IN_BATCH = 10;
  /**
   * Latest task per technology; a show call cancels it before replacing it, which also stops the
   * older task's AddCellToMapRunnable.
   */
  GetCellTask getCellTask2G;
  GetCellTask getCellTask3G;
  GetCellTask getCellTask4G;
  // above this many cells in view, the heatmap is shown instead of single cells
  private static final int MAX_CELL = 300;

  /**
   * Shared by all three gradients; with the same colour at both stops, each heatmap keeps a single
   * hue.
   */
  float[] startPoints = {
      0.2f, 1f
  };
  int[] colors2G = {
      Color.rgb(0, 0, 255), Color.rgb(0, 0, 255)
  }; // blue 2G
  Gradient gradient2G = new Gradient(colors2G, startPoints);
  int[] colors3G = {
      Color.rgb(255, 0, 0), Color.rgb(255, 0, 0)
  }; // red 3G
  Gradient gradient3G = new Gradient(colors3G, startPoints);
  int[] colors4G = {
      Color.rgb(0, 255, 0), Color.rgb(0, 255, 0)
  }; // green 4G
  Gradient gradient4G = new Gradient(colors4G, startPoints);

  /**
   * MainActivity's static cell maps must already be filled: positions added later are missing from
   * the heatmaps, although GetCellTask still reads the live maps.
   */
  public MyOfflineMapHandler(GoogleMap map, boolean showCellName) {
    this.googleMap = map;
    this.showCellName = showCellName;

    Iterator<Cell> iterator = MainActivity.cells2G.values().iterator();
    while (iterator.hasNext()) {
      Cell c = iterator.next();
      listLatLongCell2G.add(c.getLatLong());
    }

    iterator = MainActivity.cells3G.values().iterator();
    while (iterator.hasNext()) {
      Cell c = iterator.next();
      listLatLongCell3G.add(c.getLatLong());
    }

    iterator = MainActivity.cells4G.values().iterator();
    while (iterator.hasNext()) {
      Cell c = iterator.next();
      listLatLongCell4G.add(c.getLatLong());
    }
    initOverlay();
  }

  /**
   * Adds a heatmap tile overlay for each technology with at least one position; an empty list
   * leaves the matching field unchanged.
   */
  private void initOverlay() {
    HeatmapTileProvider provider;
    if (listLatLongCell2G.size() > 0) {
      provider = new HeatmapTileProvider.Builder().data(listLatLongCell2G).gradient(gradient2G).build();
      overlay2G = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
    }
    if (listLatLongCell3G.size() > 0) {
      provider = new HeatmapTileProvider.Builder().data(listLatLongCell3G).gradient(gradient3G).build();
      overlay3G = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
    }
    if (listLatLongCell4G.size() > 0) {
      provider = new HeatmapTileProvider.Builder().data(listLatLongCell4G).gradient(gradient4G).build();
      overlay4G = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
    }
  }

  /**
   * Reads the visible bounds now, on the calling thread, and hands them to a fresh task; true
   * restarts the pass, while false cancels it and removes every 2G shape and the heatmap.
   * showCell3G and showCell4G work the same way for their technology.
   */
  public void showCell2G(final boolean state) {
    LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
    if (state) {
      // cancel(true) only flags the older task; its doInBackground checks isCancelled and returns,
      // and onCancelled then removes the shapes it had already detached.
      if (getCellTask2G != null) {
        getCellTask2G.cancel(true);
      }
      getCellTask2G = new GetCellTask(MainActivity.cells2G, listCell2G, overlay2G, showCellName);
      getCellTask2G.execute(latLngBounds);
    } else {
      if (getCellTask2G != null) {
        getCellTask2G.cancel(true);
      }
      hideAllCell2G();
    }
  }

  public void showCell3G(final boolean state) {
    LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
    if (state) {
      if (getCellTask3G != null) {
        getCellTask3G.cancel(true);
      }
      getCellTask3G = new GetCellTask(MainActivity.cells3G, listCell3G, overlay3G, showCellName);
      getCellTask3G.execute(latLngBounds);
    } else {
      if (getCellTask3G != null) {
        getCellTask3G.cancel(true);
      }
      hideAllCell3G();
    }
  }

  public void showCell4G(final boolean state) {
    LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
    if (state) {
      if (getCellTask4G != null) {
        getCellTask4G.cancel(true);
      }
      getCellTask4G = new GetCellTask(MainActivity.cells4G, listCell4G, overlay4G, showCellName);
      getCellTask4G.execute(latLngBounds);
    } else {
      if (getCellTask4G != null) {
        getCellTask4G.cancel(true);
      }
      hideAllCell4G();
    }
  }

  /**
   * Each technology is started or stopped independently, in the order 2G, 3G, 4G.
   */
  @Override
  public void showCell(boolean show2G, boolean show3G, boolean show4G, boolean showName) {
    showCell2G(show2G);
    showCell3G(show3G);
    showCell4G(show4G);
  }

  @Override
  public void hideAllCellOnMap() {
    hideAllCell2G();
    hideAllCell3G();
    hideAllCell4G();
  }

  private void displayHeatmap(TileOverlay overlay, boolean visiable) {
    if (overlay != null) {
      overlay.setVisible(visiable);
    }
  }

  /**
   * Stops all tasks, wipes the map, forgets every tracked cell and rebuilds the heatmaps from the
   * constructor's snapshots.
   */
  @Override
  public void releaseAllResource() {
    if (getCellTask2G != null) {
      getCellTask2G.cancel(true);
    }
    if (getCellTask3G != null) {
      getCellTask3G.cancel(true);
    }
    if (getCellTask4G != null) {
      getCellTask4G.cancel(true);
    }

    // clear removes every shape, marker and tile overlay from the map, so the entries below are
    // dropped without calling removeAllMapObject.
    googleMap.clear();

    // Each map is emptied under its own lock, so a background pass that is still finishing cannot
    // iterate it at the same time.
    synchronized (listCell2G) {
      Iterator<Map.Entry<Cell, CellOnMap>> entries = listCell2G.entrySet().iterator();
      while (entries.hasNext()) {
        entries.next();
        entries.remove();
      }
    }
    synchronized (listCell3G) {
      Iterator<Map.Entry<Cell, CellOnMap>> entries = listCell3G.entrySet().iterator();
      while (entries.hasNext()) {
        entries.next();
        entries.remove();
      }
    }

    synchronized (listCell4G) {
      Iterator<Map.Entry<Cell, CellOnMap>> entries = listCell4G.entrySet().iterator();
      while (entries.hasNext()) {
        entries.next();
        entries.remove();
      }
    }
    initOverlay();
  }

  /**
   * Hides the 2G heatmap, cancels and forgets the task, then removes each tracked shape and entry;
   * the 3G and 4G versions mirror this.
   */
  public void hideAllCell2G() {
    if (overlay2G != null) {
      overlay2G.setVisible(false);
    }
    if (getCellTask2G != null) {
      getCellTask2G.cancel(true);
      getCellTask2G = null;
    }
    synchronized (listCell2G) {
      Iterator<CellOnMap> iterator = listCell2G.values().iterator();
      while (iterator.hasNext()) {
        CellOnMap cellOnMap = iterator.next();
        cellOnMap.removeAllMapObject();
        iterator.remove();
      }
    }
  }

  public void hideAllCell3G() {
    if (overlay3G != null) {
      overlay3G.setVisible(false);
    }
    if (getCellTask3G != null) {
      getCellTask3G.cancel(true);
      getCellTask3G = null;
    }
    synchronized (listCell3G) {
      Iterator<CellOnMap> iterator = listCell3G.values().iterator();
      while (iterator.hasNext()) {
        CellOnMap cellOnMap = iterator.next();
        cellOnMap.removeAllMapObject();
        iterator.remove();
      }
    }
  }

  public void hideAllCell4G() {
    if (overlay4G != null) {
      overlay4G.setVisible(false);
    }
    if (getCellTask4G != null) {
      getCellTask4G.cancel(true);
      getCellTask4G = null;
    }
    synchronized (listCell4G) {
      Iterator<CellOnMap> iterator = listCell4G.values().iterator();
      while (iterator.hasNext()) {
        CellOnMap cellOnMap = iterator.next();
        cellOnMap.removeAllMapObject();
        iterator.remove();
      }
    }
  }

  /**
   * Pairs a Cell with the shapes drawn for it; each field stays null until addCellToMap draws it.
   * removeAllMapObject does not reset the fields, so a removed instance would not be redrawn; each
   * removal path also drops the entry from the shared map, and a later pass creates a new
   * CellOnMap.
   */
  private class CellOnMap {
    private Cell cell;
    private Circle circle;
    private Polyline polyline;
    private Marker label;

    public CellOnMap(Cell cell) {
      this.cell = cell;
    }

    public Cell getCell() {
      return cell;
    }

    public void setCell(Cell cell) {
      this.cell = cell;
    }

    public Circle getCircle() {
      return circle;
    }

    public void setCircle(Circle circle) {
      this.circle = circle;
    }

    public Polyline getPolyline() {
      return polyline;
    }

    public void setPolyline(Polyline polyline) {
      this.polyline = polyline;
    }

    public Marker getLabel() {
      return label;
    }

    public void setLabel(Marker label) {
      this.label = label;
    }

    public void removeAllMapObject() {
      if (circle != null) {
        circle.remove();
      }
      if (polyline != null) {
        polyline.remove();
      }
      if (label != null) {
        label.remove();
      }
    }
  }

  /**
   * Matches one technology's drawn cells to the given bounds. doInBackground only sorts entries,
   * holding the shared map's lock, which the main thread's walks over it take too; all map calls
   * happen in onPostExecute, onCancelled or the posted runnables on the main thread.
   */
  private class GetCellTask extends AsyncTask<LatLngBounds, Void, Void> {
    private LatLngBounds bounds;
    private TileOverlay heatmapCellOverlay = null;
    private HashMap<Cell, CellOnMap> listAvailableCell;
    /**
     * Entries that doInBackground took out of the shared map because they left the view; their
     * shapes are removed later on the main thread.
     */
    private HashMap<Cell, CellOnMap> cellsOnBound = new HashMap<>();
    private HashMap<Cell, CellOnMap> cellsOutBound = new HashMap<>();
    private HashMap<String, Cell> allCell;
    private boolean showCellName = false;
    /**
     * Bound to the Looper of the thread that builds the task; the posted runnables call the map,
     * so that has to be the main thread.
     */
    private Handler handlerLoadCell = new Handler();
    private Handler handlerRemoveCell = new Handler();

    public GetCellTask(HashMap<String, Cell> allCell, HashMap<Cell, CellOnMap> listAvailableCell, TileOverlay heatmapCellOverlay, boolean showName) {
      this.allCell = allCell;
      this.listAvailableCell = listAvailableCell;
      this.heatmapCellOverlay = heatmapCellOverlay;
      this.showCellName = showName;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(LatLngBounds... mLatLngBounds) {
      // Only the first bounds passed to execute is used.
      bounds = mLatLngBounds[0];

      // First pass: entries whose position is outside the bounds move from the shared map to
      // cellsOutBound. Returning on cancel keeps the moved entries in cellsOutBound for
      // onCancelled.
      synchronized (listAvailableCell) {
        Iterator<CellOnMap> cellIterator = listAvailableCell.values().iterator();
        while (cellIterator.hasNext()) {
          if (isCancelled()) {
            return null;
          }
          CellOnMap c = cellIterator.next();
          if (!bounds.contains(c.getCell().getLatLong())) { // remove outbound cell
            cellsOutBound.put(c.getCell(), c);
            cellIterator.remove();
          }
        }
      }

      // Second pass: each in-view cell not yet tracked gets a new, undrawn CellOnMap, while
      // tracked entries keep their drawn shapes, so addCellToMap skips what already exists.
      Iterator<Cell> allCellIterator = allCell.values().iterator();
      synchronized (listAvailableCell) {
        while (allCellIterator.hasNext()) {
          if (isCancelled()) {
            return null;
          }
          Cell c = allCellIterator.next();
          if (bounds.contains(c.getLatLong())) {
            if (!listAvailableCell.containsKey(c)) { // add in-bound cell
              listAvailableCell.put(c, new CellOnMap(c));
            }
          }
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void mVoid) {
      super.onPostExecute(mVoid);
      // Above MAX_CELL the heatmap replaces the shapes. Example: with 301 cells in view the
      // heatmap is shown, all 301 entries leave the shared map and their shapes are removed in
      // batches, so a later pass with fewer cells in view draws them anew.
      if (listAvailableCell.size() > MAX_CELL) {
        displayHeatmap(heatmapCellOverlay, true);
        // The copy keeps the entries for the removal runnable after the shared map is cleared.
        HashMap<Cell, CellOnMap> cellsToRemove = new HashMap<Cell, CellOnMap>(listAvailableCell);
        listAvailableCell.clear();
        if (cellsToRemove.size() > 0) {
          handlerRemoveCell.post(new RemoveCellFromMapRunnable(cellsToRemove.values().toArray(), handlerRemoveCell));
        }
      } else {
        // With 1 to MAX_CELL cells in view the heatmap is hidden and shapes are drawn; with 0, the
        // heatmap keeps its current visibility. Example: 25 cells are drawn by runs covering
        // indices 24–15, 14–5 and 4–0, then a fourth run returns.
        if (listAvailableCell.size() > 0) {
          displayHeatmap(heatmapCellOverlay, false);
          handlerLoadCell.post(new AddCellToMapRunnable(listAvailableCell.values().toArray(), handlerLoadCell));
        }
      }
      // Cells that left the view lose their shapes in either case, also when none is left in view.
      if (cellsOutBound.size() > 0) {
        handlerRemoveCell.post(new RemoveCellFromMapRunnable(cellsOutBound.values().toArray(), handlerRemoveCell));
      }
    }

    /**
     * AsyncTask runs this instead of onPostExecute once the task is cancelled; entries already in
     * cellsOutBound are gone from the shared map, so without this step no later pass would remove
     * their shapes.
     */
    @Override
    protected void onCancelled(Void aVoid) {
      super.onCancelled(aVoid);
      if (cellsOutBound.size() > 0) {
        handlerRemoveCell.post(new RemoveCellFromMapRunnable(cellsOutBound.values().toArray(), handlerRemoveCell));
      }
    }

    private void addCellToMap(CellOnMap cellOnMap) {
      // Only an azimuth of exactly "360" draws a circle; null, blank, "null" and any other string,
      // such as "120" or " 360", take the polyline branch. Each shape is added once per CellOnMap
      // and only when the Cell supplies its options.
      if (cellOnMap.getCell().getAzimuth() == null || cellOnMap.getCell().getAzimuth().trim().equals("") || cellOnMap.getCell().getAzimuth().equals("null") || !cellOnMap.getCell().getAzimuth().equals("360")) {
        if (cellOnMap.getPolyline() == null && cellOnMap.getCell().getPolylineOptions() != null) {
          Polyline polyline = googleMap.addPolyline(cellOnMap.getCell().getPolylineOptions());
          cellOnMap.setPolyline(polyline);
        }
      } else {
        if (cellOnMap.getCircle() == null && cellOnMap.getCell().getCircleOptions() != null) {
          Circle circle = googleMap.addCircle(cellOnMap.getCell().getCircleOptions());
          cellOnMap.setCircle(circle);
        }
      }

      // Label colours match the heatmaps; the vertical anchor puts 2G text above the point (1), 3G
      // centred on it (0.5) and 4G below it (0), so labels at one site are stacked. Any tech other
      // than "3G" or "4G" gets the 2G style.
      if (showCellName && cellOnMap.getLabel() == null) {
        int color;
        float anchorValue;
        if (cellOnMap.getCell().getTech().equals("3G")) {
          anchorValue = 0.5f;
          color = Color.RED;
        } else if (cellOnMap.getCell().getTech().equals("4G")) {
          color = Color.GREEN;
          anchorValue = 0;
        } else {
          anchorValue = 1;
          color = Color.BLUE;
        }
        MarkerOptions optionsMarkerText = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.textAsBitmap(cellOnMap.getCell().getCellName(), 24, color)))
                .position(cellOnMap.getCell().getLatLong())
                .anchor(.5f, anchorValue);
        Marker markerText = googleMap.addMarker(optionsMarkerText);
        cellOnMap.setLabel(markerText);
      }
    }

    // removes the cells from the map a batch at a time
    private class RemoveCellFromMapRunnable implements Runnable {
      /**
       * Cells still to remove; also the next index, counted from the end.
       */
      private int count;
      private Object[] cells;
      private Handler handler;

      public RemoveCellFromMapRunnable(Object[] cells, Handler handler) {
        this.cells = cells;
        this.count = cells.length;
        this.handler = handler;
      }

      @Override
      public void run() {
        if (count == 0)
          return;
        // Takes up to ADD_IN_BATCH cells from the end: 23 cells go as 10, 10 and 3 in runs DELAY
        // ms apart, then a fourth run sees zero. There is no cancel check, so removal finishes
        // even for a cancelled task.
        for (int i = 0; i < ADD_IN_BATCH; i++) {
          if (count > 0) {
            count -= 1;
            CellOnMap cellOnMap = (CellOnMap) cells[count];
            cellOnMap.removeAllMapObject();
          } else {
            break;
          }
        }
        // Re-posts even after the last batch; the zero check at the start of the next run ends the
        // chain.
        handler.postDelayed(this, DELAY);
      }
    }

    // adds the cells to the map a batch at a time
    private class AddCellToMapRunnable implements Runnable {
      private int count;
      private Object[] cells;
      private Handler handler;

      public AddCellToMapRunnable(Object[] cells, Handler handler) {
        this.cells = cells;
        this.count = cells.length;
        this.handler = handler;
      }

      @Override
      public void run() {
        // A cancelled task's entries were dropped by a hide or are handled by the newer task, so
        // its remaining cells are not drawn.
        if (count == 0 || isCancelled())
          return;
        // Same batching as removal, drawing from the last array index down to 0.
        for (int i = 0; i < ADD_IN_BATCH; i++) {
          if (count > 0) {
            count -= 1;
            CellOnMap cellOnMap = (CellOnMap) cells[count];
            addCellToMap(cellOnMap);
          } else {
            break;
          }
        }
        handler.postDelayed(this, DELAY);
      }
    }
  }
}

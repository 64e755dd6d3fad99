/*
 * Callback passing a list of DetailCell objects together with a list of Google Maps Circle shapes.
 */
package vn.briveren.networkmonitor.Interface;

import com.google.android.gms.maps.model.Circle;

import java.util.List;

import vn.briveren.networkmonitor.Models.DetailCell;

public interface ILoadSwapSecterListener {
    public void iLoadSwapSecter(List<DetailCell> listCell, List<Circle> listCircle);
}

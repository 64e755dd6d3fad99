/*
 * Callback passing a list of DetailCell objects together with an int value.
 */
package vn.briveren.networkmonitor.Interface;

import java.util.List;

import vn.briveren.networkmonitor.Models.DetailCell;

public interface IFileLogListener {
    public void iFileLog(List<DetailCell> listCell, int valLangdo);
}

package vn.briveren.networkmonitor.Models;

/**
 * A point of a LineRoute. Nothing reads its parts yet.
 */
public class ToaDo {
}

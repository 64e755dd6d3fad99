/*
 * Callback that receives one KQDelay result object.
 */
package vn.briveren.networkmonitor.Interface;

import vn.briveren.networkmonitor.Models.KQDelay;

public interface IPingListener {
    public void iPingDone(KQDelay kQDelay);
}

/*
 * Contract for handing speed test results back: download and upload each come with an integer
 * status, and ping comes alone.
 */
package vn.briveren.networkmonitor.speedtest;

import java.math.BigDecimal;

public interface SpeedTestCallBack
{
	public void updateDownloadResult(Integer status, BigDecimal download);

	public void updateUploadResult(Integer status, BigDecimal upload);

	public void updatePingResult(BigDecimal ping);
}

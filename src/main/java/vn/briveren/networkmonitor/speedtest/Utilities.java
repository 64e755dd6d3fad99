/*
 * Static helpers for speed testing: date formatting, a device label, byte-to-megabyte conversion,
 * and creating a hidden .temp folder on external storage with a zero-filled temp.txt inside it.
 * createDummyFile writes into that folder, so createFolder must succeed first; otherwise opening
 * the file fails and the exception is only printed.
 */
package vn.briveren.networkmonitor.speedtest;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities
{
	/**
	 * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
	 * threads. An invalid pattern throws IllegalArgumentException rather than the declared
	 * ParseException.
	 */
	public static String getDate(long milliSeconds, String dateFormat) throws ParseException
	{
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
		return formatter.format(new Date(milliSeconds));
	}

	public static void createFolder()
	{
		try
		{
			String path = Environment.getExternalStorageDirectory().toString();
			File folder = new File(path + "/.temp");
			// Inside this branch the folder is known to be missing, so only the mkdir branch can
			// run. mkdir creates one level and returns false, with nothing logged, if it fails.
			if (!folder.exists())
			{
				if (folder.exists())
				{
					Log.v("FOLDER-LCD", "EXISTS");
				}
				else if (folder.mkdir())
				{
					Log.v("CREATE-FOLDER-LCD", "SUCCESS");
				}
			}
			else
			{
				Log.v("PATH-TEMP", "EXISTS");
			}
		}
		catch (Exception ex)
		{
			Log.v("ERROR-CREATE-FOLDER", ex.getMessage());
		}
	}

	/**
	 * Gets the device manufacturer, model and Android release
	 **/
	public static String getDeviceInfo()
	{
		String deviceModelOsVersion;
		deviceModelOsVersion = Build.MANUFACTURER + " " + Build.MODEL
				+ " version " + Build.VERSION.RELEASE;
		// For example, maker A, model B1 and release 13 give "A version 13" with spaces, which
		// becomes A_B1_version_13.
		deviceModelOsVersion = deviceModelOsVersion.replace(" ", "_");  // Avoid spaces in the device model

		return deviceModelOsVersion;
	}

	/**
	 * Creates a 100KB temp.txt file in the .temp folder.
	 **/

	public static void createDummyFile()
	{
		try
		{
			ByteArrayInputStream fin;
			FileOutputStream fout;

			String basePath = Environment.getExternalStorageDirectory() + "/.temp/";

			System.gc();

			// The buffer is all zeros, so the file ends up Config.BYTES_BUFFER_SIZE_DUMMY_FILE
			// bytes long. Reading into the same array the stream reads from changes nothing,
			// because the bytes are identical.
			byte b[] = new byte[Config.BYTES_BUFFER_SIZE_DUMMY_FILE];
			fin = new ByteArrayInputStream(b);
			DataInputStream infile = new DataInputStream(fin);

			File file = new File(basePath, "temp.txt");
			fout = new FileOutputStream(file);

			int c;
			try
			{
				while ((c = infile.read(b)) != -1)
				{
					fout.write(b, 0, c);
				}
			}
			finally
			{
				// Closing in finally releases the file handle even when a write throws; that
				// exception then reaches the outer catch.
				fout.close();
			}

			/* Check if the file has actually been created or not - Just for debugging */
			if (file.exists() && file.isFile())
			{
				Log.e("CREATE-FILE-STATUS", "--> Success");
			}
			else
			{
				Log.e("CREATE-FILE-STATUS", "--> Failure");
			}

			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Convert Byte to Mb
	public static double convertByteToMb(int valueByte)
	{
		// Uses binary units: 5,242,880 bytes / 1,048,576 = 5.0.
		double valueMb = valueByte / (1024.0 * 1024.0);

		return valueMb;
	}
}

/*
 * Reports device details: OS version, SDK level, manufacturer and model straight from Build, plus
 * a readable device name and total RAM in megabytes. The readable name comes from the DeviceName
 * library's quick lookup until tryLoadDeviceNamePretty's asynchronous request stores a non-empty
 * name. RAM is read from /proc/meminfo and stored by cachePhysicalMemorySizeInMegaBytes for later
 * calls to the cached getter.
 */
package org.utils;

import android.os.Build;

import app.GameApplication;

import com.jaredrummler.android.device.DeviceName;

import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {

	static String deviceNamePretty = "";
	/**
	 * Stays 0 until cachePhysicalMemorySizeInMegaBytes runs, and is also 0 if reading meminfo
	 * failed.
	 */
	static int physicalMemoryInMegaBytesCached = 0;

	public static String getOSVersionUserString() {
		return Build.VERSION.RELEASE;
	}

	public static int getSDKLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModelNameDefault() {
		return Build.MODEL;
	}

	public static String getDeviceName() {
		// Empty until the asynchronous lookup succeeds, so earlier calls fall back to the fast
		// lookup.
		if( deviceNamePretty.length() > 0 ) {
			return deviceNamePretty;
		}

        return getDeviceModelNamePrettyFast();
	}

	public static String getDeviceModelNamePrettyFast() {
		return DeviceName.getDeviceName();
	}

	public static void tryLoadDeviceNamePretty() {
		DeviceName.Callback callback = new DeviceName.Callback() {
			@Override
			public void onFinished(DeviceName.DeviceInfo info, Exception error) {
				if( info.getName().length() > 0 ) {
					deviceNamePretty = info.getName();
				}
			}
		};

		DeviceName.with(GameApplication.getAppContext()).request(callback);
	}

	public static int cachePhysicalMemorySizeInMegaBytes() {

		physicalMemoryInMegaBytesCached = getPhysicalMemorySizeInMegaBytes();
		return physicalMemoryInMegaBytesCached;
	}

	/**
	 * Reads only the first line of /proc/meminfo and takes its last number as kilobytes. The
	 * megabyte value is truncated: "MemTotal: 3857664 kB" gives 3857664 / 1024 = 3767.25, returned
	 * as 3767. A line with no digits makes parseDouble fail and, like any read error, yields 0.
	 */
	private static int getPhysicalMemorySizeInMegaBytes() {
		RandomAccessFile raf = null;
		int ram_in_megabytes = 0;
		try {
			raf = new RandomAccessFile("/proc/meminfo", "r");
			String line = raf.readLine();

			GameLog.d("RAMFILE:" + line);

			double  memory = 0.0;

			Pattern pattern = Pattern.compile("(\\d+)");
			Matcher matcher = pattern.matcher(line);
			String digits = "";

			// Keep the last number found on the line
			while (matcher.find()) {
				digits = matcher.group(1);
			}

			raf.close();

			double memory_kilobytes = Double.parseDouble(digits);
			double memory_megabytes = memory_kilobytes / 1024;
			double memory_gigabytes = memory_kilobytes / 1048576.0;
			double memory_terabytes = memory_kilobytes / 1073741824.0;

			final DecimalFormat df = new DecimalFormat("#.##");

			if( memory_terabytes > 1 ) {
				memory = memory_terabytes;
				line = df.format(memory_terabytes).concat(" TB");
			}
			else if( memory_gigabytes > 1 )
			{
				memory = memory_gigabytes;
				line = df.format(memory_gigabytes).concat(" GB");
			}
			else if( memory_megabytes > 1 )
			{
				memory = memory_megabytes;
				line = df.format(memory_megabytes).concat(" MB");
			}
			else
			{
				memory = memory_kilobytes;
				line = df.format(memory_kilobytes).concat(" KB");
			}

			ram_in_megabytes = (int)memory_megabytes;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ram_in_megabytes;
	}

	public static int getPhysicalMemorySizeInMegaBytesCached() {
		return physicalMemoryInMegaBytesCached;
	}

}

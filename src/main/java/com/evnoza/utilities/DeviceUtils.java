package com.evnoza.utilities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class DeviceUtils {

	private DeviceUtils() {}

	/**
	 * A pseudo-unique ID to identify the device
	 * @param context
	 * @return - a 32 digit hexadecimal string uniquely identifying the device
	 */
	public static String getDeviceId(Context context) {
		// Builds whose brand is "generic" all get the fixed id "TEST" instead of a hash.
		if("generic".equals(android.os.Build.BRAND.toLowerCase(Locale.US))) {
			return "TEST";
		}
		// The id is the MD5 of whichever fields are available. Declaring or removing one of the
		// permissions below changes the id on every device.
		StringBuilder deviceIdBuilder = new StringBuilder();

		//IMEI if GSM or MEID or ESN for CDMA
		if(PackageUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			TelephonyManager telephonyManager = (TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceIdBuilder.append(telephonyManager.getDeviceId());
		}

		//Pseudo-Unique hardware ID using some hardware information
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //13 digits
		// "35" plus 13 digits, each a Build field length mod 10. For example, a 7-char BOARD and a
		// 12-char BRAND give the digits 7 and 2.
		deviceIdBuilder.append(m_szDevIDShort);

		//another hardware id field
		deviceIdBuilder.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

		//WLAN MAC Address if available
		if(PackageUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wm != null) {
				// StringBuilder appends a null address as the text "null".
				deviceIdBuilder.append(wm.getConnectionInfo().getMacAddress());
			}
		}

		//Bluetooth MAC Address if available
		if(PackageUtils.hasPermission(context, Manifest.permission.BLUETOOTH)) {
			BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(m_BluetoothAdapter != null) {
				deviceIdBuilder.append(m_BluetoothAdapter.getAddress());
			}
		}

		//combine the collected fields, then reuse the builder for the hash
		String m_szLongID = deviceIdBuilder.toString();

        deviceIdBuilder.setLength(0);
        MessageDigest m = null;

        try {
            m = MessageDigest.getInstance("MD5");
            m.update(m_szLongID.getBytes(),0,m_szLongID.length());
            // get md5 bytes
            byte p_md5Data[] = m.digest();
            for(byte aP_md5Data : p_md5Data) {
            	// create a hex string
            	int b = 0xFF & aP_md5Data;
                // Pads one-digit bytes so every byte gives two characters, 32 for the 16-byte
                // digest. For example, 0x0A gives "0a".
                if (b <= 0xF) {
                	deviceIdBuilder.append('0');
                }
                deviceIdBuilder.append(Integer.toHexString(b));
            }
        } catch(NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the builder stays empty and "" is returned.
            e.printStackTrace();
        }
        String m_szUniqueID = deviceIdBuilder.toString();

        return m_szUniqueID.toUpperCase();
    }
	
	public static boolean isTabletLike(DisplayMetrics dm){
		// Longest side in pixels divided by the larger dpi gives that side in inches. For example,
		// 1280 px at 213 dpi is about 6.0 (tablet), and 800 px at 240 dpi is about 3.3 (not a
		// tablet).
		float diagInPixels = (dm.heightPixels > dm.widthPixels) ? dm.heightPixels : dm.widthPixels;
		float maxXY = (dm.xdpi > dm.ydpi) ? dm.xdpi : dm.ydpi;
		float size = diagInPixels/maxXY;
		return (size > 5);
	}

}

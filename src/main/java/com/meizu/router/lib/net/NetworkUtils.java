/*
 * Reads network details for the device. The gateway and local address come from the Wi-Fi
 * service's DHCP info and are turned into strings by DensityUtil.intToIp. Broadcast addresses come
 * from the system property or from non-loopback interfaces. A helper also disconnects Wi-Fi.
 */
package com.meizu.router.lib.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtils {

	public static String getGatewayAddress(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			DhcpInfo info = manager.getDhcpInfo();
			if (info != null) {
				return DensityUtil.intToIp(info.gateway);
			}
		}

		// Null when the Wi-Fi service or its DHCP info is unavailable.
		return null;
	}

	// 获取Android设备ip广播地址,可以处理多个网段的情况
	public static List<String> getBroadcastAddresses() throws SocketException {
		List<String> results = new ArrayList<String>();

		// A setting can point discovery at one address instead, e.g. this machine's.
		String target = System.getProperty("meijia.discovery.address");
		if (target != null) {
			results.add(target);
			return results;
		}

		// Hack Prefer IP4 Addresses
		System.setProperty("java.net.preferIPv4Stack", "true");
		for (Enumeration<NetworkInterface> niEnum = NetworkInterface
				.getNetworkInterfaces(); niEnum.hasMoreElements();) {
			NetworkInterface ni = niEnum.nextElement();
			// Loopback interfaces are skipped; IPv6 addresses have no broadcast, so the null check
			// drops them.
			if (!ni.isLoopback()) {
				for (InterfaceAddress interfaceAddress : ni
						.getInterfaceAddresses()) {
					if (interfaceAddress.getBroadcast() != null
							&& interfaceAddress.getBroadcast().getHostAddress() != null) {
						String address = interfaceAddress.getBroadcast()
								.getHostAddress();
						// One entry per broadcast-capable address, duplicates kept; the list may
						// be empty.
						results.add(address);
					}
				}
			}
		}

		return results;
	}

	public static String getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Assumes both the Wi-Fi service and its DHCP info are present.
		DhcpInfo info = wifiManager.getDhcpInfo();
		return DensityUtil.intToIp(info.ipAddress);
	}
	
	public static void disconnectWifi(Context context) {
		if (context != null) {
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (manager != null) {
				manager.disconnect();
			}
		}
	}
}

/*
 * Decides whether a router's firmware meets per-feature version requirements. A static table maps
 * an integer key to rules per model. isCompatible checks the device's model and firmware against
 * each rule for that model using DensityUtil.compareVersion.
 */
package com.meizu.router.lib.net;

import android.text.TextUtils;

import com.meizu.router.lib.device.RouterDevice;

import java.util.HashMap;
import java.util.Map;

public class VersionChecker {

	private static class Rule {

		public final String model;
		public final String minVersion;
		public final String maxVersion;

		public Rule(String model, String minVersion, String maxVersion) {
			this.model = model;
			this.minVersion = minVersion;
			this.maxVersion = maxVersion;
		}
	}

	/**
	 * Keys 1 to 4 each hold rules for R13S and R13 with a minimum version and no maximum.
	 */
	private static final Map<Integer, Rule[]> rules;
	static {
		rules = new HashMap<Integer, Rule[]>();

		rules.put(1, new Rule[] { new Rule("R13S", "1.0.20", null), new Rule("R13", "1.0.20", null), });
		rules.put(2, new Rule[] { new Rule("R13S", "1.0.18", null), new Rule("R13", "1.0.18", null), });
		rules.put(3, new Rule[] { new Rule("R13S", "1.0.19", null), new Rule("R13", "1.0.19", null), });
		rules.put(4, new Rule[] { new Rule("R13S", "1.0.17", null), new Rule("R13", "1.0.18", null), });
	}

	/**
	 * the current device version is compat with version
	 * @param d
	 * @param version key of the version rules
	 * @return true if compat
	 */
	public static boolean isCompatible(RouterDevice d, int version) {
		// A null device, or a key with no rules, counts as compatible.
		if (d == null) {
			return true;
		}

		Rule[] rs = rules.get(version);
		if (rs == null || rs.length < 1) {
			return true;
		}

		String model = d.getDeviceModel();
		String deviceVersion = d.getFirmwareVersion();
		// Models with no rule pass, and every rule for the model must pass. Example: key 4 with an
		// R13 on 1.0.17 fails when compared against the 1.0.18 minimum, while an R13S on 1.0.17
		// meets its own 1.0.17 minimum.
		for (Rule rule : rs) {
			if (TextUtils.equals(model, rule.model)) {
				if (!TextUtils.isEmpty(rule.minVersion)
						&& DensityUtil.compareVersion(deviceVersion, rule.minVersion) < 0) {
					return false;
				} else if (!TextUtils.isEmpty(rule.maxVersion)
						&& DensityUtil.compareVersion(deviceVersion, rule.maxVersion) > 0) {
					return false;
				}
			}
		}

		return true;
	}
}

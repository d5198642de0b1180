/*
 * Shared constants: a release flag and the SDK version name.
 */
package com.dratavo.util;

public interface ConstantsFactory {
	public static final boolean isRelease = true;

	public static final String COMMON_SDK_VERSION_NAME = "1.1.7";
}

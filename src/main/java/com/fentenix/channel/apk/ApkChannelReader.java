/*
 * Finds the channel ID in the installed package by scanning the zip entries for the first name
 * that continues past the channel prefix. The rest of that name is the channel.
 */
package com.fentenix.channel.apk;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 从安装包读取渠道号：打包时写入的空文件 META-INF/channel_渠道号
 */
public class ApkChannelReader {
	private static final String PREFIX = "META-INF/channel_";

	/** @return 安装包中的渠道号，没有时返回 null */
	public static String readChannel(Context context) {
		// The package is opened from sourceDir, and try-with-resources closes it on every return
		// path.
		try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
			Enumeration<? extends ZipEntry> entries = apk.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				// The length test skips a bare "META-INF/channel_" entry, and the first match in
				// zip order wins, e.g. "META-INF/channel_1001" gives "1001".
				if (name.startsWith(PREFIX) && name.length() > PREFIX.length()) {
					return name.substring(PREFIX.length());
				}
			}
		} catch (IOException | RuntimeException e) {
			return null;
		}
		return null;
	}
}

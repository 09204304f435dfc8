/*
 * Resolves resource ids by name in the context's package; each typed getter passes its resource
 * type to one shared lookup.
 */
package com.fentenix.ui.res;

import android.content.Context;

/**
 * 按名称查找资源 id（在 context 所属包内）
 */
public class ResourceHelper {

	private static int getIdentifier(Context context, String name, String type) {
		// Returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static String getString(Context context, String name) {
		// A name that resolves to 0 makes getString throw Resources.NotFoundException.
		return context.getString(getStringId(context, name));
	}
}

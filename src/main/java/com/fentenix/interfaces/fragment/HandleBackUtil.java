/*
 * Gives fragments found by tag a chance to consume the back key: handleBackPress asks each tagged
 * fragment through isFragmentBackHandled and stops at the first one that handles it.
 */
package com.fentenix.interfaces.fragment;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * 用于Fragment接管返回键的处理
 *
 */
public class HandleBackUtil {
	/**
	 * 让管理的具有{@link HandleBackInterface}的Fragment有机会处理返回键
	 */
	public static boolean handleBackPress(FragmentManager fragmentManager,
										  String[] arrTags) {
		if (arrTags == null || arrTags.length <= 0)
			return false;
		// Tags are tried in array order, so an earlier visible handler wins and later fragments
		// are never asked; a tag with no fragment yields null and is skipped.
		for (String tag : arrTags) {
			boolean result = isFragmentBackHandled(fragmentManager.findFragmentByTag(tag));
			if (result) {
				return result;
			}
		}
		return false;
	}

	/**
	 * 如果当前Fragment实现了{@link HandleBackInterface}并且是可见的 则让Fragment处理返回键
	 */
	public static boolean isFragmentBackHandled(Fragment fragment) {
		return fragment != null && fragment.isVisible() && fragment instanceof HandleBackInterface
				&& ((HandleBackInterface) fragment).onBackPressed();
	}
}

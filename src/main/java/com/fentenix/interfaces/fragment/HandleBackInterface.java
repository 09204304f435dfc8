package com.fentenix.interfaces.fragment;

/**
 * Fragment 实现此接口以接管返回键，返回 true 表示已处理
 */
public interface HandleBackInterface {
	boolean onBackPressed();
}

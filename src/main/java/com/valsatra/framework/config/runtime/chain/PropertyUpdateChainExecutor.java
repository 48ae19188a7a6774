package com.valsatra.framework.config.runtime.chain;

import com.valsatra.framework.exception.BaseException;

/**
 * Built by reflection from a class name, so implementations need a public no-argument constructor.
 */
public interface PropertyUpdateChainExecutor {
	/**
	 * 参数值更新时，执行指定的动作
	 * @param propValue 参数值
	 * @throws BaseException
	 */
	public void executeUpdateChain(String propValue) throws BaseException ;
}

/*
 * Empty interface with no members; it only tags the classes implementing it.
 */
package com.valsatra.framework.base;

public interface BaseAction{

}

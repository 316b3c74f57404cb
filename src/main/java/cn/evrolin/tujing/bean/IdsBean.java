/*
 * Holds ids as one string rather than as a list.
 */
package cn.evrolin.tujing.bean;

/**
 * 返回商品ID
 *
 */
public class IdsBean {
	public String ids;
}

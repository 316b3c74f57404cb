/*
 * list is a raw JSON array string and total is its count. StoreActivity shows the empty layout
 * when total is 0.
 */
package cn.evrolin.tujing.bean;

/**
 * 返回基本的数据类型
 *
 */
public class DataListBean{
	public String list;
	public int total;
}

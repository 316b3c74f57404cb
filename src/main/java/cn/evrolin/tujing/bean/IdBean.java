/*
 * Response bean that adds a numeric id to the base status, message and code.
 */
package cn.evrolin.tujing.bean;

/**
 * 生成动态返回ID
 *
 */
public class IdBean extends BaseBean{
	public int id;
	
	//服务器返回，忽略
	public String feed;
	public String feed_items;
	
}

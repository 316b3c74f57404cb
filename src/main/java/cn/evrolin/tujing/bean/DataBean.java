/*
 * Plain holder of record fields, with items kept as a raw string.
 */
package cn.evrolin.tujing.bean;

/**
 * 返回基本的数据类型
 *
 */
public class DataBean {
	public int id;
	public int user_id;
	public int feed_count;
	public int updated_at;
	public int status;
	public String content;
	public String created_at;
	public String items;
}

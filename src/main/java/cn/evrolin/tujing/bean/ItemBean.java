/*
 * Plain holder of one item record. Numeric ids are ints, while itemid, timestamps and keys stay
 * strings.
 */
package cn.evrolin.tujing.bean;

/**
 * 获取商品列表
 *
 */
public class ItemBean {
	public int id;
	public int shop_id;
	public int feed_id;
	public int user_id;
	public int status;
	public int feed_sort;
	public String itemid;
	public String source;
	public String thumb;
	public String longimg;
	public String created_at;
	public String updated_at;
	public String third_key;
	
}

/*
 * Plain holder of goods fields, with price and stock kept as strings rather than numbers.
 */
package cn.evrolin.tujing.bean;

/**
 * 商品类
 *
 */
public class GoodsBean {
	public String img;
	public String longimg;
	public String thumb_img;
	public String price;
	public String share_url;
	public String third_key;
	public String title;
	public String stock;
	
}

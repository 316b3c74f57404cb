/*
 * Wraps a single token string.
 */
package cn.evrolin.tujing.bean;

/**
 * 获取token类
 *
 */
public class TokenBean{
	public String token;
	
}

/*
 * Single-field holder that wraps one path string.
 */
package cn.evrolin.tujing.bean;

public class PathBean {
	public String path;
}

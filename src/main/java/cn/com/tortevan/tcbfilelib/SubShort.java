/*
 * Filled by NetOpt.searchSubShort. A missing id or name becomes an empty string.
 */
package cn.com.tortevan.tcbfilelib;

/**
 * 网络字幕的简介：id用于查询完整字幕
 */
public class SubShort {
    public String id;
    public String name;
}

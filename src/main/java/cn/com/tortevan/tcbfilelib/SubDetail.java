/*
 * Filled by NetOpt.searchSubDetail. A missing JSON key becomes an empty string.
 */
package cn.com.tortevan.tcbfilelib;

/**
 * 网络字幕的完整信息
 */
public class SubDetail {
    public String id;
    public String name;
    public String content;
}

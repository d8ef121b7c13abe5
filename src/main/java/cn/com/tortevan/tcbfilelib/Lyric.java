package cn.com.tortevan.tcbfilelib;

/**
 * 歌词
 */
public class Lyric {
}

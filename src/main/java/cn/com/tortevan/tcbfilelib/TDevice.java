/*
 * Mutable entity for one TDEVICE row, read and written by TDeviceDao. The name is the key and must
 * be set before saving, while the path may be null.
 */
package cn.com.tortevan.tcbfilelib;

/**
 * 存储设备：名称（主键）和挂载路径
 */
public class TDevice {
    private String name;
    private String path;

    public TDevice(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

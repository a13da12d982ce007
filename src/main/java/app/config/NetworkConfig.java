/*
 * Holds network request settings: a fixed enabled flag and a default IP string.
 */
package app.config;

/**
 * 网络请求配置
 *
 */
public class NetworkConfig {

    public static final boolean enabled = true;
    public static final String defaultIp   = "10.10.10.254";

}

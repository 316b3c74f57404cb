/*
 * Stand-in for Bugtags' HTTP instrumentation (crash reporting that can't be had here): the
 * connection is handed back as it is.
 */
package io.bugtags.agent.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}

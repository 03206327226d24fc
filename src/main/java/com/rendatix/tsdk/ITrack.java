/*
 * Declares reporting of game progress fields and of named events with an untyped parameter map.
 */
package com.rendatix.tsdk;

import java.util.Map;

public interface ITrack {
    void reportGameData(String reportType,
                        String serverId, String serverName, String gameId, String gameName, int level,
                        long createTime, long upgradeTime);

    void trackEvent(String eventName, Map params);
}

/*
 * Holds one game character as the game reports it (server, user id, nickname and level), all in
 * public mutable fields; only the server id has a getter.
 */
package com.rendatix.tsdk;

/**
 * 游戏角色信息
 */
public class CharacterInfo {
    public String serverId;
    public String serverName;
    public String gameUid;
    public String gameNickname;
    public int gameLevel;

    public CharacterInfo(String serverId, String serverName, String gameUid, String gameNickname, int gameLevel) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.gameUid = gameUid;
        this.gameNickname = gameNickname;
        this.gameLevel = gameLevel;
    }

    public String getServerId() {
        return serverId;
    }
}

// Stand-in for the aggregator host's UserExtraData (outside code, not to be had here): the game's role.
package com.selvabex.sdk;

public class UserExtraData {

    private final String roleID;
    private final String roleName;
    private final String roleLevel;
    private final int serverID;
    private final String serverName;

    public UserExtraData(String roleID, String roleName, String roleLevel, int serverID, String serverName) {
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverID = serverID;
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public int getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }
}

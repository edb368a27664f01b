/*
 * Carries a role's details as plain strings, filled through Builder and read by its getters;
 * levels and times are strings too, so no number format is checked. Each field starts as "" and
 * keeps that unless a setter changes it, so getters give empty rather than null for unset values.
 */
package com.lanbebex.sdk;

/**
 * The game role a report carries; the pay request sends its server and role.
 */
public class LanbeBexUserInfo {
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private String partyName = "";
    private String vipLevel = "";
    private String balance = "";
    private String roleCreateTime = "";
    private String roleLevelUpdateTime = "";

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public static class Builder {
        /**
         * The setters write into this single instance and build hands back that same object.
         * Setters called after build change it, and each Builder makes only one distinct
         * LanbeBexUserInfo.
         */
        private final LanbeBexUserInfo info = new LanbeBexUserInfo();

        /**
         * A setter given null stores null, replacing the empty default.
         */
        public Builder setRoleId(String roleId) {
            info.roleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            info.roleName = roleName;
            return this;
        }

        public Builder setRoleLevel(String roleLevel) {
            info.roleLevel = roleLevel;
            return this;
        }

        public Builder setServerId(String serverId) {
            info.serverId = serverId;
            return this;
        }

        public Builder setServerName(String serverName) {
            info.serverName = serverName;
            return this;
        }

        public Builder setPartyName(String partyName) {
            info.partyName = partyName;
            return this;
        }

        public Builder setVipLevel(String vipLevel) {
            info.vipLevel = vipLevel;
            return this;
        }

        public Builder setBalance(String balance) {
            info.balance = balance;
            return this;
        }

        public Builder setRoleCreateTime(String roleCreateTime) {
            info.roleCreateTime = roleCreateTime;
            return this;
        }

        public Builder setRoleLevelUpdateTime(String roleLevelUpdateTime) {
            info.roleLevelUpdateTime = roleLevelUpdateTime;
            return this;
        }

        public LanbeBexUserInfo build() {
            return info;
        }
    }
}

/*
 * Describes one game character, built through Builder. UserApiProvider.setUserPlayerCharacters
 * sends each getter's value as a request parameter: server_id, server_name, role_id, role_name and
 * role_level. All fields are strings, including the level.
 */
package com.cylanex.sdk.open.data;

/**
 * 游戏角色信息
 */
public class RoleBody {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    /**
     * Setters write straight into the one RoleBody this builder holds. Later changes therefore
     * show up in an instance already returned by build.
     */
    public static class Builder {
        private final RoleBody body = new RoleBody();

        public Builder setServerId(String serverId) {
            body.serverId = serverId;
            return this;
        }

        public Builder setServerName(String serverName) {
            body.serverName = serverName;
            return this;
        }

        public Builder setRoleId(String roleId) {
            body.roleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            body.roleName = roleName;
            return this;
        }

        public Builder setRoleLevel(String roleLevel) {
            body.roleLevel = roleLevel;
            return this;
        }

        public RoleBody build() {
            return body;
        }
    }
}

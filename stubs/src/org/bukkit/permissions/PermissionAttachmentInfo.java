// Stand-in for the Paper API (not the real one): one effective permission.
package org.bukkit.permissions;

/** A permission node and whether it is granted. */
public final class PermissionAttachmentInfo {

    private final String permission;
    private final boolean value;

    public PermissionAttachmentInfo(String permission, boolean value) {
        this.permission = permission;
        this.value = value;
    }

    public String getPermission() {
        return permission;
    }

    public boolean getValue() {
        return value;
    }
}

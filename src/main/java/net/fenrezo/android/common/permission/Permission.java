/*
 * Holds the name of a permission together with whether it was granted; equality, hash and text
 * form all use both fields.
 */
package net.fenrezo.android.common.permission;

public class Permission {

    /**
     * The name of the requested permission.
     */
    public final String name;

    /**
     * Whether or not the permission has been granted.
     */
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so a subclass instance never equals a Permission.
        if (o == null || Permission.class != o.getClass()) return false;

        Permission that = (Permission) o;

        if (granted != that.granted) return false;
        // name must be non-null, or equals and hashCode throw.
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // For a name hash h, granted gives 31h+1 and denied gives 31h.
        result = 31 * result + (granted ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                '}';
    }
}

package app.permission;

/**
 * Declares no members; it serves only as a type tag.
 */
public interface Sentinel {
}

package SylaVik;

/** A role of a session. */
public interface RoleInfo {
	Object getValue();
}

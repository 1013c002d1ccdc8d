package SylaVik;

/** {@link OperationInfo} under the name other operations implement. */
public interface Operation extends OperationInfo {
}
